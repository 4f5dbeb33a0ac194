/*
 * Watches both fields of the ID-card dialog. After any change it recomputes whether submit is
 * enabled from the current text of both fields, not only the field that changed.
 */
package com.ld.sdk.account.ui.dlg;

import android.widget.Button;
import android.widget.EditText;

import com.ld.sdk.account.ui.stackview.weight.MyEditText;

/** Shared by the name and ID fields: submit is enabled while both hold text. */
class TextWatcherAdapter implements MyEditText.TextWatcherListener {
    final VerifyIdCardDialog dialog;
    final Button submit;
    final MyEditText name;
    final MyEditText idCard;

    TextWatcherAdapter(VerifyIdCardDialog dialog, Button submit, MyEditText name, MyEditText idCard) {
        this.dialog = dialog;
        this.submit = submit;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public void afterTextChanged(EditText editText, String text, int length) {
        // Trimming makes blank input count as empty: a name of "  " with an ID of "110" keeps
        // submit disabled.
        submit.setEnabled(name.getTextContent().trim().length() != 0 && idCard.getTextContent().trim().length() != 0);
    }
}
