package unnamed;

import android.view.View;

/**
 * Shared click handler that does nothing, attached where an action is hidden.
 */
public final class EmptyClickAction extends LambdaBase implements UnaryFunction {
   public static final EmptyClickAction INSTANCE = new EmptyClickAction();

   @Override
   public Object invoke(Object value) {
      this.invoke((View)value);
      return Unit.a;
   }

   public EmptyClickAction() {
      super(1);
   }

   public final void invoke(View it) {
      Intrinsics.g(it, "it");
   }
}
