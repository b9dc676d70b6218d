/*
 * Shows the signed-in account's current plan and lists the subscription tiers it can buy, using
 * Play Billing on install source 1 and the Amazon PurchasingService on install source 2. onCreate
 * builds the screen and starts either a BillingClient connection or, on source 2, the
 * SubscriptionLoaderThread, which refreshes the plan summary, logs in and loads account levels.
 * UpgradesTask fills upgradeIds and ownedSkuKeys from the payment server, onSkuDetailsResponse
 * groups them with their prices into plansByCameraCount, and buildSubscriptionViews turns that map
 * into cards. The subscriptionsLoaded and showContentPending flags decide whether onCreate or the
 * builder reveals the list. PurchaseRequest sends purchases and restores to the server, holding
 * the static purchaseInProgress flag that blocks new purchases.
 */
package com.pelvilor.manythingviewer.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.CountryInfo;
import app.live.AppConfig;
import app.live.CallbackTaskRunner;
import store.StoreConnection;
import app.live.MetadataQueue;
import app.core2.AccountManager;
import app.core2.AccountPlan;
import app.core2.AnalyticsLogger;
import app.core2.HttpUtil;
import app.core2.InfoDialogFragment;
import app.core2.ProductItem;
import app.core2.SettingsSync;
import app.device.tasks.DownloadSuccessCallback;
import app.device.tasks.SwitchCallback;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.pelvilor.util.PurchaseHandler;
import app.pelvilor.util.PurchaseListener;
import app.ui.handlers.ActivityContext;
import app.ui.handlers.PurchaseClickListener;
import app.ui.handlers.SubscriptionClickListener;

// Install source values used below: 1 = Google Play build, 2 = Amazon build.
public class ActivityMyPlan extends ActivityPelvilorActivity implements PurchasesUpdatedListener, PurchaseListener.ActivityHost {

    // Ordinal suffix for each day of the month, indexed by day number
    public static final String[] daySuffixes = {
            "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};
    /**
     * Overwritten by each updatePlanSummary call with accountLimits.maxDevices; 1 gives the
     * singular camera text and 0 gives the free title with the unlimited-cameras text.
     */
    public static int cameraCount;
    /**
     * Built only for install source 1 in onCreate. onDestroy ends the connection and sets this to
     * null, so code reached after destroy finds null here.
     */
    public BillingClient billingClient;
    public ScrollView scrollView;
    /**
     * Keyed by the leading number of each upgrade id, such as 1 for "1_30". onSkuDetailsResponse
     * stores it as a TreeMap, so iterating its keys yields them in ascending order. A null map
     * makes buildSubscriptionViews do nothing.
     */
    public Map<Integer, List<ProductItem>> plansByCameraCount;
    /**
     * Filled by UpgradesTask in server order, without ids that contain "366". onSkuDetailsResponse
     * uses one index i to read this list, skuList and the SKU details list together, so the three
     * must keep the same order and length.
     */
    public List<String> upgradeIds;
    /**
     * Holds the lowercased account name plus "_sub" for the current plan, added by UpgradesTask.
     * Any product whose productId appears here gets a grey button with no click listener.
     */
    public ArrayList ownedSkuKeys;
    /**
     * Snapshot of the map's keys, taken in ascending order, so that position x in
     * buildSubscriptionViews maps to one camera-count key.
     */
    public ArrayList planKeys;
    public TextView planText;
    public LinearLayout subscriptionList;
    /**
     * The layout may lack this second column. Several uses check it for null, and when it is
     * missing every card goes into subscriptionList.
     */
    public LinearLayout subscriptionList2;
    public TextView topText;
    public TextView manageSubscriptionText;
    /**
     * Created in code rather than inflated. updatePlanSummary styles it, and showChangingDate
     * fills it and attaches it to the gray header.
     */
    public TextView changingDateText;
    public TextView restoreSubscriptionText;
    public TextView whatIsCloudRecordingText;
    public TextView hintText;
    public TextView cloudRecordingExplainedText;
    public ImageView storeBoyImage;
    public TextView fetchingText;
    public ProgressBar subscriptionProgress;
    public Typeface typefaceMedium;
    public Typeface typefaceRegular;
    public Typeface typefaceKindle;
    public Typeface typefaceLight;
    public Typeface typefaceDroidSans;
    /**
     * Guards the single addView of changingDateText. A view can have only one parent, so adding it
     * again on a later summary refresh would throw IllegalStateException.
     */
    public boolean dateRowAdded = false;
    /**
     * Copied from accountPlan.provider by updatePlanSummary each time it runs.
     */
    public String currentProvider;
    /**
     * Rebuilt on every buildSkuList call. UpgradesTask has already dropped "366" ids, and
     * buildSkuList drops them too, so each entry here lines up with upgradeIds at the same index.
     */
    public ArrayList skuList;
    /**
     * Set by UpgradesTask when accountInfo's name is exactly "Free". isPaypalAccount uses it to
     * count a "null" provider as PayPal only for paying accounts.
     */
    public boolean isFreeAccount;
    /**
     * While false, startPurchase on install source 2 shows a login prompt instead of starting a
     * purchase.
     */
    public boolean hasAmazonLogin = false;
    /**
     * A Thread can be started only once, so retrying after an error dialog assigns a new
     * SubscriptionLoaderThread here before starting it.
     */
    public ActivityMyPlan.SubscriptionLoaderThread priceLoader;
    /**
     * Milliseconds parsed from the "EventStartTime" extra. It is read only when UpgradeReason is
     * "alert_expired" and otherwise stays 0.
     */
    public long eventStartTime = 0L;
    public EditText titleText;
    /**
     * Created only on install source 2. onResume treats a non-null value as a sign that the
     * purchase listener is registered, and the manage-subscription link reads the marketplace from
     * its session.
     */
    public PurchaseHandler billingManager;
    public Set<String> skuSet;
    /**
     * Set by updatePlanSummary just before it calls showChangingDate, which formats the month with
     * this field. updatePlanSummary must therefore run first.
     */
    public SimpleDateFormat monthFormat;
    public SimpleDateFormat yearFormat;
    public RelativeLayout bottomLayout;
    public RelativeLayout subscriptionListHolder;
    public LinearLayout grayHeaderLayout;
    public LinearLayout grayHeaderContainer;
    /**
     * Volatile because the loading path and onCreate both read it. buildSubscriptionViews sets it
     * once the cards exist, and onCreate checks it to choose between showing the list at once and
     * waiting.
     */
    public volatile boolean subscriptionsLoaded;
    /**
     * Cleared in onPause and set in onResume. showPlanError opens its dialog only while this is
     * true, so no dialog is shown on a paused screen.
     */
    public boolean isResumed;
    public com.google.android.gms.internal.measurement.x_2 gmsClient;
    /**
     * Static, so it holds across every instance of the screen. PurchaseRequest.run sets it before
     * contacting the server. While it is set, startPurchase shows an "updating your account"
     * dialog instead of buying, and restorePurchases starts no new request.
     */
    public static volatile boolean purchaseInProgress;
    /**
     * Set by onCreate when the cards are not built yet. buildSubscriptionViews, after setting
     * subscriptionsLoaded, calls showSubscriptions and clears this flag.
     */
    public volatile boolean showContentPending;

    /**
     * Removes the "purchaseDetails" record that restorePurchases writes. commit() writes
     * synchronously and returns only after the change is stored.
     */
    public static void clearPurchaseDetails() {
        SharedPreferences.Editor spEditor = SettingsSync.remotePrefs().edit();
        spEditor.remove("purchaseDetails");
        spEditor.commit();
    }

    /**
     * Logs begin_checkout and a "store_select_product" ui event, then starts the store-specific
     * flow. On source 1 it queries SKU details for the whole upgrade list and hands them to a
     * SwitchCallback tagged 11. On source 2 it checks the Amazon login and the existing provider,
     * and only then calls PurchasingService.purchase.
     */
    public static void startPurchase(final ActivityMyPlan activity, final ProductItem product) {
        String skuId = product.productId;
        Bundle params = new Bundle();
        params.putString("item_id", skuId);
        AnalyticsLogger.logEvent("begin_checkout", params);
        MetadataQueue analytics = activity.getAnalytics();
        JSONObject storeEvent = MetadataQueue.EventBuilder.makeEvent("ui");
        try {
            JSONObject eventValue = storeEvent.getJSONObject("value");
            eventValue.put("action", "store_select_product");
            eventValue.put("productId", product.productId);
        } catch (JSONException e) {
            e.getMessage();
        }
        analytics.addEvent(storeEvent, true);

        // A PurchaseRequest still running blocks a second purchase. The user sees a wait message,
        // and no store call is made.
        if (purchaseInProgress) {
            AnalyticsLogger.logPopupView("plan_updating_account_p");
            activity.showErrorDialog(0, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.updating_your_account), PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.account_updating_please_wait));
        } else {
            try {
                if (PelvilorUtils.getInstallSource() == 1) {
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    // buildSkuList also replaces activity.skuList, which onSkuDetailsResponse
                    // later reads by index. The result is copied into a new ArrayList for the
                    // params builder.
                    List skuList = activity.buildSkuList(activity.upgradeIds);
                    skuDetailsParamsBuilder.setSkusList(new ArrayList(skuList));
                    // SKU details are queried with the "inapp" type, matching the query made by
                    // the restore link in onCreate.
                    skuDetailsParamsBuilder.setType("inapp");
                    activity.billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SwitchCallback(11, activity));

                } else if (PelvilorUtils.getInstallSource() == 2) {
                    // Checks run in a fixed order: Amazon login, then a PayPal or paying "null"
                    // provider, then an "apple"/"apple_group" provider, then "android". A purchase
                    // starts only when none of them applies.
                    if (activity.hasAmazonLogin) {
                        if (isPaypalAccount(activity.isFreeAccount)) {
                            AnalyticsLogger.logPopupView("plan_existing_paypal_p");
                            // For a PayPal-style account this shows a dialog whose listener, a
                            // PurchaseClickListener, carries the SKU id. The purchase is left to
                            // that listener rather than started here.
                            activity.showDialog(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.to_change_your_subscription), PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.continue_stop_subscription_replace), 9, new PurchaseClickListener(skuId));
                        } else {
                            // The provider comes from the shared accountLimits, which UpgradesTask
                            // and PurchaseRequest overwrite with the server's accountInfo.
                            String provider = AccountManager.instance.accountLimits.provider;
                            if (provider.equals("apple") || provider.equals("apple_group")) {
                                AnalyticsLogger.logPopupView("plan_existing_apple_p");
                                activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.to_change_your_subscription), "Please cancel your Apple subscription before purchasing an Amazon subscription");
                            } else if (AccountManager.instance.accountLimits.provider.equals("android")) {
                                AnalyticsLogger.logPopupView("plan_existing_android_p");
                                activity.showErrorDialog(10, "To change your subscription", "Please cancel your Google Play subscription before purchasing an Amazon subscription");
                            } else {
                                // PurchasingService.purchase returns a request id right away. The
                                // outcome arrives later through the PurchaseListener that onCreate
                                // registered.
                                Objects.toString(PurchasingService.purchase(skuId));
                            }
                        }
                    } else {
                        activity.showErrorDialog(10, "Login to Amazon", "Please login to Amazon to continue");
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
        }

    }

    /**
     * Records a restore in the remote prefs, then, unless another request is running, sends a
     * restore PurchaseRequest with no product or receipt on a new thread. PlanRefreshCallback
     * receives the result.
     */
    public static void restorePurchases(ActivityMyPlan activity, SkuDetails restoreResult) {
        SharedPreferences.Editor spEditor = SettingsSync.remotePrefs().edit();
        // The record is comma separated: "null", the uid, "null", "restore" and the current epoch
        // millis. For uid "abc" at time 5000 it reads "null,abc,null,restore,5000".
        spEditor.putString("purchaseDetails", "null," + AppConfig.INSTANCE.uid + ",null,restore," + System.currentTimeMillis());
        spEditor.commit();
        if (!purchaseInProgress) {
            new Thread(new ActivityMyPlan.PurchaseRequest(null, null, null, null, "restore", new PlanRefreshCallback(activity))).start();
        }
    }

    /**
     * Returns true for provider "paypal". It also returns true for the literal string "null", but
     * only when the account is not free. For example, "null" with isFreeAccount false gives true,
     * and "apple" gives false.
     */
    public static boolean isPaypalAccount(boolean isFreeAccount) {
        String provider = AccountManager.instance.accountLimits.provider;
        if (provider.equals("paypal")) {
            return true;
        }
        return provider.equals("null") && !isFreeAccount;
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed runs first and finishes the screen; the back tap is then logged to
        // both analytics channels.
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("plan_back_p");
        PelvilorUtils.sendUiAction("store_closed", getAnalytics(), true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // When lockPortraitOrientation returns true, onCreate stops right after super.onCreate, so
        // no views, billing or loader are set up in that pass.
        boolean orientationLocked = this.lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (orientationLocked) {
            return;
        }

        this.setContentView(R.layout.activity_my_plan);
        AnalyticsLogger.logPageView("plan_v");
        HeaderBar header = new HeaderBar((RelativeLayout) this.findViewById(R.id.header), this);
        header.setCenterTextVisibility(0);
        this.titleText = header.centerText;
        // The title starts as "my plan". updatePlanSummary may later switch it to the free-plan
        // text.
        this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan));
        if (PelvilorUtils.getInstallSource() == 2) {
            this.titleText.setTypeface(this.typefaceKindle);
            Typeface titleTypeface = this.typefaceKindle;
            if (header.leftSideViewText != null) {
                header.leftSideViewText.setTypeface(titleTypeface);
            }
        }

        this.grayHeaderLayout = (LinearLayout)this.findViewById(R.id.grayHeader);
        this.grayHeaderContainer = (LinearLayout)this.findViewById(R.id.grayHeaderContainer);
        this.subscriptionList = (LinearLayout)this.findViewById(R.id.subscriptionlist);
        this.subscriptionList2 = (LinearLayout)this.findViewById(R.id.subscriptionlist2);
        this.scrollView = (ScrollView)this.findViewById(R.id.scrollView);
        this.planText = (TextView)this.findViewById(R.id.textPlan);
        this.topText = (TextView)this.findViewById(R.id.topText);
        this.manageSubscriptionText = (TextView)this.findViewById(R.id.manageSubscription);
        // bottomLayout and subscriptionListHolder are looked up only under this test.
        // showSubscriptions repeats the same test before using them, so the two conditions must
        // stay identical, or showSubscriptions would read null fields.
        if (AccountManager.instance.scrollPosition >= 720.0F && this.getResources().getConfiguration().orientation == 2) {
            this.bottomLayout = (RelativeLayout)this.findViewById(R.id.bottomLayout);
            this.subscriptionListHolder = (RelativeLayout)this.findViewById(R.id.subscriptionlistholder);
        }

        this.restoreSubscriptionText = (TextView)this.findViewById(R.id.restoreSubscription);
        this.whatIsCloudRecordingText = (TextView)this.findViewById(R.id.whatIsCloudRecording);
        this.hintText = (TextView)this.findViewById(R.id.hint);
        this.cloudRecordingExplainedText = (TextView)this.findViewById(R.id.cloudRecordingExplained);
        this.storeBoyImage = (ImageView)this.findViewById(R.id.store_boy);
        ImageView storeCloudImage = (ImageView)this.findViewById(R.id.fluffyCloud);
        this.fetchingText = (TextView)this.findViewById(R.id.fetchingText);
        this.subscriptionProgress = (ProgressBar)this.findViewById(R.id.subscriptionProgress);
        // Adds paint flag 8 to each of these three texts with a bitwise OR, keeping the flags they
        // already have.
        this.manageSubscriptionText.setPaintFlags(this.manageSubscriptionText.getPaintFlags() | 8);
        this.restoreSubscriptionText.setPaintFlags(this.restoreSubscriptionText.getPaintFlags() | 8);
        this.cloudRecordingExplainedText.setPaintFlags(this.cloudRecordingExplainedText.getPaintFlags() | 8);
        this.typefaceLight = PelvilorUtils.getTypefaceByIndex(2);
        this.typefaceMedium = PelvilorUtils.getTypefaceByIndex(1);
        this.typefaceRegular = PelvilorUtils.getTypefaceByIndex(0);
        // typefaceKindle and typefaceDroidSans are loaded from the same font asset as two separate
        // Typeface objects.
        this.typefaceKindle = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSans/DroidSans.ttf");
        this.typefaceDroidSans = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSans/DroidSans.ttf");
        this.subscriptionList.setVisibility(View.VISIBLE);
        // The second column stays hidden until showSubscriptions makes it visible.
        if (this.subscriptionList2 != null){
            this.subscriptionList2.setVisibility(View.GONE);
        }

        this.scrollView.setVisibility(View.VISIBLE);
        this.topText.setTextColor(Color.BLACK);
        if (PelvilorUtils.getInstallSource() == 2) {
            this.planText.setTypeface(this.typefaceDroidSans);
            this.topText.setTypeface(this.typefaceKindle);
            this.manageSubscriptionText.setTypeface(this.typefaceKindle);
            this.restoreSubscriptionText.setTypeface(this.typefaceKindle);
            this.whatIsCloudRecordingText.setTypeface(this.typefaceKindle);
            this.hintText.setTypeface(this.typefaceKindle);
            this.cloudRecordingExplainedText.setTypeface(this.typefaceKindle);
            this.fetchingText.setTypeface(this.typefaceDroidSans);
            this.fetchingText.setTextColor(Color.WHITE);
        } else if (PelvilorUtils.getInstallSource() == 1) {
            this.planText.setTypeface(this.typefaceMedium);
            this.topText.setTypeface(this.typefaceRegular);
            this.manageSubscriptionText.setTypeface(this.typefaceRegular);
            this.restoreSubscriptionText.setTypeface(this.typefaceRegular);
            this.whatIsCloudRecordingText.setTypeface(this.typefaceRegular);
            this.hintText.setTypeface(this.typefaceRegular);
            this.cloudRecordingExplainedText.setTypeface(this.typefaceRegular);
            this.fetchingText.setTypeface(this.typefaceMedium);
        }

        // changingDateText must exist before the loader thread starts, because the thread posts
        // updatePlanSummary, which styles this view.
        this.changingDateText = new TextView(this);
        if (PelvilorUtils.getInstallSource() == 2) {
            header.setBackgroundColor(Color.parseColor("#454545"));
            ((RelativeLayout)this.findViewById(R.id.background)).setBackgroundColor(Color.parseColor("#333333"));
            // Window.setStatusBarColor exists only from API 21, which is why this block needs
            // SDK_INT above 20.
            if (Build.VERSION.SDK_INT > 20) {
                Window window = this.getWindow();
                window.clearFlags(67108864);
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(Color.parseColor("#454545"));
            }

            this.grayHeaderLayout.setBackgroundColor(Color.parseColor("#333333"));
            this.grayHeaderContainer.setBackgroundColor(Color.parseColor("#333333"));
            this.topText.setTextColor(Color.parseColor("#999997"));
            this.manageSubscriptionText.setTextColor(Color.parseColor("#448ccb"));
            this.restoreSubscriptionText.setTextColor(Color.parseColor("#448ccb"));
            this.whatIsCloudRecordingText.setTextColor(Color.parseColor("#999997"));
            this.hintText.setTextColor(Color.parseColor("#999997"));
            this.cloudRecordingExplainedText.setTextColor(Color.parseColor("#448ccb"));
            if (this.storeBoyImage != null) {
                this.storeBoyImage.setVisibility(View.GONE);
            }
        }

        this.getString(R.string.keyPart4XML);
        PelvilorUtils.sendUiAction("store_opened", this.getAnalytics(), true);
        if (PelvilorUtils.getInstallSource() == 1) {
            // A result of 0 means Play services is usable. On any other code, a "possibly
            // updating" state is first replaced by code 18. If an error dialog can be built, it is
            // shown and onCreate returns without starting billing, the loader or the click
            // handlers.
            int errorCode = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(this, 12451000);
            if (errorCode != 0) {
                if (GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, errorCode)) {
                    errorCode = 18;
                }

                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 0, null);
                if (dialog != null) {
                    dialog.show();
                    return;
                }
            }
        }

        // Each extra is read only when the intent carries "UpgradeReason". The comparison with
        // "alert_expired" ignores case.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("UpgradeReason")) {
            if (this.getIntent().getExtras().containsKey("AlertId")) {
                Long.parseLong(this.getIntent().getExtras().getString("AlertId"));
            }

            if (this.getIntent().getExtras().getString("UpgradeReason").equalsIgnoreCase("alert_expired")) {
                String eventStartTimeString = this.getIntent().getExtras().getString("EventStartTime");
                if (eventStartTimeString != null) {
                    this.eventStartTime = Long.parseLong(eventStartTimeString);
                }
            }
        }

        // The loader is created for both install sources, but onCreate starts it itself only on
        // source 2.
        this.priceLoader = new ActivityMyPlan.SubscriptionLoaderThread();
        if (PelvilorUtils.getInstallSource() == 1) {
            // BillingClient.Builder needs enablePendingPurchases before build(). setListener
            // routes purchase updates to onPurchasesUpdated. startConnection is asynchronous and
            // reports to PlanBillingListener.
            this.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            PlanBillingListener listener = new PlanBillingListener(this);
            this.billingClient.startConnection(listener);
        } else if (PelvilorUtils.getInstallSource() == 2) {
            // The listener is registered with the application context. It reports through
            // billingManager and through this activity as its ActivityHost.
            this.billingManager = new PurchaseHandler(new ActivityContext(this));
            PurchaseListener purchaseListener = new PurchaseListener(this.billingManager, this);
            PurchasingService.registerListener(this.getApplicationContext(), purchaseListener);
            this.priceLoader.start();
        }

        this.manageSubscriptionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AnalyticsLogger.logButtonClick("plan_manage_subscriptions_b");
                if (PelvilorUtils.getInstallSource() == 1) {
                    String appPackageName = ActivityMyPlan.this.getPackageName();
                    try {
                        ActivityMyPlan.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        ActivityMyPlan.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (PelvilorUtils.getInstallSource() == 2) {
                    // On source 2 the session's marketplace code picks the Amazon domain. A null
                    // session opens the ".com" page. A session with a null marketplace opens
                    // nothing.
                    CountryInfo session = ActivityMyPlan.this.billingManager.session;
                    if (session != null) {
                        String marketplace = session.b;
                        if (marketplace != null) {
                            // Starts at 1 because the "BR" case breaks without assigning, so 1 is
                            // Brazil's index. Any code not listed becomes -1.
                            int marketplaceIndex = 1;
                            switch (marketplace) {
                                case "AU":
                                    marketplaceIndex = 0;
                                    break;
                                case "BR":
                                    break;
                                case "CA":
                                    marketplaceIndex = 2;
                                    break;
                                case "CN":
                                    marketplaceIndex = 3;
                                    break;
                                case "DE":
                                    marketplaceIndex = 4;
                                    break;
                                case "ES":
                                    marketplaceIndex = 5;
                                    break;
                                case "FR":
                                    marketplaceIndex = 6;
                                    break;
                                case "GB":
                                    marketplaceIndex = 7;
                                    break;
                                case "IT":
                                    marketplaceIndex = 8;
                                    break;
                                case "JP":
                                    marketplaceIndex = 9;
                                    break;
                                case "NZ":
                                    marketplaceIndex = 10;
                                    break;
                                default:
                                    marketplaceIndex = -1;
                                    break;
                            }

                            // Maps each index to a domain suffix. For example, "GB" gives 7 and
                            // then ".co.uk", and "NZ" gives 10, which shares ".com.au" with "AU".
                            // An unknown code such as "US" gives -1 and then ".com".
                            String domainSuffix;
                            switch (marketplaceIndex) {
                                case 0:
                                case 10:
                                    domainSuffix = ".com.au";
                                    break;
                                case 1:
                                    domainSuffix = ".com.br";
                                    break;
                                case 2:
                                    domainSuffix = ".ca";
                                    break;
                                case 3:
                                    domainSuffix = ".cn";
                                    break;
                                case 4:
                                    domainSuffix = ".de";
                                    break;
                                case 5:
                                    domainSuffix = ".es";
                                    break;
                                case 6:
                                    domainSuffix = ".fr";
                                    break;
                                case 7:
                                    domainSuffix = ".co.uk";
                                    break;
                                case 8:
                                    domainSuffix = ".it";
                                    break;
                                case 9:
                                    domainSuffix = ".jp";
                                    break;
                                default:
                                    domainSuffix = ".com";
                                    break;
                            }

                            ActivityMyPlan.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.amazon" + domainSuffix + "/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")));
                        }
                    } else {
                        ActivityMyPlan.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")));
                    }
                }

            }
        });
        // Opens ActivityWebScreens with extra "type" set to 5.
        this.cloudRecordingExplainedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("plan_cloud_recording_b");
                ActivityMyPlan.this.startActivity((new Intent(ActivityMyPlan.this, ActivityWebScreens.class)).putExtra("type", 5));
            }
        });
        // On source 1 this queries SKU details for the upgrade list and passes them to a
        // DownloadSuccessCallback tagged 13. On source 2 it only requests user data, and the
        // answer arrives through the registered PurchaseListener.
        this.restoreSubscriptionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("plan_restore_purchases_b");
                if (PelvilorUtils.getInstallSource() == 1) {
                    try {
                        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                        List skuList = ActivityMyPlan.this.buildSkuList(ActivityMyPlan.this.upgradeIds);
                        skuDetailsParamsBuilder.setSkusList(new ArrayList(skuList));
                        skuDetailsParamsBuilder.setType("inapp");
                        ActivityMyPlan.this.billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new DownloadSuccessCallback(13, ActivityMyPlan.this));
                    } catch (Exception e) {
                        e.toString();
                    }
                } else if (PelvilorUtils.getInstallSource() == 2) {
                    PurchasingService.getUserData();
                }

            }
        });
        // These two analytics events are sent on every creation that gets this far, with no button
        // press involved.
        AnalyticsLogger.logButtonClick("plan_continue_b");
        PelvilorUtils.sendUiAction("store_intro_button", this.getAnalytics(), true);
        // This is one half of a handshake with buildSubscriptionViews. If the cards already exist,
        // they are shown now. Otherwise the pending flag and the spinner are set, and the builder
        // reveals the list when it finishes.
        if (this.subscriptionsLoaded) {
            this.showSubscriptions();
        } else {
            this.showContentPending = true;
            this.fetchingText.setVisibility(View.VISIBLE);
            this.subscriptionProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Play Billing purchase updates. The decompiled source had lost this callback's body; with
     * the stand-in store no purchase arrives here.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * endConnection failures are swallowed, and billingClient is then set to null. Clearing
     * skuList and upgradeIds leaves any later callback that indexes them with empty lists.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.billingClient != null) {
            try {
                this.billingClient.endConnection();
            } catch (Exception e) {
                e.toString();
            }
        }

        this.billingClient = null;
        if (this.skuList != null) {
            this.skuList.clear();
        }

        if (this.upgradeIds != null) {
            this.upgradeIds.clear();
        }

    }

    @Override
    public final synchronized void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On source 2 Amazon user data is requested again on each resume. The billingManager check
        // keeps this call from running before onCreate has registered the listener.
        if (this.billingManager != null && PelvilorUtils.getInstallSource() == 2) {
            PurchasingService.getUserData();
        }

        this.isResumed = true;
    }

    /**
     * Builds SKU ids by lowercasing each upgrade id and appending "_sub", and skips ids containing
     * "366". For example, "2_Year" becomes "2_year_sub". It replaces this.skuList and returns that
     * same list. upgradeProducts must not be null.
     */
    public final List buildSkuList(List<String> upgradeProducts) {
        this.skuList = new ArrayList();

        for (String upgrade : upgradeProducts) {
            if (!upgrade.contains("366")) {
                String sku = upgrade.toLowerCase() + "_sub";
                this.skuList.add(sku);
            }
        }

        Arrays.toString(this.skuList.toArray());
        return this.skuList;
    }

    /**
     * Parses the date with the given formatter and writes "<changing on> <month> <day><suffix>
     * <year>" into changingDateText. A ParseException leaves someDate null, so nothing is shown.
     * monthFormat and yearFormat must already be set.
     */
    public final void showChangingDate(String date, SimpleDateFormat formatter) {
        Date someDate;

        try {
            if (date == null && date.isEmpty() && date.equals("null")) {
                return;
            }
            someDate = formatter.parse(date);
        } catch (ParseException e) {
            e.getMessage();
            someDate = null;
        }

        if (someDate != null) {
            SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            // Formats the day with pattern "d" to get 1 to 31 without a leading zero, which is
            // used directly as an index into daySuffixes.
            int dayOfMonth = Integer.parseInt(dayFormat.format(someDate));
            // daySuffixes is indexed by day number, so day 22 gives "22nd", day 13 gives "13th"
            // and day 31 gives "31st".
            String changeDate = dayOfMonth + daySuffixes[dayOfMonth];
            String subunit = this.monthFormat.format(someDate) + " " + changeDate + " " + this.yearFormat.format(someDate);
            changeDate = PelvilorUtils.getTranslatedString(this, R.string.changing_on);
            this.changingDateText.setText(changeDate + " " + subunit);
            // The view is attached only the first time. Later calls only change its text.
            if (!this.dateRowAdded) {
                this.dateRowAdded = true;
                this.grayHeaderLayout.addView(this.changingDateText);
            }
        }

    }

    /**
     * Builds "<cameras>, <recording>" from the shared accountLimits, adjusts the title from the
     * account and boost types, and then styles changingDateText and shows a change date when one
     * applies. It runs on the UI thread, posted by the loader thread.
     */
    public final void updatePlanSummary() {
        TextView planTextView = this.planText;
        StringBuilder summary = new StringBuilder();
        String camerasText = "";
        AccountManager accountManager = AccountManager.instance;
        cameraCount = accountManager.accountLimits.maxDevices;
        // With 1 camera, ", %s" is removed from the singular string. With 0, the free title and
        // the unlimited text are used. With 3, "%1$ld" becomes "3" and ", %2$s" is removed.
        if (cameraCount == 1) {
            camerasText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string._1_camera_value).replace(", %s", "");
        } else if (cameraCount == 0) {
            this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            camerasText = PelvilorUtils.getTranslatedString(this, R.string.unlimited_cameras);
        } else {
            camerasText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_cameras_value).replace("%1$ld", Integer.toString(cameraCount)).replace(", %2$s", "");
        }

        summary = summary.append(camerasText).append(", ");
        accountManager = AccountManager.instance;
        // maxAge is in milliseconds. For 259200000 ms, hours is 72 and days is 3, which takes the
        // days branch below. Integer division truncates, so 100 hours gives 4 days.
        long hours = accountManager.accountLimits.maxAge / 1000L / 60L / 60L;
        long days = hours / 24L;
        String recordingText = "";
        // Up to 4 hours gives the live-streaming text. From 5 to 47 hours, the hour count is
        // shown. From 48 hours on, days are shown.
        if (hours <= 4L) {
            recordingText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.live_streaming);
        } else if (hours < 48L) {
            recordingText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_hours_recording).replace("%llu", Long.toString(hours));
        } else {
            accountManager = AccountManager.instance;
            // For a "trial" boost, planMaxAge in whole days only chooses the branch: 0 or less
            // gives the plain cloud-recording text, and otherwise the days value from maxAge is
            // prefixed to it.
            if (accountManager.accountLimits.boostType.equals("trial")) {
                accountManager = AccountManager.instance;
                long planDays = accountManager.accountLimits.planMaxAge / 86400000L;
                if (planDays <= 0L) {
                    recordingText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_recording);
                } else {
                    recordingText = Long.toString(days) + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_recording);
                }
            } else {
                recordingText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_days_cloud_recording).replace("%llu", Long.toString(days));
            }
        }

        String summaryText = summary.append(recordingText).toString();
        planTextView.setText(summaryText);
        // Types and boosts arrive as strings, and a missing value is the literal "null".
        // Combinations not listed below keep whatever title was already set.
        String boostType = AccountManager.instance.accountLimits.boostType;
        accountManager = AccountManager.instance;
        String type = accountManager.accountLimits.type;
        int boostLevel = AccountManager.instance.accountLimits.accountLevel;
        accountManager = AccountManager.instance;
        int maxBoostLevel = 0;

        // Finds the highest key in boosts. Starting from 0 means an empty map, or one with only
        // negative keys, gives 0.
        for (Integer level : accountManager.accountLimits.boosts.keySet()) {
            if (level > maxBoostLevel) {
                maxBoostLevel = level;
            }
        }

        if (!type.equals("paid") && !boostType.equals("paid")) {
            if (type.equals("betaTrial") && boostType.equals("null")) {
                this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            } else if (type.equals("betaTransition") && boostType.equals("null")) {
                this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            } else if (type.equals("null") && boostType.equals("trial")) {
                this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            } else if (type.equals("free") && boostType.equals("null")) {
                this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            } else if (type.equals("free") && boostType.equals("trial")) {
                this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan_free));
            }
        } else {
            // For a paid type or a paid boost, the title becomes "my plan" whichever of boostLevel
            // and maxBoostLevel is larger.
            if (boostType.equals("paid")) {
                if (boostLevel < maxBoostLevel) {
                    this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan));
                } else {
                    this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan));
                }
            }

            if (type.equals("paid")) {
                if (boostLevel < maxBoostLevel) {
                    this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan));
                } else {
                    this.titleText.setText(PelvilorUtils.getTranslatedString(this, R.string.my_plan));
                }
            }
        }

        try {
            if (PelvilorUtils.getInstallSource() == 2) {
                this.changingDateText.setTypeface(this.typefaceKindle);
            } else {
                this.changingDateText.setTypeface(this.typefaceRegular);
            }

            // changingDateText copies planText's layout params. A zoomLevel above 6 gives text
            // size 23 and top padding 27; otherwise it gets 17 and 18.
            this.changingDateText.setLayoutParams(this.planText.getLayoutParams());
            this.changingDateText.setTextColor(Color.WHITE);
            AccountManager currentAccount = AccountManager.instance;
            double zoomLevel = currentAccount.zoomLevel;
            AccountPlan accountPlan = currentAccount.accountLimits;
            if (zoomLevel > 6.0D) {
                this.changingDateText.setTextSize(23.0F);
                this.changingDateText.setPadding(0, 27, 0, 0);
            } else {
                this.changingDateText.setTextSize(17.0F);
                this.changingDateText.setPadding(0, 18, 0, 0);
            }

            // All formatters use the device's default time zone. monthFormat and yearFormat are
            // kept in fields because showChangingDate reads them.
            TimeZone timeZone = TimeZone.getDefault();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatter2 = new SimpleDateFormat("MMMM dd yyyy");
            formatter.setTimeZone(timeZone);
            SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            dayFormat.setTimeZone(timeZone);
            this.monthFormat = new SimpleDateFormat("MMMM");
            this.monthFormat.setTimeZone(timeZone);
            this.yearFormat = new SimpleDateFormat("yyyy");
            this.yearFormat.setTimeZone(timeZone);
            this.currentProvider = accountPlan.provider;
            long expiry = accountPlan.boostExpires;
            if (this.currentProvider.isEmpty() && this.currentProvider.equals(null) && this.currentProvider == null) {
                return;
            }

            // For "paypal", a date is shown only when the next account level differs from the
            // current one. It uses the part of changeDate before "T", so "YYYY-MM-DDThh:mm"
            // becomes "YYYY-MM-DD". It then returns, and boostExpires is not used.
            if (accountPlan.provider.equals("paypal")) {
                if (accountPlan.accountLevel != accountPlan.nextAccountLevel) {
                    this.showChangingDate(accountPlan.changeDate.split("T")[0], formatter);
                }

                return;
            }

            // For other providers, boostExpires is in epoch milliseconds, and 0 means no date. The
            // value is formatted to yyyy-MM-dd and parsed back by showChangingDate with the same
            // formatter, so the day shown is the local calendar day.
            if (expiry != 0L) {
                Date expiryDate = new Date(expiry);
                SimpleDateFormat zonedFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                zonedFormatter.setTimeZone(TimeZone.getDefault());
                this.showChangingDate(formatter.format(expiryDate), formatter);
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Hides the spinner and anchors either bottomLayout or the manage link with rule 3 to the list
     * holder or the list, using the same test as onCreate. It then makes the lists visible.
     */
    public final void showSubscriptions() {
        this.fetchingText.setVisibility(View.GONE);
        this.subscriptionProgress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (AccountManager.instance.scrollPosition >= 720.0F && this.getResources().getConfiguration().orientation == 2) {
            prms.addRule(3, this.subscriptionListHolder.getId());
            this.bottomLayout.setLayoutParams(prms);
        } else {
            prms.addRule(3, this.subscriptionList.getId());
            this.manageSubscriptionText.setLayoutParams(prms);
        }

        this.scrollView.setVisibility(View.VISIBLE);
        this.subscriptionList.setVisibility(View.VISIBLE);
        if (this.subscriptionList2 != null) {
            this.subscriptionList2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds one card per camera-count key, in ascending key order. Each card holds one inner
     * row per product, with its duration text and a price button. When done it sets
     * subscriptionsLoaded and reveals the list if onCreate left showContentPending set.
     */
    public final void buildSubscriptionViews() {
        if (this.plansByCameraCount != null) {
            this.planKeys = new ArrayList(this.plansByCameraCount.keySet());
            this.subscriptionList.removeAllViewsInLayout();
            if (this.subscriptionList2 != null) {
                this.subscriptionList2.removeAllViewsInLayout();
            }

            // Plan cards alternate between the two lists when the second one exists
            boolean addToSecondList = false;
            int x = 0;

            while (true) {
                int y = this.plansByCameraCount.size();
                if (x >= y) {
                    this.subscriptionsLoaded = true;
                    if (this.showContentPending) {
                        this.showSubscriptions();
                        this.showContentPending = false;
                    }

                    return;
                }

                LayoutInflater subscriptionInflater = (LayoutInflater) this.getSystemService("layout_inflater");
                View v = null;
                ActivityMyPlan.PlanViewHolder holder = new ActivityMyPlan.PlanViewHolder();
                if (PelvilorUtils.getInstallSource() == 2) {
                    v = subscriptionInflater.inflate(R.layout.layout_subscription_item_kindle, null, false);
                } else if (PelvilorUtils.getInstallSource() == 1) {
                    v = subscriptionInflater.inflate(R.layout.layout_subscription_item, null, false);
                }

                holder.cameraText = (TextView) v.findViewById(R.id.cameraText);
                if (PelvilorUtils.getInstallSource() == 2) {
                    holder.cameraText.setTypeface(this.typefaceDroidSans);
                } else {
                    holder.cameraText.setTypeface(this.typefaceMedium);
                }

                holder.subDetailHolder = (LinearLayout) v.findViewById(R.id.subDetailHolder);
                // The three arrays share one size, the product count for key x, so index j in each
                // refers to the same product.
                holder.innerViews = new View[((List) this.plansByCameraCount.get(this.planKeys.get(x))).size()];
                holder.durationTexts = new TextView[((List) this.plansByCameraCount.get(this.planKeys.get(x))).size()];
                holder.buttons = new Button[((List) this.plansByCameraCount.get(this.planKeys.get(x))).size()];

                int colorWithoutCurrentPlan;
                for (colorWithoutCurrentPlan = 0; colorWithoutCurrentPlan < ((List) this.plansByCameraCount.get(this.planKeys.get(x))).size(); ++colorWithoutCurrentPlan) {
                    if (PelvilorUtils.getInstallSource() == 2) {
                        holder.innerViews[colorWithoutCurrentPlan] = subscriptionInflater.inflate(R.layout.layout_subscription_inner_item_kindle, null, false);
                    } else if (PelvilorUtils.getInstallSource() == 1) {
                        holder.innerViews[colorWithoutCurrentPlan] = subscriptionInflater.inflate(R.layout.layout_subscription_inner_item, null, false);
                    }

                    holder.durationTexts[colorWithoutCurrentPlan] = (TextView) holder.innerViews[colorWithoutCurrentPlan].findViewById(R.id.cloudRecordingText);
                    if (PelvilorUtils.getInstallSource() == 2) {
                        holder.durationTexts[colorWithoutCurrentPlan].setTypeface(this.typefaceKindle);
                    } else {
                        holder.durationTexts[colorWithoutCurrentPlan].setTypeface(this.typefaceRegular);
                    }

                    holder.buttons[colorWithoutCurrentPlan] = (Button) holder.innerViews[colorWithoutCurrentPlan].findViewById(R.id.subscriptionButton);
                    holder.buttons[colorWithoutCurrentPlan].setTextColor(Color.WHITE);
                    // The last inner row hides its R.id.view child, so no divider follows the
                    // final product of a card.
                    if (colorWithoutCurrentPlan == ((List) this.plansByCameraCount.get(this.planKeys.get(x))).size() - 1) {
                        holder.innerViews[colorWithoutCurrentPlan].findViewById(R.id.view).setVisibility(View.GONE);
                    }

                    holder.subDetailHolder.addView(holder.innerViews[colorWithoutCurrentPlan]);
                }

                // The holder is kept as the card's tag, so its text views and buttons can be
                // reached later from the view.
                v.setTag(holder);
                for (colorWithoutCurrentPlan = 0; colorWithoutCurrentPlan < ((List) this.plansByCameraCount.get(this.planKeys.get(x))).size(); ++colorWithoutCurrentPlan) {
                    ProductItem product = (ProductItem) ((List) this.plansByCameraCount.get(this.planKeys.get(x))).get(colorWithoutCurrentPlan);
                    // Replaces "%d" in the days string with product.duration.
                    String daysText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.intvalue_days_cloud_recording).replace("%d", product.duration);
                    // A product already owned gets a grey button with its listener cleared. Any
                    // other product gets the source's button style and a SubscriptionClickListener
                    // that carries that product.
                    if (this.ownedSkuKeys.contains(product.productId)) {
                        holder.buttons[colorWithoutCurrentPlan].setBackgroundResource(R.drawable.pelvilor_button_grey);
                        holder.buttons[colorWithoutCurrentPlan].setOnClickListener(null);
                    } else {
                        if (PelvilorUtils.getInstallSource() == 2) {
                            holder.buttons[colorWithoutCurrentPlan].setBackgroundResource(R.drawable.kindle_orange_button);
                        } else if (PelvilorUtils.getInstallSource() == 1) {
                            holder.buttons[colorWithoutCurrentPlan].setBackgroundResource(R.drawable.pelvilor_blue_button_new_2);
                        }

                        holder.buttons[colorWithoutCurrentPlan].setOnClickListener(new SubscriptionClickListener(this, product));
                    }

                    if (PelvilorUtils.getInstallSource() == 2) {
                        holder.durationTexts[colorWithoutCurrentPlan].setTypeface(this.typefaceDroidSans);
                    } else {
                        holder.durationTexts[colorWithoutCurrentPlan].setTypeface(this.typefaceMedium);
                    }

                    holder.durationTexts[colorWithoutCurrentPlan].setText(daysText);
                    if (PelvilorUtils.getInstallSource() == 2) {
                        holder.buttons[colorWithoutCurrentPlan].setTypeface(this.typefaceDroidSans);
                    } else {
                        holder.buttons[colorWithoutCurrentPlan].setTypeface(this.typefaceLight);
                    }

                    // The button shows the price taken from the SKU details, as stored in
                    // ProductItem.
                    holder.buttons[colorWithoutCurrentPlan].setText(product.price);
                }

                // Key 1 gives the single-camera name, and a key above 1 replaces "%ld" with the
                // count, so 4 gives "up to 4 cameras". A key of 0 or less uses the
                // unlimited-cameras text.
                Integer i = (Integer) this.planKeys.get(x);
                String planName;
                if (i.equals(1)) {
                    planName = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string._1_camera);
                } else if (i > 1) {
                    planName = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.up_to_value_cameras).replace("%ld", String.valueOf(i));
                } else {
                    planName = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.my_plan_unlimited_cameras_text);
                }

                holder.cameraText.setText(planName);
                // The flag records where the next card should go. After a card is added to list 1
                // it becomes true, so the next card goes to list 2.
                if (this.subscriptionList2 != null && addToSecondList) {
                    this.subscriptionList2.addView(v);
                    addToSecondList = false;
                } else {
                    this.subscriptionList.addView(v);
                    addToSecondList = true;
                }

                if (x < this.plansByCameraCount.size()) {
                    LinearLayout gap = new LinearLayout(this);
                    // The spacer is full width (-1) and 30 pixels high. It goes into the same list
                    // that just received the card, so it sits below that card.
                    gap.setLayoutParams(new LinearLayout.LayoutParams(-1, 30));
                    if (addToSecondList) {
                        this.subscriptionList.addView(gap);
                    } else {
                        this.subscriptionList2.addView(gap);
                    }
                }

                ++x;
            }
        }
    }

    /**
     * A background thread that posts updatePlanSummary, calls AccountManager.login, posts
     * updatePlanSummary again, and then starts a PlanLoadTask whose results go to
     * SubscriptionWorker. Any failure shows error 5.
     */
    public final class SubscriptionLoaderThread extends Thread {

        public static int planError;

        /**
         * A direct reference to the enclosing activity, taken when the thread is constructed.
         */
        public final ActivityMyPlan plan = ActivityMyPlan.this;

        /** Listener for the account levels call; the products are loaded after it succeeds. */
        public final class SubscriptionWorker implements AccountPlan.PlanListener {
            public final SubscriptionLoaderThread loader = SubscriptionLoaderThread.this;
        }

        /**
         * On a success code (0), groups the upgrade ids by their leading number. For example
         * "1_30" and "1_365" both land under key 1 with names "30" and "365". Products of one
         * level are expected to be adjacent, because a level seen again starts a new list that
         * replaces the earlier one. Each product is shown with the price of its SKU detail.
         */
        public static boolean onSkuDetailsResponse(SubscriptionLoaderThread loader, BillingResult billingResult, List skuDetailsList) {
            // Response code 0 is success. The loop reads skuDetailsList at the same index i as
            // upgradeIds and skuList, so the details list must be as long as upgradeIds and in the
            // same order.
            if (billingResult.getResponseCode() == 0) {
                Map<Integer, List<ProductItem>> boostPlans = new HashMap<>();
                int previousBoost = 0;
                List<ProductItem> plans = null;
                ActivityMyPlan activity = loader.getActivity();

                String[] planParts;
                for (int i = 0; i < activity.upgradeIds.size(); ++i) {
                    planParts = ((String) activity.upgradeIds.get(i)).split("_");
                    // Ids without "_" are skipped, but i still advances, so the three lists stay
                    // aligned by position.
                    if (planParts.length >= 2) {
                        // The part before "_" must be an integer; anything else throws
                        // NumberFormatException out of this method.
                        int boostLevel = Integer.parseInt(planParts[0]);
                        if (boostLevel != previousBoost) {
                            plans = new ArrayList<>();
                            boostPlans.put(boostLevel, plans);
                            previousBoost = boostLevel;
                        }

                        String name = planParts[1];
                        String productKey = ((String) activity.skuList.get(i)).toString();
                        String price = ((SkuDetails) skuDetailsList.get(i)).getPrice();
                        ProductItem product = new ProductItem(name, price, productKey);
                        plans.add(product);
                    }
                }

                // Copying into a TreeMap sorts the keys, so the cards appear in ascending order,
                // for example 1, 2 and 4.
                activity.plansByCameraCount = new TreeMap<>(boostPlans);
                activity.buildSubscriptionViews();
                return true;
            }

            return false;
        }

        /**
         * Maps codes 1 to 6 to their error texts; 5 and any unknown code share the generic text.
         * The dialog opens only while the activity is resumed.
         */
        public final void showPlanError(int errorCode) {
            String message;
            switch (errorCode) {
                case 1:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_google_query_products_error_text);
                    break;
                case 2:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_no_products_returned_error_text);
                    break;
                case 3:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_upgrades_call_failed_text);
                    break;
                case 4:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_account_levels_call_failed_text);
                    break;
                case 5:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_something_went_wrong_text);
                    break;
                case 6:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_iab_setup_error_text);
                    break;
                default:
                    message = ActivityMyPlan.this.getString(R.string.my_plan_something_went_wrong_text);
            }

            AnalyticsLogger.logPopupView("plan_payment_error_p");
            if (ActivityMyPlan.this.isResumed) {
                ActivityMyPlan.this.showDialog(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.error), message, 11, new InfoDialogFragment.DialogListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onClosed(int dialogResponse) {
                        // Closing the dialog with response 0 starts a new loader thread and then
                        // calls showErrorDialog with code 3 and empty texts.
                        if (dialogResponse == 0) {
                            // A finished Thread cannot be started again, so a new instance
                            // replaces priceLoader.
                            ActivityMyPlan.this.priceLoader = ActivityMyPlan.this.new SubscriptionLoaderThread();
                            ActivityMyPlan.this.priceLoader.start();
                            ActivityMyPlan.this.showErrorDialog(3, "", "");
                        }

                    }
                });
            }

        }

        @Override
        public void run() {
            try {
                // The first summary refresh shows the cached limits right away. The second, posted
                // after login returns on this thread, picks up whatever login changed.
                ActivityMyPlan.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ActivityMyPlan.this.updatePlanSummary();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                AccountManager.instance.login();
                ActivityMyPlan.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ActivityMyPlan.this.updatePlanSummary();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                try {
                    AccountPlan.PlanListener planListener = new SubscriptionWorker();
                    // PlanLoadTask is an inner class of the current accountLimits instance and
                    // runs with no arguments. A failure to create or execute it shows error 5.
                    AccountManager.instance.accountLimits.new PlanLoadTask(planListener).execute(new String[0]);
                } catch (Exception e) {
                    e.toString();
                    this.showPlanError(5);
                }
            } catch (Exception e) {
                e.toString();
                this.showPlanError(5);
            }

        }

        private ActivityMyPlan getActivity() {
            return ActivityMyPlan.this;
        }
    }

    /**
     * Fetches the upgrades list and current account info from the payment server in
     * doInBackground, then passes the outcome to the callback on the UI thread.
     */
    public final class UpgradesTask extends AsyncTask {
        public final StoreConnection.RequestCallback callback;

        public UpgradesTask(StoreConnection.RequestCallback task) {
            this.callback = task;
        }

        @Override
        public final Object doInBackground(Object[] params) {

            // The cast needs the execute arguments to be a String[]. The request itself reads none
            // of them.
            String[] req = (String[]) params;
            try {
                String uid = AppConfig.INSTANCE.uid;
                AccountManager accountManager = AccountManager.instance;
                String authToken = accountManager.authToken;
                String country = Locale.getDefault().getCountry();
                // Sends uid, token, device country and version 1.2 as query parameters: for a
                // server S with uid u, token t and country US, the URL is S +
                // "/upgrades?uid=u&token=t&country=US&version=1.2".
                String requestUrl = accountManager.paymentServerUrl + "/upgrades?uid=" + uid + "&token=" + authToken + "&country=" + country + "&version=1.2";
                String response = HttpUtil.requestText(requestUrl, "GET", new String());
                JSONObject jsonObject = new JSONObject(response);
                JSONObject result = (JSONObject)jsonObject.get("result");
                // These outer fields are replaced with new lists on each run, so ids from an
                // earlier response are dropped.
                upgradeIds = new ArrayList<>();
                ownedSkuKeys = new ArrayList();
                if (result.has("upgrades")) {
                    JSONArray upgradesJSON = result.getJSONArray("upgrades");

                    String skuId;
                    for(int u = 0; u < upgradesJSON.length(); ++u) {
                        JSONObject upgrade = upgradesJSON.getJSONObject(u);
                        skuId = upgrade.getString("id");
                        // Ids containing "366" are left out here, and buildSkuList skips the same
                        // ids, so upgradeIds and skuList stay equal in length.
                        if (!skuId.contains("366")) {
                            upgradeIds.add(skuId);
                        }
                    }

                    upgradeIds.toString();
                }

                if (result.has("accountInfo")) {
                    JSONObject accountInfo = result.getJSONObject("accountInfo");
                    // The server's provider overwrites the shared accountLimits.provider, which
                    // startPurchase and isPaypalAccount read.
                    AccountManager.instance.accountLimits.provider = accountInfo.getString("provider");
                    String boostName = accountInfo.getString("name");
                    isFreeAccount = boostName.equals("Free");

                    // The owned key follows the SKU naming of buildSkuList; a name such as
                    // "Premium" gives "premium_sub".
                    String boostSku = (boostName + "_sub").toLowerCase();
                    ownedSkuKeys.add(boostSku);
                }
            } catch (Exception e) {
                // The returned Boolean signals failure: TRUE when any exception occurred, FALSE
                // when parsing finished.
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        }

        @Override
        public final void onPostExecute(Object done) {
            // onPostExecute runs on the UI thread, and the failure flag from doInBackground goes
            // unchanged to onSetupResult.
            this.callback.onSetupResult((Boolean)done);
        }
    }

    /**
     * Holds the views of one plan card. Its three arrays are parallel, with one entry per product
     * of that card.
     */
    public final class PlanViewHolder {
        public View[] innerViews;
        public TextView cameraText;
        public TextView[] durationTexts;
        public Button[] buttons;
        public LinearLayout subDetailHolder;

        public PlanViewHolder() {
        }
    }

    /**
     * Posts a purchase or restore to the payment server's /purchase endpoint. It then loads the
     * returned accountInfo into accountLimits, logs in again and reports the plan through the
     * callback. If reading the response fails, it waits 20 seconds and starts a copy of itself.
     */
    public static final class PurchaseRequest implements Runnable {
        public final String productId;
        public final String receiptData;
        public final PurchaseCallback callback;
        public final String purchaseType;
        public String amazonUserId;
        public String amazonMarketplace;

        public PurchaseRequest(String productId, String receiptData, String amazonUserId, String amazonMarketplace, String purchaseType, PurchaseCallback callback) {
            this.productId = productId;
            this.receiptData = receiptData;
            this.callback = callback;
            this.purchaseType = purchaseType;
            // The Amazon fields are kept only when both are given; otherwise both stay null and
            // are left out of the request body.
            if (amazonUserId != null && amazonMarketplace != null) {
                this.amazonUserId = amazonUserId;
                this.amazonMarketplace = amazonMarketplace;
            }

        }

        @Override
        public void run() {
            String response;

            try {
                // Set before any network work, so startPurchase and restorePurchases see the
                // request as running from this point on.
                ActivityMyPlan.purchaseInProgress = true;
                String uid = AppConfig.INSTANCE.uid;
                AccountManager accountManager = AccountManager.instance;
                String authToken = accountManager.authToken;
                String versionName = PelvilorUtils.getVersionName();
                String serverUrl = accountManager.paymentServerUrl;
                String country = Locale.getDefault().getCountry();
                // The time in the body is in seconds, unlike the milliseconds that
                // restorePurchases stores.
                long timestamp = System.currentTimeMillis() / 1000L;
                // The version name is URL-encoded as UTF-8 because it goes into the query string.
                String encodedVersion = URLEncoder.encode(versionName, "UTF-8");
                String provider;
                if (PelvilorUtils.getInstallSource() == 2) {
                    provider = "amazon";
                } else {
                    provider = "android";
                }

                String requestUrl = serverUrl + "/purchase?uid=" + uid + "&token=" + authToken + "&app_version=" + encodedVersion + "&version=1.2&provider=" + provider;
                JSONObject requestObj = new JSONObject();
                requestObj.put("country", country);
                requestObj.put("productId", this.productId);
                // receipt-data and productId are null for a restore. JSONObject.put with a null
                // value removes the key, so the body then omits them.
                requestObj.put("receipt-data", this.receiptData);
                if (this.amazonUserId != null && this.amazonMarketplace != null) {
                    requestObj.put("amazonuserid", this.amazonUserId);
                    requestObj.put("amazonmarketplace", this.amazonMarketplace);
                }

                requestObj.put("time", timestamp);
                // Version 1.2 is sent as a number in the body and as the text "1.2" in the query
                // string.
                requestObj.put("version", 1.2D);
                requestObj.put("type", this.purchaseType);
                requestObj.toString(2);
                response = HttpUtil.requestJson(requestUrl, "POST", requestObj);
            } catch (Exception e) {
                e.toString();
                response = null;
            }

            try {
                AccountManager accountManager = AccountManager.instance;
                // accountLimits.name takes the current provider value before the response is read.
                accountManager.accountLimits.name = accountManager.accountLimits.provider;
                // A network failure leaves response null, so building the JSONObject throws and
                // control goes to the retry path below.
                JSONObject jsonResponse = (JSONObject) (new JSONObject(response)).get("result");
                if (jsonResponse.has("accountInfo")) {
                    JSONObject accountInfo = jsonResponse.getJSONObject("accountInfo");
                    accountManager.accountLimits.parse(accountInfo);
                    accountInfo.toString(2);
                    String provider = accountInfo.getString("provider");

                    // Without a callback, the account info is parsed, but no login and no
                    // completion call happen.
                    if (this.callback != null) {
                        // The product name follows the SKU naming of buildSkuList: the lowercased
                        // account name plus "_sub".
                        String productName = (accountInfo.getString("name") + "_sub").toLowerCase();
                        accountManager.login();
                        AppConfig.INSTANCE.tryLogin();
                        this.callback.onPurchaseComplete(productName, provider);
                    }
                }
            } catch (Exception e) {
                e.toString();
                try {
                    // The wait is 20000 ms, or 20 seconds. Each retry is a new thread with the
                    // same arguments, and it retries again when the same kind of failure recurs.
                    Thread.sleep(20000L);
                } catch (InterruptedException interrupted) {
                    interrupted.printStackTrace();
                }

                (new Thread(new ActivityMyPlan.PurchaseRequest(this.productId, this.receiptData, this.amazonUserId, this.amazonMarketplace, this.purchaseType, this.callback))).start();
            }

        }
    }

    /**
     * Receives the lowercased "<name>_sub" product key and the provider string from a successful
     * PurchaseRequest, on that request's background thread.
     */
    public interface PurchaseCallback {
        void onPurchaseComplete(String productName, String provider);
    }
}
