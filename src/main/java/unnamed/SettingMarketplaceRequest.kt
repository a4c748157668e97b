/*
 * Sends the query map through sendQuery and returns the marketplace setting.
 */
package unnamed

suspend fun MainViewModel.SettingMarketplaceRequest(queries: HashMap<String, Any>): MarketplaceSetting? {
    return repository.sendQuery(queries)
}
