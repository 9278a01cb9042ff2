/*
 * Shows a splash screen and then either moves on to a login screen or offers an app update. A
 * caller must invoke rebrand after onCreate, because rebrand looks up splashLayout in the content
 * view set there; rebrand sets the background, the login class, the package name and the org id,
 * then starts checkUpdateApi. checkUpdateApi first tries to join Wi-Fi networks stored in the
 * local database when Wi-Fi is not connected, then asks a Retrofit service for the version for
 * org. The answer leads either to goToLoginWithDelay or to showUpdateDialog. The dialog either
 * downloads an APK through DownloadManager while a background thread polls its progress, or opens
 * the market details page; returning from the installer or market page runs checkUpdateApi again.
 */
package in.selriren.base;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.SplashResponse;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends SelrirenBaseActivity implements AlertActionListener {

    /**
     * Login screen opened once the splash ends; it is null until rebrand sets it, and
     * goToLoginWithDelay builds its Intent from it.
     */
    private Class<? extends LoginActivity> customLoginActivity;
    /**
     * Set by rebrand; it selects org and forms the market details URI when the APK is not
     * downloaded directly.
     */
    private String packageName = null;
    /**
     * Loop flag shared with the download polling thread; that thread sets it to true when it
     * starts and to false on a successful or failed status, which ends its loop.
     */
    private boolean downloading = true;
    /**
     * Id sent to getVersion; stays 0 when rebrand's switch has no case for the package name.
     */
    private int org;
    /**
     * Request codes passed to startActivityForResult; onActivityResult runs checkUpdateApi again
     * for either one, so the version is checked again after the installer or market page returns.
     */
    private static final int SELRIREN_LAUCNHER = 30;
    private static final int PLAY_STORE = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_splash);
        // Crashlytics crash reporting is started through Fabric with this activity as the context.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * packageName must not be null, since a switch on a null String throws NullPointerException.
     * Several package names share one org value (163 appears three times, 70 and 119 twice each),
     * and an unknown name falls to default and leaves org as it was, 0 on a fresh activity.
     */
    protected void rebrand(int color, Class<? extends LoginActivity> loginActivity, String packageName) {

        LinearLayout splashLayout = findViewById(R.id.splashLayout);
        splashLayout.setBackgroundResource(color);
        this.packageName = packageName;
        this.customLoginActivity = loginActivity;
        switch (packageName) {
            case "com.selriren.awareakola":
                org = 95;
                break;
            case "com.selriren.scholarsacademy":
                org = 105;
                break;
            case "in.selriren.selriren.shahucollege":
                org = 10;
                break;
            case "com.selriren.unnobo":
                org = 78;
                break;
            case "com.selriren.kotaeducators":
                org = 128;
                break;
            case "com.selriren.eureka":
                org = 41;
                break;
            case "in.selriren.selriren.selrirenThreeL":
                org = 1;
                break;
            case "com.selriren.horticulturecollege":
                org = 163;
                break;
            case "com.selriren.creativeclasses":
                org = 54;
                break;
            case "com.selriren.indianolympiad":
                org = 75;
                break;
            case "com.selriren.kalasagaracademy":
                org = 165;
                break;
            case "com.selriren.akolacoe":
                org = 163;
                break;
            case "com.selriren.akolaengineering":
                org = 163;
                break;
            case "in.selriren.selriren.safehands":
                org = 15;
                break;
            case "com.selriren.selriren.pioneereducation":
                org = 3;
                break;
            case "com.selriren.realacademy":
                org = 106;
                break;
            case "com.selriren.takalkarclasses":
                org = 104;
                break;
            case "com.in.selriren.bhargav":
                org = 5;
                break;
            case "com.selriren.ipsolution":
                org = 38;
                break;
            case "com.selriren.visionclassess":
                org = 68;
                break;
            case "in.selriren.uniqueclasses":
                org = 9;
                break;
            case "com.selriren.csptuition":
                org = 50;
                break;
            case "com.selriren.armiet":
                org = 148;
                break;
            case "com.selriren.masterclass":
                org = 119;
                break;
            case "com.selriren.graviity":
                org = 36;
                break;
            case "com.selriren.iitjacademy":
                org = 44;
                break;
            case "com.selriren.theemcollege":
                org = 70;
                break;
            case "com.selriren.checkmyscore":
                org = 119;
                break;
            case "com.selriren.rdclasses":
                org = 66;
                // Only this case also writes org to the "ORG" preference as text; TestInstructions
                // reads that preference and checks whether it contains "66" to pick its status bar
                // colour.
                Utils.savePreferenceData(this, "ORG", "" + org);
                break;
            case "com.selriren.abhinavfoundation":
                org = 108;
                break;
            case "com.selriren.coepiansacademy":
                org = 142;
                break;
            case "com.selriren.dishaacadamy":
                org = 111;
                break;
            case "com.selriren.radhasaai":
                org = 112;
                break;
            case "com.selriren.dalviclassess":
                org = 98;
                break;
            case "com.selriren.wkankarclass":
                org = 117;
                break;
            case "com.selriren.collegetheeme":
                org = 70;
                break;
            case "com.selriren.guru_gobind_coerc_nashik":
                org = 121;
                break;
            case "com.selriren.idealacademy":
                org = 166;
                break;
            case "com.selriren.venper":
                org = 127;
                break;
            case "com.selriren.carmel":
                org = 37;
                break;
            case "com.selriren.iitpoints":
                org = 147;
                break;
            case "com.selriren.ideal":
                org = 42;
                break;
            case "com.selriren.arise":
                org = 122;
                break;
            case "com.selriren.studybuzz":
                org = 168;
                break;
            case "com.selriren.kotaacademy":
                org = 93;
                break;
            case "com.selriren.jupiter":
                org = 125;
                break;
            case "com.selriren.shivajicollege":
                org = 131;
                break;
            case "com.selriren.konale":
                org = 174;
                break;
            case "com.selriren.omphoenix":
                org = 58;
                break;
            case "com.selriren.interactive.teaching":
                org = 39;
                break;
            case "com.selriren.lalit":
                org = 133;
                break;
            case "com.selriren.synapse":
                org = 21;
                break;
            case "com.selriren.excel":
                org = 31;
                break;
            default:
                break;

        }
        // Runs after the switch because the version request sends org.
        checkUpdateApi();
    }

    /**
     * Waits 3000 ms, then opens customLoginActivity and finishes the splash so Back cannot return
     * to it. The no-argument Handler binds to the calling thread's Looper, which is why the
     * download polling thread reaches this method only through runOnUiThread.
     */
    private void goToLoginWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // customLoginActivity must already be set by rebrand; a null class here gives an
                // Intent with no component.
                Intent intent = new Intent(SplashActivity.this, customLoginActivity);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }



    /**
     * Builds a non-cancellable dialog from the alert layout. Its Update button starts a direct
     * download or opens the market page, and its cancel button goes to login.
     */
    private void showUpdateDialog(final Double currentVersion, final String url, int flexibleUpdate) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.baseAlertDialog);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);

        AppCompatTextView title = dialogView.findViewById(R.id.title);
        title.setText(R.string.LatestVersion);
        AppCompatTextView message = dialogView.findViewById(R.id.message);
        // %s prints the Double's text, so a version of 9.6 reads "App V9.6 is available, ...".
        message.setText(String.format("App V%s is available, Please click on Update button to get latest version.", currentVersion));

        Button yes = dialogView.findViewById(R.id.alertOk);
        yes.setText(R.string.Update);
        yes.setTextColor(getResources().getColor(R.color.color_green_thick));
        Button no = dialogView.findViewById(R.id.alertCancel);
        // The cancel button is made visible only when flexibleUpdate is 0; with any other value it
        // keeps the visibility the alert layout gives it, which leaves Update as the way out.
        if (flexibleUpdate == 0) {
            no.setVisibility(View.VISIBLE);
            no.setTextColor(getResources().getColor(R.color.red_400));
        }

        final AlertDialog alert = alertDialogBuilder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // requireNonNull throws if the dialog has no window; the transparent background lets
            // the custom layout supply the visible shape.
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                alert.cancel();

                // The direct APK download runs only when appInstalledOrNot reports the package
                // present and a URL came back; otherwise the market details page for packageName
                // opens.
                if (appInstalledOrNot() && url != null) {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Limited to Wi-Fi and no roaming, so DownloadManager does not move the file
                    // over mobile data.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    request.setTitle(getResources().getString(R.string.LatestVersion));
                    // The file goes to this app's external Downloads directory as
                    // "MyAndroidApp.apk".
                    request.setDestinationInExternalFilesDir(SplashActivity.this, Environment.DIRECTORY_DOWNLOADS, "MyAndroidApp.apk");

                    // The id returned by enqueue is the key the polling thread uses to query
                    // status and later to get the file URI for the installer.
                    final long downloadReference = downloadManager.enqueue(request);

                    final ProgressDialog dialog = new ProgressDialog(SplashActivity.this);
                    dialog.setMessage("Updating... Please wait...");
                    dialog.setIndeterminate(false);
                    dialog.setMax(100);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);
                    dialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Set to true again so that a second download started from this screen
                            // polls even after an earlier one set the flag to false.
                            downloading = true;
                            while (downloading) {
                                try {
                                    // Each pass waits 5 seconds before checking. An interrupt
                                    // lands in the catch block below, is printed, and the pass
                                    // goes on to the status query.
                                    Thread.sleep(1000 * 5);
                                    boolean connected;
                                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkInfo = null;
                                    if (connectivityManager != null) {
                                        networkInfo = connectivityManager.getActiveNetworkInfo();
                                    }
                                    connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                                    // Without an active connection the UI thread shows a toast,
                                    // closes the progress dialog and heads to login; break leaves
                                    // the loop before any status query.
                                    if (!connected) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SplashActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                goToLoginWithDelay();
                                            }
                                        });
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadReference);
                                Cursor cursor = downloadManager.query(query);
                                // The query is filtered to the single id, so the first row holds
                                // this download's byte counts and status.
                                cursor.moveToFirst();
                                int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                // On success the progress dialog closes, the loop flag clears and
                                // the installer opens with the APK MIME type; its result arrives
                                // as SELRIREN_LAUCNHER in onActivityResult.
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    dialog.dismiss();
                                    downloading = false;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadReference), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, SELRIREN_LAUCNHER);
                                } else if (status == DownloadManager.STATUS_FAILED) {
                                    dialog.dismiss();
                                    downloading = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            goToLoginWithDelay();
                                        }
                                    });
                                }
                                // Multiplying by 100L keeps the math in long: 30,000,000 bytes ×
                                // 100 would overflow int. Example: 2,500,000 of 10,000,000 bytes
                                // gives 250,000,000 / 10,000,000 = 25.
                                final int downloadProgress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(downloadProgress);
                                    }
                                });
                                // Closed on each pass because a new cursor is queried every 5
                                // seconds.
                                cursor.close();
                            }
                        }
                    }).start();
                } else {
                    // The market details page for this package opens; returning from it counts as
                    // PLAY_STORE in onActivityResult.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
                    startActivityForResult(goToMarket, PLAY_STORE);
                }
            }
        });
        // Declining the update skips straight to the delayed login.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                alert.cancel();
                goToLoginWithDelay();
            }
        });


    }

    // Checks whether the SureLock kiosk app is installed on the device
    private boolean appInstalledOrNot() {
        String sureLockPackage = "com.gears42.surelock";
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // how the method returns false.
            pm.getPackageInfo(sureLockPackage, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Tries to get Wi-Fi up from saved credentials, then asks the server for the version for org.
     * Retrofit on Android delivers callbacks on the main thread, so they can show the dialog or
     * create the Handler directly.
     */
    private void checkUpdateApi() {
        boolean isConnected = false;
        // connect to the saved wifi networks when wifi is not connected
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // If Wi-Fi is enabled, only the Wi-Fi network state is checked; if it is disabled it
            // is switched on, and isConnected stays false so the saved networks are added below.
            if (wifiManager.isWifiEnabled()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfoWifi.isConnected()) {
                        isConnected = true;
                    }
                }
            } else {
                wifiManager.setWifiEnabled(true);
            }
            // Each saved row from getDataForWifi becomes a network configuration that is added,
            // enabled and reconnected in turn. With attemptConnect true, enableNetwork disables
            // the other networks, so each later row takes over from the earlier one.
            if (!isConnected) {
                DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
                Cursor cursor = dbHelper.getDataForWifi();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String wifiName = cursor.getString(cursor.getColumnIndex("wifiName"));
                        String wifiPassword = cursor.getString(cursor.getColumnIndex("wifiPassword"));

                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        // WifiConfiguration expects the SSID wrapped in double quotes.
                        wifiConfig.SSID = "\"" + wifiName + "\"";// Please note the quotes. String should contain ssid in quotes
                        // The current scan results choose the security type for this saved name;
                        // the first matching SSID decides it and the break stops the search.
                        List<ScanResult> scanResultList = wifiManager.getScanResults();

                        if (scanResultList != null) {
                            for (ScanResult item : scanResultList) {
                                if (wifiName.equals(item.SSID)) {
                                    String capabilities = item.capabilities;
                                    // WPA or WPA2 networks get the password as a quoted pre-shared
                                    // key, WEP networks put it in key slot 0 with WEP40, and any
                                    // other match is set up as an open network.
                                    if (capabilities.contains("WPA2") || capabilities.contains("WPA")) {
                                        // For WPA network you need to add passkey.
                                        wifiConfig.preSharedKey = "\"" + wifiPassword + "\"";
                                    } else if (capabilities.contains("WEP")) {
                                        wifiConfig.wepKeys[0] = "\"" + wifiPassword + "\"";
                                        wifiConfig.wepTxKeyIndex = 0;
                                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                    } else {
                                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // With no scan results, the password is assumed to be a WPA pre-shared
                            // key.
                            wifiConfig.preSharedKey = "\"" + wifiPassword + "\"";
                        }
                        // addNetwork returns -1 when the configuration is rejected, and that id is
                        // still passed to enableNetwork.
                        int netid = wifiManager.addNetwork(wifiConfig);
                        wifiManager.enableNetwork(netid, true);
                        wifiManager.reconnect();
                    }
                }
                // The cursor is closed after the loop on every path through this branch.
                Utils.closeResultSet(cursor);
            }
        }

        Retrofit retrofit = RetrofitBuilder.getClient(30, true);
        RetrofitServices retrofitServices = retrofit.create(RetrofitServices.class);
        // getVersion is sent asynchronously with org, which is 0 when the package name had no case
        // in rebrand.
        retrofitServices.getVersion(org).enqueue(new Callback<SplashResponse>() {
            @Override
            public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response) {
                // Every outcome except the dialog ends in the delayed login: a non-200 code, a
                // null body, a null version, a matching version, the package being present, or a
                // network failure.
                if (response.code() == 200 && response.isSuccessful()) {
                    SplashResponse body = response.body();
                    if (body != null) {
                        Double currentVersion = body.getVersion();
                        String url = body.getUrl();
                        int flexibleUpdate = body.getFlexible_update();
                        System.out.print("Splash response: " + "9.5" + "---" + currentVersion);
                        // The dialog shows only when the version is present, its text differs from
                        // "9.5", and appInstalledOrNot is false. Example: 9.6 prints as "9.6",
                        // which differs, so the dialog opens; 9.5 prints as "9.5", which matches,
                        // so login follows.
                        if (currentVersion != null && !"9.5".equals(currentVersion.toString().trim())
                                && !appInstalledOrNot()) {
                            showUpdateDialog(currentVersion, url, flexibleUpdate);
                        } else {
                            goToLoginWithDelay();
                        }

                    } else {
                        goToLoginWithDelay();
                    }
                } else {
                    goToLoginWithDelay();
                }
            }

            @Override
            public void onFailure(Call<SplashResponse> call, Throwable t) {
                goToLoginWithDelay();
            }
        });
    }

    /**
     * Back is ignored while the splash is shown, so the user cannot leave before the login or
     * update step.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same check, so returning from the installer or the market
        // page can bring the update dialog up again.
        if (requestCode == SELRIREN_LAUCNHER) {
            checkUpdateApi();
        } else if (requestCode == PLAY_STORE) {
            checkUpdateApi();
        }
    }

    /**
     * AlertActionListener callback; it also runs the version check again.
     */
    @Override
    public void onActioned() {
        checkUpdateApi();
    }
}
