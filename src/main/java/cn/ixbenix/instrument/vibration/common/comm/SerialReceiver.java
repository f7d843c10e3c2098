/*
 * Moves bytes from the session's stream into the protocol parser through two background loops.
 * start fetches the stream and settings from SessionManager and runs ReceiveTask. Its
 * doInBackground copies each available chunk into a concurrent queue. parseLoop, submitted to its
 * own single-thread executor, feeds those bytes one at a time to VibrationProtocol. Finished
 * frames become messages to the UI handler, and commands 15 and 16 also pass the parser buffer to
 * the result handler. stop sets a flag that both loops check, so they exit at their next check.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;

import h.a.a.a.a;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialReceiver {
	private static String TAG = "CommByteStream";

	/**
	 * Checked by both loops between chunks and between bytes; stop sets it, and it is cleared when
	 * a new task is created or about to run.
	 */
	protected boolean stopped;
	Handler uiHandler, resultHandler;
	protected a stream = null;
	protected h.a.a.b.b protocolConfig = null;
	private boolean debugLog = false;
	private boolean extendedFrame = false;
	static {
		org.slf4j.LoggerFactory.getLogger(SerialReceiver.class);
	}
	/**
	 * Static, so every instance shares both modes; loadIoModes replaces a stored 0 with 2.
	 */
	public static byte inputMode = 2;
	public static byte outputMode = 2;
	VibrationProtocol parser;
	ReceiveTask receiveTask = null;
	/**
	 * Hands chunks from the receive loop to the parse loop; a concurrent queue lets both threads
	 * add and poll without a lock.
	 */
	private Queue<byte[]> pendingBytes = new ConcurrentLinkedQueue<>();
	private ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Static with one thread, so receive tasks from all instances run one after another; a second
	 * instance's task waits until the first loop exits.
	 */
	protected static ExecutorService receiveExecutor = Executors.newFixedThreadPool(1);
	public SerialReceiver() {
		new ArrayList<>();
		parser = new VibrationProtocol();
	}

	public void setResultHandler(Handler h) {
		resultHandler = h;
	}
	public void stop() {
		stopped = true;
	}
	/**
	 * Ids above 100 start a session with beginNiyaSession and send through
	 * sendModbusWithConnection; for id 5, sendCommand and sendModbusCommand end in the same calls.
	 */
	public int sendCommand(int cmdId) {
		// The id picks the encoder whichever name is called: 101 goes to Modbus, the rest to vendor.
		if (cmdId <= 100) return sendModbusCommand(cmdId);
		parser.beginNiyaSession(cmdId);
		return parser.sendModbusWithConnection(stream, cmdId);
	}
	public int sendModbusCommand(int cmdId) {
		// sendCommand only passes ids of 100 or less here, and this method only passes ids above
		// 100 back, so the two calls bounce at most once.
		if (cmdId > 100) return sendCommand(cmdId);
		parser.beginModbusSession(cmdId);
		return parser.sendNiyaCommand(stream, cmdId);
	}
	public VibrationProtocol getParser() {
		return parser;
	}
	public a getStream() {
		return stream;
	}
	public synchronized boolean start(Handler uiHandler)  {

		// The stream and settings are fetched only on the first start; later starts keep them even
		// if the session now holds another stream.
		if (stream == null) {
			stream = SessionManager.getInstance2().getSppClient();
			protocolConfig = SessionManager.getInstance2().settings;
		}
		debugLog = SessionManager.getInstance2().isDebugMode();
		extendedFrame = SessionManager.getInstance2().isExtendedFrame();
		this.uiHandler = uiHandler;
		parser.setConnection(stream);
		// A finished task cannot run again, so a start after stop() gets a new one.
		if (receiveTask == null || receiveTask.getStatus() == AsyncTask.Status.FINISHED) {
			stopped = false;
			receiveTask = new ReceiveTask();
		}
		// Without a stream no task runs and false is returned, though a new task may already have
		// been created and the stop flag cleared.
		if (stream != null) {
			// A task that is already running is left alone, so a repeated start only refreshes the
			// UI handler, the flags and the parser's connection.
			if (receiveTask.getStatus() != AsyncTask.Status.RUNNING) {
				Log.i(TAG, "receiveTask status is " + receiveTask.getStatus() + " try to start receiveTask==");
				receiveTask.executeOnExecutor(receiveExecutor);
			} else {
				Log.i(TAG, "==receiveTask status is " + receiveTask.getStatus() + "==");
			}
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Needs a successful start first, because protocolConfig and stream are null before then; a
	 * configured 0 becomes 2, while a configured 1 stays 1.
	 */
	public void loadIoModes()  {
		inputMode = (byte) protocolConfig.a("key_io_mode", "input_mode");
		if (inputMode == 0) {
			inputMode = 2;
		}
		outputMode = (byte) protocolConfig.a("key_io_mode", "output_mode");
		if (outputMode == 0) {
			outputMode = 2;
		}
		stream.d(inputMode);
		stream.h(outputMode);
	}


	private class ReceiveTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {

			stream.a();

			// Parsing runs on a separate thread, so slow decoding does not hold up reading; every
			// task run submits a new parseLoop.
			parseExecutor.submit(() -> {
				parseLoop();
			});

			if (debugLog) {
				android.util.Log.i(TAG, "===receiveTask start!!! ");
			}
			while (!stopped) {
				byte[] bytes = null;
				// When nothing is pending, the loop sleeps 20 ms instead of spinning; null or
				// empty chunks are dropped.
				if (stream.e() > 0) {
					bytes = stream.c();
					if (bytes != null && bytes.length != 0) {
						if (debugLog) {
							Log.e(TAG, "Rec len:" + bytes.length);
						}
						pendingBytes.add(bytes);
					}
				} else {
					SystemClock.sleep(20);
				}
			}
			return 2;
		}
		/**
		 * Ids above 100 go to checkReceiveResult and the rest to receiveAndDecode. A positive
		 * result is a string resource id: command_receive_less_data means more bytes are needed,
		 * and no message is sent. Any other positive id goes to the UI as what -3 with {command,
		 * errorCode}. A result of -1 sends what 0. Anything else sends the command itself, so a
		 * decoded 15 yields message 15.
		 */
		private void dispatchFrame(int command) {
			int errorCode;
			if (command > 100) {
				errorCode = parser.checkReceiveResult(command);
			} else {
				errorCode = parser.receiveAndDecode(command);
			}
			if (errorCode > 0) {
				if (errorCode == StringResourceIds.command_receive_less_data) {
					Log.i(TAG, "Receive less data , continue recieve process...:");
				} else {
					Message msg = new Message();
					msg.what = -3;
					msg.obj = new Integer[] { command, errorCode };
					uiHandler.sendMessage(msg);
				}
			} else if (errorCode == -1) {
				uiHandler.sendEmptyMessage(0);
			} else {
				uiHandler.sendEmptyMessage(command);
			}
		}
		private void parseLoop() {
			while (!stopped) {
				if (pendingBytes.isEmpty()) {
					SystemClock.sleep(20);
					continue;
				}
				byte[] bytes = pendingBytes.poll();
				if (bytes == null || bytes.length == 0) {
					continue;
				}
				// The decoder is chosen once per chunk from the parser's connection state, so a
				// change takes effect at the next chunk.
				if (parser.isNiyaConnected()) {
					//switch to vendor protocol
					int returnCommandId = -1;
					for (int i = 0; i < bytes.length; i++) {
						byte data = bytes[i];
						// extendedFrame is read at start and picks between the two vendor byte
						// decoders.
						if (extendedFrame) {
							returnCommandId = parser.receiveVibrationByte(data);
						} else {
							returnCommandId = parser.receiveNiyaByte(data);
						}
						// A value above -1 is a finished frame id and -2 resets the receive state;
						// other negatives mean the frame is still incomplete.
						if (returnCommandId > -1) {
							if (debugLog) {
								android.util.Log.i(TAG, "TEST_VENDOR_FRAME_Length returnCommandId  " + returnCommandId);
							}
							// A frame id that checkExpectedCommand maps to a negative value is
							// dropped by clearing the receive flag.
							int command = parser.checkExpectedCommand(returnCommandId);
							if (command >= 0) {
								dispatchFrame(command);
								// For 15 and 16 the message carries the buffer object taken from
								// niyaData, and resultHandler must be set before such frames
								// arrive.
								switch (command) {
									case 15:
									case 16:
										Message message = new Message();
										message.what = command;
										message.obj = parser.niyaData.getBuffer();
										resultHandler.sendMessage(message);
										break;
								}
							} else {
								parser.clearReceiveFlag();
							}
						} else if (returnCommandId == -2) {
							parser.clearReceiveFlag();
						}//else continue recieve process;
						// Checked after every byte, so a stop takes effect inside a long chunk and
						// the rest of that chunk is not parsed.
						if (stopped) {
							return;
						}
					}
				} else {
					//switch to modbus
					int returnCommandId = -1;
					for (int i = 0; i < bytes.length; i++) {
						byte data = bytes[i];
						returnCommandId = parser.receiveModbusByte(data);
						if (returnCommandId > -1) {
							if (debugLog) {
								android.util.Log.i(TAG, "TEST_MODBUS_FRAME_Length returnCommandId  " + returnCommandId);
							}
							int command = -1;
							// Only Modbus frame id 4 is handled, as command 101, so dispatchFrame
							// routes it to checkReceiveResult; any other finished id clears the
							// receive flag.
							switch (returnCommandId) {
								case 4:
									command = 101;
									break;
							}
							if (command >=0) {
								dispatchFrame(command);
							} else {
								parser.clearReceiveFlag();
							}
						}
						if (stopped) {
							return;
						}
					}
				}
			}
		}
		@Override
		public void onPostExecute(Integer status) {
			if (1 == status) {
				Log.i(TAG, "===receive finish because of connect lost. ");

			} else {
				Log.i(TAG, "===receive done========. ");
			}
		}
		@Override
		public void onPreExecute() {
			// Runs on the main thread before the background loop, so a stop that arrived between
			// creation and execution is undone.
			stopped = false;
		}

		@Override
		public void onProgressUpdate(String... value) {

		}
	}

}
