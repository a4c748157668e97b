/*
 * Declares a one-argument function returning R that also satisfies Kotlin's Function1 type.
 */
package unnamed;

public interface UnaryFunction<P1, R> extends kotlin.jvm.functions.Function1<P1, R> {
    R invoke(P1 p1);
}
