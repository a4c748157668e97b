package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds every screen's view model: each one has an empty @Inject constructor and receives the
 * shared repository, as AppViewModel's injected field would.
 */
@Singleton
class AppViewModelFactory @Inject constructor(
    private val repository: BookingRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = modelClass.getDeclaredConstructor().newInstance()
        if (viewModel is AppViewModel) {
            viewModel.repository = repository
        }
        return viewModel
    }
}
