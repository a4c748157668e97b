package unnamed

import android.widget.TextView
import kotlinx.android.synthetic.main.banking_info_frag.edtAccName
import kotlinx.android.synthetic.main.banking_info_frag.edtAccNumber
import kotlinx.android.synthetic.main.banking_info_frag.edtAddlDocument
import kotlinx.android.synthetic.main.banking_info_frag.edtAddlDocumentBack
import kotlinx.android.synthetic.main.banking_info_frag.edtAddress
import kotlinx.android.synthetic.main.banking_info_frag.edtBankName
import kotlinx.android.synthetic.main.banking_info_frag.edtBirthDate
import kotlinx.android.synthetic.main.banking_info_frag.edtBranchName
import kotlinx.android.synthetic.main.banking_info_frag.edtCheckNumber
import kotlinx.android.synthetic.main.banking_info_frag.edtCity
import kotlinx.android.synthetic.main.banking_info_frag.edtDocument
import kotlinx.android.synthetic.main.banking_info_frag.edtDocumentBack
import kotlinx.android.synthetic.main.banking_info_frag.edtSSN
import kotlinx.android.synthetic.main.banking_info_frag.edtSortCode
import kotlinx.android.synthetic.main.banking_info_frag.edtState
import kotlinx.android.synthetic.main.banking_info_frag.edtZipCode
import kotlinx.android.synthetic.main.schedule_frag.btnOffer
import kotlinx.android.synthetic.main.schedule_frag.tvNoTrip
import kotlinx.android.synthetic.main.top_up_customer_frag.search_src_text

/** Runs the given set-up step of the screen. */
fun BaseFragment<*>.setRightAction(action: () -> Unit) = action()

/** Asks the screen for a new layout pass after views were shown or hidden. */
fun BaseFragment<*>.refreshView() {
    view?.requestLayout()
}

/** Starts the offer screen with nothing to offer yet: no time picked, no "no trip" note. */
fun ScheduleOfferFragment.initViews() {
    btnOffer.isEnabled = false
    ViewUtils.hide(tvNoTrip)
}

/** Starts a country search from an empty query, which lists every country again. */
fun TopUpCustomerFragment.prepareSearch() {
    search_src_text.setText(null as CharSequence?)
}

/** Empties every field of the bank form. */
fun BankingInfoFragment.clearBankInfo() {
    listOf<TextView?>(
        edtBankName, edtAccName, edtBranchName, edtAccNumber, edtCheckNumber, edtSortCode, edtSSN,
        edtBirthDate, edtAddress, edtCity, edtState, edtZipCode,
        edtDocument, edtDocumentBack, edtAddlDocument, edtAddlDocumentBack
    ).forEach { it?.text = "" }
}
