package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.UserData;
import com.pelvilor.manythingviewer.R;

import app.core2.InfoDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The store (plans from the payment server, products from the app store) and the limits a plan sets. */
public class StoreAndLimitsTest extends ScreenTest {

    @Before
    public void anAmazonBuildWhoseStoreSellsThePlans() throws Exception {
        appLaunched();
        // installed from the Amazon Appstore, whose catalogue prices the plans the payment server offers
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        Map<String, String> prices = new HashMap<>();
        prices.put("2_7_sub", "$2.99");
        prices.put("2_30_sub", "$4.99");
        prices.put("5_30_sub", "$9.99");
        PurchasingService.setTestCatalogue(prices);
        register("owner@example.com", "password1");
    }

    @After
    public void noStore() {
        PurchasingService.setTestCatalogue(new HashMap<String, String>());
        PurchasingService.setTestPurchase(null, null);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** The store's plan cards: each camera count with its rows of days and price. */
    private static List<String> cards(ActivityMyPlan store) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < store.subscriptionList.getChildCount(); i++) {
            TextView cameras = store.subscriptionList.getChildAt(i).findViewById(R.id.cameraText);
            if (cameras == null) {
                continue; // the gap between two cards
            }
            StringBuilder card = new StringBuilder(cameras.getText());
            LinearLayout rows = store.subscriptionList.getChildAt(i).findViewById(R.id.subDetailHolder);
            for (int j = 0; j < rows.getChildCount(); j++) {
                card.append(" | ").append(((TextView) rows.getChildAt(j).findViewById(R.id.cloudRecordingText)).getText())
                        .append(" ").append(((TextView) rows.getChildAt(j).findViewById(R.id.subscriptionButton)).getText());
            }
            cards.add(card.toString());
        }
        return cards;
    }

    private ActivityMyPlan openStore() throws InterruptedException {
        logIn("owner@example.com", "password1");
        nextScreen();
        ActivityMyPlan store = Robolectric.buildActivity(ActivityMyPlan.class).setup().get();
        waitFor(() -> store.subscriptionList.getChildCount() > 0);
        return store;
    }

    @Test
    public void theStoreListsThePlansOnSaleWithTheirPrices() throws Exception {
        ActivityMyPlan store = openStore();
        assertEquals(Arrays.asList("Up to 2 cameras | 7 days of cloud recording $2.99 | 30 days of cloud recording $4.99",
                "Up to 5 cameras | 30 days of cloud recording $9.99"), cards(store));
        assertEquals("1 camera, Live streaming", store.planText.getText().toString());
    }

    @Test
    public void buyingAPlanTheStoreDoesNotSellEndsUnpaidAndThePlanStays() throws Exception {
        PurchasingService.setTestPurchase(new UserData("amzn1.account.owner", "US"), null); // signed in, owns nothing
        ActivityMyPlan store = openStore();
        waitFor(() -> store.hasAmazonLogin);
        assertTrue(store.hasAmazonLogin); // so the tap reaches the store, not the "login to Amazon" message
        LinearLayout rows = store.subscriptionList.getChildAt(0).findViewById(R.id.subDetailHolder);
        rows.getChildAt(0).findViewById(R.id.subscriptionButton).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(backend.purchases("owner@example.com").isEmpty());
        assertEquals("1 camera, Live streaming", store.planText.getText().toString());
        assertFalse(store.isFinishing());
    }

    @Test
    public void anOldAlertPastTheFreeCountOffersTheUpgradeOnTheAccountScreen() throws Exception {
        String kitchen = backend.addCamera("owner@example.com", "Kitchen", "STANDBY");
        backend.enableCloudRecording(kitchen);
        backend.addAlert(kitchen, "person", 120); // older than the unpaid plan keeps alerts
        ActivityEventFlow event = openNewestAlert("Kitchen");
        assertEquals(View.VISIBLE, event.upgradeCloudText.getVisibility());

        press(event.upgradeCloudText);
        Intent next = nextScreen();
        assertEquals(ActivityAccount.class.getName(), next.getComponent().getClassName());
        ActivityAccount account = opened(Robolectric.buildActivity(ActivityAccount.class, next).setup()).get();
        assertEquals("1 camera, Live streaming", account.planText.getText().toString());
    }

    @Test
    public void turningOnACameraPastThePlansCameraCountSendsTheOwnerToTheAccountScreen() throws Exception {
        backend.addCamera("owner@example.com", "Kitchen", "LIVE"); // the one camera the unpaid plan covers is on
        String garden = backend.addCamera("owner@example.com", "Garden", "STANDBY");
        backend.setSetting(garden, "sessionInProgress", false);
        ActivitySettingsNew settings = opened(Robolectric.buildActivity(ActivitySettingsNew.class, tapCamera("owner@example.com", "Garden", R.id.imageView1)).setup()).get();
        ListView rows = settings.findViewById(R.id.optionsList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("Camera on".equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                row.findViewById(R.id.switch1).performClick();
            }
        }
        waitFor(() -> settings.getFragmentManager().findFragmentByTag("dialog") != null);
        InfoDialogFragment limit = (InfoDialogFragment) settings.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("Camera limit reached", ((TextView) limit.contentView.findViewById(R.id.title)).getText().toString());

        press(limit.contentView.findViewById(R.id.right));
        Intent next = nextScreen();
        assertEquals(ActivityAccount.class.getName(), next.getComponent().getClassName());
    }
}
