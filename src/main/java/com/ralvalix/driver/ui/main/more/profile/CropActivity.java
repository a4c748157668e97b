/*
 * Lets the user crop an image, passed in as a Uri extra, with CropIwaView, and returns the saved
 * crop to the caller. onCreate makes a new file in the app's images directory and uses a
 * FileProvider Uri for it as the save target. The Done menu item starts a JPEG crop whose settings
 * depend on the fromNote flag. CropSaveListener then checks the file size, may crop again at a
 * lower quality through the quality field, and finishes with the result. A loading indicator
 * covers image loading and saving.
 */
package com.ralvalix.driver.ui.main.more.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.mivitra.coastcabdriver.R;
import com.steelkiwi.cropiwa.CropIwaView;

import java.io.File;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ViewIds;
import unnamed.ViewUtils;

public final class CropActivity extends BaseActivity {

   public static final CropActivity.Companion Companion = new CropActivity.Companion(null);
   /**
    * FileProvider Uri of the output file created in onCreate. Every save writes here, including
    * the size-driven re-crops.
    */
   public Uri imageUri;
   /**
    * JPEG quality used for note crops and for re-crops. CropSaveListener lowers it in steps of 10.
    */
   public int quality = 100;
   /**
    * Read from the "fromNote" extra. When true, the overlay's dynamic crop is off and the save
    * keeps full size. When false, the save is 70×70.
    */
   public boolean fromNote;

   /**
    * Static accessors that CropSaveListener uses to read imageUri and to read and lower quality.
    */
   public static final int access$getQuality$p(CropActivity activity) {
      return activity.quality;
   }

   public static final Uri access$getImageUri$p(CropActivity activity) {
      return activity.imageUri;
   }

   public static final void access$setQuality$p(CropActivity activity, int quality) {
      activity.quality = quality;
   }

   public static final class Companion {

      public Companion() {
      }

      public final Intent newIntent(Context context, Uri imageUri, boolean fromNote) {
         // The source Uri goes under a fixed string key, and onCreate reads it back with the same
         // literal. The flag goes under "fromNote".
         Intent result = (new Intent(context, CropActivity.class)).putExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg", imageUri).putExtra("fromNote", fromNote);
         return result;
      }

      /**
       * Mask bit 4 marks fromNote as left out. For example, mask 4 makes it false whatever value
       * was passed.
       */
      public static Intent newIntent$default(CropActivity.Companion companion, Context context, Uri imageUri, boolean fromNote, int mask, Object handler) {
         if((mask & 4) != 0) {
            fromNote = false;
         }

         return companion.newIntent(context, imageUri, fromNote);
      }

      /**
       * With no name given, the file is named by the current time in milliseconds plus ".png",
       * e.g. 123456789.png. Only a File object is built here; nothing is written to disk.
       */
      public final File createImageFile(Context context, String fileName) {
         File dir = getImagesDir(context);
         String name = fileName;
         if(fileName == null) {
            StringBuilder builder = new StringBuilder();
            name = builder.append(System.currentTimeMillis()).append(".png").toString();
         }

         return new File(dir, name);
      }

      /**
       * Mask bit 2 replaces fileName with null, which gives a timestamped name.
       */
      public static File createImageFile$default(CropActivity.Companion companion, Context context, String fileName, int mask, Object handler) {
         if((mask & 2) != 0) {
            fileName = null;
         }

         return companion.createImageFile(context, fileName);
      }

      /**
       * Uses the same timestamp naming in the images directory, with an .m4p extension.
       */
      public final File createVideoFile(Context context) {
         File dir = getImagesDir(context);
         StringBuilder builder = new StringBuilder();
         return new File(dir, builder.append(System.currentTimeMillis()).append(".m4p").toString());
      }

      /**
       * A null file means a new timestamped image file. FileProvider needs the authority to match
       * a provider declared for the app.
       */
      public final Uri getUriForFile(Context context, File file) {
         File target;
         if(file == null) {
            target = this.createImageFile(context, null);
         } else {
            target = file;
         }

         Uri uri = FileProvider.getUriForFile(context, "com.mivitra.coastcabdriver.provider", target);
         return uri;
      }

      /**
       * Mask bit 2 replaces file with null, which leads to a new image file.
       */
      public static Uri getUriForFile$default(CropActivity.Companion companion, Context context, File file, int mask, Object handler) {
         if((mask & 2) != 0) {
            file = null;
         }

         return companion.getUriForFile(context, file);
      }

      // Returns null when the images directory cannot be created
      public final File getImagesDir(Context context) {
         File dir = new File(context.getFilesDir(), "images");
         return !dir.exists() && !dir.mkdirs()?null:dir;
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.crop_activity);
      this.setSupportActionBar((Toolbar)this.findViewById(ViewIds.toolbar));
      this.setTitle("");
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      // Source image to crop, read with the same key that newIntent wrote.
      Uri sourceUri = (Uri)this.getIntent().getParcelableExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
      // The destination is set up before any crop, so CropSaveListener measures the same File that
      // the crop writes through imageUri.
      File file = Companion.createImageFile(this, null);
      this.imageUri = Companion.getUriForFile(this, file);
      this.fromNote = this.getIntent().getBooleanExtra("fromNote", false);
      if(this.fromNote) {
         CropIwaOverlayConfig settings = ((CropIwaView)this.findViewById(ViewIds.crop_view)).configureOverlay();
         settings.setDynamicCrop(false);
         settings.apply();
      }

      // Loading stays visible until CropDoneListener hides it on an image config change. The save
      // listener gets the output file so it can check its size, and an error closes the screen
      // without setting a result.
      ViewUtils.showLoading(this);
      ((CropIwaView)this.findViewById(ViewIds.crop_view)).configureImage().addConfigChangeListener(CropDoneListener.INSTANCE);
      ((CropIwaView)this.findViewById(ViewIds.crop_view)).setImageUri(sourceUri);
      ((CropIwaView)this.findViewById(ViewIds.crop_view)).setCropSaveCompleteListener(new CropSaveListener(file, this));
      ((CropIwaView)this.findViewById(ViewIds.crop_view)).setErrorListener(new CropIwaView.ErrorListener() {
         @Override
         public final void onError(Throwable error) {
            CropActivity.this.finish();
         }
      });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.action_done, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Both branches crop into imageUri as JPEG. The outcome arrives in CropSaveListener, which
      // hides the loading shown here.
      if(item.getItemId() == R.id.actionDone) {
         ViewUtils.showLoading(this);
         if(this.fromNote) {
            CropIwaView cropView = (CropIwaView)this.findViewById(ViewIds.crop_view);
            CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(this.imageUri);
            builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
            builder.setQuality(this.quality);
            CropIwaSaveConfig config = builder.build();
            cropView.crop(config);
         } else {
            CropIwaView cropView = (CropIwaView)this.findViewById(ViewIds.crop_view);
            CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(this.imageUri);
            builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
            // This branch fixes the output at 70×70 and quality 80 instead of using the quality
            // field.
            builder.setSize(70, 70);
            builder.setQuality(80);
            CropIwaSaveConfig config = builder.build();
            cropView.crop(config);
         }

         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }
}
