/*
 * Gives subclassing activities shared helpers: one reusable progress dialog, navigation to login
 * and to TestInstructions, snack bars, RecyclerView setup, per-test log lines and button styling.
 * Several helpers use the activity field rather than this, so setActivity must be called before
 * redirectToLogin, setListViews, saveActivities, saveTestLogs or redirect. The server checks read
 * RetrofitBuilder.serverUrl through a freshly built client.
 */
package in.selriren.base.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import in.selriren.base.LoginActivity;
import in.selriren.base.R;
import in.selriren.base.TestInstructions;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.util.Utils;

// What the screens share: progress, navigation, snack bars, test logs and button states
public class SelrirenBaseActivity extends AppCompatActivity {

    /**
     * Set only by setActivity, and null until then.
     */
    private Activity activity;
    /**
     * Created on the first showProgress and reused after each dismissal.
     */
    private ProgressDialog progressDialog;

    // the colour darkened, for the status bar
    public int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales brightness by 0.8 and leaves hue and saturation alone, so white (value 1.0)
        // becomes a grey of 204 in each channel.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showProgress(Context context, String message) {
        if (progressDialog == null) {
            // Built with the first context passed; later calls reuse it and change only the
            // message.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Not shown while the activity is finishing, and not shown a second time while already
        // visible.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void redirectToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Clearing the task means Back cannot return to the screens below; finish also ends this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // an indefinite snack bar whose action calls the activity's click listener
    public void messageWithActions(Activity activity, View view, String action, String message) {
        // The activity must implement View.OnClickListener, or the cast throws ClassCastException.
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, (View.OnClickListener) activity)
                .show();
    }

    public void setListViews(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    // appends the line to the test's log
    public void saveActivities(String line, int testId) {
        // For test 11 this appends to test_11.txt in the log folder.
        Utils.appendLog(activity, "test_" + testId + ".txt", line);
    }

    public void saveTestLogs(int testId) {
        // QuestionId is left blank, and the action is the simple class name of the set activity,
        // such as DashBoard.
        saveActivities("Time: " + Utils.getCurrentDateTime() + ", Student Login Id: " + Utils.getStudentLoginId(activity)
                + ", QuestionId: , Action Performed: " + activity.getClass().getSimpleName(), testId);
    }

    public void redirect(int testId, boolean classPracticeTest) {
        Log.i("Redirect", "Test instructions of downloaded test: " + testId);
        Intent intent = new Intent(activity, TestInstructions.class);
        // Only this flag, as 1 or 0, goes into the intent; the test id is only logged.
        intent.putExtra("classPracticeTest", classPracticeTest ? 1 : 0);
        startActivity(intent);
    }

    // whether the calls go to the main server setting
    public boolean isCloudServer() {
        // Builds a throwaway client just to read its base URL back as text and compare it with
        // serverUrl.
        return RetrofitBuilder.getClient(30, true).baseUrl().toString().equals(RetrofitBuilder.serverUrl);
    }

    // the clients are built on the server setting alone, so they point back at it
    public void connectToMainServer() {
        // Builds a client only to log its base URL.
        Log.i("Server", "Connecting to the main server: " + RetrofitBuilder.getClient(30, true).baseUrl());
    }

    /**
     * Text, enabled state and colour change together, so the button looks the same as whether it
     * takes taps.
     */
    public void setDisabled(Button button, String text) {
        button.setText(text);
        button.setEnabled(false);
        button.setBackgroundColor(getResources().getColor(R.color.black_light));
    }

    public void setEnabled(Button button, String text) {
        button.setText(text);
        button.setEnabled(true);
        button.setBackgroundColor(getResources().getColor(R.color.color_green_thick));
    }
}
