/*
 * Requests one page of routes of the given type through fetchItems.
 */
package unnamed

suspend fun MainViewModel.RouteListRequest(page: Int, type: String): List<RouteModel> {
    return repository.fetchItems(page, type)
}
