/*
 * MockTestAdapter calls it when a row's attempt button is tapped.
 */
package in.selriren.base.interfaces;

public interface MockTestListener {
    void onMockTestClick(int testId, String testName, String testPassword, int isClassPracticeTest);
}
