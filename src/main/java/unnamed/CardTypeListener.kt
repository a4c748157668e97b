package unnamed

/**
 * Told when a card field is completely filled: 0 the card number, 1 the expiry date, 2 the
 * security code.
 */
interface CardTypeListener {
    fun onFullText(cardField: Int)
}
