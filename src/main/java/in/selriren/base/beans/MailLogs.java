/*
 * Holds the details sent with an issue report and has only setters. The record is filled in and
 * then sent as JSON, where, as the report test checks, the keys are these field names, such as
 * mailSubject, studentId and testId. Unset ints stay 0 and unset strings stay null.
 */
package in.selriren.base.beans;

// The mail-log record sent with an issue report
public class MailLogs {
    private String mailSubject;
    private String body;
    private int studentId;
    private String os;
    private String deviceName;
    private int testId;
    private String currentDate;
    private String apkVersion;

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }
}
