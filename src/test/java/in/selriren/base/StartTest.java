/*
 * Tests the launch path. LauncherActivity asks the stub server's /version for org 0, then either
 * opens the login after three seconds or shows an update dialog; a branded splash asks for its own
 * org instead. Tests wait on the server's request log to know a check was made, then advance
 * Robolectric's clock to time the login. Version data is edited in place in server.data before
 * launch, so the stub's answer reflects the edit. The last test first fetches a test through the
 * list and instructions, then relaunches with wifi off to see the exam network restored.
 */
package in.selriren.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.selriren.base.services.RetrofitBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 1 and 2: the start, its version check and the saved exam wifi
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubServerTest {

    // a brand's splash, as an institute's app has it
    public static class BrandSplash extends SplashActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // rebrand runs after the parent's onCreate; the test below expects the version check
            // to go out for org 66 and ORG to hold 66.
            rebrand(R.color.colorAccent, LoginActivity.class, "com.selriren.rdclasses");
        }
    }

    /**
     * Returns the live entry the stub answers with for that org, or null if there is none, so
     * edits to it show in the next /version answer.
     */
    private StubServer.Version version(int org) {
        for (StubServer.Version version : server.data.versions) {
            if (version.org == org) {
                return version;
            }
        }
        return null;
    }

    // starts the app and waits for the server's answer to its version check
    private Activity launch() throws Exception {
        // Counting the earlier checks first lets launch wait for exactly one more, since a
        // relaunch in the same test adds to the same log.
        int checks = requestCount("GET /version?org=0");
        Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        versionChecked(checks + 1);
        return splash;
    }

    private void versionChecked(final int checks) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestCount("GET /version?org=0") == checks;
            }
        });
        // The stub logs a request before it replies, so the looper keeps running for about half a
        // second more to let the app handle the answer.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Nothing may start in the first two seconds of looper time, and the login must start by the
     * third.
     */
    private static void opensLoginAfterThreeSeconds(Activity splash) {
        idleFor(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameVersionOpensLogin() throws Exception {
        opensLoginAfterThreeSeconds(launch());
    }

    @Test
    public void otherVersionAsksForTheUpdateAndChecksAgainOnReturn() throws Exception {
        // 9.6 is expected to differ from the app's own version, while 9.5, set below, is treated
        // as the same; the dialog quotes the server's number.
        version(0).version = 9.6;
        Activity splash = launch();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.message)).getText().toString().startsWith("App V9.6 is available"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.alertCancel).getVisibility());

        update.findViewById(R.id.alertOk).performClick();
        // OK is expected to open the store page for the app's package for a result, so that
        // returning from it can start a new check.
        ShadowActivity.IntentForResult store = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals("market://details?id=in.selriren.base", store.intent.getDataString());
        // The store intent is also queued as a plain started activity; reading it here keeps it
        // from being taken for the login later.
        shadowOf(splash).getNextStartedActivity();

        version(0).version = 9.5;
        // Returning cancelled from the store is expected to repeat the check, which is the second
        // one counted; this time the versions match.
        shadowOf(splash).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        versionChecked(2);
        opensLoginAfterThreeSeconds(splash);
    }

    @Test
    public void cancelShowsOnlyWhenTheUpdateIsFlexibleAndOpensLogin() throws Exception {
        version(0).version = 9.6;
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertCancel).performClick();
        opensLoginAfterThreeSeconds(splash);

        // With flexible_update 1 the update can't be skipped, so Cancel is expected to be hidden.
        version(0).flexible_update = 1;
        launch();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.alertCancel).getVisibility());
    }

    @Test
    public void unreachableServerOpensLogin() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            RetrofitBuilder.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        final Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances three seconds of looper time, since the failed check is
                // followed by the usual wait; the loop stops once any activity has been started.
                idleFor(3);
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBrandAsksForItsOwnOrg() throws Exception {
        Robolectric.buildActivity(BrandSplash.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requestCount("GET /version?org=66") == 1;
            }
        });
        assertEquals("66", preference("ORG"));
    }

    @Test
    public void savedExamWifiIsAddedWhenNotConnected() throws Exception {
        // Fetching a test through the list is expected to save its exam wifi name and password,
        // which the relaunch uses.
        Mock mock = openMockList(3);
        attempt(mock, "Physics Mock 1");
        nextStarted(mock, TestInstructions.class);

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // This sets up the case the relaunch must handle: wifi is off and the hall shows in a scan
        // as WPA2.
        wifi.setWifiEnabled(false);
        ScanResult examHall = new ScanResult();
        examHall.SSID = "ExamHall";
        examHall.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(examHall));
        launch();

        assertTrue(wifi.isWifiEnabled());
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        // WifiConfiguration keeps an ASCII SSID and a WPA passphrase inside double quotes, as the
        // platform requires.
        assertEquals("\"ExamHall\"", networks.get(0).SSID);
        assertEquals("\"hall-pass\"", networks.get(0).preSharedKey);
    }
}
