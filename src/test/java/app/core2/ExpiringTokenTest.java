package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpiringTokenTest {

    @Test
    public void expiryIsStartPlusLifetimeFromTheTokenHead() {
        String head = Base64.encodeToString("user:1700000000:3600".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals((1700000000L + 3600) * 1000, new ExpiringToken(head + "*signature").expiryMs);
    }

    @Test
    public void unreadableTokenLastsAHundredSeconds() {
        long before = System.currentTimeMillis();
        String head = Base64.encodeToString("user:1700000000:never".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        long expiry = new ExpiringToken(head + "*signature").expiryMs;
        assertTrue(expiry >= before + 100_000 && expiry <= System.currentTimeMillis() + 100_000);
    }
}
