/*
 * Passes the accept query map to fetchLegs and returns its result unchanged.
 */
package unnamed

suspend fun MainViewModel.AcceptBookRequest(queries: HashMap<String, Any>): ApiResponse2? {
    return repository.fetchLegs(queries)
}
