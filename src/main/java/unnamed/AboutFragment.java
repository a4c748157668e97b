/*
 * Shows an about screen in one of two ways: as a web page in the wvAbout web view, or as built-in
 * version, contact, terms and website text in scContainerAbout. onViewCreated sets the header and
 * observes two view-model LiveData streams through the static forwarders. A content-info update
 * goes to showContent, which picks custom text, a web page or fallback text. An about-info update
 * goes to loadDefaultContent with the view model's base URL. Each display method shows one of the
 * two areas and hides the other, and onBackPressed steps back through web history only while the
 * web view is visible.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.Header;
import com.mivitra.coastcabdriver.R;
import com.mivitra.lib.ui.TextView;

import java.util.ArrayList;

import javax.inject.Inject;

public final class AboutFragment extends BaseFragment<AboutViewModel> {

    @Inject
    public AboutFragment() {
    }

    /**
     * Called by the about-info observer in onViewCreated, so the anonymous observer needs no
     * direct access to the instance method.
     */
    public static final void forwardContent(AboutFragment aboutFragment, AboutResponse.AboutInfo aboutInfo, String url) {
        aboutFragment.loadDefaultContent(aboutInfo, url);
    }

    /**
     * Called by the content-info observer in onViewCreated, for every value including null, which
     * showContent turns into fallback text.
     */
    public static final void forwardContentInfo(AboutFragment aboutFragment, AboutResponse.AboutInfo.ContentInfo contentInfo) {
        aboutFragment.showContent(contentInfo);
    }

    /**
     * Consumes the back press only when the web view is visible (visibility 0 is View.VISIBLE) and
     * has history to go back to. In every other case it returns false, so the caller handles the
     * press normally.
     */
    @Override
    public boolean onBackPressed() {
        View View = getView();
        View findViewById = View == null ? null : View.findViewById(ViewIds.wvAbout);
        boolean handled = false;
        if (((WebView) findViewById).getVisibility() == 0) {
            View View2 = getView();
            View findViewById2 = View2 == null ? null : View2.findViewById(ViewIds.wvAbout);
            if (((WebView) findViewById2).canGoBack()) {
                View View3 = getView();
                View findViewById3 = View3 == null ? null : View3.findViewById(ViewIds.wvAbout);
                ((WebView) findViewById3).goBack();
                handled = true;
            }
        }
        return handled;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadDefaultContent(AboutResponse.AboutInfo aboutInfo, String url) {
        String driverUrl = null;
        if (aboutInfo != null) {
            AboutResponse.AboutInfo.ContentInfo driver = aboutInfo.getDriver();
            if (Intrinsics.areEqual(driver == null ? null : Boolean.valueOf(driver.isDefaultContent()), false)) {
                AboutResponse.AboutInfo.ContentInfo driver2 = aboutInfo.getDriver();
                if (driver2 != null) {
                    driverUrl = driver2.getUrl();
                }
                // The page address is url followed by the driver's URL, joined by loadWebPage.
                loadWebPage(url, driverUrl);
                return;
            }
        }
        showFallbackContent();
    }

    /**
     * Dispatches on getContentFrom(): "customized" builds text from the given contact data, "html"
     * loads a web page, and any other value, including null, shows the fallback text. A null
     * contentInfo also goes straight to the fallback.
     */
    public final void showContent(AboutResponse.AboutInfo.ContentInfo contentInfo) {
        View View = null;
        ArrayList list = null;
        View View2;
        if (contentInfo == null) {
            showFallbackContent();
            return;
        }
        String contentFrom = contentInfo.getContentFrom();
        if (Intrinsics.areEqual(contentFrom, "customized")) {
            View View4 = getView();
            if (View4 == null) {
                View2 = null;
            } else View2 = View4.findViewById(ViewIds.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(View2, "tvWebSite");
            ViewUtils.show(View2);
            View View5 = getView();
            if (View5 != null) {
                View = View5.findViewById(ViewIds.scContainerAbout);
            }
            Intrinsics.checkNotNullExpressionValue(View, "scContainerAbout");
            ViewUtils.show(View);
            String email = contentInfo.getEmail();
            String site = contentInfo.getSite();
            // The phone list stays null when phones are disabled, so showCustomContent produces
            // the email-only sentence.
            if (contentInfo.getEnablePhone()) {
                list = contentInfo.getPhone();
            }
            showCustomContent(email, site, list);
        } else if (Intrinsics.areEqual(contentFrom, "html")) {
            AboutViewModel bVM = getViewModel();
            // Throws if no view model is attached, because its base URL is needed to form the page
            // address.
            Intrinsics.checkNotNull(bVM);
            loadWebPage(bVM.getBaseUrl(), contentInfo.getHtmlUrl());
        } else {
            View View6 = getView();
            if (View6 == null) {
                View2 = null;
            } else View2 = View6.findViewById(ViewIds.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(View2, "tvWebSite");
            ViewUtils.show(View2);
            View View7 = getView();
            if (View7 != null) {
                View = View7.findViewById(ViewIds.scContainerAbout);
            }
            Intrinsics.checkNotNullExpressionValue(View, "scContainerAbout");
            ViewUtils.show(View);
            showFallbackContent();
        }
    }

    /**
     * Does nothing when the fragment has no activity. The phone entries are joined with "; "
     * between them, so ["111", "222"] gives the formatted first number, "; ", then the formatted
     * second, with no separator after the last. An empty or null list leaves the phone text empty
     * and selects the email-only sentence.
     */
    public final void showCustomContent(String emailSupport, String webSite, ArrayList<String> arrayList) {
        boolean z = true;
        androidx.fragment.app.FragmentActivity baseActivity = getActivity();
        if (baseActivity != null) {
            View View = getView();
            View view12 = null;
            View findViewById = View == null ? null : View.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById, "wvAbout");
            ViewUtils.hide(findViewById);
            View View2 = getView();
            View findViewById2 = View2 == null ? null : View2.findViewById(ViewIds.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "scContainerAbout");
            ViewUtils.show(findViewById2);
            View View3 = getView();
            View findViewById3 = View3 == null ? null : View3.findViewById(ViewIds.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "tvWebSite");
            ViewUtils.show(findViewById3);
            String string = getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.app_version)");
            String str = "4.6.5300 (R111817)";
            // Produces the app_version resource text, a space, and then the fixed version string.
            String version = Intrinsics.stringPlus(string, " ".concat(str));
            View View4 = getView();
            View findViewById4 = View4 == null ? null : View4.findViewById(ViewIds.tvVersion);
            ((TextView) findViewById4).setText(version);
            // The link color is passed to the string resources as a signed decimal int. For
            // example, opaque blue 0xFF0000FF becomes "-16776961", because the alpha byte sets the
            // int's sign bit.
            int color = ViewUtils.getColor(baseActivity, R.color.link_color);
            String emailContent = getString(R.string.app_email_support, String.valueOf(color), emailSupport, emailSupport);
            Intrinsics.checkNotNullExpressionValue(emailContent, "getString(R.string.app_email_support, linkColor.toString(), emailSupport, emailSupport)");
            StringBuilder contentPhone = new StringBuilder();
            if (!(arrayList == null || arrayList.isEmpty())) {
                int i2 = arrayList.size();
                Iterable<? extends IndexedValue> iterable = CollectionsKt.withIndex(arrayList);
                for (IndexedValue indexValue : iterable) {
                    int i3 = indexValue.getIndex();
                    String phone = (String) indexValue.getValue();
                    contentPhone.append(getString(R.string.phone_number_support, String.valueOf(color), phone, phone));
                    // i2 - 1 is the last index, so the separator goes only between entries.
                    if (i3 < i2 - 1) {
                        contentPhone.append("; ");
                    }
                }
            }
            View View5 = getView();
            View findViewById5 = View5 == null ? null : View5.findViewById(ViewIds.tvReadTerm);
            ((TextView) findViewById5).setText(StringHelper.fromHtml(getString(R.string.to_get_more_info, "com.example.app.terms:", "com.example.app.privacy:"), 63));
            View View6 = getView();
            View findViewById6 = View6 == null ? null : View6.findViewById(ViewIds.tvReadTerm);
            ((TextView) findViewById6).setMovementMethod(LinkMovementMethod.getInstance());
            // An empty phone text switches to text_if_you, which takes only the email link.
            if (contentPhone.length() != 0) {
                z = false;
            }
            if (z) {
                View View7 = getView();
                View findViewById7 = View7 == null ? null : View7.findViewById(ViewIds.tvIfYou);
                ((TextView) findViewById7).setText(StringHelper.fromHtml(getString(R.string.text_if_you, emailContent), 63));
            } else {
                View View8 = getView();
                View findViewById8 = View8 == null ? null : View8.findViewById(ViewIds.tvIfYou);
                ((TextView) findViewById8).setText(StringHelper.fromHtml(getString(R.string.text_if_you_or, emailContent, contentPhone.toString()), 63));
            }
            View View9 = getView();
            View findViewById9 = View9 == null ? null : View9.findViewById(ViewIds.tvIfYou);
            ((TextView) findViewById9).setMovementMethod(LinkMovementMethod.getInstance());
            View View10 = getView();
            View findViewById10 = View10 == null ? null : View10.findViewById(ViewIds.tvWebSite);
            ((TextView) findViewById10).setText(StringHelper.fromHtml(getString(R.string.website, webSite, webSite), 63));
            View View11 = getView();
            if (View11 != null) {
                view12 = View11.findViewById(ViewIds.tvWebSite);
            }
            ((TextView) view12).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Uses the same layout and steps as showCustomContent, but takes the email, phone and website
     * from string resources. Like showCustomContent, it does nothing without an activity.
     */
    public final void showFallbackContent() {
        boolean z;
        androidx.fragment.app.FragmentActivity baseActivity = getActivity();
        if (baseActivity != null) {
            View View = getView();
            View view12 = null;
            View findViewById = View == null ? null : View.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById, "wvAbout");
            ViewUtils.hide(findViewById);
            View View2 = getView();
            View findViewById2 = View2 == null ? null : View2.findViewById(ViewIds.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "scContainerAbout");
            ViewUtils.show(findViewById2);
            View View3 = getView();
            View findViewById3 = View3 == null ? null : View3.findViewById(ViewIds.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "tvWebSite");
            ViewUtils.show(findViewById3);
            String string = getString(R.string.app_version);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.app_version)");
            String str = "4.6.5300 (R111817)";
            String version = Intrinsics.stringPlus(string, " ".concat(str));
            View View4 = getView();
            View findViewById4 = View4 == null ? null : View4.findViewById(ViewIds.tvVersion);
            ((TextView) findViewById4).setText(version);
            int color = ViewUtils.getColor(baseActivity, R.color.link_color);
            String emailSupport = getString(R.string.email_support);
            Intrinsics.checkNotNullExpressionValue(emailSupport, "getString(R.string.email_support)");
            String phoneSupport = getString(R.string.phone_support);
            Intrinsics.checkNotNullExpressionValue(phoneSupport, "getString(R.string.phone_support)");
            String appWebsite = getString(R.string.app_website);
            Intrinsics.checkNotNullExpressionValue(appWebsite, "getString(R.string.app_website)");
            String emailContent = getString(R.string.app_email_support, String.valueOf(color), emailSupport, emailSupport);
            Intrinsics.checkNotNullExpressionValue(emailContent, "getString(R.string.app_email_support, linkColor.toString(), emailSupport, emailSupport)");
            // The phone number is passed twice: the first copy has its spaces removed and the
            // second is unchanged. For example, "12 34" is passed as "1234" and then as "12 34".
            String phoneContent = getString(R.string.phone_number_support, String.valueOf(color), SettingsKt.replace(phoneSupport, " ", "", false, 4, null), phoneSupport);
            Intrinsics.checkNotNullExpressionValue(phoneContent, "getString(\n            R.string.phone_number_support,\n            linkColor.toString(),\n            phoneSupport.replace(\" \", \"\"),\n            phoneSupport\n        )");
            View View5 = getView();
            View findViewById5 = View5 == null ? null : View5.findViewById(ViewIds.tvReadTerm);
            ((TextView) findViewById5).setText(StringHelper.fromHtml(getString(R.string.to_get_more_info, "com.example.app.terms:", "com.example.app.privacy:"), 63));
            View View6 = getView();
            View findViewById6 = View6 == null ? null : View6.findViewById(ViewIds.tvReadTerm);
            ((TextView) findViewById6).setMovementMethod(LinkMovementMethod.getInstance());
            // An empty phone_support resource selects the email-only sentence. Otherwise the email
            // and the single phone link are both shown.
            if (phoneSupport.length() == 0) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                View View7 = getView();
                View findViewById7 = View7 == null ? null : View7.findViewById(ViewIds.tvIfYou);
                ((TextView) findViewById7).setText(StringHelper.fromHtml(getString(R.string.text_if_you, emailContent), 63));
            } else {
                View View8 = getView();
                View findViewById8 = View8 == null ? null : View8.findViewById(ViewIds.tvIfYou);
                ((TextView) findViewById8).setText(StringHelper.fromHtml(getString(R.string.text_if_you_or, emailContent, phoneContent), 63));
            }
            View View9 = getView();
            View findViewById9 = View9 == null ? null : View9.findViewById(ViewIds.tvIfYou);
            ((TextView) findViewById9).setMovementMethod(LinkMovementMethod.getInstance());
            View View10 = getView();
            View findViewById10 = View10 == null ? null : View10.findViewById(ViewIds.tvWebSite);
            ((TextView) findViewById10).setText(StringHelper.fromHtml(getString(R.string.website, appWebsite, appWebsite), 63));
            View View11 = getView();
            if (View11 != null) {
                view12 = View11.findViewById(ViewIds.tvWebSite);
            }
            ((TextView) view12).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shows the web view, hides the text container and website line, and configures the view
     * through TextViewUtils.setupWebView. It then installs the client and loads baseUrl and path
     * joined with no separator. The client is set before loadUrl so that it already handles the
     * first page. Nothing happens when the fragment has no activity.
     */
    public final void loadWebPage(String baseUrl, String path) {
        androidx.fragment.app.FragmentActivity baseActivity = getActivity();
        if (baseActivity != null) {
            View View = getView();
            View findViewById = View == null ? null : View.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById, "wvAbout");
            View view2 = findViewById;
            ViewUtils.show(view2);
            View View2 = getView();
            View findViewById2 = View2 == null ? null : View2.findViewById(ViewIds.scContainerAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "scContainerAbout");
            View view3 = findViewById2;
            ViewUtils.hide(view3);
            View View3 = getView();
            View findViewById3 = View3 == null ? null : View3.findViewById(ViewIds.tvWebSite);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "tvWebSite");
            View view4 = findViewById3;
            ViewUtils.hide(view4);
            View View4 = getView();
            View findViewById4 = View4 == null ? null : View4.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "wvAbout");
            TextViewUtils.setupWebView((WebView) findViewById4);
            View View5 = getView();
            View findViewById5 = View5 == null ? null : View5.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNull(findViewById5);
            ((WebView) findViewById5).setWebViewClient(new WebViewClient() {
                // Phone and mail links are handed to other apps instead of the web view
                @Override
                public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                    Intrinsics.checkNotNullParameter(url, "url");
                    // A tel: URL opens the dialer with the same URI. If starting the activity
                    // throws, a device-not-supported message is shown instead. In both cases true
                    // is returned, so the web view never navigates to it.
                    if (SettingsKt.startsWith(url, "tel:", false, 2, null)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                        } catch (Throwable unused) {
                            ViewUtils.showMessage(baseActivity, R.string.device_not_support_call, true);
                        }
                        return true;
                    } else if (SettingsKt.startsWith(url, "mailto:", false, 2, null)) {
                        try {
                            Intent intent2 = new Intent(Intent.ACTION_SEND);
                            intent2.setType("text/plain");
                            intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{SettingsKt.replaceText(url, "mailto:", "", false, 4, null)});
                            startActivity(Intent.createChooser(intent2, "Send email"));
                            return true;
                        } catch (Throwable unused2) {
                            return true;
                        }
                    } else {
                        // Any other scheme falls back to the default WebViewClient handling.
                        return super.shouldOverrideUrlLoading(wView, url);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(url, "url");
                    // Called when each page finishes loading.
                    ViewUtils.hideLoading();
                }
            });
            View View6 = getView();
            View findViewById6 = View6 == null ? null : View6.findViewById(ViewIds.wvAbout);
            Intrinsics.checkNotNull(findViewById6);
            WebView webView = (WebView) findViewById6;
            webView.loadUrl(Intrinsics.stringPlus(baseUrl, path));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Requests options menu callbacks for this fragment.
        setHasOptionsMenu(true);
        View View = getView();
        View findViewById = View == null ? null : View.findViewById(ViewIds.header);
        Intrinsics.checkNotNullExpressionValue(findViewById, "header");
        ((com.ralvalix.driver.AppActivity2<?>) requireActivity()).setHeader((Header) findViewById);
        AboutViewModel bVM = getViewModel();
        if (bVM != null) {
            LiveData2<AboutResponse.AboutInfo.ContentInfo> cVal = bVM.getContentInfo();
            if (cVal != null) {
                // Binding to the view lifecycle owner detaches the observer when the view is
                // destroyed, so no update reaches a null getView().
                cVal.observe(getViewLifecycleOwner(), new Observer<AboutResponse.AboutInfo.ContentInfo>() {
                    @Override
                    public final void onChanged(AboutResponse.AboutInfo.ContentInfo contentInfo) {
                        AboutFragment.forwardContentInfo(AboutFragment.this, contentInfo);
                    }
                });
            }
        }
        AboutViewModel bVM2 = getViewModel();
        if (bVM2 != null) {
            LiveData2<AboutResponse.AboutInfo> cVal2 = bVM2.getAboutInfo();
            if (cVal2 != null) {
                cVal2.observe(getViewLifecycleOwner(), new Observer<AboutResponse.AboutInfo>() {
                    @Override
                    public final void onChanged(AboutResponse.AboutInfo aboutInfo) {
                        AboutViewModel viewModel = AboutFragment.this.getViewModel();
                        String baseUrl;
                        if (viewModel == null) {
                            baseUrl = null;
                        } else {
                            baseUrl = viewModel.getBaseUrl();
                        }
                        // An update is dropped when there is no view model or no base URL, so no
                        // page is loaded with a missing base.
                        if (baseUrl != null) {
                            AboutFragment.forwardContent(AboutFragment.this, aboutInfo, baseUrl);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this fragment's view, which supplies wvAbout, scContainerAbout,
        // tvWebSite, tvVersion, tvReadTerm, tvIfYou and the header.
        return R.layout.about_frag;
    }
}
