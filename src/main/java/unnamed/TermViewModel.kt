package unnamed

import javax.inject.Inject

/**
 * The terms and privacy pages of the fleet.
 */
class TermViewModel @Inject constructor() : AppViewModel() {

    /** The address of the fleet's terms page ([terms] true) or of its privacy page. */
    fun getTermsUrl(terms: Boolean): String? = repository.localSource.getTermsUrl(terms)
}
