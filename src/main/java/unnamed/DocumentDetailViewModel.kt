package unnamed

import javax.inject.Inject

/**
 * Backs the document viewer: document paths are relative to the fleet's document server.
 */
class DocumentDetailViewModel @Inject constructor() : AppViewModel() {
    /** URL the document paths are appended to; null when the fleet has none set. */
    fun getUrlPrefix(): String? = repository.documentUrlPrefix
}
