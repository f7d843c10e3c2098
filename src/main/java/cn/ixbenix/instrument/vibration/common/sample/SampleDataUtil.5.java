package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.CommonApplication;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;
import cn.ixbenix.instrument.vibration.common.comm.IndexRange;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.DataInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleDataUtil {

    private static String TAG = "SampleDataUtil";
    public static Logger logger = LoggerFactory.getLogger(SampleDataUtil.class);

    protected static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static SamplePointData lastData;
    private static long lastAlarmBaseTime = 0;

    public static SamplePointData readWave(Context context, InputStream is) {
        int i, j;
        int pathId, pointId, axisNo = 0;

        PointDef pointDef = CommonApplication.getInstance2().getSelectedPointDef();

        int pathIndex = CommonApplication.getInstance2().getPathIndex();

        CommonApplication.getInstance2().getPointIndex();

        pathId = 0;
        pointId = 0;

        SamplePointData tempWaveData = null;
        boolean alertChanged = false;

        try {
            tempWaveData = new SamplePointData();
            tempWaveData.init();
            tempWaveData.setPathId(pathIndex);
            tempWaveData.setPointId((int) pointDef.getId());
            tempWaveData.setSampleFreq(pointDef.getRealSampleFreq());
            DataInputStream in = new DataInputStream(is);
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            pathId = in.readInt();
            Log.i("Sample", "pathId in wave file is " + pathId);
            pointId = in.readInt();
            Log.i("Sample", "pointId in wave file is " + pointId);
            StringBuffer stringBuffer = new StringBuffer();
            for (j = 0; j < 19; j++) {
                byte bb = (byte) in.readByte();
                char c = (char) bb;
                stringBuffer.append(c);
            }

            tempWaveData.setStrSampleTime(stringBuffer.toString());
            tempWaveData.setRpm(in.readFloat());
            int sum = in.readInt(); // 采样点数
            Log.i("Sample", "sample length is " + sum);
            tempWaveData.initData(sum);
            tempWaveData.setHasWave(1);
            tempWaveData.initChannelDef(CommonApplication.getInstance2().getDatabaseHelper(), pointDef);
            float pk, pk2pk, rms, kur, max, min, data;
            int tempUrgency = 0;
            ChannelDef pChannelDef;
            SampleChannelTrend pChannelTrend = null;
            SampleChannelData pChannelData = null;
            boolean isFirst = true;
            for (j = 0; j < pointDef.getChannelList().size(); j++) {
                if (((ChannelDef) pointDef.getChannelList().get(j)).isEnabled()) {
                    if (tempWaveData.getChannelTrendList().size() < j) {
                        continue;
                    }
                    pointDef.setLastSampleTime(tempWaveData.getSampleTime());
                    pChannelDef = pointDef.getChannelList().get(j);
                    pChannelDef.initCalParam();
                    pChannelTrend = tempWaveData.getChannelTrendList().get(j);
                    pChannelData = tempWaveData.getChannelDataList().get(j);
                    pChannelData.setEnabled(true);

                    max = Float.MIN_VALUE;
                    min = Float.MAX_VALUE;

                    for (i = 0; i < sum; i++) {
                        data = in.readFloat();
                        pChannelTrend.getM_pflSampleDataTCH()[i] = data;
                        if (data > max) {
                            max = data;
                        }
                        if (data < min) {
                            min = data;
                        }
                    }

                    for (i = 0; i < sum; i++) {
                        data = in.readFloat();
                        pChannelTrend.getM_pflSampleDataFCH()[i] = data;
                    }
                    float[] pSpectrumAmp = new float[sum];
                    if (pointDef.getChannelList().get(j).getChannelType() <= 3
                            || pointDef.getChannelList().get(j).getChannelType() == 6) {
                        pk2pk = max - min;
                        pk = (float) (0.5 * pk2pk);
                        pChannelData.setPk(pk);
                        pChannelData.setPk2pk(pk2pk);

                        pChannelData.setMargin((float) SpectrumUtils.estimateScale(pChannelTrend
                                .getM_pflSampleDataTCH(), pChannelTrend
                                .getM_pflSampleDataTCH().length, pk2pk));

                        float rmsAndKur[] = SpectrumUtils.computeStdAndKurtosis(
                                pChannelTrend.getM_pflSampleDataTCH(), sum);
                        rms = rmsAndKur[0];
                        kur = rmsAndKur[1];

                        pChannelData.setRMS(rms);
                        pChannelData.setVarA(1);
                        pChannelData.setVarB(0);
                        pChannelData.setKurtosis(kur);

                        switch (pChannelDef.getMeasureType()) {
                            case 1:
                                pChannelData.setAmp(pChannelData.getPk2pk());
                                break;
                            case 2:
                                pChannelData.setAmp(pChannelData.getPk());
                                break;
                            case 3:
                                pChannelData.setAmp(pChannelData.getRMS());
                                break;
                            default:
                                pChannelData.setAmp(0);
                                break;
                        }

                        pChannelData.setUnitName(pChannelDef.getUnitName());

                        pChannelData.setChannelId((int) pChannelDef.getId());
                        //添加通道名称显示在测点趋势中
                        axisNo = pChannelData.getDirection();
                        axisNo = axisNo - 1;
                        if (axisNo < 0) {
                            axisNo = 0;
                        }
                        if (axisNo > 3) {
                            axisNo = 3;
                        }
                        if (isFirst) {
                            float tempAmp = pChannelData.getAmp();
                            pointDef.setAmp(tempAmp);
                            pointDef.setUnitName(pChannelData.getUnitName());
                            tempWaveData.setDisplayValue(DisplayConstants.AXIS_NAMES[axisNo] + ":"
                                    + NumberUtil.getFormatValue(2, tempAmp));
                            isFirst = false;
                        } else {
                            if (pointDef.getChannelList().get(j).getChannelType() <= 3) {
                                float tempAmp = pChannelData.getAmp();
                                if (pointDef.getAmp() < tempAmp) {
                                    pointDef.setAmp(tempAmp);
                                    pointDef.setUnitName(pChannelData.getUnitName());
                                }
                                tempWaveData.setDisplayValue(tempWaveData.getDisplayValue() + " "
                                        + DisplayConstants.AXIS_NAMES[axisNo] + ":"
                                        + NumberUtil.getFormatValue(2, tempAmp));
                            }

                        }

                        //报警状态检测
                        if (pChannelDef.getDanger() > pChannelDef.getAlert()) {
                            if (pChannelData.getAmp() >= pChannelDef.getDanger()) {
                                pChannelData.setUrgency(2);//危险
                            } else if (pChannelData.getAmp() >= pChannelDef.getAlert()) {
                                pChannelData.setUrgency(1);//警戒
                            } else {
                                pChannelData.setUrgency(0);//正常
                            }
                        } else {
                            if (pChannelData.getAmp() <= pChannelDef.getDanger()) {
                                pChannelData.setUrgency(2);//危险
                            } else if (pChannelData.getAmp() <= pChannelDef.getAlert()) {
                                pChannelData.setUrgency(1);//警戒
                            } else {
                                pChannelData.setUrgency(0);//正常
                            }
                        }

                        //如果与上次状态不同就设置状态改变。报警次数为1
                        if (pChannelDef.getUrgency() != pChannelData.getUrgency()) {
                            Log.i(TAG, "channelDef.getUrgency() != channelData.getUrgency()");
                            //点通道的报警状态改变
                            pChannelDef.setUrgency(pChannelData.getUrgency());
                            pChannelDef.setAlarmStatusHoldTimes(1);
                            //整个状态改变标志
                            alertChanged = true;

                        } else {
                            //如果没有改变报警状态，看看是否被保持
                            int tempHoldTime = pChannelDef.getAlarmStatusHoldTimes();
                            Log.i(TAG, "AlarmStatusHoldTimes is " + tempHoldTime);
                            if (tempHoldTime >= 1 && tempHoldTime < 3) {
                                pChannelDef.setUrgency(pChannelData.getUrgency());
                                alertChanged = true;
                                pChannelDef.setAlarmStatusHoldTimes(tempHoldTime);
                            } else if (tempHoldTime >= 3) {
                                pChannelDef.setAlarmStatusHoldTimes(tempHoldTime);
                            }
                        }

                        pChannelData.setMeasureType(pChannelDef.getMeasureType());
                        //点整体的报警状态
                        if (tempUrgency <= pChannelData.getUrgency()) {
                            tempUrgency = pChannelData.getUrgency();
                        }
                        pointDef.setDisplayValue(tempWaveData.getDisplayValue());
                    }

                }

            }
            //点整体报警状态改变了
            if (tempUrgency > pointDef.getLastAlarmStatus()) {
                //记录报警时间和报警状态
                pointDef.setLastAlarmTime(tempWaveData.getSampleTime());
                pointDef.setLastAlarmStatus(tempUrgency);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        tempWaveData.setAlertStatusChanged(alertChanged);
        lastData = tempWaveData;
        computeTrendValues(tempWaveData);
        tempWaveData.setDescript(String.valueOf(pathId) + "_" + String.valueOf(pointId));

        return tempWaveData;
    }

    public static SamplePointData buildPointFromSignal(IndexRange indexRange,
                                                       PointDef pointDef, int pathIndex, int pointIndex, Context context) {
        return buildPointFromValue(indexRange.getSelectedIndex(), pointDef, pathIndex, context);
    }

    private static SamplePointData buildPointFromValue(float val,
                                                       PointDef pointDef, int pathIndex, Context context) {
        SamplePointData tempWaveData = null;
        boolean alertChanged = false;

        try {
            tempWaveData = new SamplePointData();
            tempWaveData.init();
            tempWaveData.setPathId(pathIndex);

            Log.i("Sample", "pathId is " + pathIndex);

            long id = pointDef.getId();

            tempWaveData.setPointId((int) id);
            Log.i("Sample", "pointId is " + id);
            tempWaveData.setSampleTime(new Date());
            ChannelDef pChannelDef;
            SampleChannelData pChannelData = null;

            int tempUrgency = 0;
            for (int j = 0; j < pointDef.getChannelList().size(); j++) {
                if (((ChannelDef) pointDef.getChannelList().get(j)).isEnabled()) {
                    pChannelDef = pointDef.getChannelList().get(j);
                    pChannelData = tempWaveData.getChannelDataList().get(j);
                    pChannelData.copyFromChannelDef(pChannelDef);
                    pChannelData.setAmp(val);
                    pChannelData.setUnitName(pChannelDef.getUnitName());
                    pointDef.setAmp(val);
                    pointDef.setUnitName(pChannelData.getUnitName());
                    pointDef.setDisplayValue(DisplayConstants.AXIS_NAMES[pChannelDef.getDirection() - 1]
                            + ":" + NumberUtil.getFormatValue(2, val));
                    tempWaveData.setDisplayValue(tempWaveData.getDisplayValue() != null
                            ? tempWaveData.getDisplayValue() + pointDef.getDisplayValue() : pointDef.getDisplayValue());
                    //报警状态检测
                    if (pChannelDef.getDanger() > pChannelDef.getAlert()) {
                        if (val >= pChannelDef.getDanger()) {
                            pChannelData.setUrgency(2);//危险
                        } else if (val >= pChannelDef.getAlert()) {
                            pChannelData.setUrgency(1);//警戒
                        } else {
                            pChannelData.setUrgency(0);//正常
                        }
                    } else {
                        if (val <= pChannelDef.getDanger()) {
                            pChannelData.setUrgency(2);//危险
                        } else if (val <= pChannelDef.getAlert()) {
                            pChannelData.setUrgency(1);//警戒
                        } else {
                            pChannelData.setUrgency(0);//正常
                        }
                    }

                    //如果与上次状态不同就设置状态改变
                    if (pChannelDef.getUrgency() != pChannelData.getUrgency()) {
                        //点通道的报警状态改变
                        pChannelDef.setUrgency(pChannelData.getUrgency());
                        //整个状态改变标志
                        alertChanged = true;

                    } else {
                        //如果没有改变报警状态，看看是否被保持
                        int tempHoldTime = pChannelDef.getAlarmStatusHoldTimes();
                        if (tempHoldTime < 3) {
                            pChannelDef.setUrgency(pChannelData.getUrgency());
                            alertChanged = true;
                            pChannelDef.setAlarmStatusHoldTimes(tempHoldTime);
                        } else {
                            pChannelDef.setAlarmStatusHoldTimes(tempHoldTime);
                        }
                    }

                    //点整体的报警状态
                    if (tempUrgency <= pChannelData.getUrgency()) {
                        tempUrgency = pChannelData.getUrgency();

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        tempWaveData.setAlertStatusChanged(alertChanged);
        lastData = tempWaveData;
        VibrationDatabaseHelper databaseHelper = CommonApplication.getInstance2().getDatabaseHelper();
        lastData.initChannelDef(databaseHelper, pointDef);
        return tempWaveData;


    }

    public static SamplePointData buildPointFromSource(
            MeasureSettings source, PointDef pointDef, int pathIndex,
            int pointIndex, Context context) {
        return buildPointFromValue(source.getPeakValue(), pointDef, pathIndex, context);
    }


}
