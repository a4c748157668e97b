package unnamed

/** Highlights the server shows the driver. */
class HighlightsResponse
