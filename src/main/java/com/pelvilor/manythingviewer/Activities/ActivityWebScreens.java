/*
 * Shows one of many fixed or caller-supplied web pages in a full-screen WebView, chosen by the
 * integer "type" extra of the launching intent. onCreate sets up the header and WebView, clears
 * stored web data on the first launch in the process, and then loads the page. The switch also
 * records pageType, which later drives back-press handling. A WebViewClient closes a loading
 * dialog once content shows, reloads pages that finish without becoming visible, and runs
 * pendingAction one second after each finished load. It also returns single sign-on end URLs to
 * the caller and routes PDF links through an embedded viewer.
 */
package com.pelvilor.manythingviewer.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core2.AnalyticsLogger;
import config.AppConfig;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.UiUpdateTask;
import app.header.HeaderBar;
import app.tasks.DialogUpdateTask;
import app.live.CallbackTaskRunner;
import app.pelvilor.util.PelvilorUtils;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

/**
 * Single activity for all in-app web pages: the intent extras choose the URL and header text, and
 * pageType keeps which page was opened.
 */
public class ActivityWebScreens extends BaseActivity {

    /**
     * Set only by request types 35, 49 and 50. It is never cleared, so it runs again 1000 ms after
     * every page finish, including reloads and in-page navigation.
     */
    public Runnable pendingAction;

    /**
     * Usually equal to the request type, but cases 16 and 17 store 14 and case -1 stores the
     * caller's webViewType. If no case matches, it keeps the field default 0.
     */
    public int pageType;

    public WebView webView;

    /**
     * Type 35 always starts a login and leaves, even if the WebView has history. Any other type
     * steps back through WebView history and only leaves when there is none.
     */
    @Override
    public final void onBackPressed() {

        // Leaving the add-subscriber page
        if(pageType==35) {

            // The no-op callback means the start and the result of this login are ignored here.
            new CallbackTaskRunner(new NoOpCallback()).startLogin();
            super.onBackPressed();
            // Applied after super.onBackPressed so it replaces the default exit animation when the
            // activity finishes.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Otherwise handle as normal
        else {
            // With history, the back press stays in the activity. Only types 0, 7, 6, 5, 1 and 2
            // log a click, so for example type 3 goes back silently.
            if (webView.canGoBack()) {
                switch (pageType) {
                    case 0:
                        AnalyticsLogger.logButtonClick("faq_back_b");
                        break;
                    case 7:
                        AnalyticsLogger.logButtonClick("ifttt_back_b");
                        break;
                    case 6:
                        AnalyticsLogger.logButtonClick("accessories_back_b");
                        break;
                    case 5:
                        AnalyticsLogger.logButtonClick("cloud_recording_back_b");
                        break;
                    case 1:
                        AnalyticsLogger.logButtonClick("terms_back_b");
                        break;
                    case 2:
                        AnalyticsLogger.logButtonClick("forgot_password_back_b");
                        break;
                }
                webView.goBack();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Static, so it is shared by every instance in the process. Only the first onCreate after the
     * process starts wipes web data, and later screens keep cookies and storage.
     */
    public static boolean clearDataOnLaunch = true;

    /**
     * Guards the loading dialog so this instance shows it at most once from onCreate.
     */
    public boolean initialized = false;

    /**
     * Becomes true only through onPageCommitVisible. It is reset to false before the page load and
     * read 500 ms after each page finish.
     */
    public boolean pageVisible;

    /**
     * Suppresses warnings for the deprecated getColor(int) calls and the deprecated
     * onReceivedError overload declared inside this method.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screens);

        // The launching intent must carry extras, because extras is read without a null check
        // below.
        Bundle extras = getIntent().getExtras();

        // Create header
        HeaderBar headerBar = new HeaderBar((RelativeLayout)findViewById(R.id.header),this);
        headerBar.setCenterTextVisibility(View.VISIBLE);

        // Initialize WebView
        webView = findViewById(R.id.webView);

        // Allow JavaScript and DOM storage
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage, and these are wiped together
        // with cookies on first launch.
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);

        extras.getInt("type");

        // Clear stored web data the first time this screen is opened
        if (clearDataOnLaunch) {
            // Clears the whole web data store, not only this page's data: storage, cookies (flush
            // writes the removal to disk), cache including disk files, form data, history and SSL
            // choices.
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
            // Reset after the wipe, so reopening this screen in the same process keeps any login
            // cookies the pages set.
            clearDataOnLaunch = false;
        }

        // Set up page load callbacks
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Points to the outer activity explicitly, because inside the anonymous client
                // "this" is the WebViewClient.
                ActivityWebScreens c = ActivityWebScreens.this;
                Toast.makeText(c, description, Toast.LENGTH_SHORT).show();
                // Closes the loading dialog so a failed load does not leave it on screen. The
                // error text goes to the user as a short toast.
                c.dismissDialog();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // This is where the loading dialog is closed on success. On an error,
                // onReceivedError closes it instead.
                dismissDialog();
                pageVisible = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (pendingAction != null) {

                    // The Handler is created on the UI thread inside this callback, so the task
                    // runs there after 1000 ms. runOnUiThread then runs it at once. The field is
                    // read when the timer fires, not when it is scheduled.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            runOnUiThread(pendingAction);
                        }
                    }, 1000);
                }

                // If the page has not become visible, reload it to ensure that any
                // required scripts have been loaded

                final Handler h2 = new Handler();
                // If no visible commit has arrived 500 ms after finishing, the page reloads. Each
                // reload finishes again and repeats this check until pageVisible turns true.
                h2.postDelayed(new Runnable() {
                                   public void run() {
                                       if (!pageVisible)
                                           webView.reload();
                                   }
                               },
                        500);
            }

            // Returning true stops the WebView from loading the URL itself. This only applies to
            // navigations the page starts, not to loadUrl calls made by this code.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On the sign-on end URL, the full URL goes back to the caller as the "url" extra
                // with RESULT_OK, and the activity closes. The caller must have started it for a
                // result to receive it.
                if(url.contains("https://app.camportal.example/sso/azure/app/end")) {
                    Intent i = new Intent();
                    i.putExtra("url",url);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    return true;
                }
                else if(url.contains(".pdf") && !url.contains("google.com")) {
                    webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
                    return true;
                }
                else {
                    // False lets the WebView load every other URL normally in this view.
                    return false;
                }
            }
        });

        // Show a progress bar when loading the page
        if(!initialized) {
            // The dialog stays open until onPageCommitVisible or onReceivedError closes it.
            showErrorDialog(3, "", "");
            initialized = true;
        }

        // Cleared before any loadUrl so the 500 ms visibility check applies to this load.
        pageVisible = false;

        // Check what type of page was requested
        int requestType = extras.getInt("type");

        // Get a handle to our header text field
        TextView headerText = headerBar.centerText;

        // Load the requested page
        switch (requestType) {

            // A generic page from the caller: the title and url default to empty strings.
            // webViewType defaults to 0, so without it the page gets the same back-press logging
            // as the FAQ page.
            case -1: {
                String title = extras.getString("title", "");
                String url = extras.getString("url", "");
                int webViewType = extras.getInt("webViewType");
                headerText.setText(title);
                webView.loadUrl(url);
                // Taking pageType from the caller lets a generic page reuse a fixed type's back
                // behaviour. For example, webViewType 35 makes the back button start a login.
                pageType = webViewType;
                break;
            }

            // Each terms case sets the same header and loads a different translated URL string
            // resource. Only the resource and the stored pageType differ.
            case 1:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url));
                pageType = 1;
                break;
            case 12:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_epcom));
                pageType = 12;
                break;
            case 45:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_chubb));
                pageType = 45;
                break;

            case 14:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_cctv));
                pageType = 14;
                break;
            case 23:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_adesco));
                pageType = 23;
                break;
            case 24:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_sitesec));
                pageType = 24;
                break;

            case 27:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_ssi));
                pageType = 27;
                break;
            case 30:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_ionodes));
                pageType = 30;
                break;

            case 16:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_pro));
                // Stores 14, not 16, so any check on pageType treats this page as type 14.
                pageType = 14;
                break;
            case 17:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_pro_manager));
                // Also stores 14, the same as case 16.
                pageType = 14;
                break;
            case 36:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_videoloft));
                pageType = 36;
                break;
            case 39:
                headerText.setText(R.string.terms);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.terms_url_tronix));
                pageType = 39;
                break;

            // The password reset cases share one header and differ only in their URL resource and
            // pageType. Type 2 is the only one that logs on back.
            case 2:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url));
                pageType = 2;
                break;
            case 29:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_epcom));
                pageType = 29;
                break;
            case 47:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_chubb));
                pageType = 47;
                break;
            case 15:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_cctv));
                pageType = 15;
                break;
            case 41:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_tronix));
                pageType = 41;
                break;

            case 32:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_sitesec));
                pageType = 32;
                break;
            case 33:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_ssi));
                pageType = 33;
                break;
            case 34:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_ionodes));
                pageType = 34;
                break;
            case 38:
                headerText.setText(R.string.forgotten_your_password);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.forgot_password_url_videoloft));
                pageType = 38;
                break;

            case 3:
                headerText.setText(R.string.activity_web_screens_pricing_title);
                // The host comes from AppConfig, while several other cases use fixed absolute
                // URLs.
                webView.loadUrl(AppConfig.pricingHost + "/android-pricing.html");
                pageType = 3;
                break;
            case 4:
                headerText.setText(R.string.activity_web_screens_stills_beta_title);
                webView.loadUrl("https://www.camera-portal.example/android-app-news.html");
                pageType = 4;
                break;
            case 8:
                headerText.setText(R.string.activity_web_screens_plans_title);
                webView.loadUrl(AppConfig.webHost + "/android-pricing.html");
                pageType = 8;
                break;
            case 9:
                headerText.setText(R.string.activity_web_screens_upgrade_title);
                webView.loadUrl("https://camera-portal.example/pelvilor4.html");
                pageType = 9;
                break;
            case 0:
                headerText.setText(R.string.faq);
                webView.loadUrl("https://www.camera-portal.example/faqs.html?app=true");
                pageType = 0;
                break;
            case 5:
                headerText.setText(R.string.cloud_recording_upper);
                webView.loadUrl(AppConfig.webHost + "/cloud-recording.html?app=true");
                pageType = 5;
                break;
            case 6:
                headerText.setText(R.string.accessories);
                webView.loadUrl("https://camera-portal.example/accessories.html?app=true");
                pageType = 6;
                break;
            case 7:
                headerText.setText(R.string.ifttt);
                webView.loadUrl("https://camera-portal.example/ifttt.html?app=true");
                pageType = 7;
                break;

            // The header text is translated with the application context, not the activity.
            case 35:
                headerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.add_subscriber));
                webView.loadUrl("https://www.camera-portal.example/sign-in.html?redirect=new-subscriber&app=true");
                pageType = 35;

                // Run once the page has finished loading
                pendingAction = new UiUpdateTask(1, this);
                break;
            case 48:
                headerText.setText(PelvilorUtils.getTranslatedString(this, R.string.get_started_upper_case));
                webView.loadUrl("https://app.stream-vault.example/get-started?type=enduser&app=true");
                pageType = 48;
                break;
            case 49:
                headerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.additional_users));
                webView.loadUrl(AppConfig.getInstance().getAdditionalUsersUrl());
                pageType = 49;

                // As in case 35, the task runs again after every later page finish, not only the
                // first.
                pendingAction = new UiUpdateTask(1, this);
                break;
            case 50:
                headerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install)+" / "+
                        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_uninstall));
                webView.loadUrl(AppConfig.getInstance().getInstallUrl());
                pageType = 50;

                // The only case that sets a DialogUpdateTask, not a UiUpdateTask.
                pendingAction = new DialogUpdateTask(3, this);
                break;

            case 10:
                // A null header text leaves the header empty, and the header and status bar are
                // painted dark grey.
                headerText.setText(null);
                headerBar.setBackgroundColor(getResources().getColor(R.color.pelvilor_dark_grey));

                // On Lollipop and later, change the StatusBar to dark
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }
                webView.loadUrl("https://camera-portal.example/franchise.html");
                pageType = 10;
                break;
            case 11:
                headerText.setText(null);
                headerBar.setBackgroundColor(getResources().getColor(R.color.pelvilor_dark_grey));

                // On Lollipop and later, change the StatusBar to dark
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }
                webView.loadUrl(AppConfig.webHost + "/tell-an-installer.html?app=true");
                pageType = 11;
                break;

            case 13:
                headerText.setText(null);
                headerBar.setBackgroundColor(getResources().getColor(R.color.pelvilor_dark_grey));

                // On Lollipop and later, change the StatusBar to dark
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
                }
                webView.loadUrl("https://www.camera-portal.example/models.html");
                pageType = 13;
                break;

            // The privacy policy cases follow the same pattern as the terms cases, and each one
            // keeps its own request type as pageType.
            case 18:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url));
                pageType = 18;
                break;
            case 19:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_epcom));
                pageType = 19;
                break;
            case 20:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_cctv));
                pageType = 20;
                break;
            case 25:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_adesco));
                pageType = 25;
                break;
            case 26:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_sitesec));
                pageType = 26;
                break;
            case 28:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_ssi));
                pageType = 28;
                break;
            case 21:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_pro));
                pageType = 21;
                break;
            case 22:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_pro_manager));
                pageType = 22;
                break;
            case 31:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_ionodes));
                pageType = 31;
                break;
            case 40:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_tronix));
                pageType = 40;
                break;
            case 46:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_chubb));
                pageType = 46;
                break;
            case 37:
                headerText.setText(R.string.privacy_policy);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.privacy_policy_url_videoloft));
                pageType = 37;
                break;

            // Loaded directly from a translated resource with no extra handling.
            case 42:
                headerText.setText(R.string.purchase_cloud_adapter);
                webView.loadUrl(PelvilorUtils.getTranslatedString(this, R.string.purchase_cloud_adapter_url));
                pageType = 42;
                break;

            // The PDF is wrapped in the viewer here because loadUrl from code does not go through
            // shouldOverrideUrlLoading, so the ".pdf" rewrite there would not apply.
            case 43:
                headerText.setText(R.string.direct_to_cloud_title);
                String directToCloudUrl = PelvilorUtils.getTranslatedString(this, R.string.direct_to_cloud_url);
                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+directToCloudUrl);
                pageType = 43;
                break;

            case 44:
                headerText.setText(R.string.cloud_and_recorder_title);
                // This works the same as case 43: the resource URL is appended to the viewer
                // prefix as it stands.
                String cloudAndRecorderUrl = PelvilorUtils.getTranslatedString(this, R.string.cloud_and_recorder_url);
                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url="+cloudAndRecorderUrl);
                pageType = 44;
                break;
        }

        // Skip the base activity's handling of the next background event
        skipNextBackground = true;
    }
}
