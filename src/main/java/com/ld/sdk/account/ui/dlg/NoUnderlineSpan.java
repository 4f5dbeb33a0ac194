/*
 * Its only change from UnderlineSpan is updateDrawState, which turns underlining off on the paint
 * that the text is drawn with.
 */
package com.ld.sdk.account.ui.dlg;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/** Set after a ClickableSpan, it takes the link's underline off again. */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
