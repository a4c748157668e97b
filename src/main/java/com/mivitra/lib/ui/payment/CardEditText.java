/*
 * Formats a numeric card-number field and tracks its card type as the user types. The view
 * registers itself as its own TextWatcher, so each edit runs afterTextChanged. That method first
 * re-derives the type from the text, then redraws the grouping spans and brand icon unless the
 * gateway is Payfort, and finally reports a full-length number. setCardListeners supplies the
 * gateway and callbacks and must run before any text is set, because both text paths null-check
 * the gateway.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.CardTypeListener;
import unnamed.CardType;
import unnamed.SpaceSpan;

public final class CardEditText extends AppCompatEditText implements TextWatcher {
    public CardTypeListener listener;
    public CardTypeChangedListener cardTypeChangedListener;
    public CardType cardType;
    public String gateway;

    public interface CardTypeChangedListener {

        void onCardTypeChanged(CardType cardType);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        // It starts as UNKNOWN so that afterTextChanged always has a type to read lengths and
        // space indices from.
        this.cardType = CardType.UNKNOWN;
        this.configure();
    }

    public final void addSpaceSpans(Editable editable, int[] spacesAt) {
        int textLength = editable.length();
        int[] spaceIndex = spacesAt;
        int spaceCount = spacesAt.length;

        for (int i = 0; i < spaceCount; ++i) {
            int index = spaceIndex[i];
            // Indices beyond the current text are skipped. With 6 digits and indices 4, 8 and 12,
            // only 4 applies, and its span covers the fourth digit (positions 3 to 4). The
            // exclusive-inclusive flag lets text typed right at the span's end join it.
            if (index <= textLength) {
                editable.setSpan(new SpaceSpan(0, 1), index - 1, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
        this.updateCardType();
        String gateway = this.gateway;
        Intrinsics.checkNotNull(gateway);
        // Payfort is matched case-insensitively, and for it the spans and icon are left untouched.
        if (!StringsKt.equals("Payfort", gateway, true)) {
            // Old spans are removed before new ones are added, because spans from earlier edits
            // would otherwise pile up or sit at positions that belong to a different card type.
            SpaceSpan[] paddingSpans = (SpaceSpan[]) editable.getSpans(0, editable.length(), SpaceSpan.class);
            Intrinsics.checkNotNullExpressionValue(paddingSpans,
                    "paddingSpans");
            int spanCount = paddingSpans.length;

            for (int i = 0; i < spanCount; ++i) {
                SpaceSpan span = paddingSpans[i];
                editable.removeSpan(span);
            }

            this.addSpaceSpans(editable, this.cardType.getSpaceIndices());
            if (editable.length() == 0) {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, this.cardType.getFrontResource(), 0);
            }
        }
        Editable text = getText();
        Integer length = null;

        if (text != null) {
            length = text.length();
        }

        int maxCardLength = this.cardType.getMaxCardLength();
        // The length filter caps the text at the max length, so equality means the number is
        // complete. The callback fires on each edit that ends at that length.
        if (length != null && length.intValue() == maxCardLength) {
            CardTypeListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onFullText(0);
            }
        }

    }

    public final void configure() {
        // 2 is the numeric input class.
        this.setInputType(2);
        this.addTextChangedListener((TextWatcher) this);
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    public final void setCardListeners(CardTypeListener listener, CardTypeChangedListener mOnCardTypeChangedListener, String gateway) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(mOnCardTypeChangedListener, "mOnCardTypeChangedListener");
        Intrinsics.checkNotNullParameter(gateway, "gateway");
        this.listener = listener;
        this.gateway = gateway;
        this.cardTypeChangedListener = mOnCardTypeChangedListener;
    }

    public final void updateCardType() {
        CardType.Companion companion = CardType.Companion;
        String cardNumber = String.valueOf(this.getText());
        CardType type = companion.fromCardNumber(cardNumber);
        // The filter and listener are touched only when the type actually changes. setFilters
        // replaces any other filters on the view with the single length cap.
        if (this.cardType != type) {
            this.cardType = type;
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.cardType.getMaxCardLength())});
            this.invalidate();
            String gateway = this.gateway;
            Intrinsics.checkNotNull(gateway);
            if (!StringsKt.equals("Payfort", gateway, true) && this.cardTypeChangedListener != null) {
                CardTypeChangedListener changedListener = this.cardTypeChangedListener;
                Intrinsics.checkNotNull(changedListener);
                changedListener.onCardTypeChanged(this.cardType);
            }
        }

    }

    public final String getCardNumber() {
        Editable text = this.getText();
        return text != null ? text.toString() : "";
    }

    public final CardType getCardType() {
        return this.cardType;
    }

    public final boolean isValid() {
        CardType type = this.cardType;
        // UnionPay numbers are accepted without running the type's check. Every other type,
        // UNKNOWN included, delegates to its own validate.
        if (type == CardType.UNION_PAY) {
            return true;
        } else {
            String cardNumber = String.valueOf(this.getText());
            return type.validate(cardNumber);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Intrinsics.checkNotNullParameter(text, "text");
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * This sets the field only, with no filter change or callback. The next afterTextChanged
     * replaces it if the text implies another type.
     */
    public final void setCardType(CardType cardType) {
        Intrinsics.checkNotNullParameter(cardType, "<set-?>");
        this.cardType = cardType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }
}
