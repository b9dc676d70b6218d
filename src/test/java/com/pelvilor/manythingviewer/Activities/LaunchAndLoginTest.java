package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

import backend.BackendServer;

import com.pelvilor.manythingviewer.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchAndLoginTest extends ScreenTest {

    /** Taps the Microsoft button and signs in on the sign-in page as the web view would, returning to the welcome screen. */
    private ActivityWelcomeScreen signInWithMicrosoft(String email) throws Exception {
        config.AppConfig.regionalAuthServer = "http://127.0.0.1:" + backend.port();
        ActivityWelcomeScreen welcome = Robolectric.buildActivity(ActivityWelcomeScreen.class).setup().get();
        welcome.microsoftButton(null);
        Intent signIn = nextScreen();
        ActivityWebScreens page = Robolectric.buildActivity(ActivityWebScreens.class, signIn).setup().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(signIn.getStringExtra("url") + "&login_hint=" + email).openConnection();
        connection.setInstanceFollowRedirects(false);
        String end = connection.getHeaderField("Location");
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, end);
        welcome.onActivityResult(1, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return welcome;
    }

    @Test
    public void aMicrosoftSignInLogsInItsAccountAndAnUnknownOneIsTold() throws Exception {
        register("sso@example.com", "password1");
        signInWithMicrosoft("sso@example.com");
        assertEquals(ActivitySelectFunction.class.getName(), nextScreen().getComponent().getClassName());

        ActivityWelcomeScreen welcome = signInWithMicrosoft("nobody@example.com");
        assertNull(nextScreen());
        assertEquals(app.getString(R.string.no_account_created), welcome.dialog.getArguments().getString("content"));
    }

    @Test
    public void launchReachesTheWelcomeScreenWhenLoggedOut() throws Exception {
        Robolectric.buildActivity(ActivityMainActivity.class).setup();
        assertEquals(ActivityWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anEmptyEmailIsRefusedWithoutARequest() throws Exception {
        ActivityLogIn screen = logIn("", "password1");
        assertEquals(app.getString(R.string.enter_both_email_password), screen.dialog.getArguments().getString("content"));
        assertNull(nextScreen());
    }

    @Test
    public void aRegisteredAccountLogsInAndAWrongPasswordShowsTheError() throws Exception {
        assertEquals(ActivitySelectFunction.class.getName(),
                register("owner@example.com", "password1").getComponent().getClassName());

        ActivityLogIn wrong = logIn("owner@example.com", "password2");
        assertNull(nextScreen());
        assertEquals(app.getString(R.string.unknown_email_password), wrong.dialog.getArguments().getString("content"));

        logIn("owner@example.com", "password1");
        Intent menu = nextScreen();
        assertEquals(ActivitySelectFunction.class.getName(), menu.getComponent().getClassName());
        // The menu stays: a full session is not logged out on arrival.
        ActivitySelectFunction opened = Robolectric.buildActivity(ActivitySelectFunction.class, menu).setup().get();
        assertNull(nextScreen());
        assertFalse(opened.isFinishing());
        assertEquals("owner@example.com", AccountManager.instance.email);
    }

    @Test
    public void theDemoOpensTheCameraListAndBackLogsOutToTheWelcomeScreen() throws Exception {
        Robolectric.buildActivity(ActivityWelcomeScreen.class).setup().get().demo(null);
        // The demo account has one user and no groups, so the user list hands on to its cameras.
        Intent cameras = nextScreen();
        assertEquals(ActivityDeviceList.class.getName(), cameras.getComponent().getClassName());
        assertEquals(BackendServer.DEMO_EMAIL, AccountManager.instance.email);

        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, cameras).setup().get();
        // Back once the list's refresh has ended: the logout's ConnectionReaper disconnects each open request from its own
        // thread, and on the JVM a request then reading its answer waits out its 30 s read timeout.
        backgroundTasksEnded();
        list.onBackPressed();
        assertEquals(ActivityWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(AccountManager.instance.authToken);
        assertFalse(PelvilorUtils.isDemoSession());
    }

    @Test
    public void aStoredLoginIsRestoredOnTheNextLaunch() throws Exception {
        register("keeper@example.com", "password1");

        Robolectric.buildActivity(ActivityMainActivity.class).setup();
        assertEquals(ActivitySelectFunction.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void logOutFromFunctionSelectionEndsTheStoredLogin() throws Exception {
        register("leaver@example.com", "password1");
        Robolectric.buildActivity(ActivitySelectFunction.class).setup().get().logOut(null);
        assertEquals(ActivityWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());

        Robolectric.buildActivity(ActivityMainActivity.class).setup();
        assertEquals(ActivityWelcomeScreen.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aPasswordResetAnswersAndTheNewPasswordIsKept() throws Exception {
        register("changer@example.com", "password1");
        ActivityResetPassword screen = Robolectric.buildActivity(ActivityResetPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.currentPassword)).setText("password1");
        ((EditText) screen.findViewById(R.id.newPassword)).setText("password9");
        ((EditText) screen.findViewById(R.id.repeatNewPassword)).setText("password9");
        screen.resetPassword(null);
        pressInDialog(screen, R.id.right); // OK
        // until the reset has ended (its task restores the label) and its answer is shown
        for (int i = 0; i < 50 && !(screen.resetEnabled && screen.dialog.isAdded()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.password_changed_successfully), screen.dialog.getArguments().getString("content"));
        assertEquals("password9", AccountManager.instance.password);
    }
}
