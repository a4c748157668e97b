/*
 * Dagger modules that hand each screen the arguments its activity was launched with. Each provider
 * takes the running activity from the graph, reads one extra from its intent and returns it.
 * Optional values come back as null, an empty string, false or 0 when the extra is missing.
 * Required ones use a hard cast or !!, so injection throws when the extra is absent or of another
 * type. Some keys are read by more than one module, such as "book", "Currency" and
 * "CashWalletBalance".
 */
package unnamed

import android.os.Bundle
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.ui.feed_detail.FeedDetailActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import dagger.Module
import dagger.Provides

// The values each screen's fragment is built with, read from the extras its activity was started
// with (the keys are the ones the activities' createIntent/newIntent put).

@Module
internal object AddCardModule {
    /**
     * The safe cast gives null both when "AddCardIntent" is missing and when it holds another
     * type, so the screen cannot tell these two cases apart.
     */
    @Provides @JvmStatic
    fun cardData(activity: AddCardActivity): CardData? = activity.intent.getSerializableExtra("AddCardIntent") as? CardData
}

@Module
internal object ChangePasswordModule {
    /**
     * Reads the "isShow" extra and gives false when the activity was started without it.
     */
    @Provides @JvmStatic
    fun shouldLogout(activity: ChangePasswordActivity): Boolean = activity.intent.getBooleanExtra("isShow", false)
}

@Module
internal object DeliveryModule {
    /**
     * Hard cast: a missing or non-Book "book" extra makes this provider throw, so injection fails
     * unless DeliveryActivity was started with one.
     */
    @Provides @JvmStatic
    fun book(activity: DeliveryActivity): Book = activity.intent.getSerializableExtra("book") as Book
}

@Module
internal object DocumentDetailModule {
    /**
     * The same rule applies to the "Document" extra: injection fails without it.
     */
    @Provides @JvmStatic
    fun document(activity: DocumentDetailActivity): Document = activity.intent.getSerializableExtra("Document") as Document
}

@Module
internal object EmergencyAddModule {
    /**
     * Null when no "contact" extra is present or when it is not an EmergencyContact.
     */
    @Provides @JvmStatic
    fun contact(activity: EmergencyAddActivity): EmergencyContact? =
        activity.intent.getSerializableExtra("contact") as? EmergencyContact
}

@Module
internal object FeedDetailModule {
    /**
     * getStringExtra returns null when the "url" extra is absent, and no default is applied here.
     */
    @Provides @JvmStatic
    fun url(activity: FeedDetailActivity): String? = activity.intent.getStringExtra("url")
}

@Module
internal object MarketFilterModule {
    /**
     * The filter travels under the key "FilterModel" and is read as FilterArgs; any other type
     * yields null.
     */
    @Provides @JvmStatic
    fun filter(activity: MarketFilterActivity): FilterArgs? = activity.intent.getSerializableExtra("FilterModel") as? FilterArgs
}

@Module
internal object EarningModule {
    /**
     * A missing "bundle" extra is replaced by a new empty Bundle, so consumers never receive null.
     */
    @Provides @JvmStatic
    fun bundle(activity: EarningActivity): Bundle = activity.intent.getBundleExtra("bundle") ?: Bundle()

    /**
     * Required: this throws during injection when "report" is missing or is not an EarningsReport.
     */
    @Provides @JvmStatic
    fun report(activity: EarningActivity): EarningsReport = activity.intent.getSerializableExtra("report") as EarningsReport
}

@Module
internal object ReportBookingDetailModule {
    /**
     * The "Currency" extra, or null when it is absent.
     */
    @Provides @JvmStatic
    fun currency(activity: ReportBookingDetailActivity): String? = activity.intent.getStringExtra("Currency")
}

@Module
internal object MarketPlaceDetailModule {
    /**
     * Reads the same "book" key as DeliveryModule, but here a missing or wrong-typed value gives
     * null instead of an exception.
     */
    @Provides @JvmStatic
    fun book(activity: MarketPlaceDetailActivity): Book? = activity.intent.getSerializableExtra("book") as? Book
}

@Module
internal object MessagesModule {
    /**
     * An absent "bookId" becomes an empty string, so the provided String is never null.
     */
    @Provides @JvmStatic
    fun bookId(activity: MessagesActivity): String = activity.intent.getStringExtra("bookId") ?: ""
}

@Module
internal object NoteModule {
    @Provides @JvmStatic
    fun note(activity: NoteActivity): Instruction? = activity.intent.getSerializableExtra("imageData") as? Instruction
}

@Module
internal object NotificationDetailModule {
    /**
     * Falls back to "new_notification" only when "notification" is null. If "notification" holds
     * some other type, the elvis does not fall back and the safe cast returns null.
     */
    @Provides @JvmStatic
    fun notification(activity: NotificationDetailActivity): Notification? =
        (activity.intent.getSerializableExtra("notification") ?: activity.intent.getSerializableExtra("new_notification")) as? Notification

    /**
     * The content id comes from the "campaignId" extra, or null when it is absent.
     */
    @Provides @JvmStatic
    fun contentId(activity: NotificationDetailActivity): String? = activity.intent.getStringExtra("campaignId")
}

@Module
internal object ReferralReportScreenModule {
    /**
     * Reads the "Currency" extra, the key ReportBookingDetailModule also uses, and gives an empty
     * string when it is absent.
     */
    @Provides @JvmStatic
    fun referralKey(activity: ReferralReportActivity): String = activity.intent.getStringExtra("Currency") ?: ""
}

@Module
internal object ScheduleModule {
    /**
     * The "routeModel" extra as a ScheduleItem, or null when it is missing or of another type.
     */
    @Provides @JvmStatic
    fun routeInfo(activity: ScheduleActivity): ScheduleItem? = activity.intent.getSerializableExtra("routeModel") as? ScheduleItem
}

@Module
internal object ScheduleDetailModule {
    /**
     * An empty string when "tripId" is absent.
     */
    @Provides @JvmStatic
    fun tripId(activity: ScheduleDetailActivity): String = activity.intent.getStringExtra("tripId") ?: ""

    /**
     * The "from" extra, or 0 when it is absent.
     */
    @Provides @JvmStatic
    fun callMode(activity: ScheduleDetailActivity): Int = activity.intent.getIntExtra("from", 0)
}

@Module
internal object TopupCustomerModule {
    /**
     * The "CreditBalance" extra as AccountInfo, or null when it is missing or of another type.
     */
    @Provides @JvmStatic
    fun accountInfo(activity: TopupCustomerActivity): AccountInfo? = activity.intent.getSerializableExtra("CreditBalance") as? AccountInfo
}

@Module
internal object TripDetailModule {
    /**
     * The booking id is stored under "eventAssignReservation"; an empty string when it is absent.
     */
    @Provides @JvmStatic
    fun bookId(activity: TripDetailActivity): String = activity.intent.getStringExtra("eventAssignReservation") ?: ""
}

@Module
internal object WithDrawModule {
    /**
     * Uses the same "CashWalletBalance" key as CashWalletModule, but is optional here: null
     * instead of an exception.
     */
    @Provides @JvmStatic
    fun cashWallet(activity: com.ralvalix.driver.ui.withdraw.WithDrawActivity): CashWalletData? =
        activity.intent.getSerializableExtra("CashWalletBalance") as? CashWalletData
}

@Module
internal object ReportFareDetailModule {
    /**
     * Hands parsing to ReportFareDetailActivity.getFilter; the !! makes injection throw if that
     * returns null.
     */
    @Provides @JvmStatic
    fun filter(activity: com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity): ReportFilter =
        com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity.getFilter(activity.intent)!!
}

@Module
internal object CashWalletModule {
    /**
     * Required: injection throws when "CashWalletBalance" is missing or is not CashWalletData.
     */
    @Provides @JvmStatic
    fun cashWallet(activity: CashWalletActivity): CashWalletData = activity.intent.getSerializableExtra("CashWalletBalance") as CashWalletData
}
