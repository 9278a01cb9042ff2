package in.selriren.base;

import android.os.Bundle;

// The base app's own start: the splash under the base package's brand
public class LauncherActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rebrand(R.color.colorPrimary, LoginActivity.class, getPackageName());
    }
}
