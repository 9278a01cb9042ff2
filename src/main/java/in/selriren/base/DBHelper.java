/*
 * Keeps one SQLite database for the whole process, reached through getInstance, with four tables
 * created once in onCreate at version 1. Mock tests arrive from the server list, and
 * updateMockTestById later fills in their duration, start wait and ssid by id. A test's questions
 * are first inserted as bare ids and subjects, then filled batch by batch by questionId, with
 * isDownloaded marking what is done. getAllQuestionIds drives that fill, and getSubjectWiseCount
 * counts the stored rows. Every query returns an open Cursor that the caller must close, for
 * example with Utils.closeResultSet.
 */
package in.selriren.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.util.Utils;

import java.util.List;
import java.util.Set;

// The app's database: mock tests, their questions, test results and the exam wifi
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "selriren.db";
    private static final String MOCK_TEST = "qbank_mock_test";
    private static final String MOCK_TEST_QUESTIONS = "mock_test_questions";
    private static final String TEST_RESULT = "test_result";
    private static final String WIFI_INFO = "wifi_info";
    /**
     * Set once under getInstance's lock and then kept for the life of the process.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Synchronized so two threads calling first cannot build two helpers; the application context
     * is kept so that no activity is held past its life.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Here id is not AUTOINCREMENT: it takes the server's test id, so each server test has at
        // most one row.
        db.execSQL("CREATE TABLE " + MOCK_TEST + " (id INTEGER PRIMARY KEY, mockTestName TEXT, startTime TEXT, endTime TEXT, "
                + "fixedTime TEXT, testDuration TEXT, timeLeftToStartExam INTEGER, numberOfQuestions INTEGER, "
                + "password TEXT, classPracticeTest INTEGER, ssid TEXT)");
        // questionId has no unique constraint, so the same question inserted twice gives two rows;
        // isDownloaded starts at 0 so that new rows count as pending.
        db.execSQL("CREATE TABLE " + MOCK_TEST_QUESTIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, questionId INTEGER, "
                + "testId INTEGER, testName TEXT, subject TEXT, question TEXT, solution TEXT, solutionText TEXT, "
                + "mockTest INTEGER, partial INTEGER, isDownloaded INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TEST_RESULT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, testId INTEGER)");
        db.execSQL("CREATE TABLE " + WIFI_INFO + " (wifiName TEXT, wifiPassword TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each row is inserted on its own, with no transaction; a test whose id is already stored
     * fails its insert (insert returns -1) and the old row stays, so replacing a test means
     * deleting it first.
     */
    public void insertIntoQBankMockTest(List<MasterTestListResponse> tests) {
        SQLiteDatabase db = getWritableDatabase();
        for (MasterTestListResponse test : tests) {
            ContentValues values = new ContentValues();
            values.put("id", test.getId());
            values.put("mockTestName", test.getName());
            // Times are stored in Utils' DATE_TIME form, so a server time of 14:30:00 becomes
            // 02:30:00 PM; text that does not parse is stored as received.
            values.put("startTime", Utils.convertIntoDateTime(test.getStartTime()));
            values.put("endTime", Utils.convertIntoDateTime(test.getEndTime()));
            // Duration is kept as text, so 90 becomes "90"; timeLeftToStartExam and ssid stay null
            // until updateMockTestById.
            values.put("testDuration", String.valueOf(test.getDuration()));
            values.put("numberOfQuestions", test.getNumberOfQuestions());
            values.put("password", test.getPassword());
            values.put("classPracticeTest", test.getClassPracticeTest());
            db.insert(MOCK_TEST, null, values);
        }
    }

    public void deleteRecordFromQbankMockTest() {
        getWritableDatabase().delete(MOCK_TEST, null, null);
    }

    /**
     * Overwrites all three columns, so a null timeLeft or ssid stores NULL; an id with no row
     * changes nothing and raises no error.
     */
    public void updateMockTestById(int id, String duration, Integer timeLeft, String ssid) {
        ContentValues values = new ContentValues();
        values.put("testDuration", duration);
        values.put("timeLeftToStartExam", timeLeft);
        values.put("ssid", ssid);
        getWritableDatabase().update(MOCK_TEST, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Gives zero or one row, since id is the key.
     */
    public Cursor getDataForMockTestId(int id) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + MOCK_TEST + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    // the questions of a test, their content not downloaded yet
    public void insertMockQuestions(Set<QuestionMobileVo> questions, int testId, String testName, int mockTest, boolean partial) {
        SQLiteDatabase db = getWritableDatabase();
        // The Set holds questions that are equal by id, so each call stores one row per distinct
        // id; question, solution and solutionText stay null until updateMockTestQuestionImage.
        for (QuestionMobileVo question : questions) {
            ContentValues values = new ContentValues();
            values.put("questionId", question.getId());
            values.put("testId", testId);
            values.put("testName", testName);
            values.put("subject", question.getSubject());
            values.put("mockTest", mockTest);
            // The boolean is stored as 1 or 0.
            values.put("partial", partial ? 1 : 0);
            db.insert(MOCK_TEST_QUESTIONS, null, values);
        }
    }

    /**
     * Clears the questions of every test, not just one.
     */
    public void deleteRecordFromMockTestQuestions() {
        getWritableDatabase().delete(MOCK_TEST_QUESTIONS, null, null);
    }

    public Cursor getQuestionsFromMockTestQuestions() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + MOCK_TEST_QUESTIONS, null);
    }

    public Cursor getMockTestQuestionById(int testId) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + MOCK_TEST_QUESTIONS + " WHERE testId = ?", new String[]{String.valueOf(testId)});
    }

    // the ids of the test's questions whose content is not downloaded yet
    public Cursor getAllQuestionIds(int testId) {
        // ORDER BY id returns the ids in insertion order; a row leaves this result once its
        // isDownloaded becomes non-zero, so a finished test gives an empty cursor.
        return getReadableDatabase().rawQuery("SELECT questionId FROM " + MOCK_TEST_QUESTIONS + " WHERE testId = ? AND isDownloaded = 0 ORDER BY id",
                new String[]{String.valueOf(testId)});
    }

    public void updateMockTestQuestionImage(int id, String question, int isDownloaded, String solution, String solutionText) {
        ContentValues values = new ContentValues();
        values.put("question", question);
        values.put("isDownloaded", isDownloaded);
        values.put("solution", solution);
        values.put("solutionText", solutionText);
        // Matches on questionId, not the row id, so every row holding that question gets the
        // content, whichever test it belongs to.
        getWritableDatabase().update(MOCK_TEST_QUESTIONS, values, "questionId = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Gives one row per test and subject: test 11 holding 3 Maths rows and 2 Physics rows gives
     * (11, Maths, 3) and (11, Physics, 2).
     */
    public Cursor getSubjectWiseCount() {
        return getReadableDatabase().rawQuery("SELECT testId AS mockId, subject, COUNT(*) AS count FROM " + MOCK_TEST_QUESTIONS
                + " GROUP BY testId, subject", null);
    }

    public Cursor getTestResult() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TEST_RESULT, null);
    }

    /**
     * Adds a new row on each call; calling deleteRecordFromWifi first keeps only one row.
     */
    public void insertIntoWifiInfo(String wifiName, String wifiPassword) {
        ContentValues values = new ContentValues();
        values.put("wifiName", wifiName);
        values.put("wifiPassword", wifiPassword);
        getWritableDatabase().insert(WIFI_INFO, null, values);
    }

    public void deleteRecordFromWifi() {
        getWritableDatabase().delete(WIFI_INFO, null, null);
    }

    public Cursor getDataForWifi() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + WIFI_INFO, null);
    }
}
