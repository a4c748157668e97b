package unnamed

/** The driver's invoices. */
class InvoicesResponse
