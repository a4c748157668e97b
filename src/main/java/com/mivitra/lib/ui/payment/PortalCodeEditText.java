/*
 * Plain AppCompatEditText that only checks that its context and attributes are non-null and adds
 * no behavior of its own.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;

public final class PortalCodeEditText extends AppCompatEditText {

    public PortalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }
}
