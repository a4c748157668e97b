/*
 * Runs a two-step face mask flow in the single container flContainer: an intro step
 * (FaceMaskIntroFragment), then the main step (FaceMaskFragment). The view model's step LiveData
 * decides which one is shown. getShouldShowFirstStep picks the starting fragment only when the
 * container is empty, so it is not used after a restore. Both show methods do nothing when the
 * requested fragment is already in the container, so repeated step values do not stack copies.
 */
package com.ralvalix.driver.ui.facemask;

import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;

import unnamed.FaceMaskFragment;
import unnamed.FaceMaskIntroFragment;
import unnamed.FaceMaskViewModel;
import unnamed.FragmentHelper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

public final class FaceMaskActivity extends AppActivity2<FaceMaskViewModel> {

   /**
    * Static accessors through which the anonymous step observer calls the show methods.
    */
   public static final void access$showFirstFragment(FaceMaskActivity activity) {
      activity.showFirstFragment();
   }

   public static final void access$showSecondFragment(FaceMaskActivity activity) {
      activity.showSecondFragment();
   }

   public final void showFirstFragment() {
      if(this.isShowing(FaceMaskIntroFragment.class)) {
         return;
      }
      FragmentHelper.addFragment(this, new FaceMaskIntroFragment(), com.mivitra.coastcabdriver.R.id.flContainer);
   }

   public final void showSecondFragment() {
      if(this.isShowing(FaceMaskFragment.class)) {
         return;
      }
      FragmentHelper.addFragment(this, new FaceMaskFragment(), com.mivitra.coastcabdriver.R.id.flContainer);
   }

   /**
    * isInstance is false for null, so an empty container counts as showing neither class.
    */
   private boolean isShowing(Class<?> fragmentClass) {
      Fragment current = this.getSupportFragmentManager().findFragmentById(com.mivitra.coastcabdriver.R.id.flContainer);
      return fragmentClass.isInstance(current);
   }

   @Override
   public Class<FaceMaskViewModel> getViewModelClass() {
      return FaceMaskViewModel.class;
   }

   @Override
   public int getLayoutResId() {
      return com.mivitra.coastcabdriver.R.layout.fragment_container;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FaceMaskViewModel viewModel = this.getViewModel();
      // Step 1 shows the first fragment, any other step the second one
      Observer<Integer> stepObserver = new Observer<Integer>() {
         @Override
         public final void onChanged(Integer step) {
            if(step != null && step == 1) {
               FaceMaskActivity.access$showFirstFragment(FaceMaskActivity.this);
            } else {
               FaceMaskActivity.access$showSecondFragment(FaceMaskActivity.this);
            }

         }
      };
      // LiveData delivers to this observer only once the activity is at least started, so a value
      // it already holds arrives after the starting fragment below is added, and isShowing then
      // stops a duplicate.
      viewModel.getStepLiveData().observe(this, stepObserver);
      viewModel = this.getViewModel();
      if(this.getSupportFragmentManager().findFragmentById(com.mivitra.coastcabdriver.R.id.flContainer) != null) {
         return;
      }
      if(viewModel.getShouldShowFirstStep()) {
         this.showFirstFragment();
      } else {
         this.showSecondFragment();
      }

   }
}
