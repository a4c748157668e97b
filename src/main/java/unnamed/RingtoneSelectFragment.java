/*
 * Lets the user pick one of eleven sounds from a radio group, preview each by tapping it, and save
 * the choice. onViewCreated labels the buttons and gives each one a click handler that plays its
 * numbered sound through the RingtonePrefs singleton. It then checks the button that matches the
 * view model's stored ringtone. The save menu item stops playback, stores the checked number in
 * the view model, returns it to the host activity as the "ringtone" extra, and finishes the
 * activity. Sounds are numbered 1 to 11 throughout, and labels, playback, storage and the result
 * all use the same number.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivitra.coastcabdriver.R;

import javax.inject.Inject;

public final class RingtoneSelectFragment extends BaseFragment<RingtoneViewModel> {
    public final int layoutId;

    /**
     * Injectable no-argument constructor; it fixes layoutId to the ringtone layout, which
     * getLayoutResId then returns unchanged.
     */
    @Inject
    public RingtoneSelectFragment() {
        this.layoutId = R.layout.ringtone_frag;
    }

    @Override
    public int getLayoutResId() {
        return this.layoutId;
    }

    /**
     * Stops any preview started by tapping a button, then leaves the back handling and its return
     * value to the base class.
     */
    @Override
    public boolean onBackPressed() {
        RingtonePrefs ringtonePrefs = RingtonePrefs.INSTANCE;
        ringtonePrefs.stop();
        return super.onBackPressed();
    }

    /**
     * Maps the checked radio button to its sound number; for example, a checked rbSound10 gives
     * 10. It needs the fragment's view to exist, because getView() is null before the view is
     * created and after it is destroyed, and the lookup would then throw.
     */
    public final int getSelectedSound() {
        View view = this.getView();
        // The cases are in no numeric order, and each id maps to the number in its name. Adding a
        // sound means adding a case here and another in the restore switch in onViewCreated.
        switch (((RadioGroup)view.findViewById(ViewIds.rdgSounds)).getCheckedRadioButtonId()) {
            case R.id.rbSound7:
                return 7;

            case R.id.rbSound6:
                return 6;

            case R.id.rbSound5:
                return 5;

            case R.id.rbSound4:
                return 4;

            case R.id.rbSound3:
                return 3;

            case R.id.rbSound2:
                return 2;

            case R.id.rbSound11:
                return 11;

            case R.id.rbSound10:
                return 10;

            case R.id.rbSound9:
                return 9;

            case R.id.rbSound8:
                return 8;

            case R.id.rbSound1:
                return 1;

            // Reached when no button is checked, since getCheckedRadioButtonId then reports -1,
            // and also for any id not listed above.
            default:
                return -1;
        }
    }

    /**
     * Plays sound index as a preview. requireContext throws IllegalStateException if the fragment
     * is not attached, so call this only while it is attached, as the button handlers do.
     */
    public final void playSound(int index) {
        RingtonePrefs ringtonePrefs = RingtonePrefs.INSTANCE;
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        ringtonePrefs.play(context, index);
    }

    /**
     * Reads the checked button at call time and writes its number, possibly -1, to the view model;
     * checkNotNull throws if no view model is set.
     */
    public final void saveSelection() {
        RingtoneViewModel viewModel = this.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setRingtone(this.getSelectedSound());
    }

    /**
     * Adds the save action to the menu before calling the base implementation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_save, menu);
        menu.findItem(R.id.actionSave);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Playback is stopped before the item id is checked, so this happens for every menu item,
     * whether it is save or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        RingtonePrefs ringtonePrefs = RingtonePrefs.INSTANCE;
        ringtonePrefs.stop();
        if (item.getItemId() == R.id.actionSave) {
            this.saveSelection();
            // getSelectedSound is read again rather than reused. Nothing changes the checked
            // button between the two calls, so the extra always matches the saved value.
            Intent intent = (new Intent()).putExtra("ringtone", this.getSelectedSound());
            Activity activity = this.getActivity();
            if (activity != null) {
                // -1 is Activity.RESULT_OK. Both steps check getActivity() for null because a
                // detached fragment has no activity; in that case nothing is returned or finished,
                // but the selection is already saved.
                activity.setResult(-1, intent);
            }

            activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Labels the buttons, wires their preview handlers, then checks the stored choice. rbSound1
     * gets the default-sound string and the others get sound_x with their number; for example,
     * rbSound4 shows sound_x formatted with "4".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment gets no options-menu callbacks, so neither the save
        // action nor its result handling would run.
        this.setHasOptionsMenu(true);
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound1)).setText(this.getString(R.string.sound_default));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound2)).setText(this.getString(R.string.sound_x, "2"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound3)).setText(this.getString(R.string.sound_x, "3"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound4)).setText(this.getString(R.string.sound_x, "4"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound5)).setText(this.getString(R.string.sound_x, "5"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound6)).setText(this.getString(R.string.sound_x, "6"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound7)).setText(this.getString(R.string.sound_x, "7"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound8)).setText(this.getString(R.string.sound_x, "8"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound9)).setText(this.getString(R.string.sound_x, "9"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound10)).setText(this.getString(R.string.sound_x, "10"));
        ((RadioButton)this.getView().findViewById(ViewIds.rbSound11)).setText(this.getString(R.string.sound_x, "11"));
        // Each of the eleven buttons gets its own handler with a fixed number, from 1 for rbSound1
        // to 11 for rbSound11. soundButton is reused for each lookup, and
        // checkNotNullExpressionValue throws if a button is missing from the layout.
        View soundButton = this.getView().findViewById(ViewIds.rbSound1);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound1");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                // Bridges the untyped Function1 call: it casts the argument to View, runs the
                // typed handler and returns Unit as Kotlin expects.
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // Tapping only previews the sound; the radio button's checked state changes as
                // usual, but nothing is stored until save.
                RingtoneSelectFragment.this.playSound(1);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound2);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound2");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(2);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound3);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound3");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(3);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound4);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound4");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(4);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound5);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound5");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(5);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound6);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound6");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(6);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound7);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound7");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(7);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound8);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound8");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(8);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound9);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound9");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(9);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound10);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound10");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(10);
            }
        }));
        soundButton = this.getView().findViewById(ViewIds.rbSound11);
        Intrinsics.checkNotNullExpressionValue(soundButton, "rbSound11");
        ViewUtils.onClick(soundButton, (Function1)(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                RingtoneSelectFragment.this.playSound(11);
            }
        }));
        // Restores the stored choice after the click handlers are attached; checkNotNull throws if
        // no view model is set.
        RingtoneViewModel viewModel = this.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Values 2 to 11 check the matching button. A value of 1, and any value outside 2 to 11,
        // falls to default and checks rbSound1; for example, a stored 0 or -1 shows sound 1 as
        // selected.
        switch (viewModel.getRingtone()) {
            case 2:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound2)).setChecked(true);
                break;
            case 3:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound3)).setChecked(true);
                break;
            case 4:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound4)).setChecked(true);
                break;
            case 5:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound5)).setChecked(true);
                break;
            case 6:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound6)).setChecked(true);
                break;
            case 7:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound7)).setChecked(true);
                break;
            case 8:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound8)).setChecked(true);
                break;
            case 9:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound9)).setChecked(true);
                break;
            case 10:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound10)).setChecked(true);
                break;
            case 11:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound11)).setChecked(true);
                break;
            default:
                ((RadioButton)this.getView().findViewById(ViewIds.rbSound1)).setChecked(true);
        }
    }
}
