/*
 * A Dagger module that supplies the Receipt passed to ReceiptDetailActivity in its launch intent
 * under the "ReceiptIntent" serializable extra.
 */
package unnamed

import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReceiptIntentModule {

    @Module
    companion object ReceiptProvider {

        @Provides
        @JvmStatic
        fun provideReceipt(activity: ReceiptDetailActivity): Receipt {
            // If the extra is missing or holds another type, the non-null cast throws instead of
            // returning.
            return activity.intent.getSerializableExtra("ReceiptIntent") as Receipt
        }
    }
}
