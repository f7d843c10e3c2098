package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.CommonApplication;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import i.c.c;
import i.c.d_2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleDataUtil {
	
	/**
	 * Holds the latest result of either read method, including a partly filled one after an error.
	 */
	public static SamplePointData lastSampleData ;
	
	
	/**
	 * Reads, all little-endian, one command byte, one meta byte, then per enabled and
	 * sample-enabled channel either 13 floats or a 2-byte temperature, then a 2-byte power value.
	 * Any exception, such as running out of bytes, is logged and a partly filled result is
	 * returned.
	 */
	public static SamplePointData readSample(ByteBuffer inByteBuffer,PointDef pointDef,int pathId,int measeureId,Context mContext,int yOffset,byte compositeType){
		CommonApplication.getInstance2().isDebug();
		SamplePointData samplePointData = null;
		Date currDate = new Date();
		try {
			samplePointData = new SamplePointData();	
			samplePointData.init();
			samplePointData.setPathId(pathId);
			Log.i("Sample", "pathId is " + String.valueOf(pathId));

			
			/* 设置采样点ID */
			long id = pointDef.getId();
			samplePointData.setPointId((int)id);
			Log.i("Sample", "pointId is " + String.valueOf(id));
			
			/* 设置测量时间 */
			Date sampleDate = new Date();


			samplePointData.setSampleLen(pointDef.getSampleNum());
			samplePointData.setSampleFreq(pointDef.getRealSampleFreq());
			samplePointData.setRpm(pointDef.getRpm());
			samplePointData.setSampleTime(sampleDate);
			samplePointData.initData(pointDef.getSampleNum());
			
			samplePointData.setHasWave(0);
			samplePointData.initChannelDef(CommonApplication.getInstance2().getChannelContext(), pointDef);

			float[] xFreqResult = {0.f,0.f,0.f,0.f,0.f,0.f,0.f,0.f,0.f};

			// high bit: command type, low seven bits: channel count
			byte commandByte = inByteBuffer.get();
			// The mask leaves commandType as either 0x80 or 0, even though the byte is
			// sign-extended. The loop walks the point's channel list, and chCnt and metaNum are
			// only logged.
			int commandType =  commandByte&0x80;
			byte chCnt =(byte)( commandByte&0x7f);
			Log.i(TAG, "===Decode_NIYA_Command_8+chNum is "+chCnt);
			byte metaNum = inByteBuffer.get();
			Log.i(TAG, "===Decode_NIYA_Command_8+dataLenofCh is "+metaNum);
			boolean first_channel = true;
			float[] res = { 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f,0.f };
			for (int i = 0; i < pointDef.getChannelList().size(); i++) {
				if (!pointDef.getChannelList().get(i).isEnabled()
						|| !pointDef.getChannelList().get(i).isSampleEnable()
						)
					continue;
			
				ChannelDef channelDef = pointDef.getChannelList().get(i);
				SampleChannelData channelData = samplePointData
						.getChannelDataList().get(i);
				channelDef.getName();
				
				if (channelDef.getMeasureType() < 4){
					
					//四个量的计算
					{
						
						// Bits 0, 1 and 2 of compositeType mark channels 0, 1 and 2 as "Invalid".
						// Their values are still read so the buffer stays in step for the next
						// channel.
						if (i==0&&(compositeType&1)>0 ||i==1&&(compositeType&2)>0 ||i==2&&(compositeType&4)>0){
							channelData.setCalParams("Invalid");
						}
						
						// get PK
						byte[] pkBuff = new byte[] { inByteBuffer.get(),
								inByteBuffer.get(), inByteBuffer.get(),
								inByteBuffer.get() };
						float pk = 0;
						pk = ByteBuffer.wrap(pkBuff, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						channelData.setPk(pk);
						// Peak-to-peak is derived as twice the peak, so 1.5 gives 3.0.
						channelData.setPk2pk(2 * pk);
						Log.i(TAG, "pk:" + pk);

						// get RMS
						byte[] rmsBuff = new byte[] { inByteBuffer.get(),
								inByteBuffer.get(), inByteBuffer.get(),
								inByteBuffer.get() };
						float rms = 0;
						rms = ByteBuffer.wrap(rmsBuff, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						channelData.setRMS(rms);
						Log.i(TAG, "rms:" + rms);

						// get Kur
						byte[] KurBuff = new byte[] { inByteBuffer.get(),
								inByteBuffer.get(), inByteBuffer.get(),
								inByteBuffer.get() };
						float kur = 0;
						kur = ByteBuffer.wrap(KurBuff, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						channelData.setKurtosis(kur);
						Log.i(TAG, "kur:" + kur);

						// get Mar
						byte[] MarBuff = new byte[] { inByteBuffer.get(),
								inByteBuffer.get(), inByteBuffer.get(),
								inByteBuffer.get() };
						float mar = 0;
						mar = ByteBuffer.wrap(MarBuff, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						channelData.setMargin(mar);
						Log.i(TAG, "mar:" + mar);
					}

					for (int j = 0; j < 9; j++) {
						byte[] buff = new byte[] { inByteBuffer.get(),
								inByteBuffer.get(), inByteBuffer.get(),
								inByteBuffer.get() };
						float num = 0;

						num = ByteBuffer.wrap(buff, 0, 4)
								.order(ByteOrder.LITTLE_ENDIAN).getFloat();
						res[j] = num;
						xFreqResult[j] = num;
					}
					channelData.setxFreqResult(xFreqResult);
					
					channelData.setX1(res[0]);
					channelData.setX2(res[1]);
					channelData.setX3(res[2]);

					float amp = 0;

					// Type 1 uses peak-to-peak, type 2 peak and type 3 RMS. Any other type leaves
					// amp at 0.
					switch (channelDef.getMeasureType()) {
					case 1:
						amp = channelData.getPk2pk();
						break;
					case 2:
						amp = channelData.getPk();
						break;
					case 3:
						amp = channelData.getRMS();
						break;
					default:
						break;
					}
					
					channelData.setAmp(amp);
					channelData.setUnitName(channelDef.getUnitName());
					channelData.setChannelId((int) channelDef.getId());

					// The direction is clamped to 0..3 to index AXIS_NAMES, so direction 0 maps to
					// 0 and direction 7 maps to 3.
					int dirIndex = channelData.getDirection()-1;
					if (dirIndex<0)dirIndex = 0;
					if (dirIndex>3)dirIndex = 3;
					String dir = DisplayConstants.AXIS_NAMES[dirIndex];

					pointDef.setLastSampleTime(currDate);
					
					// The point keeps the largest channel amplitude and its unit. The display text
					// is "axis:value" pairs joined by spaces, in channel order.
					if (first_channel) {
						pointDef.setAmp(amp);
						pointDef.setUnitName(channelData.getUnitName());

						String amp_S = NumberUtil.getFormatValue(2, amp);  

						samplePointData.setDisplayValue(dir + ":" + amp_S);
						first_channel = false;
					} else {
						if (pointDef.getAmp() < amp){
							pointDef.setAmp(amp);
							pointDef.setUnitName(channelData.getUnitName());
						}

						String amp_S =NumberUtil.getFormatValue(2, amp);
						samplePointData.setDisplayValue(samplePointData.getDisplayValue()+ " " + dir + ":" + amp_S);
					}
					
					// 每个channel的报警
					if (channelDef.getDanger() > channelDef.getAlert()) {
						if (amp >= channelDef.getDanger()) {
							channelData.setUrgency(2);
						} else if (amp >= channelDef.getAlert()) {
							channelData.setUrgency(1);
						} else {
							channelData.setUrgency(0);
						}
					} else {
						if (amp <= channelDef.getDanger()) {
							channelData.setUrgency(2);
						} else if (amp <= channelDef.getAlert()) {
							channelData.setUrgency(1);
						} else {
							channelData.setUrgency(0);
						}
					}

					// A changed level is copied to the channel and its hold count restarts at 1.
					// With an unchanged level, a hold count of 1 or 2 re-applies the same level
					// and writes the count back unchanged.
					if (channelDef.getUrgency()!=channelData.getUrgency()){
							Log.i(TAG, "channelDef.getUrgency() != channelData.getUrgency()");
							channelDef.setUrgency(channelData.getUrgency());
							channelDef.setAlarmStatusHoldTimes(1);
					}else{
						int currHoldTimes = channelDef.getAlarmStatusHoldTimes();
						if(currHoldTimes>=1){
							if (currHoldTimes<3){
								channelDef.setUrgency(channelData.getUrgency());
							}
							channelDef.setAlarmStatusHoldTimes(currHoldTimes);
						}
					}
					
					channelData.setMeasureType(channelDef.getMeasureType());
				} else if (commandType==0x80) {
							byte[] mixBuff = new byte[] { inByteBuffer.get(),
									inByteBuffer.get() };
							int mix = 0;
	
							mix = ByteBuffer.wrap(mixBuff, 0, 2)
									.order(ByteOrder.LITTLE_ENDIAN).getShort();
							float amp = 0;
							// The signed short is in tenths, so 253 gives 25.3 and -12 gives -1.2.
							amp = (float) (mix * 0.1);
							channelData.setAmp(amp);
							channelData.setMeasureType(4);
							channelData.setUnitName(channelDef.getUnitName());
							Log.i(TAG, "temp:" + amp);
					
				}
			} // end of for loop
			// Power follows all channel data, so it is only correct if every channel above
			// consumed exactly its bytes.
			byte[] pbuff = new byte[] { inByteBuffer.get(), inByteBuffer.get() };
			short power = 0;
			power = ByteBuffer.wrap(pbuff, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
			samplePointData.setPower(power);
			Log.i(TAG, "power:" + power);
			long latestDateLong = 0;
			long typeDateLong = 0;
			// The base time is set on first use to 1980-01-01 in the default time zone. If parsing
			// fails it stays 0 and the next call retries.
			if (lastAlarmBaseTime<=0){
				try {
					typeDateLong =  dateFormat.parse("1980-01-01 00:00:00").getTime();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.toString());
				}
				lastAlarmBaseTime = typeDateLong;
			}
			
			// A negative last alarm status means none is recorded yet, so the current time and
			// status 0 are stored.
			if (pointDef.getLastAlarmStatus()<0){
				pointDef.setLastAlarmTime(currDate);
				pointDef.setLastAlarmStatus(0);
			}else if(pointDef.getLastAlarmTime()!=null){
				latestDateLong = pointDef.getLastAlarmTime().getTime();
				// the order against the base time is not used further
				int alarmTimeOrder = latestDateLong < lastAlarmBaseTime ? -1 : (latestDateLong == lastAlarmBaseTime ? 0 : 1);
			}
			// The point's urgency is reset to 0 here whatever the channels reported.
			pointDef.setUrgency(0);
			pointDef.setDisplayValue(samplePointData.getDisplayValue());
			
		} catch (Exception e) {
            Log.e(TAG, "", e);
			e.printStackTrace();
		} finally{
		// Clearing runs even after a failure. It resets position and limit for reuse, and the next
		// read starts at byte 0.
		if (inByteBuffer!=null)
			inByteBuffer.clear();
		}
		lastSampleData = samplePointData;
		return samplePointData;
	}

	/**
	 * Stays 0 until readSample first runs, then holds the 1980 base time in milliseconds.
	 */
	private static long lastAlarmBaseTime ;
	/**
	 * Pk and RMS arrays are indexed by channelNum, which counts only processed channels. Index 0
	 * is the first enabled channel, not channel 0. All non-vibration channels share one
	 * temperature value.
	 */
	public static SamplePointData readContinuousSample(MeasureSettings measureSettings,PointDef pointDef,int pathId,int measeureId,Context mContext) {
		boolean isDebug = CommonApplication.getInstance2().isDebug();
		SamplePointData samplePointData = null;
		boolean alarmStatusChanged = false;
		try {
			samplePointData = new SamplePointData();
			samplePointData.init();
			samplePointData.setPathId(pathId);
			Log.i("Sample", "====readForContinousSample pathId is " + String.valueOf(pathId));

			
			/* 设置采样点ID */
			long id = pointDef.getId();
			samplePointData.setPointId((int)id);
			Log.i("Sample", "pointId is " + String.valueOf(id));
			
			/* 设置测量时间 */
			Date sampleDate = new Date();

			samplePointData.setSampleLen(pointDef.getSampleNum());
			samplePointData.setSampleFreq(pointDef.getSampleFreq());
			samplePointData.setRpm(pointDef.getRpm());
			samplePointData.setSampleTime(sampleDate);
			samplePointData.initData(pointDef.getSampleNum());
			
			samplePointData.setHasWave(0);
			samplePointData.initChannelDef(CommonApplication.getInstance2().getChannelContext(), pointDef);
			
			boolean first_channel = true;
			int channelNum = 0;
			int pathUrgency = 0;
			for (int i = 0; i < pointDef.getChannelList().size(); i++) {
				if (!pointDef.getChannelList().get(i).isEnabled()
						)
					continue;
				
				if(samplePointData.getChannelTrendList().size()<i){
					continue;
				}
				
				pointDef.setLastSampleTime(sampleDate);
				
				ChannelDef channelDef =  pointDef.getChannelList().get(i);
				SampleChannelData channelData = samplePointData.getChannelDataList().get(i);
				
				float result = 0  ;
				if (channelDef.getMeasureType() < 4) {
					float amp = 0 ;
					amp = measureSettings.getPkValues()[channelNum];
					channelData.setPk(amp);
					channelData.setPk2pk(amp * 2);
					channelData.setRMS(measureSettings.getRmsValues()[channelNum]);
					channelData.setVarA(1);
					channelData.setVarB(0);
					switch (channelDef.getMeasureType()) {
					case 1:
						result = channelData.getPk2pk();
						break;
					case 2:
						result = channelData.getPk();
						break;
					case 3:
						result = channelData.getRMS();
						break;
					default:
						break;
					}
					if (isDebug)
						Log.i("SampledataUtil","amp is " + String.valueOf(result)+" last :"+channelDef.getAmp() + " ==gap is " + (result-channelDef.getAmp()));
				} else {
					result = measureSettings.getTemperature() ;
				}

				// average with the previous value once one is known
				if(channelDef.getAmp() > -1)
					result = (float) ((channelDef.getAmp()+result) * 0.5);

				if (isDebug)
					Log.i("SampledataUtil", "==result amp is " + result);
				
				// The stored amplitude is the average with the previous one, so 2.0 before and 4.0
				// now give 3.0. channelDef.setAmp feeds this into the next call.
				channelData.setAmp(result);
				channelData.setUnitName(channelDef.getUnitName());
				channelData.setChannelId((int) channelDef.getId());
				channelDef.setAmp(result);

				int dir = channelData.getDirection()-1;
				if (dir<0)dir = 0;
				if (dir>3)dir = 3;
				
				if (first_channel) {
					
					pointDef.setAmp(result);
					pointDef.setUnitName(channelData.getUnitName());
					samplePointData.setDisplayValue( DisplayConstants.AXIS_NAMES [dir]+ ":" + NumberUtil.getFormatValue(2,result));
					first_channel = false;
				} else {
					if (pointDef.getAmp() < result){
						pointDef.setAmp(result);
						pointDef.setUnitName(channelData.getUnitName());
					}
					samplePointData.setDisplayValue(samplePointData.getDisplayValue() + " " +  DisplayConstants.AXIS_NAMES [dir]+ ":" + NumberUtil.getFormatValue(2, result));
				}


				// 每个channel的报警
				if (channelDef.getDanger() > channelDef.getAlert()) {
					if (result >= channelDef.getDanger()) {
						channelData.setUrgency(2);
					} else if (result >= channelDef.getAlert()) {
						channelData.setUrgency(1);
					} else {
						channelData.setUrgency(0);
					}
				} else {
					if (result <= channelDef.getDanger()) {
						channelData.setUrgency(2);
					} else if (result <= channelDef.getAlert()) {
						channelData.setUrgency(1);
					} else {
						channelData.setUrgency(0);
					}
				}
				
				if (channelDef.getUrgency()!=channelData.getUrgency()){
					Log.i(TAG, "channelDef.getUrgency() != channelData.getUrgency()");
					channelDef.setUrgency(channelData.getUrgency());
					channelDef.setAlarmStatusHoldTimes(1);
					alarmStatusChanged = true;
				}else{
					int currHoldTimes = channelDef.getAlarmStatusHoldTimes();
					if(currHoldTimes>=1){
							if (currHoldTimes<3){
								channelDef.setUrgency(channelData.getUrgency());
								alarmStatusChanged = true;
							}
							channelDef.setAlarmStatusHoldTimes(currHoldTimes);
					}
				}
				channelData.setMeasureType(channelDef.getMeasureType());
				// The path urgency is the highest level among processed channels.
				if (pathUrgency <= channelData.getUrgency()) {
					pathUrgency  = channelData.getUrgency();
				}
				channelNum++;
			} // end of for loop
			// Add alarm check
			if (pathUrgency > pointDef.getLastAlarmStatus()){
				// Last alarm time and status only move up here and are never lowered by this
				// method.
				pointDef.setLastAlarmTime(sampleDate);
				pointDef.setLastAlarmStatus(pathUrgency);
			}
			pointDef.setDisplayValue(samplePointData.getDisplayValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag is set when any channel's level changed or was re-applied within hold counts 1
		// and 2.
		samplePointData.setAlertStatusChanged(alarmStatusChanged);
		lastSampleData = samplePointData;
		return samplePointData;
	}

	private static String TAG = "SampleDataUtil";
	public static c logger = d_2.i(SampleDataUtil.class);
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
