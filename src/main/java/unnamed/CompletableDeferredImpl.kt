/*
 * Completes with a value or, through p92, with an exception; both paths return the result of g0.
 */
package unnamed

class CompletableDeferredImpl(parent: nb2?) : vb2(true),
    k92<Any?> {
    init {
        c0(parent)
    }

    override fun W(): Boolean = true

    override suspend fun q(): Any? = A()

    override fun C(exception: Throwable): Boolean = g0(p92(exception))
    override fun complete(value: Any?): Boolean = g0(value)
}
