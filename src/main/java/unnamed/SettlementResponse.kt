package unnamed

/** The driver's settlement report (get-report-settlement). */
class SettlementResponse {
    var returnCode: Int = 0
}
