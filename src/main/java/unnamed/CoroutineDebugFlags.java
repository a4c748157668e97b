/*
 * Reads the coroutine debug settings once, in the static initializer, and exposes them as
 * constants through plain getters. Debug mode comes from the kotlinx.coroutines.debug system
 * property. Stack-trace recovery can only be on when debug mode is on. The shared coroutine ID
 * counter starts at zero.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import kotlinx.coroutines.CoroutineId;
import kotlinx.coroutines.internal.SystemPropsKt;

public final class CoroutineDebugFlags {
    /**
     * True when Java assertions are enabled for CoroutineId's class. Debug mode uses this as its
     * value when the property is absent or set to auto.
     */
    public static final boolean assertionsEnabled = CoroutineId.class.desiredAssertionStatus();

    public static final AtomicLong coroutineIdCounter;
    public static final boolean debugEnabled;
    public static final boolean recoverStackTraces;

    public static final boolean getAssertionsEnabled() {
        return assertionsEnabled;
    }

    public static final AtomicLong getCoroutineIdCounter() {
        return coroutineIdCounter;
    }

    public static final boolean getDebugEnabled() {
        return debugEnabled;
    }

    public static final boolean getRecoverStackTraces() {
        return recoverStackTraces;
    }



    static {
        boolean b;
        String property2 = SystemPropsKt.systemProp("kotlinx.coroutines.debug");
        boolean option = true;
        if (property2 != null) {
            // The switch on hashCode picks a candidate literal and equals then confirms it, so a
            // different string with the same hash still reaches the exception. Accepted values are
            // empty or "on" (enabled), "off" (disabled) and "auto" (follows assertions). Any other
            // value throws IllegalStateException inside static initialization, so loading the
            // class fails.
            switch (property2.hashCode()) {
                case 0:
                    if (property2.equals("")) {
                        b = true;
                        break;
                    }
                    throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + property2 + "'");
                case 3551:
                    if (!property2.equals("on")) {
                        throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + property2 + "'");
                    }
                    b = true;
                    break;
                case 109935:
                    if (!property2.equals("off")) {
                        throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + property2 + "'");
                    }
                    b = false;
                    break;
                case 3005871:
                    if (!property2.equals("auto")) {
                        throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + property2 + "'");
                    }
                    b = assertionsEnabled;
                    break;
                default:
                    throw new IllegalStateException("System property 'kotlinx.coroutines.debug' has unrecognized value '" + property2 + "'");
            }
        } else {
            // With no property set, debug mode follows the assertion status.
            b = assertionsEnabled;
        }
        debugEnabled = b;
        // Stack trace recovery is only read when debug mode is on.
        if (!b || !SystemPropsKt.systemProp("kotlinx.coroutines.stacktrace.recovery", true)) {
            option = false;
        }
        // True only when debug is on and the recovery property reads true. That property defaults
        // to true, so with debug on only an explicit false turns recovery off.
        recoverStackTraces = option;
        // Starts at 0 and is handed out through its getter. AtomicLong allows increments from
        // several threads without locking.
        coroutineIdCounter = new AtomicLong(0L);
    }
}
