/*
 * Confirm handler for the add-services dialog. It sums the fees of the services marked active,
 * stores the whole list on the fragment and the sum on the receipt, and shows the sum in the
 * services row. It then enables saving, recomputes the subtotal and closes the dialog.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ServicesConfirmListener extends Lambda implements Function1 {
    private final ArrayList<BookService> services;
    private final PaymentSubTotalFragment fragment;
    private final AlertDialog alterDialog;

    @Override
    public Object invoke(Object o) {
        invoke((View)o);
        return Unit.INSTANCE;
    }

    ServicesConfirmListener(ArrayList<BookService> services, PaymentSubTotalFragment fragment, AlertDialog alterDialog) {
        super(1);
        this.services = services;
        this.fragment = fragment;
        this.alterDialog = alterDialog;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        List<BookService> allServices = services;
        Collection result = new ArrayList();
        // Only active services are kept; inactive ones stay in the list but add nothing to the
        // fee.
        for (Object element : allServices) {
            BookService service = (BookService) element;
            if (service.getActive()) {
                result.add(element);
            }
        }

            List<BookService> activeServices = (List<BookService>) result;
            Double result1 = 0.0;
        Iterator iterator = activeServices.iterator();

        // Example: active fees of 5 and 2 with an inactive 3 give 7.0; with no active services the
        // sum stays 0.0.
        while (iterator.hasNext()) {
            BookService activeService = (BookService)iterator.next();
            result1 += activeService.getFee();
        }

        // The full list, inactive entries included, becomes the fragment's services, so a reopened
        // dialog and saveAdjustments both use it.
        fragment.setServices(services);
        fragment.getReceipt().setServiceFee((double) result1);
        View rootView = fragment.getView();
        // The row is looked up in the fragment's view, and its text reads the fee back from the
        // receipt rather than using the local sum.
        View addServicesView = rootView == null ? null : rootView.findViewById(ViewIds.tvAddServices);

        ((TextView)addServicesView).setText(CurrencyFormatter.INSTANCE.format(fragment.getReceipt().getCurrencyISO(), fragment.getReceipt().getServiceFee()));
        // Same order as the fee dialog: enable save, recompute the subtotal, then close.
        PaymentSubTotalFragment.onFeeChanged(fragment);
        PaymentSubTotalFragment.onTotalsChanged(fragment);
        alterDialog.cancel();
    }
}
