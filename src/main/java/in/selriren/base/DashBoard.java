/*
 * An activity that inherits the shared base behaviour and adds nothing of its own.
 */
package in.selriren.base;

import in.selriren.base.base.SelrirenBaseActivity;

public class DashBoard extends SelrirenBaseActivity {
}
