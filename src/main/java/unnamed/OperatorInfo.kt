package unnamed

/** The fleet operator, as cached. */
class OperatorInfo
