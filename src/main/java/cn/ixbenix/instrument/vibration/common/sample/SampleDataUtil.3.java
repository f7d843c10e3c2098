package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.CommonApplication;
import cn.ixbenix.instrument.vibration.common.model.BalancePara;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;

import i.c.c;
import i.c.d_2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SampleDataUtil {
	private static String TAG = "SampleDataUtil";
	protected static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static c logger = d_2.i(SampleDataUtil.class);

	private static long lastAlarmBaseTime;
    public static SamplePointData lastData;
    
    private static int balancePlane = 0;//平衡平面
    private static int balanceMode = 0;//平衡方式

	public static SamplePointData acquireSample(ByteBuffer byteBuffer,PointDef pointDef, int recId,int velocityIndex,Context context) {
        boolean logIn = CommonApplication.getInstance().isDebugLog();
		SamplePointData pData = null;
		boolean alertStatusChanged = false;

        balancePlane = CommonApplication.getInstance().getBalancePlane();
        balanceMode = CommonApplication.getInstance().getBalanceMode();
		try {
			pData = new SamplePointData();
			do {
				pData.init();
				pData.setPathId(recId);
				pData.setPointId((int) pointDef.getId());
						
				Date sampleTime = new Date();
				int len = pointDef.getSampleNum();

				pData.setSampleLen(len);
				boolean scan = AppSettings.isCycle(context);
				float initRpm = pointDef.getRpm();
				for(int i = 0; i < pointDef.getChannelList().size(); i++){
					if((pointDef.getChannelList().get(i).getChannelType() == 6) && pointDef.getChannelList().get(i).isEnabled()){
						initRpm = CommonApplication.getInstance().getGainValue();
					}
				}
				
				if(initRpm>0 && scan){
					// 每转采样64点
			        double sampleFreq = initRpm / 60.0 * 64.0;
					// At 64 points per revolution, 1500 rpm gives 1500 / 60 * 64 = 1600 Hz, so the
					// record spans len / 64 revolutions.
					pData.setSampleFreq((float)sampleFreq);
				}else{
					pData.setSampleFreq(pointDef.getSampleFreq());
				}
				
				int hasWave = 1;
				pData.setRpm(initRpm);
				pData.setSampleTime(sampleTime);
				pData.initData(len);
				pData.setHasWave(hasWave);
                pData.initChannelDef(CommonApplication.getInstance().getChannelSetting(), pointDef);

				Date now = new Date();
				int maxUrgency = 0;
                boolean isFirst = true;

                for (int i = 0; i < pointDef.getChannelList().size(); i++) {
                	if(!pointDef.getChannelList().get(i).isEnabled()){
                		continue;
                	}

					if (pData.getChannelTrendList().size() >= i) {
						pointDef.setLastSampleTime(now);
						ChannelDef cd = pointDef.getChannelList().get(i);
						cd.initCalParam();
						SampleChannelTrend trend = pData
								.getChannelTrendList().get(i);
						SampleChannelData data = pData
								.getChannelDataList().get(i);

						cd.getCalBaseline();
						float rpk = cd.getCalRpk();
						float rrms = cd.getCalRrms();
						float bLineSum = 0;

						// Each sample takes two bytes read as a little-endian signed short.
						// Enabled channels read back to back in list order and disabled ones read
						// nothing, so the buffer must hold len * 2 bytes per enabled channel.
						for (int j = 0; j < len; j++) {
							int remaining = byteBuffer.remaining();
							if (remaining >= 2) {
								byte[] bytes = new byte[2];
								bytes[0] = byteBuffer.get();
								bytes[1] = byteBuffer.get();
								short n = ByteBuffer.wrap(bytes).order(
										ByteOrder.LITTLE_ENDIAN).getShort();

								// 原始采样值换算
								float fval = n
										* 0.0006103702F;
								bLineSum+=fval;
								if(j < 20 && logIn){
									Log.i(TAG, "bytes:"+Integer.toHexString(bytes[0] & 0xff)+" "+Integer.toHexString(bytes[1] & 0xff));
									Log.i(TAG, "value:"+(int)n);
									Log.i(TAG, "fval1:"+(fval));
								}
								trend.getM_pflSampleDataTCH()[j] = fval;
							} else {
								Log.i(TAG,
										"not enough data in byteBuffer, index is "
												+ (j * 2)+" remain is "+remaining);
								break;
							}
						}
						
						float maxValue = Float.MIN_VALUE;
						float minValue = Float.MAX_VALUE;
						for (int j = 0; j < len; j++) {
							// The mean of the raw record is subtracted first, then the scale is
							// applied. The FCH copy starts out identical and is windowed later.
							trend.getM_pflSampleDataTCH()[j] = (trend.getM_pflSampleDataTCH()[j] - (bLineSum / len)) * 1000 / cd.getSensitivity();//先零点校准，再灵敏度校准。
							trend.getM_pflSampleDataFCH()[j] = trend.getM_pflSampleDataTCH()[j];
							if (maxValue < trend.getM_pflSampleDataTCH()[j]) {
								maxValue = trend.getM_pflSampleDataTCH()[j];
							}
							if (minValue > trend.getM_pflSampleDataTCH()[j]) {
								minValue = trend.getM_pflSampleDataTCH()[j];
							}
						}

						float[] d = new float[len];

						float amp = 0;
						if ((cd.getChannelType() <= 3)
								|| (cd.getChannelType() == 6)) {
							float[] fch = trend.getM_pflSampleDataFCH();
							// Only the FCH copy is windowed before the FFT. TCH stays unwindowed
							// so that peak and RMS come from the plain waveform.
							SpectrumUtils.applyHannWindow(fch, len);
							trend.setM_pflSampleDataFCH(fch);
							trend.setM_pflpr(SpectrumUtils.fft(trend
									.getM_pflSampleDataFCH(), len, 0, 1));

							// Peak is half the swing, less the pk0 offset, divided by rpk, as a
							// magnitude. For example, max 3 and min -1 with pk0 0.2 and rpk 0.9
							// gives (2 - 0.2) / 0.9 = 2.0, and peak-to-peak is 4.0.
							float margin = (maxValue - minValue);

							float halfMargin = (float) (margin * 0.5);
							float zero = (halfMargin - cd.getCalPk0()) / rpk;//除Rpk
							if (zero < 0) {
								zero = -zero;
							}
							data.setPk(zero);//峰值
							data.setPk2pk(zero * 2);//峰峰值
	                        data.setMargin((float) SpectrumUtils.estimateScale(trend.getM_pflSampleDataTCH(), trend.getM_pflSampleDataTCH().length, margin));//裕度
							float[] fsRmrKurt = SpectrumUtils.computeStdAndKurtosis(
									trend.getM_pflSampleDataTCH(), len);
							float rms = fsRmrKurt[0];
							float kurtosis = fsRmrKurt[1];
							rms = (rms - cd.getCalRms0()) / rrms;//除Rrms
							if (rms < 0) {
								rms = -rms;
							}
							data.setRMS(rms);//有效值
							data.setVarA(rrms);
							data.setVarB(rpk);
							data.setKurtosis(kurtosis);
							int mType = cd.getMeasureType();
							// Measure type 1 is peak-to-peak, 2 is peak and 3 is RMS. The
							// waveforms are rescaled to match, but the spectrum stored above was
							// taken before this scaling and keeps its values.
							if (mType == 1) {
								amp = data.getPk2pk();
								for (int j = 0; j < trend.getM_pflSampleDataTCH().length; j++) {
									trend.getM_pflSampleDataTCH()[j] = (trend.getM_pflSampleDataTCH()[j] * 2 ) / rpk;
									trend.getM_pflSampleDataFCH()[j] = (trend.getM_pflSampleDataFCH()[j] * 2 ) / rpk;
								}
							}
							else if (mType == 2) {
								amp = data.getPk();
								for (int j = 0; j < trend.getM_pflSampleDataTCH().length; j++) {
									trend.getM_pflSampleDataTCH()[j] = trend.getM_pflSampleDataTCH()[j] / rpk;
									trend.getM_pflSampleDataFCH()[j] = trend.getM_pflSampleDataFCH()[j] / rpk;
								}
							} else if (mType == 3) {
								amp = data.getRMS();
								for (int j = 0; j < trend.getM_pflSampleDataTCH().length; j++) {
									trend.getM_pflSampleDataTCH()[j] = trend.getM_pflSampleDataTCH()[j] / rrms;
									trend.getM_pflSampleDataFCH()[j] = (float) (trend.getM_pflSampleDataFCH()[j] / rrms * 0.707);
								}
								
							} else {
								amp = 0;
							}
							data.setAmp(amp);
							data.setUnitName(cd.getUnitName());
							data.setChannelId((int) cd.getId());
							
							// The direction is clamped to 0..3 so it can index AXIS_NAMES.
							int dir = data.getDirection() - 1 < 0 ? 0 : data.getDirection() - 1;
							dir = dir > 3 ? 3 : dir;
							// The first enabled channel processed starts the display text and the
							// point amplitude. Later channels only add to it when their type is 3
							// or below, and the point keeps the largest amplitude seen.
							if (isFirst) {
								pointDef.setAmp(amp);
								pointDef.setUnitName(data.getUnitName());
								pData.setDisplayValue(DisplayConstants.AXIS_NAMES[dir] + ":" + NumberUtil.getFormatValue(2,amp));
								isFirst = false;
							} else {
								int eType = pointDef.getChannelList().get(i).getChannelType();
								if(eType <= 3){
									if (pointDef.getAmp() < amp) {
										pointDef.setAmp(amp);
										pointDef.setUnitName(data.getUnitName());
									}

									pData.setDisplayValue(pData.getDisplayValue()
											+ " " + DisplayConstants.AXIS_NAMES[dir] + ":"
											+ NumberUtil.getFormatValue(2,amp));
								}
							}
							
							float danger = cd.getDanger();
							float alert = cd.getAlert();
							// When danger is above alert, a higher amplitude is worse. Otherwise
							// the limits are read the other way round and a lower amplitude is
							// worse. Urgency runs 0, 1, 2.
							if(danger > alert){
								if(amp >= cd.getDanger()){
									data.setUrgency(2);
								}else if(amp >= cd.getAlert()){
									data.setUrgency(1);
								}else{
									data.setUrgency(0);
								}
							}else{
								if(amp <= cd.getDanger()){
									data.setUrgency(2);
								}else if(amp <= cd.getAlert()){
									data.setUrgency(1);
								}else{
									data.setUrgency(0);
								}
							}
							// A new urgency is stored on the channel, its hold count restarts at 1
							// and the sample is flagged as changed. An unchanged urgency is still
							// flagged while the hold count is 1 or 2.
							if(cd.getUrgency() != data.getUrgency()){
								Log.i(TAG,"channelDef.getUrgency() != channelData.getUrgency()");
								cd.setUrgency(data.getUrgency());
								cd.setAlarmStatusHoldTimes(1);
								alertStatusChanged = true;
							}else{
								int holdTimes = cd.getAlarmStatusHoldTimes();
								Log.i(TAG,"AlarmStatusHoldTimes is "+holdTimes);
								if(holdTimes >= 1){
									if(holdTimes < 3){
										cd.setUrgency(data.getUrgency());
										alertStatusChanged = true;
									}
									cd.setAlarmStatusHoldTimes(holdTimes);
								}
							}
							data.setMeasureType(cd.getMeasureType());
							if (maxUrgency <= data.getUrgency()) {
								maxUrgency = data.getUrgency();
							}
							pointDef.setDisplayValue(pData
									.getDisplayValue());
						}
						//转速信道，测出转速并计算各通道相位。
						if(cd.getChannelType() == 6){
							Map<Integer,Double> kv = SpectrumUtils.computeCycleStats(trend.getM_pflSampleDataTCH(), pData.getSampleFreq(), len);
							float revDelta = 0;
							if(kv.containsKey(0)){
								revDelta = kv.get(0).floatValue();
							}
							amp = revDelta*60;
							CommonApplication.getInstance().setGainValue(amp);
							float revPhase = 0;
							if(kv.containsKey(1)){
								revPhase = kv.get(1).floatValue();
							}
							data.setAmp(amp);
							pointDef.setAmp(amp);
							pointDef.setUnitName(data.getUnitName());
							pData.setDisplayValue(pData.getDisplayValue()+" rpm:" + NumberUtil.getFormatValue(2,amp));
							pointDef.setDisplayValue(pData.getDisplayValue());
							data.setMeasureType(4);
							data.setUnitName(cd.getUnitName());
							
							// Only channels 0 and 1 get phases. Their spectra must already be
							// computed in this pass, so this channel has to come after them in the
							// list. A disabled one leaves zero arrays.
							float[][] fcArray = new float[2][len];
							float[][] prArray = new float[2][len];
							for(int m = 0; m < fcArray.length; m++){
								if(pointDef.getChannelList().get(m).isEnabled()){
									fcArray[m] = pData.getChannelTrendList().get(m).getM_pflSampleDataFCH();
									prArray[m] = pData.getChannelTrendList().get(m).getM_pflpr();
								}
							}

							Map<Integer,Float> frAmpMap1 = SpectrumUtils.interpolatePeakAmplitudes(fcArray[0], prArray[0], pData.getSampleFreq(), revDelta, len);
							Map<Integer,Float> frAmpMap2 = SpectrumUtils.interpolatePeakAmplitudes(fcArray[1], prArray[1], pData.getSampleFreq(), revDelta, len);
							float revPhase1 = 0;
							// The phase lag is folded into 0..360. With a reference of 30 and a
							// channel of 10 it is 340; with a reference of 10 and a channel of 30
							// it is 20.
							if(revPhase>=frAmpMap1.get(1)){
								revPhase1 = 360f - (revPhase - frAmpMap1.get(1));
							}else{
								revPhase1 = (frAmpMap1.get(1) - revPhase);
							}
							float revPhase2 = 0;
							if(revPhase>=frAmpMap2.get(1)){
								revPhase2 = 360f - (revPhase - frAmpMap2.get(1));
							}else{
								revPhase2 = (frAmpMap2.get(1) - revPhase);
							}
							revPhase1 = (float)normalizeAngle(revPhase1);
							revPhase2 = (float)normalizeAngle(revPhase2);
							pData.getChannelDataList().get(0).setPhrase(revPhase1);
							pData.getChannelDataList().get(1).setPhrase(revPhase2);
							Log.i(TAG, "rpm:" + amp);
							
							BalancePara bP1 = pointDef.getChannelList().get(0).getBalanceP();
							BalancePara bP2 = pointDef.getChannelList().get(1).getBalanceP();
							SampleChannelData chanData1 = pData.getChannelDataList().get(0);
							SampleChannelData chanData2 = pData.getChannelDataList().get(1);
							// Mode 0 stores the original run, modes 1 and 2 store trial runs, and
							// mode 3 stores the verify run. In two-plane trials both sensors go
							// into one record: channel 0's for mode 1 and channel 1's for mode 2.
							if(balanceMode == 0){//单次平衡
								if(balancePlane == 1){//单面或静平衡
				                //记录原始不平衡
									bP1.getOrigVP().setVibration(chanData1.getAmp());
									bP1.getOrigVP().setPhase(chanData1.getPhrase());
								}else if(balancePlane == 2){//双面
									bP1.getOrigVP().setVibration(chanData1.getAmp());
									bP1.getOrigVP().setPhase(chanData1.getPhrase());
									
									bP2.getOrigVP().setVibration(chanData2.getAmp());
									bP2.getOrigVP().setPhase(chanData2.getPhrase());
									
								}
							}else if(balanceMode == 1){
								if(balancePlane == 1){//单面或静平衡
                                    //记录一侧不平衡量
									bP1.getlTrailVP().setVibration(chanData1.getAmp());
									bP1.getlTrailVP().setPhase(chanData1.getPhrase());
								}
								if(balancePlane == 2){//双面
                                    //记录左右侧不平衡量
									bP1.getlTrailVP().setVibration(chanData1.getAmp());
									bP1.getlTrailVP().setPhase(chanData1.getPhrase());
									
									bP1.getrTrailVP().setVibration(chanData2.getAmp());
									bP1.getrTrailVP().setPhase(chanData2.getPhrase());
								}
							}else if(balanceMode == 2){
                                if(balancePlane == 1){//单面或静平衡
									bP1.getlTrailVP().setVibration(chanData1.getAmp());
									bP1.getlTrailVP().setPhase(chanData1.getPhrase());
								}
								if(balancePlane == 2){//双面
									bP2.getlTrailVP().setVibration(chanData1.getAmp());
									bP2.getlTrailVP().setPhase(chanData1.getPhrase());
									
									bP2.getrTrailVP().setVibration(chanData2.getAmp());
									bP2.getrTrailVP().setPhase(chanData2.getPhrase());
								}
							}else if(balanceMode == 3){
                                if(balancePlane == 1){//单面或静平衡
									bP1.getVerifyVP().setVibration(chanData1.getAmp());
									bP1.getVerifyVP().setPhase(chanData1.getPhrase());
								}
								if(balancePlane == 2){//双面
									bP1.getVerifyVP().setVibration(chanData1.getAmp());
									bP1.getVerifyVP().setPhase(chanData1.getPhrase());
									
									bP2.getVerifyVP().setVibration(chanData2.getAmp());
									bP2.getVerifyVP().setPhase(chanData2.getPhrase());
								}
							}
						}
					}
				}

				// The last alarm status is only ever raised here. createSampleData resets it to 0.
				if (maxUrgency > pointDef.getLastAlarmStatus()) {
					pointDef.setLastAlarmTime(now);
					pointDef.setLastAlarmStatus(maxUrgency);
				}
			} while (false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(byteBuffer != null){
				// clear() resets position and limit but not the contents, so the caller can refill
				// the buffer for the next acquisition.
				byteBuffer.clear();
			}
		}

		pData.setAlertStatusChanged(alertStatusChanged);
		lastData = pData;
		computeTrendValues(pData);

		return pData;
	}
    /**
     * Keeps the raw buffer undecoded and resets the point's last alarm status, so the next
     * acquireSample compares urgency against 0.
     */
    public static SamplePointData createSampleData(ByteBuffer byteBuffer,PointDef pointDef, int recId, int velocityIndex,Context context) {
        SamplePointData pData = null;

        pData = new SamplePointData();

        pData.setPathId(recId);
        pData.setPointId((int) pointDef.getId());
        pData.setDataBuffer(byteBuffer);
        lastData = pData;
        pointDef.setLastAlarmStatus(0);
        return pData;
    }
}
