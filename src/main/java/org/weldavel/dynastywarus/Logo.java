/*
 * Splash activity that, once the base class calls gameStart, reads build properties, points the
 * engine at the game's expansion (OBB) file when IS_OBB is "1", and then launches the Q2 activity.
 * When that file is absent, it first downloads it through the expansion downloader service and
 * starts Q2 when the download completes; otherwise Q2 starts after a three-second timer. The
 * download path runs on callbacks: the client stub connects in onResume and disconnects in onStop,
 * onServiceConnected registers it with the service, and the state and progress callbacks drive a
 * progress bar and two labels.
 */
package org.weldavel.dynastywarus;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.expansion.QTZDownloaderService;
import com.appsflyer.AppsFlyerLib;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.privolin.game.base.LogoBaseActivity;
import com.privolin.game.lib.QTZLib;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Logo extends LogoBaseActivity implements IDownloaderClient {

    /**
     * Pairs a manifest permission name with the label text for it; the list of these is handed to
     * the base class in onCreate.
     */
    public class PermissionInfo {
        public String mPerStr;
        public String mInfo;

        PermissionInfo(String _perStr, String _info) {
            mPerStr = _perStr;
            mInfo = _info;
        }
    }

    /**
     * Created only when a download is actually started, so it stays null on the normal launch
     * path, which is what onResume and onStop test.
     */
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    private ProgressBar pbDownload;
    private TextView tvPercent;
    private TextView tvSpeed;


    /**
     * Pending launch timer, kept so that onPause and a repeated startApp can cancel it.
     */
    private CountDownTimer cdt;

    /**
     * Five permissions, in this order, passed to the base class through setPermission before its
     * onCreate runs.
     */
    private ArrayList<PermissionInfo> mPermissionInfos = new ArrayList<>(Arrays.asList(
            new PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", "存储卡读写"),
            new PermissionInfo("android.permission.READ_PHONE_STATE", "读取电话状态"),
            new PermissionInfo("android.permission.ACCESS_FINE_LOCATION", "访问精确位置"),
            new PermissionInfo("android.permission.ACCESS_COARSE_LOCATION", "访问粗略位置"),
            new PermissionInfo("android.permission.RECORD_AUDIO", "记录音频")
    ));

    /**
     * True only when the expected OBB exists with exactly the byte size in the OBB_SIZE property,
     * so that property must parse as a long.
     */
    private boolean expansionFilesDelivered() {
        String fileName = genObbFileName();
        long fileSize = Long.parseLong(Cocos2dxHelper.getProperty("OBB_SIZE"));
        return Helpers.doesFileExist(this, fileName, fileSize, false);
    }

    /**
     * For version code 42 this gives "main.42.org.weldavel.dynastywarus.obb", using the running
     * package's name.
     */
    private String genObbFileName() {
        String packageName = getPackageName();
        int vCode = getVersionCode();
        return String.format("main.%d.%s.obb", vCode, packageName);
    }

    /**
     * Returns -1 if the package lookup fails, which would then appear in the generated OBB file
     * name.
     */
    private int getVersionCode() {
        int vCode = -1;
        try {
            vCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vCode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen within the three seconds cancels the pending launch of Q2.
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Context and permission list are set before the base class's onCreate runs.
        Cocos2dxHelper.setContext(this);
        super.setPermission(mPermissionInfos);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.q2_logo);
    }

    @Override
    public void gameStart() {
        super.gameStart();
        newStartApps();
    }

    public void newStartApps() {
        // The key is assigned before the download service can be started further down.
        QTZDownloaderService.BASE64_PUBLIC_KEY = Cocos2dxHelper.getProperty("GOOGLE_PUBLIC_KEY");

        boolean bIsObb = false;
        String vString = Cocos2dxHelper.getProperty("IS_OBB");
        // Only the exact string "1" enables OBB mode; null or any other value leaves it off.
        if (vString != null && vString.equals("1")) {
            bIsObb = true;
        }

        if (bIsObb) {
            // external storage root
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            String fileName = genObbFileName();
            String expPath = String.format("%s/Android/obb/%s", sdcardPath, getPackageName());

            // Yields <external storage
            // root>/Android/obb/<package>/main.<versionCode>.<package>.obb, which is given to both
            // the engine helper and QTZLib.
            String obbPath = String.format("%s/%s", expPath, fileName);

            Cocos2dxHelper.setObbPath(obbPath);
            QTZLib.setObbResourceFile(obbPath);
        }

        pbDownload = (ProgressBar) findViewById(R.id.progressBar1);
        tvPercent = (TextView) findViewById(R.id.textView1);
        tvSpeed = (TextView) findViewById(R.id.textView2);

        // The download views stay hidden until the downloader reports a state that shows them.
        setShowDownloadInfo(View.INVISIBLE);

        // appsflyer
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        // A download is attempted only in OBB mode when the file is missing or its size does not
        // match.
        if (bIsObb && !expansionFilesDelivered()) {
            Intent downIntent = new Intent(this, getClass());
            // CLEAR_TOP makes the pending intent bring back this activity rather than stack
            // another copy on top of it.
            downIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pidIntent = PendingIntent.getActivity(this, 0, downIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                int pl = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pidIntent, QTZDownloaderService.class);
                // Any result other than NO_DOWNLOAD_REQUIRED means the service is handling a
                // download, so the method returns without startApp and Q2 is launched later by
                // STATE_COMPLETED.
                if (pl != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, QTZDownloaderService.class);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On this failure, execution falls through to the normal timed launch.
                e.printStackTrace();
            }
        }

        startApp();
    }

    private void startApp() {
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }

        // Runs for 3000 ms with unused 1000 ms ticks; only onFinish acts, by launching Q2.
        cdt = new CountDownTimer(3L * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                doStartApp();
            }
        }.start();

    }

    private void doStartApp() {
        Intent intent = new Intent(Logo.this, Q2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.q2_fade_in, R.anim.q2_fade_out);
        // Finishing the splash means Back from Q2 does not return here.
        finish();
    }

    private void setShowDownloadInfo(int nType) {
        pbDownload.setVisibility(nType);
        tvSpeed.setVisibility(nType);
        tvPercent.setVisibility(nType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service this client's messenger so that state and progress callbacks reach
        // this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        boolean showInfo = false, isIndeterminate = true;
        String strApp =newState + "";
        Log.i("cocos2d", strApp);
        // Replaces the logged state number with the text of the resource that describes that
        // state.
        strApp = this.getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.i("cocos2d", strApp);

        int resID = Helpers.getDownloaderStringResourceIDFromState(newState);
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                isIndeterminate = true;
                break;

            case IDownloaderClient.STATE_CONNECTING:
                showInfo = true;
                isIndeterminate = true;

                tvSpeed.setText(resID);
                tvPercent.setText("");
                break;

            case IDownloaderClient.STATE_FETCHING_URL:
                showInfo = true;
                isIndeterminate = true;

                tvSpeed.setText(resID);
                tvPercent.setText("");
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                showInfo = true;
                isIndeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showInfo = false;
                isIndeterminate = false;
                Toast.makeText(this, resID, Toast.LENGTH_LONG).show();
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                isIndeterminate = false;
                tvSpeed.setText(resID);
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                showInfo = false;
                isIndeterminate = false;
                Toast.makeText(this, resID, Toast.LENGTH_LONG).show();
                break;

            // Starts Q2 at once with no timer and returns before the visibility and indeterminate
            // updates below.
            case IDownloaderClient.STATE_COMPLETED:
                doStartApp();
                return;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                isIndeterminate = false;
                tvSpeed.setText(resID);
                break;
            default:
                showInfo = true;
                isIndeterminate = true;
        }

        // Hidden views use GONE rather than INVISIBLE, so they take up no layout space.
        setShowDownloadInfo((showInfo ? View.VISIBLE : View.GONE));
        pbDownload.setIndeterminate(isIndeterminate);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        tvSpeed.setText(Helpers.getSpeedString(progress.mCurrentSpeed));

        // Byte counts are shifted right by 8 (divided by 256) so they fit in an int; 300,000,000
        // bytes becomes 1,171,875, and progress is scaled the same way so the ratio holds.
        pbDownload.setMax((int) (progress.mOverallTotal >> 8));
        pbDownload.setProgress((int) (progress.mOverallProgress >> 8));

        // The percentage uses the unshifted longs, so 150,000,000 of 300,000,000 bytes shows
        // "50%".
        tvPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
    }

}
