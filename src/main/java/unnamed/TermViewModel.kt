package unnamed

import javax.inject.Inject

/**
 * The terms page of the fleet.
 */
class TermViewModel @Inject constructor() : AppViewModel() {

    /** The address of the terms page, in the driver's mode ([forDriver]) or the general one. */
    fun getTermsUrl(forDriver: Boolean): String? = repository.localSource.getTermsUrl(forDriver)
}
