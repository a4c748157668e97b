package unnamed

import androidx.lifecycle.viewModelScope

import java.util.ArrayList

import javax.inject.Inject

import org.json.JSONObject

class DocumentsViewModel @Inject constructor() : AppViewModel() {

    val documents = LiveData2<ArrayList<Document>>()

    /**
     * Empty string when the repository name is null.
     */
    fun getDriverType() = repository.name ?: ""

    fun loadDocuments() {
        val body = JSONObject()
        body.put("driverType", getDriverType())
        // Loading shows before the request; both paths hide it and only the success path publishes the list.
        showLoading()
        ViewUtils.launch(viewModelScope, {
            repository.getDocuments(body)
        }, {
            hideLoading()
            documents.value = it
        }, onError = {
            hideLoading()
            clearError()
        })
    }
}
