/*
 * Binds a list of schedule entries to RecyclerView rows. Each row shows a dot when the entry is
 * checked, the two location names in an order set by the route number, the first per-seat price,
 * and the distance in miles or kilometres depending on the view model's distance unit. Tapping a
 * row passes its entry to the listener given at construction, through a ScheduleItemClickListener
 * attached on every bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitra.coastcabdriver.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
    /**
     * Read only for its distance unit during binding.
     */
    public final MainViewModel presenter;
    /**
     * This is the caller's list itself, not a copy. getItemCount and binding see later changes to
     * it, but the RecyclerView still has to be notified of them.
     */
    public final List<ScheduleItem> items;
    public final Function1<ScheduleItem, Unit> onItemClick;

    public ScheduleAdapter(MainViewModel presenter, List<ScheduleItem> list, Function1<? super ScheduleItem, Unit> listener) {
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.presenter = presenter;
        this.items = list;
        this.onItemClick = (Function1<ScheduleItem, Unit>) listener;
    }

    @Override
    public ScheduleAdapter.ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout parameters come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inflate(\n                R.layout.schedule_item,\n                parent,\n                false\n            )");
        return new ScheduleAdapter.ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleAdapter.ScheduleViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final Function1<ScheduleItem, Unit> getItemClickListener() {
        return this.onItemClick;
    }

    public final class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ScheduleViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
        }

        /**
         * Sets every field on each call, since a recycled holder still shows the previous item's
         * values until they are overwritten.
         */
        public final void bind(ScheduleItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            View view = this.view;
            ScheduleAdapter adapter = ScheduleAdapter.this;
            // areEqual treats a null check flag like false, so the dot is hidden unless the flag
            // is exactly true.
            if (Intrinsics.areEqual(item.getCheck(), true)) {
                ImageView dot = (ImageView)view.findViewById(ViewIds.imvDot);
                Intrinsics.checkNotNullExpressionValue(dot, "imvDot");
                ViewUtils.show((View)dot);
            } else {
                ImageView dot = (ImageView)view.findViewById(ViewIds.imvDot);
                Intrinsics.checkNotNullExpressionValue(dot, "imvDot");
                ViewUtils.hide((View)dot);
            }

            // Route number 1 runs from the first location to the second, the other direction back.
            boolean forward = item.getRouteNumber() != null && item.getRouteNumber() == 1;
            // Example: route number 1 puts the first location in tvZoneName1. Route 2 or a null
            // route number puts the second location there and the first in tvZoneName2. A missing
            // location leaves its field empty.
            TextView textView = (TextView)view.findViewById(ViewIds.tvZoneName1);
            LocationInfo place = forward ? item.getFirstLocation() : item.getSecondLocation();
            textView.setText(place == null ? (String)null : place.getName());
            textView = (TextView)view.findViewById(ViewIds.tvZoneName2);
            place = forward ? item.getSecondLocation() : item.getFirstLocation();
            textView.setText(place == null ? (String)null : place.getName());
            ((TextView)view.findViewById(ViewIds.tvPrice)).setText((CharSequence)null);
            // tvPrice was cleared just above, so an item with a null or empty price list shows no
            // price rather than a recycled row's old one. Only the first entry's currency and
            // value are shown.
            if (item.getPricePerSeat() != null) {
                Collection pricePerSeat = item.getPricePerSeat();
                Intrinsics.checkNotNull(pricePerSeat);
                if (!pricePerSeat.isEmpty()) {
                    textView = (TextView)view.findViewById(ViewIds.tvPrice);
                    CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                    List prices = item.getPricePerSeat();
                    Intrinsics.checkNotNull(prices);
                    String currencyISO = ((CreditWallet)prices.get(0)).getCurrencyISO();
                    prices = item.getPricePerSeat();
                    Intrinsics.checkNotNull(prices);
                    textView.setText(formatter.formatPrice(currencyISO, ((CreditWallet)prices.get(0)).getValue()));
                }
            }

            Object[] args;
            // The unit match is case-sensitive (ignoreCase is false), so "MI" or a null unit falls
            // through to kilometres. Both branches need a non-null distance, and checkNotNull
            // throws otherwise. The text is the formatted distance, a space, then the unit string.
            if (StringsKt.equals("mi", adapter.presenter.getDistanceUnit(), false)) {
                textView = (TextView)view.findViewById(ViewIds.tvDistance);
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                args = new Object[2];
                CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                Double distance = item.getDistance();
                Intrinsics.checkNotNull(distance);
                args[0] = formatter.formatDistance(distance);
                args[1] = view.getContext().getString(R.string.mi);
                String distanceText = String.format("%s %s", Arrays.copyOf(args, 2));
                Intrinsics.checkNotNullExpressionValue(distanceText, "java.lang.String.format(format, *args)");
                textView.setText((CharSequence)distanceText);
            } else {
                textView = (TextView)view.findViewById(ViewIds.tvDistance);
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                args = new Object[2];
                CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                Double distance = item.getDistance();
                Intrinsics.checkNotNull(distance);
                args[0] = formatter.formatDistance(distance);
                args[1] = view.getContext().getString(R.string.km);
                String distanceText = String.format("%s %s", Arrays.copyOf(args, 2));
                Intrinsics.checkNotNullExpressionValue(distanceText, "java.lang.String.format(format, *args)");
                textView.setText((CharSequence)distanceText);
            }

            View itemView = this.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
            // A new listener is attached on each bind, so a recycled row reports the item it shows
            // now, not the one it was first bound to.
            ViewUtils.onClick(itemView, (Function1)(new ScheduleItemClickListener(ScheduleAdapter.this, item)));
        }
    }
}
