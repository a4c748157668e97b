/*
 * Unchecked sends mins to fetchPage, while checked calls fetchVersion without it.
 */
package unnamed

suspend fun MainViewModel.ChangeStatusRequest(checked: Boolean, mins: Int): Int {
    return if (!checked) {
        repository.fetchPage(mins)
    } else {
        repository.fetchVersion()
    }
}
