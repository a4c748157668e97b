package com.ralvalix.driver.ui.main.more.profile;

import unnamed.CropDoneCallback;
import unnamed.ViewUtils;

/**
 * A single shared instance whose only job is to hide the loading indicator.
 */
public final class CropDoneListener implements CropDoneCallback {

   public static final CropDoneListener INSTANCE = new CropDoneListener();

   @Override
   public final void onDone() {
      ViewUtils.hideLoading();
   }
}
