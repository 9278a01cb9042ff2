/*
 * Base class for the Robolectric tests. Before each test it clears the database helper's singleton
 * and starts a StubServer on a free local port, using data.json and a temporary reports folder. It
 * points RetrofitBuilder.serverUrl at that server, writes the preferences a login would leave, and
 * stops the server afterwards. The stub answers on its own dispatcher thread, so the helpers that
 * wait alternate short sleeps with idling the main looper. Other helpers read snackbars and
 * started intents, find rows in the mock list and press their buttons.
 */
package in.selriren.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the stub server on a free port, points the app at it and signs in as the login would
public abstract class StubServerTest {

    /**
     * Uploaded issue reports land in this folder, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder reports = new TemporaryFolder();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // the database helper is a singleton: each test starts with its own app and database
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // This relies on the static field being named instance; a rename makes getDeclaredField
        // throw in every test.
        instance.set(null, null);
        // Port 0 lets the system pick a free port; the data path is relative to the directory the
        // tests run in.
        server = new StubServer(0, "stubs/server/data.json", reports.getRoot().getPath());
        RetrofitBuilder.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // Every test starts signed in as this student; a later signIn overwrites these keys.
        signIn("token-asha");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // the preferences the login saves, for a student of the stub server's data
    protected void signIn(String token) {
        // A token that matches no student writes only JAUTH, so the student keys keep what the
        // previous signIn left.
        for (StubServer.Student student : server.data.students) {
            if (student.token.equals(token)) {
                save("STUDENT_ID", "" + student.id);
                save("STUDENT_LOGIN_ID", student.loginId);
                save("STUDENT_EMAIL_ID", student.email);
            }
        }
        save("JAUTH", token);
    }

    protected static void save(String key, String value) {
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), key, value);
    }

    protected static String preference(String key) {
        return Utils.getPreferenceData(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Returns the live object from the server's list, so changes to it reach the stub's next
     * answer; returns null if no test has that id.
     */
    protected StubServer.Test serverTest(int id) {
        for (StubServer.Test test : server.data.tests) {
            if (test.id == id) {
                return test;
            }
        }
        return null;
    }

    /**
     * Log entries are the method, a space, then the path and query as received, e.g. GET
     * /version?org=0, so a prefix also matches longer queries.
     */
    protected int requestCount(String start) {
        int count = 0;
        for (String request : server.requests) {
            count += request.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    // runs the main looper until the condition holds, as the server's answers arrive
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of a 10 ms sleep plus a looper idle, about five seconds; the final
        // check makes the assertion report the state reached.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Gives an empty string while no snackbar is shown, so conditions can call equals without a
     * null check.
     */
    protected static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    protected static Mock openMockList(final int rows) throws Exception {
        final Mock mock = Robolectric.buildActivity(Mock.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) mock.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == rows;
            }
        });
        return mock;
    }

    // presses the attempt button of the list's row of that test
    protected static void attempt(Mock mock, String testName) {
        RecyclerView list = mock.findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes the RecyclerView create its row views so they
        // can be found as children; 5000 pixels of height leaves room for every row of a short
        // list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.testName);
            // Every row whose name matches is clicked, so duplicate names would press more than
            // once.
            if (name.getText().toString().equals(testName)) {
                list.getChildAt(i).findViewById(R.id.attempt).performClick();
            }
        }
    }

    protected static Intent nextStarted(final Activity activity, final Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // Intents for other screens are read and dropped, so a later call won't see them.
                while (intent != null && !intent.getComponent().getClassName().equals(screen.getName())) {
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                if (intent != null) {
                    // The one-element array carries the found intent out of the anonymous class,
                    // whose captured locals must be final.
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }
}
