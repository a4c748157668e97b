/*
 * Handles a click on one schedule row. It holds the adapter and the row's item, and on a click
 * passes that item to the adapter's item-click listener. The Object overload casts its argument to
 * View and returns Unit.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScheduleItemClickListener extends Lambda implements Function1 {
    public final ScheduleAdapter adapter;
    public final ScheduleItem item;

    @Override
    public Object invoke(Object o) {
        this.invoke((View)o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.adapter.getItemClickListener().invoke(this.item);
    }

    public ScheduleItemClickListener(ScheduleAdapter adapter, ScheduleItem item) {
        super(1);
        this.adapter = adapter;
        this.item = item;
    }
}
