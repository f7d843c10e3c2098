/*
 * Application-wide session state for the vibration app, reached through the static getInstance and
 * getInstance2. It holds the Nordic UART service and the BluetoothStream connection, the selected
 * path and point as indexes into pathList, and settings that getters read lazily from AppSettings
 * while still null or zero. uartReceiver turns UART broadcasts into connectionState changes, feeds
 * received bytes into the stream and tells each ScanController to release, stop or start.
 * Subclasses supply the database helper, the main page, sample tasks and the feature flags.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.comm.BluetoothStream;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.MqttClientUtil;
import cn.ixbenix.instrument.vibration.common.task.BaseSampleTask;
import cn.ixbenix.instrument.vibration.common.task.ContinuousWaveSampleTask;
import cn.ixbenix.instrument.vibration.common.task.ContinuousZeroCalTask;

import com.nordicsemi.nrfUARTv2.UartService;

import h.a.a.a.a;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class SessionManager extends BluetoothApp {
    private static final String TAG = "VCommonApplication";
    /**
     * ScanControllers notified from uartReceiver: release on connect, stop on disconnect or status
     * 133, start once services are discovered.
     */
    protected List<ScanController> listeners;
    protected UartService uartService;
    /**
     * Created by the first connect call and retargeted by later ones; uartReceiver casts it to
     * BluetoothStream and calls it, so broadcasts handled there need connect to have run.
     */
    protected a connection;
    protected boolean recording;
    /**
     * -1 until setRecording(true) stores the current wall-clock time in milliseconds.
     */
    protected long recordStartTime;
    /**
     * Set in uartReceiver: 20 after a connect broadcast, 21 after a disconnect or status 133.
     */
    protected int connectionState;
    protected MainPageActivity mainActivity;
    /**
     * Returned by getInstance2; BatchListFragment reads the database helper and current point
     * through it.
     */
    protected static SessionManager instance2;
    private VibrationProtocol uiCallback;
    private final List<SampleSource> sampleSources = new ArrayList<>();
    List<PathDef> pathList;
    /**
     * -1 means nothing is selected, and getCurrentPath and getCurrentPoint then return null;
     * pointIndex follows the same rule.
     */
    int pathIndex;
    public int pointIndex;
    private BroadcastReceiver uartReceiver;
    /**
     * These string settings stay null, and sampleRate 0, until first read; each getter then loads
     * the value from AppSettings and keeps it.
     */
    private String serialNumber;
    private String deviceName;
    private int sampleRate;
    private boolean beepEnabled;
    private String macAddress;
    private String unitName;
    private String firmwareVersion;
    private boolean autoScan;
    private String userName;
    private Ringtone ringtone;
    private float gainValue;
    private boolean realTimeMode;
    private int displayMode;
    /**
     * 0 for no balancing, 1 for single-plane and 2 for dual-plane balancing.
     */
    private int balanceType;
    /**
     * Balancing stage: 0 before weighting, 1 and 2 after weighting (left, right plane), 3
     * validation.
     */
    private int sampleStage;
    private boolean sampleStarted;
    private boolean continuousSampling;
    private int activeChannel;

    public static SessionManager getInstance2() {
        return instance2;
    }

    public static SessionManager getInstance() {
        return (SessionManager) instance;
    }

    public SessionManager() {
        pathList = new ArrayList<>();
        pathIndex = -1;
        pointIndex = -1;
        serialNumber = null;
        deviceName = null;
        sampleRate = 0;
        beepEnabled = false;
        macAddress = null;
        unitName = null;
        firmwareVersion = null;
        autoScan = true;
        userName = null;
        ringtone = null;
        gainValue = 0.0F;
        recording = false;
        recordStartTime = -1L;
        uartService = null;
        listeners = new ArrayList<>();
        connection = null;
        // The sleeps below block whichever thread delivers the broadcast.
        uartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Throws NullPointerException for an intent without an action, before any branch
                // compares it.
                action.getClass();
                if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                    connectionState = 20;
                    Log.i(TAG, "BroadcastReceiver UART_PROFILE_CONNECTED ");
                    ((BluetoothStream) connection).setConnected(true);
                    for (ScanController listener : SessionManager.this.getListeners())
                        listener.release();
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                    Log.i(TAG, "BroadcastReceiver UART_PROFILE_DISCONNECTED ");
                    // Sleeps 600 ms, calls n on the service when one is held, and sleeps another
                    // 600 ms before marking the stream disconnected and stopping each listener.
                    connectionState = 21;
                    SystemClock.sleep(600);
                    if (uartService != null) {
                        uartService.n();
                        SystemClock.sleep(600);
                    } else {
                        Log.i(TAG, "mService is null  ");
                    }
                    ((BluetoothStream) connection).setConnected(false);
                    for (ScanController listener : getListeners())
                        listener.stop();
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                    if (uartService != null) {
                        Log.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED try to  enableTXNotification ");
                        // Listeners start only after q has run on the service; with no service
                        // neither happens.
                        uartService.q();
                        for (ScanController listener : getListeners())
                            listener.start();
                        Log.i(TAG, "ACTION_GATT_SERVICES_DISCOVERED BroadcastReceiver enableTXNotification ");
                    }
                } else if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                    // Received bytes are queued on the stream for whatever reads from the
                    // connection.
                    byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    ((BluetoothStream) connection).enqueueBytes(txValue);
                } else if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART"))
                    Log.e(TAG, "Device doesn't support UART. ");
                else if (action.equals("com.nordicsemi.nrfUART.GATT_STATUS_133")) {
                    Log.i(TAG, "GATT_STATUS_133. ");
                    // Handled like a disconnect, but with a single 2-second wait and no call to n.
                    connectionState = 21;
                    SystemClock.sleep(2000L);
                    ((BluetoothStream) connection).setConnected(false);
                    for (ScanController listener : getListeners())
                        listener.stop();
                }
            }
        };
    }

    /**
     * The ringtone is looked up once and cached; any exception from lookup or playback is logged
     * and swallowed.
     */
    public void playRingtone() {
        try {
            if (ringtone == null) {
                Uri notification = RingtoneManager.getDefaultUri(2);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            }
            ringtone.play();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * getSampleSources returns this same list, so additions here are visible to its callers.
     */
    public void addSampleSource(SampleSource source) {
        sampleSources.add(source);
    }

    public void removeSampleSource(SampleSource source) {
        sampleSources.remove(source);
    }

    /**
     * Delegates to mainActivity, which stays null until a subclass assigns it.
     */
    public void connectDevice(BluetoothDevice device) {
        mainActivity.onBluetoothDeviceFound(device);
    }

    public void removeListener(ScanController listener) {
        listeners.remove(listener);
    }

    public void addListener(ScanController listener) {
        listeners.add(listener);
    }

    public void loadAutoScanSetting() {
        autoScan = AppSettings.isAutoSampleMethod(this);
    }

    public void clearUartService() {
        uartService = null;
    }

    public void loadBeepSetting() {
        beepEnabled = AppSettings.isBlastingMode(this);
    }

    public void closeBluetooth() {
        Log.i(TAG, "=======closeBT===,");
        if (uartService != null) {
            uartService.n();
        }
    }

    /**
     * Re-reads the value from AppSettings, replacing the cached one, then calls
     * MqttClientUtil.release; loadUserName, loadFirmwareVersion and loadUnitName do the same for
     * their fields.
     */
    public void loadMacAddress() {
        macAddress = AppSettings.getIpAddress(this);
        MqttClientUtil.release();
    }

    /**
     * Both task factories take the device manager from getMainPage, so the main page must exist
     * before a task is created.
     */
    public BaseSampleTask createWaveSampleTask(Handler handler, Context context, int messageId, boolean highFrequency) {
        return new ContinuousWaveSampleTask(handler, context, getMainPage().getDeviceManager(), messageId, highFrequency);
    }

    public void loadDeviceName() {
        deviceName = AppSettings.getLocalDeviceCode(this);
    }

    public BaseSampleTask createZeroCalTask(Handler handler, Context context, int messageId) {
        return new ContinuousZeroCalTask(handler, context, getMainPage().getDeviceManager(), messageId);
    }

    public void loadSampleRate() {
        sampleRate = AppSettings.getSampleLocalSaveDays(this);
    }

    public abstract BaseSampleTask createSampleTask(Handler handler, Context context, int messageId);

    public void loadSerialNumber() {
        serialNumber = AppSettings.getOrganizationCode(this);
    }

    /**
     * Returns the result of p on the service, or false when no service is held.
     */
    public boolean disconnectBluetooth() {
        Log.i(TAG, "disconnectBT");
        if (uartService != null) {
            return uartService.p();
        }
        return false;
    }

    public void loadUserName() {
        userName = AppSettings.getRootFolder(this);
        MqttClientUtil.release();
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    public void clearSettings() {
        AppSettings.getSampleInterval(this);
    }

    public VibrationProtocol getUiCallback() {
        return uiCallback;
    }

    public abstract void reloadUploadSettings();

    public List<SampleSource> getSampleSources() {
        return sampleSources;
    }

    public void loadFirmwareVersion() {
        firmwareVersion = AppSettings.getUserCode(this);
        MqttClientUtil.release();
    }

    public int getPathIndex() {
        return pathIndex;
    }

    public void loadUnitName() {
        unitName = AppSettings.getUserName(this);
        MqttClientUtil.release();
    }

    public PathDef getCurrentPath() {
        // The guard tests pathIndex, the index used for pathList.
        if (pathIndex >= 0) {
            // An index past the end of pathList throws IndexOutOfBoundsException; setPathIndex and
            // setPathList do not check each other.
            return pathList.get(pathIndex);
        }
        return null;
    }

    /**
     * Returns false without a service; otherwise whatever w reports for the whole array.
     */
    public boolean sendBytes(byte[] bytes) {
        if (uartService == null)
            return false;
        return uartService.w(bytes);
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public abstract void setCachedFlagN(boolean paramBoolean);

    /**
     * Returns null when no path or no point is selected, or when the path has no points.
     * pointIndex is not checked against the list size.
     */
    public PointDef getCurrentPoint() {
        // With pathIndex 0, pointIndex 2 and a first path holding three points, this returns that
        // path's third point.
        PathDef path = getCurrentPath();
        if (path != null && pointIndex >= 0 && path.getPointList().size() > 0) {
            return path.getPointList().get(pointIndex);
        }
        return null;
    }

    public void setUiCallback(VibrationProtocol uiCallback) {
        this.uiCallback = uiCallback;
    }

    public abstract SampleBatch getSampleBatch();

    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }

    public abstract VibrationDatabaseHelper getDatabaseHelper();

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public abstract String getFilesDirName();

    public abstract void setMainActivity(MainPageActivity mainActivity);

    public abstract String getOutputDirName();

    /**
     * Replaces the list without touching pathIndex or pointIndex, so the old indexes then refer to
     * the new list.
     */
    public void setPathList(List<PathDef> pathList) {
        this.pathList = pathList;
    }

    public String getMacAddress() {
        if (macAddress == null)
            macAddress = AppSettings.getIpAddress(this);
        return macAddress;
    }

    public void setGainValue(float gainValue) {
        this.gainValue = gainValue;
    }

    /**
     * Only a start stamps the time; setting false keeps the last start time.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (recording)
            recordStartTime = (new Date()).getTime();
    }

    public String getDeviceName() {
        if (deviceName == null)
            deviceName = AppSettings.getLocalDeviceCode(this);
        return deviceName;
    }

    public void setUartService(UartService uartService) {
        this.uartService = uartService;
    }

    /**
     * 0 doubles as not loaded, so a stored value of 0 is read from AppSettings again on every
     * call.
     */
    public int getSampleRate() {
        if (sampleRate == 0)
            sampleRate = AppSettings.getSampleLocalSaveDays(this);
        return sampleRate;
    }

    /**
     * The ways to drop the service differ: this one calls stopSelf on it, closeConnection first
     * calls p, and clearUartService and releaseConnection only clear the field.
     */
    public void stopUartService() {
        if (uartService != null)
            uartService.stopSelf();
        uartService = null;
    }

    public abstract MainPageActivity getMainPage();

    @Override
    public void closeConnection() {
        if (uartService != null) {
            uartService.p();
            Log.i(TAG, "close connection. set mService to null");
            uartService = null;
        }
    }

    public abstract int getChannelCount();

    public String getSerialNumber() {
        if (serialNumber == null)
            serialNumber = AppSettings.getOrganizationCode(this);
        return serialNumber;
    }

    /**
     * Creates the stream on first use and passes later addresses to its b; then, with a service,
     * calls u and returns o's result. Without a service it returns false, but the stream has still
     * been created or updated.
     */
    @Override
    public boolean connect(String address) {
        if (connection == null) {
            connection = new BluetoothStream(address);
        } else {
            connection.b(address);
        }
        if (uartService != null) {
            uartService.u(address);
            return uartService.o(address);
        }

        Log.e(TAG, "createConn Failed: UartService is NULLLLLLL====");
        return false;
    }

    public abstract String getPathFileName();

    @Override
    public void releaseConnection() {
        uartService = null;
    }

    public List<PathDef> getPathList() {
        return pathList;
    }

    @Override
    public a getSppClient() {
        return connection;
    }

    public String getUserName() {
        if (userName == null)
            userName = AppSettings.getRootFolder(this);
        return userName;
    }

    public float getGainValue() {
        return gainValue;
    }

    public abstract int getSourceType();

    public List<ScanController> getListeners() {
        return listeners;
    }

    public BroadcastReceiver getUartReceiver() {
        return uartReceiver;
    }

    public String getFirmwareVersion() {
        if (firmwareVersion == null)
            firmwareVersion = AppSettings.getUserCode(this);
        return firmwareVersion;
    }

    public String getUnitName() {
        if (unitName == null)
            unitName = AppSettings.getUserName(this);
        return unitName;
    }

    public abstract boolean isAutoSampling();

    @Override
    public boolean isSppConnected() {
        // Needs both a held service and a true result from s, whereas isUartConnected only checks
        // that a service is held.
        return (uartService != null && uartService.s());
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    @Override
    public boolean allowsRescan() {
        return false;
    }

    public boolean isUartConnected() {
        return uartService != null;
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public abstract boolean isDebugMode2();

    public abstract boolean isCachedFlagN();

    public boolean isRecording() {
        return recording;
    }

    public abstract boolean isVerboseLog();

    public abstract boolean isUploadDisabled();

    @Override
    public void launchDiscovery(Activity mainAct, boolean rescan) {
        // Opens the BLE discovery screen with request code 1; the rescan flag travels as a Boolean
        // extra.
        Intent bluetoothDiscoveryActivity = new Intent(mainAct, actDiscoveryBLE.class);
        bluetoothDiscoveryActivity.putExtra("rescan", Boolean.valueOf(rescan));
        mainAct.startActivityForResult(bluetoothDiscoveryActivity, 1);
    }

    public abstract boolean hasLogin();

    public abstract boolean isUploadToWifi();

    public abstract boolean isUploadToBluetooth();

    public abstract boolean isUploadToMqtt();

    public abstract void startActivityFlow(Activity paramActivity, int paramInt);

    public abstract Intent getBlastStartIntent();

    /**
     * The screen that runs a quick sample, or null when the app has none.
     */
    public abstract Intent getQuickSampleIntent();

    public abstract boolean isCloudUpload();

    public abstract boolean isWirelessMode();

    public abstract boolean isFullFeatured();

    public abstract boolean isTriaxial();

    public abstract boolean isTemperatureMode();

    public abstract boolean isSimpleMode();

    public abstract boolean usesRawSensorType();

    public abstract boolean isSinglePointMode();

    public abstract boolean isPrefixFilterEnabled();

    public abstract boolean isSensorConfigRequired();

    public abstract boolean isShortFrameMode();

    public abstract boolean isExtendedFrame();

    public abstract boolean isExtendedSampling();

    public abstract boolean isSimulated();

    public abstract boolean isLongSampleMode();

    public abstract boolean isTestMode();

    public abstract boolean isCalibrationReady();

    public abstract boolean isBalanceSupported();

    public Intent createBleMainIntent(Activity mainAct) {
        return new Intent(mainAct, BTMainActivity.class);
    }

    public void setRealTimeMode(boolean realTimeMode) {
        this.realTimeMode = realTimeMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(int balanceType) {
        this.balanceType = balanceType;
    }

    public int getSampleStage() {
        return sampleStage;
    }

    public void setSampleStage(int sampleStage) {
        this.sampleStage = sampleStage;
    }

    public void setSampleStarted(boolean sampleStarted) {
        this.sampleStarted = sampleStarted;
    }

    public void setContinuousSampling(boolean continuousSampling) {
        this.continuousSampling = continuousSampling;
    }

    public void setActiveChannel(int activeChannel) {
        this.activeChannel = activeChannel;
    }

}
