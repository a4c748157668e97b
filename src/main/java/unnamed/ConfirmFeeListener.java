/*
 * Confirm handler for the fee edit dialog. It parses the typed amount and writes it to the
 * receipt: as the fare for BASIC, or as other fees for any other type. It shows the amount
 * formatted in the row that opened the dialog, then enables saving, recomputes the subtotal and
 * closes the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import unnamed.PaymentFragment.FeeType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ConfirmFeeListener extends Lambda implements Function1 {
    private final EditText editText;
    private final FeeType type;
    private final PaymentSubTotalFragment fragment;
    private final TextView valueView;
    private final AlertDialog dialog;

    ConfirmFeeListener(EditText editText, FeeType type, PaymentSubTotalFragment fragment, TextView valueView, AlertDialog dialog) {
        super(1);
        this.editText = editText;
        this.type = type;
        this.fragment = fragment;
        this.valueView = valueView;
        this.dialog = dialog;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View)o);
        return Unit.INSTANCE;
    }

    private void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // EditButtonToggle disables the confirm button for empty text or a lone dot, so this parse
        // sees text it already accepted; for example "12.5" becomes 12.5.
        final double fee = Double.parseDouble(editText.getText().toString());
        switch (type) {
            case BASIC:
                fragment.getReceipt().setFare(fee);
                break;
            default:
                fragment.getReceipt().setOtherFees(fee);
                break;
        }
        valueView.setText(CurrencyFormatter.INSTANCE.format(fragment.getReceipt().getCurrencyISO(), fee));
        // Save is enabled and the subtotal recomputed before the dialog is cancelled, so the
        // screen already reflects the new fee when the dialog closes.
        PaymentSubTotalFragment.onFeeChanged(fragment);
        PaymentSubTotalFragment.onTotalsChanged(fragment);
        dialog.cancel();
    }
}
