package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

import kotlin.jvm.internal.Intrinsics;

/**
 * Types of inputs
 * TYPE_CLASS_TEXT   0x00000001
 * Standard text input field.
 * <p>
 * TYPE_CLASS_NUMBER  0x00000002
 * Numeric only text field.
 * <p>
 * TYPE_CLASS_PHONE  0x00000003
 * Input viewbase for phone numbers.
 * <p>
 * TYPE_CLASS_DATETIME 0x00000004
 * Input viewbase for date and time.
 */
public final class CardHolderEditText extends EditText {

    /**
     * Forces plain text input regardless of XML attributes.
     */
    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.configureInputType();
    }

    private final void configureInputType() {
        // 1 is TYPE_CLASS_TEXT.
        this.setInputType(1);
    }
}
