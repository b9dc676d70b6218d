package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The cloud-adapter wizard: a cloud ID links its adapter, whose IoT shadow the app reaches with the credentials the link gives. */
public class CloudAdapterTest extends ScreenTest {

    /** Registers, opens the wizard and searches for the cloud ID; returns the wizard. */
    private NetworkAgnosticActivity link(String email, String cloudId) throws InterruptedException {
        register(email, "password1");
        NetworkAgnosticActivity wizard = opened(Robolectric.buildActivity(NetworkAgnosticActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.melroTro)).setText(cloudId);
        wizard.findViewById(R.id.searchButtonHolder).performClick();
        return wizard;
    }

    /** The text the wizard's screen shows under this id, once it is the given text or after a while. */
    private static String waitForText(NetworkAgnosticActivity wizard, int id, String expected) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            runFor(0.1);
            TextView text = wizard.findViewById(id);
            shown = text == null ? null : text.getText().toString();
        }
        return shown;
    }

    @Test
    public void linkingACloudIdGetsTheShadowCredentialsAndTheAdapterAnswers() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");

        // connected to the adapter's shadow, which answered hello: the wizard scans its network
        assertEquals(app.getString(R.string.na_scan_network), waitForText(wizard, R.id.installTypeText, app.getString(R.string.na_scan_network)));
        assertEquals("installer@example.com", backend.adapterAccount("CA-1234"));
    }

    @Test
    public void discoveryListsTheAdaptersCameras() throws Exception {
        backend.addAdapter("CA-1234", "hikvision", 4);
        backend.addAdapterCamera("CA-1234", "hikvision", "DS-2CD2042WD-I", "123456789");
        NetworkAgnosticActivity wizard = link("installer@example.com", "CA-1234");
        waitForText(wizard, R.id.installTypeText, app.getString(R.string.na_scan_network));

        wizard.findViewById(R.id.noRecorderButton).performClick();
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || rows(list, R.id.model).isEmpty()); i++) {
            runFor(0.1);
            list = wizard.findViewById(R.id.cameraList);
        }
        assertEquals(Arrays.asList("Hikvision DS-2CD2042WD-I"), rows(list, R.id.model));
    }
}
