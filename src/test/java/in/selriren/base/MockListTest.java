/*
 * Drives the mock test list screen against the stub server under Robolectric. Each test builds a
 * Mock activity and runs the main looper until the server's answer shows, either in the list or in
 * a snackbar. It then checks the rows, the database rows they are stored as, or the message. The
 * base class starts the server and signs in as token-asha before each test, so requests carry that
 * token unless a test signs in again. Tests change server.data in place, and the stub builds every
 * answer from that data, so the next request sees the change.
 */
package in.selriren.base;

import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.selriren.base.services.RetrofitBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Job 3: the mock test list
@RunWith(RobolectricTestRunner.class)
public class MockListTest extends StubServerTest {

    @Test
    public void listShowsARowATestStoresThemAndRefreshReloads() throws Exception {
        // Three rows are expected for the default student; openMockList fails its idleUntil
        // assertion if that count is not reached within about five seconds.
        Mock mock = openMockList(3);
        // Each listed test is expected to be stored by its id, with its start time in the
        // dd-MM-yyyy hh:mm:ss a form that Utils.convertIntoDateTime produces.
        Cursor stored = DBHelper.getInstance(mock).getDataForMockTestId(11);
        assertTrue(stored.moveToFirst());
        assertEquals("Physics Mock 1", stored.getString(stored.getColumnIndex("mockTestName")));
        assertEquals("05-01-2026 10:00:00 AM", stored.getString(stored.getColumnIndex("startTime")));
        // The stub computes numberOfQuestions as the size of the test's question list, not from a
        // stored field.
        assertEquals(12, stored.getInt(stored.getColumnIndex("numberOfQuestions")));

        // serverTest returns the very object held in the list, so remove finds it by identity and
        // the next list answer is one row shorter.
        server.data.tests.remove(serverTest(13));
        // The row count only drops to 2 once a new answer arrives, so this proves refresh goes
        // back to the server rather than reusing the database.
        shadowOf(mock).clickMenuItem(R.id.refresh);
        final RecyclerView list = mock.findViewById(R.id.recyclerView);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Refresh is expected to delete stored tests the server no longer lists, so test 13 leaves
        // no rows.
        assertEquals(0, DBHelper.getInstance(mock).getDataForMockTestId(13).getCount());

        // nextStarted skips other started intents until one for DashBoard appears.
        mock.onBackPressed();
        nextStarted(mock, DashBoard.class);
    }

    @Test
    public void noNetworkSaysNoConnection() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the screen is expected to show the message without sending
        // anything, so the stub's request log stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Mock mock = Robolectric.buildActivity(Mock.class).setup().get();
        assertEquals("No connection", snackbar(mock));
        assertEquals(0, server.requests.size());
    }

    @Test
    public void serverAnswersLeadToLoginOrTheirMessages() throws Exception {
        // The stub answers 302 to a token that matches no student, and the screen is expected to
        // start the login on it.
        signIn("token-unknown");
        nextStarted(Robolectric.buildActivity(Mock.class).setup().get(), LoginActivity.class);

        // The stub sends 204 for a student whose institute is null, and this token is expected to
        // get that message; the snackbar is polled because the answer arrives while the looper
        // runs.
        signIn("token-ravi");
        final Mock noInstitute = Robolectric.buildActivity(Mock.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbar(noInstitute).equals("Your id is not registered with any institute, please contact to admin.");
            }
        });

        // A student whose institute has no tests gets an empty list from the stub, which this
        // token is expected to turn into this message.
        signIn("token-meera");
        final Mock noTests = Robolectric.buildActivity(Mock.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbar(noTests).equals("You are not assigned any test for now!");
            }
        });
    }

    @Test
    public void connectionTimeOutOffersRetryThatReloads() throws Exception {
        String stubServer = RetrofitBuilder.serverUrl;
        // Binding port 0 and closing the socket at once leaves a local port with nothing
        // listening, so the screen's requests can't connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            RetrofitBuilder.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        final Mock mock = Robolectric.buildActivity(Mock.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snackbar(mock).startsWith("Connection time-out!");
            }
        });
        // The URL is restored before Retry is pressed, and the test relies on the reload reading
        // the static serverUrl again so that it reaches the stub.
        RetrofitBuilder.serverUrl = stubServer;
        View retry = mock.findViewById(R.id.snackbar_action);
        retry.performClick();
        final RecyclerView list = mock.findViewById(R.id.recyclerView);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
    }
}
