/*
 * Click handler for the additional-services icon in the fare breakdown; it holds the receipt it
 * checks and the fragment whose services dialog it opens.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.view.View;

import java.util.Collection;

public final class ServicesClick extends Lambda implements Function1 {
    public final Receipt receipt;
    public final ReceiptDetailFragment fragment;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        Collection<AdditionalService> additionalServices = this.receipt.getAdditionalServices();
        // A null or empty service list makes the tap do nothing, so this path never reaches the
        // dialog's non-null assertion on the list.
        if (additionalServices != null && !additionalServices.isEmpty()) {
            this.fragment.showAddServicesDialog();
        }
    }

    public ServicesClick(Receipt receipt, ReceiptDetailFragment receiptDetailFragment) {
        super(1);
        this.receipt = receipt;
        this.fragment = receiptDetailFragment;
    }
}
