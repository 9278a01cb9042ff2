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
    private String endTime;
    private TextView testStatus;
    private TextView remainingTime;
    private Button startTest;
    private String fixedTime;
    private int mockTestId;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mockTestId = (cursor.getInt(cursor.getColumnIndex("testId")));
            saveTestLogs(mockTestId);
            Utils.closeResultSet(cursor);
        } else {
            Toast.makeText(TestInstructions.this, "It looks old version application. Please update latest one. ", Toast.LENGTH_SHORT).show();
            finish();
        }
        Utils.closeResultSet(cursor);

        Cursor cursor3 = dbHelper.getSubjectWiseCount();
        if (cursor3 != null && cursor3.getCount() > 0) {
            LinearLayout layout = findViewById(R.id.dynamicLinearLayout);
            layout.setVisibility(View.VISIBLE);
            while (cursor3.moveToNext()) {
                if (cursor3.getInt(cursor3.getColumnIndex("mockId")) == mockTestId) {
                    View inflate = getLayoutInflater().inflate(R.layout.subject_count, null);
                    AppCompatTextView subjects = inflate.findViewById(R.id.subjects);
                    AppCompatTextView counts = inflate.findViewById(R.id.counts);

                    int count = cursor3.getInt(cursor3.getColumnIndex("count"));
                    subjects.setText(String.format("%s", cursor3.getString(cursor3.getColumnIndex("subject"))));
                    counts.setText(String.format(Locale.ENGLISH, "%d", count));
                    layout.addView(inflate);
                }
            }
        }
        Utils.closeResultSet(cursor3);
        Cursor cursor2 = dbHelper.getDataForMockTestId(mockTestId);
        if (cursor2 != null && cursor2.getCount() > 0) {
            cursor2.moveToFirst();
            Log.i("TestId:", mockTestId + "");
            String startTime = cursor2.getString(cursor2.getColumnIndex("startTime"));
            Log.i("Start Time:", startTime + "");
            endTime = cursor2.getString(cursor2.getColumnIndex("endTime"));
            Log.i("End Time:", endTime + "");

            fixedTime = cursor2.getString(cursor2.getColumnIndex("fixedTime"));
            Log.i("fixedTime:", fixedTime + "");


            long differenceInMilis = Utils.differenceTwoDateTime(Utils.getCurrentDateTime(), startTime);
            Log.i("DifferenceInMilis:", differenceInMilis + "");
            System.out.println("DifferenceInMilis: " + differenceInMilis);
            final long updateRemainingSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMilis);
            Log.i("updateRemainingSeconds:", updateRemainingSeconds + "");

            String mockTestDuration = cursor2.getString(cursor2.getColumnIndex("testDuration"));

            String mockTestname = cursor2.getString(cursor2.getColumnIndex("mockTestName"));

            cursor2.getInt(cursor2.getColumnIndex("timeLeftToStartExam"));
            final int timeToLeftStartExam2 = Long.valueOf(updateRemainingSeconds).intValue();
            Log.i("timeToLeftStartExam:", timeToLeftStartExam2 + "");

            numberOfQuestions = cursor2.getInt(cursor2.getColumnIndex("numberOfQuestions"));
            Utils.closeResultSet(cursor2);

            TextView test_name = findViewById(R.id.test_name);
            test_name.setText(Html.fromHtml("Mock Exam name is <b><font color='#0b854a'>" + mockTestname + "</font>.</b>"));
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
            countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.round(timeToLeftStartExam2)), 1000) {
                public void onTick(long millisUntilFinished) {
                    String ms = String.format(Locale.ENGLISH, "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    remainingTime.setText(ms);
                }

                public void onFinish() {
                    testStatus.setText(Html.fromHtml("<b><font color='#0b854a'> You can start your test now! </font></b>"));
                    remainingTime.setText(R.string.zero_timer);
                    setEnabled(startTest, "Start Test");
                }
            }.start();

        }
        Utils.closeResultSet(cursor2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void startTest(View view) {
        Utils.sleepView(view);

        Utils.insertLog(TestInstructions.this,LogActivity.START_TEST.getCode(),"Start Test");

        int practiceTest = getIntent().getExtras().getInt("classPracticeTest");
        long differenceInSeconds = Utils.differenceTwoDateTime(Utils.getCurrentDateTime(), endTime);
        if (differenceInSeconds <= 0) {
            Log.i("Test time is over at:", endTime);
            Toast.makeText(TestInstructions.this, "Your test time is over. ", Toast.LENGTH_SHORT).show();
            Utils.clearPreferenceDataOne(this, "TEST_STARTED");
            Utils.clearPreferenceDataOne(this,"TEST_DOWNLOADED");
            startActivity(new Intent(TestInstructions.this, Mock.class));
            finish();
            return;
        }
        if (Utils.getPreferenceData(TestInstructions.this, "LATEST_TEST_ID").contains("" + mockTestId)) {
            Utils.clearPreferenceDataOne(this, "LATEST_TEST_ID");
            Utils.clearPreferenceDataOne(this, "ENABLE_LATEST_TEST");
        }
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

    private void testStartLog() {
        String jAuth = Utils.getJAuth(TestInstructions.this);
        Retrofit retrofit = RetrofitBuilder.getClient(30, true);
        RetrofitServices retrofitServices = retrofit.create(RetrofitServices.class);
        final Call<ResponseBody> temp = retrofitServices.testStartLog(jAuth, mockTestId);
        temp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
