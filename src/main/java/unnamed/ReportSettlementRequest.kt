/*
 * Sends the settlement map to fetchHints and returns its SettlementResponse.
 */
package unnamed

suspend fun MainViewModel.ReportSettlementRequest(objects: HashMap<String, Any>): SettlementResponse? {
    return repository.fetchHints(objects)
}
