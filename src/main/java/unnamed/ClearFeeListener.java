/*
 * Click handler for the fee dialog's clear icon. When it is invoked with the clicked view, it
 * empties the bound amount field by passing null to setText, and it returns Unit to meet the
 * one-argument Kotlin function contract.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ClearFeeListener extends Lambda implements Function1 {
    private final EditText editText;

    @Override
    public Object invoke(Object o) {
        invoke((View)o);
        return Unit.INSTANCE;
    }
    ClearFeeListener(EditText editText) {
        super(1);
        this.editText = editText;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        editText.setText(null);
    }
}
