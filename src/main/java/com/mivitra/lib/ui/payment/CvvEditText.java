/*
 * Numeric security-code field whose allowed length follows a card type set from outside. Until
 * setCardType runs, input is capped at four digits. setCardType swaps in the type's own cap and
 * clears the text. onTextChanged reports a complete code to the listener, and onFocusChanged shows
 * the type's code icon while focused or when alwaysDisplayHint is set. setFullTextListener must be
 * called before a code can reach full length with a type set, or the listener getter throws.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.CardTypeListener;
import unnamed.CardType;

public final class CvvEditText extends TextInputEditText implements TextWatcher {

    public CardType cardType;
    public CardTypeListener listener;
    public boolean alwaysDisplayHint;

    static {
        new Companion(null);
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.setup();
    }

    private final int getSecurityCodeLength() {
        // It falls back to 4 when no type is known, which matches the filter set in setup.
        return this.cardType == null ? 4 : this.cardType.getSecurityCodeLength();
    }

    public final void setup() {
        this.addTextChangedListener(this);
        this.setInputType(2);
        byte defaultLength = 4;
        this.setFilters(new InputFilter[]{(InputFilter) (new InputFilter.LengthFilter(defaultLength))});
    }

    public final CardTypeListener getListener$qup_android_lib_release() {
        CardTypeListener currentListener = this.listener;
        if (currentListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            throw null;
        }

        return currentListener;
    }

    public final boolean isValid() {
        String code = String.valueOf(this.getText());
        // Only an exact length passes; with no type, that means 4 digits.
        return code.length() == this.getSecurityCodeLength();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The icon needs a known type; otherwise 0 removes any end drawable.
        int resource = (focused || this.alwaysDisplayHint) && this.cardType != null ? this.cardType.getSecurityCodeResource() : 0;
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resource, 0);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Intrinsics.checkNotNullParameter(text, "text");
        // No callback fires without a type, even at four digits, and empty text never counts as
        // complete.
        if (this.cardType != null && !TextUtils.isEmpty(text) && text.length() == this.cardType.getSecurityCodeLength()) {
            this.getListener$qup_android_lib_release().onFullText(2);
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public final void setAlwaysDisplayHint(boolean show) {
        // The icon is chosen only in onFocusChanged, so the new flag shows after the next focus
        // change. invalidate only redraws the view.
        this.alwaysDisplayHint = show;
        this.invalidate();
    }

    public final void setCardType(CardType cardType) {
        Intrinsics.checkNotNullParameter(cardType, "cardType");
        this.cardType = cardType;
        // The new cap replaces the default four-digit filter, and clearing drops a code typed for
        // the previous type.
        this.setFilters(new InputFilter[]{
                (InputFilter) (new InputFilter.LengthFilter(cardType.getSecurityCodeLength()))
        });
        Editable text = this.getText();
        if (text != null) {
            text.clear();
        }

        this.invalidate();
    }

    public final void setFullTextListener(CardTypeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.setListener$qup_android_lib_release(listener);
    }

    public final void setListener$qup_android_lib_release(CardTypeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
