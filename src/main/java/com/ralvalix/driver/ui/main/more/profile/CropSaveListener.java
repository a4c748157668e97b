/*
 * Handles a finished crop for CropActivity. While the output file is too large, it crops again
 * into the same Uri at a lower JPEG quality; otherwise it returns the result and closes the
 * activity.
 */
package com.ralvalix.driver.ui.main.more.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import unnamed.ViewIds;
import unnamed.ViewUtils;

public final class CropSaveListener implements CropIwaView.CropSaveCompleteListener {
   public final File file;
   public final CropActivity activity;

   @Override
   public final void onCroppedRegionSaved(Uri uri) {
      // Crop again with lower quality while the saved file is larger than 2 MB
      if(this.file.length() / 1024 / 1024.0F > 2.0F && CropActivity.access$getQuality$p(this.activity) > 20) {
         CropActivity.access$setQuality$p(this.activity, CropActivity.access$getQuality$p(this.activity) - 10);
         CropIwaView cropView = (CropIwaView)this.activity.findViewById(ViewIds.crop_view);
         Uri imageUri = CropActivity.access$getImageUri$p(this.activity);
         CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(imageUri);
         builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
         builder.setQuality(CropActivity.access$getQuality$p(this.activity));
         CropIwaSaveConfig config = builder.build();
         cropView.crop(config);
      } else {
         ViewUtils.hideLoading();
         Intent result = new Intent();
         result.putExtra("data", uri);
         result.putExtra("file", this.file.getAbsolutePath());
         // -1 is Activity.RESULT_OK. The caller gets the saved Uri under "data" and the file's
         // absolute path under "file".
         this.activity.setResult(-1, result);
         this.activity.finish();
      }

   }

   public CropSaveListener(File file, CropActivity activity) {
      this.file = file;
      this.activity = activity;
   }
}
