/*
 * Shows one captcha dialog at a time. startVerify closes any open one, builds the layout in code,
 * wires three buttons to the listener and shows the first challenge. The singleton keeps the
 * current challenge in data, so every button reports the captchaId of the challenge on screen, and
 * refreshResult swaps in a new challenge the caller passes. context stays set after closing, so
 * showToast still works later.
 */
package com.ld.sdk.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.sdk.account.bean.ManMachineVerifyBean;
import com.ld.sdk.account.listener.VerifyActionListener;

/**
 * The captcha (man-machine check) dialog, built in code. 确定 reports the answer and leaves the
 * dialog open until closeVerify; 换一张 asks for a new challenge; 取消 reports and closes.
 */
public class VerifyManager {
    private static final VerifyManager INSTANCE = new VerifyManager();

    private Context context;
    /**
     * Replaced by showChallenge, and the button handlers read it at click time rather than when
     * they were wired.
     */
    private ManMachineVerifyBean.DataBean data;
    Dialog dialog;
    TextView contentText;
    ImageView contentImage;
    EditText codeInput;

    private VerifyManager() {
    }

    public static VerifyManager getInstance() {
        return INSTANCE;
    }

    public void startVerify(Context context, ManMachineVerifyBean bean, final VerifyActionListener listener) {
        // Closing first prevents two starts from leaving two dialogs open before the fields below
        // point at the new views.
        closeVerify();
        this.context = context;
        // This converts 16 dp to pixels; at density 3.0 the padding is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        contentText = new TextView(context);
        root.addView(contentText);
        contentImage = new ImageView(context);
        root.addView(contentImage);
        codeInput = new EditText(context);
        codeInput.setSingleLine(true);
        root.addView(codeInput);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button submit = addButton(buttons, "确定");
        Button refresh = addButton(buttons, "换一张");
        Button cancel = addButton(buttons, "取消");
        root.addView(buttons);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after a submit; the caller closes it with closeVerify or
                // sends a new challenge with refreshResult.
                listener.submit(data.captchaId, codeInput.getText().toString());
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refresh(data.captchaId, data.isImg);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the cancel before the dialog closes.
                listener.cancel(data.captchaId);
                closeVerify();
            }
        });

        // showChallenge fills the views built above and sets data for the buttons before the
        // dialog is created and shown.
        showChallenge(bean.data);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        // Back and outside touches don't close it, so every close goes through 取消 or closeVerify.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** A non-empty message is toasted; non-null data replaces the challenge and clears the answer. */
    public void refreshResult(String message, ManMachineVerifyBean.DataBean data) {
        if (message != null && !message.isEmpty()) {
            showToast(message);
        }
        // A null dialog means no captcha is open (never started or already closed), so new data is
        // ignored; the toast is still shown.
        if (data != null && dialog != null) {
            showChallenge(data);
        }
    }

    public void closeVerify() {
        // Does nothing when no dialog is open; the views and data stay until the next startVerify
        // replaces them.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showToast(String message) {
        // context is null only before the first startVerify, and a message sent then is dropped.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private static Button addButton(LinearLayout parent, String text) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        // Width 0 with weight 1 gives each of the three buttons a third of the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void showChallenge(ManMachineVerifyBean.DataBean data) {
        this.data = data;
        // isImg equal to 1 means content is base64 image data; any other value shows content as
        // text.
        if (data.isImg == 1) {
            // The PNG may come bare or as a data URI ("data:image/png;base64,...").
            byte[] png = Base64.decode(data.content.substring(data.content.indexOf(',') + 1), Base64.DEFAULT);
            // If the bytes are not an image, decodeByteArray returns null and the image view shows
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            contentImage.setImageBitmap(bitmap);
            contentImage.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(data.content);
            contentText.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
        }
        // The answer field is cleared for each new challenge, so text typed for the old one is not
        // submitted again.
        codeInput.setText("");
    }
}
