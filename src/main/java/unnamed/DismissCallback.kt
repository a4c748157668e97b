package unnamed

/** For a dialog that needs nothing done when it closes. */
object DismissCallback : () -> Unit {
    override fun invoke() {}
}
