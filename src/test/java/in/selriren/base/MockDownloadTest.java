/*
 * Runs the mock list screen under Robolectric against a stub server and drives it by clicking rows
 * and dialog buttons. It then checks the rows in DBHelper, the requests the server recorded, saved
 * preferences and files in the reports folder. Retry and report flows are triggered by removing a
 * test from the server's data so its requests fail, then putting it back where success is
 * expected. Where results arrive asynchronously, the tests wait on a condition rather than for a
 * fixed time.
 */
package in.selriren.base;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// Jobs 4 to 6: the test password, the download, and its failure with retries and the issue report
@RunWith(RobolectricTestRunner.class)
public class MockDownloadTest extends StubServerTest {

    @Test
    public void downloadStoresEveryQuestionFiveAtATimeThenOpensInstructions() throws Exception {
        // Checks that a first attempt of test 11 stores all 12 questions, fetched five ids per
        // content request, and then opens the instructions with classPracticeTest 0.
        Mock mock = openMockList(3);
        attempt(mock, "Physics Mock 1");
        Intent instructions = nextStarted(mock, TestInstructions.class);
        assertEquals(0, instructions.getIntExtra("classPracticeTest", -1));

        DBHelper db = DBHelper.getInstance(mock);
        // No question of test 11 is still left with isDownloaded 0.
        assertEquals(0, db.getAllQuestionIds(11).getCount());
        Cursor questions = db.getMockTestQuestionById(11);
        assertEquals(12, questions.getCount());
        while (questions.moveToNext()) {
            assertTrue(questions.getString(questions.getColumnIndex("question")).startsWith("<p>Question"));
        }
        List<Integer> batches = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (String request : server.requests) {
            if (request.startsWith("GET /mock/content")) {
                // Splitting on "ids=" leaves the path as the first piece, so the number of pieces
                // minus one is the id count: ...&ids=4&ids=9 gives three pieces, so two ids.
                List<String> batch = Arrays.asList(request.split("ids="));
                batches.add(batch.size() - 1);
                for (String id : batch.subList(1, batch.size())) {
                    // Strips the separator left before the next parameter, leaving the bare id.
                    ids.add(id.replace("&", ""));
                }
            }
        }
        // With 12 ids sent five at a time, the requests carry 5, 5 and 2.
        assertEquals(Arrays.asList(5, 5, 2), batches);
        assertEquals(12, ids.size());
        // 12 distinct ids over 12 sends means no question was fetched twice.
        assertEquals(12, new HashSet<>(ids).size());

        // attempted again: straight to the instructions, nothing fetched
        int requests = server.requests.size();
        idleFor(3);
        attempt(mock, "Physics Mock 1");
        nextStarted(mock, TestInstructions.class);
        // An unchanged request count shows that the second attempt reused the stored content.
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void aTestOfFourteenQuestionsDownloadsWhole() throws Exception {
        // Adds two Maths questions to test 11, making 14 on the server.
        addQuestions(2);
        Mock mock = openMockList(3);
        attempt(mock, "Physics Mock 1");
        nextStarted(mock, TestInstructions.class);
        // 14 rows with none still pending, so a count that is not a multiple of five is still
        // stored whole.
        assertEquals(14, DBHelper.getInstance(mock).getMockTestQuestionById(11).getCount());
        assertEquals(0, DBHelper.getInstance(mock).getAllQuestionIds(11).getCount());
    }

    private void addQuestions(int count) {
        for (int i = 0; i < count; i++) {
            StubServer.Question question = new StubServer.Question();
            question.id = 150 + i;
            question.subject = "Maths";
            question.question = "<p>Question extra " + i + "</p>";
            serverTest(11).questions.add(question);
        }
    }

    @Test
    public void passwordIsAskedForAndChecked() throws Exception {
        Mock mock = openMockList(3);
        attempt(mock, "Chemistry Practice");
        // The password dialog is the newest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.password);

        // Verifying with an empty field shows the Enter_Password error.
        dialog.findViewById(R.id.verify).performClick();
        assertEquals(mock.getString(R.string.Enter_Password), password.getError().toString());
        password.setText("chem41");
        dialog.findViewById(R.id.verify).performClick();
        assertEquals(mock.getString(R.string.Password_Error_Msg), password.getError().toString());
        // The wrong password is refused on the device, since no metadata request has been made.
        assertEquals(0, requestCount("GET /mock/metadata"));

        password.setText("chem42");
        dialog.findViewById(R.id.verify).performClick();
        // The right password opens the instructions with classPracticeTest 1, after exactly one
        // metadata request for test 12.
        assertEquals(1, nextStarted(mock, TestInstructions.class).getIntExtra("classPracticeTest", -1));
        assertEquals(1, requestCount("GET /mock/metadata?testId=12"));
    }

    @Test
    public void failedDownloadOffersRetryAndCancelOpensDashboard() throws Exception {
        Mock mock = openMockList(3);
        // With test 13 gone from the server, its download fails.
        server.data.tests.remove(serverTest(13));
        attempt(mock, "Old Mock");
        // After the first failure, Retry (positive) starts a second download whose failure shows
        // the dialog again, and Cancel (negative) then leads to DashBoard.
        AlertDialog retry = retryDialog(1);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        retry = retryDialog(2);
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        nextStarted(mock, DashBoard.class);
    }

    @Test
    public void aRefusedQuestionBatchIsTriedAgainThenOffersRetry() throws Exception {
        Mock mock = openMockList(3);
        StubServer.Test physics = serverTest(11);
        attempt(mock, "Physics Mock 1");
        // the metadata is answered, then the server refuses the test's question content
        for (int i = 0; i < 500 && requestCount("GET /mock/metadata") == 0; i++) {
            Thread.sleep(10);
        }
        synchronized (server) {
            server.data.tests.remove(physics);
        }
        AlertDialog retry = retryDialog(1);
        // Five content requests come before the first retry dialog.
        assertEquals(5, requestCount("GET /mock/content"));
        // Putting the test back lets the retry succeed, after which every question is stored.
        server.data.tests.add(physics);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(mock, TestInstructions.class);
        assertEquals(0, DBHelper.getInstance(mock).getAllQuestionIds(11).getCount());
    }

    @Test
    public void afterThreeRetriesTheLogsAreReported() throws Exception {
        Mock mock = openMockList(3);
        server.data.tests.remove(serverTest(13));
        attempt(mock, "Old Mock");
        // Three Retry clicks, one after each of failures 1, 2 and 3.
        for (int tries = 1; tries <= 3; tries++) {
            retryDialog(tries).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Waits until ISSUE_REPORT reads "false".
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preference("ISSUE_REPORT").equals("false");
            }
        });
        // One first try plus three retries: 1 + 3 = 4 metadata requests.
        assertEquals(4, requestCount("GET /mock/metadata?testId=13"));
        // The report carries a non-empty errorLog.zip and a mailLogs.json naming the subject,
        // student 101 and test 13.
        assertTrue(new File(reports.getRoot(), "errorLog.zip").length() > 0);
        String mailLogs = new String(Files.readAllBytes(new File(reports.getRoot(), "mailLogs.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(mailLogs, mailLogs.contains("\"mailSubject\":\"Test Download Fail\"") && mailLogs.contains("\"studentId\":101")
                && mailLogs.contains("\"testId\":13"));

        Dialog alert = ShadowDialog.getLatestDialog();
        // Dismissing the final alert returns to DashBoard.
        alert.findViewById(R.id.alertOk).performClick();
        nextStarted(mock, DashBoard.class);
    }

    @Test
    public void anUnsentReportIsSentWhenTheListLoads() throws Exception {
        // Marks a report as pending with "true" before the list opens.
        save("ISSUE_REPORT", "true");
        openMockList(3);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preference("ISSUE_REPORT").equals("false");
            }
        });
        // Exactly one report is posted once the flag has turned "false".
        assertEquals(1, requestCount("POST /issue/report"));
        assertTrue(new File(reports.getRoot(), "errorLog.zip").exists());
    }

    // waits for the retry dialog that follows the given number of failed downloads
    private AlertDialog retryDialog(final int failures) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each try makes one metadata request in these tests, so requiring the count to
                // equal failures ties the showing AlertDialog to the nth failed download.
                return requestCount("GET /mock/metadata") == failures && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must have a Retry (positive) button to count as the retry dialog.
        assertNotEquals(null, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return dialog;
    }
}
