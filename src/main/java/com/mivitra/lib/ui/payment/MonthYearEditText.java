package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

import unnamed.CardTypeListener;

/**
 * Card expiry field typed as "MM/YY". The slash is put in once the year is typed; once five characters
 * are typed the listener is told (field 1, the CVV comes next).
 */
public final class MonthYearEditText extends TextInputEditText implements TextWatcher {

    private CardTypeListener listener;
    private boolean formatting;

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A date keyboard: digits and the slash (a number field's filter would drop the slash put in below).
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        addTextChangedListener(this);
    }

    public final void setFullTextListener(CardTypeListener listener) {
        this.listener = listener;
    }

    /** The month and two-digit year as typed, e.g. "07/27", or null when incomplete. */
    public final String getExpDate() {
        String text = String.valueOf(getText());
        return text.length() == 5 ? text : null;
    }

    /** The month and four-digit year, e.g. "07/2027", or "" when incomplete. */
    public final String getExpDateYear() {
        String date = getExpDate();
        if (date == null) return "";
        return date.substring(0, 3) + "20" + date.substring(3);
    }

    /** True when a month 01-12 and a year are typed and that month has not ended. */
    public final boolean isValid() {
        String date = getExpDate();
        if (date == null) return false;
        int month;
        int year;
        try {
            month = Integer.parseInt(date.substring(0, 2));
            year = 2000 + Integer.parseInt(date.substring(3));
        } catch (NumberFormatException e) {
            return false;
        }
        if (month < 1 || month > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) return;
        formatting = true;
        String digits = editable.toString().replace("/", "");
        // A first digit above 1 can only be a one-digit month, so it gets a leading zero.
        if (digits.length() == 1 && digits.charAt(0) > '1') digits = "0" + digits;
        StringBuilder formatted = new StringBuilder(digits);
        if (digits.length() > 2) formatted.insert(2, '/');
        if (!formatted.toString().equals(editable.toString())) {
            editable.replace(0, editable.length(), formatted);
        }
        formatting = false;
        if (editable.length() == 5 && listener != null) {
            listener.onFullText(1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
