package unnamed

/** The driver's documents from the server. */
class DocumentsResponse
