/*
 * Sends the geo query map to fetchTripInfo and returns its setting result.
 */
package unnamed

suspend fun MainViewModel.MaskFaceSettingRequest(queries: HashMap<String, Any>): AppSettings.MaskFaceSetting? {
    return repository.fetchTripInfo(queries)
}
