/*
 * Drives the driver's "more" menu screen. It fills the header (avatar, name, rating, unread
 * marker, account-status banner) from MainViewModel and shows or hides each menu row according to
 * view-model flags. Most menu taps do not open screens directly: a click handler writes a screen
 * number into the view model, and openScreen, which observes that LiveData, maps the number to an
 * activity and clears it. onViewCreated does all wiring in one pass and ends by refreshing the
 * warning banner. refreshBadges and the two @Subscribe handlers update parts of the header later.
 * Wallet, referral and quests taps first check isIntercityEnabled and show the details dialog
 * instead when it is false.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.ralvalix.driver.ui.events.EventsActivity;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * View lookups call getView() again every time, so these methods must run while the fragment has a
 * view. A lookup that is cast and used directly, or passed to a Kotlin null check, throws when the
 * view or the id is missing.
 */
public final class MoreFragment extends BaseFragment<MainViewModel> {
  @Inject
  public MoreFragment() {
  }

  /**
   * Static entry used by the nested wallet, referral and quests click classes to show the details
   * dialog when intercity is not enabled.
   */
  public static final void promptCompleteProfile(MoreFragment fragment) {
    fragment.showDetailsDialog();
  }

  @Override
  public int getLayoutResId() {
    return com.mivitra.coastcabdriver.R.layout.more_frag;
  }

  public final void updateUnreadBadge(Integer count) {
    View root = this.getView();
    // A missing root view or id gives null here, and the method then does nothing.
    ImageView unreadView = (ImageView)(root == null ? null : root.findViewById(ViewIds.viewUnread));
    if (unreadView != null) {
      boolean hasUnread;
      // Only a positive count shows the marker. For example, 3 gives VISIBLE (0), while null, 0 or
      // a negative count gives GONE (8).
      if (count != null && count.intValue() > 0) {
        hasUnread = true;
      } else {
        hasUnread = false;
      }

      unreadView.setVisibility(hasUnread ? 0 : 8);
    }

  }

  /**
   * The view model must be non-null and the banner view must exist, or the Kotlin checks throw.
   */
  public final void updateWarningView() {
    MainViewModel viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // The banner texts are filled through updateStatusView only on the branch that shows the
    // banner. Hiding the banner leaves its texts as they were.
    if (!viewModel.isIntercityEnabled()) {
      View root = this.getView();
      View warningView = root == null ? null : root.findViewById(ViewIds.viewWarning);
      Intrinsics.checkNotNullExpressionValue(warningView, "viewWarning");
      ViewUtils.show(warningView);
      this.updateStatusView();
    } else {
      View root = this.getView();
      View warningView = root == null ? null : root.findViewById(ViewIds.viewWarning);
      Intrinsics.checkNotNullExpressionValue(warningView, "viewWarning");
      ViewUtils.hide(warningView);
    }

  }

  public final void loadAvatar(String url) {
    // Loads the URL as a bitmap into the avatar view, with avatar_default shown until the image
    // arrives.
    BitmapTypeRequest<String> request = Glide.with(this.getContext()).load(url).asBitmap();
    request.listener(new AvatarImageListener());
    request.placeholder(com.mivitra.coastcabdriver.R.drawable.avatar_default);
    View root = this.getView();
    request.into((ImageView)(root == null ? null : root.findViewById(ViewIds.imgAvatar)));
  }

  /**
   * Fills the banner's title, subtitle and action button from the view-model status string. Only
   * three statuses are handled; any other string, including one whose hash matches, leaves the
   * banner unchanged.
   */
  public final void updateStatusView() {
    MainViewModel viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    String status = viewModel.getStatusText();
    // Hash codes of "completed", "inProgress" and "inComplete"
    switch (status.hashCode()) {
      case -1402931637:
        // After the hash match, this equals check is what decides the branch; a different string
        // with the same hash falls through to break.
        if (status.equals("completed")) {
          View root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.app_in_review));
          root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvSubTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.description_app_in_review));
          root = this.getView();
          View actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          ViewUtils.hide(actionView);
          root = this.getView();
          actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          // The completed state hides the action button and swaps its handler for the no-op, so a
          // handler set earlier for another status no longer does anything if the button is shown
          // again.
          ViewUtils.onClick(actionView, (Function1) EmptyClickAction.INSTANCE);
        }
        break;
      case -1347010958:
        if (status.equals("inProgress")) {
          View root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.miss_document));
          root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvSubTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.description_miss_document));
          root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvAction))).setText(this.getString(com.mivitra.coastcabdriver.R.string.complete_application));
          root = this.getView();
          View actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          ViewUtils.show(actionView);
          root = this.getView();
          actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          // Both unfinished statuses send the action tap to setPromoTrue, the same call the
          // details dialog makes for action 1.
          final class MissDocumentClick extends Lambda implements Function1 {
            public MissDocumentClick() {
              super(1);
            }

            @Override
            public Object invoke(Object value) {
              this.invoke((View) value);
              return Unit.INSTANCE;
            }

            public final void invoke(View it) {
              Intrinsics.checkNotNullParameter(it, "it");
              MainViewModel viewModel = getViewModel();
              Intrinsics.checkNotNull(viewModel);
              viewModel.setPromoTrue();
            }
          }

          ViewUtils.onClick(actionView, new MissDocumentClick());
        }
        break;
      case -945377922:
        if (status.equals("inComplete")) {
          View root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.almost_done));
          root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvSubTitle))).setText(this.getString(com.mivitra.coastcabdriver.R.string.finish_profile_tobe_driving));
          root = this.getView();
          View actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          ViewUtils.show(actionView);
          root = this.getView();
          ((TextView)(root == null ? null : root.findViewById(ViewIds.tvAction))).setText(this.getString(com.mivitra.coastcabdriver.R.string.complete_application));
          root = this.getView();
          actionView = root == null ? null : root.findViewById(ViewIds.tvAction);
          Intrinsics.checkNotNullExpressionValue(actionView, "tvAction");
          // Ends in the same state as the inProgress branch, only with different title and
          // subtitle text; showing the button before or after setting its text makes no
          // difference.
          final class ApplyClick extends Lambda implements Function1 {
            public ApplyClick() {
              super(1);
            }

            @Override
            public Object invoke(Object value) {
              this.invoke((View) value);
              return Unit.INSTANCE;
            }

            public final void invoke(View it) {
              Intrinsics.checkNotNullParameter(it, "it");
              MainViewModel viewModel = getViewModel();
              Intrinsics.checkNotNull(viewModel);
              viewModel.setPromoTrue();
            }
          }

          ViewUtils.onClick(actionView, new ApplyClick());
        }
        break;
    }

  }

  /**
   * Callers pass the first and last name joined by one space, so "A" and "B" give "A B".
   */
  public final void setDriverName(String name) {
    View root = this.getView();
    ((com.mivitra.lib.ui.TextView)(root == null ? null : root.findViewById(ViewIds.tvDriverName))).setText(name);
  }

  public final void updateStars() {
    MainViewModel viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    CharSequence rating = viewModel.getRatingText();
    boolean hasRating;
    // A non-empty rating is written to the label and shown. An empty one hides the label and does
    // not change its text.
    if (rating.length() > 0) {
      hasRating = true;
    } else {
      hasRating = false;
    }

    View root;
    View starsView;
    if (hasRating) {
      root = this.getView();
      ((com.mivitra.lib.ui.TextView)(root == null ? null : root.findViewById(ViewIds.tvStars))).setText(rating);
      root = this.getView();
      starsView = root == null ? null : root.findViewById(ViewIds.tvStars);
      Intrinsics.checkNotNullExpressionValue(starsView, "tvStars");
      ViewUtils.show(starsView);
    } else {
      root = this.getView();
      starsView = root == null ? null : root.findViewById(ViewIds.tvStars);
      Intrinsics.checkNotNullExpressionValue(starsView, "tvStars");
      ViewUtils.hide(starsView);
    }

  }

  /**
   * Builds a new dialog on each call and hands it the status text and auth token read at that
   * moment. The token comes from the same getViewModel() typed as AppViewModel.
   */
  public final void showDetailsDialog() {
    DetailsDialogFragment dialog = new DetailsDialogFragment();
    MainViewModel viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    dialog.setStatus(viewModel.getStatusText());
    AppViewModel baseViewModel = getViewModel();
    Intrinsics.checkNotNull(baseViewModel);
    dialog.setAuthToken(baseViewModel.getAuthToken());
    final class DetailsListener extends Lambda implements Function1 {
      public DetailsListener() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        return this.invoke(((Number) value).intValue());
      }

      /**
       * Action 1 sets the promo flag; any other number does nothing. Every action, 1 included,
       * returns true.
       */
      public final boolean invoke(int action) {
        if (action == 1) {
          MainViewModel viewModel = getViewModel();
          Intrinsics.checkNotNull(viewModel);
          viewModel.setPromoTrue();
        }

        return true;
      }
    }

    dialog.setOnActionListener(new DetailsListener());
    // Shown through the child fragment manager, so the dialog belongs to this fragment; the tag is
    // empty.
    dialog.show(this.getChildFragmentManager(), "");
  }

  /**
   * Event-bus handler that shows the new avatar directly from the event bytes, without Glide, then
   * refreshes the name. Malformed Base64 makes Base64.decode (flag 0 is DEFAULT) throw
   * IllegalArgumentException.
   */
  @Subscribe
  public final void onProfileUpdated(ApiEvents.ProfileUpdatedEvent response) {
    Intrinsics.checkNotNullParameter(response, "response");
    // The avatar arrives as a Base64-encoded image
    byte[] avatarBytes = Base64.decode(response.getAvatar(), 0);
    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarBytes));
    // decodeStream returns null when the bytes are not a decodable image, and the current avatar
    // is then kept.
    if (bitmap != null) {
      View root = this.getView();
      ((CircleImageView)(root == null ? null : root.findViewById(ViewIds.imgAvatar))).setImageBitmap(bitmap);
    }
    // The saved name is in the stored profile by now.
    UserProfile driverInfo = getViewModel().getDriverInfo();
    // A null stored profile leaves the name label unchanged.
    if (driverInfo != null) this.setDriverName(driverInfo.getFirstName() + " " + driverInfo.getLastName());
  }

  /**
   * Wires the whole menu in one pass: screen-state observer, every row's click handler, visibility
   * from view-model flags, the header, and last the warning banner. Observing with
   * getViewLifecycleOwner ties the observer to this view, so it is dropped when the view is
   * destroyed and a fresh one is added on the next onViewCreated.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    getViewModel().getScreenStateLiveData().observe(getViewLifecycleOwner(), this::openScreen);
    View root = this.getView();
    View target = root == null ? null : root.findViewById(ViewIds.ctlProfile);
    Intrinsics.checkNotNullExpressionValue(target, "ctlProfile");
    // Each click class writes one screen number into the view model, and openScreen turns it into
    // an activity. The numbers are: profile 1, settings 2, wallet 3, referral 4, notifications 5,
    // about 6, banking 7, documents 8, emergency 9, location advice 10.
    final class ProfileClick extends Lambda implements Function1 {
      public ProfileClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateOne();
      }
    }

    ViewUtils.onClick(target, new ProfileClick());
    MainViewModel viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    BankingSetting bankingSetting = viewModel.getOfferState();
    // Comparing with Boolean.TRUE treats a missing banking setting like a disabled one: null
    // yields null, which is not TRUE, so the banking row and its line are hidden and get no click
    // handler.
    if (Intrinsics.areEqual(bankingSetting == null ? null : Boolean.valueOf(bankingSetting.getEnable()), Boolean.TRUE)) {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvBanking);
      Intrinsics.checkNotNullExpressionValue(target, "tvBanking");
      final class BankingClick extends Lambda implements Function1 {
        public BankingClick() {
          super(1);
        }

        @Override
        public Object invoke(Object value) {
          this.invoke((View) value);
          return Unit.INSTANCE;
        }

        public final void invoke(View it) {
          Intrinsics.checkNotNullParameter(it, "it");
          MainViewModel viewModel = getViewModel();
          Intrinsics.checkNotNull(viewModel);
          viewModel.setScreenStateSeven();
        }
      }

      ViewUtils.onClick(target, new BankingClick());
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvBanking);
      Intrinsics.checkNotNullExpressionValue(target, "tvBanking");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineBanking);
      Intrinsics.checkNotNullExpressionValue(target, "lineBanking");
      ViewUtils.show(target);
    } else {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvBanking);
      Intrinsics.checkNotNullExpressionValue(target, "tvBanking");
      ViewUtils.hide(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineBanking);
      Intrinsics.checkNotNullExpressionValue(target, "lineBanking");
      ViewUtils.hide(target);
    }

    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.imgSetting);
    Intrinsics.checkNotNullExpressionValue(target, "imgSetting");
    final class SettingClick extends Lambda implements Function1 {
      public SettingClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateTwo();
      }
    }

    // Settings opens regardless of intercity, unlike the wallet and referral rows below.
    ViewUtils.onClick(target, new SettingClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.imgWallet);
    Intrinsics.checkNotNullExpressionValue(target, "imgWallet");
    final class WalletClick extends Lambda implements Function1 {
      public WalletClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Without intercity, the tap shows the details dialog instead of setting wallet state 3.
        if (!viewModel.isIntercityEnabled()) {
          MoreFragment.promptCompleteProfile(MoreFragment.this);
        } else {
          MainViewModel walletViewModel = getViewModel();
          Intrinsics.checkNotNull(walletViewModel);
          walletViewModel.setScreenStateThree();
        }

      }
    }

    ViewUtils.onClick(target, new WalletClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.tvReferral);
    Intrinsics.checkNotNullExpressionValue(target, "tvReferral");
    final class ReferralClick extends Lambda implements Function1 {
      public ReferralClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Same gate as the wallet row: without intercity the details dialog opens instead of
        // referral state 4.
        if (!viewModel.isIntercityEnabled()) {
          MoreFragment.promptCompleteProfile(MoreFragment.this);
        } else {
          MainViewModel referralViewModel = getViewModel();
          Intrinsics.checkNotNull(referralViewModel);
          referralViewModel.setScreenStateFour();
        }

      }
    }

    ViewUtils.onClick(target, new ReferralClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.tvNotification);
    Intrinsics.checkNotNullExpressionValue(target, "tvNotification");
    final class NotificationClick extends Lambda implements Function1 {
      public NotificationClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateFive();
      }
    }

    ViewUtils.onClick(target, new NotificationClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.tvAbout);
    Intrinsics.checkNotNullExpressionValue(target, "tvAbout");
    final class AboutClick extends Lambda implements Function1 {
      public AboutClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateSix();
      }
    }

    ViewUtils.onClick(target, new AboutClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.tvEmergency);
    Intrinsics.checkNotNullExpressionValue(target, "tvEmergency");
    final class EmergencyClick extends Lambda implements Function1 {
      public EmergencyClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateNine();
      }
    }

    ViewUtils.onClick(target, new EmergencyClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.imvLocationAdvice);
    Intrinsics.checkNotNullExpressionValue(target, "imvLocationAdvice");
    final class LocationAdviceClick extends Lambda implements Function1 {
      public LocationAdviceClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        MainViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.setScreenStateTen();
      }
    }

    ViewUtils.onClick(target, new LocationAdviceClick());
    root = this.getView();
    target = root == null ? null : root.findViewById(ViewIds.tvSupport);
    Intrinsics.checkNotNullExpressionValue(target, "tvSupport");
    final class SupportClick extends Lambda implements Function1 {
      public SupportClick() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.invoke((View) value);
        return Unit.INSTANCE;
      }

      public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Opens the help-centre page directly, not through a screen number. The app version,
        // driver name, localized help_centre title and surge flag are read at tap time, not at
        // setup.
        MoreFragment fragment = MoreFragment.this;
        MainViewModel versionViewModel = (MainViewModel)fragment.getViewModel();
        Intrinsics.checkNotNull(versionViewModel);
        String appVersion = versionViewModel.getAppVersion();
        MainViewModel nameViewModel = MoreFragment.this.getViewModel();
        Intrinsics.checkNotNull(nameViewModel);
        String driverName = nameViewModel.getDriverName();
        String title = MoreFragment.this.getString(com.mivitra.coastcabdriver.R.string.help_centre);
        MainViewModel surgeViewModel = MoreFragment.this.getViewModel();
        Intrinsics.checkNotNull(surgeViewModel);
        FragmentCallActionsKt.openWebPage(fragment, appVersion, driverName, title, surgeViewModel.isSurgeEnabled(), null, true);
      }
    }

    ViewUtils.onClick(target, new SupportClick());
    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // The document row is only shown and wired here; when isSoundOn is false, its visibility and
    // click handler are not touched.
    if (viewModel.isSoundOn()) {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvDocument);
      Intrinsics.checkNotNullExpressionValue(target, "tvDocument");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineDocument);
      Intrinsics.checkNotNullExpressionValue(target, "lineDocument");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvDocument);
      Intrinsics.checkNotNullExpressionValue(target, "tvDocument");
      final class DocumentClick extends Lambda implements Function1 {
        public DocumentClick() {
          super(1);
        }

        @Override
        public Object invoke(Object value) {
          this.invoke((View) value);
          return Unit.INSTANCE;
        }

        public final void invoke(View it) {
          Intrinsics.checkNotNullParameter(it, "it");
          MainViewModel viewModel = getViewModel();
          Intrinsics.checkNotNull(viewModel);
          viewModel.setScreenStateEight();
        }
      }

      ViewUtils.onClick(target, new DocumentClick());
    }

    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // Support shows when the airport flag is on or, failing that, surge is enabled; isSurgeEnabled
    // is read only when isAirportOn is false. When both are false nothing here hides the row,
    // though its click handler was set above.
    boolean showSupport = viewModel.isAirportOn();
    if (!showSupport) {
      viewModel = getViewModel();
      Intrinsics.checkNotNull(viewModel);
      showSupport = viewModel.isSurgeEnabled();
    }

    if (showSupport) {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvSupport);
      Intrinsics.checkNotNullExpressionValue(target, "tvSupport");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineSupport);
      Intrinsics.checkNotNullExpressionValue(target, "lineSupport");
      ViewUtils.show(target);
    }

    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    UserProfile driverInfo = viewModel.getDriverInfo();
    if (driverInfo != null) {
      CharSequence avatar = driverInfo.getAvatar();
      // Loading is skipped for a null or empty avatar, so the avatar view keeps its current image.
      // Otherwise the loaded URL is getCurrencyText() followed by the avatar value.
      if (avatar != null && avatar.length() != 0) {
        viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        this.loadAvatar(viewModel.getCurrencyText() + driverInfo.getAvatar());
      }

      this.setDriverName(driverInfo.getFirstName() + " " + driverInfo.getLastName());
    }

    this.updateStars();
    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // License validity alone decides the referral row's visibility; the intercity check only
    // happens when the row is tapped.
    if (viewModel.isLicenseValid()) {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvReferral);
      Intrinsics.checkNotNullExpressionValue(target, "tvReferral");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineReferral);
      Intrinsics.checkNotNullExpressionValue(target, "lineReferral");
      ViewUtils.show(target);
    } else {
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.tvReferral);
      Intrinsics.checkNotNullExpressionValue(target, "tvReferral");
      ViewUtils.hide(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineReferral);
      Intrinsics.checkNotNullExpressionValue(target, "lineReferral");
      ViewUtils.hide(target);
    }

    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    TransferConfig walletData = viewModel.getWalletData();
    // Without wallet data the method ends here, so the wallet, quests and emergency rows and the
    // warning banner are not updated in that case.
    if (walletData == null) {
      return;
    }

    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // The wallet row is hidden only when isOtherEnabled is false and the wallet enable flag is
    // false. For example, other=false with enable=false hides it; other=true shows it without
    // reading enable. A null enable flag with other=false throws in checkNotNull.
    walletVisibility: {
      if (!viewModel.isOtherEnabled()) {
        Boolean walletEnabled = walletData.getEnable();
        Intrinsics.checkNotNull(walletEnabled);
        if (!walletEnabled) {
          root = this.getView();
          target = root == null ? null : root.findViewById(ViewIds.imgWallet);
          Intrinsics.checkNotNullExpressionValue(target, "imgWallet");
          ViewUtils.hide(target);
          root = this.getView();
          target = root == null ? null : root.findViewById(ViewIds.lineWallet);
          Intrinsics.checkNotNullExpressionValue(target, "lineWallet");
          ViewUtils.hide(target);
          break walletVisibility;
        }
      }

      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.imgWallet);
      Intrinsics.checkNotNullExpressionValue(target, "imgWallet");
      ViewUtils.show(target);
      root = this.getView();
      target = root == null ? null : root.findViewById(ViewIds.lineWallet);
      Intrinsics.checkNotNullExpressionValue(target, "lineWallet");
      ViewUtils.show(target);
    }

    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    AppSettings.IncentiveInfo incentiveInfo = viewModel.getEarningConfig();
    // With null incentive info nothing in this block runs, so the quests row keeps its current
    // state. With info present, the row, its line and the new tag are shown only when available on
    // the driver side with a non-empty URL; otherwise all three are hidden.
    questsVisibility: {
      if (incentiveInfo != null) {
        if (incentiveInfo.getAvailableOnDrv()) {
          CharSequence questsUrl = incentiveInfo.getUrlOfDrv();
          if (questsUrl != null && questsUrl.length() != 0) {
            root = this.getView();
            ((com.mivitra.lib.ui.TextView)(root == null ? null : root.findViewById(ViewIds.tvQuests))).setText(this.getString(com.mivitra.coastcabdriver.R.string.incentives));
            root = this.getView();
            target = root == null ? null : root.findViewById(ViewIds.tvQuests);
            Intrinsics.checkNotNullExpressionValue(target, "tvQuests");
            ViewUtils.show(target);
            root = this.getView();
            target = root == null ? null : root.findViewById(ViewIds.lineQuests);
            Intrinsics.checkNotNullExpressionValue(target, "lineQuests");
            ViewUtils.show(target);
            root = this.getView();
            target = root == null ? null : root.findViewById(ViewIds.tvTagNew);
            Intrinsics.checkNotNullExpressionValue(target, "tvTagNew");
            ViewUtils.show(target);
            root = this.getView();
            target = root == null ? null : root.findViewById(ViewIds.tvQuests);
            Intrinsics.checkNotNullExpressionValue(target, "tvQuests");
            final class QuestsClick extends Lambda implements Function1 {
              public QuestsClick() {
                super(1);
              }

              @Override
              public Object invoke(Object value) {
                this.invoke((View) value);
                return Unit.INSTANCE;
              }

              public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                // Quests open EventsActivity directly rather than through a screen number, and
                // only when intercity is enabled.
                if (!viewModel.isIntercityEnabled()) {
                  MoreFragment.promptCompleteProfile(MoreFragment.this);
                } else {
                  MoreFragment.this.startActivity(new Intent(MoreFragment.this.getActivity(), EventsActivity.class));
                }

              }
            }

            ViewUtils.onClick(target, new QuestsClick());
            // Leaves the block so the hide steps below are skipped once the row has been shown.
            break questsVisibility;
          }
        }

        root = this.getView();
        target = root == null ? null : root.findViewById(ViewIds.lineQuests);
        Intrinsics.checkNotNullExpressionValue(target, "lineQuests");
        ViewUtils.hide(target);
        root = this.getView();
        target = root == null ? null : root.findViewById(ViewIds.tvQuests);
        Intrinsics.checkNotNullExpressionValue(target, "tvQuests");
        ViewUtils.hide(target);
        root = this.getView();
        target = root == null ? null : root.findViewById(ViewIds.tvTagNew);
        Intrinsics.checkNotNullExpressionValue(target, "tvTagNew");
        ViewUtils.hide(target);
      }
    }

    root = this.getView();
    TextView emergencyView = (com.mivitra.lib.ui.TextView)(root == null ? null : root.findViewById(ViewIds.tvEmergency));
    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    // The emergency row and its line follow isPushEnabled: true gives VISIBLE (0), false gives
    // GONE (8). Both views are used without a null check, so both must exist in the view.
    emergencyView.setVisibility(viewModel.isPushEnabled() ? 0 : 8);
    root = this.getView();
    View emergencyLine = root != null ? root.findViewById(ViewIds.lineEmergency) : null;
    viewModel = getViewModel();
    Intrinsics.checkNotNull(viewModel);
    emergencyLine.setVisibility(!viewModel.isPushEnabled() ? 8 : 0);
    // Runs last, so the banner reflects the view-model state after all rows are set.
    this.updateWarningView();
  }

  /** Opens the screen a menu tap put in the view model's screen state (1 to 10), then clears it. */
  private void openScreen(Integer state) {
    Class<?> screen;
    // State 3 is handled before the switch and returns early, so it must clear the state itself.
    // It then waits for the wallet balance LiveData and starts the wallets screen from its value.
    if (state != null && state == 3) {
      // The wallets screen opens with the balances it shows (it asks for them itself when none came).
      getViewModel().getScreenStateLiveData().clearValue();
      getViewModel().getWalletBalance().observe(getViewLifecycleOwner(), balance -> startActivity(balance == null
          ? new Intent(getActivity(), com.ralvalix.driver.ui.wallets.ListWalletsActivity.class)
          : com.ralvalix.driver.ui.wallets.ListWalletsActivity.Companion.createIntent(requireActivity(), balance)));
      return;
    }
    // A null state maps to 0. Zero and any number not listed reach default, which returns without
    // clearing, so that value stays in the LiveData.
    switch (state == null ? 0 : state) {
      case 1: screen = com.ralvalix.driver.ui.main.more.profile.ProfileActivity.class; break;
      case 2: screen = com.ralvalix.driver.ui.main.more.setting.SettingActivity.class; break;
      case 4: screen = com.ralvalix.driver.ui.referral.ReferralActivity.class; break;
      case 5: screen = com.ralvalix.driver.ui.notification.NotificationActivity.class; break;
      case 6: screen = com.ralvalix.driver.ui.main.more.about.AboutActivity.class; break;
      case 7: screen = com.ralvalix.driver.ui.banking_info.BankingInfoActivity.class; break;
      case 8: screen = com.ralvalix.driver.ui.documents.DocumentsActivity.class; break;
      case 9: screen = com.ralvalix.driver.ui.emergency.EmergencyActivity.class; break;
      case 10: screen = com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity.class; break;
      default: return;
    }
    // Clearing before the activity starts means the stored number no longer names a screen when
    // the observer next receives the value, so the same screen is not opened twice from one tap.
    getViewModel().getScreenStateLiveData().clearValue();
    startActivity(new Intent(getActivity(), screen));
  }

  /**
   * Event-bus handler that passes the event's count straight to updateUnreadBadge; a null count
   * hides the marker.
   */
  @Subscribe
  public final void onNewInboxEvent(BadgeCountEvent newInboxEvent) {
    Intrinsics.checkNotNullParameter(newInboxEvent, "newInboxEvent");
    this.updateUnreadBadge(newInboxEvent.getCount());
  }

  /**
   * Recomputes the marker from the view model's remaining count, then the warning banner. A null
   * view model gives a null count, which hides the marker.
   */
  public final void refreshBadges() {
    MainViewModel viewModel = getViewModel();
    this.updateUnreadBadge(viewModel == null ? null : Integer.valueOf(viewModel.getRemainingCount()));
    this.updateWarningView();
  }
}
