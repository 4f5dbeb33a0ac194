/*
 * EditText used by the account pages. Every text change, typed or set from code, reaches the one
 * TextWatcherListener set on it, with the whole text as a String and its length. Setting a new
 * listener replaces the old one. seePwdClick switches masking by swapping the transformation
 * method and keeps an optional eye icon in step.
 */
package com.ld.sdk.account.ui.stackview.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * EditText with a raw text getter, a password eye toggle and one listener told of every change.
 */
public class MyEditText extends EditText {
    /**
     * There is at most one listener; null means changes are not reported.
     */
    private TextWatcherListener textWatcherListener;

    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A TextWatcher also sees setText from code, which the views rely on.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcherListener != null) {
                    // The listener gets the whole current text after each change, not only the
                    // changed part; setText("") reports length 0.
                    textWatcherListener.afterTextChanged(MyEditText.this, s.toString(), s.length());
                }
            }
        });
    }

    /** The text as typed, never null and not trimmed. */
    public String getTextContent() {
        return getText() == null ? "" : getText().toString();
    }

    /** Toggles between masked and plain text; forceHide masks it whatever the state. */
    public void seePwdClick(ImageView eye, boolean forceHide) {
        // The state is read from the current transformation method. Masked now means switch to
        // plain; plain now, or forceHide, means mask.
        boolean show = !forceHide && getTransformationMethod() instanceof PasswordTransformationMethod;
        if (show) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // eye may be null when there is no icon to update.
        if (eye != null) {
            // The drawable is looked up by name in the app's own package. The open eye shows while
            // the text is plain.
            eye.setImageResource(getResources().getIdentifier(
                    show ? "ld_eye_open" : "ld_eye_close", "drawable", getContext().getPackageName()));
        }
    }

    public void setTextWatcherListener(TextWatcherListener listener) {
        this.textWatcherListener = listener;
    }

    public interface TextWatcherListener {
        void afterTextChanged(EditText editText, String text, int length);
    }
}
