/*
 * Tests the instructions screen on data the app has actually fetched from the stub server.
 * download opens the mock list, presses Attempt on a test, types the password when the test needs
 * one, and builds TestInstructions from the intent the list started. The checks then advance
 * Robolectric's clock to follow the countdown to the start time. Finally they press Start to see
 * which screen opens, or that a finished test is refused.
 */
package in.selriren.base;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 7 and 8: the test instructions after a real download, and starting the test
@RunWith(RobolectricTestRunner.class)
public class TestInstructionsTest extends StubServerTest {

    private TestInstructions download(String testName) throws Exception {
        Mock mock = openMockList(3);
        attempt(mock, testName);
        // Only this test is expected to ask for a password, and chem42 is expected to match it in
        // the server data.
        if (testName.equals("Chemistry Practice")) {
            TextView password = ShadowDialog.getLatestDialog().findViewById(R.id.password);
            password.setText("chem42");
            ShadowDialog.getLatestDialog().findViewById(R.id.verify).performClick();
        }
        Intent intent = nextStarted(mock, TestInstructions.class);
        // Robolectric only records a started activity and does not create it, so the intent is fed
        // into a new activity here.
        return Robolectric.buildActivity(TestInstructions.class, intent).setup().get();
    }

    private static String text(TestInstructions screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTestCountsDownToItsStartThenStartsIt() throws Exception {
        // The start is written at whole-second precision and the stub divides the milliseconds
        // left by 1000, rounding down, so timeLeftForStartExam is at most 90.
        long inNinetySeconds = System.currentTimeMillis() + 90000;
        serverTest(11).startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(inNinetySeconds));
        TestInstructions screen = download("Physics Mock 1");

        assertEquals("Mock Exam name is Physics Mock 1.", text(screen, R.id.test_name));
        // 60 is expected to be the test's durationInMinutes, passed on by the metadata answer.
        assertEquals("The total duration of exam is 60 Minutes.", text(screen, R.id.marks));
        assertEquals("The exam contains 12 questions.", text(screen, R.id.attempted));
        LinearLayout subjects = screen.findViewById(R.id.dynamicLinearLayout);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < subjects.getChildCount(); i++) {
            counts.append(((TextView) subjects.getChildAt(i).findViewById(R.id.subjects)).getText()).append('=')
                    .append(((TextView) subjects.getChildAt(i).findViewById(R.id.counts)).getText()).append(' ');
        }
        // Subjects are expected in alphabetical order with their counts, and 4 + 3 + 5 gives the
        // 12 questions.
        assertEquals("Chemistry=4 Maths=3 Physics=5 ", counts.toString());

        Button start = screen.findViewById(R.id.verify);
        // After 30 seconds about 60 remain, so Start stays disabled and the remaining time reads
        // 00:xx or 01:xx.
        idleFor(30);
        assertFalse(start.isEnabled());
        assertTrue(text(screen, R.id.remainingTime).matches("0[01]:[0-5][0-9]"));
        // 61 more seconds make 91 in all, past the at most 90 that were left.
        idleFor(61);
        assertEquals("You can start your test now!", text(screen, R.id.testStatus).trim());
        assertEquals("00:00", text(screen, R.id.remainingTime));
        assertTrue(start.isEnabled());

        start.performClick();
        // Pressing Start is expected to save TEST_STARTED as "true" and open the mock question
        // screen.
        assertEquals("true", preference("TEST_STARTED"));
        assertEquals(QuestionDisplayForMockTest.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClassPracticeTestStartsItsOwnScreen() throws Exception {
        TestInstructions screen = download("Chemistry Practice");
        // One second of looper time lets the screen's timer run before Start is pressed.
        idleFor(1);
        screen.findViewById(R.id.verify).performClick();
        assertEquals(QuestionDisplayForClassPractice.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheEndTimeTheTestIsOverAndTheListOpens() throws Exception {
        TestInstructions screen = download("Old Mock");
        idleFor(1);
        screen.findViewById(R.id.verify).performClick();
        // A test past its end time is expected to be refused with this toast, to leave
        // TEST_STARTED unset (read as an empty string), and to reopen the list.
        assertEquals("Your test time is over. ", ShadowToast.getTextOfLatestToast());
        assertEquals("", preference("TEST_STARTED"));
        assertEquals(Mock.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
