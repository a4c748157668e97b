/*
 * Shows one injected document, choosing the display from its URL's extension: images are loaded
 * into an image view with drag and pinch-zoom, while PDF and office files are opened through a web
 * viewer in a Custom Tab, after which the host activity is finished. Loading starts from
 * onCreateOptionsMenu, which onViewCreated enables only when a document was injected.
 * onViewCreated also stores the view model's URL prefix, which every loader prepends to the
 * document URL. refreshItem is taken from the menu before loading so each loader can show or hide
 * it. The refresh action shows the progress indicator, reloads the web view and starts a 30-second
 * timer that hides the indicator, and onDestroyView cancels that timer.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.mivitra.coastcabdriver.R;

import java.util.Locale;

import javax.inject.Inject;

public final class DocumentDetailFragment extends BaseFragment<DocumentDetailViewModel> {

    /**
     * Extensions are compared after lowercasing, so every entry in these arrays must be lowercase
     * to match.
     */
    public final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png"};
    public final String[] PDF_EXTENSIONS = {"pdf"};
    public final String[] OFFICE_EXTENSIONS = {"xls", "xlsx", "doc", "docx"};
    /**
     * Ends with the url parameter name, so the encoded URL appended in openWithGoogleViewer
     * becomes that parameter's value.
     */
    public final String GOOGLE_VIEWER_URL = "http://docs.google.com/gview?embedded=true&url=";
    /**
     * Same scheme for office files: the encoded URL becomes the value of the src parameter.
     */
    public final String OFFICE_VIEWER_URL = "https://view.officeapps.live.com/op/view.aspx?src=";
    public final int LAYOUT_ID = R.layout.document_detail_frag;

    @Inject
    public Document document;

    /**
     * Prepended to the document URL by all three loaders; onViewCreated sets it from the view
     * model and turns a null prefix into an empty one.
     */
    public String urlPrefix = "";
    /**
     * Null until onCreateOptionsMenu inflates the menu, so the loaders check it before toggling
     * its visibility.
     */
    public MenuItem refreshItem;
    /**
     * Cumulative zoom level, multiplied by each pinch step and clamped by ScaleListener to the
     * range 0.1 to 10.
     */
    public float scaleFactor = 1.f;
    /**
     * Both detectors stay null until loadImage creates them, so handleTouch does nothing for
     * documents shown in the web viewers.
     */
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Holds the most recent refresh countdown so onDestroyView can cancel it; each startTimeout
     * call replaces it.
     */
    public CountDownTimer timer;

    /**
     * Handed to the Custom Tabs service binding in onViewCreated.
     */
    public CustomTabsServiceConnection customTabsConnection = new CustomTabsConnection();

    /**
     * The document field is injected separately from this constructor and is checked for null in
     * onViewCreated.
     */
    @Inject
    public DocumentDetailFragment() {
    }

    @Override
    public int getLayoutResId() {
        return LAYOUT_ID;
    }

    /**
     * Picks a loader from the lowercased extension of the document URL: for example JPG becomes
     * jpg and selects loadImage, pdf opens the Google viewer, and docx opens the Office viewer. A
     * URL whose extension is in none of the arrays reaches the last branch, which shows an
     * unsupported-document message whose callback finishes the host activity.
     */
    public final void loadDocument() {
        // The extension is read from the bare document URL, before urlPrefix is added.
        String ext = MimeTypeMap.getFileExtensionFromUrl(document.getDocumentUrl());
        Locale locale = Locale.US;
        // A fixed locale keeps the lowercasing independent of the device language, so JPG becomes
        // jpg on every device.
        String ext2 = ext.toLowerCase(locale);
        if (CollectionUtils.contains(IMAGE_EXTENSIONS, ext2)) {
            loadImage();
        } else if (CollectionUtils.contains(PDF_EXTENSIONS, ext2)) {
            openWithGoogleViewer();
        } else if (CollectionUtils.contains(OFFICE_EXTENSIONS, ext2)) {
            openWithOfficeViewer();
        } else {
            FragmentActivity activity = getActivity();
            // Without an attached activity no message is shown and nothing is finished.
            if (activity != null) {
                ViewUtils.showMessage(activity, R.string.document_no_support, 0, false, new Function0() {
                    @Override
                    public Object invoke() {
                        this.finishActivity();
                        return Unit.INSTANCE;
                    }

                    // Looks the activity up again at the moment the callback runs and finishes it
                    // only if one is still attached.
                    public final void finishActivity() {
                        Activity activity = DocumentDetailFragment.this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds and starts a 30-second countdown that ticks every second but ignores ticks; when it
     * ends it hides the progress indicator if the view still exists.
     */
    public final void startTimeout() {
        timer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                View view = DocumentDetailFragment.this.getView();
                View prgImage;
                if (view == null) {
                    prgImage = null;
                } else {
                    prgImage = view.findViewById(ViewIds.prgImage);
                }
                if (prgImage != null) {
                    ViewUtils.hide(prgImage);
                }
            }
        }.start();
    }

    /**
     * Creates the pinch and drag detectors that handleTouch feeds; a drag moves the image by
     * setting its translation rather than its layout position.
     */
    public final void setupGestureDetectors() {
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            public float downX;
            public float downY;

            @Override
            public boolean onDown(MotionEvent e) {
                // Stores the touch point minus the image's current translation, so the image keeps
                // its offset from the finger: with translationX 50 and a touch at raw x 200, downX
                // is 150, and moving the finger to 260 sets translationX to 110.
                downX = e.getRawX() - ((ImageView)DocumentDetailFragment.this.getView().findViewById(ViewIds.imvDocument)).getTranslationX();
                downY = e.getRawY() - ((ImageView)DocumentDetailFragment.this.getView().findViewById(ViewIds.imvDocument)).getTranslationY();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float newX = e2.getRawX() - downX;
                float newY = e2.getRawY() - downY;
                ((ImageView)DocumentDetailFragment.this.getView().findViewById(ViewIds.imvDocument)).setTranslationX(newX);
                ((ImageView)DocumentDetailFragment.this.getView().findViewById(ViewIds.imvDocument)).setTranslationY(newY);
                ((ImageView)DocumentDetailFragment.this.getView().findViewById(ViewIds.imvDocument)).invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the refresh item, hides the image view, shows the progress indicator and web view, and
     * prepares the web view through TextViewUtils before launching the viewer in a Custom Tab.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void openWithGoogleViewer() {
        if (refreshItem != null) {
            refreshItem.setVisible(true);
        }

        View view = getView();
        View imvDoc;
        if (view == null) {
            imvDoc = null;
        } else {
            imvDoc = view.findViewById(ViewIds.imvDocument);
        }
        ViewUtils.hide(imvDoc);
        View prgImage;
        if (view == null) {
            prgImage = null;
        } else {
            prgImage = view.findViewById(ViewIds.prgImage);
        }
        ViewUtils.show(prgImage);
        View wvDoc;
        if (view == null) {
            wvDoc = null;
        } else {
            wvDoc = view.findViewById(ViewIds.wvDocuments);
        }
        ViewUtils.show(wvDoc);
        View web;
        if (view == null) {
            web = null;
        } else {
            web = view.findViewById(ViewIds.wvDocuments);
        }
        TextViewUtils.setupWebView((WebView) web);
        // The prefix and document URL are encoded as the viewer URL's url parameter.
        String url = urlPrefix + document.getDocumentUrl();
        // Uri.encode escapes characters such as ':', '/', '?' and '&', so the whole document URL,
        // including any query string of its own, stays inside the url parameter.
        String googleViewerUrl = GOOGLE_VIEWER_URL + Uri.encode(url);
        BrowserPackageResolver resolver = BrowserPackageResolver.INSTANCE;
        Context context = requireContext();
        // When no browser package resolves, the intent is left without a package and Android
        // chooses which app handles the URL.
        String packageName = resolver.resolve(context);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        CustomTabsIntent intent = builder.build();
        if (packageName != null) {
            intent.intent.setPackage(packageName);
        }

        // The activity is finished right after launching, so closing the tab does not lead back to
        // this fragment's web view.
        intent.launchUrl(requireContext(), Uri.parse(googleViewerUrl));
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.finish();
        }
    }

    /**
     * Follows the same steps as openWithGoogleViewer but with the Office viewer URL, and checks
     * each view for null before showing or hiding it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void openWithOfficeViewer() {
        if (refreshItem != null) {
            refreshItem.setVisible(true);
        }

        View view = getView();
        View prgImage;
        if (view == null) {
            prgImage = null;
        } else {
            prgImage = view.findViewById(ViewIds.prgImage);
        }
        if (prgImage != null) {
            ViewUtils.show(prgImage);
        }

        WebView wvDocuments;
        if (view == null) {
            wvDocuments = null;
        } else {
            wvDocuments = view.findViewById(ViewIds.wvDocuments);
        }
        if (wvDocuments != null) {
            ViewUtils.show(wvDocuments);
        }

        ImageView imvDocument;
        if (view == null) {
            imvDocument = null;
        } else {
            imvDocument = view.findViewById(ViewIds.imvDocument);
        }
        if (imvDocument != null) {
            ViewUtils.hide(imvDocument);
        }

        View web;
        if (view == null) {
            web = null;
        } else {
            web = view.findViewById(ViewIds.wvDocuments);
        }
        TextViewUtils.setupWebView((WebView) web);
        String url = urlPrefix + document.getDocumentUrl();
        // The src parameter receives the percent-encoded prefix plus document URL.
        String officeViewerUrl = OFFICE_VIEWER_URL + Uri.encode(url);

        BrowserPackageResolver resolver = BrowserPackageResolver.INSTANCE;
        Context context = requireContext();
        String packageName = resolver.resolve(context);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        CustomTabsIntent intent = builder.build();
        if (packageName != null) {
            intent.intent.setPackage(packageName);
        }

        intent.launchUrl(requireContext(), Uri.parse(officeViewerUrl));
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.finish();
        }
    }

    /**
     * Image mode: hides the refresh item, since refresh reloads only the web view, shows the image
     * view and hides the web view, then loads the bitmap with Glide and enables drag and zoom.
     */
    public final void loadImage() {
        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }

        View view = getView();
        View imvDocument;
        if (view == null) {
            imvDocument = null;
        } else {
            imvDocument = view.findViewById(ViewIds.imvDocument);
        }
        ViewUtils.show(imvDocument);
        View wvDoc;
        if (view == null) {
            wvDoc = null;
        } else {
            wvDoc = view.findViewById(ViewIds.wvDocuments);
        }
        ViewUtils.hide(wvDoc);
        // Unlike the two viewers, Glide receives the prefixed URL without any encoding.
        String url = urlPrefix + document.getDocumentUrl();

        // Glide delivers the bitmap after this method has returned, so the target looks up the
        // view again and skips the update if the view no longer exists.
        Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                View view = DocumentDetailFragment.this.getView();
                View prgImage;
                if (view == null) {
                    prgImage = null;
                } else {
                    prgImage = view.findViewById(ViewIds.prgImage);
                }
                if (prgImage != null) {
                    ViewUtils.hide(prgImage);
                }

                if (view != null) {
                    ((ImageView)view.findViewById(ViewIds.imvDocument)).setImageBitmap(bitmap);
                }
            }
        });
        // setupGestureDetectors is called only from here, so drag and zoom exist only for images.
        setupGestureDetectors();
    }

    /**
     * Feeds one touch event to both detectors, the scale detector first; a null event or a
     * detector not yet created is skipped.
     */
    public final void handleTouch(MotionEvent event) {
        if (event == null) return;
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * refreshItem is stored before loadDocument so the chosen loader can toggle it, and because
     * loading starts here it runs again every time the menu is created anew.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_refresh, menu);
        refreshItem = menu.findItem(R.id.actionRefresh);
        loadDocument();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending refresh countdown, so its onFinish does not run after the
        // view is destroyed.
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh shows the progress indicator, starts the 30-second timeout that hides it again,
        // and reloads the web view; any other item goes to the superclass.
        if (item.getItemId() == R.id.actionRefresh) {
            View view = getView();
            View prgImage;
            if (view == null) {
                prgImage = null;
            } else {
                prgImage = view.findViewById(ViewIds.prgImage);
            }
            if (prgImage != null) {
                ViewUtils.show(prgImage);
            }
            startTimeout();

            WebView wvDocuments;
            if (view == null) {
                wvDocuments = null;
            } else {
                wvDocuments = view.findViewById(ViewIds.wvDocuments);
            }
            if (wvDocuments != null) {
                wvDocuments.reload();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here before setHasOptionsMenu means the menu, and with it loadDocument, is
        // never triggered without an injected document.
        if (document == null) return;
        setHasOptionsMenu(true);
        DocumentDetailViewModel viewModel = getViewModel();
        String prefix = viewModel.getUrlPrefix();
        if (prefix == null) {
            prefix = "";
        }
        urlPrefix = prefix;
        setTitle(document.getDocumentName());

        BrowserPackageResolver resolver = BrowserPackageResolver.INSTANCE;
        Context context = requireContext();
        String packageName = resolver.resolve(context);
        // The Custom Tabs service is bound only when a browser package resolves, using a
        // connection whose callbacks do nothing.
        if (packageName != null) {
            CustomTabsClient.bindCustomTabsService(requireContext(), packageName, customTabsConnection);
        }
    }

    /**
     * Multiplies scaleFactor by each pinch step's factor and clamps it, so 8 × 1.5 = 12 becomes 10
     * and 0.2 × 0.4 = 0.08 becomes 0.1, then applies the same value to both axes of the image.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            scaleFactor *= scaleGestureDetector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));
            View view = DocumentDetailFragment.this.getView();
            ImageView imvDocument;
            if (view == null) {
                imvDocument = null;
            } else {
                imvDocument = view.findViewById(ViewIds.imvDocument);
            }
            if (imvDocument != null) {
                imvDocument.setScaleX(scaleFactor);
            }
            view = DocumentDetailFragment.this.getView();
            if (view == null) {
                imvDocument = null;
            } else {
                imvDocument = view.findViewById(ViewIds.imvDocument);
            }
            if (imvDocument != null) {
                imvDocument.setScaleY(scaleFactor);
            }
            return true;
        }
    }
}
