/*
 * Shared click callback that does nothing. The untyped invoke casts its argument to View, the
 * typed invoke only checks that it is non-null, and Unit is returned. It is used to disable a
 * button's tap.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmptyClickAction extends Lambda<Object> implements Function1<Object, Object> {
   public static final EmptyClickAction INSTANCE = new EmptyClickAction();

   @Override
   public Object invoke(Object value) {
      this.invoke((View)value);
      return Unit.INSTANCE;
   }

   public EmptyClickAction() {
      super(1);
   }

   public final void invoke(View it) {
      Intrinsics.checkNotNullParameter(it, "it");
   }
}
