package unnamed

/** A payment card kept on the device. */
class Card
