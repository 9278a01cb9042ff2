package in.selriren.base;

// Actions written to the app's log with their codes
public enum LogActivity {
    MOCK_TEST_TAB_CLICKED(1),
    START_TEST(2);

    private final int code;

    LogActivity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
