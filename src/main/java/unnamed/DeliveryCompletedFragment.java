/*
 * Shows the summary screen of a finished delivery. It looks up the order by its id through the
 * view model, then fills in the id, the recipient name, a payment tag and a fare breakdown, and it
 * opens a fee-detail dialog on demand. The id, tab count and recipient arrive as arguments from
 * the Factory and are saved and restored under the same keys. onViewCreated drives everything, and
 * each render path first calls loadOrder, which leaves for the main screen when the order can't be
 * found. Food or mart orders get the order-wide breakdown from bindFareSummary, other orders a
 * per-recipient breakdown, with rows appended by addFareRow.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.ralvalix.driver.ui.main.MainActivity;
import com.mivitra.coastcabdriver.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import javax.inject.Inject;

public final class DeliveryCompletedFragment extends BaseFragment<BooksViewModel> {
    /**
     * Shared instance used to build the fragment with its arguments; it holds no state of its own.
     */
    public static final Factory factory = new Factory(null);
    public String bookId;
    /**
     * Recipient whose name and totals are shown; when null the name is cleared and no
     * per-recipient totals match.
     */
    public DeliveryInfo.Recipient recipient;
    /**
     * Number of tabs the fragment sits among; above 1 the id goes in the body, otherwise in the
     * header.
     */
    public Integer tabSize = 0;

    @Inject
    public DeliveryCompletedFragment() {
    }

    /**
     * Static entry used by each fare row's click callback to open the fee dialog.
     */
    public static final void openFeesDialog(DeliveryCompletedFragment fragment) {
        fragment.showFeesDialog();
    }

    // Bit 8 of the mask selects the default for "negative", bit 16 the default for "drawableEnd".
    public static void addFareRowWithDefaults(DeliveryCompletedFragment fragment, String title, double amount, String currencyISO, boolean negative, int drawableEnd, int mask, Object marker) {
        // With mask 24 (8 | 16) both defaults apply, so the row is positive with no icon; with 16
        // alone a passed negative of true survives, as the promo row needs.
        if ((mask & 8) != 0) {
            negative = false;
        }
        if ((mask & 16) != 0) {
            drawableEnd = 0;
        }
        fragment.addFareRow(title, amount, currencyISO, negative, drawableEnd);
    }

    /**
     * Posts a RefreshEvent on the bus before starting the main screen and finishing the activity,
     * so listeners can reload; does nothing once the fragment is detached from its activity.
     */
    public final void returnToMain() {
        Activity activity = getActivity();
        if (activity != null) {
            getBus().post(new RefreshEvent());
            activity.startActivity(MainActivity.Companion.createIntent(activity, Boolean.FALSE));
            activity.finish();
        }
    }

    @SuppressLint({"InflateParams"})
    public final void addFareRow(String title, double amount, String currencyISO, boolean negative, int drawableEnd) {
        // Inflated without a parent, then appended to the fare break container, which requires the
        // fragment's view to exist already.
        View inflate = getLayoutInflater().inflate(R.layout.item_fare, null, false);
        ((TextView) inflate.findViewById(ViewIds.tv_title)).setText(title);
        ((TextView) inflate.findViewById(ViewIds.tv_title)).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,drawableEnd,0);
        String formatted = CurrencyFormatter.INSTANCE.format(currencyISO, amount);
        TextView textView = (TextView) inflate.findViewById(ViewIds.tv_value);
        // A negative row shows the formatted amount prefixed with a minus sign, so a positive
        // amount comes out as a deduction.
        if (negative) {
            formatted = String.format("-%s", Arrays.copyOf(new Object[]{formatted}, 1));
        }
        textView.setText(formatted);
        ((LinearLayout)getView().findViewById(ViewIds.ll_fare_break)).addView(inflate);
        TextView titleView = (TextView) inflate.findViewById(ViewIds.tv_title);
        // Kotlin one-argument callback; the Object overload casts to View and returns Unit as
        // Function1 expects. Every row gets one, so tapping any row title opens the fee dialog.
        final class FeesClickListener extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return UnitValue.INSTANCE;
            }

            public final void invoke(View it) {
                DeliveryCompletedFragment.openFeesDialog(DeliveryCompletedFragment.this);
            }

            public FeesClickListener() {
                super(1);
            }
        }
        ViewUtils.setOnClick(titleView, new FeesClickListener());
    }

    /**
     * Looks the order up by bookId; when the view model is absent or has no such order it
     * navigates back to the main screen and returns null, so every caller stops on null.
     */
    public final Book loadOrder() {
        BooksViewModel vm = getViewModel();
        Book book = null;
        if (vm != null) {
            book = vm.findBook(this.bookId);
        }
        if (book == null) {
            returnToMain();
        }
        return book;
    }

    public final void bindFareSummary() {
        Book order = loadOrder();
        if (order == null) {
            return;
        }
        Integer paymentType = order.getPaymentType();
        // Payment type 1 relabels the total caption; other values and null keep the layout's
        // caption.
        if (paymentType != null && paymentType.intValue() == 1) {
            ((TextView)getView().findViewById(ViewIds.tvTitleTotal)).setText(getString(R.string.collect_total));
        }
        EtaFare etaFare = order.getEtaFare();
        double applicableFee = 0.0d;
        // The promo tag shows whenever the promo amount is positive; a founder fund order replaces
        // its text, otherwise the layout's text stays.
        if ((etaFare == null ? 0.0d : etaFare.getPromoAmount()) > 0.0d) {
            View promoOnTop = getView().findViewById(ViewIds.tv_promo_on_top);
            ViewUtils.show(promoOnTop);
            if (order.isFounderFund()) {
                ((com.mivitra.lib.ui.TextView)getView().findViewById(ViewIds.tv_promo_on_top)).setText(getString(R.string.founder_fund));
            }
        } else {
            View promoOnTop = getView().findViewById(ViewIds.tv_promo_on_top);
            ViewUtils.hide(promoOnTop);
        }
        TextView totalFareView = (TextView)getView().findViewById(ViewIds.tvTotalFare);
        CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
        String currencyISO = order.getCurrencyISO();
        EtaFare totalFare = order.getEtaFare();
        // With no fare the total shows 0 and the method returns below without adding any rows.
        totalFareView.setText(currencyFormatter.format(currencyISO, totalFare == null ? 0.0d : totalFare.getTotalOrder()));
        if (order.getEtaFare() == null) {
            return;
        }
        EtaFare subTotalFare = order.getEtaFare();
        Objects.requireNonNull(subTotalFare);
        // A positive subtotal adds one row showing the fare's getEtaFare amount, not the subtotal;
        // mask 8 forces it positive but keeps the detail icon.
        if (subTotalFare.getSubTotal() > 0.0d) {
            String applicableFeesTitle = getString(R.string.applicable_fees);
            EtaFare applicableFare = order.getEtaFare();
            if (applicableFare != null) {
                applicableFee = applicableFare.getEtaFare();
            }
            addFareRowWithDefaults(this, applicableFeesTitle, applicableFee, order.getCurrencyISO(), false, R.drawable.ic_detail, 8, null);
        }
        EtaFare itemFare = order.getEtaFare();
        Objects.requireNonNull(itemFare);
        if (itemFare.getItemValue() > 0.0d) {
            String itemValuesTitle = getString(R.string.item_values);
            EtaFare itemValueFare = order.getEtaFare();
            Objects.requireNonNull(itemValueFare);
            // Item value row; mask 24 forces it positive and drops the icon.
            addFareRowWithDefaults(this, itemValuesTitle, itemValueFare.getItemValue(), order.getCurrencyISO(), false, 0, 24, null);
        }
    }

    @SuppressLint("InflateParams")
    public final void showFeesDialog() {
        Book order = loadOrder();
        if (order == null) {
            return;
        }
        androidx.fragment.app.FragmentActivity activity = getActivity();
        AlertDialog.Builder builder;
        if (activity == null) {
            builder = null;
        } else {
            builder = ViewUtils.createDialogBuilder(activity);
        }
        View inflate = getLayoutInflater().inflate(R.layout.applicable_fees_dialog, null, false);
        Button button = (Button)inflate.findViewById(R.id.btnClose);
        TextView deliveryFeeView = (TextView)inflate.findViewById(R.id.tvDeliveryFee);
        TextView techFeeView = (TextView)inflate.findViewById(R.id.tvTechFee);
        TextView techFeeTitleView = (TextView)inflate.findViewById(R.id.tvTitleTechFee);
        TextView promoTitleView = (TextView)inflate.findViewById(R.id.tvTitlePromo);
        TextView taxView = (TextView)inflate.findViewById(R.id.tvTax);
        TextView taxTitleView = (TextView)inflate.findViewById(R.id.tvTitleTax);
        TextView promoView = (TextView)inflate.findViewById(R.id.tvPromo);
        TextView applicableFeeView = (TextView)inflate.findViewById(R.id.tvApplicableFee);
        EtaFare etaFare = order.getEtaFare();
        double discount;
        if (etaFare == null) {
            discount = 0.0d;
        }
        else {
            discount = etaFare.getPromoAmount();
        }
        // Promo lines hide when there is no positive discount or the promo customer type is
        // referral; otherwise the discount is shown with a leading minus.
        if (discount <= 0.0d || Objects.equals("referral", order.getPromoCustomerType())) {
            ViewUtils.hide(promoTitleView);
            ViewUtils.hide(promoView);
        }
        else {
            String format = String.format("-%s", Arrays.copyOf(new Object[]{CurrencyFormatter.INSTANCE.format(order.getCurrencyISO(), discount)}, 1));
            promoView.setText(format);
        }
        EtaFare subTotalFare = order.getEtaFare();
        double subTotal;
        if (subTotalFare == null) {
            subTotal = 0.0d;
        }
        else {
            subTotal = subTotalFare.getSubTotal();
        }
        EtaFare promoFare = order.getEtaFare();
        double promoAmount;
        if (promoFare == null) {
            promoAmount = 0.0d;
        }
        else {
            promoAmount = promoFare.getPromoAmount();
        }
        // For founder fund orders the promo is taken off the delivery fee, e.g. a subtotal of 50
        // and a promo of 10 show 40.
        if (order.isFounderFund()) {
            subTotal -= promoAmount;
        }
        EtaFare techFeeFare = order.getEtaFare();
        double techFee;
        if (techFeeFare == null) {
            techFee = 0.0d;
        }
        else {
            techFee = techFeeFare.getTechFee();
        }
        EtaFare taxFare = order.getEtaFare();
        double tax;
        if (taxFare == null) {
            tax = 0.0d;
        } else {
            tax = taxFare.getTax();
        }
        // The tech fee and tax lines, value and title alike, hide unless their amount is positive.
        if (techFee > 0.0d) {
            techFeeView.setText(CurrencyFormatter.INSTANCE.format(order.getCurrencyISO(), techFee));
        }
        else {
            ViewUtils.hide(techFeeView);
            ViewUtils.hide(techFeeTitleView);
        }
        if (tax > 0.0d) {
            taxView.setText(CurrencyFormatter.INSTANCE.format(order.getCurrencyISO(), tax));
        }
        else {
            ViewUtils.hide(taxTitleView);
            ViewUtils.hide(taxView);
        }
        deliveryFeeView.setText(CurrencyFormatter.INSTANCE.format(order.getCurrencyISO(), subTotal));
        CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
        String currencyISO = order.getCurrencyISO();
        EtaFare applicableFare = order.getEtaFare();
        double applicableFee;
        if (applicableFare == null) {
            applicableFee = 0.0d;
        }
        else {
            applicableFee = applicableFare.getEtaFare();
        }
        // Applicable fee uses the fare's getEtaFare value, the same amount as the applicable fees
        // row in bindFareSummary.
        applicableFeeView.setText(currencyFormatter.format(currencyISO, applicableFee));
        if (builder != null) {
            builder.setView(inflate);
        }
        AlertDialog dialog;
        if (builder == null) {
            dialog = null;
        }
        else {
            dialog = builder.create();
        }
        if (dialog != null) {
            // Taps outside don't close it; the close button dismisses it through
            // DismissClickListener.
            dialog.setCanceledOnTouchOutside(false);
        }
        ViewUtils.setOnClick(button, (kotlin.jvm.functions.Function1) new DismissClickListener(dialog));
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Keys match those of Factory.newInstance, so onViewCreated reads either bundle the same
        // way; a null tabSize is stored as 0.
        bundle.putString("bookId", this.bookId);
        bundle.putInt("tabSize", tabSize == null ? 0 : tabSize.intValue());
        bundle.putSerializable("recipient", recipient);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Saved state takes priority over arguments; a missing bookId in either throws
        // NullPointerException, and a missing tabSize reads as 0.
        if (bundle != null) {
            String savedBookId = bundle.getString("bookId");
            Objects.requireNonNull(savedBookId);
            this.bookId = savedBookId;
            tabSize = bundle.getInt("tabSize");
            recipient = (DeliveryInfo.Recipient) bundle.getSerializable("recipient");
        } else {
            Bundle arguments = getArguments();
            Objects.requireNonNull(arguments);
            String argumentBookId = arguments.getString("bookId");
            Objects.requireNonNull(argumentBookId);
            this.bookId = argumentBookId;
            tabSize = arguments.getInt("tabSize");
            recipient = (DeliveryInfo.Recipient) arguments.getSerializable("recipient");
        }
        Book order = loadOrder();
        if (order == null) {
            return;
        }
        EtaFare etaFare = order.getEtaFare();
        // Totals of the recipient whose order number matches the shown recipient.
        OrderTotals orderTotals = null;
        if (etaFare != null) {
            Iterable recipients = etaFare.getRecipients();
            if (recipients != null) {
                // Stops at the first entry whose order equals the recipient's; with no recipient,
                // no order or no match, orderTotals stays null and the per-recipient rows below
                // are skipped.
                Iterator it = recipients.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    OrderTotals candidate = (OrderTotals) next;
                    Integer recipientOrder = recipient == null ? null : recipient.getOrder();
                    if (recipientOrder != null && candidate.getOrder() == recipientOrder.intValue()) {
                        orderTotals = candidate;
                        break;
                    }
                }
            }
        }
        TextView bookIdView = (TextView)getView().findViewById(ViewIds.tvBookId);
        Object[] formatArgs = new Object[1];
        formatArgs[0] = this.bookId;
        String format = String.format("#%s", Arrays.copyOf(formatArgs, 1));
        bookIdView.setText(format);
        // With more than one tab the id stays in the body and the header copy hides; with one tab
        // or none the id moves to the header and the body copy hides.
        if ((tabSize == null ? 0 : tabSize.intValue()) > 1) {
            View headerBookId = getView().findViewById(ViewIds.tvBookIdInHeader);
            ViewUtils.hide(headerBookId);
        } else {
            View headerBookId = getView().findViewById(ViewIds.tvBookIdInHeader);
            ViewUtils.show(headerBookId);
            View bodyBookId = getView().findViewById(ViewIds.tvBookId);
            ViewUtils.hide(bodyBookId);
            TextView headerBookIdView = (TextView)getView().findViewById(ViewIds.tvBookIdInHeader);
            Object[] headerFormatArgs = new Object[1];
            headerFormatArgs[0] = this.bookId;
            String headerFormat = String.format("#%s", Arrays.copyOf(headerFormatArgs, 1));
            headerBookIdView.setText(headerFormat);
        }
        TextView nameView = (TextView)getView().findViewById(ViewIds.tvName);
        DeliveryInfo.Recipient shownRecipient = recipient;
        nameView.setText(shownRecipient == null?null:shownRecipient.getName());
        int paymentText = order.getPaymentText();
        // A payment text of 0 means no label; otherwise it is a string resource id, shown on an
        // offline or online background, or on none when detached.
        if (paymentText == 0) {
            View paymentMethodView = getView().findViewById(ViewIds.tvPaymentMethodOnTop);
            ViewUtils.hide(paymentMethodView);
        } else {
            View paymentMethodView = getView().findViewById(ViewIds.tvPaymentMethodOnTop);
            ViewUtils.show(paymentMethodView);
            TextView paymentMethodTextView = (com.mivitra.lib.ui.TextView)getView().findViewById(ViewIds.tvPaymentMethodOnTop);
            Drawable drawable;
            if (order.isOfflinePayment()) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity == null) {
                    drawable = null;
                }
                else {
                    drawable = ViewUtils.getDrawableCompat(activity, R.drawable.bg_tag_offline);
                }
            }
            else {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity == null) {
                    drawable = null;
                }
                else {
                    drawable = ViewUtils.getDrawableCompat(activity, R.drawable.bg_tag_online);
                }
            }
            paymentMethodTextView.setBackground(drawable);
            ((com.mivitra.lib.ui.TextView)getView().findViewById(ViewIds.tvPaymentMethodOnTop)).setText(paymentText);
        }
        // Food or mart orders use the order-wide breakdown; all others build their rows from the
        // recipient's totals.
        if (order.isFoodOrMart()) {
            bindFareSummary();
        } else {
            DeliveryInfo.Recipient codRecipient = recipient;
            if (Objects.equals(codRecipient == null ? null : Boolean.valueOf(codRecipient.isCOD()), Boolean.TRUE)) {
                TextView codTypeView = (TextView)getView().findViewById(ViewIds.tv_delivery_type);
                ViewUtils.show(codTypeView);
                codTypeView.setText(codTypeView.getContext().getString(R.string.cod));
                Context context = codTypeView.getContext();
                codTypeView.setBackground(ViewUtils.getDrawableCompat(context, R.drawable.bg_tag_cod));
            }
            DeliveryInfo deliveryInfo = order.getDeliveryInfo();
            // Both tags share one view, so when COD and cash on pickup are both true the cash on
            // pickup tag is what remains.
            if (Objects.equals(deliveryInfo == null ? null : Boolean.valueOf(deliveryInfo.getCashOnPickUp()), Boolean.TRUE)) {
                TextView copTypeView = (TextView)getView().findViewById(ViewIds.tv_delivery_type);
                ViewUtils.show(copTypeView);
                copTypeView.setText(copTypeView.getContext().getString(R.string.cop));
                Context copContext = copTypeView.getContext();
                copTypeView.setBackground(ViewUtils.getDrawableCompat(copContext, R.drawable.bg_tag_cop));
            }
            // Without matching totals no rows are added and the total keeps the layout's text.
            if (orderTotals != null) {
                if (orderTotals.getSubTotal() > 0.0d) {
                    double subTotal;
                    // A founder fund subtotal drops the order's promo, e.g. 30 minus 5 gives 25;
                    // rows then follow in subtotal, tech fee, tax, promo order, each only when
                    // positive.
                    if (order.isFounderFund()) {
                        double recipientSubTotal = orderTotals.getSubTotal();
                        EtaFare founderFare = order.getEtaFare();
                        double founderPromo;
                        if (founderFare == null) {
                            founderPromo = 0.0d;
                        } else {
                            founderPromo = founderFare.getPromoAmount();
                        }
                        subTotal = recipientSubTotal - founderPromo;
                    }
                    else {
                        subTotal = orderTotals.getSubTotal();
                    }
                    String subtotalTitle = getString(R.string.subtotal);
                    addFareRowWithDefaults(this, subtotalTitle, subTotal, order.getCurrencyISO(), false, 0, 24, null);
                }
                if (orderTotals.getTechFee() > 0.0d) {
                    String techFeeTitle = getString(R.string.tech_fee);
                    addFareRowWithDefaults(this, techFeeTitle, orderTotals.getTechFee(), order.getCurrencyISO(), false, 0, 24, null);
                }
                if (orderTotals.getTax() > 0.0d) {
                    String taxTitle = getString(R.string.tax);
                    addFareRowWithDefaults(this, taxTitle, orderTotals.getTax(), order.getCurrencyISO(), false, 0, 24, null);
                }
                EtaFare promoFare = order.getEtaFare();
                double promoAmount = promoFare == null ? 0.0d : promoFare.getPromoAmount();
                if (promoAmount > 0.0d) {
                    View promoOnTop = getView().findViewById(ViewIds.tv_promo_on_top);
                    ViewUtils.show(promoOnTop);
                    if (order.isFounderFund()) {
                        ((com.mivitra.lib.ui.TextView)getView().findViewById(ViewIds.tv_promo_on_top)).setText(getString(R.string.founder_fund));
                    }
                    else {
                        String promoTitle = getString(R.string.promo);
                        EtaFare promoValueFare = order.getEtaFare();
                        Double valueOf;
                        if (promoValueFare == null) {
                            valueOf = null;
                        } else {
                            valueOf = Double.valueOf(promoValueFare.getPromoAmount());
                        }
                        Objects.requireNonNull(valueOf);
                        // Mask 16 keeps negative true but drops the icon, so the promo shows with
                        // a leading minus.
                        addFareRowWithDefaults(this, promoTitle, valueOf, order.getCurrencyISO(), true, 0, 16, null);
                    }
                }
                ((TextView) getView().findViewById(ViewIds.tvTotalFare)).setText(CurrencyFormatter.INSTANCE.format(order.getCurrencyISO(), orderTotals.getTotal()));
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.delivery_completed_fragment;
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * Builds the fragment with bookId, tabSize and recipient stored under the keys that
         * onViewCreated and onSaveInstanceState use.
         */
        public final DeliveryCompletedFragment newInstance(String bookId, DeliveryInfo.Recipient recipient, int tabSize) {
            DeliveryCompletedFragment deliveryCompletedFragment = new DeliveryCompletedFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bookId", bookId);
            bundle.putInt("tabSize", tabSize);
            bundle.putSerializable("recipient", recipient);
            deliveryCompletedFragment.setArguments(bundle);
            return deliveryCompletedFragment;
        }

        /**
         * Delegates to the no-argument constructor; the marker is ignored.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
