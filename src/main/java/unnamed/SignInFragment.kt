/*
 * Wires the sign-in form to SignInViewModel. The button is enabled only while the user name is not
 * blank and the password is not empty. A click sends the trimmed name and the password as typed.
 * Answers arrive through the view model's loginResult, which onLogin maps by return code to the
 * main screen, the update screen or a message. The forgotten-password link needs a typed user name
 * and observes its own LiveData of return codes. A ServerNotice passed in the activity intent's
 * "msg" extra is shown after the observers are set.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import javax.inject.Inject

/**
 * Username and password sign in, with a forgotten-password link. A notice that sent the driver
 * here (duplicated account, server kick-out) is shown first.
 */
class SignInFragment @Inject constructor() : BaseFragment<SignInViewModel>() {

    override fun getLayoutId(): Int = R.layout.signin_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val edtUser = view.findViewById<EditText>(R.id.edtUserName)
        val edtPassword = view.findViewById<EditText>(R.id.edtPassword)
        val btnSignIn = view.findViewById<Button>(R.id.btnSignIn)
        // This reruns on every edit of either field, and the call right below sets the starting
        // state, so empty fields start with the button disabled.
        val update = { btnSignIn.isEnabled = edtUser.text.isNotBlank() && edtPassword.text.isNotEmpty() }
        update()
        ViewUtils.onTextChanged(edtUser) { update() }
        ViewUtils.onTextChanged(edtPassword) { update() }
        ViewUtils.onClick(btnSignIn) {
            hideKeyboard()
            // Only the user name is trimmed; spaces in the password are sent as they are.
            viewModel?.signIn(requireContext(), edtUser.text.toString().trim(), edtPassword.text.toString())
        }
        ViewUtils.onClick(view.findViewById<TextView>(R.id.tvForgotPassword)) {
            val user = edtUser.text.toString().trim()
            // With an empty name no request is made, and focus moves to the name field instead.
            if (user.isEmpty()) {
                edtUser.requestFocus()
                return@onClick
            }
            // Each tap builds a new LiveData and observer, so every tap runs its own reset
            // request.
            viewModel?.resetPassword(user)?.observe(viewLifecycleOwner) {
                when (it) {
                    200 -> ViewUtils.showMessage(activity, R.string.sm_reset_password_sent, true)
                    -1 -> ViewUtils.showMessage(activity, R.string.error_connection, true)
                    else -> ViewUtils.showMessage(activity, R.string.error_server_unavailable, true)
                }
            }
        }
        // The link's phone fills the field only when it is empty, so a name already typed is kept.
        viewModel?.linkPhone?.observe(viewLifecycleOwner) { if (edtUser.text.isEmpty()) edtUser.setText(it) }
        viewModel?.loginResult?.observe(viewLifecycleOwner) { onLogin(it) }
        (activity?.intent?.getSerializableExtra("msg") as? ServerNotice)?.msg?.let {
            ViewUtils.showMessage(activity, it, true)
        }
    }

    /**
     * Loading is hidden first on every branch. Code 200 opens the main screen and finishes this
     * one. Code 7 replaces it with the update screen, passing the server's package id and
     * what's-new text. Any other code shows the server's msg, or a generic failure text when msg
     * is null.
     */
    private fun onLogin(response: ServerResponse) {
        viewModel?.hideLoading()
        when (response.returnCode) {
            200 -> {
                startActivity(MainActivity.createIntent(requireContext()))
                activity?.finish()
            }
            -1 -> ViewUtils.showMessage(activity, R.string.error_connection, true)
            // the app version is no longer served
            7 -> {
                startActivity(UpdateActivity.newIntent(requireContext(), 0, response.packageId, response.whatIsNew))
                activity?.finish()
            }
            else -> ViewUtils.showMessage(activity, response.msg ?: getString(R.string.sm_sign_in_failed), true)
        }
    }
}
