package unnamed;

import kotlin.Unit;

/** What the click lambdas return: Kotlin's Unit, under the name those callers use. */
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
