/*
 * Runs a change-password screen with current, new and confirmation fields and a save menu item.
 * Text-change listeners registered in onViewCreated call updateSaveButton, which enables the save
 * item only while all three fields hold text. The save item is kept in saveMenuItem, which
 * onCreateOptionsMenu sets. Pressing save runs savePassword, which checks the inputs in order and
 * either flags the first failing field or hands the passwords to the view model. The view model's
 * result LiveData, observed for the view's lifetime, then leads to either a failure message or a
 * success message whose callback, PasswordChangeSuccess, posts an event and closes the activity.
 */
package unnamed;

import androidx.lifecycle.Observer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mivitra.coastcabdriver.R;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ChangePasswordFragment extends BaseFragment<ChangePasswordViewModel> {
    /**
     * Layout resource chosen in the constructor and returned unchanged by getLayoutId.
     */
    public final int layoutRes;
    /**
     * Null until onCreateOptionsMenu runs; updateSaveButton leaves it alone while null, so text
     * events that arrive before the menu is built change nothing.
     */
    public MenuItem saveMenuItem;
    /**
     * Injected flag that PasswordChangeSuccess reads and carries in the PasswordChangeEvent it
     * posts.
     */
    @Inject public boolean shouldLogout;

    @Inject
    public ChangePasswordFragment() {
        layoutRes = R.layout.change_password_frag;
    }

    @Override
    public int getLayoutId() {
        return layoutRes;
    }

    /**
     * Enables save only when none of the three fields is empty, looking each field up in the
     * current view, so it expects the view to exist. Lengths are taken before trimming: a field
     * holding a single space has length 1 and counts as filled, while savePassword later trims it
     * to an empty string.
     */
    public final void updateSaveButton() {
        boolean currentPasswordEmpty = ((AppCompatEditText)
            (getView() == null ? null : getView().findViewById(ViewIds.edtCurrentPassword))
        ).getText().length() == 0;
        boolean newPasswordEmpty = ((AppCompatEditText)
            (getView() == null ? null : getView().findViewById(ViewIds.edtNewPassword))
        ).getText().length() == 0;
        boolean confirmPasswordEmpty = ((AppCompatEditText)
            (getView() == null ? null : getView().findViewById(ViewIds.edtConfirmPassword))
        ).getText().length() == 0;

        if (this.saveMenuItem != null) {
            this.saveMenuItem.setEnabled(!currentPasswordEmpty && !newPasswordEmpty && !confirmPasswordEmpty);
        }
    }

    /**
     * Reads and trims all three fields, then runs three checks in a fixed order and stops at the
     * first that fails. Each failure shows its message and moves focus to the field at fault; the
     * view model is called only when all three checks pass.
     */
    public final void savePassword() {
        // Получаем данные из полей и удаляем пробельные символы с начала и конца строки, если они есть
        String currentPassword = StringsKt.trim(
            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtCurrentPassword))
            ).getText()
        ).toString();
        String newPassword = StringsKt.trim(
            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtNewPassword))
            ).getText()
        ).toString();
        String confirmPassword = StringsKt.trim(
            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtConfirmPassword))
            ).getText()
        ).toString();

        // The current password is compared with the view model's session token using
        // SettingsKt.equals with its flag set to true, while the confirmation check below passes
        // false.
        if (!SettingsKt.equals(
                currentPassword,
                getViewModel().getSessionToken(),
                true
        )) {  // В случае неправильного текущего пароля устанавливаем фокус в поле старого пароля
            if (getActivity() != null) {
                ViewUtils.showMessage(
                    getActivity(),
                    R.string.current_password_error,
                    0, false, null
                );
            }

            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtCurrentPassword))
            ).requestFocus();
        } else if (
            SettingsKt.equals(
                newPassword,
                currentPassword,
                true
            )
        ) {  // В случае совпадения нового пароля с текущим выводим сообщение и ставим фокус на поле нового пароля
            if (getActivity() != null) {
                ViewUtils.showMessage(
                    getActivity(),
                    R.string.new_pw_same_current_pw,
                    0, false, null
                );
            }

            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtNewPassword))
            ).requestFocus();
        } else if (!SettingsKt.equals(newPassword, confirmPassword, false)) {
            // Reached only after the first two checks passed; here the new password and the
            // confirmation differ, so the confirmation field gets the focus.
            if (getActivity() != null) {
                ViewUtils.showMessage(
                    getActivity(),
                    R.string.confirm_password_error,
                    0, false, null
                );
            }

            ((AppCompatEditText)
                (getView() == null ? null : getView().findViewById(ViewIds.edtConfirmPassword))
            ).requestFocus();
        } else {
            // At this point newPassword and confirmPassword have passed the equality check, so the
            // confirmation value is sent; the outcome comes back through getChangePasswordResult,
            // observed in onViewCreated.
            getViewModel().changePassword(currentPassword, confirmPassword);
        }
    }

    /**
     * Inflates the save action and starts it disabled; it stays disabled until one of the text
     * listeners calls updateSaveButton.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_save, menu);
        saveMenuItem = menu.findItem(R.id.actionSave);
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save finishes the hosting activity; true is returned in both cases,
        // so the selection counts as handled.
        if (item.getItemId() == R.id.actionSave) {
            savePassword();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        String changePasswordString = getString(R.string.change_password);
        setTitle(changePasswordString);

        // Re-evaluates the save button whenever the current password text changes
        final class CurrentPasswordListener extends Lambda implements Function1 {
            /**
             * The argument 1 passed to Lambda is the function's arity, matching Function1.
             */
            CurrentPasswordListener() {
                super(1);
            }

            /**
             * Generic entry point used through Function1: casts the text to String, runs the typed
             * invoke and returns Unit.
             */
            @Override
            public Object invoke(Object text) {
                invoke((String) text);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                ChangePasswordFragment.this.updateSaveButton();
            }
        }
        // Each of the three fields gets its own listener object, and every one of them calls
        // updateSaveButton, so editing any field re-evaluates all three.
        ViewUtils.setTextChangeListener(
                (TextView) (getView() == null ? null : getView().findViewById(ViewIds.edtCurrentPassword)),
                new CurrentPasswordListener()
        );

        // Re-evaluates the save button whenever the new password text changes
        final class NewPasswordListener extends Lambda implements Function1 {
            NewPasswordListener() {
                super(1);
            }

            @Override
            public Object invoke(Object text) {
                invoke((String) text);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                ChangePasswordFragment.this.updateSaveButton();
            }
        }
        ViewUtils.setTextChangeListener(
                (TextView) (getView() == null ? null : getView().findViewById(ViewIds.edtNewPassword)),
                new NewPasswordListener()
        );

        // Re-evaluates the save button whenever the confirmation text changes
        final class ConfirmPasswordListener extends Lambda implements Function1 {
            ConfirmPasswordListener() {
                super(1);
            }

            @Override
            public Object invoke(Object text) {
                invoke((String) text);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                ChangePasswordFragment.this.updateSaveButton();
            }
        }
        ViewUtils.setTextChangeListener(
                (TextView) (getView() == null ? null : getView().findViewById(ViewIds.edtConfirmPassword)),
                new ConfirmPasswordListener()
        );

        // Observed with the fragment's view lifecycle as owner. Only a response code of "1" counts as
        // success; a null response or any other code shows the failure message.
        getViewModel().getChangePasswordResult().observe(
            getViewLifecycleOwner(),
            new Observer<ChangePasswordResponse>() {
                @Override
                public final void onChanged(ChangePasswordResponse response) {
                    if (
                        (response != null) &&
                        SettingsKt.equals(response.getCode(), "1", false)
                    ) {
                        // The success message gets a PasswordChangeSuccess callback passed to
                        // showMessage; with no activity attached, no message is shown and that
                        // callback is never created.
                        if (getActivity() != null) {
                            ViewUtils.showMessage(
                                    getActivity(),
                                    R.string.change_password_ok,
                                    0, false, new PasswordChangeSuccess(ChangePasswordFragment.this)
                            );
                        }
                    } else if (getActivity() != null) {
                        // No callback is passed here, so nothing in this branch closes the screen.
                        ViewUtils.showMessage(
                                getActivity(),
                                R.string.change_password_failed,
                                0, false, null
                        );
                    }
                }
            }
        );
    }
}
