/*
 * Fragment with three tabs, where a radio group and a non-swipeable ViewPager each switch the
 * other. onViewCreated runs setupRadioButtons, which then builds the pager. It also observes two
 * view-model flags that put a red dot on the schedule or request button. Whether the request and
 * preferred buttons are visible depends on two view-model flags read once during setup. Every view
 * is looked up by id through getView() each time it is used, so the listeners assume the
 * fragment's view still exists.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivitra.coastcabdriver.R;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class IntercityFragment extends BaseFragment<DispatchViewModel> {

    /**
     * Set once in the constructor and returned by getLayoutId.
     */
    public final int layoutId;

    @Inject
    public IntercityFragment() {
        layoutId = R.layout.intercity_frag;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    // Three pages: schedule, request and preferred, kept in sync with the radio buttons.
    @SuppressLint("InflateParams")
    public final void setupViewPager() {
        // The child fragment manager makes the page fragments belong to this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        IntercityPagerAdapter mPagerAdapter = new IntercityPagerAdapter(fragmentManager);
        ViewPager pager = getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager);
        // An offscreen limit of 3 keeps all three pages alive, so switching tabs does not recreate
        // their fragments.
        pager.setOffscreenPageLimit(3);
        // Casts the same pager to the library ViewPager subtype to turn swiping off. Page changes
        // then come from the radio listener's setCurrentItem calls.
        com.mivitra.lib.ui.ViewPager pager1 = getView() == null ? null : (com.mivitra.lib.ui.ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager1);
        pager1.setAllowSwipe(false);
        ViewPager pager2 = getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager2);
        pager2.setAdapter(mPagerAdapter);
        ViewPager pager3 = getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager3);
        // Starts on the schedule page, which matches the schedule button checked earlier in
        // setupRadioButtons.
        pager3.setCurrentItem(0);
        ViewPager pager4 = getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager4);
        PagerAdapter adapter = pager4.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();

        ViewPager pager5 = getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager);
        Intrinsics.checkNotNull(pager5);
        // Mirrors page changes back onto the radio group by checking the button for the new
        // position. Positions outside 0 to 2 do nothing.
        pager5.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbSchedule)).setChecked(true);
                        break;
                    case 1:
                        (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbRequest)).setChecked(true);
                        break;
                    case 2:
                        (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbPreferred)).setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads both view-model flags once. Button visibility comes from those values and is not
     * refreshed here later.
     */
    public final void setupRadioButtons() {
        DispatchViewModel dispatchViewModel = getViewModel();
        Intrinsics.checkNotNull(dispatchViewModel);
        boolean isCountryLoaded = dispatchViewModel.isCountryLoaded();
        DispatchViewModel dispatchViewModel2 = getViewModel();
        Intrinsics.checkNotNull(dispatchViewModel2);
        boolean isLocationOn = dispatchViewModel2.isLocationOn();

        if (isCountryLoaded) {
            ViewUtils.show(getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbRequest));
        } else {
            ViewUtils.hide(getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbRequest));
        }
        if (isLocationOn) {
            ViewUtils.show(getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbPreferred));
        } else {
            ViewUtils.hide(getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbPreferred));
        }
        // When neither the request nor the preferred button is shown, the whole radio container is
        // hidden, leaving only schedule.
        if (!isLocationOn && !isCountryLoaded) ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.viewRadio));
        (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbSchedule)).setChecked(true);
        (getView() == null ? null : (RadioGroup) getView().findViewById(ViewIds.rdgAddress)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button selects its page (schedule 0, request 1, preferred 2) and toggles
                // view1 and view2. Preferred shows view1, schedule shows view2, and request hides
                // both.
                switch (i) {
                    case R.id.rdbPreferred:
                        ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.view1));
                        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.view2));
                        (getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager)).setCurrentItem(2);
                        break;
                    case R.id.rdbRequest:
                        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.view1));
                        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.view2));
                        (getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager)).setCurrentItem(1);
                        break;
                    case R.id.rdbSchedule:
                        ViewUtils.hide(getView() == null ? null : getView().findViewById(ViewIds.view1));
                        ViewUtils.show(getView() == null ? null : getView().findViewById(ViewIds.view2));
                        (getView() == null ? null : (ViewPager) getView().findViewById(ViewIds.pager)).setCurrentItem(0);
                        break;
                }
            }
        });
        // The schedule button is checked before the group listener is attached, so that check
        // triggers no page switch. setupViewPager then sets page 0 itself.
        setupViewPager();
    }

    /**
     * Creates a new fragment on each getItem call. Any position past 2 also gets a
     * PreferredFragment, although getCount keeps positions in the range 0 to 2.
     */
    public final class IntercityPagerAdapter extends BasePagerAdapter<Fragment> {

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    ScheduleFragment dispatchScheduleFragment = new ScheduleFragment();
                    return dispatchScheduleFragment;
                case 1:
                    IntercityRequestFragment intercityRequestFragment = new IntercityRequestFragment();
                    return intercityRequestFragment;
                case 2:
                    PreferredFragment dispatchJobSetFrag = new PreferredFragment();
                    return dispatchJobSetFrag;
            }
            PreferredFragment dispatchJobSetFrag = new PreferredFragment();
            return dispatchJobSetFrag;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // No page titles are provided.
            return null;
        }

        public IntercityPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
            Intrinsics.checkNotNullParameter(mFragmentManager, "mFragmentManager");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
        // Also builds the pager, through the last call inside setupRadioButtons.
        setupRadioButtons();

        DispatchViewModel model = getViewModel();
        Intrinsics.checkNotNull(model);
        DispatchViewModel mViewModel = getViewModel();
        Intrinsics.checkNotNull(mViewModel);
        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed.
        // TRUE puts a red dot in the right drawable slot of the schedule button. FALSE or null
        // clears all drawables.
        mViewModel.getLoadingState2().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean t) {
                if (Intrinsics.areEqual(t, Boolean.TRUE)) {
                    (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbSchedule)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0);
                } else {
                    (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbSchedule)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }
        });
        // Same red-dot handling for the request button, driven by the check-requested state.
        model.getCheckRequestedState3().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean t) {
                if (Intrinsics.areEqual(t, Boolean.TRUE)) {
                    (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbRequest)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0);
                } else {
                    (getView() == null ? null : (RadioButton) getView().findViewById(ViewIds.rdbRequest)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }
}
