/*
 * Function value that accepts any non-null object and does nothing.
 */
package unnamed

object NoOpObjectAction : (Any) -> Unit {
    override fun invoke(value: Any) {}
}
