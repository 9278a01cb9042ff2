package in.selriren.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubServerTest {
    @Test
    public void opens() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Robolectric.buildActivity(Mock.class).setup();
        Robolectric.buildActivity(TestInstructions.class).setup();
        System.out.println(server.requests);
    }
}
