package cn.ixbenix.instrument.vibration.common.sample;
import android.os.Environment;
import android.util.Log;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.BooleanResultObj;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SampleData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SampleDataUtil {

	private static String TAG = "SampleDataUtil";

	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SamplePointData lastData = null;
	public static Logger logger = LoggerFactory.getLogger(SampleDataUtil.class);
	private static int balancePlane = 0;

	public static BooleanResultObj writeToJsonFile(SamplePointData spd, JsonWriter writer) {
		if (spd.getLocationCode() == null || (spd.getLocationCode() != null && "".equals(spd.getLocationCode()))) {
			logger.info("writeToJsonFile", "point code is null for pointId:" + spd.getPointId());
		}

		VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();
		String pointName = db.queryPointById(spd.getPointId()).getName();
		String equipName = db.queryPathById(spd.getPathId()).getName();

		List<SampleData> sampleList = new ArrayList<SampleData>();
		try {
			int chIndex = 0;
			for (SampleChannelData item : spd.getChannelDataList()) {
				// Channels with a non-positive channel id or id are dropped, and chIndex counts
				// only the channels that are kept.
				if (item.getChannelId() <= 0 || item.getId() <= 0) {
					continue;
				}
				SampleData sampleData = new SampleData();
				sampleData.setClientPointID(spd.getPointId());
				sampleData.setLocationCode(spd.getLocationCode());
				// The attachment URL is only set when a file name exists and the point has a wave.
				// Channel type 4 never gets one.
				if (spd.getFileName() != null) {
					if (spd.getHasWave() == 1 && item.getChannelType() != 4) {
						sampleData.setAttachmentUrl(SessionManager.getInstance().getWaveUrlPrefix() + "/" + spd.getFileName());
					} else {
						sampleData.setAttachmentUrl(null);
					}
				}
				sampleData.setEquipName(equipName);
				sampleData.setLocationName(pointName);
				sampleData.setSampleTime(spd.getSampleTime());
				sampleData.setNotes(spd.getDescript());

				// client data id is zero-based, while the channel position below counts from 1
				sampleData.setClientDataId(chIndex);
				// After this increment chIndex is the kept channel's 1-based position, which the
				// x/y/z fallback below uses.
				chIndex++;
				// This is string concatenation, not addition. Time 1000 ms and id 12 give
				// "100012".
				sampleData.setSamplePackageId(spd.getSampleTime().getTime() + String.valueOf(spd.getId()));

				sampleData.setAlarmLineArr(new float[]{item.getAlert(), item.getDanger()});
				// Level 0 is below alert, 1 is from alert up to but not including danger, and 2 is
				// danger and above. With alert 4.5 and danger 7.1, an amp of 5 gives 1.
				if (item.getAmp() < item.getAlert()) {
					sampleData.setAlertLevel(0);
				} else if (item.getAmp() >= item.getAlert() && item.getAmp() < item.getDanger()) {
					sampleData.setAlertLevel(1);
				} else {
					sampleData.setAlertLevel(2);
				}
				sampleData.setChProperty(item.getChannelType());

				sampleData.setChType(item.getChannelType());

				// Directions 1, 2 and 3 map to x, y and z, and any other positive direction except
				// 4 maps to x. Otherwise channel types 4 and above get t and the rest fall back to
				// their position.
				if (item.getDirection() == 1) {
					sampleData.setChannelInfo("x");
				} else if (item.getDirection() == 2) {
					sampleData.setChannelInfo("y");
				} else if (item.getDirection() == 3) {
					sampleData.setChannelInfo("z");
				} else {
					if (item.getDirection() > 0 && item.getDirection() != 4) {
						sampleData.setChannelInfo("x");
					} else {
						if (sampleData.getChType() >= 4) {
							sampleData.setChannelInfo("t");
						} else {
							if (chIndex == 1) {
								sampleData.setChannelInfo("x");
							} else if (chIndex == 2) {
								sampleData.setChannelInfo("y");
							} else if (chIndex == 3) {
								sampleData.setChannelInfo("z");
							}
						}
					}
				}

				if (sampleData.getChType() < 4) {
					if (sampleData.getChannelInfo() != null
							&& sampleData.getChannelInfo().equals("t")) {
						if (chIndex == 1) {
							sampleData.setChannelInfo("x");
						} else if (chIndex == 2) {
							sampleData.setChannelInfo("y");
						} else if (chIndex == 3) {
							sampleData.setChannelInfo("z");
						}
					}

				} else if (sampleData.getChType() == 4) {
					sampleData.setChannelInfo("t");
				}

				sampleData.setDataLength(spd.getSampleLen());
				sampleData.setRangeHigh(item.getFullScale());
				sampleData.setRangeLow(0);
				sampleData.setRev((int) spd.getRpm());
				sampleData.setSampleFreq((int) spd.getSampleFreq());
				sampleData.setSensitivity(item.getSensitivity());
				sampleData.setSourceType(SessionManager.getInstance().getSourceType());
				sampleData.setUnitName(item.getUnitName());
				sampleData.setNumericalValue(item.getAmp());
				sampleData.setPower(spd.getPower());
				// Only channel types below 4 and type 7 carry the 15-value array.
				if(item.getChannelType()<4 || item.getChannelType()==7) {
					sampleData.setVmArray(new float[]{item.getPk(), item.getPk2pk(), item.getRMS(),
							item.getMargin(), item.getKurtosis(), item.getX1(),item.getX2(),item.getX3(),
							0,0,0,0,0,1,0
					});
				}
				sampleData.setCalParams(item.getCalParams().trim());
				if (item.getMeasureType() == 2) {
					sampleData.setSampleInfo(DisplayConstants.PEAK);
				} else if (item.getMeasureType() == 1) {
					sampleData.setSampleInfo(DisplayConstants.PKPK);
				} else if (item.getMeasureType() == 3) {
					sampleData.setSampleInfo(DisplayConstants.RMS);
				} else if (item.getMeasureType() == 4) {
					sampleData.setSampleInfo(DisplayConstants.TEMPERATURE);
				} else if (item.getMeasureType() == 5) {
					sampleData.setSampleInfo(DisplayConstants.BATTERY_REMAINING);
				}
				sampleData.setVersion(spd.getFileVersion());
				sampleList.add(sampleData);
			}

			GsonBuilder gb = new GsonBuilder();
			gb.setDateFormat("yyyy-MM-dd HH:mm:ss");
			Gson gson = gb.create();

			Type listType = new TypeToken<List<SampleData>>() {
			}.getType();
			gson.toJson(sampleList, listType, writer);
			writer.flush();

			return new BooleanResultObj(true, "");
		} catch (IOException e) {
			Log.e("writeToJsonFile", e.toString());
			e.printStackTrace();
			return new BooleanResultObj(false, "writeToJsonFile: " + e);
		} catch (Exception e) {
			e.printStackTrace();
			return new BooleanResultObj(false, "writeToJsonFile: " + e);
		} finally {
			// The writer is always closed, including on success, so callers cannot write to it
			// afterwards. Close errors are ignored.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Throwable e) {

			}
		}
	}

	public static String writeToFile(SamplePointData data) {
		DataOutputStream dos = null;
		FileOutputStream fos = null;
		FileChannel fileChannel = null;
		FileLock fileLock = null;
		try {

			if (data.getFileName() == null) {
				data.prepareWaveFileName();
			}
			String fileName = data.getFileName();

			File sdCardFile = Environment.getExternalStorageDirectory();
			File destDir = new File(sdCardFile, SessionManager.getInstance().getWaveDirName());
			if (!destDir.exists()) {
				if (!destDir.mkdirs()) {
					Log.e(TAG, "Directory not created");
					return null;
				}
			}
			File outputFile = new File(destDir, fileName);

			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}

			fos = new FileOutputStream(outputFile);
			fileChannel = fos.getChannel();

			// 尝试获取文件的独占锁
			fileLock = fileChannel.tryLock();
			// tryLock returns null when another process holds an overlapping lock, and the write
			// is abandoned.
			if (fileLock == null) {
				Log.e(TAG, "无法获取文件锁，文件可能正在被其他进程写入");
				return null;
			}

			dos = new DataOutputStream(fos);

			// File layout, all multi-byte values big-endian: four 0xFF marker bytes, the version
			// byte, pathId, pointId, the sample-time text with no length prefix (one byte per
			// char), keySpeed, sampleLen, then each enabled channel's waveform and optional
			// spectrum as sampleLen floats apiece.
			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(data.getFileVersion());
			dos.writeInt(data.getPathId());
			dos.writeInt(data.getPointId());
			dos.writeBytes(data.getStrSampleTime());
			int timeLen = data.getStrSampleTime().length();
			dos.writeFloat(data.getKeySpeed());
			dos.writeInt(data.getSampleLen());
			int sampleLen = data.getSampleLen();
			for (SampleChannelData item : data.getChannelDataList()) {
				if (!item.isEnabled()) {
					continue;
				}
				for (int i = 0; i < data.getChannelTrendList().size(); ++i) {
					SampleChannelTrend tmpChannelTrend = data.getChannelTrendList().get(i);
					Log.e(TAG, "writeToFile: "+item.getChannelId()+" "+tmpChannelTrend.getM_pflSampleDataTCH().length );
					// Only the first trend with a matching channel id is written, because of the
					// break below. An enabled channel with no matching trend adds no bytes, so
					// readers cannot rely on position to tell channels apart.
					if (tmpChannelTrend.getChannelId() == item.getChannelId()) {
						for (int j = 0; j < sampleLen; ++j) {

							// ByteBuffer defaults to big-endian, so these four bytes match what
							// dos.writeFloat would write.
							byte[] bb = ByteBuffer.allocate(4).putFloat(tmpChannelTrend.getM_pflSampleDataTCH()[j]).array();
							dos.writeByte(bb[0]);
							dos.writeByte(bb[1]);
							dos.writeByte(bb[2]);
							dos.writeByte(bb[3]);
						}

						// 如果后续需要频谱 则写入
						if ((data.getFileVersion() & 0xFF) == 0x10) {
							// 不写频谱
						} else {
							// The spectrum is skipped only when the low byte of the version is
							// 0x10. Readers must check the same byte to know whether each
							// channel's block is 1 or 2 times sampleLen floats.
							for (int j = 0; j < sampleLen; ++j) {
								byte[] bb = ByteBuffer.allocate(4).putFloat(tmpChannelTrend.getM_pflSampleDataFCH()[j]).array();
								dos.writeByte(bb[0]);
								dos.writeByte(bb[1]);
								dos.writeByte(bb[2]);
								dos.writeByte(bb[3]);
							}
						}
						break;
					}
				}
			}
			dos.flush();

			// Returns the absolute path on success and null on any failure.
			return outputFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e("Sample", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The lock is released before the channel is closed, since releasing a lock on a
			// closed channel throws.
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException e) {
					Log.e(TAG, "无法释放文件锁", e);
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					Log.e(TAG, "无法关闭DataOutputStream", e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "无法关闭FileOutputStream", e);
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
					Log.e(TAG, "无法关闭FileChannel", e);
				}
			}
		}
		return null;
	}

}
