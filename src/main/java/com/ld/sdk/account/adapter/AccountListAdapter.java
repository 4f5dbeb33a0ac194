/*
 * Binds each saved account to a row inflated from a layout looked up by name, reusing recycled
 * rows. Each bind fills in the name and an optional portrait, and sets a click handler that passes
 * that row's account to whichever listener is set when the row is tapped.
 */
package com.ld.sdk.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.common.util.ResUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The saved accounts of the login view's drop-down: one row each, with the portrait when
 * showPortrait is true. A tap on a row reaches the item listener.
 */
public class AccountListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Held as given, not copied; getCount and getView both read this same list.
     */
    private final List<PublicUserInfo> accounts;
    private final boolean showPortrait;
    private ItemListener itemListener;

    public interface ItemListener {
        void onItemChosen(PublicUserInfo info);
    }

    public AccountListAdapter(Activity activity, List<PublicUserInfo> accounts, boolean showPortrait) {
        this.activity = activity;
        this.accounts = accounts;
        this.showPortrait = showPortrait;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so a row is inflated only when convertView is
        // null; attachToRoot is false because the list view adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(ResUtil.getResId(activity, "layout", "ld_account_list_item"), parent, false);
        PublicUserInfo info = accounts.get(position);
        ((TextView) ResUtil.findView(activity, "account_item_name", row)).setText(info.username);
        ImageView portrait = (ImageView) ResUtil.findView(activity, "account_item_portrait", row);
        // Set on every bind because a recycled row keeps the visibility it had last.
        portrait.setVisibility(showPortrait ? View.VISIBLE : View.GONE);
        if (showPortrait) {
            // An absent or empty URL shows the bundled default avatar instead of asking Picasso to
            // load nothing.
            if (info.portrait_url == null || info.portrait_url.isEmpty()) {
                portrait.setImageResource(ResUtil.getResId(activity, "drawable", "ld_default_avatar"));
            } else {
                Picasso.with(activity).load(info.portrait_url).into(portrait);
            }
        }
        // Replaced on every bind so a recycled row reports its current account; the listener is
        // read at tap time, so one set after binding still receives taps.
        row.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemChosen(info);
            }
        });
        return row;
    }
}
