/*
 * Row-tap variant of picking a saved account. It hands the name to
 * AccountItemClickListener.choose.
 */
package com.ld.sdk.account.ui.stackview;

import com.ld.sdk.account.adapter.AccountListAdapter;
import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.entry.info.PublicUserInfo;

/** A saved account picked from the drop-down (a tap on its row). */
class AccountListItemListener implements AccountListAdapter.ItemListener {
    final LoginAccountView loginView;

    AccountListItemListener(LoginAccountView loginAccountView) {
        this.loginView = loginAccountView;
    }

    @Override
    public void onItemChosen(PublicUserInfo info) {
        // The account list is read again from AccountFileSystem on every tap; it is not kept from
        // when the drop-down was built.
        AccountItemClickListener.choose(this.loginView, info.username,
                AccountFileSystem.getInstance().getUserAccountList(this.loginView.activity));
    }
}
