/*
 * Shows package details for a Book. createIntent stores the book, an optional index and an isFood
 * flag as extras, and the companion helpers read the book and flag back. onCreate sets the title
 * and creates the fragment itself instead of taking it from injection.
 */
package com.ralvalix.driver.ui.deliverypackageinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import unnamed.Book
import unnamed.FragmentHelper
import unnamed.PackageInfoFragment
import unnamed.PackageInfoViewModel

class PackageInfoActivity : AppActivity2<PackageInfoViewModel>() {

    companion object {
        fun getBookFromIntent(intent: Intent): Book {
            // The cast to non-null Book throws when the intent has no "book" extra.
            return intent.getSerializableExtra("book") as Book
        }

        /**
         * index is nullable and is stored as given; isFood defaults to false.
         */
        fun createIntent(context: Context, book: Book, index: Int?, isFood: Boolean = false): Intent {
            val intent = Intent(context, PackageInfoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("book", book)
            intent.putExtra("isFood", isFood)
            intent.putExtra("index", index)
            return intent
        }

        /**
         * Returns false when the extra is absent.
         */
        fun isFoodFromIntent(intent: Intent) = intent.getBooleanExtra("isFood", false)
    }

    override fun getViewModelClass(): Class<PackageInfoViewModel> {
        return PackageInfoViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        // Reuses the delivery screen's layout, which must provide the contentFrame container used
        // below.
        return R.layout.delivery_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.package_details)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // A fresh PackageInfoFragment is built here, and only when no restored fragment
            // already fills the container.
            FragmentHelper.addFragment(this, PackageInfoFragment(), R.id.contentFrame)
        }
    }
}
