package unnamed

/** The driver's job history. */
class HistoryResponse
