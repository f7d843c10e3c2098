package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import cn.ixbenix.instrument.vibration.common.CommonApplication;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SampleData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;

import g.b.a.b0.a;
import g.b.a.e_2;
import g.b.a.f_2;

import i.c.c;
import i.c.d_2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采样数据工具类
 */
public class SampleDataUtil {
	private static String TAG = "SampleDataUtil";
	public static c logger = d_2.i(SampleDataUtil.class);
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static int balancePlane = 0;  // 平衡平面标志

	private static DataInputStream inputStream;
	public static SamplePointData lastData;
	
	/**
	 * Reads the wave file for a stored sample into pointData and returns the same object, also
	 * cached in lastData. Read errors are logged and swallowed, so the result may hold channel
	 * rows from the database with partial or no trend data.
	 */
	public static SamplePointData loadWaveData(Context context, SamplePointData pointData, boolean onlyHead) {
		long sampleId = pointData.getId();
		String waveFileUrl = pointData.getFileName();
		VibrationDatabaseHelper databaseHelper = CommonApplication.getInstance2().getDatabaseHelper();
		new ArrayList<SampleChannelData>();
		List<SampleChannelData> channelList = databaseHelper.querySampleChannelDataBySampleId(sampleId); 
		pointData.getChannelDataList().clear();
		pointData.getChannelDataList().addAll(channelList);
		
		DataInputStream fin = null;
		
		FileInputStream fin2 = null;
		int sampleNum = 0;
		int fileVer = 1;
		
		try {
			File rootDir = Environment.getExternalStorageDirectory();
			File sampleLoc = new File(rootDir, CommonApplication.getInstance2().getSampleFolder());
	    	File dataFile = new File(sampleLoc, waveFileUrl);
			fin2 = new FileInputStream(dataFile);
			fin = new DataInputStream(fin2);
	    	

    		// Header layout, big-endian: 4 skipped bytes, 1 version byte, two skipped ints, 19
    		// one-byte name chars, a float speed and an int sample count, 40 bytes in all before
    		// the first channel block.
    		inputStream = fin;
    		@SuppressWarnings("unused")
			int tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		// Masking keeps the version in 0..255 even when the byte is negative.
    		fileVer = inputStream.readByte() & 0x00FF;
    		pointData.setFileVersion(fileVer);
    		tmp = inputStream.readInt();
    		tmp = inputStream.readInt();
    		StringBuilder name = new StringBuilder("");
    		int i = 0;
    		for (i = 0; i < 19; i++) {
    			char c = (char)(inputStream.readByte());
    			name.append(c);
    		}
    		float speed = inputStream.readFloat();
    		pointData.setKeySpeed(speed);
    		sampleNum = inputStream.readInt();
    		pointData.getChannelTrendList().clear();
    		// Channel blocks are read in database list order, and channels with measure type 4 or
    		// above are skipped without reading, so the file must hold blocks only for the other
    		// channels, in the same order.
    		for (SampleChannelData channel : pointData.getChannelDataList()) {
    			if (channel.getMeasureType() >= 4) {
    				continue;
    			}
    			SampleChannelTrend channelTrend = new SampleChannelTrend(channel.getChannelId());
    			channelTrend.initData(sampleNum);
    			channelTrend.setdXMax(pointData.getSampleFreq());
    			// Each block holds sampleNum floats of time data, so 1024 samples take 4096 bytes,
    			// and 8192 in version 2 files where a second run of sampleNum floats follows.
    			for (int j = 0; j < sampleNum; j++) {
    				try {
    					channelTrend.getM_pflSampleDataTCH()[j] = inputStream.readFloat();
    				} catch (Exception e) {
    					Log.i(TAG, "read file error at index " + j);
    					e.printStackTrace();
    					// A short file stops this channel early; entries not yet read keep
    					// whatever initData left there, and the next channel still tries to read.
    					break;
    				}
    				// Before version 2 the file holds no spectrum, so the time data is copied here
    				// and transformed in place after the stream is closed.
    				if(fileVer < 2) {
    					channelTrend.getM_pflSampleDataFCH()[j] = channelTrend.getM_pflSampleDataTCH()[j];
    				}
    			}

    			if(fileVer == 2) {
    				for (int j = 0; j < sampleNum; j++) {
    					try {
    						channelTrend.getM_pflSampleDataFCH()[j] = inputStream.readFloat();
    					} catch (Exception e) {
    						Log.i(TAG, "fileVer=2 read file error at index " + j);
    						e.printStackTrace();
    						break;
    					}
    				}
    			}

    			pointData.getChannelTrendList().add(channelTrend);
    		}
			
		} catch (IOException e) {
			Log.e("Sample", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the FileInputStream also ends reads through fin and the static
				// inputStream that wrap it.
				if (fin2 != null) {
					fin2.close();
				}
			} catch (IOException e) {
			}
		}
    	
		// FFT 
		if(fileVer < 2) {
			for (SampleChannelTrend channel : pointData.getChannelTrendList()) {
				SpectrumUtils.fft(channel.getM_pflSampleDataFCH(), sampleNum, 0, 1);
			}
		}

		lastData = pointData;
		return pointData;
		
	}

	/**
	 * 补全采样点缺少的位置编码和通道定义
	 * @param pointData
	 * @param databaseHelper
	 */
	public static void completePointInfo(SamplePointData pointData, VibrationDatabaseHelper databaseHelper) {
		String locationCode = pointData.getLocationCode();
		// A code is needed when it is null or empty; a channel needs its definition when its
		// direction is zero or negative.
		boolean needCode = !(locationCode != null && pointData.getLocationCode().length() > 0);
		boolean needChannelDef = false;
		for (SampleChannelData channel : pointData.getChannelDataList()) {
			if (channel.getDirection() <= 0) {
				needChannelDef = true;
				break;
			}
		}
		if (!needCode && !needChannelDef) {
			return;
		}
		PointDef pointDef = null;
		PathDef pathDef = CommonApplication.getInstance2().getCurrentPath();
		PointDef currentPoint = CommonApplication.getInstance2().getCurrentPoint();
		// Looks up the point first as the current point, then in the current path, then in the
		// database; if none is found nothing is changed.
		if (currentPoint.getId() != pointData.getPointId()) {
			for (int i = 0; i < pathDef.getPointList().size(); i++) {
				if (((PointDef) pathDef.getPointList().get(i)).getId() == pointData.getPointId()) {
					pointDef = (PointDef) pathDef.getPointList().get(i);
					break;
				}
			}
		} else {
			pointDef = currentPoint;
		}
		if (pointDef == null) {
			pointDef = databaseHelper.queryPointById(pointData.getPointId());
		}
		if (pointDef != null) {
			if (needCode) {
				// Falls back to the point name only when the code is null, so an empty code is
				// kept.
				pointData.setLocationCode(pointDef.getCode() == null ? pointDef.getName() : pointDef.getCode());
			}
			if (needChannelDef) {
				pointData.initChannelDef(databaseHelper, pointDef);
			}
		}
	}
	
	/**
	 * 将采样点数据转换为JSON字符串
	 * @param sampleData -- 采样点数据
	 * @return JSON字符串，失败时返回null
	 */
	public static String toJson(SamplePointData sampleData) {
		int index = 0;
		if (sampleData.getLocationCode() == null || sampleData.getLocationCode() != null && ("").equals(sampleData.getLocationCode())) {

			logger.info("writeToJsonFile","point code is null for pointId:" + sampleData.getPointId());
			
		}
		VibrationDatabaseHelper databaseHelper = CommonApplication.getInstance2().getDatabaseHelper();
		// A missing point or path row fails outside the try below, so it is not turned into a null
		// return.
		String pointName = databaseHelper.queryPointById(sampleData.getPointId()).getName();
		String pathName = databaseHelper.queryPathById(sampleData.getPathId()).getName();

		List<Object> sampLelist = new ArrayList<Object>();
		
		try {
			for (SampleChannelData chData : sampleData.getChannelDataList()) {
				if (chData.getChannelId() > 0 && chData.getId() > 0) {
					SampleData sampleItem = new SampleData();
					sampleItem.setClientPointID(sampleData.getPointId());
					sampleItem.setLocationCode(sampleData.getLocationCode());
					if (sampleData.getFileName() != null) {
						if((sampleData.getHasWave() == 1) && (chData.getChannelType() != 4)) {
							sampleItem.setAttachmentUrl(CommonApplication.getInstance2().getDeviceName() + '/' + sampleData.getFileName());
						} else {
							sampleItem.setAttachmentUrl(null);
						}
					}

                    sampleItem.setEquipName(pathName);
                    sampleItem.setLocationName(pointName);

					sampleItem.setSampleTime(sampleData.getSampleTime());
					sampleItem.setNotes(sampleData.getDescript());

					// index counts only exported channels; as a client id it starts at 0, and
					// after the increment it is the 1-based position used for the axis below.
					sampleItem.setClientDataId(index);
					index++;
					// Sample time in epoch milliseconds followed by the id as text, so time
					// 1700000000000 and id 42 give "170000000000042".
					sampleItem.setSamplePackageId(sampleData.getSampleTime().getTime() + String.valueOf(sampleData.getId()));

					sampleItem.setAlarmLineArr(new float[] {chData.getAlert(), chData.getDanger()});
					// Level 0 below alert, 1 from alert up to but not including danger, 2 at or
					// above danger; a NaN amplitude fails both tests and gets 2.
					if(chData.getAmp() < chData.getAlert()) {
						sampleItem.setAlertLevel(0);
					} else
					if(chData.getAmp() >= chData.getAlert() && chData.getAmp() < chData.getDanger()) {
						sampleItem.setAlertLevel(1);
					} else {
						sampleItem.setAlertLevel(2);
					}

					sampleItem.setChProperty(chData.getChannelType());

					sampleItem.setChType(chData.getChannelType());
					if (chData.getDirection() == 1) {
						sampleItem.setChannelInfo("x");
					} else if (chData.getDirection() == 2) {
						sampleItem.setChannelInfo("y");
					} else if (chData.getDirection() == 3) {
						sampleItem.setChannelInfo("z");
					}

					else if (chData.getDirection() > 0 && chData.getDirection() != 4) {
						sampleItem.setChannelInfo("x");
					} else if (sampleItem.getChType() >= 4) {
						sampleItem.setChannelInfo("t");
					} else {
						// Without a usable direction the axis follows position: the first exported
						// channel is x, the second y, the third z, and later ones get no axis.
						if (index == 1) {
							sampleItem.setChannelInfo("x");
						} else if (index == 2) {
							sampleItem.setChannelInfo("y");
						} else if (index == 3) {
							sampleItem.setChannelInfo("z");
						}
					}

					// Channel types below 4 never keep "t", and type 4 always ends as "t" whatever
					// its direction.
					if (sampleItem.getChType() < 4) {

						if (sampleItem.getChannelInfo() != null && sampleItem.getChannelInfo().equals("t")){
							if (index == 1) {
								sampleItem.setChannelInfo("x");
							} else if (index == 2) {
								sampleItem.setChannelInfo("y");
							} else if (index == 3) {
								sampleItem.setChannelInfo("z");
							}
						}
					} else if (sampleItem.getChType() == 4) {
						sampleItem.setChannelInfo("t");
					}

					sampleItem.setDataLength(sampleData.getSampleLen());

					sampleItem.setRangeHigh(chData.getFullScale());
					sampleItem.setRangeLow(0);
					sampleItem.setRev((int) sampleData.getRpm());
					sampleItem.setSampleFreq((int) sampleData.getSampleFreq());
					sampleItem.setSensitivity(chData.getSensitivity());
					sampleItem.setSourceType(CommonApplication.getInstance2().getSourceType());
					sampleItem.setUnitName(chData.getUnitName());
					sampleItem.setNumericalValue(chData.getAmp());
					sampleItem.setPower(sampleData.getPower());
					if(chData.getChannelType() < 4 || (chData.getChannelType() == 7)) {
						// Fifteen values: eight from the channel, then fixed values with 1 at
						// position 13.
						sampleItem.setVmArray(new float [] {
								chData.getPk(), chData.getPk2pk(), chData.getRMS(), chData.getMargin(), chData.getKurtosis(),
								chData.getX1(), chData.getX2(), chData.getX3(), 0f, 0f, 0f, 0f, 0f, 1f, 0f
						});
					}
					
					sampleItem.setCalParams(chData.getCalParams().trim());
					
					String info;
					// Measure types outside 1..5 leave the sample info unset.
					if (chData.getMeasureType() == 2) {
						info = DisplayConstants.PEAK;
						sampleItem.setSampleInfo(info);
					} else if (chData.getMeasureType() == 1) {
						info = DisplayConstants.PKPK;
						sampleItem.setSampleInfo(info);
					} else if (chData.getMeasureType() == 3) {
						info = DisplayConstants.RMS;
						sampleItem.setSampleInfo(info);
					} else if (chData.getMeasureType() == 4) {
						info = DisplayConstants.TEMPERATURE;
						sampleItem.setSampleInfo(info);
					} else if (chData.getMeasureType() == 5) {
						info = DisplayConstants.BATTERY_REMAINING;
						sampleItem.setSampleInfo(info);
					}
					sampLelist.add(sampleItem);
				}
			}

			f_2 gsonBuilder = new f_2();
			gsonBuilder.c("yyyy-MM-dd HH:mm:ss");
			e_2 gson = gsonBuilder.b();
			
			String jsonSampSqlite = gson.r(sampLelist, new a<List<SampleData>>() {}.getType());
			
			String jsonSamp = gson.r(sampLelist, new a<List<SampleData>>() {}.getType());
			return jsonSamp;

		} catch (Exception e) {
			String error = "writeToJsonFile: " + e;
			Log.e(TAG, e.getMessage(), e);
			return null;
		}

	}

	public static String saveSamplePointNoWave(VibrationDatabaseHelper databaseHelper, SamplePointData pointData) {
		Long id = pointData.getId();
		String samplePointSrv = null;
		List<SampleChannelData> channelDataList = pointData.getChannelDataList();

		// A negative id means the point is not stored yet. If the insert returns a negative id,
		// null is returned and the point keeps its old id.
		if (id < 0) {
			if(pointData.getSampleTime() == null) {
				pointData.setSampleTime(new Date());
			}
			long newId = databaseHelper.insertSamplePointData(pointData);
			if (newId >= 0) {
				// Only enabled channels are inserted, but on update every channel is updated.
				for (SampleChannelData channelData : channelDataList) {
					if (channelData.isEnabled()) {
						channelData.setId(databaseHelper.insertSampleChannelData(channelData, newId));
					}
					
				}
				pointData.setId(newId);
				samplePointSrv = String.valueOf(newId);
			}
			
		} else {
			databaseHelper.updateSamplePointData(pointData);
			for (SampleChannelData channelData : channelDataList) {
				databaseHelper.updateSampleChannelData(channelData);
			}
			
			// The modified flag is cleared only on the update path.
			pointData.setModified(false);
			samplePointSrv = String.valueOf(pointData.getId());
		}
		
		return samplePointSrv;
	}
	
	/**
	 * 
	 * @param databaseHelper
	 * @param pointData
	 * @param needWaveFile
	 * @return 波形文件名，未保存波形时为"none"，插入失败时为null
	 */
	public static String saveSamplePoint(VibrationDatabaseHelper databaseHelper, SamplePointData pointData, boolean needWaveFile) {
		String wavePath = null;
		
		Long id = pointData.getId();
		boolean needSaveWave = false;

		if (id < 0) {
			List<SampleChannelData> channelDataList = pointData.getChannelDataList();
			if(pointData.getSampleTime() == null) {
				pointData.setSampleTime(new Date());
			}
			long newId = databaseHelper.insertSamplePointData(pointData);
			if (newId >= 0) {
				pointData.setId(newId);
				for (SampleChannelData channelData : channelDataList) {
					if (channelData.isEnabled()) {
						channelData.setId(databaseHelper.insertSampleChannelData(channelData, newId));
					}
				}
				pointData.setId(newId);

				if (needWaveFile) {
					for (SampleChannelData channelData : pointData.getChannelDataList()) {
						if (channelData.isEnabled() 
								&& (channelData.getChannelType() < 4)) {
							needSaveWave = true;
							break;
						}
					}
				}
				
				if (needSaveWave) {
					// 返回文件名
					pointData.prepareWaveFileName();
					wavePath = writeToFile(pointData);
					databaseHelper.updateSamplePointFileName(newId, pointData.getFileName());
				} else {
					wavePath = "none";
					Log.i(TAG, "Not save wave file for other type sensor.");
					logger.info("Not save wave file for other type sensor.");
				}
			}
			
		} else {
			List<SampleChannelData> channelDataList = pointData.getChannelDataList();
			databaseHelper.updateSamplePointData(pointData);
			for (SampleChannelData channelData : channelDataList) {
				databaseHelper.updateSampleChannelData(channelData);
			}
			
			pointData.setModified(false);
			wavePath = "none";
		}
		
		return wavePath;
	}

	//	导出点检数据生成wave文件
	public static String saveWaveFile(VibrationDatabaseHelper databaseHelper, SamplePointData samplePoint, long idBuf) {

		Long id = idBuf;
		String wavePath = null;
		boolean needSaveWave = false;
		

		// A negative id returns null without writing anything.
		if (id >= 0) {

			// Unlike saveSamplePoint, any enabled channel triggers the wave file, whatever its
			// type.
			for (SampleChannelData channelData : samplePoint.getChannelDataList()) {
				if (channelData.isEnabled()) {

					needSaveWave = true;

					break;
				}
			}

			if (needSaveWave) {

				wavePath = writeToFile(samplePoint);

				// With a description both the file name and the description are updated, otherwise
				// only the file name.
				if(samplePoint.getDescript() != null) {
					databaseHelper.updateSamplePointFileAndDescript(id, samplePoint.getFileName(), samplePoint.getDescript());
				} else {
					databaseHelper.updateSamplePointFileName(id, samplePoint.getFileName());
				}

			} else {
				wavePath = "none";
				Log.i(TAG, "Not save wave file for other type sensor.");
				logger.info("Not save wave file for other type sensor.");
			}

		}

		return wavePath;
	}

}
