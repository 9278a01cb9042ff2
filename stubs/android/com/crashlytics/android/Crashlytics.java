// Stand-in for Crashlytics (crash reporting, not served): a kit that Fabric starts and logs.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
