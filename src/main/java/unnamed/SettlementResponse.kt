package unnamed

/** The driver's settlement report (get-report-settlement). */
class SettlementResponse
