/*
 * Builds an update prompt's whole view tree in code on top of BaseDialog, so no layout resource is
 * needed beyond the dialog style. Subclasses fill it in order: setTexts first, then setupButtons,
 * which reads the button texts, then setConfirmListener for the action. A new Button starts with
 * empty text, so calling setupButtons before setTexts hides both buttons.
 */
package com.ld.sdk.account.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ld.sdk.common.util.ResUtil;

/**
 * A prompt with a title, a message and up to two buttons, built in code. setTexts names them;
 * setupButtons hides a button without text and lets cancel close the prompt.
 */
public class UpdateDialogBase extends BaseDialog {
    protected TextView titleView;
    protected TextView messageView;
    protected Button confirmButton;
    protected Button cancelButton;

    public UpdateDialogBase(Context context) {
        // The style id is resolved by name through ResUtil at run time.
        super(context, ResUtil.getResId(context, "style", "KKKDialog"));
        // The back key and outside taps do not close the prompt; only the buttons do.
        setCancelable(false);
        // This is 16dp in pixels. On a density 2.0 screen it is 16 * 2.0 = 32 px, used on every
        // side of the root and above and below the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Width 0 with weight 1 for each button splits the row evenly. When setupButtons hides one
        // with GONE, the other takes the whole row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    public void setTexts(String title, String confirm, String cancel) {
        titleView.setText(title);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
    }

    public void setupButtons() {
        // Empty text means no button, so passing "" for cancel leaves a single confirm button.
        confirmButton.setVisibility(confirmButton.getText().length() == 0 ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(cancelButton.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // Cancel always just dismisses. The confirm button has no action until setConfirmListener
        // is called.
        cancelButton.setOnClickListener(new DismissClickListener(this, null));
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
