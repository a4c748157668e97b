/*
 * Requests wallet data for a menu's selected items in one currency and emits the single result to
 * the supplied flow collector. The result may be null, and in that case the view model's error is
 * cleared first.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import java.util.HashMap

class MenuDetailFlowCollector(currencyISO: String, menuData: DeliveryInfo.MenuData, viewModel: BooksViewModel) {

    private val viewModel: BooksViewModel
    private val menuData: DeliveryInfo.MenuData
    private val currencyISO: String

    init {
        this.viewModel = viewModel
        this.menuData = menuData
        this.currencyISO = currencyISO
    }

    suspend fun collect(collector: FlowCollector<MenuDetailResponse?>) {

        val fareParams: HashMap<String, Any> = HashMap()
        fareParams["currency"] = currencyISO
        fareParams["items"] = menuData.selectedItems

        var toEmit: MenuDetailResponse? = ViewUtils.awaitResult<MenuDetailResponse>({
            viewModel.repository.fetchWallet(
                fareParams
            )
        })
        // A null result is still emitted afterwards, so collectors must handle null.
        if (toEmit == null) {
            viewModel.clearError()
        }
        val flowCollector: FlowCollector<MenuDetailResponse?> = collector
        flowCollector.emit(toEmit)

    }
}
