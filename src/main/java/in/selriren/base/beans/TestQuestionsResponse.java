/*
 * Gson fills it from the mock/questions and mock/metadata replies. questionMobileVos is a Set of
 * questions that are equal by id, so repeated ids in a reply collapse to one. Absent JSON keys
 * leave objects null, longs 0 and partial false. Its question set and partial flag match the
 * arguments of DBHelper.insertMockQuestions.
 */
package in.selriren.base.beans;

import java.util.Set;

// A test's meta data with its questions
public class TestQuestionsResponse {
    private int id;
    private String name;
    private long durationInMinutes;
    private long timeLeftForStartExam;
    private String wifiName;
    private String wifiPassword;
    private Set<String> wifiNames;
    private Set<QuestionMobileVo> questionMobileVos;
    private boolean partial;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public long getTimeLeftForStartExam() {
        return timeLeftForStartExam;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public Set<String> getWifiNames() {
        return wifiNames;
    }

    public Set<QuestionMobileVo> getQuestionMobileVos() {
        return questionMobileVos;
    }

    public boolean isPartial() {
        return partial;
    }
}
