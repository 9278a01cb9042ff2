/*
 * A mock test that Gson reads from the server list, each field taken from the JSON key of the same
 * name; missing keys leave 0 or null. startTime and endTime hold the server form that
 * Utils.convertIntoDateTime parses, and classPracticeTest is an int flag that is passed on as it
 * is.
 */
package in.selriren.base.beans;

// A test of the mock test list
public class MasterTestListResponse {
    private int id;
    private String name;
    private String startTime;
    private String endTime;
    private int duration;
    private int numberOfQuestions;
    private String password;
    private int classPracticeTest;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public String getPassword() {
        return password;
    }

    public int getClassPracticeTest() {
        return classPracticeTest;
    }
}
