package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.coastcabdriver.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One stop of a delivery receipt: its label (pick-up, merchant or drop-off n of total), the
 * contact name and the address. type is 0 for the pick-up, 1 for a merchant and 2 and up for the
 * recipients in order. A tap runs onClick.
 */
public final class AddressView extends LinearLayout {

    public AddressView(Context context, DeliveryInfo.Recipient recipient, int type, int itemCount, int total,
                       DeliveryInfo.Recipient merchant, boolean showLine, boolean isFood, Function0<Unit> onClick) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.receipt_address_view, this, true);
        TextView tvLabel = findViewById(R.id.tvAddressLabel);
        TextView tvName = findViewById(R.id.tvAddressName);
        TextView tvAddress = findViewById(R.id.tvAddressText);
        String label;
        if (type == 0) {
            // A shop-for-you pick-up is the merchant the driver buys from.
            label = context.getString(merchant != null || isFood ? R.string.shop_for_you : R.string.pick_up);
        } else if (type == 1) {
            label = context.getString(R.string.shop_for_you);
        } else {
            label = total > 1
                    ? context.getString(R.string.drop_off) + " " + (type - 1) + "/" + total
                    : context.getString(R.string.drop_off);
        }
        tvLabel.setText(label);
        DeliveryInfo.Recipient shown = type == 0 && merchant != null ? merchant : recipient;
        String name = shown == null ? null : shown.getName();
        tvName.setText(name == null ? "" : name);
        Address address = shown == null ? null : shown.getAddress();
        tvAddress.setText(address == null || address.getAddress() == null ? "" : address.getAddress());
        findViewById(R.id.vAddressLine).setVisibility(showLine ? VISIBLE : GONE);
        setOnClickListener(v -> onClick.invoke());
    }

    /**
     * Form with Kotlin-style defaults: each set bit of mask takes the default of one argument
     * (32 merchant = null, 64 showLine = true, 128 isFood = false, 256 onClick = no action).
     */
    public AddressView(Context context, DeliveryInfo.Recipient recipient, int type, int itemCount, int total,
                       DeliveryInfo.Recipient merchant, boolean showLine, boolean isFood, Function0<Unit> onClick,
                       int mask, DefaultConstructorMarker marker) {
        this(context, recipient, type, itemCount, total,
                (mask & 32) != 0 ? null : merchant,
                (mask & 64) != 0 || showLine,
                (mask & 128) == 0 && isFood,
                (mask & 256) != 0 || onClick == null ? NoOpAction.INSTANCE : onClick);
    }
}
