package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.coastcabdriver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The driver sells credit to a customer: pick the customer's country and phone, look the customer
 * up, then transfer an amount from the driver's credit wallet. viewMode 1 shows the country
 * picker, 2 the form.
 */
class TopUpCustomerViewModel @Inject constructor() : AppViewModel() {

    val countries = MutableLiveData<List<Country>>()
    val countrySelected = MutableLiveData<Country>()
    val defaultCountry = MutableLiveData<Country?>()
    val viewMode = MutableLiveData<Int>()
    val customer = MutableLiveData<Customer?>()
    val transferResult = MutableLiveData<PaxTopUpResponse>()

    /** A string resource to show, e.g. when no customer has the phone number. */
    val errorMessage = MutableLiveData<Int?>()

    private val allCountries = ArrayList<Country>()

    /** The driver's credit in each currency. */
    val creditWallets: List<CreditWallet>?
        get() = repository.getCreditWallets()

    /** Credit held back in each currency, which cannot be transferred. */
    val holdWallets: List<CreditWallet>?
        get() = repository.getHoldWallets()

    override fun onContextAttached(context: Context) {
        super.onContextAttached(context)
        if (allCountries.isNotEmpty()) return
        val appContext = context.applicationContext
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) { Country.getAll(appContext, PhoneNumberUtil.getInstance()) }
            allCountries.clear()
            allCountries.addAll(list)
            countries.value = list
            val code = repository.getCountryCode()
            defaultCountry.value = list.firstOrNull { it.mCountryISO.equals(code, true) }
        }
    }

    fun showCountryPicker() {
        viewMode.value = 1
    }

    fun hideCountryPicker() {
        viewMode.value = 2
    }

    /** Countries whose name or dial code contains query, ignoring case. */
    fun searchCountry(query: String) {
        val q = query.uppercase(Locale.US)
        countries.value = allCountries.filter {
            (it.mName ?: "").uppercase(Locale.US).contains(q) || (it.mCountryCodeStr ?: "").contains(q)
        }
    }

    fun selectCountry(country: Country) {
        countrySelected.value = country
        hideCountryPicker()
    }

    fun findCustomer(phone: PhoneFormat) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["phone"] = phone.full ?: ""
        showLoading()
        viewModelScope.launch {
            try {
                val found = repository.getCustomerByPhone(params)
                if (found._id.isNullOrEmpty()) errorMessage.value = R.string.im_customer_not_found
                else customer.value = found
            } catch (e: Throwable) {
                errorMessage.value = R.string.im_customer_not_found
            } finally {
                hideLoading()
            }
        }
    }

    fun transfer(customerId: String, amount: Double, currencyISO: String, note: String) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        params["customerId"] = customerId
        params["amount"] = amount
        params["currencyISO"] = currencyISO
        params["note"] = note
        showLoading()
        viewModelScope.launch {
            try {
                transferResult.value = repository.topUpForPax(params)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
