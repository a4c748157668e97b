/*
 * Shows the user's referral code with a QR image of the referral link, and lets them copy, share,
 * edit or export it as a composed PNG. At view creation the fragment reads company info from its
 * view model, binds the views and wires clicks to view-model calls, whose LiveData results then
 * update the UI. The flags edited and isPrepare are shared across these callbacks. When the code
 * is not yet edited, share and export first call fetch, and the companyLiveData observer uses
 * isPrepare to continue with either image export or link sharing.
 */
package unnamed

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.widget.doAfterTextChanged
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.referral_frag.*
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject

class ReferralFragment @Inject constructor() : BaseFragment<ReferralViewModel>() {

    /**
     * Set only by generateQrCode; saveQrImage force-unwraps it, so a QR must have been generated
     * before export.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Starts from companyInfo.edited and is set true after save or fetch results; it hides the
     * Edit action and lets share and export skip their confirmation dialogs.
     */
    private var edited = false
    /**
     * Set true by prepareQrImage and false by the share confirmation, so the companyLiveData
     * observer knows which flow started the fetch.
     */
    private var isPrepare = false
    /**
     * Token in the server share template that is swapped for the built referral link.
     */
    private val placeholderToReplace = "[SCHEME_LINK]"

    override fun getLayoutRes(): Int {
        return R.layout.referral_frag
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_history, menu)
        menu.findItem(R.id.actionHistory)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionHistory) {
            startActivity(Intent(context, ReferralHistoryActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Export continues only when this fragment's write request was granted; any other result
        // goes to the base handling.
        if (requestCode == REQUEST_WRITE_FILE && permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareQrImage()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // Without company info no text, QR or listeners are set up, so the screen keeps its layout
        // defaults.
        if (viewModel!!.companyInfo == null) return

        tvDescription.text = getString(
            R.string.get_commission_reffer,
            getString(R.string.app_name_pax)
        )

        edtReferralCode.setText(viewModel!!.companyInfo!!.code)

        // Force-unwrapped, so companyInfo.edited must be non-null here.
        edited = viewModel!!.companyInfo!!.edited!!
        if (edited) {
            tvEdit.gone()
        } else {
            tvEdit.visible()
        }
        generateQrCode()

        // Re-validating on every change keeps the Save button's state in step with the text.
        edtReferralCode.doAfterTextChanged {
            validateReferralCode()
        }

        tvEdit.onClick {
            enterEditMode()
        }

        tvCopy.onClick {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("referralCode", edtReferralCode.text.toString().trim())
            clipboard.setPrimaryClip(clip)
            requireActivity().showToast(R.string.copied, false)
        }

        tvShare.onClick {
            shareQrCode()
        }

        tvCancel.onClick {
            showViewState()
        }

        tvSave.onClick {
            viewModel!!.saveCode(edtReferralCode.text.toString().trim())
        }

        tvExport.onClick {
            exportQrImage()
        }

        val referralViewModel = viewModel!!

        // Reached after fetch, which share and export call only for an unedited code. isPrepare
        // true resumes image export; otherwise the current text is sent to shareCode.
        referralViewModel.companyLiveData.observe(viewLifecycleOwner) { referral ->
            if (referral == null) {
                return@observe
            }
            // referral code edited and get update done
            edited = true
            tvEdit.gone()

            if (isPrepare) {
                prepareQrImage()
            } else {
                val referralCode = edtReferralCode.text.toString()
                viewModel!!.shareCode(referralCode)
            }
        }

        referralViewModel.shareLiveData.observe(viewLifecycleOwner) { shareInfo ->
            shareReferralText(shareInfo)
        }

        // generateQrCode runs after showViewState, so the new QR encodes the code that
        // showViewState has just put back into the field.
        referralViewModel.codeEditLiveData.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            requireActivity().showToast(R.string.edit_referral_ok, false)
            hideKeyboard()
            edited = true
            showViewState()
            generateQrCode()
        }

        referralViewModel.codeResultLiveData.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            // Server result codes map to alerts; any code not listed is shown as a connection
            // error.
            when (result.code) {
                "CodeAlreadyExists" -> {
                    requireActivity().showAlert(R.string.this_referral_code_taken, false)
                }
                "CodeUpdatedAlready" -> {
                    requireActivity().showAlert(R.string.referral_updated, false)

                    // The server says the code was already changed, so the screen is treated as
                    // edited and returns to view state.
                    edited = true

                    // Update referral to edited
                    viewModel!!.setCode(viewModel!!.companyInfo?.code)
                    showViewState()

                }
                else -> {
                    requireActivity().showAlert(R.string.error_connection, false)
                }
            }
        }

        // A "subAction" extra of "history" on the host activity's intent opens the history screen
        // straight away.
        val activity = activity ?: return
        val intent = activity.intent ?: return

        val subAction = intent.getStringExtra("subAction")
        if (subAction == "history") {
            startActivity(Intent(context, ReferralHistoryActivity::class.java))
        }
    }

    /**
     * disable button save when referral code invalid
     */
    private fun validateReferralCode() {
        val editCode = edtReferralCode.text
        val codeLength = editCode.length
        // Valid means 4 to 16 characters and not the current code, ignoring case. With current
        // code "ABCD", "abcd" is rejected, "abc" is too short and "ABCDE" enables Save.
        val valid = (editCode.isNotEmpty() && (codeLength in MIN_CODE..MAX_CODE))
                && (!edtReferralCode.text.toString()
            .equals(viewModel!!.companyInfo!!.code, ignoreCase = true))

        if (valid) {
            tvSave.isEnabled = true
            tvSave.setTextColor(Color.parseColor("#00ADEF"))
        } else {
            tvSave.isEnabled = false
            tvSave.setTextColor(requireActivity().resolveColor(R.color.text_sank))
        }
    }

    private fun checkWritePermission() {
        // Permission is not granted
        val grant = PermissionUtils.needsPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A true result means the permission is still missing; the answer comes back through
        // onRequestPermissionsResult, which calls prepareQrImage.
        if (grant) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_WRITE_FILE
            )
        } else {
            prepareQrImage()
        }
    }

    private fun prepareQrImage() {
        // An unedited code is fetched first; the companyLiveData observer sets edited and calls
        // this method again.
        if (!edited) {
            isPrepare = true
            viewModel!!.fetch()
            return
        }

        val name = "${viewModel!!.profile!!.firstName} ${viewModel!!.profile!!.lastName}"

        var businessName = ""

        var imgUrl: String? = null
        // When present, index 0 is used as an image path and index 1 as the business name.
        val qrParts = viewModel?.qrParts
        if (qrParts != null) {
            imgUrl = qrParts[0]
            businessName = qrParts[1] ?: ""
        }

        // Download profile image, merge to QR image and save
        if (imgUrl != null) {
            val url = viewModel?.imageBaseUrl + imgUrl
            Glide.with(context)
                .load(url)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    // A failed download still saves the image, just without an avatar.
                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        saveQrImage(null, name, businessName)
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        // Use downloaded photo
                        saveQrImage(resource, name, businessName)
                    }
                })
        } else {
            saveQrImage(null, name, businessName)
        }
    }

    private fun shareReferralText(shareInfo: ShareReferralResponse?) {
        if (shareInfo == null) return

        // Build the referral link
        val host = viewModel!!.shareBaseUrl ?: viewModel!!.fallbackUrl
        val referralCode = edtReferralCode.text.toString().trim()
        // Traced: replaceAfter gives "sampletaxi_p", then removing "_" gives "sampletaxip".
        val appId = "sampletaxi_d".replaceAfter("_", "p").replace("_", "")
        // A host that starts with "/" is used unchanged. Otherwise host "H" and code "AB12" give
        // "H/refer?appId=sampletaxip&code=AB12".
        val link = if (host.take(1) != "/") "$host/refer?appId=$appId&code=$referralCode" else host

        // Share referral code
        val socialMedia = shareInfo.socialMedia!!
        var more: String = socialMedia.sendReferralsCode ?: ""
        // The link is inserted only when the template holds the placeholder; otherwise the text is
        // sent as is.
        if (more.contains(placeholderToReplace)) {
            more = more.replace(placeholderToReplace, link)
        }

        // Send intent
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, shareInfo.socialMedia!!.sendReferralsCodeSubject)
            putExtra(Intent.EXTRA_TEXT, more)
            type = "text/plain"
        }
        // The chooser lets the user pick any app that accepts plain text.
        val shareIntentChooser = Intent.createChooser(shareIntent, getString(R.string.share_via))
        startActivity(shareIntentChooser)
    }

    /**
     * Strips zeros after a decimal point: "2.50" becomes "2.5" and "3.00" becomes "3". "100" has
     * no dot and stays "100".
     */
    private fun trimTrailingZeros(s: String): String {
        if (!s.contains(".")) {
            return s
        }
        var s1 = s.replace("0*$".toRegex(), "")
        s1 = s1.replace("\\.$".toRegex(), "")
        return s1
    }

    private fun getBonusText(): String {
        val appName = getString(R.string.app_name_pax)
        val textColorPrimary =
            requireActivity().resolveColor(R.color.colorPrimary).toString()

        // Each of the package, promos or currency values being missing leads to the generic
        // download text.
        val referralPackage: ReferralPackage? = viewModel!!.referralInfo?.firstPackage?.passenger

        if (referralPackage == null)
            return getString(R.string.download_to_get_bonus, textColorPrimary, appName)

        val promos = viewModel!!.referralInfo?.firstPackage?.promos

        if (promos.isNullOrEmpty())
            return getString(R.string.download_to_get_bonus, textColorPrimary, appName)

        val values = referralPackage.valueByCurrencies
        if (values.isNullOrEmpty())
            return getString(R.string.download_to_get_bonus, textColorPrimary, appName)

        val refereeType = referralPackage.type
        val value = values[0]

        // A "percent" type, in any case, formats as a percentage, for example 10.0 becomes "10%".
        // Other types use the first currency value formatted with its ISO code.
        val refereeValue = if ("percent".equals(refereeType?.lowercase(Locale.US), true)) {
            String.format("%s%%", trimTrailingZeros(value.value.toString()))
        } else {
            val currency = value.currencyISO
            trimTrailingZeros("${CurrencyFormatter.format(currency, value.value)}")
        }

        // The primary colour is passed twice because the string resource takes it in two places.
        return getString(
            R.string.description_export_image,
            textColorPrimary,
            appName,
            textColorPrimary,
            refereeValue
        )
    }

    private fun saveQrImage(
        avatar: Bitmap?,
        name: String,
        businessName: String
    ) {
        // The image goes to an "images" folder under the app's external files dir; if that folder
        // can't be created, nothing is saved.
        val dir = File(requireContext().getExternalFilesDir(null), "images")
        if (!dir.exists()) {
            if (!dir.mkdirs()) return
        }
        // A millisecond timestamp name means each export writes a new file.
        val fileName = "${System.currentTimeMillis()}.png"
        val file = File(dir, fileName)
        val qrImage = qrBitmap!!
        val referralCode: String = edtReferralCode.text.toString()
        val bonus = getBonusText()
        val bitmap = composeQrImage(
            requireActivity(),
            qrImage,
            avatar,
            businessName,
            bonus,
            referralCode,
            name
        )!!
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        }
        requireActivity().showToast(R.string.saved_image, false)
        try {
            // A copy is also inserted into the shared MediaStore images collection.
            MediaStore.Images.Media.insertImage(
                requireActivity().contentResolver,
                bitmap, "", ""
            )
        } catch (ex: Exception) {
        }
    }

    private fun generateQrCode() {
        val referralCode = edtReferralCode.text.toString().trim()
        var shareLink: String? = viewModel!!.shareBaseUrl
        // With neither URL set, no QR is built and qrBitmap keeps its previous value.
        if (shareLink == null) {
            shareLink = viewModel!!.fallbackUrl
            if (shareLink == null) {
                return
            }
        }

        val appId = "sampletaxi_d".replaceAfter("_", "p").replace("_", "")
        val firstCharacter = shareLink.take(1)
        if (firstCharacter != "/") {
            shareLink = "$shareLink/refer?appId=$appId&code=$referralCode"
        }

        val qrBuilder = QrCodeBuilder.create(requireContext())
        qrBuilder.setContent(shareLink)
        // Level Q lets the code still scan when part of it is covered, for example by the avatar
        // in the exported image.
        qrBuilder.setErrorCorrection(ErrorCorrectionLevel.Q)
        qrBitmap = qrBuilder.build()
        imvQRCode.setImageBitmap(qrBitmap)

    }

    private fun exportQrImage() {
        // An edited code goes straight to the permission check. Otherwise the user confirms the
        // current code first, and declining opens edit mode.
        if (edited) {
            checkWritePermission()
            return
        }

        val code = edtReferralCode.text.toString()
        val activity = activity ?: return
        activity.showConfirmDialog(
            getString(R.string.confirm_save_qr_image, code),
            negativeCallback = {
                enterEditMode()
            },
            positiveCallback = {
                checkWritePermission()
            }
        )
    }

    private fun enterEditMode() {
        // Validating first makes the Save button's state match the current text as soon as edit
        // mode appears.
        validateReferralCode()

        tvEdit.gone()
        tvWarning.visible()
        tvCopy.gone()
        tvShare.gone()
        tvCancel.visible()
        tvSave.visible()

        edtReferralCode.isEnabled = true
        edtReferralCode.requestFocus()
        edtReferralCode.setSelection(edtReferralCode.length())
        showKeyboard(edtReferralCode)
    }

    private fun showViewState() {
        if (edited) {
            tvEdit.gone()
        } else {
            tvEdit.visible()
        }

        tvWarning.gone()
        tvCopy.visible()
        tvShare.visible()
        tvCancel.gone()
        tvSave.gone()
        // Resets the field to the stored code, discarding unsaved typing; this also fires the
        // text-change validation.
        edtReferralCode.setText(viewModel!!.companyInfo!!.code)
        edtReferralCode.isEnabled = false
        hideKeyboard()
    }

    private fun shareQrCode() {
        // An edited code is shared directly. Otherwise, after confirmation, fetch runs with
        // isPrepare false so the observer shares instead of exporting.
        if (edited)
            viewModel!!.shareCode(edtReferralCode.text.toString())
        else {
            val code = edtReferralCode.text.toString()
            val activity = activity ?: return
            activity.showConfirmDialog(
                getString(R.string.confirm_share_qr_code, code),
                negativeCallback = {
                    enterEditMode()
                },
                positiveCallback = {
                    isPrepare = false
                    viewModel!!.fetch()
                }
            )
        }
    }

    private companion object {
        /**
         * Inclusive bounds on the referral code length, used by validateReferralCode.
         */
        const val MIN_CODE = 4
        const val MAX_CODE = 16
        /**
         * Request code checked in onRequestPermissionsResult to resume export.
         */
        const val REQUEST_WRITE_FILE = 103
    }

}
