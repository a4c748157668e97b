/*
 * Text-change handler that enables the fee dialog's confirm button only for non-empty text other
 * than a lone dot. When a limit is active, it also requires the parsed value not to exceed that
 * limit.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class EditButtonToggle extends Lambda implements Function1 {
    private final View editButton;
    private final boolean limitActive;
    private final double limitValue;

    EditButtonToggle(View editButton, boolean limitActive, double limitValue) {
        super(1);
        this.editButton = editButton;
        this.limitActive = limitActive;
        this.limitValue = limitValue;
    }

    @Override
    public Object invoke(Object o) {
        invoke((String)o);
        return Unit.INSTANCE;
    }

    private void invoke(@NotNull String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Example with limit 50: "40" and "50" enable the button and "60" disables it. When
        // limitActive is false the limit test is skipped, so "60" enables it.
        editButton.setEnabled(it.length() > 0 && !Intrinsics.areEqual(it, ".") && (!limitActive || Double.parseDouble(it) <= limitValue));
    }
}
