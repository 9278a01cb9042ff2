package in.selriren.base;

import android.os.Looper;

import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the stub server on a free port, points the app at it and signs in as the login would
public abstract class StubServerTest {

    @Rule
    public TemporaryFolder reports = new TemporaryFolder();
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, "stubs/server/data.json", reports.getRoot().getPath());
        RetrofitBuilder.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        signIn("token-asha", "101", "asha01", "asha@example.com");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void signIn(String token, String studentId, String loginId, String email) {
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "JAUTH", token);
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "STUDENT_ID", studentId);
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "STUDENT_LOGIN_ID", loginId);
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "STUDENT_EMAIL_ID", email);
    }

    // runs the main looper until the condition holds, as the server's answers arrive
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }
}
