/*
 * Builds the class-keyed map of injector factories that dagger.android consults when an activity,
 * fragment or service asks to be injected. Three entries bind by hand the factories of the
 * subcomponents listed in the @Module annotation. Every other entry is a
 * @ContributesAndroidInjector method, for which Dagger generates a subcomponent keyed by the
 * method's return type. A modules list on an entry installs those modules in that one subcomponent
 * only. Injecting a class that has no entry here fails at run time, when injection is asked for,
 * not at build time.
 */
package unnamed

import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * One injector entry per screen. Each activity gets its own subcomponent; the fragments that an activity
 * builds through `Lazy<XFragment>` are created inside it, so the extra modules that feed fragment fields
 * from the starting intent (ScreenIntentModules.kt) are listed on the activity that hosts them.
 */
@Module(subcomponents = [SignInSubcomponent::class, LocationAdviceSubcomponent::class, DriverSubcomponent::class])
internal abstract class ScreenBindingModule {

    // The three hand-written subcomponents of the first commit.
    @Binds
    @IntoMap
    @ClassKey(SignInActivity::class)
    abstract fun signInInjector(factory: SignInSubcomponent.SignInSubcomponentFactory): AndroidInjector.Factory<*>

    /**
     * LocationAdviceActivity resolves to LocationAdviceSubcomponent's factory. That subcomponent
     * is installed as a child through the annotation's subcomponents list, which is what lets its
     * factory be bound here.
     */
    @Binds
    @IntoMap
    @ClassKey(LocationAdviceActivity::class)
    abstract fun locationAdviceInjector(factory: LocationAdviceSubcomponent.LocationAdviceSubcomponentFactory): AndroidInjector.Factory<*>

    /**
     * This is the only hand-bound entry keyed by a fragment. DeliveryCompletedFragment gets its
     * members from DriverSubcomponent's Factory, which must therefore be an
     * AndroidInjector.Factory for it. The lookup uses the exact class, so a subclass of that
     * fragment would need its own entry.
     */
    @Binds
    @IntoMap
    @ClassKey(DeliveryCompletedFragment::class)
    abstract fun deliveryCompletedInjector(factory: DriverSubcomponent.Factory): AndroidInjector.Factory<*>

    /**
     * Dagger generates a subcomponent and its factory from this method alone; the return type is
     * the key and must be a concrete class. With no modules listed, BankingInfoActivity sees only
     * the parent component's bindings. A class may be keyed once in this map, and a second entry
     * for the same class is a build error.
     */
    @ContributesAndroidInjector
    abstract fun bankingInfoActivity(): com.ralvalix.driver.ui.banking_info.BankingInfoActivity

    @ContributesAndroidInjector
    abstract fun bookLocationActivity(): com.ralvalix.driver.ui.bookings.location.BookLocationActivity

    /**
     * AddCardModule is installed only in AddCardActivity's generated subcomponent, so its bindings
     * are not visible to other screens. A binding that two screens need must be listed on both or
     * provided by the parent.
     */
    @ContributesAndroidInjector(modules = [AddCardModule::class])
    abstract fun addCardActivity(): com.ralvalix.driver.ui.card.AddCardActivity

    @ContributesAndroidInjector(modules = [ChangePasswordModule::class])
    abstract fun changePasswordActivity(): com.ralvalix.driver.ui.change_password.ChangePasswordActivity

    @ContributesAndroidInjector(modules = [DeliveryModule::class])
    abstract fun deliveryActivity(): com.ralvalix.driver.ui.delivery.DeliveryActivity

    @ContributesAndroidInjector
    abstract fun packageInfoActivity(): com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity

    /**
     * DispatchActivity and DispatchGroupActivity each need their own entry, because the lookup
     * uses the runtime class of the object being injected; sharing a base class shares no
     * injector.
     */
    @ContributesAndroidInjector
    abstract fun dispatchActivity(): com.ralvalix.driver.ui.dipatching.DispatchActivity

    @ContributesAndroidInjector
    abstract fun dispatchGroupActivity(): com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity

    @ContributesAndroidInjector
    abstract fun documentsActivity(): com.ralvalix.driver.ui.documents.DocumentsActivity

    /**
     * DocumentDetailModule reaches DocumentDetailActivity but not DocumentsActivity, which has no
     * modules list.
     */
    @ContributesAndroidInjector(modules = [DocumentDetailModule::class])
    abstract fun documentDetailActivity(): com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity

    @ContributesAndroidInjector
    abstract fun emergencyActivity(): com.ralvalix.driver.ui.emergency.EmergencyActivity

    @ContributesAndroidInjector(modules = [EmergencyAddModule::class])
    abstract fun emergencyAddActivity(): com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity

    @ContributesAndroidInjector
    abstract fun eventsActivity(): com.ralvalix.driver.ui.events.EventsActivity

    @ContributesAndroidInjector
    abstract fun faceMaskActivity(): com.ralvalix.driver.ui.facemask.FaceMaskActivity

    @ContributesAndroidInjector(modules = [FeedDetailModule::class])
    abstract fun feedDetailActivity(): com.ralvalix.driver.ui.feed_detail.FeedDetailActivity

    @ContributesAndroidInjector
    abstract fun fleetActivity(): com.ralvalix.driver.ui.fleetinfo.FleetActivity

    @ContributesAndroidInjector
    abstract fun historyActivity(): com.ralvalix.driver.ui.history.HistoryActivity

    @ContributesAndroidInjector
    abstract fun launcherActivity(): com.ralvalix.driver.ui.launcher.LauncherActivity

    @ContributesAndroidInjector
    abstract fun locationActivity(): com.ralvalix.driver.ui.location.LocationActivity

    /**
     * MainActivity lists no module, so fragments it builds inside its subcomponent can use only
     * bindings inherited from the parent component.
     */
    @ContributesAndroidInjector
    abstract fun mainActivity(): com.ralvalix.driver.ui.main.MainActivity

    @ContributesAndroidInjector
    abstract fun aboutActivity(): com.ralvalix.driver.ui.main.more.about.AboutActivity

    @ContributesAndroidInjector
    abstract fun profileActivity(): com.ralvalix.driver.ui.main.more.profile.ProfileActivity

    @ContributesAndroidInjector
    abstract fun settingActivity(): com.ralvalix.driver.ui.main.more.setting.SettingActivity

    @ContributesAndroidInjector
    abstract fun licensePlateActivity(): com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity

    @ContributesAndroidInjector
    abstract fun ringtoneActivity(): com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity

    @ContributesAndroidInjector
    abstract fun shiftActivity(): com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity

    @ContributesAndroidInjector(modules = [MarketFilterModule::class])
    abstract fun marketFilterActivity(): com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity

    @ContributesAndroidInjector(modules = [EarningModule::class])
    abstract fun earningActivity(): com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity

    @ContributesAndroidInjector(modules = [ReportBookingDetailModule::class])
    abstract fun reportBookingDetailActivity(): com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity

    @ContributesAndroidInjector
    abstract fun reportSettlementActivity(): com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity

    @ContributesAndroidInjector(modules = [MarketPlaceDetailModule::class])
    abstract fun marketPlaceDetailActivity(): com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity

    @ContributesAndroidInjector(modules = [MessagesModule::class])
    abstract fun messagesActivity(): com.ralvalix.driver.ui.messages.MessagesActivity

    @ContributesAndroidInjector(modules = [NoteModule::class])
    abstract fun noteActivity(): com.ralvalix.driver.ui.note.NoteActivity

    @ContributesAndroidInjector
    abstract fun notificationActivity(): com.ralvalix.driver.ui.notification.NotificationActivity

    @ContributesAndroidInjector(modules = [NotificationDetailModule::class])
    abstract fun notificationDetailActivity(): com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity

    @ContributesAndroidInjector
    abstract fun preferredActivity(): com.ralvalix.driver.ui.preferred.PreferredActivity

    @ContributesAndroidInjector(modules = [ReceiptIntentModule::class])
    abstract fun receiptDetailActivity(): com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity

    @ContributesAndroidInjector
    abstract fun referralActivity(): com.ralvalix.driver.ui.referral.ReferralActivity

    @ContributesAndroidInjector
    abstract fun referralHistoryActivity(): com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity

    /**
     * The report screen and its detail screen install different modules,
     * ReferralReportScreenModule here and ReferralReportModule below. A binding added to one is
     * not seen by the other.
     */
    @ContributesAndroidInjector(modules = [ReferralReportScreenModule::class])
    abstract fun referralReportActivity(): com.ralvalix.driver.ui.referral.report.ReferralReportActivity

    @ContributesAndroidInjector(modules = [ReferralReportModule::class])
    abstract fun referralReportDetailActivity(): com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity

    /**
     * RouteModule is installed for ListRequestsTripActivity, so its bindings serve this screen and
     * what its subcomponent creates, not the other route or schedule screens.
     */
    @ContributesAndroidInjector(modules = [RouteModule::class])
    abstract fun listRequestsTripActivity(): com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity

    /**
     * ScheduleActivity and ScheduleDetailActivity take ScheduleModule and ScheduleDetailModule,
     * while CalendarActivity, listed between them, takes none.
     */
    @ContributesAndroidInjector(modules = [ScheduleModule::class])
    abstract fun scheduleActivity(): com.ralvalix.driver.ui.schedule.ScheduleActivity

    @ContributesAndroidInjector
    abstract fun calendarActivity(): com.ralvalix.driver.ui.schedule.calendar.CalendarActivity

    @ContributesAndroidInjector(modules = [ScheduleDetailModule::class])
    abstract fun scheduleDetailActivity(): com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity

    @ContributesAndroidInjector
    abstract fun serverActivity(): com.ralvalix.driver.ui.server.ServerActivity

    @ContributesAndroidInjector
    abstract fun signatureActivity(): com.ralvalix.driver.ui.signature.SignatureActivity

    @ContributesAndroidInjector
    abstract fun termActivity(): com.ralvalix.driver.ui.term.TermActivity

    @ContributesAndroidInjector(modules = [ThirdPartyModule::class])
    abstract fun thirdPartyActivity(): com.ralvalix.driver.ui.third_party.ThirdPartyActivity

    @ContributesAndroidInjector(modules = [TopupModule::class])
    abstract fun topupActivity(): com.ralvalix.driver.ui.topup.TopupActivity

    @ContributesAndroidInjector(modules = [TopupCustomerModule::class])
    abstract fun topupCustomerActivity(): com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity

    @ContributesAndroidInjector(modules = [TripDetailModule::class])
    abstract fun tripDetailActivity(): com.ralvalix.driver.ui.trip_detail.TripDetailActivity

    @ContributesAndroidInjector
    abstract fun updateActivity(): com.ralvalix.driver.ui.update.UpdateActivity

    @ContributesAndroidInjector
    abstract fun listWalletsActivity(): com.ralvalix.driver.ui.wallets.ListWalletsActivity

    @ContributesAndroidInjector(modules = [CashWalletModule::class])
    abstract fun cashWalletActivity(): com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity

    @ContributesAndroidInjector
    abstract fun cashWalletHistoryActivity(): com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity

    @ContributesAndroidInjector
    abstract fun creditWalletActivity(): com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity

    @ContributesAndroidInjector
    abstract fun transactionHistoryActivity(): com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity

    @ContributesAndroidInjector
    abstract fun booksActivity(): com.ralvalix.driver.ui.bookings.BooksActivity

    @ContributesAndroidInjector(modules = [WithDrawModule::class])
    abstract fun withDrawActivity(): com.ralvalix.driver.ui.withdraw.WithDrawActivity

    @ContributesAndroidInjector
    abstract fun settingDispatchActivity(): com.ralvalix.driver.ui.main.more.setting.dispatch.SettingDispatchActivity

    /**
     * ReportFareDetailActivity has its own ReportFareDetailModule, separate from the booking
     * detail screen's ReportBookingDetailModule, even though both classes sit under the same
     * package path.
     */
    @ContributesAndroidInjector(modules = [ReportFareDetailModule::class])
    abstract fun reportFareDetailActivity(): com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity

    /**
     * Services use the same map as activities, and QUpService gets a generated subcomponent keyed
     * by its class.
     */
    @ContributesAndroidInjector
    abstract fun qUpService(): com.ralvalix.driver.data.source.QUpService

    /**
     * No import names NotificationService, so it is the class of that name in this file's own
     * package.
     */
    @ContributesAndroidInjector
    abstract fun notificationService(): NotificationService
}
