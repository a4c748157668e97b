package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * The about screen's content. It is fetched the first time the screen asks for it.
 */
class AboutViewModel @Inject constructor() : AppViewModel() {
    val contentInfo = LiveData2<AboutResponse.AboutInfo.ContentInfo>()

    val aboutInfo: LiveData2<AboutResponse.AboutInfo> by lazy {
        LiveData2<AboutResponse.AboutInfo>().also { load(it) }
    }

    /** The server the about pages are on. */
    val baseUrl: String?
        get() = repository.serverUrl

    private fun load(target: LiveData2<AboutResponse.AboutInfo>) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userType"] = "driver"
        ViewUtils.launch(viewModelScope, { repository.getAboutSetting(params) }, {
            val info = it.response ?: return@launch
            target.value = info
            info.driver?.let { content -> contentInfo.value = content }
        }, onError = { clearError() })
    }
}
