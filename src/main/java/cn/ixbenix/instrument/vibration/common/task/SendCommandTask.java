/*
 * Sends one command to the sensor of the current measuring point over Bluetooth. onPreExecute
 * registers the task as a SessionManager listener; doInBackground reconnects to that point's
 * sensor when needed, sends the command and polls the parser for a reply; onPostExecute
 * unregisters and closes the progress dialog. The release() and stop() callbacks set the connected
 * and disconnected flags that the connect and disconnect loops poll. Failures reach the handler as
 * message 1021 (no connection), -1 (send failed) or -2 (no reply in time).
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.bluetoothcommon.BluetoothApp;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import java.util.Date;

public class SendCommandTask extends BaseSampleTask implements ScanController {
	
	/**
	 * Written by the release() and stop() callbacks and read by polling loops on the worker
	 * thread; volatile makes each write visible to those loops.
	 */
	protected volatile boolean connected = false;
	protected volatile boolean disconnected = false;
	protected boolean showProgress = false;
	/**
	 * String resource id returned by a failed send, 0 otherwise; sent to the handler with the -1
	 * message.
	 */
	int errorCode = 0;
	protected int command = 5;
	protected ProgressDialog progressDialog; 
	/**
	 * Set in onPreExecute for command 5; after a successful send it holds the worker for 5 s more.
	 */
	protected boolean amplitudeSample = false;

	public SendCommandTask(Handler handler, Context context, SerialReceiver receiver, int command, boolean showProgress) {
		super(handler, context, receiver);
		this.command = command;
		this.showProgress = showProgress;
		this.amplitudeSample = false;
    }

	// -2:expired, -1:failed to send, 0:succeed
	private int executeCommand(int command) {
		// Waits out any pending reply so that isReady() below reflects only this command.
		session.waitForCommand();
		// The stream is started only when missing, and IO modes load only if that start succeeds.
		if (reporter.getStream() == null && reporter.start(SessionManager.getInstance2().getMainPage().getUiHandler())) {
			reporter.loadIoModes();
		}
		
		errorCode = 0;
		int errMsgId;
		// Commands above 100 go through sendModbusCommand, the rest through sendCommand.
		if (command > 100) {
			errMsgId = reporter.sendModbusCommand(command);
		} else {
			errMsgId = reporter.sendCommand(command);
		}
		// A positive value is a string resource id; it is looked up only for the log, and a failed
		// lookup is ignored.
		if (errMsgId > 0) {
			Log.i("SendCommandTask", "executeCommand: Failed to send for command:" + command);
			try{
				String errMsg = context.getString(errMsgId);
				Log.i("SendCommandTask", "executeCommand: error msg is " + errMsg);
			} catch (Throwable e){
			}
			errorCode = errMsgId;
			return -1;
		}
		
		// wait for return packet, up to 30 seconds if finished is set, else 15 seconds
		int waitCount = 0;
		// Counts are 100 ms steps and the loop runs while waitCount is at most expire, so 150
		// means up to 151 sleeps, about 15.1 s; cancelling ends the wait early.
		int expire = finished ? 300 : 150;
		while (!reporter.getParser().isReady() && waitCount <= expire ) {
			SystemClock.sleep(100);
			waitCount += 1;
			if (cancelled) break;
		}
		Log.i("SendCommandTask", "execNiyaCommand:waitCount is :" + waitCount);
		if (reporter.getParser().isReady()) {
			return 0;
		}
		
		if (finished) {
			Log.i("SendCommandTask", "executeCommand:  expired.");
		}
		return -2;
    }
	
	@Override
	public boolean isScanning() {
	    return connected;
	}

	@Override
        public boolean isReady() { 
	    return disconnected;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		if (finished) Log.i("SendCommandTask", "actionGattDisconnected");
		disconnected = true;
	}

	@Override
	public void release() {
		connected = true;
		if (finished) Log.i("SendCommandTask", "actionGattConnected");
	}	
    
	protected boolean ensureConnected() {
        SessionManager.getInstance2().getCurrentPath();
		PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();
		String sensorMac = null;
		if (pointDef.getSensorMac() != null && !pointDef.getSensorMac().equals("")){
			sensorMac = pointDef.getSensorMac();
		}
		boolean reconnect = false;
		// Reconnect unless the SPP link is up and the value from getSppClient().f() equals
		// sensorMac ignoring case; a null sensorMac always forces a reconnect.
		if (!SessionManager.getInstance2().isSppConnected()) {
			reconnect = true;
		}else{
			String alreadyConnectMac = SessionManager.getInstance2().getSppClient().f();
			if (alreadyConnectMac == null || !alreadyConnectMac.equalsIgnoreCase(sensorMac)){
				reconnect = true;
			}
		}
		if (reconnect){
			Log.e("SendCommandTask", "reconnect======");
			try {
				disconnectSensor(); // in case of already connected
			} catch (Exception e1) {
				Log.e("SendCommandTask", "BLE Disconnect error:", e1);
			}

			try {
				Thread.sleep(600);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				Log.i("SendCommandTask", "try to connect to " + sensorMac);
				// Only a false return ends with false; an exception from connectSensor is printed
				// and the method still returns true.
				if (!connectSensor(sensorMac)) return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("SendCommandTask", "Connected to " + sensorMac);
		return true;
	}
	
	@Override
    protected String doInBackground(String... params) {
		
        BluetoothApp app = SessionManager.getInstance2();
		session = reporter.getParser();
		// finished, read from isShowOtherDevices(), doubles the reply timeout and turns on several
		// log lines.
		finished = app.isShowOtherDevices();
		Log.i("SendCommandTask", "SendCommandTask  start=== ");
		if (cancelled) {
			return "stop";
		}
		long start = new Date().getTime();
        if (!ensureConnected()) {
        	Message msg = new Message();
        	msg.what = 1021;
        	msg.obj = new Integer[]{command, StringResourceIds.unable_connect_to_sensor};
        	handler.sendMessage(msg);
        	return "error";
        }
        
        try {			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			Log.i("SendCommandTask", " connected,try to send command span is " + (new Date().getTime() - start)/1000 + " second");
			
			int sendResult = executeCommand(command);
			if (sendResult != 0){
				try {
					if (sendResult == -2){
						Message msg = new Message();
						msg.what = -2;
			        	msg.obj = command;
			        	handler.sendMessage(msg);
			        	Log.i("SendCommandTask", "send expired message to UI");
					} else if (sendResult == -1){
						Message msg = new Message();
						msg.what = -1;
			        	msg.obj = new Integer[]{command, errorCode};
			        	handler.sendMessage(msg);
			        	Log.i("SendCommandTask", "send message to UI");
					}
				} catch (Exception e0) {
				}
			}else{
	        	// Only for command 5: the extra 5 s delays onPostExecute, and with it the listener
	        	// removal and the dialog dismissal.
	        	if (this.amplitudeSample){
	        		SystemClock.sleep(5000);
	        	}
			}
			
			Log.i("SendCommandTask", " loop end span is " + (new Date().getTime() - start)/1000 + " second");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "success";
	}

	@Override
	protected void onPostExecute(String unused) {
		SessionManager.getInstance2().removeListener(this);
		Log.i("SendCommandTask", "SendCommandTask end==== ");
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void onPreExecute() {
		cancelled = false;
		String title = "";
		if (command == 5){
			title = context.getString(StringResourceIds.amplitude_sample);
			amplitudeSample = true;
		} else if (command == 6){
			title = context.getString(StringResourceIds.stop_sample);
		}
		if (showProgress){
			progressDialog = DialogHelper.showProgressDefaultMax(context, context.getString(StringResourceIds.sending_command, title));
		}
		SessionManager.getInstance2().addListener(this);
	}

	/**
	 * Only sets the flag; each wait loop notices it after its current sleep, so a connect or
	 * disconnect wait can run up to 500 ms longer.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Connect runs on the handler's thread while this thread polls every 500 ms for release() to
	 * set connected. After 80 polls (40 s) it posts connect once more and waits another 40 s.
	 * Cancelling ends the wait and returns false.
	 */
	protected boolean connectSensor(final String device) {
		// Cleared before posting so a callback from an earlier connection cannot end this wait.
		connected = false;
		handler.post(new Runnable(){

			@Override
			public void run() {
				SessionManager.getInstance2().connect(device);
			}
    		
    	});
		// wait up to 40s for the connection, retrying the connect once
		int waitCount = 0;
		boolean tryAgain = false;
		while (!connected) {
			SystemClock.sleep(500);
			waitCount += 1;
			// 40s
			if (waitCount > 80) {
				if (tryAgain) break;
				tryAgain = true;
				Log.i("SendCommandTask", "connect tryAgain");
				handler.post(new Runnable(){
					@Override
					public void run() {
						SessionManager.getInstance2().connect(device);
					}
		    		
		    	});
				
				waitCount = 0;
			}
			if (cancelled) return false;
		}
		// Only the second time-out leaves waitCount at 81 after the break; a connection made
		// earlier leaves it at 80 or less, because the first time-out reset it to 0.
		if (waitCount > 80) {
			Log.i("SendCommandTask", "connect retry > 80 times");
			return false;
		}
		return true;
	}
	
	/**
	 * Gives up at once if disconnectBluetooth returns false; otherwise waits until the stop()
	 * callback has come and isSppConnected is false, for at most 21 sleeps of 500 ms, about 10.5
	 * s. Nothing tells the caller which way it ended.
	 */
	protected void disconnectSensor() {
		int waitCount = 0;
		disconnected = false;
		if (!SessionManager.getInstance2().disconnectBluetooth()) {
			Log.i("SendCommandTask", "disconnect return false");
			return;
		}

		while (!disconnected || SessionManager.getInstance2().isSppConnected()) {
			SystemClock.sleep(500);
			waitCount += 1;
			// 10s
			if (waitCount > 20){
				Log.i("SendCommandTask", "disconnect retry > 20 times");
				break;
			}
			if (cancelled) break;
		}
		return;
	}

}
