package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core2.AccountManager;


import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivitySelectSubscriber;
import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivitySelectSubscriberEnterPassword;
import com.pelvilor.manythingviewer.Activities.InstallerManager.SubscriberClickListener;
import com.pelvilor.manythingviewer.Activities.InstallerScreens.InstallerTutorialActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

import config.AppConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MenuAndPagesTest extends ScreenTest {
    private static final String[] HOSTS = {AppConfig.authServer, AppConfig.webHost, AppConfig.assetHost, AppConfig.videoHost, AppConfig.tutorialVideoHost};
    private ActivityWelcomeScreen welcome;
    private ActivityController<?> shown;

    @Before
    public void startAtTheWelcomeScreen() throws Exception {
        String server = backend.baseUrl();
        // A log out clears the authenticator preference: the default server is the stand-in too.
        AppConfig.authServer = server;
        AppConfig.webHost = server;
        AppConfig.assetHost = server;
        AppConfig.videoHost = server;
        AppConfig.tutorialVideoHost = server;
        // The app starts at its launcher, which hands on to the welcome screen when logged out.
        Robolectric.buildActivity(ActivityMainActivity.class).setup();
        welcome = open(nextScreen());
    }

    @After
    public void restoreTheHosts() {
        // The screen left shown pauses, which ends its re-login watchdog, as leaving the app would.
        if (shown != null) {
            shown.pause();
        }
        AppConfig.showExtraMenuOptions = false;
        AppConfig.authServer = HOSTS[0];
        AppConfig.webHost = HOSTS[1];
        AppConfig.assetHost = HOSTS[2];
        AppConfig.videoHost = HOSTS[3];
        AppConfig.tutorialVideoHost = HOSTS[4];
    }

    /** Opens the screen an intent names, as Android would: the screen shown before it pauses. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        if (shown != null) {
            shown.pause();
        }
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        shown = opened;
        return opened.get();
    }

    /** Taps the row of a screen's option list that shows the label and opens the screen it starts. */
    private <T extends Activity> T tapRow(ListView list, String label) throws Exception {
        tapLabel(list, label);
        return open(nextScreen());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the welcome screen, registers or logs in through that screen and opens the menu it reaches. */
    private ActivitySelectFunction signIn(boolean register, String email, String password) throws Exception {
        if (register) {
            welcome.registerOnClick(null);
        } else {
            welcome.logIn(null);
        }
        Activity screen = open(nextScreen());
        ((EditText) screen.findViewById(R.id.username)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        if (register) {
            ((ActivityRegister) screen).loginClick(null);
        } else {
            ((ActivityLogIn) screen).loginClick(null);
        }
        return open(nextScreen());
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void theMenuOptionsOpenTheirScreens() throws Exception {
        AppConfig.showExtraMenuOptions = true;
        ActivitySelectFunction menu = signIn(true, "menu@example.com", "password1");

        // The viewer goes to the user list, which an account of one user and no groups skips for its cameras.
        press(menu.findViewById(R.id.continueButton));
        assertEquals(ActivityDeviceList.class.getName(), nextScreen().getComponent().getClassName());

        ActivityWebScreens terms = tapRow(menu.optionList, app.getString(R.string.terms));
        assertEquals(app.getString(R.string.terms), text(terms, R.id.centerText));
        assertEquals(backend.baseUrl() + "/terms.html", shadowOf(terms.webView).getLastLoadedUrl());
        // the screen's layout gives the page a height under the header (Robolectric's WebView takes no frame: its provider would place it)
        assertTrue("the page has no height", terms.webView.isShown() && terms.webView.getMeasuredHeight() > 0);
        ActivityWebScreens privacy = tapRow(menu.optionList, app.getString(R.string.privacy_policy));
        assertEquals(backend.baseUrl() + "/privacy.html", shadowOf(privacy.webView).getLastLoadedUrl());
        ActivityWebScreens install = tapRow(menu.optionList,
                app.getString(R.string.install) + " / " + app.getString(R.string.na_uninstall));
        assertEquals(AppConfig.installUrl, shadowOf(install.webView).getLastLoadedUrl());

        ActivityAccountMenu account = tapRow(menu.optionList, app.getString(R.string.account));
        assertEquals(app.getString(R.string.account), text(account, R.id.centerText));
        ActivityWebScreens users = tapRow(account.optionList, app.getString(R.string.additional_users));
        assertEquals(AppConfig.additionalUsersUrl, shadowOf(users.webView).getLastLoadedUrl());

        ActivityTools tools = tapRow(menu.optionList, app.getString(R.string.tools));
        assertEquals(app.getString(R.string.tools), text(tools, R.id.centerText));
        backend.refuseUploads = true; // the survey measures nothing here: its retries end when it closes
        assertFalse(tapRow(tools.optionList, app.getString(R.string.speed_test)).isFinishing());
        shown.destroy();
        shown = null;

        ActivityAdvanced advanced = tapRow(menu.optionList, app.getString(R.string.advanced));
        assertEquals(app.getString(R.string.advanced), text(advanced, R.id.centerText));
        NetworkAgnosticActivity legacy = tapRow(advanced.optionList, "Legacy Install");
        assertFalse(legacy.isFinishing());
        ActivityNonCloudAdapterInstall nonCloud = tapRow(advanced.optionList, app.getString(R.string.non_cloud_adapter_install));
        assertFalse(nonCloud.isFinishing());
    }

    @Test
    public void theAccountShowsPlanLicenceAndInstallerAndAWrongOldPasswordIsRefused() throws Exception {
        ActivitySelectFunction registered = signIn(true, "client@example.com", "password1");
        backend.setInstaller("client@example.com", "ace", "Ace Alarms", "help@ace.example", "0123 456789");
        backend.addLicence("client@example.com", "DS-2CD2042WD", 2, 0);
        press(registered.findViewById(R.id.logoutButton));
        welcome = open(nextScreen());
        ActivitySelectFunction menu = signIn(false, "client@example.com", "password1");

        ActivityAccountMenu accountMenu = tapRow(menu.optionList, app.getString(R.string.account));
        ActivityAccount account = tapRow(accountMenu.optionList, app.getString(R.string.my_plan));
        assertEquals("1 camera, " + app.getString(R.string.live_streaming), text(account, R.id.textPlan));
        assertEquals(app.getString(R.string.licences) + "\n\n2 x DS-2CD2042WD " + app.getString(R.string.motion_triggered_camera),
                text(account, R.id.accountLicences));
        assertEquals("Ace Alarms", text(account, R.id.installerName));
        assertEquals(app.getString(R.string.e_) + " help@ace.example", text(account, R.id.installerEmail));
        assertEquals(app.getString(R.string.t_) + " 0123 456789", text(account, R.id.installerTelephone));

        press(account.findViewById(R.id.resetPasswordButton));
        ActivityResetPassword change = open(nextScreen());
        ((EditText) change.findViewById(R.id.currentPassword)).setText("password7");
        ((EditText) change.findViewById(R.id.newPassword)).setText("password9");
        ((EditText) change.findViewById(R.id.repeatNewPassword)).setText("password9");
        press(change.findViewById(R.id.resetPasswordButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unknown_user_password), change.dialog.getArguments().getString("content"));
        assertEquals("password1", AccountManager.instance.password);
    }

    @Test
    public void playIntroAndPlayTutorialPlayTheVideosTheAssetHostServes() throws Exception {
        welcome.playIntro(null);
        ActivityVideoPlayer intro = open(nextScreen());
        welcome.playTutorial(null);
        ActivityVideoPlayer tutorial = open(nextScreen());

        for (ActivityVideoPlayer player : new ActivityVideoPlayer[] {intro, tutorial}) {
            String playlistUrl = shadowOf(player.videoView).getVideoURIString();
            assertTrue(playlistUrl, playlistUrl.startsWith(backend.baseUrl() + "/!assets/videos/"));
            String playlist = fetch(playlistUrl);
            assertTrue(playlist.startsWith("#EXTM3U"));
            String segmentName = playlist.trim().split("\n")[5];
            String segment = fetch(playlistUrl.substring(0, playlistUrl.lastIndexOf('/') + 1) + segmentName);
            assertEquals(0, segment.length() % 188);
            assertEquals(0x47, segment.charAt(0));
        }
        assertTrue(shadowOf(intro.videoView).getVideoURIString().endsWith("/v4intro/v4intro.m3u8"));
        assertTrue(shadowOf(tutorial.videoView).getVideoURIString().endsWith("/v4tutorial/v4tutorial.m3u8"));
    }

    @Test
    public void theInstallerIntroPlaysItsVideoFromTheTutorialHost() throws Exception {
        // nothing in the app starts the installer intro: it opens as its intent names it
        InstallerTutorialActivity intro = open(new Intent(app, InstallerTutorialActivity.class));
        intro.playVideo1(null);
        ActivityVideoPlayer player = open(nextScreen());
        String playlistUrl = shadowOf(player.videoView).getVideoURIString();
        assertEquals(backend.baseUrl() + "/tutorials/partner-programme/partner.m3u8", playlistUrl);
        String segmentName = fetch(playlistUrl).trim().split("\n")[5];
        assertEquals(0x47, fetch(playlistUrl.substring(0, playlistUrl.lastIndexOf('/') + 1) + segmentName).charAt(0));
    }

    @Test
    public void cameraDiscoveryOpensTheInstallerPageAndTheTutorialListsTheAssetHostsCameras() throws Exception {
        ActivitySelectFunction menu = signIn(true, "installer@example.com", "password1");
        ActivityAdvanced advanced = tapRow(menu.optionList, app.getString(R.string.advanced));
        ActivityNonCloudAdapterInstall nonCloud = tapRow(advanced.optionList, app.getString(R.string.non_cloud_adapter_install));
        ActivityIPCameraDiscovery discovery = tapRow(nonCloud.optionList, app.getString(R.string.install_ip_cameras));
        press(discovery.findViewById(R.id.moreInfoButtonSecondary));
        ActivityWebScreens moreInfo = open(nextScreen());
        assertEquals(backend.baseUrl() + "/tell-an-installer.html?app=true", shadowOf(moreInfo.webView).getLastLoadedUrl());
        press(discovery.findViewById(R.id.tutorialEndContinueButton));
        ActivityAddIPCameraTutorial tutorial = open(nextScreen());

        ListView models = null;
        for (int i = 0; i < 50 && (models == null || models.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            models = tutorial.findViewById(R.id.listView1);
            Thread.sleep(100);
        }
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < models.getAdapter().getCount(); i++) listed.add((String) models.getAdapter().getItem(i));
        assertEquals(backend.supportedCameraModels(), listed);

        // The pages swipe on to the fifth; skip goes on to the site survey, which no stored survey precedes.
        tutorial.pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tutorial.findViewById(R.id.tutorialStep5TextView1).isShown());
        press(tutorial.skipText);
        assertEquals(ActivitySiteSurvey.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void anInstallersManagerLogsInAsItsSubscriberAndInstallsForThatAccount() throws Exception {
        ActivitySelectFunction registered = signIn(true, "client@example.com", "password1");
        backend.setInstaller("client@example.com", "ace", "Ace Alarms", "help@ace.example", "0123 456789");
        backend.addCamera("client@example.com", "Shop door", "STANDBY");
        press(registered.findViewById(R.id.logoutButton));
        welcome = open(nextScreen());
        registered = signIn(true, "manager@example.com", "password1");
        backend.makeManager("manager@example.com", "ace");
        press(registered.findViewById(R.id.logoutButton));
        welcome = open(nextScreen());
        ActivitySelectFunction menu = signIn(false, "manager@example.com", "password1");

        ActivityAdvanced advanced = tapRow(menu.optionList, app.getString(R.string.advanced));
        ActivityNonCloudAdapterInstall nonCloud = tapRow(advanced.optionList, app.getString(R.string.non_cloud_adapter_install));
        ActivityInstallerManagerMenu2 installFor = tapRow(nonCloud.optionList, app.getString(R.string.install_ip_cameras));
        installFor.subscriberButtonPressed(null);
        ActivitySelectSubscriber subscribers = open(nextScreen());
        assertEquals("client@example.com", subscribers.subscriberEmails[0]);
        new SubscriberClickListener(subscribers).onItemClick(null, 0);
        ActivitySelectSubscriberEnterPassword password = open(nextScreen());
        password.passwordInput.setText("password1");
        password.subscriberPasswordContinueButtonPressed(null);
        Intent next = nextScreen();
        assertEquals(ActivityIPCameraDiscovery.class.getName(), next.getComponent().getClassName());
        assertEquals("client@example.com", AccountManager.instance.email);
        assertEquals("Shop door", AccountManager.instance.cameras.get(0).deviceKey); // the subscriber's camera
    }
}
