/*
 * Shows where a booking is by hosting BookLocationFragment in contentFrame, with BooksViewModel as
 * the view model type given to the base activity. Callers build the launch intent with newIntent,
 * which stores the Book under the "book" extra. The fragment is added only on a fresh start.
 */
package com.ralvalix.driver.ui.bookings.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.driver.AppActivity2;

import unnamed.Book;
import unnamed.BookLocationFragment;
import unnamed.BooksViewModel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FragmentHelper;

public final class BookLocationActivity extends AppActivity2<BooksViewModel> {

   public static final BookLocationActivity.Companion Companion = new BookLocationActivity.Companion(null);

   @Override
   public Class<BooksViewModel> getViewModelClass() {
      return BooksViewModel.class;
   }

   @Override
   public int getLayoutResId() {
      return com.mivitra.coastcabdriver.R.layout.book_location_act;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Add the location fragment only once; after recreation it is restored by the fragment manager
      if(this.getSupportFragmentManager().findFragmentById(com.mivitra.coastcabdriver.R.id.contentFrame) == null) {
         FragmentHelper.addFragment(this, new BookLocationFragment(), com.mivitra.coastcabdriver.R.id.contentFrame);
      }

   }

   /**
    * The intent that shows the route of [book].
    */
   public static Intent newIntent(Context context, Book book) {
      // Static entry point that delegates to the shared Companion instance, so both call styles
      // build the same intent.
      return Companion.newIntent(context, book);
   }

   public static final class Companion {

      public Companion() {
      }

      public final Intent newIntent(Context context, Book book) {
         // The Book goes in as an extra keyed "book", so Book must be a type putExtra accepts,
         // such as Parcelable or Serializable.
         Intent result = new Intent(context, BookLocationActivity.class);
         result.putExtra("book", book);
         return result;
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
