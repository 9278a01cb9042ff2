/*
 * An activity with only the shared helpers of SelrirenBaseActivity.
 */
package in.selriren.base;

import in.selriren.base.base.SelrirenBaseActivity;

public class QuestionDisplayForClassPractice extends SelrirenBaseActivity {
}
