package app.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import androidx.core.content.ContextCompat;
import app.core2.AccountManager;
import app.core2.ApiClient;
import live.LoginDetails;
import app.core.ConverterUtils;
import app.pelvilor.util.PelvilorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Process-wide singleton holding session values that performLogin fills.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();
    public final transient ApiClient client = new ApiClient();
    public S3UploadConfig streamInfo;
    public String loggerUrl = "";
    public String networkState = "unknown";
    public boolean romForced = false;
    public String streamName;
    public String uid;
    public String wowzaAddress;
    public double accuracy = -1.0;
    public String wowzaServer;
    public LoginDetails loginDetails;

    /**
     * Synchronized on INSTANCE so logins never overlap. Any exception, including a JSON key
     * missing from the response, yields false.
     */
    public final synchronized boolean tryLogin() {
        try {
            AppConfig.this.performLogin();
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Login type 0 identifies by device, and type 1 by email and password. Any other type sends
     * only the norecord parameter.
     */
    public final void performLogin() throws Exception {
        ArrayList<NameValuePair> loginParams = new ArrayList<>();
        AccountManager manager = AccountManager.instance;
        String[] deviceIds = AccountManager.phoneIdentifiers();


        switch (manager.loginType) {
            case 0:
                loginParams.add(new BasicNameValuePair("version", "1.1"));
                loginParams.add(new BasicNameValuePair("fb_token", null));

                // Without a second identifier, the first one is sent as phoneid. Otherwise the
                // first goes as androidid and the second as phoneid.
                if (deviceIds[1] == null || deviceIds[1].isEmpty()) {
                    loginParams.add(new BasicNameValuePair("phoneid", deviceIds[0]));
                } else {
                    loginParams.add(new BasicNameValuePair("androidid", deviceIds[0]));
                    loginParams.add(new BasicNameValuePair("phoneid", deviceIds[1]));
                }
                loginParams.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
                loginParams.add(new BasicNameValuePair("devicename", PelvilorUtils.getDeviceMarketingName()));
                loginParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));

                break;
            case 1:
                loginParams.add(new BasicNameValuePair("email", manager.email));
                loginParams.add(new BasicNameValuePair("version", "1.1"));
                loginParams.add(new BasicNameValuePair("password", manager.password));
                loginParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));

                if (deviceIds[1] == null || deviceIds[1].isEmpty()) {
                    loginParams.add(new BasicNameValuePair("phoneid", deviceIds[0]));
                } else {
                    loginParams.add(new BasicNameValuePair("androidid", deviceIds[0]));
                    loginParams.add(new BasicNameValuePair("phoneid", deviceIds[1]));
                }
                loginParams.add(new BasicNameValuePair("app_version", PelvilorUtils.getVersionName()));
                loginParams.add(new BasicNameValuePair("devicename", PelvilorUtils.getDeviceMarketingName()));
                // Management type "i" also decides, further down, whether the token is stored as
                // installerToken instead of authToken.
                if (manager.managementType.equals("i")) {
                    loginParams.add(new BasicNameValuePair("type", "manager"));

                }
                break;
        }
        loginParams.add(new BasicNameValuePair("norecord", "1"));
        // Re-read from prefs on every login, so a stored redirect target wins over the default.
        manager.authenticatorUrl = manager.prefs.getString("authenticator", config.AppConfig.authServer);

        String loginUrl = ConverterUtils.appendTwoStrings(new StringBuilder(), manager.authenticatorUrl, "/login");
        JSONObject response = ApiClient.get(loginUrl, loginParams);
        // Stored from the first response only, even on success; optString gives "" when err is
        // absent.
        manager.lastErrorMessage = response.optString("err");
        JSONObject data = response.getJSONObject("result");
        if (data.has("uid") && data.has("authenticator")) {
            // The identifier file is deleted only after the first response has both uid and
            // authenticator, and only with write permission.
            File file = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
            int permission = ContextCompat.checkSelfPermission(PelvilorApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (file.exists() && permission == PackageManager.PERMISSION_GRANTED) {
                PelvilorUtils.deleteRecursively(file);
            }

        }
        // A location redirect is saved to prefs and the same parameters are sent once more. A
        // location in the second response is not followed.
        if (data.has("location")) {
            manager.authenticatorUrl = data.getString("location");
            manager.prefsEditor.putString("authenticator", manager.authenticatorUrl);
            manager.prefsEditor.commit();
            response = ApiClient.get(manager.authenticatorUrl + "/login", loginParams);
            data = response.getJSONObject("result");
        } else if (data.has("authenticator")) {
            manager.authenticatorUrl = data.getString("authenticator");
        }

        // Only the first token is kept.
        if (!manager.managementType.equals("i")) {
            manager.authToken = (String) data.getJSONArray("tokens").get(0);
        } else {
            manager.installerToken = (String) data.getJSONArray("tokens").get(0);

        }

        // Each getString throws if its key is missing, and fields already assigned keep their new
        // values.
        AppConfig.this.uid = data.getString("uid");
        AppConfig.this.streamName = data.getString("streamname");
        AppConfig.this.wowzaServer = data.getString("wowza");
        AppConfig.this.loggerUrl = data.getString("logger");
        AppConfig.this.wowzaAddress = data.getString("wowza");
        AppConfig.this.romForced = data.optBoolean("forceRom");
        AppConfig.this.streamInfo = new S3UploadConfig(data);
        data.optBoolean("britetorAllowed");
        manager.region = data.getString("region");
        PelvilorUtils.applyRemoteSettings(data);

        // Login details are saved only after every required field has parsed.
        AccountManager.runBackgroundTask(PelvilorApplication.getAppContext(), AppConfig.this.uid, AppConfig.this.loggerUrl);
        AccountManager.processPendingPurchase();
        manager.loadInstallerUsers();

    }
}
