/*
 * Supplies the router build's answers to the shared SessionManager: which database, folders,
 * screens and sample task to use, plus fixed feature flags for wireless triaxial sensors with
 * temperature. onCreate stores the instance in instance2, and getInstance3 returns it cast to this
 * class; the main screen reaches the recording and auto-sampling flags that way. Upload targets
 * and the auto-collection flag are read from AppSettings lazily and then cached.
 * reloadUploadSettings makes the next upload query read the settings again.
 */
package cn.ixbenix.instrument.vibration.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.MainPageActivity;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SampleData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.task.ManualSampleBLETask;
import cn.ixbenix.instrument.vibration.router.database.RouterDatabaseHelper;

public class ThisApplication extends SessionManager {

    /**
     * Set through setAutoSampling; the main screen's start button clears it to stop auto sampling.
     */
    private boolean autoSampling = false;
    private int cachedMode = -1;

    private boolean uploadToServer = false;
    /**
     * Cached auto-collection flag; cachedFlagLoaded records whether it has been read from the
     * settings yet.
     */
    boolean cachedFlagN = false;
    boolean cachedFlagLoaded = false;
    private boolean uploadMethodInited = false;
    private boolean uploadToBluetooth = false;
    private boolean uploadToWifi = false;
    SampleBatch sampleBatch = null;


    private boolean uploadToMqtt = false;


    public static ThisApplication getInstance3() {
        // Valid only after onCreate has assigned instance2, and the cast needs instance2 to be
        // this class.
        return (ThisApplication) instance2;
    }

    /**
     * Upload targets are read from settings once and cached until reloadUploadSettings clears the
     * flag; the next query then reads them again.
     */
    private void initUploadMethod() {
        if (!uploadMethodInited) {
            Log.i("thisApplication", "initUploadMethod");
            // The Bluetooth target comes from isLocalServer and the Wifi target from
            // isUploadToLocalFile.
            uploadToBluetooth = AppSettings.isLocalServer(this);
            uploadToWifi = AppSettings.isUploadToLocalFile(this);
            uploadToServer = AppSettings.isUploadToCloudServer(this);

            uploadToMqtt = AppSettings.isUploadToMqttServer(this);

            uploadMethodInited = true;
        }
    }


    @Override
    public void startActivityFlow(Activity activity, int requestCode) {
        // Opens the about screen for a result, using the caller's request code.
        Intent intent = new Intent(activity, actAbout.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public BaseSampleTask createSampleTask(Handler uiHandler, Context ctx, int type) {
        // Needs the main page given to setMainActivity first, because the device manager is taken
        // from it.
        BaseSampleTask task = new ManualSampleBLETask(uiHandler, ctx, getMainPage().getDeviceManager(), type);
        return task;
    }

    @Override
    public void reloadUploadSettings() {
        // Only clears the flag; the next upload query reads the settings, not this call.
        uploadMethodInited = false;
    }

    @Override
    public void setCachedFlagN(boolean cachedFlag) {
        this.cachedFlagN = cachedFlag;
    }


    @Override
    public SampleBatch getSampleBatch() {
        return sampleBatch;
    }


    @Override
    public VibrationDatabaseHelper getDatabaseHelper() {
        return RouterDatabaseHelper.getInstance();
    }

    @Override
    public String getFilesDirName() {
        return "VRouterFiles";
    }

    @Override
    public void setMainActivity(MainPageActivity mainPage) {
        this.mainActivity = mainPage;
    }

    @Override
    public String getOutputDirName() {
        return "VRouterOutput";
    }

    @Override
    public MainPageActivity getMainPage() {
        return this.mainActivity;
    }

    public int loadCachedMode() {
        // Reads the blasting minutes from the settings on every call and keeps the last value in
        // cachedMode.
        this.cachedMode = AppSettings.getBlastingMinutes(this);
        return this.cachedMode;
    }

    @Override
    public int getChannelCount() {
        return 4;
    }

    @Override
    public String getPathFileName() {
        return "SinglePath.xml";
    }

    @Override
    public int getSourceType() {
        return SampleData.SOURCE_TYPE_WIRELESS_IMPORT;
    }

    @Override
    public boolean isDebugMode2() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    @Override
    public boolean isCachedFlagN() {
        // The setting is read only on the first call; later calls return the cached value, which
        // setCachedFlagN can replace.
        if (!cachedFlagLoaded) {
            this.cachedFlagN = AppSettings.isAutoCollection(getApplicationContext());
            this.cachedFlagLoaded = true;
        }
        return cachedFlagN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate; getInstance3 depends on it.
        ThisApplication.instance2 = this;
    }


    public void setSampleBatch(SampleBatch sampleBatch) {
        this.sampleBatch = sampleBatch;
    }

    public void setAutoSampling(boolean autoSampling) {
        this.autoSampling = autoSampling;
    }

    @Override
    public boolean isVerboseLog() {
        return false;
    }

    @Override
    public boolean isUploadDisabled() {
        initUploadMethod();
        // True only when all four upload targets are off.
        return !uploadToWifi && !uploadToBluetooth && !uploadToServer && !uploadToMqtt;
    }

    @Override
    public boolean hasLogin() {
        return true;
    }

    @Override
    public boolean isAutoSampling() {
        return autoSampling;
    }

    @Override
    public boolean isUploadToWifi() {
        initUploadMethod();
        return uploadToWifi;
    }

    @Override
    public boolean isUploadToBluetooth() {
        initUploadMethod();
        return uploadToBluetooth;
    }


    @Override
    public boolean isUploadToMqtt() {
        initUploadMethod();
        Log.i("isUploadToMQTT", "" + uploadToMqtt);
        return uploadToMqtt;
    }

    @Override
    public Intent getBlastStartIntent() {
        return new Intent(this, BlastStartCommonActivity.class);
    }

    @Override
    public Intent getQuickSampleIntent() {
        // The point screen's quick sample is the router's timed blasting sampling.
        return getBlastStartIntent();
    }

    @Override
    public boolean isCloudUpload() {
        initUploadMethod();
        return uploadToServer;
    }

    /**
     * Each point has its own wireless sensor, bound to the point, not to the path.
     */
    @Override
    public boolean isWirelessMode() {
        return true;
    }

    /**
     * The full menu, settings and history screens, not the reduced 310 ones.
     */
    @Override
    public boolean isFullFeatured() {
        return true;
    }

    /**
     * Sensors measure x, y and z, plus temperature as a fourth channel (see getChannelCount).
     */
    @Override
    public boolean isTriaxial() {
        return true;
    }

    @Override
    public boolean isTemperatureMode() {
        return true;
    }

    @Override
    public boolean isSimpleMode() {
        return false;
    }

    @Override
    public boolean usesRawSensorType() {
        return false;
    }

    @Override
    public boolean isSinglePointMode() {
        return false;
    }

    /**
     * Only sensors named ivs* or ny-* are listed in discovery.
     */
    @Override
    public boolean isPrefixFilterEnabled() {
        return true;
    }

    /**
     * Channels a sensor cannot measure are switched off before a manual sample, as SampleTask does
     * before each round.
     */
    @Override
    public boolean isSensorConfigRequired() {
        return true;
    }

    @Override
    public boolean isShortFrameMode() {
        return false;
    }

    /**
     * Replies come in the "VR" frame.
     */
    @Override
    public boolean isExtendedFrame() {
        return true;
    }

    /**
     * Wireless sample replies: packed 12-bit waves with calibration headers, and value replies.
     */
    @Override
    public boolean isExtendedSampling() {
        return true;
    }

    @Override
    public boolean isSimulated() {
        return false;
    }

    /**
     * Route sampling sends command 8 (values) by default, not command 1 (waves).
     */
    @Override
    public boolean isLongSampleMode() {
        return false;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isCalibrationReady() {
        return false;
    }

    /**
     * Balancing is offered only on wired points; the router's are wireless.
     */
    @Override
    public boolean isBalanceSupported() {
        return false;
    }

}
