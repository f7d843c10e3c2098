/*
 * Implements the byte-stream interface over a connection that SessionManager owns. Received chunks
 * are added by enqueueBytes and taken one at a time, oldest first, by a, c and pollBytes. g sends
 * through SessionManager.sendBytes. Queue access is synchronized, so one thread can fill the queue
 * while another drains it. Sending only proceeds after setConnected(true).
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;

import h.a.a.a.a;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executors;

public final class BluetoothStream implements a {
	/**
	 * ArrayDeque rejects null elements, so enqueueBytes(null) throws; 256 is only the starting
	 * capacity, not a limit.
	 */
	private final Queue<byte[]> pendingData;
	private String address;
	private static String TAG;
	/**
	 * In mode 1, a passes the bytes to an external formatter and appends a space; any other mode
	 * builds a String with the platform default charset.
	 */
	private byte outputMode = 2;
	private long bytesSent = 0L;
	private boolean connected = false;
	protected boolean debugLog = false;
	static {
		Executors.newFixedThreadPool(1);
		TAG = "BTSerialComm";
	}
	public BluetoothStream(String address) {
		BluetoothAdapter.getDefaultAdapter();
		this.pendingData = new ArrayDeque<>(256);
		this.address = address;
		this.debugLog = SessionManager.getInstance2().isDebugMode();
	}

	@Override
	public String a() {
		byte[] data = this.pollBytes();
		if (data != null) {
			if (1 == this.outputMode) {
				return h.a.a.c.a.a(data, data.length).concat(" ");
			} else {
				return new String(data);
			}
		} else {
			return null;
		}
	}
	@Override
	public void b(String address) {
		this.address = address;
	}
	@Override
	public byte[] c() {
		return this.pollBytes();
	}
	@Override
	public void d(byte mode) {
		this.outputMode = mode;
	}
	@Override
	public synchronized int e() {
		return this.pendingData.size();
	}
	@Override
	public String f() {
		return this.address;
	}
	@Override
	public int g(byte[] data) {
		return this.sendData(data);
	}
	@Override
	public void h(byte mode) {
	}
	protected final synchronized byte[] pollBytes() {
		// Returns null rather than throwing when empty, which lets a and c report "nothing
		// pending" as null.
		return !this.pendingData.isEmpty() ? this.pendingData.poll() : null;
	}
	protected int sendData(byte[] data) {
		if (debugLog) {
			android.util.Log.i(TAG, "Try to send data. mbConectOk is " + (this.connected ? "true" : "false"));
		}
		// Return values: -2 when not connected, -3 when sending throws, -4 when both attempts
		// fail, otherwise the number of bytes sent.
		if (this.connected) {
			if (debugLog) {
				android.util.Log.i(TAG, "send data begin " );
				int i = 0;
				String str = "";
				while (i < data.length) {// 转成12,4,8xx格式输出显示用
					str += Integer.toHexString(data[i] & 0xff);
					if (i < (data.length - 1))
						str += ",";
					i++;
				}
				android.util.Log.i(TAG, str);
			}

			try {
				// A refused send is retried once after a 4-second sleep on the calling thread, so
				// this method can block for about four seconds.
				if (!SessionManager.getInstance2().sendBytes(data)) {//send again after a pause
					try {
						Thread.sleep(4000L);
					} catch (Exception e) {

					}
					if (debugLog) {
						android.util.Log.i(TAG, " try to send data again " );
					}
					if (!SessionManager.getInstance2().sendBytes(data)) {
						return -4;
					}
				}
				this.bytesSent += (long) data.length;
				if (debugLog) {
					android.util.Log.i(TAG, "sent data length is " + data.length);
				}
				return data.length;
			} catch (Exception e) {
				android.util.Log.e(TAG, "sent data failed" , e);
				return -3;
			}
		} else {
			return -2;
		}
	}
	public synchronized void enqueueBytes(byte[] data) {
		this.pendingData.add(data);
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
