/*
 * Checks the database helper and Utils directly for two rules: which stored questions still lack
 * content and how many questions each subject has, and how test times are converted and
 * subtracted.
 */
package in.selriren.base;

import android.database.Cursor;

import com.google.gson.Gson;

import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

// The rules the download and the instructions rest on: the database's counts and the test times
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends StubServerTest {

    @Test
    public void notDownloadedIdsAndSubjectCountsFollowTheQuestions() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        QuestionMobileVo[] questions = new Gson().fromJson("[{id:1,subject:'Physics'},{id:2,subject:'Physics'},{id:3,subject:'Maths'},{id:1,subject:'Physics'}]",
                QuestionMobileVo[].class);
        // The Physics count of 2 below expects the repeated id 1 to end up stored once, whether
        // the set or the insert drops the repeat.
        Set<QuestionMobileVo> set = new LinkedHashSet<>(Arrays.asList(questions));
        db.insertMockQuestions(set, 11, "Physics Mock 1", 1, false);
        // Giving question 2 its content marks it as fetched, so only ids 1 and 3 are left for
        // getAllQuestionIds.
        db.updateMockTestQuestionImage(2, "<p>Two</p>", 1, "Option A", "Because");

        Cursor ids = db.getAllQuestionIds(11);
        assertEquals(2, ids.getCount());
        ids.moveToFirst();
        assertEquals(1, ids.getInt(0));
        ids.moveToNext();
        assertEquals(3, ids.getInt(0));
        // Question ids are kept per mock test, so test 12 has none.
        assertEquals(0, db.getAllQuestionIds(12).getCount());

        Cursor counts = db.getSubjectWiseCount();
        StringBuilder seen = new StringBuilder();
        while (counts.moveToNext()) {
            seen.append(counts.getInt(counts.getColumnIndex("mockId"))).append(counts.getString(counts.getColumnIndex("subject")))
                    .append(counts.getInt(counts.getColumnIndex("count"))).append(' ');
        }
        // Rows are expected grouped by mock id and subject, with Maths before Physics.
        assertEquals("11Maths1 11Physics2 ", seen.toString());
    }

    @Test
    public void testTimesConvertAndCompare() {
        assertEquals("05-01-2026 10:00:00 AM", Utils.convertIntoDateTime("2026-01-05 10:00:00"));
        assertEquals("31-12-2099 06:30:00 PM", Utils.convertIntoDateTime("2099-12-31 18:30:00"));
        // 11:59:30 AM to 12:01:00 PM crosses noon in the 12-hour form and is 90 seconds, 90000 ms.
        assertEquals(90000, Utils.differenceTwoDateTime("05-01-2026 11:59:30 AM", "05-01-2026 12:01:00 PM"));
        // A second time earlier than the first gives a negative result: one hour back is -3600000.
        assertEquals(-3600000, Utils.differenceTwoDateTime("01-01-2026 10:00:00 AM", "01-01-2026 09:00:00 AM"));
        // A second time in the server's yyyy-MM-dd form doesn't match the dd-MM-yyyy form, and the
        // result is expected to be 0 rather than a difference.
        assertEquals(0, Utils.differenceTwoDateTime(Utils.getCurrentDateTime(), "2099-12-31 18:00:00"));
    }
}
