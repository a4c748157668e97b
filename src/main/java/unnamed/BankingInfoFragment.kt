/*
 * Drives a bank payout details screen. It shows, hides and labels input fields according to a bank
 * configuration observed from the view model, and it fills them from saved bank data or from the
 * driver's profile. It keeps the Save menu item enabled only while every required field has a
 * value, and it submits the collected values. Three observed streams feed it: walletInfo supplies
 * the configuration, which applyBankConfig, updateSaveButton and other methods read back from
 * walletInfo.value; requiredFields supplies the saved state handled by onVerificationChanged; and
 * the update, remove and upload results either close the flow or continue it. When any document
 * slot was touched, saving takes two steps: uploadDocuments sends the four slots, then the upload
 * result copies the returned file ids into bankInfoRequest before submitBankInfo builds and sends
 * the request. When the configuration asks for a legal token, the request is sent only after a
 * Stripe bank token has been created.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import kotlinx.android.synthetic.main.banking_info_frag.*
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Created through an injectable no-argument constructor. Every method here dereferences viewModel
 * with !!, so each relies on it being non-null when called.
 */
class BankingInfoFragment @Inject constructor() : BaseFragment<BankingInfoViewModel>() {

    /**
     * These menu items are captured in onCreateOptionsMenu and stay null until then. Every use
     * goes through ?., so a call made before the menu exists, such as updateSaveButton from an
     * early observer, leaves the menu untouched.
     */
    private var saveMenuItem: MenuItem? = null
    private var editMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null

    /**
     * Wallet gateway name, resolved at the end of onViewCreated. A case-insensitive match on
     * MOLPay changes which personal fields are shown, and it makes applyBankConfig label the
     * branch field as a bank name.
     */
    private var gateway = ""
    /**
     * One request object is reused across saves. fillBankFields stores the unmasked account
     * number, SSN and payment token here, and the upload observer adds document file ids.
     * submitBankInfo then overwrites only the form fields before sending, so values that do not
     * come from the form survive between calls.
     */
    private val bankInfoRequest = BankInfoRequest()
    /**
     * Four document slots: 0 is the front, 1 the back, 2 the additional front and 3 the additional
     * back, matching request codes 101 to 104. A slot holds null when untouched, a Base64 JPEG
     * string after a pick, an empty string when the image could not be decoded, or "-1" after the
     * user cleared an existing document.
     */
    private val documentPaths = Array<String?>(4) { null }

    override fun getLayoutId(): Int = R.layout.banking_info_frag

    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_edit, menu)
        saveMenuItem   = menu.findItem(R.id.actionSave)
        editMenuItem   = menu.findItem(R.id.actionEdit)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        // The delete item starts hidden. onVerificationChanged makes it visible only for verified
        // bank data, and only when payout settings allow driver updates.
        deleteMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                // Any slot that is neither null nor empty counts, including the "-1" clear marker,
                // so clearing a document also routes through uploadDocuments. Example: slots
                // [null, "-1", null, null] give true.
                val hasDocuments = documentPaths.any { !it.isNullOrEmpty() }
                if (hasDocuments) {
                    // Submission continues in the uploadResult observer, which stores the returned
                    // file ids and then calls submitBankInfo.
                    viewModel!!.uploadDocuments(documentPaths)
                } else {
                    submitBankInfo()
                }
            }
            R.id.actionEdit -> {
                // Entering edit mode refreshes the Save item's enabled state, unlocks the inputs,
                // hides Edit and shows Save.
                updateSaveButton()
                setFieldsEnabled(true)
                editMenuItem?.isVisible = false
                saveMenuItem?.isVisible = true

                val info = viewModel!!.walletInfo.value?.response

                // The current configuration is read on demand rather than observed. The == false
                // comparison means that a missing configuration, where info is null, leaves the
                // document rows as they were.
                if (info?.hideVerificationDocument == false) {
                    tilDocument.visibility()
                    imvDocumentUpload.visibility()
                    imvDocumentDetail.visibility()
                    documentLine.visibility()
                    tilDocumentBack.visibility()
                    imvDocumentUploadBack.visibility()
                    imvDocumentDetailBack.visibility()
                    documentLineBack.visibility()
                }

                // Additional document rows reappear only when the configuration explicitly
                // requests them, because fillBankFields hid their icons.
                if (info?.additionalDocument == true) {
                    tilAddlDocument.visibility()
                    imvAddlDocumentUpload.visibility()
                    imvAddlDocumentDetail.visibility()
                    addlDocumentLine.visibility()
                    tilAddlDocumentBack.visibility()
                    imvAddlDocumentUploadBack.visibility()
                    imvAddlDocumentDetailBack.visibility()
                    addlDocumentLineBack.visibility()
                }

                // fillBankFields put a masked account number and a row of asterisks for the SSN on
                // screen, while keeping the real values in bankInfoRequest. Writing those values
                // back here lets the user edit the actual data instead of the masks.
                edtAccNumber.setText(bankInfoRequest.accountNumber)
                edtSSN.setText(bankInfoRequest.ssn)

                tvStatus.gone()
            }
            R.id.actionDelete -> {
                // Removal runs only after the confirmation dialog's positive action. The
                // removeResult observer then closes the activity.
                activity?.showConfirmDialog(R.string.confirm_remove_bank_info) {
                    viewModel!!.removeBankingInfo()
                }
            }
        }
        // The super call's result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call, onCreateOptionsMenu does not run, so the Save, Edit and Delete items
        // would never be captured.
        setHasOptionsMenu(true)
        setTitle(getString(R.string.banking_information))

        // Set up date picker and image upload click listeners
        setRightAction { setupDateClicks() }

        // Set up relationship spinner
        setupRelationshipSpinner()

        // Set up radio buttons for account ownership
        rdg_your_account.setOnCheckedChangeListener { _, checkedId ->
            updateSaveButton()
            // Choosing No asks for the beneficiary relationship fields and Yes hides them.
            // updateRelationshipVisibility also requires the configuration to allow relationship
            // fields.
            when (checkedId) {
                R.id.rbNo  -> updateRelationshipVisibility(true)
                R.id.rbYes -> updateRelationshipVisibility(false)
            }
        }

        // Set up text change listeners for validation
        setRightAction { setupTextWatchers() }

        // Observers are tied to the view lifecycle, so their handlers touch views only while the
        // view exists.
        val model = viewModel!!

        // Observe verification state
        model.requiredFields.observe(viewLifecycleOwner) { verification ->
            onVerificationChanged(verification)
        }

        // Observe the bank field configuration
        model.walletInfo.observe(viewLifecycleOwner) { walletInfo ->
            walletInfo?.let {
                // A new configuration rewrites field visibility and hints, then re-evaluates the
                // Save item.
                applyBankConfig(it.response)
            }
        }

        // Observe update result
        model.updateResult.observe(viewLifecycleOwner) { saveBankResponse ->
            saveBankResponse?.let {
                // Any non-null result is handled. Success or failure is decided from its return
                // code, not here.
                handleSaveResponse(it)
            }
        }

        // Observe remove result and close the screen
        model.removeResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                // Any non-null removal result closes the activity, without its content being
                // checked.
                activity?.finish()
            }
        }

        // Observe upload result
        model.uploadResult.observe(viewLifecycleOwner) { documentFiles ->
            documentFiles?.let {
                // File ids returned by the upload are copied into the shared request before
                // submitBankInfo runs. submitBankInfo fills only the form fields and sends
                // whatever document ids are already stored.
                bankInfoRequest.documentFileId        = it.documentFileId
                bankInfoRequest.documentFileIdBack    = it.documentFileIdBack
                bankInfoRequest.addlDocumentFileId    = it.addlDocumentFileId
                bankInfoRequest.addlDocumentFileIdBack = it.addlDocumentFileIdBack
                submitBankInfo()
            }
        }

        // Determine which fields are needed based on gateway
        gateway = viewModel!!.resolveWalletGateway()
        // The comparison ignores case, so "molpay" also shows the NRIC, email and phone fields.
        // applyBankConfig reads the same gateway value for the branch hint.
        if ("MOLPay".equals(gateway, ignoreCase = true)) {
            tilNRIC.visibility()
            tilEmail.visibility()
            tilPhone.visibility()
        } else {
            tilNRIC.gone()
            tilEmail.gone()
            tilPhone.gone()
        }
    }

    // region ── Field binding ─────────────────────────────────────────────────────

    private fun fillPersonalFields() {
        // Prefills contact and address fields from the driver and user profiles when no saved bank
        // number exists. Each value is written only when non-null and, except for the phone,
        // non-empty, so the existing text is otherwise left alone.
        val driver   = viewModel!!.driverProfile
        val userInfo = viewModel!!.userProfile

        userInfo?.let { ui ->
            ui.email?.let { email -> if (email.isNotEmpty()) edtEmail.setText(email) }
            ui.phoneFormat?.let { phone -> edtPhone.setText(phone.full) }
        }

        driver?.let { d ->
            d.bankAddress?.let { addr -> if (addr.isNotEmpty()) edtAddress.setText(addr) }
            d.dateOfBirth?.let { dob  ->
                if (dob.isNotEmpty()) {
                    // A saved birth date also makes the field and its layout clickable, so the
                    // date picker can change it.
                    edtBirthDate.setText(dob)
                    edtBirthDate.isClickable = true
                    tilBirthDate.isClickable = true
                }
            }
            d.bankCity?.let  { city  -> if (city.isNotEmpty())  edtCity.setText(city) }
            d.bankState?.let { state -> if (state.isNotEmpty()) edtState.setText(state) }
            d.bankZip?.let   { zip   -> if (zip.isNotEmpty())   edtZipCode.setText(zip) }
            d.drvId?.let     { nric  -> if (nric.isNotEmpty())  edtNRIC.setText(nric) }
        }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Relationship spinner ──────────────────────────────────────────────

    private fun setupRelationshipSpinner() {
        // The adapter is built with a true flag and the six relationship labels. submitBankInfo
        // sends the chosen position plus one as the relationship code, and fillBankFields
        // subtracts one when restoring a saved code.
        val adapter = HintSpinnerAdapter(requireContext(), true).apply {
            addAll(
                listOf(
                    getString(R.string.relationship_spouse),
                    getString(R.string.relationship_son),
                    getString(R.string.relationship_brother),
                    getString(R.string.relationship_relative),
                    getString(R.string.relationship_friends),
                    getString(R.string.relationship_other)
                )
            )
        }
        spn_relationship.adapter = adapter
        spn_relationship.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                updateSaveButton()
                // Position 5 is treated as the free-text option here, in
                // updateRelationshipVisibility and in updateSaveButton. All three checks must stay
                // in step if the list order changes.
                if (position == 5) tl_other_relationship.visibility()
                else tl_other_relationship.gone()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Apply config visibility ───────────────────────────────────────────

    private fun applyBankConfig(config: BankInfoResponse.BankConfig?) {
        // A null configuration leaves every field as the layout or an earlier call set it.
        if (config == null) return

        // Only an explicit true enables IBAN mode; a null useIBAN counts as false.
        val isIban = config.useIBAN == true
        if (isIban) {
            tilBranchName.gone()
        } else {
            tilBranchName.visibility()
        }
        // Required fields get " *" appended to their hint. For example, with IBAN mode and
        // bankNumber both set, the account field shows the IBAN label followed by " *".
        var accountNumberHint = if (isIban) getString(R.string.iban_number) else getString(R.string.account_number)
        if (config.bankNumber) {
            tilAccNumber.visibility()
            accountNumberHint += " *"
        }
        tilAccNumber.hint = accountNumberHint

        // The branch field is labelled as a bank name for MOLPay and as a routing or transit
        // number otherwise. This reads gateway, which onViewCreated resolves.
        var routingHint = if (gateway.equals("MOLPay", ignoreCase = true))
            getString(R.string.bank_name)
        else
            getString(R.string.routing_transit_branch)
        if (config.routingNumber) routingHint += "  *"
        tilBranchName.hint = routingHint

        // This step runs after the IBAN step, so a true useSortCode hides the branch field even in
        // non-IBAN mode.
        if (config.useSortCode) {
            tilSortCode.visibility()
            tilBranchName.gone()
        } else {
            tilSortCode.gone()
        }
        if (config.sortCode) {
            tilSortCode.hint = getString(R.string.sort_code) + " *"
        }

        if (config.birthDay) {
            tilBirthDate.visibility()
            tilBirthDate.hint = getString(R.string.date_of_birth) + " *"
        }

        if (config.zipCode) {
            tilZipCode.visibility()
            tilZipCode.hint = getString(R.string.postal_code) + " *"
        }

        // Fields with both a show flag and a hide flag use else-if. The show flag wins when both
        // are true, and when neither is true the field keeps its previous visibility.
        if (config.checkNumber) {
            tilCheckNumber.visibility()
            tilCheckNumber.hint = getString(R.string.check_number) + " *"
        } else if (config.hideCheckNumber) {
            tilCheckNumber.gone()
        }

        if (config.address) {
            tilAddress.visibility()
            tilAddress.hint = getString(R.string.address) + " *"
        }

        if (config.accountName) {
            tilAccName.visibility()
            tilAccName.hint = getString(R.string.name_account) + " *"
        }

        if (config.city) {
            tilCity.visibility()
            tilCity.hint = getString(R.string.city) + " *"
        }

        // Relationship / beneficiary fields
        tl_id_ic.hint                    = getString(R.string.beneficiary_idic) + " *"
        // Beneficiary hints are always marked required. Whether these fields appear is decided by
        // updateRelationshipVisibility.
        tl_other_relationship.hint       = getString(R.string.relationship_with_beneficiary) + " *"

        // Front and back verification rows change together. With hideVerificationDocument they are
        // hidden, and with neither flag set they stay as they were.
        if (config.verificationDocument) {
            imvDocumentUpload.visibility()
            imvDocumentDetail.visibility()
            documentLine.visibility()
            tilDocument.visibility()
            tilDocument.hint = getString(R.string.verification_document_front) + " *"

            imvDocumentUploadBack.visibility()
            imvDocumentDetailBack.visibility()
            addlDocumentLineBack.visibility()
            tilDocumentBack.visibility()
            tilDocumentBack.hint = getString(R.string.verification_document_back) + " *"
        } else if (config.hideVerificationDocument) {
            tilDocument.gone()
            imvDocumentUpload.gone()
            imvDocumentDetail.gone()
            documentLine.gone()
            imvDocumentUploadBack.gone()
            imvDocumentDetailBack.gone()
            documentLineBack.gone()
            tilDocumentBack.gone()
        }

        // Unlike the verification document, the additional document has no third state: its rows
        // are hidden whenever additionalDocument is false.
        if (config.additionalDocument) {
            imvAddlDocumentUpload.visibility()
            imvAddlDocumentDetail.visibility()
            addlDocumentLine.visibility()
            tilAddlDocument.visibility()
            tilAddlDocument.hint = getString(R.string.additional_document_front) + " *"

            imvAddlDocumentUploadBack.visibility()
            imvAddlDocumentDetailBack.visibility()
            addlDocumentLineBack.visibility()
            tilAddlDocumentBack.visibility()
            tilAddlDocumentBack.hint = getString(R.string.additional_document_back) + " *"
        } else {
            tilAddlDocument.gone()
            imvAddlDocumentUpload.gone()
            imvAddlDocumentDetail.gone()
            addlDocumentLine.gone()
            tilAddlDocumentBack.gone()
            imvAddlDocumentUploadBack.gone()
            imvAddlDocumentDetailBack.gone()
            addlDocumentLineBack.gone()
        }

        if (config.bankName) {
            tilBankName.visibility()
            tilBankName.hint = getString(R.string.name_bank) + " *"
        } else if (config.hideBankName) {
            tilBankName.gone()
        }

        if (config.state) {
            tilState.visibility()
            tilState.hint = getString(R.string.state) + " *"
        }

        if (config.ssn) {
            tilSSN.visibility()
            tilSSN.hint = getString(R.string.ssn_ni) + " *"
        } else if (config.hideSsn) {
            tilSSN.gone()
        }

        if (config.driverIc) {
            tilNRIC.visibility()
            tilNRIC.hint = getString(R.string.nric_passport) + " *"
        }

        if (config.phone) {
            tilPhone.visibility()
            tilPhone.hint = getString(R.string.phone) + " *"
        }

        if (config.email) {
            tilEmail.visibility()
            tilEmail.hint = getString(R.string.email) + " *"
        }

        // When the configuration lists banks, the branch field becomes a dropdown of their names
        // that opens on focus. isBankBranchValid and submitBankInfo match the typed text against
        // the same names.
        val bankInfoList = config.bankInfo
        if (!bankInfoList.isNullOrEmpty()) {
            val bankAdapter = HintSpinnerAdapter(requireContext()).apply {
                addAll(bankInfoList.map { it.bankName })
            }
            edtBranchName.setAdapter(bankAdapter)
            edtBranchName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) edtBranchName.showDropDown()
            }
        }

        // The ownership question is hidden when relationship data is not requested, and
        // updateSaveButton then treats the relationship as valid.
        if (!config.showRelationship) {
            is_your_account.gone()
            rdg_your_account.gone()
        }

        // Called last, so validation sees the visibility and required flags just applied.
        updateSaveButton()
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Validation helpers ────────────────────────────────────────────────

    /**
     * Checks that for branch/routing fields (dropdown), the text entered matches
     * a bank name in the supported list when [routingNumber] is required.
     */
    private fun isBankBranchValid(config: BankInfoResponse.BankConfig?): Boolean {
        // A null configuration fails, and when routingNumber is not required the field always
        // passes. When it is required, empty text fails and a missing or empty bank list accepts
        // any non-empty text. Otherwise the text must equal one bank name ignoring case; for
        // example, "bank a" passes against a list holding "Bank A".
        if (config == null) return false
        if (!config.routingNumber) return true

        val text = edtBranchName.text ?: return false
        if (text.isEmpty()) return false

        val bankList = config.bankInfo
        if (bankList.isNullOrEmpty()) return true

        return bankList.any { it.bankName.equals(text.toString(), ignoreCase = true) }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Click handlers ────────────────────────────────────────────────────

    @SuppressLint("InflateParams")
    private fun showBirthDatePicker() {
        // The bottom sheet cannot be cancelled, so it closes only through its Yes or No button.
        val bottomSheet = requireContext().createBottomSheetDialog()
        val view        = layoutInflater.inflate(R.layout.dialog_select_date, null)
        val datePicker  = view.findViewById<DatePicker>(R.id.datePicker)

        // The current time is the upper limit, so future dates cannot be chosen.
        datePicker.maxDate = Date().time

        val calendar = Calendar.getInstance()
        var year  = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day   = calendar.get(Calendar.DAY_OF_MONTH)

        // An existing date is parsed with DateFormatter so the picker starts on it; otherwise the
        // picker opens on today. Confirming formats the chosen date with the same DateFormatter,
        // so the text round-trips through this parse.
        val prev = edtBirthDate.text.toString()
        if (!TextUtils.isEmpty(prev)) {
            val parsed = DateFormatter.parse(prev)
            calendar.time = parsed
            year  = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day   = calendar.get(Calendar.DAY_OF_MONTH)
        }

        // No change listener is needed, because the picker's values are read only when Yes is
        // pressed.
        datePicker.init(year, month, day) { _, _, _, _ -> }

        view.findViewById<Button>(R.id.btnYes).setOnClick {
            calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
            edtBirthDate.setText(DateFormatter.format(calendar.time))
            bottomSheet.dismiss()
        }

        view.findViewById<Button>(R.id.btnNo).setOnClick {
            bottomSheet.dismiss()
        }

        bottomSheet.setContentView(view)
        bottomSheet.setCancelable(false)
        bottomSheet.show()
    }

    private fun handleSaveResponse(result: SaveBankResponse) {
        // Only return code 200 counts as success, and the success dialog's action closes the
        // activity.
        if (result.returnCode == 200) {
            activity?.showSuccessDialog(R.string.save_bank_success) {
                activity?.finish()
            }
        } else {
            // Error text comes from the return code through ServerErrors. When the server also
            // sent a message, it is appended in parentheses; for example, code 400 with "bad zip"
            // shows the text mapped for 400 followed by " (bad zip)".
            if (result.response?.message == null) {
                requireActivity().showErrorMessage(ServerErrors.getMessageRes(result.returnCode), false)
            } else {
                val message = getString(ServerErrors.getMessageRes(result.returnCode)) +
                    " (" + result.response?.message + ")"
                requireActivity().showErrorText(message, false)
            }
        }
    }

    /**
     * Copies every form field into bankInfoRequest and sends it, either directly or after creating
     * a Stripe bank token when the configuration sets legalToken. It is called from the Save item
     * when no document slot was touched, and from the upload observer otherwise.
     */
    private fun submitBankInfo() {
        val info               = viewModel!!.walletInfo.value?.response
        val bankName           = edtBankName.text.toString()
        val accountName        = edtAccName.text.toString()
        val branchName         = edtBranchName.text.toString()

        // Resolve bank code from bank info list
        val code = info?.bankInfo
            ?.firstOrNull { it.bankName.equals(branchName, ignoreCase = true) }
            ?.bankCode

        // The branch text is replaced by the bank code of a configured bank whose name equals it,
        // ignoring case; otherwise the typed text is sent as is. Example: an entry named "Bank A"
        // with code "B01" turns "bank a" into "B01", while "Bank Z" with no match is sent as "Bank
        // Z".
        val routingNumber = code ?: branchName

        val accountNumber = edtAccNumber.text.toString()
        val ssn           = edtSSN.text.toString()
        val birthDay      = edtBirthDate.text.toString()
        val address       = edtAddress.text.toString()
        val zipCode       = edtZipCode.text.toString()
        val city          = edtCity.text.toString()
        val state         = edtState.text.toString()
        val checkNumber   = edtCheckNumber.text.toString()
        val driverIc      = edtNRIC.text.toString()
        val phone         = edtPhone.text.toString()
        val email         = edtEmail.text.toString()
        val sortCode      = edtSortCode.text.toString()
        // Only an explicit true selects the token path; a missing configuration sends the request
        // directly.
        val legalToken    = info?.legalToken == true
        val isBankOwner   = rdg_your_account.checkedRadioButtonId == R.id.rbYes
        val beneficiaryID = edt_id_ic.text.toString()
        val otherRelation = edt_other_relationship.text.toString()
        // The spinner position is shifted by one, so position 0 is sent as relationship 1.
        val relationship  = spn_relationship.selectedItemPosition + 1

        bankInfoRequest.apply {
            this.bankName               = bankName
            this.accountName            = accountName
            this.routingNumber          = routingNumber
            this.accountNumber          = accountNumber
            this.ssn                    = ssn
            this.birthDay               = birthDay
            this.address                = address
            this.zipCode                = zipCode
            this.city                   = city
            this.state                  = state
            this.checkNumber            = checkNumber
            this.driverIc               = driverIc
            this.phone                  = phone
            this.email                  = email
            this.isBankAccountOwner     = isBankOwner
            this.beneficiaryIdic        = beneficiaryID
            this.relationshipOtherName  = otherRelation
            this.relationship           = relationship
            this.sortCode               = sortCode
        }

        if (legalToken) {
            // The first space-separated word becomes the first name, and the rest, with that word
            // removed and trimmed, becomes the last name. Example: "Ana Maria Silva" gives "Ana"
            // and "Maria Silva"; a single word gives an empty last name.
            val firstName = accountName.split(" ").first()
            val lastName  = accountName.replace(firstName, "").trim()

            // The publishable key comes from the view model and is forced non-null.
            // PaymentConfiguration is initialised with it, and the Stripe client is then built
            // from that stored configuration.
            val publishableKey = viewModel!!.getBankingStatus(false)
            PaymentConfiguration.init(requireActivity(), publishableKey!!)
            Stripe.appInfo
            val stripe = Stripe(
                requireActivity(),
                PaymentConfiguration.getInstance(requireActivity()).publishableKey
            )
            // Token creation is asynchronous. The success callback stores the token id in the
            // request and only then calls updateBankingInfo, while the failure callback shows the
            // message and sends nothing.
            StripeBankTokenHelper.createBankToken(
                phone,
                email,
                bankInfoRequest.payoutCountry,
                bankInfoRequest.payoutCurrency,
                bankInfoRequest.documentType,
                bankInfoRequest.documentNumber,
                stripe,
                zipCode,
                address,
                city,
                state,
                viewModel!!.fleetName,
                firstName,
                lastName,
                DateFormatter.parse(birthDay),
                { token -> bankInfoRequest.paymentToken = token.id ; viewModel!!.updateBankingInfo(bankInfoRequest) },
                { message -> activity?.showErrorText(message, true) }
            )
        } else {
            // Without a legal token, the request is sent with whatever paymentToken fillBankFields
            // stored earlier.
            viewModel!!.updateBankingInfo(bankInfoRequest)
        }
    }

    /**
     * Binds clicks for the birth date, the four upload icons and the four info icons. Both info
     * icons of a document pair open the same explanation dialog.
     */
    private fun setupDateClicks() {
        edtBirthDate.setOnClick { showBirthDatePicker() }
        tilBirthDate.setOnClick { showBirthDatePicker() }

        imvDocumentUpload.setOnClick       { onDocFrontUploadClick() }
        imvDocumentUploadBack.setOnClick   { onDocBackUploadClick() }

        imvAddlDocumentUpload.setOnClick   { onAddlFrontUploadClick() }
        imvAddlDocumentUploadBack.setOnClick { onAddlBackUploadClick() }

        imvAddlDocumentDetail.setOnClick     { showDocumentDialog(true) }
        imvAddlDocumentDetailBack.setOnClick { showDocumentDialog(true) }
        imvDocumentDetail.setOnClick         { showDocumentDialog(false) }
        imvDocumentDetailBack.setOnClick     { showDocumentDialog(false) }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Fill from model ───────────────────────────────────────────────────

    private fun fillBankFields(info: BankInfoDetails) {
        // Fills the form from saved bank details. The account number and SSN are masked on screen,
        // while their real values stay in bankInfoRequest for later edits and submits.
        val walletBankInfo = viewModel!!.walletInfo.value?.response
        // The saved legal token becomes the request's payment token, so a direct submit reuses it.
        bankInfoRequest.paymentToken = info.legalToken

        info.bankName?.let { name ->
            if (name.isNotEmpty()) edtBankName.setText(info.bankName)
        }

        info.bankNumber?.let { number ->
            if (number.isNotEmpty()) {
                bankInfoRequest.accountNumber = info.bankNumber.toString()
                // Only the last four characters are shown after an asterisk: "123456789" displays
                // as "*6789". A number of four characters or fewer is shown in full after the
                // asterisk, for example "*123".
                val displayNumber = if (number.length > 4) {
                    // Show only the last 4 digits
                    number.subSequence(number.length - 4, number.length).toString()
                        .let { suffix -> "*$suffix" }
                } else {
                    "*$number"
                }
                edtAccNumber.setText(displayNumber)
            }
        }

        info.routingNumber?.let { routing ->
            if (routing.isNotEmpty()) {
                val bankInfoSet = walletBankInfo?.bankInfo
                // With a bank list present, the stored routing value is treated as a bank code and
                // shown as the matching bank name, or as the raw code when no entry matches. This
                // reverses the lookup in submitBankInfo.
                val displayBank = if (!bankInfoSet.isNullOrEmpty()) {
                    bankInfoSet.firstOrNull { it.bankCode == info.routingNumber }?.bankName
                        ?: info.routingNumber
                } else {
                    info.routingNumber.toString()
                }
                edtBranchName.setText(displayBank)
            }
        }

        info.accountName?.let { name ->
            if (name.isNotEmpty()) edtAccName.setText(info.accountName)
        }

        info.birthDay?.let { birthDay ->
            if (birthDay.isNotEmpty()) edtBirthDate.setText(info.birthDay)
        }

        info.address?.let { address ->
            if (address.isNotEmpty()) edtAddress.setText(info.address)
        }

        info.city?.let { city ->
            if (city.isNotEmpty()) edtCity.setText(info.city)
        }

        info.zipCode?.let { zip ->
            if (zip.isNotEmpty()) edtZipCode.setText(info.zipCode)
        }

        info.state?.let { state ->
            if (state.isNotEmpty()) edtState.setText(info.state)
        }

        info.sortCode?.let { sort ->
            if (sort.isNotEmpty()) edtSortCode.setText(info.sortCode)
        }

        info.ssn?.let { ssn ->
            if (ssn.isNotEmpty()) {
                // A fixed mask is shown whatever the SSN's length, and the real value is kept in
                // the request.
                edtSSN.setText("************")
                bankInfoRequest.ssn = info.ssn
            }
        }

        info.checkNumber?.let { checkNum ->
            if (checkNum.isNotEmpty()) edtCheckNumber.setText(info.checkNumber)
        }

        // Verification document
        val docFront = info.verificationDocumentFront
        if (!docFront.isNullOrEmpty()) {
            // Only the part after the last slash is shown; for example, "docs/id/front.jpg" shows
            // as "front.jpg".
            val name = if (docFront.contains("/")) docFront.split("/").last() else docFront
            edtDocument.isClickable = true
            tilDocument.isClickable = true
            edtDocument.setText(name)
            // The icon switches to the trash image before the row is hidden, so it matches the
            // filled state when setFieldsEnabled or the Edit action shows it again.
            imvDocumentUpload.setImageResource(R.drawable.ic_trash_red)
            imvDocumentUpload.gone()
            imvDocumentDetail.gone()
            documentLine.gone()
        } else {
            // With no saved document, the upload and info icons are hidden as well; this form has
            // just been locked by onVerificationChanged.
            imvDocumentUpload.gone()
            imvDocumentDetail.gone()
            documentLine.gone()
        }

        val docBack = info.verificationDocumentBack
        if (!docBack.isNullOrEmpty()) {
            val name = if (docBack.contains("/")) docBack.split("/").last() else docBack
            edtDocumentBack.isClickable = true
            tilDocumentBack.isClickable = true
            edtDocumentBack.setText(name)
            imvDocumentUploadBack.setImageResource(R.drawable.ic_trash_red)
            imvDocumentUploadBack.gone()
            imvDocumentDetailBack.gone()
            documentLineBack.gone()
        } else {
            imvDocumentUploadBack.gone()
            imvDocumentDetailBack.gone()
            documentLineBack.gone()
        }

        // Additional document
        val addlFront = info.additionalDocumentFront
        if (!addlFront.isNullOrEmpty()) {
            val name = if (addlFront.contains("/")) addlFront.split("/").last() else addlFront
            tilAddlDocument.isClickable = true
            edtAddlDocument.isClickable = true
            edtAddlDocument.setText(name)
            imvAddlDocumentUpload.setImageResource(R.drawable.ic_trash_red)
            imvAddlDocumentUpload.gone()
            imvAddlDocumentDetail.gone()
            addlDocumentLine.gone()
        } else {
            imvAddlDocumentDetail.gone()
            addlDocumentLine.gone()
            imvAddlDocumentUpload.gone()
        }

        val addlBack = info.additionalDocumentBack
        if (!addlBack.isNullOrEmpty()) {
            val name = if (addlBack.contains("/")) addlBack.split("/").last() else addlBack
            tilAddlDocumentBack.isClickable = true
            edtAddlDocumentBack.isClickable = true
            edtAddlDocumentBack.setText(name)
            imvAddlDocumentUploadBack.setImageResource(R.drawable.ic_trash_red)
            imvAddlDocumentUploadBack.gone()
            imvAddlDocumentDetailBack.gone()
            addlDocumentLineBack.gone()
        } else {
            imvAddlDocumentDetailBack.gone()
            addlDocumentLineBack.gone()
            imvAddlDocumentUploadBack.gone()
        }

        info.driverIc?.let { nric ->
            if (nric.isNotEmpty()) edtNRIC.setText(info.driverIc)
        }

        info.phone?.let { phone ->
            if (phone.isNotEmpty()) edtPhone.setText(info.phone)
        }

        info.email?.let { email ->
            if (email.isNotEmpty()) edtEmail.setText(info.email)
        }

        info.beneficiaryIDIC?.let { idic ->
            if (idic.isNotEmpty()) edt_id_ic.setText(info.beneficiaryIDIC)
        }

        info.relationshipOtherName?.let { other ->
            if (other.isNotEmpty()) edt_other_relationship.setText(info.relationshipOtherName)
        }

        // The stored relationship code is one-based, so one is subtracted to get the spinner
        // position.
        info.bankRelationship?.let { rel ->
            spn_relationship.setSelection(rel.toInt() - 1)
        }

        // Anything other than an explicit true checks No, which fires the radio listener and may
        // show the relationship fields.
        if (info.isBankAccountOwner == true) {
            rdg_your_account.check(R.id.rbYes)
        } else {
            rdg_your_account.check(R.id.rbNo)
        }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Document dialog ───────────────────────────────────────────────────

    @SuppressLint("InflateParams")
    private fun showDocumentDialog(isAdditional: Boolean) {
        // Shows the acceptable-document explanation for either the additional documents or the
        // verification documents, in a dialog closed by its button.
        val view   = layoutInflater.inflate(R.layout.dialog_detail_document, null)
        val dialog = requireActivity().createAlertBuilder().run {
            setView(view)
            create()
        }

        val btnClose  = view.findViewById<Button>(R.id.btnClose)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val tvTitle   = view.findViewById<TextView>(R.id.tvTitle)

        if (isAdditional) {
            tvTitle.text   = getString(R.string.bank_info_add_document_acceptable)
            tvContent.text = getString(R.string.bank_info_add_document_tooltip)
        } else {
            tvTitle.text   = getString(R.string.bank_info_document_acceptable)
            tvContent.text = getString(R.string.bank_info_document_tooltip)
        }

        btnClose.setOnClick { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Image pickers ──────────────────────────────────────────────────────

    /**
     * Opens a generic image picker; tracks which document upload triggered it via
     * [requestCode] and checks in [onActivityResult].
     */
    private fun pickImage(requestCode: Int) {
        // The chooser's result returns to onActivityResult with the given request code, 101 to
        // 104, which handleImageResult maps to a document slot.
        val intent = Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, "Select a file"), requestCode)
    }

    /**
     * The same icon toggles two actions. With an empty name field it opens the picker for slot 0;
     * otherwise it clears the slot by storing "-1", empties the name and swaps to the upload icon.
     */
    private fun onDocFrontUploadClick() {
        if (edtDocument.text.toString().isEmpty()) {
            pickImage(101)
        } else {
            updateSaveButton()
            documentPaths[0] = "-1"
            edtDocument.setText("")
            imvDocumentUpload.setImageResource(R.drawable.ic_uploading)
        }
    }

    /**
     * Same toggle as the front document, for slot 1 and request code 102.
     */
    private fun onDocBackUploadClick() {
        if (edtDocumentBack.text.toString().isEmpty()) {
            pickImage(102)
        } else {
            updateSaveButton()
            documentPaths[1] = "-1"
            edtDocumentBack.setText("")
            imvDocumentUploadBack.setImageResource(R.drawable.ic_uploading)
        }
    }

    /**
     * Same toggle for the additional front document, slot 2 and request code 103.
     */
    private fun onAddlFrontUploadClick() {
        if (edtAddlDocument.text.toString().isEmpty()) {
            pickImage(103)
        } else {
            updateSaveButton()
            documentPaths[2] = "-1"
            edtAddlDocument.setText("")
            imvAddlDocumentUpload.setImageResource(R.drawable.ic_uploading)
        }
    }

    /**
     * Same toggle for the additional back document, slot 3 and request code 104.
     */
    private fun onAddlBackUploadClick() {
        if (edtAddlDocumentBack.text.toString().isEmpty()) {
            pickImage(104)
        } else {
            updateSaveButton()
            documentPaths[3] = "-1"
            edtAddlDocumentBack.setText("")
            imvAddlDocumentUploadBack.setImageResource(R.drawable.ic_uploading)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, leaving the slot and its name as they were.
        if (resultCode == Activity.RESULT_OK) {
            handleImageResult(data, requestCode)
        }
    }

    /**
     * Reads the picked image, stores it as a Base64 JPEG for the slot given by
     * [requestCode] and shows its file name.
     */
    private fun handleImageResult(data: Intent?, requestCode: Int) {
        if (data == null) return
        val uri = data.data ?: return

        // For content URIs, the display name is read from the content provider. If that yields
        // nothing, the last path segment is used; for example, "/storage/pics/photo.jpg" gives
        // "photo.jpg". A URI without a path ends the method with nothing stored.
        var fileName = ""
        if (uri.scheme.equals("content", ignoreCase = false)) {
            val cursor = requireActivity().contentResolver.query(uri, null, null, null, null)
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    fileName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        if (fileName.isEmpty()) {
            fileName = uri.path ?: return
            val index = fileName.lastIndexOf("/")
            if (index != -1) {
                fileName = fileName.substring(index + 1)
            }
        }

        // If decoding fails, the bitmap stays null and the slot gets an empty string. The Save
        // action does not count that as a document, yet the file name is still shown.
        val bitmap = try {
            MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        var encoded = ""
        if (bitmap != null) {
            val stream = ByteArrayOutputStream()
            // The image is compressed to JPEG at quality 50, and the Base64 text is what
            // uploadDocuments later receives for this slot.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        }

        // Unknown request codes change nothing.
        when (requestCode) {
            101 -> {
                documentPaths[0] = encoded
                edtDocument.setText(fileName)
                imvDocumentUpload.setImageResource(R.drawable.ic_trash_red)
                updateSaveButton()
            }
            102 -> {
                documentPaths[1] = encoded
                edtDocumentBack.setText(fileName)
                imvDocumentUploadBack.setImageResource(R.drawable.ic_trash_red)
                updateSaveButton()
            }
            103 -> {
                documentPaths[2] = encoded
                edtAddlDocument.setText(fileName)
                imvAddlDocumentUpload.setImageResource(R.drawable.ic_trash_red)
                updateSaveButton()
            }
            104 -> {
                documentPaths[3] = encoded
                edtAddlDocumentBack.setText(fileName)
                imvAddlDocumentUploadBack.setImageResource(R.drawable.ic_trash_red)
                updateSaveButton()
            }
        }
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Enable / disable Save button ──────────────────────────────────────

    private fun setupTextWatchers() {
        // Every editable text field re-runs validation on change. The spinner, the radio group and
        // image picks call updateSaveButton from their own handlers.
        edtBankName.onTextChanged          { updateSaveButton() }
        edtAccName.onTextChanged           { updateSaveButton() }
        edtBranchName.onTextChanged        { updateSaveButton() }
        edtAccNumber.onTextChanged         { updateSaveButton() }
        edtSSN.onTextChanged               { updateSaveButton() }
        edtAddress.onTextChanged           { updateSaveButton() }
        edtZipCode.onTextChanged           { updateSaveButton() }
        edtState.onTextChanged             { updateSaveButton() }
        edtCity.onTextChanged              { updateSaveButton() }
        edtCheckNumber.onTextChanged       { updateSaveButton() }
        edtNRIC.onTextChanged              { updateSaveButton() }
        edtPhone.onTextChanged             { updateSaveButton() }
        edtEmail.onTextChanged             { updateSaveButton() }
        edt_other_relationship.onTextChanged { updateSaveButton() }
        edt_id_ic.onTextChanged            { updateSaveButton() }
        edtSortCode.onTextChanged          { updateSaveButton() }
    }

    private fun updateRelationshipVisibility(show: Boolean) {
        val info = viewModel!!.walletInfo.value?.response
        // Relationship fields are shown only when the configuration allows them and the user chose
        // No; a missing configuration hides them. The free-text field returns only if position 5
        // is still selected.
        if (info?.showRelationship == true && show) {
            spn_relationship.visibility()
            v_spn_relationship.visibility()
            tl_id_ic.visibility()
            tv_relationship.visibility()
            if (spn_relationship.selectedItemPosition == 5) {
                tl_other_relationship.visibility()
            }
        } else {
            spn_relationship.gone()
            v_spn_relationship.gone()
            tl_id_ic.gone()
            tl_other_relationship.gone()
            tv_relationship.gone()
        }
    }

    private fun updateSaveButton() {
        // Without a loaded configuration, the method returns early and leaves the Save item's
        // enabled state unchanged.
        val info = viewModel!!.walletInfo.value?.response ?: return

        // Each check fails only when its field is empty and the configuration marks the field
        // required; for example, an empty city passes when info.city is false.
        val isBankNameValid     = !(edtBankName.text.isNullOrEmpty()       && info.bankName)
        val isAccNameValid      = !(edtAccName.text.isNullOrEmpty()        && info.accountName)
        val isBankNumberValid   = !(edtSSN.text.isNullOrEmpty()            && info.ssn)
        val isBirthDateValid    = !(edtBirthDate.text.isNullOrEmpty()      && info.birthDay)
        val isAddressValid      = !(edtAddress.text.isNullOrEmpty()        && info.address)
        val isZipValid          = !(edtZipCode.text.isNullOrEmpty()        && info.zipCode)
        val isCityValid         = !(edtCity.text.isNullOrEmpty()           && info.city)
        val isStateValid        = !(edtState.text.isNullOrEmpty()          && info.state)
        val isDocFrontValid     = !(edtDocument.text.isNullOrEmpty()       && info.verificationDocument)
        val isDocBackValid      = !(edtDocumentBack.text.isNullOrEmpty()   && info.verificationDocument)
        val isAddlDocValid      = !(edtAddlDocument.text.isNullOrEmpty()   && info.additionalDocument)
        val isAddlDocBackValid  = !(edtAddlDocumentBack.text.isNullOrEmpty() && info.additionalDocument)
        val isCheckNumValid     = !(edtCheckNumber.text.isNullOrEmpty()    && info.checkNumber)
        val isBankCodeValid     = isBankBranchValid(info)
        val isBankAccNumValid   = !(edtAccNumber.text.isNullOrEmpty()      && info.bankNumber)
        val isIdentityOk        = !(edtNRIC.text.isNullOrEmpty()           && info.driverIc)

        val isPhoneValid = !(edtPhone.text.isNullOrEmpty() && info.phone)

        // Email works differently. A non-empty address that EmailValidator accepts passes;
        // otherwise the check passes only when email is not required, so an invalid address is
        // accepted while email is optional.
        val isEmailValid = if (!edtEmail.text.isNullOrEmpty() &&
            EmailValidator.isValid(edtEmail.text.toString())) {
            true
        } else {
            !info.email
        }

        val isSortCodeValid = !(edtSortCode.text.isNullOrEmpty() && info.sortCode)

        // Relationship validation
        val relationshipValid = when {
            !info.showRelationship                              -> true // the owner question is hidden
            // With the owner question shown, Yes passes. No needs a beneficiary id, and position 5
            // additionally needs the free-text relationship.
            rdg_your_account.checkedRadioButtonId == R.id.rbYes -> true
            edt_id_ic.text.isNullOrEmpty()                     -> false
            spn_relationship.selectedItemPosition != 5         -> true
            else                                               -> !edt_other_relationship.text.isNullOrEmpty()
        }

        // All checks must pass together, so one empty required field disables Save.
        val canSave = isBankNameValid && isAccNameValid && isBankNumberValid &&
            isBirthDateValid && isAddressValid && isZipValid && isCityValid &&
            isStateValid && isDocFrontValid && isDocBackValid && isCheckNumValid &&
            isBankCodeValid && isBankAccNumValid && isIdentityOk &&
            isEmailValid && isPhoneValid && isAddlDocValid &&
            isAddlDocBackValid && relationshipValid && isSortCodeValid

        // Only the enabled state changes here. Save's visibility is managed by
        // onVerificationChanged and the Edit action.
        saveMenuItem?.isEnabled = canSave
    }

    // endregion ────────────────────────────────────────────────────────────────

    // region ── Verification observer ─────────────────────────────────────────────

    private fun onVerificationChanged(verification: BankVerificationState?) {
        // A null state clears the form through clearBankInfo and hides the whole parent layout.
        val info = verification?.response

        if (info == null) {
            clearBankInfo()
            llParent.gone()
            return
        }

        val bankInfo         = info.bankInfo
        val isVerified       = info.isVerified ?: false
        val payoutSettings   = viewModel!!.payoutSettings

        // Saved data counts as present only when its bank number is non-empty. It then locks the
        // fields: verified data shows a green status and offers Delete, while unverified data
        // shows a red status and offers Edit, each only when allowDrvUpdateBanking is true.
        if (bankInfo != null && !bankInfo.bankNumber.isNullOrEmpty()) {
            if (isVerified) {
                setFieldsEnabled(false)
                editMenuItem?.isVisible   = false
                saveMenuItem?.isVisible   = false
                tvStatus.text             = getString(R.string.verified)
                tvStatus.setTextColor(requireActivity().getColorCompat(R.color.green_book))
                deleteMenuItem?.isVisible = payoutSettings?.allowDrvUpdateBanking ?: false
            } else {
                setFieldsEnabled(false)
                editMenuItem?.isVisible   = payoutSettings?.allowDrvUpdateBanking ?: false
                saveMenuItem?.isVisible   = false
                tvStatus.text             = getString(R.string.not_verified)
                tvStatus.setTextColor(requireActivity().getColorCompat(R.color.red_3))
            }
            tvStatus.visibility()
            // Fields are filled after locking, so the document icons hidden by fillBankFields are
            // the final state.
            fillBankFields(bankInfo)
        } else {
            // Without saved data, the form is editable and Save is shown only when payout settings
            // allow driver updates; both default to false when the settings are missing.
            tvStatus.gone()
            editMenuItem?.isVisible = false
            saveMenuItem?.isVisible = payoutSettings?.allowDrvUpdateBanking ?: false
            setFieldsEnabled(payoutSettings?.allowDrvUpdateBanking ?: false)
            fillPersonalFields()
        }

        // The status line is kept only for the Stripe credit gateway; any other gateway, including
        // a null one, hides it.
        if (!"Stripe".equals(viewModel?.creditGateway, ignoreCase = true)) {
            tvStatus.gone()
        }
    }

    /**
     * Toggles all form inputs together. The birth date and the radio buttons use isClickable
     * instead of isEnabled, so the birth date picker opens only in edit mode.
     */
    private fun setFieldsEnabled(enable: Boolean) {
        edtBankName.isEnabled               = enable
        edtAccNumber.isEnabled              = enable
        edtCheckNumber.isEnabled            = enable
        edtSSN.isEnabled                    = enable
        edtState.isEnabled                  = enable
        edtZipCode.isEnabled                = enable
        edtAddress.isEnabled                = enable
        edtCity.isEnabled                   = enable
        edtBirthDate.isClickable            = enable
        edtDocument.isEnabled               = enable
        edtAddlDocument.isEnabled           = enable
        edtAccName.isEnabled                = enable
        edtBranchName.isEnabled             = enable
        edtNRIC.isEnabled                   = enable
        edtEmail.isEnabled                  = enable
        edtPhone.isEnabled                  = enable
        rbYes.isClickable                   = enable
        rbNo.isClickable                    = enable
        edtSortCode.isEnabled               = enable
        edt_other_relationship.isEnabled    = enable
        edt_id_ic.isEnabled                 = enable
        spn_relationship.isEnabled          = enable

        val info = viewModel!!.walletInfo.value?.response

        // Document icons are shown only when enabling and the configuration explicitly sets
        // hideVerificationDocument to false. Disabling, or a missing configuration, hides them.
        if (enable && info?.hideVerificationDocument == false) {
            imvDocumentUpload.visibility()
            imvDocumentDetail.visibility()
            documentLine.visibility()
            imvDocumentUploadBack.visibility()
            imvDocumentDetailBack.visibility()
            documentLineBack.visibility()
        } else {
            imvDocumentUpload.gone()
            imvDocumentDetail.gone()
            documentLine.gone()
            imvDocumentUploadBack.gone()
            imvDocumentDetailBack.gone()
            documentLineBack.gone()
        }
    }

    // endregion ────────────────────────────────────────────────────────────────

    companion object
}
