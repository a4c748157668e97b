package unnamed

/** A page of the driver's fare report: the finished tickets and the report totals. */
class ReportDetail {
    var returnCode: Int = 0
    var response: ResponseBody? = null

    class ResponseBody {
        var ticket: ArrayList<Receipt>? = null
        var total: FareTotals? = null
    }
}
