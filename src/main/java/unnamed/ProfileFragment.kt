/*
 * Fills the profile form from ProfileViewModel, sends the edited name, email and any new avatar
 * when Save is tapped, and reports the outcome. Tapping the avatar starts a two-step result chain:
 * the gallery pick comes back under REQUEST_PICK and is handed to the crop screen. The cropped
 * file then comes back under REQUEST_CROP, is kept as Base64 for the next save and is shown as a
 * preview.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import java.io.File
import javax.inject.Inject

/**
 * Shows and edits the driver's name and email; the avatar is picked from the gallery and cropped
 * in [CropActivity] before it is sent with the profile.
 */
class ProfileFragment @Inject constructor() : BaseFragment<ProfileViewModel>() {

    /**
     * Null until a crop finishes; while it is null, the save leaves the avatar out of the request.
     */
    private var avatarBase64: String? = null

    override fun getLayoutId(): Int = R.layout.profile_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a view model the form stays empty and no button is wired.
        val vm = viewModel ?: return
        val edtFirst = view.findViewById<EditText>(R.id.edtFirstName)
        val edtLast = view.findViewById<EditText>(R.id.edtLastName)
        val edtEmail = view.findViewById<EditText>(R.id.edtEmail)
        edtFirst.setText(vm.firstName)
        edtLast.setText(vm.lastName)
        edtEmail.setText(vm.email)
        view.findViewById<TextView>(R.id.tvPhone).text = vm.phone
        val avatar = view.findViewById<ImageView>(R.id.imvAvatar)
        vm.avatar?.takeIf { it.isNotEmpty() }?.let { Glide.with(requireContext()).load(it).into(avatar) }
        ViewUtils.onClick(avatar) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        }
        ViewUtils.onClick(view.findViewById<Button>(R.id.btnSave)) {
            hideKeyboard()
            vm.saveProfile(edtFirst.text.toString().trim(), edtLast.text.toString().trim(),
                edtEmail.text.toString().trim(), avatarBase64).observe(viewLifecycleOwner) {
                // 200 means saved; -1 means no answer reached the app; any other code is a server
                // refusal. The bus event carries an empty string when no new avatar was chosen.
                when (it) {
                    200 -> {
                        ViewUtils.showToast(context, getString(R.string.sm_profile_saved))
                        getBus().post(ApiEvents.ProfileUpdatedEvent(avatarBase64 ?: ""))
                    }
                    -1 -> ViewUtils.showMessage(activity, R.string.error_connection, true)
                    else -> ViewUtils.showMessage(activity, R.string.error_server_unavailable, true)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results without data are ignored for both requests.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PICK -> data.data?.let {
                startActivityForResult(CropActivity.Companion().newIntent(requireContext(), it, false), REQUEST_CROP)
            }
            REQUEST_CROP -> {
                val file = File(data.getStringExtra("file") ?: return)
                // NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
                avatarBase64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                view?.findViewById<ImageView>(R.id.imvAvatar)?.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
            }
        }
    }

    companion object {
        /**
         * The two codes only need to differ from each other, so that onActivityResult can tell the
         * gallery result from the crop result.
         */
        private const val REQUEST_PICK = 2001
        private const val REQUEST_CROP = 2002
    }
}
