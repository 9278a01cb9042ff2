/*
 * Lists the mock tests assigned to the student, mirrors that list into the local database, and
 * downloads a chosen test in two stages before opening TestInstructions. getPreMockQuestions
 * stores the test's metadata and question set. get5Questions and get5QuestionServiceCall then
 * fetch question content in batches of up to five ids, each successful batch enqueueing the next,
 * until checkTestLatestTestDownload finds no ids left. Failed requests are retried automatically
 * through tryCount, then through a user retry dialog counted by the static retryCount; after three
 * user retries the next failure zips and uploads the log files instead, and ISSUE_REPORT remembers
 * a failed upload.
 */
package in.selriren.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.selriren.content.classic.utils.SharedPref;

import in.selriren.base.adapters.MockTestAdapter;
import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.MailLogs;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.TestQuestionsResponse;
import in.selriren.base.interfaces.MockTestListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.Utils;
import in.selriren.base.util.ZipManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that receives test taps through MockTestListener and generic view clicks through
 * View.OnClickListener, and passes itself to every MockTestAdapter it creates. The network
 * callbacks below are inner classes that read and update this instance's fields, so the counters
 * and flags are shared between the list, metadata and batch requests.
 */
public class Mock extends SelrirenBaseActivity implements MockTestListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private MockTestAdapter adapter;
    private RelativeLayout container;
    private DBHelper qBankDB;
    /**
     * Gate for onMockTestClick. While it is true, the next tap starts a download, and that tap
     * sets it to false. A Handler posted on every tap sets it back to true 3000 ms later, so
     * repeated taps inside that window are ignored.
     */
    boolean preventDoubleCLick = true;
    /**
     * Counts the Retry presses in retryMockTest. Because it is static, it survives a new instance
     * of this activity. A successful metadata or batch response, the Cancel button and alertBox
     * reset it to 0. Once it is 3 or more, the next failure that would open the retry dialog
     * reports the issue and shows alertBox instead.
     */
    private static int retryCount;
    /**
     * Number of failed automatic attempts of the current request; metadata and batch failures
     * re-send the same request while it stays below 5. It is reset to 0 on success, by the Retry
     * button, by get5Questions and by findLatestTest. Starting from 0, one round therefore makes
     * at most five attempts.
     */
    private int tryCount = 0;
    /**
     * Position in the question id list while batches are built. get5Questions moves it past the
     * first five slots. Each successful batch sets it to 5 * indexForQuestionList - 1, the last
     * index of the next batch; after the first batch, for example, it becomes 9.
     */
    private int questionIdIndex = 0;
    /**
     * One-based number of the batch last sent. get5Questions sets it to 1 for the first batch, and
     * each successful batch increments it before the next range is computed. It is static, so
     * every instance of this activity shares it.
     */
    private static int indexForQuestionList;
    private boolean successCall = true;
    /**
     * Value written with each question whose content arrived in a batch response.
     */
    private static int IS_DOWNLOADED = 1;
    private SharedPref sharedPref;
    /**
     * True while the retry dialog is open. Failure callbacks check it so that a second dialog is
     * not stacked on the first, and both dialog buttons clear it.
     */
    private boolean isDialogueShown = false;


    /**
     * The status bar colour is chosen from the stored ORG preference, only on API 21 and later
     * where Window.setStatusBarColor exists, and before super.onCreate runs. The rest sets the
     * layout, crash and login analytics, the database helper and a log entry, then requests the
     * test list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            String org = Utils.getPreferenceData(this,"ORG");
            if (org.contains("66")) {
                getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.colorAccent)));
            }else {
                getWindow().setStatusBarColor(darkenColor(getResources().getColor(R.color.ColorPrimaryDark)));
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock);
        setActivity(this);
        this.context = Mock.this;
        sharedPref = new SharedPref(context);
        // Fabric is initialised with Crashlytics here, before Answers.getInstance() is used in the
        // next statement.
        Fabric.with(this, new Crashlytics());

        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("MockList")
                .putSuccess(true)
                .putCustomAttribute("Student_Email", Utils.getStudentEmailId(this))
                .putCustomAttribute("Student_Id", Utils.getStudentId(this)));

        qBankDB = DBHelper.getInstance(this);

        Utils.insertLog(this, LogActivity.MOCK_TEST_TAB_CLICKED.getCode(), "Mock Test Tab Clicked");
        setToolbarTitle("Mock Test");
        container = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recyclerView);
        // Marks the session as logged in every time this activity is created.
        sharedPref.setIsLoggedIn(true);
        getMockList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh action reloads the list the same way onCreate and onClick do. Returning true
        // marks the item as handled; other items go to the base class.
        if (item.getItemId() == R.id.refresh) {
            Utils.hideKeyboard(this);
            Utils.sleepMenuItem(item);
            getMockList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //getting test list
    private void getMockList() {
        // Clears the LATEST_TEST_ID and ENABLE_LATEST_TEST preferences and installs a fresh empty
        // adapter before any request. An offline reload therefore shows an empty list with a
        // snackbar instead of the previous rows. setRecyclerList fetches the tests only when a
        // connection exists.
        Utils.clearPreferenceDataOne(this, "LATEST_TEST_ID");
        Utils.clearPreferenceDataOne(this, "ENABLE_LATEST_TEST");
        adapter = new MockTestAdapter(new ArrayList<MasterTestListResponse>(), this);
        setListViews(recyclerView);
        recyclerView.setAdapter(adapter);
        //if no network available
        if (!Utils.isNetworkConnected(this)) {
            Utils.showSnackToast(container, "No connection");
            //if network available
        } else {
            setRecyclerList();
        }
    }

    /**
     * First resends a pending issue report when ISSUE_REPORT is "true", the value CompressFiles
     * stores after an upload fails. It then shows progress and requests the assigned tests. A 200
     * with a non-empty list fills the adapter and wipes and refills the local mock test table, so
     * the database mirrors the server list; other outcomes only dismiss progress and show a
     * message.
     */
    private void setRecyclerList() {
        String reportIssue = Utils.getPreferenceData(this, "ISSUE_REPORT");
        if (reportIssue.equals("true")) {
            Log.i("Issue report retry", "issue reporting on mock test click:--" + reportIssue);
            String testId = Utils.getPreferenceData(this, "LATEST_TEST_ID");
            int id = Utils.getStudentId(this);
            try {
                // The stored test id is used only when it is non-empty and a student id is known;
                // otherwise the report goes out with test id 0. A value that Integer.parseInt
                // rejects, such as "12a", throws into the catch below, and no report is sent on
                // this load.
                if (testId != null && !testId.isEmpty() && id != 0) {
                    int testID = Integer.parseInt(testId);
                    issueReporting(testID, id);
                } else {
                    Log.i("Issue report retry", "test is not present");
                    issueReporting(0, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showProgress(this, "Getting Mock Test");
        String auth = Utils.getJAuth(this);
        // The request is enqueued, so onCreate returns before any test appears. Every branch of
        // both callbacks dismisses the progress shown just above.
        Call<List<MasterTestListResponse>> call = RetrofitBuilder.getClient(30, true).create(RetrofitServices.class).getMockList(auth);
        call.enqueue(new Callback<List<MasterTestListResponse>>() {
            @Override
            public void onResponse(Call<List<MasterTestListResponse>> call, Response<List<MasterTestListResponse>> response) {
                //if response is success
                if (response.code() == 200 && response.isSuccessful()) {
                    //get test list response
                    List<MasterTestListResponse> masterTestListResponses = response.body();
                    // A null or empty body is treated as no assigned tests. The list stays empty
                    // because getMockList installed an empty adapter, and the message stays on
                    // screen indefinitely.
                    if (masterTestListResponses != null && masterTestListResponses.size() > 0) {
                        //clear test list adapter
                        adapter.clearAllData();
                        //add test list to adapter for displaying test
                        adapter.addAllData(masterTestListResponses);
                        //delete all test from db
                        qBankDB.deleteRecordFromQbankMockTest();
                        // insert all test in db
                        qBankDB.insertIntoQBankMockTest(masterTestListResponses);
                        Log.i("success:", "successfully got test list");
                        Log.i("Latest test", "before finding latest test");
                        //dismiss progress
                        dismissProgress();
                    } else {
                        //else dismiss progress and show snack bar with message
                        dismissProgress();
                        Utils.showSnackToastInfinite(container, "You are not assigned any test for now!");
                    }
                    //for unauthorized request
                } else if (response.code() == 302) {
                    dismissProgress();
                    redirectToLogin();
                    //if user id is not registered with any institute
                } else if (response.code() == 204) {
                    //dismiss progress and show snack bar with message
                    dismissProgress();
                    Utils.showSnackToast(container, "Your id is not registered with any institute, please contact to admin.");
                } else {
                    //dismiss progress and show snack bar with message
                    dismissProgress();
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }

            @Override
            public void onFailure(Call<List<MasterTestListResponse>> call, Throwable t) {
                Log.i("Failed:", "on test list failed:" + t.getLocalizedMessage());
                dismissProgress();
                // Gson reports "Expected BEGIN_ARRAY but was STRING" when a string arrives where a
                // JSON array was expected, and the code treats that as a lost login. Both sides
                // are lower-cased, so the match ignores case. Connection and timeout errors get a
                // RETRY action from the base class's messageWithActions instead of a plain
                // snackbar.
                String message = t.getLocalizedMessage();
                //for unauthenticated user
                if (message != null && message.toLowerCase().contains("Expected BEGIN_ARRAY but was STRING at".toLowerCase())) {
                    redirectToLogin();
                    //for connection timeout
                } else if (t instanceof ConnectException || t instanceof SocketTimeoutException) {
                    String actionWithMessage = "RETRY";
                    messageWithActions(Mock.this, container, actionWithMessage, "Connection time-out! Please check internet connection. " +
                            "Once working fine then retry to get mock tests.");
                } else {
                    //else dismiss progress and show snack bar with message
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }
            }
        });
    }

    //get qustions of attempted test
    @Override
    public void onMockTestClick(int testId, String testName, String testPassword, int isClassPracticeTest) {
        // While the gate is open, a tap sets TEST_DOWNLOADED to "false", records a "Test Started"
        // activity and closes the gate. A test with a non-empty password goes through
        // testPasswordDialog, and the progress indicator is dismissed at once because nothing is
        // downloading yet. Otherwise getPreMockQuestions starts the download directly.
        if (preventDoubleCLick) {
            Log.i("Attempt button click", "On attempt click of:" + testName);
            //show progress
            showProgress(Mock.this, "Downloading test...");
            Utils.savePreferenceData(this, "TEST_DOWNLOADED", "false");
            String studentId = Utils.getStudentLoginId(this);
            String activityPrefix = "Time: " + Utils.getCurrentDateTime() + ", Student Login Id: " + studentId + ", QuestionId: , Action Performed: ";
            saveActivities(activityPrefix + "Test Started ", testId);
            //prevents double click
            preventDoubleCLick = false;
            //if test has password
            if (testPassword != null && !testPassword.isEmpty()) {
                //show test password dialogue
                testPasswordDialog(testId, testName, testPassword, isClassPracticeTest);
                //dissmiss progress
                dismissProgress();
            } else {
                //else get mock test question
                getPreMockQuestions(testId, isClassPracticeTest);
            }

        }
        // The reset is posted on every tap, ignored ones included. Each posted runnable only sets
        // the gate to true, so extra ones repeat that. For example, taps at 0 ms and 1000 ms
        // reopen the gate at 3000 ms, and the second runnable at 4000 ms changes nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preventDoubleCLick = true;
            }
        }, 3000);
    }

    //mock test password dialogue
    public void testPasswordDialog(final int testId, String testName, final String testPassword, final int isClassPracticeTest) {
        // Shows a dialog that compares the typed password with testPassword after trimming both,
        // so " abc " matches "abc". An empty entry and a wrong entry each set an error on the
        // field and keep the dialog open. A match hides the keyboard, starts getPreMockQuestions
        // and closes the dialog, while Cancel and the dismiss icon only close it.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.test_password_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Mock.this);
        alertDialogBuilder.setView(promptsView);
        final TextView title = promptsView.findViewById(R.id.title);
        final ImageView dismissDialog = promptsView.findViewById(R.id.dialogDismiss);
        final EditText passwordInput = promptsView.findViewById(R.id.password);
        final Button verify = promptsView.findViewById(R.id.verify);
        final Button cancel = promptsView.findViewById(R.id.cancel);

        Utils.setArialFontWithAutoSize(title,this);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        title.setText("Test Name : " + testName);

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // The width is set after show(), so the full-width layout applies to the displayed window.
        Window window = alert.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside touches do not close the dialog, so only its three controls end
        // it.
        alert.setCancelable(false);

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordInput.getText().toString().trim().length() == 0) {
                    passwordInput.setError(getResources().getString(R.string.Enter_Password), null);
                } else if (!passwordInput.getText().toString().trim().equals(testPassword.trim())) {
                    passwordInput.setError(getResources().getString(R.string.Password_Error_Msg), null);
                } else if (passwordInput.getText().toString().trim().equals(testPassword.trim())) {
                    Utils.hideKeyboard(Mock.this);
                    //get all questions of test
                    getPreMockQuestions(testId, isClassPracticeTest);
                    alert.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        dismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    //get test question on test start attempt click or on retry
    public void getMockTestQuestions(final int masterMockTestId, final int isClassPracticeTest) {
        // Downloads a test in one request, questions included, unless the local question table
        // already decides where to go. The count cursor only feeds the log line. If the first
        // stored question row belongs to masterMockTestId and there is no saved test result, the
        // code redirects to this test. A result for another test redirects to that test, and a
        // result for this same test leaves isDownloaded at 0, so the test is fetched again.
        Cursor countCursor = qBankDB.getQuestionsFromMockTestQuestions();
        int count = countCursor.getCount();
        countCursor.close();
        int isDownloaded = 0;
        Log.i("get indexquestionlist: ", indexForQuestionList + "" + "  count of question: " + count);
        //result set of test question
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        //if result set is available
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            //get test id
            int testId = cursor.getInt(cursor.getColumnIndex("testId"));
            //match with master mock test id, if master mock test id  matches with test id
            if (testId == masterMockTestId) {
                //get test result of attempted test
                Cursor cursorTestResult = qBankDB.getTestResult();
                //if test result available
                if (cursorTestResult != null && cursorTestResult.getCount() > 0) {
                    cursorTestResult.moveToFirst();
                    //get test id from result set
                    int resultTestId = cursorTestResult.getInt(cursorTestResult.getColumnIndex("testId"));
                    // Example: the stored questions belong to test 12, the request is for 12 and
                    // the saved result is for test 7. Then redirect(7, false) is called and no
                    // request is sent. With a result for test 12 instead, the code falls through
                    // to the request below.
                    Utils.closeResultSet(cursorTestResult);
                    //if resultTest id donot matches with master mock test id then redirect to test instruction
                    if (resultTestId != masterMockTestId) {
                        dismissProgress();
                        isDownloaded = 1;
                        redirect(resultTestId, false);
                    }
                } else {
                    Utils.closeResultSet(cursorTestResult);
                    dismissProgress();
                    isDownloaded = 1;
                    //else if test result is not available then redirect to test instruction
                    redirect(testId, false);
                }
            }
        }
        Utils.closeResultSet(cursor);
        //before make service call check master mock test id and result test id
        if (isDownloaded == 0) {
            //get auth key
            String auth = Utils.getJAuth(this);
            //get height and width of device
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;
            //sevice call for test question
            Call<TestQuestionsResponse> call = RetrofitBuilder.getClient(30, false).create(RetrofitServices.class).
                    getMockTestQuestions(auth, masterMockTestId, deviceWidth, deviceHeight);
            Log.i("On attempt response", "Response function getMockTestQuestions called");
            call.enqueue(new Callback<TestQuestionsResponse>() {
                @Override
                public void onResponse(Call<TestQuestionsResponse> call, Response<TestQuestionsResponse> response) {
                    //if response is success fetch test question response
                    if (response.code() == 200 && response.isSuccessful()) {
                        TestQuestionsResponse mockTestQuestionsResponse = response.body();
                        // A 200 without a body ends here and does not fall through to the generic
                        // network message.
                        if (mockTestQuestionsResponse == null) {
                            dismissProgress();
                            Utils.showSnackToast(container, "No questions available!");
                            return;
                        }
                        //save wifi credentials from response
                        if (mockTestQuestionsResponse.getWifiName() != null
                                && !mockTestQuestionsResponse.getWifiName().isEmpty()
                                && mockTestQuestionsResponse.getWifiPassword() != null
                                && !mockTestQuestionsResponse.getWifiPassword().isEmpty()) {
                            //delete all record from wifi info table
                            qBankDB.deleteRecordFromWifi();
                            //insert new wifi name and passcode to wifi info table
                            qBankDB.insertIntoWifiInfo(mockTestQuestionsResponse.getWifiName(), mockTestQuestionsResponse.getWifiPassword());
                            // This runs only when the response carries both a non-empty name and a
                            // non-empty password; otherwise the wifi table keeps what it held.
                            Log.i("WIFI", "WI fi data inserted");
                        }
                        //get wifi names as set
                        Set<String> wifiNames = mockTestQuestionsResponse.getWifiNames();
                        // currentConnectedSSID keeps the connected Wi-Fi SSID only when the
                        // response lists allowed names and one of them equals it, ignoring case
                        // and surrounding spaces; otherwise it ends as null. For example, names
                        // {"Lab1"} and an SSID "lab1 " make wifiOn true. The value is stored with
                        // the test below.
                        String currentConnectedSSID = null;
                        boolean wifiOn = false;
                        //if wifi names not empty
                        if (wifiNames != null && !wifiNames.isEmpty()) {
                            // The SSID is read only when the Wi-Fi network is reported connected
                            // and both system services are available.
                            ConnectivityManager mgrConn = (ConnectivityManager) Mock.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                            WifiManager mgrWifi = null;
                            NetworkInfo info = null;
                            if (mgrConn != null) {
                                info = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                if (info != null) {
                                    if (info.isConnected()) {
                                        mgrWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                        WifiInfo wifiInfo;
                                        //fetch current connected ssid from wifi manager
                                        if (mgrWifi != null) {
                                            wifiInfo = mgrWifi.getConnectionInfo();
                                            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                                                currentConnectedSSID = wifiInfo.getSSID();
                                            }
                                        }
                                    }
                                }
                            }
                            //get set of wifi names and match them with current connected ssids
                            if (currentConnectedSSID != null) {
                                // mgrWifi is non-null inside this loop because
                                // currentConnectedSSID is assigned only inside the mgrWifi != null
                                // block above. After a match the loop stops only when Wi-Fi is
                                // enabled; otherwise it keeps scanning, and wifiOn stays true
                                // either way.
                                for (String wifiName : wifiNames) {
                                    if (wifiName != null && wifiName.trim().equalsIgnoreCase(currentConnectedSSID.trim())) {
                                        wifiOn = true;
                                        if (mgrWifi.isWifiEnabled()) {
                                            break;
                                        }
                                    }
                                }
                            }
                            //if no wifi name matched then string will be null else ssid will be kept
                            if (!wifiOn) {
                                currentConnectedSSID = null;
                            }
                        }
                        //get test duration time and convert it into integer
                        int duration = (int) mockTestQuestionsResponse.getDurationInMinutes();
                        //get test time left and convert it into integer
                        int timeLeft = (int) mockTestQuestionsResponse.getTimeLeftForStartExam();
                        //if duration is not zero then update mock test table by id and getting values like duration, time left, wifi ssids
                        if (duration != 0) {
                            // When the duration is 0 no update runs, so timeLeft and the matched
                            // SSID are not stored either.
                            qBankDB.updateMockTestById(masterMockTestId, String.valueOf(duration), timeLeft, currentConnectedSSID);
                        }
                        //get all questions of mock test
                        Set<QuestionMobileVo> questionMobileVoSet = mockTestQuestionsResponse.getQuestionMobileVos();
                        //if mock test questions is not empty
                        if (questionMobileVoSet != null && questionMobileVoSet.size() > 0) {
                            // The question table is emptied before the new set is inserted.
                            // Elsewhere the code reads only the first row's testId to tell which
                            // test is stored locally. IS_SUBMIT is reset to "false" and test logs
                            // are saved before the instructions screen opens.
                            Log.i("success response", "Response function getMockTestQuestions called");
                            //delete all question of mock test from
                            qBankDB.deleteRecordFromMockTestQuestions();
                            //insert mock test question into mock test table
                            Log.i("success response", "Inserting question");
                            qBankDB.insertMockQuestions(questionMobileVoSet, mockTestQuestionsResponse.getId(), mockTestQuestionsResponse.getName(), 1,mockTestQuestionsResponse.isPartial());
                            Log.i("success response", "Inserting question completed");
                            Utils.savePreferenceData(Mock.this, "IS_SUBMIT", "false");
                            //insert test logs
                            saveTestLogs(masterMockTestId);
                            //dismiss progress
                            dismissProgress();
                            Log.i("dismiss process", "process dissmissed");
                            //go to test insturction layout
                            Intent intent = new Intent(Mock.this, TestInstructions.class);
                            intent.putExtra("classPracticeTest", isClassPracticeTest);
                            startActivity(intent);
                            // Returning here skips the generic network message at the end of
                            // onResponse. A 200 whose question set is null or empty falls through
                            // to that message.
                            return;
                        }
                        //for unauthorized request
                    } else if (response.code() == 302) {
                        dismissProgress();
                        redirectToLogin();
                        return;
                    }
                    //else dismiss progress and show snack bar with message
                    dismissProgress();
                    Utils.showSnackToast(container, "Please check your internet connection!");
                }

                @Override
                public void onFailure(Call<TestQuestionsResponse> call, Throwable t) {
                    Log.i("On attempt failed", "onFailure function getMockTestQuestions called:" + t.getLocalizedMessage());
                    dismissProgress();
                    String message = t.getLocalizedMessage();
                    if (message != null && message.toLowerCase().contains("Expected BEGIN_ARRAY but was STRING at".toLowerCase())) {
                        redirectToLogin();
                    } else {
                        // ENABLE_LATEST_TEST only selects which wording of the connection message
                        // is shown.
                        String enableLatestTest = Utils.getPreferenceData(Mock.this, "ENABLE_LATEST_TEST");
                        if (enableLatestTest.contains("true")) {
                            Utils.showSnackToast(container, "Please check your internet connection!");
                        } else {
                            Utils.showSnackToast(container, "Please check your internet connection! Please refresh tab for download latest test again");
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the test meta data with its questions and then downloads the question content.
     * After repeated failures the issue is reported to the server.
     */
    public void getPreMockQuestions(final int testId, final int isClassPracticeTest) {
        showProgress(Mock.this, "Downloading test...");
        Log.i("getting metadata: ", "Getting meta data of test: " + testId);
        //Getting all questionId of inserted mock test
        Cursor cursorAllQuestionId = qBankDB.getAllQuestionIds(testId);
        Cursor cursor = qBankDB.getQuestionsFromMockTestQuestions();
        cursor.moveToFirst();
        List<Integer> questionIdList = new ArrayList<>();
        cursorAllQuestionId.moveToFirst();
        while (!cursorAllQuestionId.isAfterLast()) {
            //creating set of question ids presnet in inserted mock test
            questionIdList.add(cursorAllQuestionId.getInt(cursorAllQuestionId.getColumnIndex("questionId")));
            cursorAllQuestionId.moveToNext();
        }
        cursorAllQuestionId.close();
        //if result set is available
        if (questionIdList.isEmpty()) {
            // With no ids left and the stored questions belonging to this test, TEST_DOWNLOADED
            // becomes "true" and a redirect may replace the request. No saved result redirects to
            // this test, and a result for a different test redirects to that one. A result for the
            // same test, or stored questions of another test, fall through to a fresh metadata
            // request.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                //get test id
                int resultMasterMockTestId = cursor.getInt(cursor.getColumnIndex("testId"));
                Utils.closeResultSet(cursor);
                //match with master mock test id, if master mock test id  matches with test id
                if (resultMasterMockTestId == testId) {
                    Utils.savePreferenceData(this, "TEST_DOWNLOADED", "true");
                    Log.i("Test: ", " is already downloaded");
                    //get test result of attempted test
                    Cursor cursorTestResult = qBankDB.getTestResult();
                    //if test result available
                    if (cursorTestResult != null && cursorTestResult.getCount() > 0) {
                        cursorTestResult.moveToFirst();
                        //get test id from result set
                        int resultTestId = cursorTestResult.getInt(cursorTestResult.getColumnIndex("testId"));
                        Utils.closeResultSet(cursorTestResult);
                        //if resultTest id donot matches with master mock test id then redirect to test instruction
                        if (resultTestId != resultMasterMockTestId) {
                            dismissProgress();
                            redirect(resultTestId, false);
                            return;
                        }
                    } else {
                        Utils.closeResultSet(cursorTestResult);
                        dismissProgress();
                        //else if test result is not available then redirect to test instruction
                        redirect(resultMasterMockTestId, false);
                        return;
                    }
                }
            }
        }
        // Covers the paths that skipped the close above, such as an empty question cursor or ids
        // still remaining for the test.
        Utils.closeResultSet(cursor);
        String auth = Utils.getJAuth(Mock.this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // This request goes to preDownloadTest. Its questions are stored first, and their content
        // is then filled in batch by batch through get5Questions.
        Call<TestQuestionsResponse> call = RetrofitBuilder.getClient(30, false).create(RetrofitServices.class).
                preDownloadTest(auth, testId, deviceWidth, deviceHeight);
        Log.i("Response for pretest: ", "Response function getPreMockTestQuestions called");
        call.enqueue(new Callback<TestQuestionsResponse>() {
            @Override
            public void onResponse(Call<TestQuestionsResponse> call, Response<TestQuestionsResponse> response) {
                //if response is success fetch test question response
                if (response.code() == 200 && response.isSuccessful()) {
                    Log.i("meta data:", "on success of meta data call");
                    // A successful metadata response restarts both counters, so the batch stage
                    // begins with the full allowance of automatic and user retries.
                    retryCount = 0;
                    tryCount = 0;
                    TestQuestionsResponse mockTestQuestionsResponse = response.body();
                    if (mockTestQuestionsResponse == null) {
                        dismissProgress();
                        Utils.showSnackToast(container, "No questions available!");
                        return;
                    }
                    //save wifi credentials from response
                    if (mockTestQuestionsResponse.getWifiName() != null
                            && !mockTestQuestionsResponse.getWifiName().isEmpty()
                            && mockTestQuestionsResponse.getWifiPassword() != null
                            && !mockTestQuestionsResponse.getWifiPassword().isEmpty()) {
                        //delete all record from wifi info table
                        qBankDB.deleteRecordFromWifi();
                        //insert new wifi name and passcode to wifi info table
                        qBankDB.insertIntoWifiInfo(mockTestQuestionsResponse.getWifiName(), mockTestQuestionsResponse.getWifiPassword());
                    }
                    //get wifi names as set
                    Set<String> wifiNames = mockTestQuestionsResponse.getWifiNames();
                    String currentConnectedSSID = null;
                    boolean wifiOn = false;
                    //if wifi names not empty
                    if (wifiNames != null && !wifiNames.isEmpty()) {
                        ConnectivityManager mgrConn = (ConnectivityManager) Mock.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        WifiManager mgrWifi = null;
                        NetworkInfo info = null;
                        if (mgrConn != null) {
                            info = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (info != null) {
                                if (info.isConnected()) {
                                    mgrWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    WifiInfo wifiInfo;
                                    //fetch current connected ssid from wifi manager
                                    if (mgrWifi != null) {
                                        wifiInfo = mgrWifi.getConnectionInfo();
                                        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                                            currentConnectedSSID = wifiInfo.getSSID();
                                        }
                                    }
                                }
                            }
                        }
                        //get set of wifi names and match them with current connected ssids
                        if (currentConnectedSSID != null) {
                            for (String wifiName : wifiNames) {
                                if (wifiName != null && wifiName.trim().equalsIgnoreCase(currentConnectedSSID.trim())) {
                                    wifiOn = true;
                                    if (mgrWifi.isWifiEnabled()) {
                                        break;
                                    }
                                }
                            }
                        }
                        //if no wifi name matched then string will be null else ssid will be kept
                        if (!wifiOn) {
                            currentConnectedSSID = null;
                        }
                    }
                    //get test duration time and convert it into integer
                    int duration = (int) mockTestQuestionsResponse.getDurationInMinutes();
                    //get test time left and convert it into integer
                    int timeLeft = (int) mockTestQuestionsResponse.getTimeLeftForStartExam();
                    //if duration is not zero then update mock test table by id and getting values like duration, time left, wifi ssids
                    if (duration != 0) {
                        qBankDB.updateMockTestById(testId, String.valueOf(duration), timeLeft, currentConnectedSSID);
                    }
                    //get all questions of mock test
                    Set<QuestionMobileVo> questionMobileVoSet = mockTestQuestionsResponse.getQuestionMobileVos();
                    //if mock test questions is not empty
                    if (questionMobileVoSet != null && questionMobileVoSet.size() > 0) {
                        Log.i("getting metadata: ", "Inserting meta data: " + testId);
                        //delete all question of mock test from
                        qBankDB.deleteRecordFromMockTestQuestions();
                        //insert mock test question into mock test table
                        qBankDB.insertMockQuestions(questionMobileVoSet, mockTestQuestionsResponse.getId(), mockTestQuestionsResponse.getName(), 1,mockTestQuestionsResponse.isPartial());
                        // The batch chain starts while the progress indicator still shows;
                        // get5Questions and its callbacks dismiss it. The batch requests are only
                        // enqueued here, so IS_SUBMIT is set to "false" before any of their
                        // callbacks run.
                        get5Questions(testId, isClassPracticeTest);
                        Utils.savePreferenceData(Mock.this, "IS_SUBMIT", "false");
                        return;
                    }
                    //for unauthorized request
                } else if (response.code() == 302) {
                    dismissProgress();
                    redirectToLogin();
                    return;
                }
                // Reached for any status other than 200 and 302, and for a 200 whose question set
                // is null or empty. Unlike onFailure, this path does not retry automatically. With
                // three or more user retries spent it reports the issue and shows alertBox;
                // otherwise it opens the retry dialog unless one is already open.
                dismissProgress();
                Log.i("Retry Count", "Retry count at metadata: " + retryCount);
                if (retryCount >= 3) {
                    int id = Utils.getStudentId(getApplicationContext());
                    issueReporting(testId, id);
                    alertBox();
                } else {
                    if(!isDialogueShown) {
                        Log.i("Dialogue", "Dialogue is not show");
                        retryMockTest(testId,isClassPracticeTest);
                    }else {
                        Log.i("Dialogue", "Dialogue is already show");
                    }
                }
            }

            @Override
            public void onFailure(Call<TestQuestionsResponse> call, Throwable t) {
                Log.i("meta data:", "on failure of meta data call: " + t.getLocalizedMessage() + " time: " + Utils.getCurrentDateTime());
                // Each transport failure counts one attempt and re-runs getPreMockQuestions, local
                // checks included, while fewer than 5 have failed. With tryCount starting at 0,
                // the fifth failure stops the loop. Control then passes to the retry dialog, or,
                // once retryCount is 3 or more, to the issue report and alertBox.
                tryCount++;
                Utils.savePreferenceData(getApplicationContext(), "TEST_DOWNLOADED", "false");
                if (tryCount < 5) {
                    Log.i("meta data:", "on failure of meta data call try: " + tryCount);
                    getPreMockQuestions(testId, isClassPracticeTest);
                } else {
                    dismissProgress();
                    Log.i("Retry Count", "Retry count at metadata on failure: " + retryCount);
                    if (retryCount >= 3) {
                        int id = Utils.getStudentId(getApplicationContext());
                        issueReporting(testId, id);
                        alertBox();
                    } else {
                        if(!isDialogueShown) {
                            Log.i("Dialogue", "Dialogue is not show");
                            retryMockTest(testId,isClassPracticeTest);
                        }else {
                            Log.i("Dialogue", "Dialogue is already show");
                        }
                    }
                }
                // The login redirect check runs after the retry handling above, not in place of
                // it.
                String message = t.getLocalizedMessage();
                //for unauthenticated user
                if (message != null && message.toLowerCase().contains("Expected BEGIN_ARRAY but was STRING at".toLowerCase())) {
                    redirectToLogin();
                }
            }
        });

    }

    //downloading question content in batches of five
    public void get5Questions(int mockTestId, int isClassPracticeTest) {
        showProgress(Mock.this, "Downloading test...");
        // Starts a batch round from the ids getAllQuestionIds still returns for the test. The loop
        // visits slots 0 to 4 and adds an id only where one exists; with three ids, for example,
        // the first batch holds those three. questionIdIndex ends at 5 either way. The cursor is
        // kept in the allQuestionIds field and closed once read.
        questionIdIndex = 0;
        tryCount = 0;
        allQuestionIds = qBankDB.getAllQuestionIds(mockTestId);
        Log.i("question Ids", allQuestionIds.toString());
        List<Integer> questionIdList = new ArrayList<>();
        allQuestionIds.moveToFirst();
        while (!allQuestionIds.isAfterLast()) {
            questionIdList.add(allQuestionIds.getInt(allQuestionIds.getColumnIndex("questionId")));
            allQuestionIds.moveToNext();
        }
        allQuestionIds.close();
        for (int i = questionIdIndex; i < 5; i++) {
            if (questionIdIndex < questionIdList.size())
                question5list.add(questionIdList.get(questionIdIndex));
            questionIdIndex++;
        }
        // The batch is copied to an array, and the shared question5list is cleared at once so that
        // the next batch starts from an empty list.
        Integer[] questionId5List = question5list.toArray(new Integer[question5list.size()]);
        //first because partition count = 0;
        indexForQuestionList = 1;
        question5list.clear();
        Log.i("getting 5Question: ", "before 5 question service call: " + mockTestId);
        // With no ids left, the round ends by dismissing progress and logging success; unlike
        // checkTestLatestTestDownload, it does not open TestInstructions.
        if (!questionIdList.isEmpty()) {
            get5QuestionServiceCall(mockTestId, questionId5List, questionIdList, isClassPracticeTest);
        } else {
            dismissProgress();
            Log.i("Test download Success.", "Test downloaded having testId:" + mockTestId);

        }


    }

    /**
     * Sends one batch. On a 200 response it writes the content of each returned question that has
     * question text, then computes the next batch from indexForQuestionList. Batch n covers
     * indices 5(n-1) to 5n-1 of questionIdList, the list captured when the round started. Non-200,
     * non-302 responses are passed to onFailure, so they share its automatic retries, which
     * re-send the same batch.
     */
    public void get5QuestionServiceCall(final int masterMockTestId, final Integer[] questionId5List, final List<Integer> questionIdList, final int isClassPracticeTest) {
        Log.i("getting 5Question: ", "entered into 5question service call: " + masterMockTestId + "  " + Arrays.toString(questionId5List));
        // TEST_DOWNLOADED stays "false" while any batch is in flight; in this flow only
        // checkTestLatestTestDownload sets it to "true".
        Utils.savePreferenceData(context, "TEST_DOWNLOADED", "false");
        String auth = Utils.getJAuth(getApplicationContext());
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Call<List<QuestionMobileVo>> questionImageCall = RetrofitBuilder.getClient(30, false).create(RetrofitServices.class).getQuestionImage(auth, masterMockTestId, deviceWidth, deviceHeight, questionId5List);
        questionImageCall.enqueue(new Callback<List<QuestionMobileVo>>() {
            @Override
            public void onResponse(Call<List<QuestionMobileVo>> call, Response<List<QuestionMobileVo>> response) {
                //if response is success fetch test question response
                if (response.isSuccessful() && response.code() == 200) {
                    // A success restarts both counters, so every batch gets its own five automatic
                    // attempts.
                    retryCount = 0;
                    tryCount = 0;
                    question5list.clear();
                    List<QuestionMobileVo> questionMobileVos = response.body();
                    if (questionMobileVos != null && !questionMobileVos.isEmpty()) {
                        for (QuestionMobileVo questionMobileVo : questionMobileVos) {
                            String question = questionMobileVo.getQuestion();
                            // The log shows at most the first 15 characters of the question text,
                            // or null when there is none.
                            Log.i("Insert Questions:", "Question id:" + questionMobileVo.getId() + " Question" + (question != null ? question.substring(0, Math.min(15, question.length())) : null));
                            if (questionMobileVo.getQuestion() != null) {
                                // Questions whose text is null are not updated here.
                                qBankDB.updateMockTestQuestionImage(questionMobileVo.getId(), questionMobileVo.getQuestion(), IS_DOWNLOADED, questionMobileVo.getSolution(), questionMobileVo.getSolutionText());
                            }
                        }
                    }
                    Log.i("getting 5Question: ", " success call inserted into db for question id:" + Arrays.toString(questionId5List));
                    indexForQuestionList++;
                    Log.i("indexForQuestionList: ", "" + indexForQuestionList);
                    // Example with 12 ids: after the first batch, indexForQuestionList becomes 2
                    // and questionIdIndex 9. That is below 12, so indices 9 down to 5 form the
                    // next batch. After that batch they become 3 and 14, past the end, and the
                    // else branch takes the remainder.
                    questionIdIndex = 5 * (indexForQuestionList) - 1;
                    if (questionIdIndex < questionIdList.size()) {
                        int iteration = 0;
                        // The batch is collected backwards, from questionIdIndex down to
                        // questionIdIndex - 4. The loop leaves iteration at the index just before
                        // the batch, so the size check below passes whenever this branch runs.
                        for (iteration = questionIdIndex; iteration > questionIdIndex - 5; iteration--) {
                            question5list.add(questionIdList.get(iteration));
                        }
                        Integer[] questionId5List = question5list.toArray(new Integer[question5list.size()]);
                        question5list.clear();
                        if (iteration < questionIdList.size() && questionId5List.length != 0) {
                            get5QuestionServiceCall(masterMockTestId, questionId5List, questionIdList, isClassPracticeTest);
                        } else {
                            checkTestLatestTestDownload(masterMockTestId, isClassPracticeTest);
                        }

                    } else {
                        // When questionIdIndex overshoots the end by 1 to 4, the last partial
                        // batch runs from questionIdIndex - 4 to the end; with 12 ids and
                        // questionIdIndex 14, indices 10 and 11 are sent. With 5 ids,
                        // questionIdIndex is 9 and the loop adds nothing, so the empty array ends
                        // the chain. An overshoot of 0 also ends it, as with 9 ids after the first
                        // batch.
                        if ((questionIdIndex - questionIdList.size()) > 0 && (questionIdIndex - questionIdList.size()) < 5) {
                            for (int iteration = questionIdIndex - 4; iteration < questionIdList.size(); iteration++) {
                                question5list.add(questionIdList.get(iteration));
                            }
                            Integer[] questionId5List = question5list.toArray(new Integer[question5list.size()]);
                            question5list.clear();
                            if(questionId5List.length != 0) {
                                get5QuestionServiceCall(masterMockTestId, questionId5List, questionIdList, isClassPracticeTest);
                            }else {
                                checkTestLatestTestDownload(masterMockTestId, isClassPracticeTest);
                            }
                        } else {
                            checkTestLatestTestDownload(masterMockTestId, isClassPracticeTest);
                        }
                    }
                    //for unauthorized request
                } else if (response.code() == 302) {
                    Log.i("Failed", "5Question service failed redirect to login: " + response.code() + " time: " + Utils.getCurrentDateTime());
                    redirectToLogin();
                } else {
                    // Any status other than 200 or 302 becomes an IOException passed straight to
                    // onFailure, so it counts against tryCount like a transport error.
                    onFailure(call, new IOException("Failed response code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<List<QuestionMobileVo>> call, Throwable t) {
                // The same batch array is re-sent while fewer than five attempts have failed.
                // After the fifth, the user retry path applies, and retryMockTest resumes with
                // get5Questions, which rebuilds batches from the ids still returned for the test.
                ++tryCount;
                Log.i("Failed", "5Question service failed: " + t.getLocalizedMessage() + " time: " + Utils.getCurrentDateTime());
                Log.i("try count", tryCount + "");
                Log.i("getting 5Question: ", "failed service for qustion id:" + Arrays.toString(questionId5List));
                if (tryCount < 5) {
                    get5QuestionServiceCall(masterMockTestId, questionId5List, questionIdList, isClassPracticeTest);
                } else {
                    Log.i("Retry Count", "Retry count at 5Question service : " + retryCount);
                    if (retryCount >= 3) {
                        int id = Utils.getStudentId(getApplicationContext());
                        issueReporting(masterMockTestId, id);
                        alertBox();
                    } else {
                        if(!isDialogueShown) {
                            Log.i("Dialogue", "Dialogue is not show");
                            retryMockTest(masterMockTestId,isClassPracticeTest);
                        }else {
                            Log.i("Dialogue", "Dialogue is already show");
                        }
                    }
                }
            }

        });
    }

    /**
     * Background task for issue reports. It zips the given log files into errorLog.zip inside a
     * CVsZips folder on external storage. On the main thread it then uploads every file in that
     * folder together with a JSON MailLogs description. The outcome is stored in ISSUE_REPORT,
     * "false" after a 200 and "true" otherwise, so setRecyclerList sends the report again on the
     * next list load.
     */
    private class CompressFiles extends AsyncTask<Void, Void, File> {

        private File[] files;
        int studentId, testId;

        private CompressFiles(File[] files, int studentId, int testId) {
            this.files = files;
            this.studentId = studentId;
            this.testId = testId;
        }

        @Override
        protected void onPreExecute() {
            // Before the background work, the base class's connectToMainServer runs unless
            // isCloudServer returns true.
            if(!isCloudServer()) {
                connectToMainServer();
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            // An empty file array returns null at once, and onPostExecute then only logs. Every
            // given file is logged by name, but only paths of files that exist are collected for
            // the archive.
            if (files.length != 0) {
                try {
                    File filePath = new File(Environment.getExternalStorageDirectory() + "/CVsZips");
                    if (!filePath.exists())
                        filePath.mkdirs();
                    int i = 1;
                    List<String> pathList = new ArrayList<>();
                    for (File log : files) {
                        Log.d("file " + i, "" + log.getName());
                        i++;
                        if (log.exists()) {
                            pathList.add(log.getAbsolutePath());
                        }
                    }
                    // The folder is emptied before zipping, so it holds the new archive and no
                    // earlier files when the upload below lists it.
                    File[] allFiles = filePath.listFiles();
                    for (File file : allFiles) {
                        if (file.exists())
                            file.delete();
                    }
                    ZipManager.zip(pathList, filePath.getAbsolutePath() + "/errorLog.zip");
                    return filePath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returned on empty input or after an IOException while zipping.
            return null;
        }

        @Override
        protected void onPostExecute(File filePath) {
            super.onPostExecute(filePath);
            if (filePath != null) {
                MailLogs mailLogs = new MailLogs();
                mailLogs.setMailSubject("Test Download Fail");
                mailLogs.setBody("Internally issue reported, test is not downloading.");
                mailLogs.setStudentId(studentId);
                // The report carries the SDK level as the OS, the manufacturer and model as the
                // device, the current time in the default locale, and the version name and code
                // joined by a space. If package info is not found, the version stays unset.
                String os = String.valueOf(Build.VERSION.SDK_INT);
                mailLogs.setOs(os);
                String make = Build.MANUFACTURER;
                mailLogs.setDeviceName(make + " " + Build.MODEL);
                mailLogs.setTestId(testId);
                String strDate = new SimpleDateFormat("yyyy.MM.dd  'at' HH:mm:ss ").format(new Date());
                mailLogs.setCurrentDate(strDate);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    int versionCode = pInfo.versionCode;
                    mailLogs.setApkVersion(version + " " + versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                List<MultipartBody.Part> parts = new ArrayList<>();
                // Each file becomes a multipart part named "files" with the generic
                // multipart/form-data media type.
                if (filePath.exists() && filePath.listFiles().length > 0) {
                    Log.i("Issue report", "Pass log file to request body");
                    for (File file : filePath.listFiles()) {
                        if (file.exists()) {
                            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            MultipartBody.Part multipartFile = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
                            parts.add(multipartFile);
                        }
                    }
                    Call<ResponseBody> call = RetrofitBuilder.getClient(60, false).create(RetrofitServices.class).
                            sendTrunkMultiPart(parts, new Gson().toJson(mailLogs));
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only an exact 200 clears the pending flag; any other status keeps
                            // the report queued for the next list load.
                            if (response.code() == 200) {
                                Utils.savePreferenceData(context, "ISSUE_REPORT", "false");
                                Log.i("issue reporting", "Issue reported successfully: " + Utils.getPreferenceData(context, "ISSUE_REPORT"));
                            } else {
                                Log.i("Issue REPORT", "Failed response code: " + response.code());
                                Utils.savePreferenceData(context, "ISSUE_REPORT", "true");
                                Log.i("issue reporting", "Failed: " + Utils.getPreferenceData(context, "ISSUE_REPORT"));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.i("Issue REPORT", "Failed: " + t.getLocalizedMessage());
                            Utils.savePreferenceData(context, "ISSUE_REPORT", "true");
                            Log.i("issue reporting", "Failed: " + Utils.getPreferenceData(context, "ISSUE_REPORT"));
                        }
                    });
                } else {
                    // An empty or missing folder also leaves ISSUE_REPORT as "true" so a later
                    // load tries again.
                    Log.i("Issue report fail", "Something wrong with reporting issue. Please try again later.");
                    Utils.savePreferenceData(context, "ISSUE_REPORT", "true");
                    Log.i("issue reporting", "Failed: " + Utils.getPreferenceData(context, "ISSUE_REPORT"));
                }

            } else {
                Log.i("Zip directory", "Zip directory is not aavilable");
            }
        }
    }

    /**
     * Shows the retry dialog and marks it open first, so other failure callbacks skip showing
     * another. Retry counts one user retry and restarts automatic attempts. Cancel resets
     * retryCount, returns to DashBoard with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
     * The dialog ignores back and outside touches. For example, three Retry presses bring
     * retryCount to 3, so the following failure reports the issue instead of asking again.
     */
    public void retryMockTest(final int testId, final int isClassPracticeTest) {
        isDialogueShown = true;
        dismissProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(Mock.this);
        builder.setMessage("Test download failed due to network error");
        builder.setTitle("Retry Mock Test");
        builder.setPositiveButton("Retry to start download again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                retryCount++;
                tryCount = 0;
                isDialogueShown = false;
                Log.i("Retry To Mock Test", "on retry click: " + retryCount);
                // When Wi-Fi is off, it is switched on through WifiManager.setWifiEnabled before
                // the download resumes; when it is on, the connection state is only read.
                WifiManager myWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (myWifiManager != null && myWifiManager.isWifiEnabled()) {
                    ConnectivityManager mgrConn = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = null;
                    if (mgrConn != null) {
                        info = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    }
                    if (info != null) {
                        info.isConnected();
                    }
                } else {
                    if (myWifiManager != null) {
                        myWifiManager.setWifiEnabled(true);
                    }
                }
                Utils.hideKeyboard(Mock.this);
                // How the download resumes depends on the stored questions. With no stored
                // question rows for this test, it restarts from the metadata request; otherwise
                // get5Questions continues with the ids still returned for it. The second count
                // only feeds the log.
                Cursor resultMaster = qBankDB.getMockTestQuestionById(testId);
                int questionCount = resultMaster.getCount();
                Cursor notDownloaded = qBankDB.getAllQuestionIds(testId);
                int notDownloadedCount = notDownloaded.getCount();
                notDownloaded.close();
                Log.i("question count", questionCount + " not downloaded: " + notDownloadedCount + "try count: " + tryCount);
                if (resultMaster != null && questionCount == 0) {
                    Log.i("meta data:", "before meta data call for test id:" + testId);
                    getPreMockQuestions(testId,isClassPracticeTest);
                } else if (resultMaster.getCount() > 0) {
                    Log.i("meta data:", "before meta data call, question is not present for test id:" + testId);
                    get5Questions(testId,isClassPracticeTest);
                }
                resultMaster.close();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                retryCount = 0;
                isDialogueShown = false;
                Log.i("Cancel Retry", "on Cancel: " + retryCount);
                Intent intent = new Intent(Mock.this, DashBoard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Scratch list from which each batch array is built. Every method that fills it clears it
     * right after copying, so it carries nothing between batches.
     */
    List<Integer> question5list = new ArrayList<>();
    /**
     * Cursor of question ids read by get5Questions, which closes it once read.
     */
    Cursor allQuestionIds = null;

    /**
     * Gathers the log files from Utils, then zips and uploads them on a background task. This
     * returns before the upload ends, and the outcome is visible only through ISSUE_REPORT.
     */
    public void issueReporting(int testId, int id) {
        File[] allFiles = Utils.getLogFiles(this);
        new CompressFiles(allFiles, id, testId).execute();
    }

    /**
     * Final failure notice. It resets retryCount so a later download starts with the full
     * allowance of three user retries, and shows a non-cancelable dialog only if the activity is
     * not finishing. Its OK button closes the dialog, opens DashBoard and finishes this activity.
     * On API 19 and later the dialog window background is set to transparent.
     */
    public void alertBox() {
        Log.i("Alert box", "Displayed alert box due to network issue");
        retryCount = 0;
        View view = LayoutInflater.from(this).inflate(R.layout.alert, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.baseAlertDialog);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        AppCompatTextView title = view.findViewById(R.id.title);
        title.setText("Network Unavailable");
        title.setTextColor(getResources().getColor(R.color.black_light));
        AppCompatTextView message = view.findViewById(R.id.message);
        message.setText("Test download failed, Please try after some time");
        Button alertOk = view.findViewById(R.id.alertOk);
        alertOk.setText("OK");
        final AlertDialog alert = alertDialogBuilder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for KitKat and up
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (!isFinishing()) {
            alert.show();
        }
        alertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                Intent intent = new Intent(Mock.this, DashBoard.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Opens DashBoard without calling super.onBackPressed() or finish(), so the back press does
     * not close this activity; progress is dismissed after the start request.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DashBoard.class);
        startActivity(intent);
        dismissProgress();
    }

    /**
     * Any view click routed here closes the navigation drawer, when the layout has one, and
     * reloads the test list.
     */
    @Override
    public void onClick(View view) {
        DrawerLayout drawerLayout = findViewById(R.id.drawer);
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
        getMockList();
    }

    /**
     * Picks the test with the latest start time. Each start time is converted by
     * Utils.convertIntoDateTime and parsed with the English-locale pattern "dd-MM-yyyy hh:mm:ss
     * aa". The stored question counts for the chosen id are only logged, and no download starts
     * here. The map is keyed by test id, so a repeated id keeps its last date.
     */
    public void findLatestTest(List<MasterTestListResponse> masterTestListResponses) {
        Log.i("Latest test:", "Finding latest test");
        int masterTestId = 0;
        tryCount = 0;
        //test and start time map
        Map<Integer, Date> test = new HashMap<>();
        if (masterTestListResponses != null && !masterTestListResponses.isEmpty()) {
            //priting all tests and its start time
            for (MasterTestListResponse mockTest : masterTestListResponses) {
                String time = Utils.convertIntoDateTime(mockTest.getStartTime());
                SimpleDateFormat formate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.ENGLISH);
                Date date = null;
                try {
                    date = formate.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                test.put(mockTest.getId(), date);
                Log.i("start time of test:", date + "");
            }
            //getting max date among mock test
            Date maxDate = Collections.max(test.values());
            Set<Map.Entry<Integer, Date>> entrySet = test.entrySet();
            for (Map.Entry<Integer, Date> pair : entrySet) {
                if (pair.getValue().equals(maxDate)) {
                    masterTestId = pair.getKey();
                }
            }
            System.out.println(masterTestId + "---");
            // When the chosen id is 0, the database is not queried.
            if (masterTestId != 0) {
                //getting question from mock test of latest test
                Cursor resultMaster = qBankDB.getMockTestQuestionById(masterTestId);
                int questionCount = resultMaster.getCount();
                Cursor notDownloaded = qBankDB.getAllQuestionIds(masterTestId);
                int notDownloadedCount = notDownloaded.getCount();
                notDownloaded.close();
                Log.i("question count", questionCount + " not downloaded: " + notDownloadedCount + "try count: " + tryCount);
                if ((resultMaster != null && questionCount == 0)) {
                    Log.i("meta data:", "before meta data call for test id:" + masterTestId);
                } else if (resultMaster.getCount() > 0) {
                    Log.i("meta data:", "before meta data call, question is not present for test id:" + masterTestId);
                }
                resultMaster.close();
            }

        }
    }

    @Override
    protected void onPause() {
        // This hook and the two below only log the running tasks and their base activities and
        // change no state; passing Integer.MAX_VALUE asks for every task the system reports.
        super.onPause();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskInfo.size(); i++) {
            Log.d("Running task on pause", "Running task selriren mock: " + taskInfo.get(i).baseActivity.toShortString() + "\t\t ID: "
                    + taskInfo.get(i).id);
        }
        Log.i("onPause", "On pause in mock ");
    }

    @Override
    protected void onStop() {
        // Same task logging as in onPause, run after super.onStop().
        super.onStop();
        Log.i("onStop", "On stop in mock ");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskInfo.size(); i++) {
            Log.d("Running task on stop", "Running task mock: " + taskInfo.get(i).baseActivity.toShortString() + "\t\t ID: "
                    + taskInfo.get(i).id);
        }
    }

    @Override
    protected void onResume() {
        // Same task logging as in onPause, run after super.onResume().
        super.onResume();
        Log.i("onResume", "On resume in mock ");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (int i = 0; i < taskInfo.size(); i++) {
            Log.d("Running task on Resume", "Running task mock: " + taskInfo.get(i).baseActivity.toShortString() + "\t\t ID: "
                    + taskInfo.get(i).id);
        }
    }

    //check latest test is downloaded or not
    public void checkTestLatestTestDownload(int masterTestId, final int isClassPracticeTest) {
        // Ends or restarts the batch stage. If getAllQuestionIds returns no ids for the test,
        // TEST_DOWNLOADED becomes "true", progress is dismissed and TestInstructions opens with
        // the class practice flag. Otherwise TEST_DOWNLOADED stays "false" and get5Questions
        // starts another round, resetting the batch counters. For example, with nine ids the chain
        // stops after the first batch of five; any ids still returned here are fetched by the next
        // round.
        Cursor cursorAllQuestionId = qBankDB.getAllQuestionIds(masterTestId);
        List<Integer> questionIdList = new ArrayList<>();
        cursorAllQuestionId.moveToFirst();
        while (!cursorAllQuestionId.isAfterLast()) {
            questionIdList.add(cursorAllQuestionId.getInt(cursorAllQuestionId.getColumnIndex("questionId")));
            cursorAllQuestionId.moveToNext();
        }
        cursorAllQuestionId.close();
        //if test fully downloaded then redirecting to test instruction
        if (questionIdList.isEmpty()) {
            Utils.savePreferenceData(this, "TEST_DOWNLOADED", "true");
            Log.i("Test download Success.", "Test downloaded having testId:" + masterTestId);
            dismissProgress();
            Intent intent = new Intent(this, TestInstructions.class);
            Log.i("Test Instruction:", "Test Instruction 7");
            intent.putExtra("classPracticeTest", isClassPracticeTest);
            startActivity(intent);
        } else {
            Utils.savePreferenceData(this, "TEST_DOWNLOADED", "false");
            get5Questions(masterTestId,isClassPracticeTest);
        }
    }
}
