/*
 * Turns vibration-instrument measurements into SamplePointData records, prepares the
 * MeasureSettings used to request them, and stores, reloads and exports the results. The decoders
 * read from one of four sources: a byte buffer, a MeasureSettings object, a wave-file stream or a
 * single value. Each fills per-channel amplitudes, grades them against the ChannelDef alert and
 * danger limits, updates the PointDef's amplitude and display text, tracks each channel's alarm
 * state and leaves its record in the static lastData. acquireSample, parseSamplePoint and readWave
 * then derive 1x–3x harmonic values with computeTrendValues, and parseSamplePoint also runs
 * calcAutoCorrelation. writeToFile produces the binary wave format that readWave and loadWaveData
 * parse, the save methods pair it with database rows, and the JSON exporters turn saved channel
 * rows into SampleData lists.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;
import android.os.Environment;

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
import cn.ixbenix.instrument.vibration.common.DisplayConstants;
import cn.ixbenix.instrument.vibration.common.model.BalancePara;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.comm.IndexRange;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.SampleData;
import cn.ixbenix.instrument.vibration.common.model.BooleanResultObj;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.DataInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Map;
import java.io.InputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

/**
 * 采样数据工具类
 */
public class SampleDataUtil {

    /**
     * Most recent record built or loaded here. The decoders, createSampleData and loadWaveData all
     * overwrite it just before returning, and the decoders still set it after an exception has cut
     * decoding short.
     */
    public static SamplePointData lastData;

    private static String TAG = "SampleDataUtil";

    private static DataInputStream dataInputStream;

    private static long dataLength;

    /**
     * Shared formatter whose pattern matches the 19-character time text and the Gson date format
     * used by the exporters. In the code shown it only parses the fixed reference time stored in
     * lastAlarmBaseTime.
     */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Logger logger = LoggerFactory.getLogger(SampleDataUtil.class);

    private static int frameIndex = 0;

    private static int frameCount = 0;

    /**
     * Refreshed from SessionManager at the start of each acquireSample call. Together with
     * balanceMode it decides which BalancePara vectors receive the amplitude and phase measured
     * through the speed channel.
     */
    private static int balancePlane = 0;//平衡平面

    private static int balanceMode = 0;//平衡方式

    /**
     * Holds the stream opened by loadWaveData, which reads through this static field. The file
     * itself is closed through the FileInputStream that this stream wraps.
     */
    private static DataInputStream inputStream;

    /**
     * Folds an angle into 0..360 inclusive. Negative input adds whole turns plus one: -30 gives
     * -30 + 1*360 = 330, and -720 gives -720 + 3*360 = 360. Input above 360 drops whole turns: 725
     * gives 725 - 2*360 = 5. Exactly 360 is returned unchanged.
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
     * Finds the largest spectrum value near the 1x, 2x and 3x running-speed positions and returns
     * the three values in an array. ratio is the width of one bin, so the speed in revolutions per
     * second divided by ratio gives a bin index. A null array or a zero ratio returns three zeros.
     * So does any harmonic whose bin falls outside the first N bins. computeTrendValues supplies
     * ratio and rpm.
     */
    public static float[] slidingMaxFilter(float[] data, float ratio, int rpm) {
        float[] result = new float[3];
        if (data == null || ratio == 0.0f) {
            return result;
        }
        try {
            int len = data.length;
            // Only the first half of the array is searched, rounded down to a whole multiple of
            // 256. For example, 2048 values give N = 1024 and 2000 values give (1000/256)*256 =
            // 768.
            int N = ((len / 2 / 256) * 256);
            // 转速频率倍数转换
            int CHA_JLIMT = (int) Math.floor(2.0 / ((double) ratio));
            // CHA_JLIMT is the half-width of the search window in bins, floor(2 / ratio), so
            // narrower bins widen the window. A ratio of 0.5 gives 4 bins on each side; a ratio of
            // 2.44 gives 0, which is raised to 1 here.
            if (CHA_JLIMT <= 0) {
                CHA_JLIMT = 1;
            }
            // 计算这次转速在不同波形中的位置
            int[] pos = new int[3];
            // Example: rpm 3000 and ratio 0.5 give 50 revolutions per second, so the 1x, 2x and 3x
            // bins are 100, 200 and 300. Any of them at or beyond N is marked -1 and skipped.
            for (int i = 0; i < 3; i++) {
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
                // Distance in bins to the neighbouring harmonic: the next one for 1x and 2x, the
                // previous one for 3x. When that neighbour was marked -1, the distance is measured
                // against -1.
                int nErrEdge = 0;
                if (i < 2) {
                    nErrEdge = pos[i] - pos[i + 1];
                } else {
                    nErrEdge = pos[i] - pos[i - 1];
                }
                // The last bin N-1, or anything beyond it, gives 0 instead of a search that would
                // run past the valid range.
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
                // Window selection: an interior bin searches pos-CHA_JLIMT..pos+CHA_JLIMT, a bin
                // near the start clamps the lower end to 0, and a bin near the end clamps the
                // upper end to N-1. Example: pos 100 with CHA_JLIMT 4 scans bins 96 to 104
                // inclusive.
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
                // Because the search starts from the centre value, the result is never below the
                // value at the harmonic bin itself.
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
     * Measures the correlation between the time waveforms of neighbouring channels i and i+1 and
     * grades it against the ChannelDef band gAlert..gAlertH. A pair counts only when channel i's
     * ChannelDef has a positive correlationCha and both channels share a direction. The result is
     * written to the channel data, the display text and the PointDef. The channel data list must
     * be at least as long as the trend list, since both are read by the same index. Pairs skipped
     * before the first counted one get autoCorrelation 0.
     */
    public static void calcAutoCorrelation(SamplePointData pointData, PointDef defPoint) {
        for (int i = 0; i < pointData.getChannelTrendList().size() - 1; i++) {
            SampleChannelTrend trend1 = pointData.getChannelTrendList().get(i);
            SampleChannelData channelData1 = pointData.getChannelDataList().get(i);

            SampleChannelTrend trend2 = pointData.getChannelTrendList().get(i + 1);
            SampleChannelData channelData2 = pointData.getChannelDataList().get(i + 1);

            // The definition is matched by id, not by list position. When no ChannelDef matches,
            // centerRange stays 0 and the pair is skipped, so the gAlert getters below are never
            // called on null.
            ChannelDef channelDef = null;
            for (int j = 0; j < defPoint.getChannelList().size(); j++) {
                if (defPoint.getChannelList().get(j).getId() == channelData1.getChannelId()) {
                    channelDef = defPoint.getChannelList().get(j);
                    break;
                }
            }
            long centerRange = 0;
            if (channelDef != null) {
                centerRange = channelDef.getCorrelationCha();
            } else {
                Log.w(TAG, "channelDef is null for channelId:" + channelData1.getChannelId());
                centerRange = 0;
            }

            int n1 = channelData1.getDirection();
            int n2 = channelData2.getDirection();

            // Time step between samples, in seconds: 2560 Hz gives 1/2560 = 0.000390625 s.
            float dt = (float) (1.0 / (pointData.getSampleFreq() * 1.0));

            if (centerRange > 0 && n1 == n2) {
                float gCorr = SpectrumUtils.autoCorrelationRatio(trend2.getM_pflSampleDataTCH(), trend1.getM_pflSampleDataTCH(), dt);

                channelData1.setAutoCorrelation(gCorr);
                pointData.setDisplayValue(pointData.getDisplayValue() + " g:" + NumberUtil.getFormatValue(2, gCorr));
                defPoint.setDisplayValue(pointData.getDisplayValue());

                // Read before setAutoCorrelation at the end of this branch, so the crossing checks
                // compare the previous stored value with the new one.
                float lastgCorr = defPoint.getAutoCorrelation();

                // The change flag is set only on a crossing: the previous value above gAlert and
                // the new one below it, or, in the next test, the previous value below gAlertH and
                // the new one above it. A value that stays outside the band does not set the flag
                // again.
                if (lastgCorr > channelDef.getgAlert() && gCorr < channelDef.getgAlert()) {
                    pointData.setAlertStatusChanged(true);
                }

                if (lastgCorr < channelDef.getgAlertH() && gCorr > channelDef.getgAlertH()) {
                    pointData.setAlertStatusChanged(true);
                }

                // A value outside the band raises the point's alarm status and urgency to at least
                // 1 and never lowers them. The alarm time moves to this sample's time on every
                // out-of-band result.
                if (gCorr < channelDef.getgAlert() || gCorr > channelDef.getgAlertH()) {
                    if (defPoint.getLastAlarmStatus() < 1) {
                        defPoint.setLastAlarmStatus(1);
                    }
                    defPoint.setLastAlarmTime(pointData.getSampleTime());
                    if (defPoint.getUrgency() < 1) {
                        defPoint.setUrgency(1);
                    }
                }

                defPoint.setAutoCorrelation(gCorr);
                // only the first correlated channel pair is evaluated
                return;
            } else {
                channelData1.setAutoCorrelation(0);
            }
        }
    }

    /**
     * Fills x1, x2 and x3 of each enabled channel from its FCH spectrum when the record has a
     * running speed. Channel data and trends are read by the same index. Every enabled channel
     * first gets dXMax set to the sample frequency, which also feeds the bin width below. When rpm
     * is at or below 0.00001, the x values are left as they were.
     */
    public static void computeTrendValues(SamplePointData pointData) {
        for (int i = 0; i < pointData.getChannelTrendList().size(); i++) {
            SampleChannelTrend channelTrend = pointData.getChannelTrendList().get(i);
            SampleChannelData channelData = pointData.getChannelDataList().get(i);

            if (!channelData.isEnabled()) {
                continue;
            }

            float sampleFreq = pointData.getSampleFreq();
            float sampleLen = pointData.getSampleLen();

            float rpm = pointData.getRpm();

            boolean synRpm = false;

            if (rpm > 0.00001) {
                synRpm = true;
            }

            channelTrend.setdXMax(sampleFreq);

            if (synRpm) {
                float[] dRMS = null;

                float pflSampleData[] = channelTrend.getM_pflSampleDataFCH();

                // Bin width passed to slidingMaxFilter: 1000*dXMax/1024 divided by half the sample
                // length. With 2560 Hz and a 2048-value spectrum this is 2500/1024 ≈ 2.44. At 3000
                // rpm the harmonic bins become 20, 40 and 61, and each is searched one bin to
                // either side.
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

    /**
     * Prepares the MeasureSettings for a measurement on the single channel channelDef. Flags are
     * reset and packet options are copied from AppSettings. The channel's direction, sensor type
     * and axis go through the same setters configureChannels uses for its first slot. Gain and
     * block count are derived from the point's sample frequency and length. The channel is marked
     * sample-enabled and recorded as the point's last sampled channel, and the same settings
     * object is returned.
     */
    public static MeasureSettings configureSampler(PointDef point, MeasureSettings sampler, ChannelDef channelDef, Context context) {
        float fs = point.getSampleFreq();
        int sampleNum = point.getSampleNum();

        // Clears flags left by a previous configuration, so only the settings written below are
        // active.
        sampler.resetFlags();

        sampler.setEnabled(AppSettings.isDividedPackets(context));
        sampler.setScale(AppSettings.getPacketInterval(context));
        sampler.setWindowSize(AppSettings.getPacketLength(context));

        sampler.setName(point.getSensorName());
        sampler.setStatus((int) point.getRpm());

        point.setSampleNum(sampleNum);

        int chanIndex = channelDef.getDirection();
        channelDef.setSampleEnable(true);

        boolean isEnableChan = true;

        sampler.setAutoRange(isEnableChan);

        // The raw sensor type is written first. Unless the session uses raw sensor types, it is
        // then replaced by the mapped value, and the axis is also set from the mapping.
        sampler.setAverageCount(channelDef.getSensorType());
        if (!SessionManager.getInstance().usesRawSensorType()) {
            sampler.setAverageCount(AppSettings.mapMeasureToSensorType(channelDef.getSensorType()));
            sampler.setAxis(AppSettings.mapSensorToChannelType(channelDef.getSensorType()));
        }

        sampler.setSensorType(chanIndex);

        point.setLastSampleChannelIndex(channelDef.getId());
        point.setRealSampleFreq(point.getSampleFreq());

        int gain = 1;

        // Gain from the sample frequency: 100 Hz gives 100, other values below 1000 give fs/10
        // (500 gives 50), and 1000 or more gives fs/1000 (2560 gives 2). Results below 1 are
        // raised to 1; for example, 5 Hz would give 0.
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

        // Block count from the sample length: below 1024 it is sampleNum/10 (512 gives 51),
        // otherwise sampleNum/1024 (4096 gives 4). Anything that rounds to 0 becomes 1. The value
        // is stored through setFilterType.
        int blockCount = 1;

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

    /**
     * Maps up to four of the point's channels onto the four fixed slots of MeasureSettings, each
     * slot with its own setters, then sets gain, sample rate and block count. A positive
     * channelIndex limits sampling to the channel with that id. Returns true only when the first
     * three slot flags end off and the fourth is on.
     */
    public static boolean configureChannels(PointDef point, MeasureSettings sampler, boolean useLastChan,
                                            int channelIndex, Context context) {
        float fs = point.getSampleFreq();
        int sampleNum = point.getSampleNum();

        sampler.resetFlags();
        sampler.setEnabled(AppSettings.isDividedPackets(context));
        sampler.setScale(AppSettings.getPacketInterval(context));
        sampler.setWindowSize(AppSettings.getPacketLength(context));

        sampler.setName(point.getSensorName());
        sampler.setStatus((int) point.getRpm());

        point.setSampleNum(sampleNum);

        // With more than four definitions only the enabled ones are kept, so the first four
        // enabled channels take the slots. With four or fewer the list is used as is, and disabled
        // entries still occupy their slot.
        List<ChannelDef> channelDefs = new ArrayList<ChannelDef>();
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
                // A positive channelIndex leaves only the channel with that id enabled; 0 or below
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

            // After all slots are written, the point's last sampled channel is the id of the last
            // enabled channel among slots one to three.
            if (isEnableChan) {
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
            // The fourth slot follows only the channel's own enabled flag; neither channelIndex
            // nor enableCount affects it.
            ChannelDef channelDef = channelDefs.get(3);
            sampler.setLowPass(channelDef.isEnabled());
            channelDef.setSampleEnable(channelDef.isEnabled());

            sampler.onSampleProgress(channelDef.getSensorType());

            sampler.onDataTimeout(0);

            sampler.onChannelReady(0);
        }

        point.setRealSampleFreq(point.getSampleFreq());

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
        // The default rate is the sample frequency times 1000, so 2560 Hz gives 2560000. It is
        // sent only when the session does not use raw sensor types.
        int sampleRate = (int) (fs * 1000);
        boolean isCycle = AppSettings.isCycle(context);

        float rpm = sampler.getStatus();

        int blockCount = 1;
        if (!SessionManager.getInstance().usesRawSensorType()) {
            // 设置采样频率
            if (isCycle) {
                // An enabled channel of type 6 replaces the point's rpm with the speed stored in
                // SessionManager, which acquireSample writes after it measures speed. Several such
                // channels all read the same stored value.
                for (int i = 0; i < point.getChannelList().size(); i++) {
                    if (point.getChannelList().get(i).getChannelType() == 6
                            && point.getChannelList().get(i).isEnabled()) {
                        rpm = SessionManager.getInstance().getGainValue();
                    }
                }
                if(rpm > 0) {
                    // The rate comes from rpm, which the type-6 override above may replace with
                    // the measured speed. 3000 rpm gives 3000/60*64 = 3200; above 20000 it uses
                    // 32 per revolution, below 100 it uses 128 (60 rpm gives 64, then 128).
                    fs = (float) (rpm / 60.0 * 64);
                    if (fs > 20000) {
                        fs = (float) (rpm / 60.0 * 32);
                    } else if (fs < 100) {
                        fs = (float) (rpm / 60.0 * 128);
                    }
                }

                sampleRate =  (int) (fs * 1000);
            }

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

        // True only when the first three slot flags are off and the fourth is on, for example for
        // a point whose only enabled channel is its fourth.
        return !sampler.isAutoRange() && !sampler.isHighPass() && !sampler.isInverted() && sampler.isLowPass();
    }

    /**
     * Removes one record's wave file, then its point row and channel rows. The file step and the
     * database step each catch their own exceptions, so a file that cannot be deleted does not
     * stop the row deletion. Failures are only logged. A null file name skips the file step.
     */
    public static void deleteSampleData(SamplePointData pointData, VibrationDatabaseHelper databaseHelper,
                                        File sampleDataPath) {
        String fileName = pointData.getFileName();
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
            databaseHelper.deleteSamplePointData(pointData.getId());
            databaseHelper.deleteSampleChannelDataBySample(pointData.getId());
        } catch (Exception e) {
            Log.e(TAG, "delete sample data error:", e);
        }
    }

    /**
     * Deletes every record the query returns for the batch's create and end times, path and point,
     * then deletes the batch row. The returned count is the number of records found, not a
     * confirmed number of deletions, because deleteSampleData only logs its failures. An exception
     * from the query or from deleting the batch row reaches the caller.
     */
    public static int deleteBatchData(SampleBatch sampleBatch, VibrationDatabaseHelper databaseHelper,
                                      File sampleDataPath) {
        // get the batch data from db
        List<SamplePointData> deleteDataList = databaseHelper.querySamplePointsByPathAndPoint(
                sampleBatch.getCreateTime(), sampleBatch.getEndTime(),
                sampleBatch.getPathId(), sampleBatch.getPointId());

        Log.i(TAG, "Try to delete query data list size :" + deleteDataList.size());
        int deleteCount = deleteDataList.size();
        for (SamplePointData deleteData : deleteDataList) {
            deleteSampleData(deleteData, databaseHelper, sampleDataPath);
        }
        databaseHelper.deleteSampleBatch(sampleBatch.getId());

        Log.i(TAG, "The batch data deleted successfully");
        return deleteCount;
    }

	/**
	 * Decodes a compact packet that carries computed values rather than waveforms. After the
	 * command byte and a count byte, every enabled, sample-enabled channel is read in list order.
	 * A vibration channel (measure type below 4) takes thirteen little-endian floats, 52 bytes.
	 * Any other channel takes a 2-byte value only when the command bit is set. A 2-byte power
	 * value follows. Two vibration channels plus one such channel need 2 + 104 + 2 + 2 = 110
	 * bytes. On an exception the partly filled record is still returned.
	 */
	public static SamplePointData readSample(ByteBuffer inByteBuffer,PointDef pointDef,int pathId,int measeureId,Context mContext,int yOffset,byte compositeType){
		SessionManager.getInstance2().isDebugMode();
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
			samplePointData.initChannelDef(SessionManager.getInstance2().getDatabaseHelper(), pointDef);

			float[] xFreqResult = {0.f,0.f,0.f,0.f,0.f,0.f,0.f,0.f,0.f};

			// high bit: command type, low seven bits: channel count
			byte commandByte = inByteBuffer.get();
			int commandType =  commandByte&0x80;
			byte chCnt =(byte)( commandByte&0x7f);
			Log.i(TAG, "===Decode_NIYA_Command_8+chNum is "+chCnt);
			// The channel count above and this byte are only logged. The number of bytes read is
			// set by the point's channel list, not by the packet.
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
						
						// Bits 0, 1 and 2 of compositeType mark channels 0, 1 and 2 as invalid;
						// for example, 5 marks channels 0 and 2. Their values are still read, so
						// the following channels stay aligned.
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
						// Peak-to-peak is not in the packet; it is derived as twice the peak.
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

					// Nine more floats follow for each vibration channel. The first three become
					// x1, x2 and x3, and all nine are kept as the channel's frequency result.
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

					// The measure type picks the displayed amplitude: 1 uses peak-to-peak, 2 peak
					// and 3 RMS. Any other value leaves 0.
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

					// Direction 1..4 maps to axis index 0..3. Zero or a negative value clamps to
					// 0, and anything above 4 clamps to 3.
					int dirIndex = channelData.getDirection()-1;
					if (dirIndex<0)dirIndex = 0;
					if (dirIndex>3)dirIndex = 3;
					String dir = DisplayConstants.AXIS_NAMES[dirIndex];

					pointDef.setLastSampleTime(currDate);
					
					// The first channel sets the point amplitude and starts the display text.
					// Later channels only raise the amplitude and append " name:value". The point
					// therefore ends with the largest channel amplitude: channels at 1.20 and 3.40
					// leave 3.40.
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
						// When danger is above alert, the limits rise: with alert 4.5 and danger
						// 7.1, 5.0 grades 1 and 7.1 grades 2. Otherwise the limits fall: with
						// alert 10 and danger 5, 8 grades 1 and 4 grades 2.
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

					// A changed grade is copied to the ChannelDef and restarts the hold count at
					// 1. An unchanged grade is copied again while the count is 1 or 2, and this
					// decoder writes the count back without advancing it.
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
							// Such channels carry a signed little-endian 16-bit value scaled by
							// 0.1, so 253 becomes 25.3. Without the command bit they consume no
							// bytes and keep their initial values.
							byte[] mixBuff = new byte[] { inByteBuffer.get(),
									inByteBuffer.get() };
							int mix = 0;
	
							mix = ByteBuffer.wrap(mixBuff, 0, 2)
									.order(ByteOrder.LITTLE_ENDIAN).getShort();
							float amp = 0;
							amp = (float) (mix * 0.1);
							channelData.setAmp(amp);
							channelData.setMeasureType(4);
							channelData.setUnitName(channelDef.getUnitName());
							Log.i(TAG, "temp:" + amp);
					
				}
			} // end of for loop
			// Power follows the last channel, so its offset depends on how many channels of each
			// kind were read before it.
			byte[] pbuff = new byte[] { inByteBuffer.get(), inByteBuffer.get() };
			short power = 0;
			power = ByteBuffer.wrap(pbuff, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
			samplePointData.setPower(power);
			Log.i(TAG, "power:" + power);
			long latestDateLong = 0;
			long typeDateLong = 0;
			// Set once per process from a fixed constant. If parsing fails the value stays 0, and
			// the next call tries again. parseSamplePoint shares the same field.
			if (lastAlarmBaseTime<=0){
				try {
					typeDateLong =  dateFormat.parse("1980-01-01 00:00:00").getTime();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e.toString());
				}
				lastAlarmBaseTime = typeDateLong;
			}
			
			// A negative status means the point has no alarm history yet; it starts at 0 with the
			// current time.
			if (pointDef.getLastAlarmStatus()<0){
				pointDef.setLastAlarmTime(currDate);
				pointDef.setLastAlarmStatus(0);
			}else if(pointDef.getLastAlarmTime()!=null){
				latestDateLong = pointDef.getLastAlarmTime().getTime();
				// the order against the base time is not used further
				int alarmTimeOrder = latestDateLong < lastAlarmBaseTime ? -1 : (latestDateLong == lastAlarmBaseTime ? 0 : 1);
			}
			// This decoder resets the point urgency to 0 whatever the channel grades were. The
			// per-channel grades stay on the channel data and definitions.
			pointDef.setUrgency(0);
			pointDef.setDisplayValue(samplePointData.getDisplayValue());
			
		} catch (Exception e) {
            Log.e(TAG, "", e);
			e.printStackTrace();
		} finally{
		// clear only resets position and limit, so the caller's buffer is ready for the next
		// packet from position 0. The bytes themselves are not erased.
		if (inByteBuffer!=null)
			inByteBuffer.clear();
		}
		lastData = samplePointData;
		return samplePointData;
	}

	/**
	 * Reference time in epoch milliseconds. It is 0 until readSample or parseSamplePoint first
	 * parses it. Alarm times at or before it count as unset.
	 */
	private static long lastAlarmBaseTime ;
	/**
	 * Builds a record from values already held in MeasureSettings rather than from raw bytes. Each
	 * enabled channel that has a trend slot reads one of two sources. A vibration channel takes
	 * the next calibration value as peak and the next offset as RMS; any other channel takes the
	 * settings' peak value. The amplitude is then smoothed against the channel's previous
	 * amplitude and graded, and the point's alarm status is raised to the largest grade.
	 */
	public static SamplePointData readContinuousSample(MeasureSettings measureSettings,PointDef pointDef,int pathId,int measeureId,Context mContext) {
		boolean isDebug = SessionManager.getInstance2().isDebugMode();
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
			samplePointData.initChannelDef(SessionManager.getInstance2().getDatabaseHelper(), pointDef);
			
			boolean first_channel = true;
			// Counts the channels processed, so the two settings arrays are indexed by position
			// among processed channels, not by channel-list index. For example, a disabled first
			// channel makes the second channel read entry 0.
			int channelNum = 0;
			int pathUrgency = 0;
			for (int i = 0; i < pointDef.getChannelList().size(); i++) {
				if (!pointDef.getChannelList().get(i).isEnabled()
						)
					continue;
				
				if(samplePointData.getChannelTrendList().size()<=i){
					continue;
				}
				
				pointDef.setLastSampleTime(sampleDate);
				
				ChannelDef channelDef =  pointDef.getChannelList().get(i);
				SampleChannelData channelData = samplePointData.getChannelDataList().get(i);
				
				float result = 0  ;
				if (channelDef.getMeasureType() < 4) {
					float amp = 0 ;
					// The calibration value is taken directly as peak, with peak-to-peak twice
					// that. VarA 1 and VarB 0 record that no coefficients were applied.
					amp = measureSettings.getCalibrationValues()[channelNum];
					channelData.setPk(amp);
					channelData.setPk2pk(amp * 2);
					channelData.setRMS(measureSettings.getOffsets()[channelNum]);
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
					result = measureSettings.getPeakValue() ;
				}

				// average with the previous value once one is known
				if(channelDef.getAmp() > -1)
					result = (float) ((channelDef.getAmp()+result) * 0.5);

				if (isDebug)
					Log.i("SampledataUtil", "==result amp is " + result);
				
				// The smoothed value goes to both the channel data and the ChannelDef, so the next
				// call averages against it. A stored 4.0 and a new 6.0 give 5.0; another 6.0 then
				// gives 5.5. A stored value of -1 or less skips the averaging.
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
				
				// Hold count trace: a new grade sets the count to 1 and flags a change. The next
				// two samples with the same grade copy it again, flag the change again and advance
				// the count to 2 and then 3. From 3 on, an unchanged grade is no longer reported.
				// A grade change is therefore reported on three consecutive samples.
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
							channelDef.setAlarmStatusHoldTimes(currHoldTimes < 3 ? currHoldTimes + 1 : currHoldTimes);
					}
				}
				channelData.setMeasureType(channelDef.getMeasureType());
				if (pathUrgency <= channelData.getUrgency()) {
					pathUrgency  = channelData.getUrgency();
				}
				channelNum++;
			} // end of for loop
			// Add alarm check
			if (pathUrgency > pointDef.getLastAlarmStatus()){
				// The point's alarm status only rises here; a lower grade never clears it.
				pointDef.setLastAlarmTime(sampleDate);
				pointDef.setLastAlarmStatus(pathUrgency);
			}
			pointDef.setDisplayValue(samplePointData.getDisplayValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		samplePointData.setAlertStatusChanged(alarmStatusChanged);
		lastData = samplePointData;
		return samplePointData;
	}

	/**
	 * Decodes raw 16-bit waveforms for each enabled channel, calibrates them and computes peak,
	 * RMS, margin, kurtosis and spectrum. Each vibration channel is graded. For an enabled channel
	 * of type 6 it also measures running speed and the phases of channels 0 and 1 used for
	 * balancing. The buffer holds sampleNum little-endian shorts per enabled channel with a trend
	 * slot, back to back in list order. The measured speed is stored in SessionManager, where
	 * configureChannels and the next acquireSample read it back.
	 */
	public static SamplePointData acquireSample(ByteBuffer byteBuffer,PointDef pointDef, int recId,int velocityIndex,Context context) {
        boolean logIn = SessionManager.getInstance().isVerboseLog();
		SamplePointData pData = null;
		boolean alertStatusChanged = false;

        // Both statics are refreshed on every call, so balancing always follows the session's
        // current type and stage.
        balancePlane = SessionManager.getInstance().getBalanceType();
        balanceMode = SessionManager.getInstance().getSampleStage();
		try {
			pData = new SamplePointData();
			do {
				pData.init();
				pData.setPathId(recId);
				pData.setPointId((int) pointDef.getId());
						
				Date sampleTime = new Date();
				int len = pointDef.getSampleNum();

				pData.setSampleLen(len);
				// In cycle mode with a known speed, the sample rate becomes 64 samples per
				// revolution: 3000 rpm gives 3000/60*64 = 3200 Hz. An enabled type-6 channel
				// replaces the point's rpm with the speed stored by an earlier call.
				boolean scan = AppSettings.isCycle(context);
				float initRpm = pointDef.getRpm();
				for(int i = 0; i < pointDef.getChannelList().size(); i++){
					if((pointDef.getChannelList().get(i).getChannelType() == 6) && pointDef.getChannelList().get(i).isEnabled()){
						initRpm = SessionManager.getInstance().getGainValue();
					}
				}
				
				if(initRpm>0 && scan){
					// 每转采样64点
			        double sampleFreq = initRpm / 60.0 * 64.0;
					pData.setSampleFreq((float)sampleFreq);
				}else{
					pData.setSampleFreq(pointDef.getSampleFreq());
				}
				
				int hasWave = 1;
				pData.setRpm(initRpm);
				pData.setSampleTime(sampleTime);
				pData.initData(len);
				pData.setHasWave(hasWave);
                pData.initChannelDef(SessionManager.getInstance().getDatabaseHelper(), pointDef);

				Date now = new Date();
				int maxUrgency = 0;
                boolean isFirst = true;

                for (int i = 0; i < pointDef.getChannelList().size(); i++) {
                	if(!pointDef.getChannelList().get(i).isEnabled()){
                		continue;
                	}

					// Channels without a trend slot are skipped, so the buffer must not contain
					// data for them.
					if (pData.getChannelTrendList().size() > i) {
						pointDef.setLastSampleTime(now);
						ChannelDef cd = pointDef.getChannelList().get(i);
						// initCalParam runs before the calibration coefficients rpk and rrms are
						// read below.
						cd.initCalParam();
						SampleChannelTrend trend = pData
								.getChannelTrendList().get(i);
						SampleChannelData data = pData
								.getChannelDataList().get(i);

						cd.getCalBaseline();
						float rpk = cd.getCalRpk();
						float rrms = cd.getCalRrms();
						float bLineSum = 0;

						// Each sample is one little-endian short multiplied by a fixed factor.
						// Their sum gives the mean used as the zero point. When fewer than two
						// bytes remain, the loop stops and the remaining array entries are not
						// written.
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
						// This second pass removes the mean, applies the sensitivity and copies
						// each value into FCH for the spectrum. With mean 0.5, a sample of 0.6 and
						// sensitivity 100, the result is (0.6 - 0.5) * 1000 / 100 = 1.0. The same
						// pass tracks the maximum and minimum.
						for (int j = 0; j < len; j++) {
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
						// Only vibration types (3 or below) and the speed channel type 6 get a
						// spectrum and statistics. Any other type keeps amplitude 0 and is not
						// graded here.
						if ((cd.getChannelType() <= 3)
								|| (cd.getChannelType() == 6)) {
							float[] fch = trend.getM_pflSampleDataFCH();
							// The Hann window is applied to FCH before the FFT, and the FFT result
							// is stored separately as pr. TCH keeps the unwindowed waveform used
							// for RMS and kurtosis.
							SpectrumUtils.applyHannWindow(fch, len);
							trend.setM_pflSampleDataFCH(fch);
							trend.setM_pflpr(SpectrumUtils.fft(trend
									.getM_pflSampleDataFCH(), len, 0, 1));

							// Peak is half the range minus the calibration offset, divided by rpk
							// and made positive. Max 3 and min -1 give a half range of 2; with
							// calPk0 0.2 and rpk 1.5 the peak is (2 - 0.2)/1.5 = 1.2, and
							// peak-to-peak is 2.4.
							float margin = (maxValue - minValue);

							float halfMargin = (float) (margin * 0.5);
							float zero = (halfMargin - cd.getCalPk0()) / rpk;//除Rpk
							if (zero < 0) {
								zero = -zero;
							}
							data.setPk(zero);//峰值
							data.setPk2pk(zero * 2);//峰峰值
	                        data.setMargin((float) SpectrumUtils.estimateScale(trend.getM_pflSampleDataTCH(), trend.getM_pflSampleDataTCH().length, margin));//裕度
							float[] fsRmrKurt = SpectrumUtils.stdAndKurtosis(
									trend.getM_pflSampleDataTCH(), len);
							float rms = fsRmrKurt[0];
							float kurtosis = fsRmrKurt[1];
							// RMS from stdAndKurtosis is corrected the same way, by calRms0 and
							// rrms, and made positive. Kurtosis is stored uncorrected.
							rms = (rms - cd.getCalRms0()) / rrms;//除Rrms
							if (rms < 0) {
								rms = -rms;
							}
							data.setRMS(rms);//有效值
							data.setVarA(rrms);
							data.setVarB(rpk);
							data.setKurtosis(kurtosis);
							int mType = cd.getMeasureType();
							// The waveforms are rescaled into the unit of the chosen amplitude.
							// Type 1 multiplies by 2/rpk and type 2 divides by rpk. Type 3 divides
							// by rrms and also multiplies the spectrum by 0.707. Any other measure
							// type leaves the amplitude at 0.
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
							
							int dir = data.getDirection() - 1 < 0 ? 0 : data.getDirection() - 1;
							dir = dir > 3 ? 3 : dir;
							if (isFirst) {
								pointDef.setAmp(amp);
								pointDef.setUnitName(data.getUnitName());
								pData.setDisplayValue(DisplayConstants.AXIS_NAMES[dir] + ":" + NumberUtil.getFormatValue(2,amp));
								isFirst = false;
							} else {
								// Later channels update the point amplitude and display text only
								// if their type is 3 or below. The speed channel adds its own "
								// rpm:" entry further on.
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
							
							// When danger is above alert, the grade rises with amplitude: with
							// alert 4.5 and danger 7.1, 5.0 is 1 and 7.1 is 2. Otherwise lower
							// amplitude is worse: with alert 10 and danger 5, 8 is 1 and 4 is 2.
							float danger = cd.getDanger();
							float alert = cd.getAlert();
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
							// Hold handling matches readContinuousSample: a new grade is reported
							// on three consecutive samples, after which the count stays at 3.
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
									cd.setAlarmStatusHoldTimes(holdTimes < 3 ? holdTimes + 1 : holdTimes);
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
							// Key 0 of the result is multiplied by 60 to give rpm, and key 1 is
							// the reference phase. A missing key leaves 0. For example, 25 at key
							// 0 gives 1500 rpm.
							Map<Integer,Double> kv = SpectrumUtils.estimateFreqAndPhase(trend.getM_pflSampleDataTCH(), pData.getSampleFreq(), len);
							float revDelta = 0;
							if(kv.containsKey(0)){
								revDelta = kv.get(0).floatValue();
							}
							amp = revDelta*60;
							// Storing the speed in SessionManager lets configureChannels and the
							// next acquireSample base their sample rate on it. The point amplitude
							// is also overwritten with the speed.
							SessionManager.getInstance().setGainValue(amp);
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
							
							// Rows 0 and 1 hold the FCH arrays and FFT results of channels 0 and
							// 1. A disabled channel leaves a zero row of length len. This runs
							// inside the channel loop, so those channels hold data only if they
							// come before the speed channel in the list.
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
							// Phase relative to the speed channel: a reference of 100 and a
							// channel phase of 30 give 360 - (100 - 30) = 290. A reference of 30
							// and a channel phase of 100 give 100 - 30 = 70. Equal phases give
							// 360, which normalizeAngle keeps.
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
							// Stage 0 stores channel 0 as the original vibration of bP1, and in
							// two-plane mode channel 1 as that of bP2. Stage 1 fills bP1's trial
							// vectors: lTrailVP from channel 0 and, for two planes, rTrailVP from
							// channel 1. Stage 2 uses bP1.lTrailVP for one plane but both of bP2's
							// trial vectors for two planes. Stage 3 fills verifyVP. Any other
							// plane or stage value writes nothing.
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

				// The point's alarm status is only raised, with the time of this acquisition.
				if (maxUrgency > pointDef.getLastAlarmStatus()) {
					pointDef.setLastAlarmTime(now);
					pointDef.setLastAlarmStatus(maxUrgency);
				}
			} while (false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(byteBuffer != null){
				byteBuffer.clear();
			}
		}

		// The change flag and lastData are set after the finally block. The harmonic pass that
		// follows reads the FCH spectra filled above.
		pData.setAlertStatusChanged(alertStatusChanged);
		lastData = pData;
		computeTrendValues(pData);

		return pData;
	}
    /**
     * Wraps the raw buffer in a record for later decoding. Only path, point and buffer are set, no
     * channels are initialised, and the point's alarm status is reset to 0.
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

    /**
     * Decodes a full waveform packet in two passes over the channel list. The first pass reads a
     * 9-byte calibration header for every enabled, sample-enabled vibration channel. The second
     * pass reads each such channel's packed samples and, from firmware 21 on, the 2-byte values of
     * the other channels in list order, then a power value. Mode 3 (envelope) and mode 4
     * (sample-parameter) read the headers without storing them as the active calibration. After
     * decoding, computeTrendValues and calcAutoCorrelation run.
     */
    public static SamplePointData parseSamplePoint(ByteBuffer byteBuffer,
                                                   PointDef pointDef,
                                                   int pathId,
                                                   int mode,
                                                   Context context,
                                                   int firmwareVersion) {

        Log.e(TAG, byteBuffer.array().toString());

        boolean bLog = SessionManager.getInstance2().isVerboseLog();

        boolean isEnvelopeSample = (mode == 3);
        boolean bSampleParam = (mode == 4);
        SamplePointData sampleData = null;
        boolean alertStatusChanged = false;
        try {

            sampleData = new SamplePointData();

            // More than four definitions use the larger channel layout from initTen; otherwise
            // init is used.
            if (pointDef.getChannelList().size() > 4) {
                sampleData.initTen();
            } else {
                sampleData.init();
            }
            sampleData.setPathId(pathId);
            Log.i("Sample", "pathId is " + String.valueOf(pathId));

            long pointId = pointDef.getId();
            sampleData.setPointId((int) pointId);
            Log.i("Sample", "pointId is " + String.valueOf(pointId));

            Date sampleTime = new Date();

            int sampleLength = pointDef.getSampleNum();
            sampleData.setSampleLen(sampleLength);
            sampleData.setSampleFreq(pointDef.getRealSampleFreq());
            sampleData.setRpm(pointDef.getRpm());
            sampleData.setSampleTime(sampleTime);
            sampleData.initData(sampleLength);

            // Samples arrive packed two per three bytes, so half the sample count of 3-byte groups
            // is read. For example, 1024 samples take 512 groups, or 1536 bytes per channel.
            int validDataPointsPerChannel = sampleLength / 2;

            sampleData.setHasWave(1);

            sampleData.initChannelDef(SessionManager.getInstance2().getDatabaseHelper(), pointDef);

            Date now = new Date();

            for (int channelIndex = 0; channelIndex < pointDef.getChannelList().size(); channelIndex++) {

                if (pointDef.getChannelList().get(channelIndex).isEnabled() &&
                        pointDef.getChannelList().get(channelIndex).isSampleEnable() &&
                        sampleData.getChannelTrendList().size() >= channelIndex) {

                    ChannelDef channelDef = pointDef.getChannelList().get(channelIndex);

                    if (channelDef.getMeasureType() < 4) {

                        channelDef.initCalParam();

                        // In mode 4 the baseline comes from the zero average that an earlier mode
                        // 3 call stored in the ongoing calibration data.
                        if (mode == 4) {
                            channelDef.setCalBaseline((int) channelDef
                                    .getCalDataOngoing().getZeroAvg());
                        }

                        int zeroAvg = 0;
                        int zeroPeak = 0;
                        int zeroRMS = 0;
                        int fullRangePeak = 0;
                        int fullRangeRMS = 0;
                        float fullRange = 0;

                        // Three packed 3-byte calibration words precede the channel's samples.
                        String calParams = "";
                        byte postion1 = byteBuffer.get();
                        byte postion2 = byteBuffer.get();
                        byte postion3 = byteBuffer.get();
                        int position = byteBuffer.position();
                        // ByteDecoder.unpack turns each 3-byte group into two integers. The three
                        // groups give, in order: zero peak and zero average; zero RMS and
                        // full-range peak; full-range RMS and full-range value. calParams records
                        // them as a comma-separated string.
                        int[] zeroAvgZeroPeak = ByteDecoder
                                .unpack(postion1, postion2, postion3);
                        zeroPeak = zeroAvgZeroPeak[0];
                        zeroAvg = zeroAvgZeroPeak[1];
                        calParams += zeroPeak + "," + zeroAvg;

                        postion1 = byteBuffer.get();
                        postion2 = byteBuffer.get();
                        postion3 = byteBuffer.get();
                        zeroAvgZeroPeak = ByteDecoder.unpack(postion1, postion2,
                                postion3);
                        zeroRMS = zeroAvgZeroPeak[0];
                        fullRangePeak = zeroAvgZeroPeak[1];
                        calParams += "," + zeroRMS + "," + fullRangePeak;

                        postion1 = byteBuffer.get();
                        postion2 = byteBuffer.get();
                        postion3 = byteBuffer.get();
                        zeroAvgZeroPeak = ByteDecoder.unpack(postion1, postion2,
                                postion3);
                        fullRangeRMS = zeroAvgZeroPeak[0];
                        int fullRangeValue = zeroAvgZeroPeak[1];
                        calParams += "," + fullRangeRMS + "," + fullRangeValue;

                        // For type 3 channels a value of 0x800 or more is rescaled: 0x805 becomes
                        // (0x805 - 0x800) * 1000 = 5000.
                        if (channelDef.getChannelType() == 3
                                && fullRangeValue >= 0x800) {
                            fullRangeValue = (fullRangeValue - 0x800) * 1000;
                        }
                        fullRange = fullRangeValue;
                        // A zero or negative full range marks the calibration invalid and leaves
                        // the channel's stored coefficients untouched. The header bytes are
                        // already consumed, so the next channel still reads from the right offset.
                        if (fullRangeValue <= 0) {
                            calParams += ";Invalid";
                            channelDef.setCalParams(calParams);
                            continue;
                        }

                        float pkValue = 0;
                        float rmsValue = 0;
                        float spk_as_peak = 0;
                        float spk_as_rms = 0;

                        // The measure type converts the full range into a nominal peak and RMS,
                        // paired with fixed reference levels spk_as_peak and spk_as_rms. Type 2
                        // with full range 20 gives peak 20, RMS 14.14 and references 0.3 and
                        // 0.212.
                        switch (channelDef.getMeasureType()) {
                            case 1:
                                pkValue = (float) (fullRange * 0.5);
                                rmsValue = (float) (pkValue * 0.707);
                                spk_as_peak = (float) (100 * 0.5);
                                spk_as_rms = (float) (spk_as_peak * 0.707);
                                break;
                            case 2:
                                pkValue = fullRange;
                                rmsValue = (float) (fullRange * 0.707);
                                spk_as_peak = 0.3f;
                                spk_as_rms = (float) (0.3f * 0.707);
                                break;
                            case 3:
                                pkValue = (float) (fullRange * 1.414);
                                rmsValue = fullRange;
                                spk_as_peak = (float) (1.0f * 1.414);
                                spk_as_rms = 1.0f;
                                break;
                            default:
                                pkValue = fullRange;
                                rmsValue = fullRange;
                                spk_as_peak = 0.3f;
                                spk_as_rms = 1.0f;
                                break;
                        }
                        // coef_sv and coef_rms_as_peak give raw units per nominal unit. sv_as_* is
                        // the raw level at the reference, and coef_*_v is the slope below it after
                        // removing the zero offset. Example: full-range peak 40000 and peak 20
                        // give coef_sv 2000 and sv_as_peak 600. With zero peak 30, coef_peak_v is
                        // (600 - 30)/0.3 = 1900.
                        float coef_sv = (float) (fullRangePeak * 1.0 / pkValue);
                        float coef_rms_as_peak = (float) (fullRangeRMS * 1.0 / rmsValue);
                        float sv_as_rms = fullRangeRMS * spk_as_rms / rmsValue;
                        float coef_rms_v = (sv_as_rms - zeroRMS) / spk_as_rms;
                        float sv_as_peak = fullRangePeak * spk_as_peak / pkValue;
                        float coef_peak_v = (sv_as_peak - zeroPeak) / spk_as_peak;
                        // A zero coefficient would lead to division by zero later through rpk or
                        // rrms, so it is replaced by 1 and the parameters are tagged invalid.
                        if (coef_rms_as_peak == 0.0) {
                            String errLog = "Cal param is not correct,calParams is " + calParams + " for channel " + channelDef.getName();
                            logger.error(errLog);
                            calParams += ";Invalid";
                            coef_rms_as_peak = 1;
                        }
                        if (coef_sv == 0.0) {
                            String errLog = "Cal param is not correct,calParams is " + calParams + " for channel " + channelDef.getName();
                            logger.error(errLog);
                            calParams += ";Invalid";
                            coef_sv = 1;
                        }

                        // Only ordinary measurements (neither mode 3 nor mode 4) overwrite the
                        // active calibration on the ChannelDef. The raw header values are always
                        // kept in calDataFromSensor below.
                        if (!bSampleParam && !isEnvelopeSample) {
                            channelDef.setCalBaseline(zeroAvg);
                            channelDef.setCalRpk(coef_sv);
                            channelDef.setCalRrms(coef_rms_as_peak);
                            channelDef.setCalPk0(zeroPeak);
                            channelDef.setCalRms0(zeroRMS);
                            channelDef.setCalParams(calParams);
                            channelDef.setCalPk2(sv_as_peak);
                            channelDef.setCalRms2(sv_as_rms);
                            channelDef.setCalRpk2(coef_peak_v);
                            channelDef.setCalRrms2(coef_rms_v);
                        }

                        CalibrationData calDataFromSensor = channelDef.getCalDataFromSensor();
                        calDataFromSensor.setDirection(channelDef.getDirection());
                        calDataFromSensor.setChType(channelDef.getChannelType());
                        calDataFromSensor.setZeroAvg(zeroAvg);
                        calDataFromSensor.setZeroPeak(zeroPeak);
                        calDataFromSensor.setZeroRMS(zeroRMS);
                        calDataFromSensor.setFullRange(fullRange);
                        calDataFromSensor.setFullRangePeak(fullRangePeak);
                        calDataFromSensor.setFullRangeRMS(fullRangeRMS);
                    }

                }

            }

            // nTrendNum counts the vibration channels read so far and decides whether a padding
            // byte comes before the next 2-byte value. powerPaddingRead stops that byte from being
            // skipped twice.
            int nTrendNum = 0;
            int maxUrgency = 0;
            boolean firstTime = true;
            boolean powerPaddingRead = false;
            for (int channelIndex = 0; channelIndex < pointDef.getChannelList().size(); channelIndex++) {
                if (pointDef.getChannelList().get(channelIndex).isEnabled()) {
                    if (pointDef.getChannelList().get(channelIndex).isSampleEnable()) {
                        ChannelDef channelDef = pointDef.getChannelList()
                                .get(channelIndex);

                        float amp = 0f;
                        int precision = 2;

                        String name = "";
                        SampleChannelData channelData = null;
                        if (sampleData.getChannelDataList().size() > channelIndex) {
                            channelData = sampleData.getChannelDataList()
                                    .get(channelIndex);
                            channelData.setCalParams(channelDef.getCalParams());

                            name = channelDef.getName();

                            if (channelDef.getMeasureType() < 4) {

                                if (sampleData.getChannelTrendList().size() < channelIndex) {
                                    continue;
                                }

                                nTrendNum++;

                                SampleChannelTrend channelTrend = sampleData
                                        .getChannelTrendList().get(channelIndex);

                                int isBase = channelDef.getCalBaseline();
                                float rpk = channelDef.getCalRpk();
                                float rrms = channelDef.getCalRrms();
                                long total = 0;
                                // Each group yields two samples, at an even and an odd position,
                                // each reduced by the baseline. If fewer than three bytes remain,
                                // reading stops and later positions are not written.
                                for (int i = 0; i < validDataPointsPerChannel; i++) {
                                    int maxLens = byteBuffer.remaining();
                                    if (maxLens >= 3) {
                                        byte a = byteBuffer.get();
                                        byte b = byteBuffer.get();
                                        byte c = byteBuffer.get();
                                        int[] sample = ByteDecoder.unpack(a, b, c);
                                        float sample1 = sample[0] - isBase;
                                        float sample2 = sample[1] - isBase;
                                        // The envelope total uses the raw values before baseline
                                        // removal and is afterwards divided by the full sample
                                        // length. For example, 1024 samples summing to 2048000
                                        // store a zero average of 2000.
                                        if (isEnvelopeSample) {
                                            total += sample[0] + sample[1];
                                        }
                                        if (i < 20 && bLog) {
                                            Log.i(TAG, "bytes:" + Integer.toHexString(a & 0xff)
                                                    + " " + Integer.toHexString(b & 0xff) + " " + Integer.toHexString(c & 0xff));

                                            Log.i(TAG, "value:" + sample1 + " " + sample2 + " baseline is " + isBase);
                                        }

                                        channelTrend.getM_pflSampleDataTCH()[i * 2] = sample1;
                                        channelTrend.getM_pflSampleDataTCH()[i * 2 + 1] = sample2;
                                    } else {
                                        String errMsg = "not enough data in byteBuffer, index is " + i * 2 + " remain is " + maxLens;
                                        Log.i(TAG, errMsg);
                                        logger.error(errMsg);
                                        break;
                                    }
                                }
                                if (isEnvelopeSample) {
                                    long avgValue = total / sampleLength;
                                    channelDef.getCalDataOngoing()
                                            .setZeroAvg(avgValue);
                                }
                                // The amplitude is the averaged peak-to-peak of the raw waveform.
                                // Above 1000 the spectrum copy is scaled by 0.1 before the FFT and
                                // times is set to 10, which the scaling below multiplies back.
                                float amplitude = SpectrumUtils.averagePeakToPeak(channelTrend.getM_pflSampleDataTCH(), sampleLength);
                                float margin = (float) SpectrumUtils.estimateScale(channelTrend.getM_pflSampleDataTCH(), sampleLength, amplitude);
                                int times = 1;
                                if (amplitude > 1000) {
                                    times = 10;
                                    for (int i = 0; i < sampleLength; i++) {
                                        channelTrend.getM_pflSampleDataFCH()[i] = channelTrend.getM_pflSampleDataTCH()[i] * 0.1f;
                                    }
                                } else {
                                    for (int i = 0; i < sampleLength; i++) {
                                        channelTrend.getM_pflSampleDataFCH()[i] = channelTrend.getM_pflSampleDataTCH()[i];
                                    }
                                }

                                // The FFT runs on the FCH copy. TCH keeps the time waveform that
                                // stdAndKurtosis needs below.
                                SpectrumUtils.fft(channelTrend.getM_pflSampleDataFCH(), sampleLength, 0, 1);
                                float pk = (float) (amplitude * 0.5);
                                // Two-segment calibration: a raw peak at or below calPk2 uses the
                                // low slope; above it, the plain coefficient applies. With the
                                // header example (calPk0 30, calRpk2 1900, calPk2 600, rpk 2000),
                                // a raw peak of 300 gives (300 - 30)/1900 ≈ 0.142, and 6000 gives
                                // 3.0. Negative results become 0.
                                if (pk <= channelDef.getCalPk2()) {
                                    if (bLog) {
                                        Log.i("Calc", "pkResult small adjust === ");
                                    }
                                    pk = (pk - channelDef.getCalPk0())
                                            / channelDef.getCalRpk2();
                                } else {
                                    pk = pk / rpk;
                                }
                                if (pk < 0) {
                                    pk = 0;
                                }
                                channelData.setPk(pk);
                                channelData.setPk2pk(pk * 2);
                                channelData.setMargin(margin);

                                float[] results = SpectrumUtils.stdAndKurtosis(channelTrend.getM_pflSampleDataTCH(), sampleLength);
                                float rms = results[0];
                                float kur = results[1];
                                // RMS uses the same two segments, with calRms2, calRms0, calRrms2
                                // and rrms.
                                if (rms <= channelDef.getCalRms2()) {
                                    if (bLog) {
                                        Log.i("Calc", "rmsResult small adjust === ");
                                    }
                                    rms = (rms - channelDef.getCalRms0())
                                            / channelDef.getCalRrms2();
                                } else {
                                    rms = rms / rrms;
                                }
                                if (rms < 0) {
                                    rms = 0;
                                }
                                channelData.setRMS(rms);
                                channelData.setVarA(rrms);
                                channelData.setVarB(rpk);

                                channelData.setKurtosis(kur);


                                // The waveforms are rescaled into the amplitude's unit. Peak types
                                // divide by rpk; RMS divides by rrms and also multiplies the
                                // spectrum by 0.707. times restores the earlier 0.1 factor on the
                                // spectrum only.
                                switch (channelDef.getMeasureType()) {
                                    case 1:
                                        amp = channelData.getPk2pk();
                                        for (int i = 0; i < channelTrend.getM_pflSampleDataTCH().length; i++) {
                                            channelTrend.getM_pflSampleDataTCH()[i] /= rpk;
                                            channelTrend.getM_pflSampleDataFCH()[i] = channelTrend.getM_pflSampleDataFCH()[i] * times / rpk;
                                        }
                                        break;
                                    case 2:
                                        amp = channelData.getPk();
                                        for (int i = 0; i < channelTrend.getM_pflSampleDataTCH().length; i++) {
                                            channelTrend.getM_pflSampleDataTCH()[i] /= rpk;
                                            channelTrend.getM_pflSampleDataFCH()[i] = channelTrend.getM_pflSampleDataFCH()[i] * times / rpk;
                                        }
                                        break;
                                    case 3:
                                        amp = channelData.getRMS();
                                        for (int i = 0; i < channelTrend.getM_pflSampleDataTCH().length; i++) {
                                            channelTrend.getM_pflSampleDataTCH()[i] /= rrms;
                                            channelTrend.getM_pflSampleDataFCH()[i] = (float) (channelTrend.getM_pflSampleDataFCH()[i] * times / rrms * 0.707);
                                        }
                                        break;
                                    default:
                                        amp = 0f;
                                        break;

                                }
                                channelData.setAmp(amp);
                                channelData.setUnitName(channelDef.getUnitName());

                                channelData.setChannelId((int) channelDef.getId());

                                // Direction 1..4 gives axis index 0..3 and above 4 gives 3. Here,
                                // zero or a negative direction also gives 3.
                                name = DisplayConstants.AXIS_NAMES[channelData.getDirection() - 1 >= 0 ? (channelData.getDirection() - 1 > 3 ? 3 : channelData.getDirection() - 1) : 3];

                            } else {
                                // Non-vibration channels carry a 2-byte little-endian value scaled
                                // by 0.1 (253 reads as 25.3), but only from firmware 21. Older
                                // firmware sends none and the amplitude is 0. After one or three
                                // vibration channels, a single padding byte comes first.
                                if (firmwareVersion >= 21) {
                                    if (nTrendNum == 1 || nTrendNum == 3) {
                                        byteBuffer.get();
                                        powerPaddingRead = true;
                                    }

                                    byte[] bytes = {byteBuffer.get(), byteBuffer.get()};

                                    short value = ByteBuffer.wrap(bytes, 0, bytes.length).order(ByteOrder.LITTLE_ENDIAN).getShort();
                                    amp = (float) (value * 0.1);
                                    channelData.setAmp(amp);
                                    channelData.setUnitName(channelDef.getUnitName());
                                    channelData.setChannelId((int) channelDef.getId());
                                    precision = 1;
                                } else {
                                    amp = (float) 0;
                                }
                            }

                            pointDef.setLastSampleTime(now);
                            // The first channel starts the display text and sets the point
                            // amplitude. Later channels append to the text, and the point
                            // amplitude rises to the largest channel value.
                            if (firstTime) {
                                pointDef.setAmp(amp);
                                pointDef.setUnitName(channelData.getUnitName());
                                sampleData.setDisplayValue(name + ":" + NumberUtil.getFormatValue(precision, amp));
                                firstTime = false;
                            } else if (pointDef.getAmp() < amp) {
                                pointDef.setAmp(amp);
                                pointDef.setUnitName(channelData.getUnitName());
                                sampleData.setDisplayValue(sampleData.getDisplayValue() + " " + name + ":" + NumberUtil.getFormatValue(precision, amp));
                            } else {
                                sampleData.setDisplayValue(sampleData.getDisplayValue() + " " + name + ":" + NumberUtil.getFormatValue(precision, amp));
                            }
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

                            // Hold count as in readContinuousSample: a new grade is reported on
                            // three consecutive samples, after which the count stays at 3.
                            if (channelDef.getUrgency() != channelData.getUrgency()) {
                                Log.i(TAG, "channelDef.getUrgency() != channelData.getUrgency()");
                                alertStatusChanged = true;
                                channelDef.setUrgency(channelData.getUrgency());
                                channelDef.setAlarmStatusHoldTimes(1);
                            } else {
                                int times = channelDef.getAlarmStatusHoldTimes();
                                if (times >= 1 && times < 3) {
                                    alertStatusChanged = true;
                                    if (times < 3) {
                                        channelDef.setUrgency(channelData.getUrgency());
                                    }
                                }
                                if (times >= 1) {
                                    channelDef.setAlarmStatusHoldTimes(times < 3 ? times + 1 : times);
                                }
                            }
                            channelData.setMeasureType(channelDef.getMeasureType());

                            if (maxUrgency <= channelData.getUrgency()) {
                                maxUrgency = channelData.getUrgency();
                            }
                        } else {
                            Log.i(TAG, "not enough channelData in sampleData.getChannelDataList(), index is " + channelIndex + " size is " + sampleData.getChannelDataList().size());
                            logger.error("not enough channelData in sampleData.getChannelDataList(), index is " + channelIndex + " size is  " + sampleData.getChannelDataList().size());
                        }
                    }

                }
            }
            // From firmware 21 on, the packet ends with the power value. After one or three
            // vibration channels, the padding byte is skipped here if no non-vibration channel
            // already consumed it; this needs three bytes in total.
            if (firmwareVersion >= 21) {
                if (!powerPaddingRead && (nTrendNum == 1 || nTrendNum == 3)) {
                    if (byteBuffer.remaining() < 3) {
                        String tip = "not enough data in byteBuffer for power when channelNum is " + nTrendNum
                                + "," + "byteBuffer capacity is " + byteBuffer.capacity();
                        Log.i(TAG, tip);
                        logger.error(tip);
                    } else {
                        byteBuffer.get();
                    }
                }
                if (byteBuffer.remaining() < 2) {
                    String tip = "not enough data in byteBuffer for pwoer" + "," + "byteBuffer  capacity is " + byteBuffer.capacity();
                    Log.i(TAG, tip);
                    logger.error(tip);
                } else {
                    byte a = byteBuffer.get();
                    byte b = byteBuffer.get();
                    byte[] bytes = new byte[]{a, b};
                    short power = ByteBuffer.wrap(bytes, 0, bytes.length).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    sampleData.setPower(power);
                    Log.i(TAG, "power:" + power);
                }
            }
            // Alarm times at or before this reference time are treated as unset.
            long lastIncreaseAlarmTime = 0;
            if (lastAlarmBaseTime <= 0) {
                try {
                    Date baseTime = dateFormat.parse("1980-01-01 00:00:00");
                    lastIncreaseAlarmTime = baseTime.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e.toString());
                }
                lastAlarmBaseTime = lastIncreaseAlarmTime;
            }

            int alertStatusAll = pointDef.getLastAlarmStatus();
            if (maxUrgency > alertStatusAll) {
                pointDef.setLastAlarmTime(now);
                pointDef.setLastAlarmStatus(maxUrgency);
            } else {

                // When the grade did not rise, a nonzero grade still records the alarm if the
                // point has no alarm time, or only one at or before the reference time.
                if (pointDef.getLastAlarmTime() == null || pointDef.getLastAlarmTime().getTime() <= lastAlarmBaseTime) {
                    if (maxUrgency > 0) {
                        pointDef.setLastAlarmTime(now);
                        pointDef.setLastAlarmStatus(maxUrgency);
                    }
                }
            }
            // Unlike readSample, the point urgency here follows the largest channel grade.
            pointDef.setUrgency(maxUrgency);
            pointDef.setDisplayValue(sampleData.getDisplayValue());
        } catch (Exception e) {
            Log.e(TAG, "", e);
            e.printStackTrace();
            logger.error(e.toString());
        } finally {
            try {
                if (byteBuffer != null) {
                    byteBuffer.clear();
                }
            } catch (Throwable t) {
                // If clearing the buffer throws, the method returns null instead of the record.
                return null;
            }
        }
        sampleData.setAlertStatusChanged(alertStatusChanged);
        lastData = sampleData;
        // Harmonics are computed first. calcAutoCorrelation then appends its value to the display
        // text and may set the change flag. Only after that is the flag copied to the point, so a
        // correlation crossing is included.
        computeTrendValues(lastData);
        calcAutoCorrelation(lastData, pointDef);
        pointDef.setAlertStatusChange(sampleData.isAlertStatusChanged());
        return sampleData;
    }

    /**
     * Rebuilds a record for the session's current point from a wave-file stream in the layout
     * writeToFile produces, spectra included. The header gives path id, point id, time text, rpm
     * and sample count. Each enabled channel with a trend slot then reads its time waveform and
     * its spectrum, in list order. Peak, RMS, margin and kurtosis are recomputed from the waveform
     * with VarA 1 and VarB 0, and grades and the point alarm are updated as in the other decoders.
     */
    public static SamplePointData readWave(Context context, InputStream is) {
        int i, j;
        int pathId, pointId, axisNo = 0;

        PointDef pointDef = SessionManager.getInstance2().getCurrentPoint();

        int pathIndex = SessionManager.getInstance2().getPathIndex();

        SessionManager.getInstance2().getPointIndex();

        pathId = 0;
        pointId = 0;

        SamplePointData tempWaveData = null;
        boolean alertChanged = false;

        try {
            tempWaveData = new SamplePointData();
            tempWaveData.init();
            tempWaveData.setPathId(pointDef.getPathId());
            tempWaveData.setPointId((int) pointDef.getId());
            tempWaveData.setSampleFreq(pointDef.getRealSampleFreq());
            // DataInputStream reads big-endian, which matches the byte order writeToFile produces
            // with ByteBuffer and DataOutputStream.
            DataInputStream in = new DataInputStream(is);
            // The four marker bytes and the version byte are skipped.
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
            // The time text is read as exactly 19 single-byte characters, the length of the
            // yyyy-MM-dd HH:mm:ss pattern.
            for (j = 0; j < 19; j++) {
                byte bb = in.readByte();
                char c = (char) bb;
                stringBuffer.append(c);
            }

            tempWaveData.setStrSampleTime(stringBuffer.toString());
            tempWaveData.setRpm(in.readFloat());
            // The sample count sizes every channel's arrays. Each channel then takes 2 * sum
            // floats, 8 bytes per sample.
            int sum = in.readInt(); // 采样点数
            Log.i("Sample", "sample length is " + sum);
            tempWaveData.initData(sum);
            tempWaveData.setHasWave(1);
            tempWaveData.initChannelDef(SessionManager.getInstance2().getDatabaseHelper(), pointDef);
            float pk, pk2pk, rms, kur, max, min, data;
            int tempUrgency = 0;
            ChannelDef pChannelDef;
            SampleChannelTrend pChannelTrend = null;
            SampleChannelData pChannelData = null;
            boolean isFirst = true;
            for (j = 0; j < pointDef.getChannelList().size(); j++) {
                if (pointDef.getChannelList().get(j).isEnabled()) {
                    if (tempWaveData.getChannelTrendList().size() <= j) {
                        continue;
                    }
                    pointDef.setLastSampleTime(tempWaveData.getSampleTime());
                    pChannelDef = pointDef.getChannelList().get(j);
                    pChannelDef.initCalParam();
                    pChannelTrend = tempWaveData.getChannelTrendList().get(j);
                    pChannelData = tempWaveData.getChannelDataList().get(j);
                    pChannelData.setEnabled(true);

                    max = -Float.MAX_VALUE;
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
                        // Peak-to-peak comes straight from the waveform's range in the file: max
                        // 2.5 and min -1.5 give 4.0, and a peak of 2.0.
                        pk2pk = max - min;
                        pk = (float) (0.5 * pk2pk);
                        pChannelData.setPk(pk);
                        pChannelData.setPk2pk(pk2pk);

                        pChannelData.setMargin((float) SpectrumUtils.estimateScale(pChannelTrend
                                .getM_pflSampleDataTCH(), pChannelTrend
                                .getM_pflSampleDataTCH().length, pk2pk));

                        float rmsAndKur[] = SpectrumUtils.stdAndKurtosis(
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
                            // The count advances only while it is 1 or 2 and stays fixed from 3
                            // on, as in readContinuousSample.
                            if (tempHoldTime >= 1 && tempHoldTime < 3) {
                                pChannelDef.setUrgency(pChannelData.getUrgency());
                                alertChanged = true;
                                pChannelDef.setAlarmStatusHoldTimes(tempHoldTime + 1);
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
        // The description records the ids read from the file, for example "3_17". They stay 0 if
        // the header could not be read.
        tempWaveData.setDescript(String.valueOf(pathId) + "_" + String.valueOf(pointId));

        return tempWaveData;
    }

    /**
     * The range's selected index is used as the measured value for every enabled channel.
     */
    public static SamplePointData buildPointFromSignal(IndexRange indexRange,
                                                       PointDef pointDef, int pathIndex, int pointIndex, Context context) {
        return buildPointFromValue(indexRange.getSelectedIndex(), pointDef, pathIndex, context);
    }

    /**
     * Builds a record in which every enabled channel carries the same value val, graded against
     * its own limits. The point amplitude and display text end as those of the last enabled
     * channel. Channel definitions are attached only after the loop.
     */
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
                if (pointDef.getChannelList().get(j).isEnabled()) {
                    pChannelDef = pointDef.getChannelList().get(j);
                    pChannelData = tempWaveData.getChannelDataList().get(j);
                    // copyFromChannelDef fills the channel data from its definition before the
                    // amplitude and grade are set on it.
                    pChannelData.copyFromChannelDef(pChannelDef);
                    pChannelData.setAmp(val);
                    pChannelData.setUnitName(pChannelDef.getUnitName());
                    pointDef.setAmp(val);
                    pointDef.setUnitName(pChannelData.getUnitName());
                    pointDef.setDisplayValue(DisplayConstants.AXIS_NAMES[Math.max(0, Math.min(3, pChannelDef.getDirection() - 1))]
                            + ":" + NumberUtil.getFormatValue(2, val));
                    // Each channel appends the point's display text with no separator. When the
                    // record's text is still null, the point's text is used alone.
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
        VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
        // Definitions are attached after lastData is assigned, and both names refer to the same
        // record, so the returned object carries them too.
        lastData.initChannelDef(databaseHelper, pointDef);
        return tempWaveData;


    }

    /**
     * The settings' peak value is used as the value of every enabled channel.
     */
    public static SamplePointData buildPointFromSource(
            MeasureSettings source, PointDef pointDef, int pathIndex,
            int pointIndex, Context context) {
        return buildPointFromValue(source.getPeakValue(), pointDef, pathIndex, context);
    }

	/**
	 * Reloads a saved record's channel rows from the database and its waveforms from the wave file
	 * under external storage. The header is read for version, key speed and sample count. Each
	 * channel row with measure type below 4 then gets a new trend holding its waveform. Its
	 * spectrum is read directly for version 2, or copied from the waveform and transformed after
	 * the file is closed for versions below 2. Channel rows and file blocks must be in the same
	 * order.
	 */
	public static SamplePointData loadWaveData(Context context, SamplePointData pointData, boolean onlyHead) {
		long sampleId = pointData.getId();
		String waveFileUrl = pointData.getFileName();
		VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
		new ArrayList<SampleChannelData>();
		// The database rows replace the record's channel data, so values decoded earlier in memory
		// are dropped.
		List<SampleChannelData> channelList = databaseHelper.querySampleChannelDataBySampleId(sampleId); 
		pointData.getChannelDataList().clear();
		pointData.getChannelDataList().addAll(channelList);
		
		DataInputStream fin = null;
		
		FileInputStream fin2 = null;
		int sampleNum = 0;
		int fileVer = 1;
		
		try {
			File rootDir = Environment.getExternalStorageDirectory();
			File sampleLoc = new File(rootDir, SessionManager.getInstance2().getFilesDirName());
	    	File dataFile = new File(sampleLoc, waveFileUrl);
			fin2 = new FileInputStream(dataFile);
			fin = new DataInputStream(fin2);
	    	

    		inputStream = fin;
    		@SuppressWarnings("unused")
			int tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		tmp = inputStream.readByte();
    		// The byte is masked to 0..255; writeToFile writes it from getFileVersion.
    		fileVer = inputStream.readByte() & 0x00FF;
    		pointData.setFileVersion(fileVer);
    		// Path id and point id are read past; the record keeps its own values.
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
    		// Trends are rebuilt from scratch, one for each channel row that has a waveform.
    		// Channels with measure type 4 or above get none, so trend positions need not match
    		// channel positions.
    		pointData.getChannelTrendList().clear();
    		for (SampleChannelData channel : pointData.getChannelDataList()) {
    			if (channel.getMeasureType() >= 4) {
    				continue;
    			}
    			SampleChannelTrend channelTrend = new SampleChannelTrend(channel.getChannelId());
    			channelTrend.initData(sampleNum);
    			channelTrend.setdXMax(pointData.getSampleFreq());
    			for (int j = 0; j < sampleNum; j++) {
    				// A failed read ends this channel's loop, and the next channel continues from
    				// wherever the stream stopped.
    				try {
    					channelTrend.getM_pflSampleDataTCH()[j] = inputStream.readFloat();
    				} catch (Exception e) {
    					Log.i(TAG, "read file error at index " + j);
    					e.printStackTrace();
    					break;
    				}
    				// Before version 2 the file has no spectrum, so the waveform is copied into
    				// FCH and transformed after the file is closed. For versions above 2, neither
    				// this copy nor the spectrum read below runs.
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
				// Closing the FileInputStream also closes the file under the DataInputStream.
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
		// Fills in a missing location code and missing channel definitions. It returns at once
		// when the code is non-empty and every channel has a positive direction. The point
		// definition is looked up in the session's current point, then in the current path's
		// points, then in the database. When none is found, nothing changes.
		String locationCode = pointData.getLocationCode();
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
		PathDef pathDef = SessionManager.getInstance2().getCurrentPath();
		PointDef currentPoint = SessionManager.getInstance2().getCurrentPoint();
		if (currentPoint.getId() != pointData.getPointId()) {
			for (int i = 0; i < pathDef.getPointList().size(); i++) {
				if (pathDef.getPointList().get(i).getId() == pointData.getPointId()) {
					pointDef = pathDef.getPointList().get(i);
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
				// A null code falls back to the point name; an empty code is copied as it is.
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
		// Builds one SampleData for each channel row with both a positive channel id and a
		// positive row id, and serialises the list with Gson using the same date pattern as
		// dateFormat. index is the zero-based client data id. After it is incremented, it is the
		// 1-based position used for the axis letter. Point and path names are looked up before the
		// try block, so a failure there reaches the caller instead of returning null.
		int index = 0;
		if (sampleData.getLocationCode() == null || sampleData.getLocationCode() != null && ("").equals(sampleData.getLocationCode())) {

			logger.info("writeToJsonFile: {}","point code is null for pointId:" + sampleData.getPointId());
			
		}
		VibrationDatabaseHelper databaseHelper = SessionManager.getInstance2().getDatabaseHelper();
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
						// The file is linked only when the record has hasWave 1, and never for
						// type 4 channels. A non-null file name otherwise sets the attachment to
						// null, and a null file name leaves it unset.
						if((sampleData.getHasWave() == 1) && (chData.getChannelType() != 4)) {
							sampleItem.setAttachmentUrl(SessionManager.getInstance2().getDeviceName() + '/' + sampleData.getFileName());
						} else {
							sampleItem.setAttachmentUrl(null);
						}
					}

                    sampleItem.setEquipName(pathName);
                    sampleItem.setLocationName(pointName);

					sampleItem.setSampleTime(sampleData.getSampleTime());
					sampleItem.setNotes(sampleData.getDescript());

					sampleItem.setClientDataId(index);
					index++;
					sampleItem.setSamplePackageId(sampleData.getSampleTime().getTime() + String.valueOf(sampleData.getId()));

					sampleItem.setAlarmLineArr(new float[] {chData.getAlert(), chData.getDanger()});
					// The limits are read as rising here: with alert 4.5 and danger 7.1, 4.0 is
					// level 0, 5.0 is level 1 and 7.1 is level 2.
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
					// Directions 1, 2 and 3 give x, y and z, and any other positive direction
					// except 4 gives x. Otherwise, type 4 and above gives t, and lower types take
					// x, y or z by their 1-based position among the emitted rows.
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
						if (index == 1) {
							sampleItem.setChannelInfo("x");
						} else if (index == 2) {
							sampleItem.setChannelInfo("y");
						} else if (index == 3) {
							sampleItem.setChannelInfo("z");
						}
					}

					// A vibration type never keeps t, and type 4 always gets t whatever its
					// direction.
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
					sampleItem.setSourceType(SessionManager.getInstance2().getSourceType());
					sampleItem.setUnitName(chData.getUnitName());
					sampleItem.setNumericalValue(chData.getAmp());
					sampleItem.setPower(sampleData.getPower());
					if(chData.getChannelType() < 4 || (chData.getChannelType() == 7)) {
						// Fifteen values: peak, peak-to-peak, RMS, margin, kurtosis, x1, x2, x3,
						// five zeros, a 1 and a 0. Only types below 4 and type 7 get them.
						sampleItem.setVmArray(new float [] {
								chData.getPk(), chData.getPk2pk(), chData.getRMS(), chData.getMargin(), chData.getKurtosis(),
								chData.getX1(), chData.getX2(), chData.getX3(), 0f, 0f, 0f, 0f, 0f, 1f, 0f
						});
					}
					
					sampleItem.setCalParams(chData.getCalParams().trim());
					
					String info;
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

			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
			Gson gson = gsonBuilder.create();
			
			String jsonSampSqlite = gson.toJson(sampLelist, new TypeToken<List<SampleData>>() {}.getType());
			
			String jsonSamp = gson.toJson(sampLelist, new TypeToken<List<SampleData>>() {}.getType());
			return jsonSamp;

		} catch (Exception e) {
			String error = "writeToJsonFile: " + e;
			Log.e(TAG, e.getMessage(), e);
			return null;
		}

	}

	/**
	 * Inserts or updates a record without writing a wave file. A negative id means the record is
	 * not yet saved. In that case the point row is inserted (with the current time if none is
	 * set), then every enabled channel row, and the new id is returned as text. A failed insert
	 * returns null and leaves the id negative. An already saved record instead updates every
	 * channel row, disabled ones included, and clears the modified flag.
	 */
	public static String saveSamplePointNoWave(VibrationDatabaseHelper databaseHelper, SamplePointData pointData) {
		Long id = pointData.getId();
		String samplePointSrv = null;
		List<SampleChannelData> channelDataList = pointData.getChannelDataList();

		if (id < 0) {
			if(pointData.getSampleTime() == null) {
				pointData.setSampleTime(new Date());
			}
			long newId = databaseHelper.insertSamplePointData(pointData);
			if (newId >= 0) {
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
		// Uses the same insert and update paths as saveSamplePointNoWave. On insert it also writes
		// a wave file, when needWaveFile is set and some enabled channel has a type below 4.
		// writeToFile returns the file's absolute path, or null if it could not write, and the
		// file name stored in the row comes from prepareWaveFileName. Updates never write a file
		// and return "none".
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

		// Writes the wave file for the already stored row idBuf when any channel is enabled,
		// whatever its type. It then stores the file name on that row, together with the
		// description when one is present. A negative id returns null without writing.
		Long id = idBuf;
		String wavePath = null;
		boolean needSaveWave = false;
		

		if (id >= 0) {

			for (SampleChannelData channelData : samplePoint.getChannelDataList()) {
				if (channelData.isEnabled()) {

					needSaveWave = true;

					break;
				}
			}

			if (needSaveWave) {

				wavePath = writeToFile(samplePoint);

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

	/**
	 * Uses the same row selection and field mapping as toJson, adds the file version, and streams
	 * the result through the given JsonWriter. Returns a success result, or a failure carrying the
	 * exception text. The writer is closed in every case, so the caller cannot write more to it.
	 */
	public static BooleanResultObj writeToJsonFile(SamplePointData spd, JsonWriter writer) {
		if (spd.getLocationCode() == null || (spd.getLocationCode() != null && "".equals(spd.getLocationCode()))) {
			logger.info("writeToJsonFile: {}", "point code is null for pointId:" + spd.getPointId());
		}

		VibrationDatabaseHelper db = SessionManager.getInstance().getDatabaseHelper();
		String pointName = db.queryPointById(spd.getPointId()).getName();
		String equipName = db.queryPathById(spd.getPathId()).getName();

		List<SampleData> sampleList = new ArrayList<SampleData>();
		try {
			int chIndex = 0;
			for (SampleChannelData item : spd.getChannelDataList()) {
				if (item.getChannelId() <= 0 || item.getId() <= 0) {
					continue;
				}
				SampleData sampleData = new SampleData();
				sampleData.setClientPointID(spd.getPointId());
				sampleData.setLocationCode(spd.getLocationCode());
				if (spd.getFileName() != null) {
					if (spd.getHasWave() == 1 && item.getChannelType() != 4) {
						sampleData.setAttachmentUrl(SessionManager.getInstance().getDeviceName() + "/" + spd.getFileName());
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
				chIndex++;
				sampleData.setSamplePackageId(spd.getSampleTime().getTime() + String.valueOf(spd.getId()));

				sampleData.setAlarmLineArr(new float[]{item.getAlert(), item.getDanger()});
				if (item.getAmp() < item.getAlert()) {
					sampleData.setAlertLevel(0);
				} else if (item.getAmp() >= item.getAlert() && item.getAmp() < item.getDanger()) {
					sampleData.setAlertLevel(1);
				} else {
					sampleData.setAlertLevel(2);
				}
				sampleData.setChProperty(item.getChannelType());

				sampleData.setChType(item.getChannelType());

				// Direction letters follow toJson's rules: 1, 2 and 3 give x, y and z, and any
				// other positive direction except 4 gives x. Otherwise, type 4 and above gives t,
				// and lower types take their letter from position.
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
				// Of the two exporters, only this one records the file version in each row.
				sampleData.setVersion(spd.getFileVersion());
				sampleList.add(sampleData);
			}

			GsonBuilder gb = new GsonBuilder();
			gb.setDateFormat("yyyy-MM-dd HH:mm:ss");
			Gson gson = gb.create();

			Type listType = new TypeToken<List<SampleData>>() {
			}.getType();
			// Gson writes straight into the caller's writer. flush pushes the buffered JSON out
			// before the finally block closes the writer.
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
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Writes the record's wave file and returns its absolute path, or null on any failure. The
	 * layout is big-endian: four 0xFF bytes, the version byte, path id and point id as ints, the
	 * time text at one byte per character, key speed as a float and sample length as an int. Then,
	 * for each enabled channel, comes the matching trend's waveform, followed by its spectrum
	 * unless the version's low byte is 0x10. Version 2 with two channels, 1024 samples and
	 * 19-character time gives 40 + 2 * 8192 = 16424 bytes.
	 */
	public static String writeToFile(SamplePointData data) {
		DataOutputStream dos = null;
		FileOutputStream fos = null;
		FileChannel fileChannel = null;
		FileLock fileLock = null;
		try {

			// A name is created only when missing, so a record that already has one overwrites
			// that same file.
			if (data.getFileName() == null) {
				data.prepareWaveFileName();
			}
			String fileName = data.getFileName();

			File sdCardFile = Environment.getExternalStorageDirectory();
			File destDir = new File(sdCardFile, SessionManager.getInstance().getFilesDirName());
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

			// Opening in append mode avoids emptying the file before the lock is held; truncate(0)
			// clears the old content afterwards.
			fos = new FileOutputStream(outputFile, true);
			fileChannel = fos.getChannel();

			// 尝试获取文件的独占锁
			fileLock = fileChannel.tryLock();
			// tryLock returns null when another process holds the lock. A lock already held within
			// this process throws instead, and the general catch turns that into a null result.
			if (fileLock == null) {
				Log.e(TAG, "无法获取文件锁，文件可能正在被其他进程写入");
				return null;
			}

			fileChannel.truncate(0);
			dos = new DataOutputStream(fos);

			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(255);
			dos.writeByte(data.getFileVersion());
			dos.writeInt(data.getPathId());
			dos.writeInt(data.getPointId());
			// writeBytes keeps only the low byte of each character. The readers expect exactly 19
			// characters here.
			dos.writeBytes(data.getStrSampleTime());
			int timeLen = data.getStrSampleTime().length();
			dos.writeFloat(data.getKeySpeed());
			dos.writeInt(data.getSampleLen());
			int sampleLen = data.getSampleLen();
			// Channels are written in channel-data order, each matched to a trend by channel id.
			// An enabled channel without a matching trend writes nothing.
			for (SampleChannelData item : data.getChannelDataList()) {
				if (!item.isEnabled()) {
					continue;
				}
				for (int i = 0; i < data.getChannelTrendList().size(); ++i) {
					SampleChannelTrend tmpChannelTrend = data.getChannelTrendList().get(i);
					Log.e(TAG, "writeToFile: "+item.getChannelId()+" "+tmpChannelTrend.getM_pflSampleDataTCH().length );
					if (tmpChannelTrend.getChannelId() == item.getChannelId()) {
						for (int j = 0; j < sampleLen; ++j) {

							// ByteBuffer's default big-endian order produces the same bytes as
							// DataOutputStream.writeFloat would.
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

			return outputFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e("Sample", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The lock is released before the streams are closed; closing the output stream also
			// closes its channel.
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
		// Reached only after one of the catch blocks has run.
		return null;
	}
}
