/*
 * Holds an account's device and age limits and loads the server's list of account levels. parse()
 * combines the plan's own limits with an optional boost's limits into maxDevices and maxAge.
 * PlanLoadTask runs off the UI thread. It fetches "/account-levels" from the payment server and
 * writes the level fields and the plans and boosts maps of its enclosing instance. onPostExecute
 * then hands the result to ActivityMyPlan's loader: on success it reloads the plan and starts
 * UpgradesTask, and on failure it shows error 4.
 */
package app.core2;

import android.os.AsyncTask;

import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.PlanProductsCallback;
import com.pelvilor.manythingviewer.Activities.PlanReloadRunnable;

import app.pelvilor.util.PelvilorUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountPlan {
    public static final int DEFAULT_LEVEL = 0;
    public int accountLevel;
    public String boostType;
    public String changeDate;
    public String name;
    public int nextAccountLevel;
    public String provider;
    public String type;
    public long maxAge = 0;
    public long planMaxAge = 0;
    public long boostMaxAge = 0;
    public int maxDevices = 0;
    /**
     * -1 marks "no boost". parse() restores it when the boost is absent or null, so the Math.max
     * in parse() falls back to the plan value.
     */
    public int boostMaxDevices = -1;
    public long boostExpires = 0;
    /**
     * Keyed by each entry's "account_level". A repeated level overwrites the earlier entry, and
     * the map is not cleared between loads in this class.
     */
    public final HashMap<Integer, JSONObject> plans = new HashMap<>();
    public final HashMap<Integer, JSONObject> boosts = new HashMap<>();

    public interface PlanListener {
    }

    public final void parse(JSONObject json) throws JSONException {
        json.toString(2);
        int planMaxDevices = -1;
        if (json.has("boost") && !json.isNull("boost")) {
            json.getJSONObject("boost").toString(2);
            this.boostType = json.getJSONObject("boost").getString("type");
            // "expires" is optional. A missing or non-numeric value throws a JSONException that is
            // swallowed, which leaves boostExpires at its previous value.
            try {
                Long expires = Long.valueOf(json.getJSONObject("boost").getLong("expires"));
                if (expires != null) {
                    this.boostExpires = json.getJSONObject("boost").getLong("expires");
                }
            } catch (JSONException e) {
            }
            // "maxDevices" and "maxAge" are required inside a boost. If either is missing, parse()
            // throws after boostType has already been changed.
            this.boostMaxDevices = json.getJSONObject("boost").getInt("maxDevices");
            this.boostMaxAge = json.getJSONObject("boost").getLong("maxAge");
        } else {
            // The string "null", not a Java null, marks the absence of a boost.
            this.boostType = "null";
            this.boostMaxDevices = -1;
            this.boostMaxAge = 0L;
            this.boostExpires = 0L;
        }
        long planAge = 0;
        // Plan limits are read only when both keys are present and non-null. Otherwise
        // planMaxDevices stays -1 and planMaxAge stays 0.
        if (json.has("maxDevices") && json.has("maxAge") && !json.isNull("maxDevices") && !json.isNull("maxAge")) {
            planMaxDevices = json.getInt("maxDevices");
            planAge = json.getLong("maxAge");
        }
        this.planMaxAge = planAge;
        // A zero on either side wins. For example, boost 0 with plan 3 gives 0; no boost (-1) with
        // plan 3 gives 3; boost 5 with plan 3 gives 5.
        if (this.boostMaxDevices == 0 || planMaxDevices == 0) {
            this.maxDevices = 0;
        } else {
            this.maxDevices = Math.max(this.boostMaxDevices, planMaxDevices);
        }
        // For example, plan 7 with boost 30 gives 30, and with no boost (0) the result is the
        // plan's 7.
        this.maxAge = Math.max(this.planMaxAge, this.boostMaxAge);
        if (json.has("type")) {
            this.type = json.getString("type");
        } else {
            this.type = "null";
        }
        if (json.has("provider")) {
            // Unlike type, provider keeps its previous value when the key is absent.
            this.provider = json.getString("provider");
        }
    }

    /**
     * A non-static inner class, so its results are written to the AccountPlan instance that
     * created it.
     */
    public final class PlanLoadTask extends AsyncTask<String, Void, Boolean> {
        public final PlanListener listener;
        public final ApiClient client;
        public JSONObject response;

        public PlanLoadTask(PlanListener levelsListener) {
            this.listener = levelsListener;
            this.client = new ApiClient();
        }

        @Override
        public final Boolean doInBackground(String[] params) {
            boolean success = true;
            ArrayList arrayList = new ArrayList();
            AccountManager accountManager = AccountManager.instance;
            // Without a token no request is made, and the false result makes onPostExecute show
            // the error.
            if (accountManager.authToken == null) {
                return false;
            }
            try {
                // Only the text before the first dot of the phone uid is sent: "abc.def" gives
                // "abc". A uid that splits into an empty array makes uidParts[0] throw, and the
                // IndexOutOfBoundsException handler below catches it.
                String[] uidParts = PelvilorUtils.getPhoneUid().split("\\.");
                arrayList.add(new BasicNameValuePair("uid", uidParts[0]));
                arrayList.add(new BasicNameValuePair("token", accountManager.authToken));
                ApiClient apiClient = this.client;
                String url = accountManager.paymentServerUrl + "/account-levels";
                apiClient.getClass();
                this.response = ApiClient.get(url, arrayList);
                int level = AccountPlan.DEFAULT_LEVEL;
                arrayList.toString();
                // Each required key throws JSONException when missing. Fields assigned before the
                // failure keep their new values.
                AccountPlan.this.accountLevel = this.response.getInt("accountlevel");
                AccountPlan.this.nextAccountLevel = this.response.getInt("nextAccountLevel");
                AccountPlan.this.changeDate = this.response.getString("accountChangeDate");
                JSONArray planArray = this.response.getJSONArray("plans");
                JSONArray boostArray = this.response.getJSONArray("boosts");
                for (int i = 0; i < planArray.length(); i++) {
                    JSONObject plan = planArray.getJSONObject(i);
                    AccountPlan accountPlan = AccountPlan.this;
                    AccountPlan.getPlans(accountPlan).put(Integer.valueOf(plan.getInt("account_level")), plan);
                }
                for (int i = 0; i < boostArray.length(); i++) {
                    JSONObject boost = boostArray.getJSONObject(i);
                    AccountPlan accountPlan = AccountPlan.this;
                    AccountPlan.getBoosts(accountPlan).put(Integer.valueOf(boost.getInt("account_level")), boost);
                }
            } catch (IndexOutOfBoundsException e) {
                e.getMessage();
                success = false;
            } catch (JSONException e2) {
                e2.getMessage();
                success = false;
            }
            return Boolean.valueOf(success);
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // Runs on the UI thread. The listener must be a SubscriptionWorker, because any other
            // PlanListener fails this cast.
            ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker levelsListener = (ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker) this.listener;
            ActivityMyPlan.SubscriptionLoaderThread updater = levelsListener.loader;
            if (result.booleanValue()) {
                updater.plan.runOnUiThread(new PlanReloadRunnable(levelsListener));
                PlanProductsCallback productsCallback = new PlanProductsCallback(levelsListener);
                ActivityMyPlan activityMyPlan = updater.plan;
                activityMyPlan.new UpgradesTask(productsCallback).execute(new String[0]);
                return;
            }
            boolean inProgress = ActivityMyPlan.purchaseInProgress;
            // Every failure, whether no token, a bad uid or a JSON error, ends here with error
            // code 4.
            updater.showPlanError(4);
        }
    }

    public final long getMaxAge() {
        return this.maxAge;
    }

    public final int getMaxDevices() {
        return this.maxDevices;
    }

    /**
     * Static accessors that the inner task uses to reach the outer maps.
     */
    public static HashMap<Integer, JSONObject> getPlans(AccountPlan accountPlan) {
        return accountPlan.plans;
    }

    public static HashMap<Integer, JSONObject> getBoosts(AccountPlan accountPlan) {
        return accountPlan.boosts;
    }

    public final String getType() {
        return this.type;
    }

    public static void setChangeDate(AccountPlan accountPlan, String changeDate) {
        accountPlan.changeDate = changeDate;
    }
}
