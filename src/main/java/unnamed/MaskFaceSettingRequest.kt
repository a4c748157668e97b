package unnamed

/**
 * Returns the repository result for the geo query, or null.
 */
suspend fun MainViewModel.MaskFaceSettingRequest(queries: HashMap<String, Any>): FleetSetting.MaskFaceSetting? {
    return repository.fetchTripInfo(queries)
}
