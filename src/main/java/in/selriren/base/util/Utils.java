/*
 * Static helpers shared across the app: string settings in the "selriren" preferences file,
 * network and keyboard checks, snack bars, brief disabling of tapped items, plain-text logs under
 * the app's files directory, and date-time conversion. The conversion goes from the server's
 * 24-hour form to the 12-hour form stored in the database. appendLog writes both the app log and
 * the per-test logs, and getLogFiles lists what is in their folder. The two date patterns meet
 * only in convertIntoDateTime, while differenceTwoDateTime and getCurrentDateTime use only the
 * stored form.
 */
package in.selriren.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Kept separate from the content module's "classic" file, so the two never share keys.
     */
    private static final String PREFERENCES = "selriren";
    // the form the database keeps test times in
    private static final String DATE_TIME = "dd-MM-yyyy hh:mm:ss aa";
    // the form the server sends test times in
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPreferenceData(Context context, String key) {
        // A missing key reads as an empty string, never as null.
        return preferences(context).getString(key, "");
    }

    public static void savePreferenceData(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearPreferenceDataOne(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    // what the login saved
    public static String getJAuth(Context context) {
        return getPreferenceData(context, "JAUTH");
    }

    public static int getStudentId(Context context) {
        String id = getPreferenceData(context, "STUDENT_ID");
        // An unset id gives 0 and "101" gives 101; any other non-numeric text throws
        // NumberFormatException.
        return id.isEmpty() ? 0 : Integer.parseInt(id);
    }

    public static String getStudentLoginId(Context context) {
        return getPreferenceData(context, "STUDENT_LOGIN_ID");
    }

    public static String getStudentEmailId(Context context) {
        return getPreferenceData(context, "STUDENT_EMAIL_ID");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both count as not connected.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showSnackToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackToastInfinite(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show();
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // disabled for a moment against double taps
    public static void sleepMenuItem(final MenuItem item) {
        item.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must be called on a looper
        // thread such as the main one; the item comes back after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(true);
            }
        }, 1000);
    }

    public static void sleepView(final View view) {
        view.setEnabled(false);
        // The same one-second disable as sleepMenuItem, for any view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void insertLog(Context context, int code, String text) {
        // Each line holds the time, the code and the text, so code 2 with text "start" appends
        // "<time> 2 start" to app_log.txt.
        appendLog(context, "app_log.txt", getCurrentDateTime() + " " + code + " " + text);
    }

    // the app's log folder
    private static File logFolder(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    // appends a line to a file of the app's log folder
    public static void appendLog(Context context, String fileName, String line) {
        File folder = logFolder(context);
        // Creates the folder on first use and does nothing if it already exists.
        folder.mkdirs();
        // Opened in append mode so earlier lines are kept; try-with-resources closes the writer
        // even when the write fails.
        try (FileWriter writer = new FileWriter(new File(folder, fileName), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            // A write failure is logged and swallowed, so callers get no error.
            Log.i("Log", "log not written: " + e.getLocalizedMessage());
        }
    }

    public static File[] getLogFiles(Context context) {
        File[] files = logFolder(context).listFiles();
        // listFiles gives null when the folder is missing, so an empty array is returned instead.
        return files == null ? new File[0] : files;
    }

    public static String getCurrentDateTime() {
        // A new formatter each call shares no state between threads, and Locale.ENGLISH keeps the
        // AM/PM marker in English.
        return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    // to - from in milliseconds, both in the database's form
    public static long differenceTwoDateTime(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH);
        try {
            // Two times 90 seconds apart on the same day give 90000; a to that is earlier than
            // from gives a negative result.
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            Log.i("Date", "not a date time: " + from + " or " + to);
            // Returns 0 on bad input, the same result as two equal times.
            return 0;
        }
    }

    // a server time into the database's form
    public static String convertIntoDateTime(String serverDateTime) {
        try {
            // A server time of 14:30:00 comes out as 02:30:00 PM, with the date reordered to
            // day-month-year.
            Date date = new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH).parse(serverDateTime);
            return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            Log.i("Date", "not a server date time: " + serverDateTime);
            // Text that does not parse is returned unchanged, so callers still have something to
            // store or show.
            return serverDateTime;
        }
    }

    public static void closeResultSet(Cursor cursor) {
        // Does nothing for a null or already closed cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void buildDialog(int style, AlertDialog dialog) {
        if (dialog.getWindow() != null) {
            // Without a window, the animation style is not applied.
            dialog.getWindow().getAttributes().windowAnimations = style;
        }
    }

    public static void setArialFontWithAutoSize(TextView textView, Context context) {
        // The font is loaded from the assets again on every call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
