/*
 * Shows the instructions for the locally stored mock test and keeps the Start Test button disabled
 * until a countdown to the test's start time ends. onCreate takes the test id from the first
 * mock-question row, lists per-subject counts for that id, then reads the start, end and duration
 * from the test row and starts a CountDownTimer whose finish enables the button. startTest relies
 * on mockTestId and endTime from onCreate. It rejects a test whose end time has passed, updates
 * test preferences, and opens the mock or class-practice question screen. onDestroy cancels the
 * timer.
 */
package in.selriren.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TestInstructions extends SelrirenBaseActivity {
    /**
     * Read from the test row in onCreate and compared with the current time in startTest; stays
     * null when no test row exists.
     */
    private String endTime;
    private TextView testStatus;
    private TextView remainingTime;
    private Button startTest;
    private String fixedTime;
    /**
     * From the first row of getQuestionsFromMockTestQuestions; stays 0 when there are no rows, and
     * it filters both the subject counts and the test row lookup.
     */
    private int mockTestId;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate, based on whether the "ORG"
        // preference contains "66". That preference is written by SplashActivity for one package.
        // Because contains is a substring test, a stored "166" would also select the accent
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Utils.getPreferenceData(this, "ORG").contains("66"))
                getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.colorAccent)));
            else
                getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_test_instructions);
        setActivity(TestInstructions.this);
        Fabric.with(this, new Crashlytics());
        setToolbarTitle("Test Instructions");

        DBHelper dbHelper = DBHelper.getInstance(TestInstructions.this);
        Cursor cursor = dbHelper.getQuestionsFromMockTestQuestions();
        int numberOfQuestions;

        // With no question rows a toast shows and finish is called, but finish does not stop
        // onCreate: the rest still runs with mockTestId 0.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mockTestId = cursor.getInt(cursor.getColumnIndex("testId"));
            saveTestLogs(mockTestId);
        } else {
            Toast.makeText(TestInstructions.this, "It looks old version application. Please update latest one. ", Toast.LENGTH_SHORT).show();
            finish();
        }
        Utils.closeResultSet(cursor);

        Cursor subjectCountCursor = dbHelper.getSubjectWiseCount();
        if (subjectCountCursor != null && subjectCountCursor.getCount() > 0) {
            LinearLayout layout = findViewById(R.id.dynamicLinearLayout);
            layout.setVisibility(View.VISIBLE);
            while (subjectCountCursor.moveToNext()) {
                // Only rows whose mockId equals mockTestId add a subject/count row to the layout;
                // the layout is made visible as soon as any row exists at all.
                if (subjectCountCursor.getInt(subjectCountCursor.getColumnIndex("mockId")) == mockTestId) {
                    View inflate = getLayoutInflater().inflate(R.layout.subject_count, null);
                    AppCompatTextView subjects = inflate.findViewById(R.id.subjects);
                    AppCompatTextView counts = inflate.findViewById(R.id.counts);

                    int count = subjectCountCursor.getInt(subjectCountCursor.getColumnIndex("count"));
                    subjects.setText(String.format("%s", subjectCountCursor.getString(subjectCountCursor.getColumnIndex("subject"))));
                    // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
                    counts.setText(String.format(Locale.ENGLISH, "%d", count));
                    layout.addView(inflate);
                }
            }
        }
        Utils.closeResultSet(subjectCountCursor);
        Cursor testDataCursor = dbHelper.getDataForMockTestId(mockTestId);
        if (testDataCursor != null && testDataCursor.getCount() > 0) {
            testDataCursor.moveToFirst();
            Log.i("TestId:", mockTestId + "");
            String startTime = testDataCursor.getString(testDataCursor.getColumnIndex("startTime"));
            Log.i("Start Time:", startTime + "");
            endTime = testDataCursor.getString(testDataCursor.getColumnIndex("endTime"));
            Log.i("End Time:", endTime + "");

            fixedTime = testDataCursor.getString(testDataCursor.getColumnIndex("fixedTime"));
            Log.i("fixedTime:", fixedTime + "");


            long differenceInMilis = Utils.differenceTwoDateTime(Utils.getCurrentDateTime(), startTime);
            Log.i("DifferenceInMilis:", differenceInMilis + "");
            System.out.println("DifferenceInMilis: " + differenceInMilis);
            // TimeUnit truncates, so 90,999 ms gives 90 seconds.
            final long updateRemainingSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMilis);
            Log.i("updateRemainingSeconds:", updateRemainingSeconds + "");

            String mockTestDuration = testDataCursor.getString(testDataCursor.getColumnIndex("testDuration"));

            String mockTestname = testDataCursor.getString(testDataCursor.getColumnIndex("mockTestName"));

            testDataCursor.getInt(testDataCursor.getColumnIndex("timeLeftToStartExam"));
            // The countdown length comes from this computed value, cast to int.
            final int timeLeftToStartExam = (int) updateRemainingSeconds;
            Log.i("timeToLeftStartExam:", timeLeftToStartExam + "");

            numberOfQuestions = testDataCursor.getInt(testDataCursor.getColumnIndex("numberOfQuestions"));

            TextView testName = findViewById(R.id.test_name);
            testName.setText(Html.fromHtml("Mock Exam name is <b><font color='#0b854a'>" + mockTestname + "</font>.</b>"));
            TextView marks = findViewById(R.id.marks);
            marks.setText(Html.fromHtml("The total duration of exam is <b><font color='red'>" + mockTestDuration + "</font></b> Minutes."));
            TextView attempted = findViewById(R.id.attempted);
            attempted.setText(Html.fromHtml("The exam contains <b><font color='red'>" + numberOfQuestions + "</font></b> questions."));
            TextView instruction = findViewById(R.id.instruction);
            instruction.setText(Html.fromHtml("Four possible answers are given and there is one or more correct answer for each question."));
            TextView loginInstruction = findViewById(R.id.test_login_instruction);
            loginInstruction.setText(Html.fromHtml("Do not log-in on any other devices during the examination."));
            startTest = findViewById(R.id.verify);
            setDisabled(startTest, "Start Test");

            testStatus = findViewById(R.id.testStatus);
            remainingTime = findViewById(R.id.remainingTime);
            // CountDownTimer calls onFinish at once when the length is zero or negative, so a
            // start time already passed enables the button right away; otherwise it ticks every
            // second.
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(timeLeftToStartExam)), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes and leftover seconds: 125,000 ms gives 2 minutes and 125 − 120 = 5
                    // seconds, shown "02:05". Minutes are not capped, so 3,900,000 ms shows
                    // "65:00".
                    String ms = String.format(Locale.ENGLISH, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    remainingTime.setText(ms);
                }

                // The button becomes usable only here, when the countdown reaches zero.
                public void onFinish() {
                    testStatus.setText(Html.fromHtml("<b><font color='#0b854a'> You can start your test now! </font></b>"));
                    remainingTime.setText(R.string.zero_timer);
                    setEnabled(startTest, "Start Test");
                }
            }.start();

        }
        Utils.closeResultSet(testDataCursor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no further ticks update the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Logs the start, checks that the test window has not closed, then marks the test started and
     * opens the right question screen.
     */
    public void startTest(View view) {
        Utils.sleepView(view);

        Utils.insertLog(TestInstructions.this,LogActivity.START_TEST.getCode(),"Start Test");

        // getExtras returns null for an intent with no extras, which makes this line throw, so the
        // launching intent must carry extras; a missing "classPracticeTest" key reads as 0.
        int practiceTest = getIntent().getExtras().getInt("classPracticeTest");
        long differenceInMillis = Utils.differenceTwoDateTime(Utils.getCurrentDateTime(), endTime);
        // If the end time has been reached, the started and downloaded flags are cleared and the
        // Mock screen opens; return keeps the question screen from opening.
        if (differenceInMillis <= 0) {
            Log.i("Test time is over at:", endTime);
            Toast.makeText(TestInstructions.this, "Your test time is over. ", Toast.LENGTH_SHORT).show();
            Utils.clearPreferenceDataOne(this, "TEST_STARTED");
            Utils.clearPreferenceDataOne(this,"TEST_DOWNLOADED");
            startActivity(new Intent(TestInstructions.this, Mock.class));
            finish();
            return;
        }
        // The latest-test preferences are cleared when the stored id text contains this test's id
        // as a substring.
        if (Utils.getPreferenceData(TestInstructions.this, "LATEST_TEST_ID").contains("" + mockTestId)) {
            Utils.clearPreferenceDataOne(this, "LATEST_TEST_ID");
            Utils.clearPreferenceDataOne(this, "ENABLE_LATEST_TEST");
        }
        // 0 opens the mock test question screen and any other value opens class practice; both set
        // TEST_STARTED to "true" first.
        if (practiceTest == 0) {
            Utils.savePreferenceData(this, "TEST_STARTED", "true");
            startActivity(new Intent(TestInstructions.this, QuestionDisplayForMockTest.class));
            finish();
        } else {
            Utils.savePreferenceData(this, "TEST_STARTED", "true");
            startActivity(new Intent(TestInstructions.this, QuestionDisplayForClassPractice.class));
            finish();
        }
    }

    /**
     * Sends the auth value and mockTestId; both callbacks are empty, so the result and any failure
     * are ignored.
     */
    private void testStartLog() {
        String jAuth = Utils.getJAuth(TestInstructions.this);
        Retrofit retrofit = RetrofitBuilder.getClient(30, true);
        RetrofitServices retrofitServices = retrofit.create(RetrofitServices.class);
        retrofitServices.testStartLog(jAuth, mockTestId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Back is ignored so the user stays on the instructions until the test starts.
     */
    @Override
    public void onBackPressed() {
    }
}
