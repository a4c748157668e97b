/*
 * Fetches a menu's items in one currency and emits the rule id that the view model derives from
 * them. A null or empty menu id emits null at once, without any request.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class MenuItemsFlowCollector(menuId: String?, viewModel: BooksViewModel, currencyISO: String) {

    private val menuId: String?
    private val viewModel: BooksViewModel
    private val currencyISO: String

    init {
        this.menuId = menuId
        this.viewModel = viewModel
        this.currencyISO = currencyISO
    }

    suspend fun collect(collector: FlowCollector<String?>) {

        if (menuId.isNullOrEmpty()) {
            val flowCollector: FlowCollector<String?> = collector
            flowCollector.emit(null)
            return
        }

        val menu = ViewUtils.awaitResult<MenuItemsResponse> { viewModel.repository.fetchFaresV2(menuId, currencyISO) }
        // When the request yields null, nothing is emitted and collect returns.
        menu?.let {
            val ruleId: String = viewModel.findRuleUrlHint(it)
            val flowCollector: FlowCollector<String?> = collector
            flowCollector.emit(ruleId)

        }

    }
}
