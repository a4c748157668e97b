package unnamed

import javax.inject.Inject

/**
 * Backs the note screen: instruction images given as relative paths are loaded from the
 * server's base URL.
 */
class NoteViewModel @Inject constructor() : AppViewModel() {

    val baseUrl: String?
        get() = repository.baseUrl()
}
