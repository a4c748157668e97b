package unnamed

/**
 * Sends the accept query through repository.fetchLegs and returns its result unchanged.
 */
suspend fun MainViewModel.AcceptBookRequest(queries: HashMap<String, Any>): BookResponse? {
    return repository.fetchLegs(queries)
}
