package unnamed

import android.view.View

/** One item row of an order (see PackageItemViewFactory); [view] is what goes into the list. */
class PackageItemView(val item: PackageItem, val view: View)
