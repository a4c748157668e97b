/*
 * Shared, stateless listener that hides the loading indicator whenever the crop view reports an
 * image configuration change.
 */
package com.ralvalix.driver.ui.main.more.profile;

import com.steelkiwi.cropiwa.config.ConfigChangeListener;
import unnamed.ViewUtils;

public final class CropDoneListener implements ConfigChangeListener {

   public static final CropDoneListener INSTANCE = new CropDoneListener();

   @Override
   public final void onConfigChanged() {
      ViewUtils.hideLoading();
   }
}
