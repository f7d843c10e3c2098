package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import i.c.c;
import i.c.d_2;

import java.io.DataInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SampleDataUtil {

    public static SamplePointData samplePointData;

    private static String TAG = "SampleDataUtil";

    private static DataInputStream dataInputStream;

    private static long dataLength;

    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static c logger = d_2.i(SampleDataUtil.class);

    private static int frameIndex = 0;

    private static int frameCount = 0;

    /**
     * Maps any angle into [0, 360]: -30 gives 330, 370 gives 10.
     */
    public static double normalizeAngle(double angle) {
        if (angle < 0.0) {
            return angle + ((int) (Math.abs(angle) / 360.0) + 1) * 360.0;
        }
        if (angle > 360.0) {
            return angle - ((int) (angle / 360.0)) * 360.0;
        }
        return angle;
    }

    /**
     * Returns the peaks at the first three rpm harmonics; a null array or zero ratio gives all
     * zeros.
     */
    public static float[] slidingMaxFilter(float[] data, float ratio, int rpm) {
        float[] result = new float[3];
        if (data == null || ratio == 0.0f) {
            return result;
        }
        try {
            int len = data.length;
            // Searches only the largest multiple of 256 that fits in half the array: 2100 values
            // give 1024.
            int N = ((len / 2 / 256) * 256);
            // 转速频率倍数转换
            int CHA_JLIMT = (int) Math.floor(2.0 / ((double) ratio));
            if (CHA_JLIMT <= 0) {
                CHA_JLIMT = 1;
            }
            // 计算这次转速在不同波形中的位置
            int[] pos = new int[3];
            for (int i = 0; i < 3; i++) {
                // Bin of harmonic i+1: rpm 1500 at ratio 0.5 gives bins 50, 100 and 150. Bins past
                // N are marked -1 and left at 0.
                pos[i] = (int) ((double) rpm / 60.0 * (i + 1) / ((double) ratio));
                if (pos[i] >= N) {
                    pos[i] = -1;
                }
            }
            // 清空上次结果
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
            // 在合理性内计算同频率干扰最大值
            for (int i = 0; i < 3; i++) {
                if (pos[i] == -1) {
                    continue;
                }
                int nErrEdge = 0;
                if (i < 2) {
                    // Distance to the next harmonic, or for the third to the previous one.
                    nErrEdge = pos[i] - pos[i + 1];
                } else {
                    nErrEdge = pos[i] - pos[i - 1];
                }
                if (pos[i] >= (N - 1)) {
                    result[i] = 0;
                    continue;
                }
                // 频率间隔过近（认为过近时，实际值取该点值）
                if (Math.abs(nErrEdge) <= 2 * CHA_JLIMT) {
                    result[i] = data[pos[i]];
                    continue;
                }
                int nStart;
                int nEnd;
                // Window is ±CHA_JLIMT, clamped to [0, N-1]: bin 50 with half-width 4 searches
                // 46..54.
                if (pos[i] >= CHA_JLIMT && pos[i] < N - CHA_JLIMT - 1) {
                    nStart = pos[i] - CHA_JLIMT;
                    nEnd = pos[i] + CHA_JLIMT;
                } else if (pos[i] <= CHA_JLIMT) {
                    nStart = 0;
                    nEnd = pos[i] + CHA_JLIMT;
                } else if (pos[i] > N - CHA_JLIMT - 1) {
                    nStart = pos[i] - CHA_JLIMT;
                    nEnd = N - 1;
                } else {
                    nStart = 0;
                    nEnd = 0;
                }
                float nTmp = data[pos[i]];
                // 找出最大值并返回
                for (int k = nStart; k <= nEnd; k++) {
                    if (nTmp < data[k]) {
                        nTmp = data[k];
                    }
                }
                result[i] = nTmp;
            }
        } catch (Throwable e) {
            // an index outside the data ends the search; the values found so far are kept
        }

        return result;
    }

    /**
     * Compares adjacent channel pairs (i, i+1); the channel data list must be at least as long as
     * the trend list. Only a pair whose first channel has a positive correlationCha and whose two
     * channels share a direction is evaluated.
     */
    public static void calcAutoCorrelation(SamplePointData pointData, PointDef defPoint) {
        for (int i = 0; i < pointData.getChannelTrendList().size() - 1; i++) {
            SampleChannelTrend trend1 = pointData.getChannelTrendList().get(i);
            SampleChannelData channelData1 = pointData.getChannelDataList().get(i);

            SampleChannelTrend trend2 = pointData.getChannelTrendList().get(i + 1);
            SampleChannelData channelData2 = pointData.getChannelDataList().get(i + 1);

            ChannelDef channelDef = null;
            for (int j = 0; j < defPoint.getChannelList().size(); j++) {
                if (defPoint.getChannelList().get(j).getId() == channelData1.getChannelId()) {
                    channelDef = defPoint.getChannelList().get(j);
                    break;
                }
            }
            long centerRange = 0;
            // A missing definition leaves centerRange at 0, so channelDef is never null inside the
            // branch below.
            if (channelDef != null) {
                centerRange = channelDef.getCorrelationCha();
            } else {
                Log.w(TAG, "channelDef is null for channelId:" + channelData1.getChannelId());
                centerRange = 0;
            }

            int n1 = channelData1.getDirection();
            int n2 = channelData2.getDirection();

            float dt = (float) (1.0 / (pointData.getSampleFreq() * 1.0));

            if (centerRange > 0 && n1 == n2) {
                float gCorr = SpectrumUtils.autoCorrelationCoefficient(trend2.getM_pflSampleDataTCH(), trend1.getM_pflSampleDataTCH(), dt);

                channelData1.setAutoCorrelation(gCorr);
                pointData.setDisplayValue(pointData.getDisplayValue() + " g:" + NumberUtil.getFormatValue(2, gCorr));
                defPoint.setDisplayValue(pointData.getDisplayValue());

                float lastgCorr = defPoint.getAutoCorrelation();

                // Only a crossing is flagged: the stored value was above gAlert and the new one is
                // below it. A value that stays below does not set the change flag again.
                if (lastgCorr > channelDef.getgAlert() && gCorr < channelDef.getgAlert()) {
                    pointData.setAlertStatusChanged(true);
                }

                if (lastgCorr < channelDef.getgAlertH() && gCorr > channelDef.getgAlertH()) {
                    pointData.setAlertStatusChanged(true);
                }

                // Alarm status and urgency are raised to at least 1 and never lowered here; the
                // alarm time is updated on every out-of-band reading.
                if (gCorr < channelDef.getgAlert() || gCorr > channelDef.getgAlertH()) {
                    if (defPoint.getLastAlarmStatus() < 1) {
                        defPoint.setLastAlarmStatus(1);
                    }
                    defPoint.setLastAlarmTime(pointData.getSampleTime());
                    if (defPoint.getUrgency() < 1) {
                        defPoint.setUrgency(1);
                    }
                }

                // The previous value was read into lastgCorr above; storing the new one only here
                // keeps the crossing checks comparing against the last run.
                defPoint.setAutoCorrelation(gCorr);
                // only the first correlated channel pair is evaluated
                return;
            } else {
                channelData1.setAutoCorrelation(0);
            }
        }
    }

    public static void computeTrendValues(SamplePointData pointData) {
        for (int i = 0; i < pointData.getChannelTrendList().size(); i++) {
            SampleChannelTrend channelTrend = pointData.getChannelTrendList().get(i);
            SampleChannelData channelData = pointData.getChannelDataList().get(i);

            // Disabled channels keep their previous trend values.
            if (!channelData.isEnabled()) {
                continue;
            }

            float sampleFreq = pointData.getSampleFreq();
            float sampleLen = pointData.getSampleLen();

            float rpm = pointData.getRpm();

            boolean synRpm = false;

            // Harmonics are computed only with a positive rpm; otherwise X1 to X3 keep their
            // previous values.
            if (rpm > 0.00001) {
                synRpm = true;
            }

            channelTrend.setdXMax(sampleFreq);

            if (synRpm) {
                float[] dRMS = null;

                float pflSampleData[] = channelTrend.getM_pflSampleDataFCH();

                // dXMax was just set to sampleFreq, so this reads the current rate. With fs 1000
                // and sampleLen 2048, 976.5625 / 1024 ≈ 0.954.
                float CHA_PSLIMIT0 = (float) (1000.0 * channelTrend.getdXMax() / 1024.0);
                float CHA_PSLIMIT = (float) (CHA_PSLIMIT0 / (sampleLen / 2.0));

                dRMS = slidingMaxFilter(pflSampleData, CHA_PSLIMIT, (int) rpm);

                float[] harmonics = new float[3];

                if (dRMS != null) {
                    harmonics[0] = dRMS[0];
                    harmonics[1] = dRMS[1];
                    harmonics[2] = dRMS[2];
                }
                channelData.setX1(harmonics[0]);
                channelData.setX2(harmonics[1]);
                channelData.setX3(harmonics[2]);
            }
        }
    }

    public static MeasureSettings configureSampler(PointDef point, MeasureSettings sampler, ChannelDef channelDef, Context context) {
        float fs = point.getSampleFreq();
        int sampleNum = point.getSampleNum();

        sampler.resetFlags();

        sampler.setEnabled(AppSettings.isDividedPackets(context));
        sampler.setPacketInterval(AppSettings.getPacketInterval(context));
        sampler.setWindowSize(AppSettings.getPacketLength(context));

        sampler.setName(point.getSensorName());
        sampler.setStatus((int) point.getRpm());

        point.setSampleNum(sampleNum);

        int chanIndex = channelDef.getDirection();
        channelDef.setSampleEnable(true);

        boolean isEnableChan = true;

        sampler.setAutoRange(isEnableChan);

        // The raw sensor type is written first and replaced by the mapped values unless the
        // session uses raw types.
        sampler.setAverageCount(channelDef.getSensorType());
        if (!SessionManager.getInstance().usesRawSensorType()) {
            sampler.setAverageCount(AppSettings.mapMeasureToSensorType(channelDef.getSensorType()));
            sampler.setAxis(AppSettings.mapSensorToChannelType(channelDef.getSensorType()));
        }

        sampler.setSensorType(chanIndex);

        point.setLastSampleChannelIndex(channelDef.getId());
        point.setRealSampleFreq(point.getSampleFreq());

        int gain = 1;

        // 100 Hz maps to 100, other rates below 1000 to fs/10 (500 gives 50), from 1000 up to
        // fs/1000 (2560 gives 2); at least 1.
        if (fs < 1000) {
            if (fs == 100) {
                gain = 100;
            } else {
                gain = (int) (fs / 10);
            }
        } else {
            gain = (int) (fs / 1000);
        }

        if (gain < 1) {
            gain = 1;
        }

        AppSettings.isCycle(context);

        sampler.setGain(gain);

        int blockCount = 1;

        // 512 samples give 51 blocks, 4096 give 4; at least 1.
        if (sampleNum < 1024) {
            blockCount = sampleNum / 10;
        } else {
            blockCount = sampleNum / 1024;
        }

        if (blockCount < 1) {
            blockCount = 1;
        }

        sampler.setFilterType(blockCount);

        return sampler;
    }

    public static boolean configureChannels(PointDef point, MeasureSettings sampler, boolean useLastChan,
                                            int channelIndex, Context context) {
        float fs = point.getSampleFreq();
        int sampleNum = point.getSampleNum();

        sampler.resetFlags();
        sampler.setEnabled(AppSettings.isDividedPackets(context));
        sampler.setPacketInterval(AppSettings.getPacketInterval(context));
        sampler.setWindowSize(AppSettings.getPacketLength(context));

        sampler.setName(point.getSensorName());
        sampler.setStatus((int) point.getRpm());

        point.setSampleNum(sampleNum);

        List<ChannelDef> channelDefs = new ArrayList<ChannelDef>();
        // With more than four channels, only enabled ones fill the four slots; with four or fewer,
        // the list is used as is, disabled entries included.
        if (point.getChannelList().size() > 4) {
            for (ChannelDef channelDef : point.getChannelList()) {
                if (channelDef.isEnabled()) {
                    channelDefs.add(channelDef);
                }
            }
        } else {
            channelDefs = point.getChannelList();
        }

        int enableCount = 0;
        // Channel1
        if (channelDefs.size() > 0) {
            ChannelDef channelDef = channelDefs.get(0);
            boolean isEnableChan = channelDef.isEnabled();
            long timeIncrement = channelDef.getCorrelationCha();
            int chanIndex = channelDef.getDirection();

            if (isEnableChan) {
                // A positive channelIndex limits sampling to the channel with that id; 0 or below
                // keeps every enabled channel.
                if (channelIndex > 0 && channelIndex != channelDef.getId()) {
                    isEnableChan = false;
                } else {
                    enableCount++;
                }
            }
            channelDef.setSampleEnable(isEnableChan);

            sampler.setAutoRange(isEnableChan);

            sampler.setAverageCount(channelDef.getSensorType());
            if (!SessionManager.getInstance().usesRawSensorType()) {
                sampler.setAverageCount(AppSettings.mapMeasureToSensorType(channelDef.getSensorType()));
                sampler.setAxis(AppSettings.mapSensorToChannelType(channelDef.getSensorType()));
            }

            sampler.onTimeSync(timeIncrement);

            sampler.setSensorType(chanIndex);

            if (isEnableChan) {
                // lastSampleChannelIndex ends up as the id of the last enabled channel among the
                // first three slots.
                point.setLastSampleChannelIndex(channelDef.getId());
            }
        }

        // Channel2
        if(channelDefs.size() > 1) {
            ChannelDef channelDef = channelDefs.get(1);
            boolean isEnableChan = channelDef.isEnabled();
            long timeIncrement = channelDef.getCorrelationCha();
            int chanIndex = channelDef.getDirection();

            if (isEnableChan && (enableCount >= 3)) {
                isEnableChan = false;
            } else if (isEnableChan && (channelIndex > 0 && channelIndex != channelDef.getId())) {
                isEnableChan = false;
            } else if (isEnableChan) {
                enableCount++;
            }
            channelDef.setSampleEnable(isEnableChan);

            sampler.setHighPass(isEnableChan);

            sampler.setRangeIndex(channelDef.getSensorType());
            if (!SessionManager.getInstance().usesRawSensorType()) {
                sampler.setRangeIndex(AppSettings.mapMeasureToSensorType(channelDef.getSensorType()));
                sampler.setBandwidth(AppSettings.mapSensorToChannelType(channelDef.getSensorType()));
            }

            sampler.onFrameDone(timeIncrement);

            sampler.setSensorIndex(chanIndex);

            if (isEnableChan) {
                point.setLastSampleChannelIndex(channelDef.getId());
            }
        }

        // Channel3
        if(channelDefs.size() > 2) {
            ChannelDef channelDef = channelDefs.get(2);
            boolean isEnableChan = channelDef.isEnabled();
            int chanIndex = channelDef.getDirection();

            if (isEnableChan && (enableCount >= 3)) {
                isEnableChan = false;
            } else if (isEnableChan && (channelIndex > 0 && channelIndex != channelDef.getId())) {
                isEnableChan = false;
            }
            channelDef.setSampleEnable(isEnableChan);

            sampler.setInverted(isEnableChan);

            sampler.setOverlap(channelDef.getSensorType());
            if (!SessionManager.getInstance().usesRawSensorType()) {
                sampler.setOverlap(AppSettings.mapMeasureToSensorType(channelDef.getSensorType()));
                sampler.setAveraging(AppSettings.mapSensorToChannelType(channelDef.getSensorType()));
            }

            sampler.onBufferFlushed(0);

            sampler.setFrameSize(chanIndex);

            if (isEnableChan) {
                point.setLastSampleChannelIndex(channelDef.getId());
            }
        }

        // Channel4
        if (channelDefs.size() > 3) {
            // The fourth slot ignores channelIndex and follows the channel's own enabled flag.
            ChannelDef channelDef = channelDefs.get(3);
            sampler.setLowPass(channelDef.isEnabled());
            channelDef.setSampleEnable(channelDef.isEnabled());

            sampler.onSampleProgress(channelDef.getSensorType());

            sampler.onDataTimeout(0);

            sampler.onChannelReady(0);
        }

        point.setRealSampleFreq(point.getSampleFreq());

        // Gain is taken from the configured frequency before cycle mode may recompute fs below, so
        // the recomputed rate never changes the gain.
        int gain = 1;

        if (fs < 1000) {
            if (fs == 100) {
                gain = 100;
            } else {
                gain = (int) (fs / 10);
            }
        } else {
            gain = (int) (fs / 1000);
        }

        if (gain < 1) {
            gain = 1;
        }
        int sampleRate = (int) (fs * 1000);
        boolean isCycle = AppSettings.isCycle(context);

        float rpm = sampler.getStatus();

        int blockCount = 1;
        if (!SessionManager.getInstance().usesRawSensorType()) {
            // 设置采样频率
            if (isCycle) {
                for (int i = 0; i < point.getChannelList().size(); i++) {
                    // If several enabled type-6 channels exist, the last one's value is used.
                    if (point.getChannelList().get(i).getChannelType() == 6
                            && point.getChannelList().get(i).isEnabled()) {
                        rpm = SessionManager.getInstance().getGainValue();
                    }
                }
                if(rpm > 0) {
                    // The rate comes from the sampler status, the integer rpm of the point; the
                    // type-6 override above only decides whether this runs. Status 3000 gives
                    // 3000/60*64 = 3200; above 20000 it uses 32 per revolution, below 100 it uses
                    // 128 (status 60 gives 64, then 128).
                    fs = (float) (sampler.getStatus() / 60.0 * 64);
                    if (fs > 20000) {
                        fs = (float) (sampler.getStatus() / 60.0 * 32);
                    } else if (fs < 100) {
                        fs = (float) (sampler.getStatus() / 60.0 * 128);
                    }
                }

                sampleRate =  (int) (fs * 1000);
            }

            // In raw sensor type mode no sample rate is written at all.
            sampler.setSampleRate(sampleRate);
        }
        sampler.setGain(gain);

        if (sampleNum < 1024) {
            blockCount = sampleNum / 10;
        } else {
            blockCount = sampleNum / 1024;
        }

        if (blockCount < 1) {
            blockCount = 1;
        }

        sampler.setFilterType(blockCount);

        // True only when slots one to three are off and slot four is on.
        return !sampler.isAutoRange() && !sampler.isHighPass() && !sampler.isInverted() && sampler.isLowPass();
    }

    public static void deleteSampleData(SamplePointData pointData, VibrationDatabaseHelper databaseHelper,
                                        File sampleDataPath) {
        String fileName = pointData.getFileName();
        // A file with no name is skipped; a failed file delete is logged and the database rows are
        // still removed.
        if (fileName != null) {
            try {
                File file = new File(sampleDataPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Log.e(TAG, "delete file error:", e);
            }
        }

        try {
            // The point row goes before its channel rows; any failure is logged and swallowed.
            databaseHelper.deleteSamplePointData(pointData.getId());
            databaseHelper.deleteSampleChannelDataBySample(pointData.getId());
        } catch (Exception e) {
            Log.e(TAG, "delete sample data error:", e);
        }
    }

    public static int deleteBatchData(SampleBatch sampleBatch, VibrationDatabaseHelper databaseHelper,
                                      File sampleDataPath) {
        // get the batch data from db
        List<SamplePointData> deleteDataList = databaseHelper.querySamplePointsByPathAndPoint(
                sampleBatch.getCreateTime(), sampleBatch.getEndTime(),
                sampleBatch.getPathId(), sampleBatch.getPointId());

        Log.i(TAG, "Try to delete query data list size :" + deleteDataList.size());
        // The count is the number of rows queried, not the number actually deleted, since failures
        // in deleteSampleData are swallowed.
        int deleteCount = deleteDataList.size();
        for (SamplePointData deleteData : deleteDataList) {
            deleteSampleData(deleteData, databaseHelper, sampleDataPath);
        }
        // The batch row is removed after its samples, whether or not each of them was deleted.
        databaseHelper.deleteSampleBatch(sampleBatch.getId());

        Log.i(TAG, "The batch data deleted successfully");
        return deleteCount;
    }

}
