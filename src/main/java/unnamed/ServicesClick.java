package unnamed;

import android.view.View;

import java.util.Collection;

/**
 * Opens the additional services dialog from the sheet's icon. A null or empty services list makes
 * the click do nothing.
 */
public final class ServicesClick extends LambdaBase implements UnaryFunction {
    public final Receipt receipt;
    public final ReceiptDetailFragment fragment;

    @Override
    public Object invoke(Object view) {
        invoke((View) view);
        return l12.a;
    }

    public final void invoke(View view) {
        l52.g(view, "it");
        Collection<AdditionalService> additionalServices = this.receipt.getAdditionalServices();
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
