package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.util.Log;

import cn.ixbenix.instrument.bluetooth.common.util.NumberUtil;
import cn.ixbenix.instrument.vibration.common.CommonApplication;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.DisplayConstants;

import i.c.c;
import i.c.d_2;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleDataUtil {

    public static SamplePointData lastData;

    private static String TAG = "SampleDataUtil";

    private static DataInputStream inputStream;

    protected static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static long lastAlarmBaseTime = 0;

    public static c logger = d_2.i(SampleDataUtil.class);

    /**
     * Parses one frame of sampled data for a point and also updates pointDef and its ChannelDefs
     * (calibration, amp, urgency, alarm time, display text). The frame is read strictly in order.
     * First come nine calibration bytes for every enabled, sample-enabled channel with measure
     * type below 4. Then come the channel bodies in channel order, then, from firmware 21 on, a
     * trailing power word. The two channel loops must keep the same filters and order as the
     * frame, or every later read shifts.
     */
    public static SamplePointData parseSamplePoint(ByteBuffer byteBuffer,
                                                   PointDef pointDef,
                                                   int pathId,
                                                   int mode,
                                                   Context context,
                                                   int firmwareVersion) {

        Log.e(TAG, byteBuffer.array().toString());

        boolean bLog = CommonApplication.getInstance2().isDebugLog();

        // Mode 3 averages raw samples into calDataOngoing. Mode 4 then uses that average as the
        // baseline. Neither mode overwrites the stored calibration coefficients; any other mode
        // does.
        boolean isEnvelopeSample = (mode == 3);
        boolean bSampleParam = (mode == 4);
        SamplePointData sampleData = null;
        boolean alertStatusChanged = false;
        try {

            sampleData = new SamplePointData();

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

            // Each 3-byte group unpacks to two samples, so 1024 samples need 512 groups, which is
            // 1536 bytes per channel. With an odd sampleLength, integer division drops the last
            // sample.
            int validDataPointsPerChannel = sampleLength / 2;

            sampleData.setHasWave(1);

            sampleData.initChannelDef(CommonApplication.getInstance2().getChannelSettings(), pointDef);

            Date now = new Date();

            // First pass: consumes only the calibration headers. It must finish for all channels
            // before the second pass reads any sample bodies.
            for (int channelIndex = 0; channelIndex < pointDef.getChannelList().size(); channelIndex++) {

                if (pointDef.getChannelList().get(channelIndex).isEnabled() &&
                        pointDef.getChannelList().get(channelIndex).isSampleEnable() &&
                        sampleData.getChannelTrendList().size() >= channelIndex) {

                    ChannelDef channelDef = pointDef.getChannelList().get(channelIndex);

                    // Only measure types below 4 carry a header and a waveform. Other types are
                    // read in the second pass as a single 2-byte value.
                    if (channelDef.getMeasureType() < 4) {

                        channelDef.initCalParam();

                        // Mode 4 takes its baseline from the zero average stored by an earlier
                        // mode 3 parse. The header's own zeroAvg is not applied in this mode.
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
                        // In this first word, element 0 is the zero peak and element 1 the zero
                        // average. calParams records them in that same order.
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

                        // For channel type 3, a full range of 0x800 or more is shifted and scaled.
                        // For example, 0x805 becomes 5 * 1000 = 5000.
                        if (channelDef.getChannelType() == 3
                                && fullRangeValue >= 0x800) {
                            fullRangeValue = (fullRangeValue - 0x800) * 1000;
                        }
                        fullRange = fullRangeValue;
                        // A full range of zero or less would make pkValue and rmsValue zero or
                        // negative divisors. The channel is tagged Invalid and keeps its previous
                        // coefficients. Its nine header bytes are already consumed, so the frame
                        // stays aligned.
                        if (fullRangeValue <= 0) {
                            calParams += ";Invalid";
                            channelDef.setCalParams(calParams);
                            continue;
                        }

                        float pkValue = 0;
                        float rmsValue = 0;
                        float spk_as_peak = 0;
                        float spk_as_rms = 0;

                        // pkValue and rmsValue express the full range as a peak and as an RMS
                        // value. 0.707 and 1.414 are the sine RMS/peak ratios. spk_* is the
                        // reference level for the small-signal segment. Type 1 example: full range
                        // 200 gives pk 100 and rms 70.7.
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
                        // Raw counts per unit. For example, fullRangePeak 5000 over pkValue 100
                        // gives coef_sv 50. A raw peak of 2500 later divides down to 50.
                        float coef_sv = (float) (fullRangePeak * 1.0 / pkValue);
                        float coef_rms_as_peak = (float) (fullRangeRMS * 1.0 / rmsValue);
                        float sv_as_rms = fullRangeRMS * spk_as_rms / rmsValue;
                        // Small-signal segment: sv_as_* is the raw reading expected at the
                        // reference level, and coef_*_v is the slope from the zero reading up to
                        // it. Type 2 example: 5000 * 0.3 / 100 gives sv_as_peak 15; with zeroPeak
                        // 3, coef_peak_v is (15 - 3) / 0.3 = 40.
                        float coef_rms_v = (sv_as_rms - zeroRMS) / spk_as_rms;
                        float sv_as_peak = fullRangePeak * spk_as_peak / pkValue;
                        float coef_peak_v = (sv_as_peak - zeroPeak) / spk_as_peak;
                        // A zero coefficient would later divide readings into infinity. Falling
                        // back to 1 leaves raw counts, and the Invalid tag records the fallback.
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

                        // The sensor copy below is refreshed in every mode. The working
                        // coefficients change only outside modes 3 and 4.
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

            // Second pass: reads channel bodies in the same order. nTrendNum counts waveform
            // channels read so far and decides whether a padding byte precedes a 2-byte value.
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
                                // If fewer than 3 bytes remain, reading stops and the rest of the
                                // waveform array is left as it was.
                                for (int i = 0; i < validDataPointsPerChannel; i++) {
                                    int maxLens = byteBuffer.remaining();
                                    if (maxLens >= 3) {
                                        byte a = byteBuffer.get();
                                        byte b = byteBuffer.get();
                                        byte c = byteBuffer.get();
                                        int[] sample = ByteDecoder.unpack(a, b, c);
                                        float sample1 = sample[0] - isBase;
                                        float sample2 = sample[1] - isBase;
                                        // The envelope sum uses raw samples, not
                                        // baseline-corrected ones. For example, a total of
                                        // 2,048,000 over 1024 samples gives a zero average of
                                        // 2000, with integer division truncating.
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
                                float amplitude = SpectrumUtils.computeBlockAmplitude(channelTrend.getM_pflSampleDataTCH(), sampleLength);
                                float margin = (float) SpectrumUtils.estimateScale(channelTrend.getM_pflSampleDataTCH(), sampleLength, amplitude);
                                int times = 1;
                                // Blocks with amplitude above 1000 are scaled by 0.1 before the
                                // FFT. times = 10 restores the scale when the spectrum is
                                // normalised in the switch below, so both branches end in the same
                                // units.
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
                                // computeStdAndKurtosis needs below.
                                SpectrumUtils.fft(channelTrend.getM_pflSampleDataFCH(), sampleLength, 0, 1);
                                float pk = (float) (amplitude * 0.5);
                                // Piecewise conversion: readings at or below calPk2 use the
                                // small-signal line (pk - pk0) / rpk2, and larger readings use pk
                                // / rpk. Negative results are clamped to 0.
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

                                float[] results = SpectrumUtils.computeStdAndKurtosis(channelTrend.getM_pflSampleDataTCH(), sampleLength);
                                float rms = results[0];
                                float kur = results[1];
                                // Same piecewise rule as the peak, using the RMS coefficients.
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
                                // varA and varB carry the full-range coefficients applied to this
                                // channel.
                                channelData.setVarA(rrms);
                                channelData.setVarB(rpk);

                                channelData.setKurtosis(kur);


                                // The reported amp depends on measure type: type 1 is
                                // peak-to-peak, type 2 is peak, type 3 is RMS, and any other type
                                // is 0. Waveforms are divided by the matching coefficient. The
                                // type 3 spectrum is also multiplied by 0.707.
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

                                // Direction 1 to 4 maps to AXIS_NAMES index 0 to 3. Anything below
                                // 1 or above 4 maps to index 3; for example, direction 0 and
                                // direction 6 both give index 3.
                                name = DisplayConstants.AXIS_NAMES[channelData.getDirection() - 1 >= 0 ? (channelData.getDirection() - 1 > 3 ? 3 : channelData.getDirection() - 1) : 3];

                            } else {
                                // From firmware 21 on, when one or three waveform channels precede
                                // this value, one padding byte is skipped first. The value itself
                                // is a signed little-endian short times 0.1: bytes 0x2C 0x01 give
                                // 300, which becomes 30.0. Below firmware 21, no bytes are read
                                // and amp is 0.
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
                            // The first channel starts the display text and later channels append
                            // to it. The point amp ends as the largest channel amp of this frame.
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
                            // When danger is greater than alert, the limits are upper bounds: with
                            // danger 10 and alert 5, amp 7 gives urgency 1. Otherwise they are
                            // lower bounds: with danger 2 and alert 5, amp 4 gives urgency 1.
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

                            // A level change stores the new urgency, sets the hold count to 1 and
                            // flags a status change. While the count stays at 1 or 2, an unchanged
                            // level still flags a change.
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
                                    channelDef.setAlarmStatusHoldTimes(times);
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
            // Trailing power field. First, if no padding byte was skipped yet and there were one
            // or three waveform channels, one byte is skipped. Then a signed little-endian short
            // is read. Short data is logged and power is left unset.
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
            // The reference time is parsed once and kept in the static field. SimpleDateFormat
            // parses in the device's default time zone. If parsing fails, the field stays 0 and
            // parsing is retried on the next call.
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

            // The alarm time and status move only when urgency rises above the last stored status,
            // or when no usable alarm time exists and urgency is above 0. A falling level never
            // lowers lastAlarmStatus.
            int alertStatusAll = pointDef.getLastAlarmStatus();
            if (maxUrgency > alertStatusAll) {
                pointDef.setLastAlarmTime(now);
                pointDef.setLastAlarmStatus(maxUrgency);
            } else {

                if (pointDef.getLastAlarmTime() == null || pointDef.getLastAlarmTime().getTime() <= lastAlarmBaseTime) {
                    if (maxUrgency > 0) {
                        pointDef.setLastAlarmTime(now);
                        pointDef.setLastAlarmStatus(maxUrgency);
                    }
                }
            }
            pointDef.setUrgency(maxUrgency);
            pointDef.setDisplayValue(sampleData.getDisplayValue());
        } catch (Exception e) {
            Log.e(TAG, "", e);
            e.printStackTrace();
            logger.error(e.toString());
        } finally {
            try {
                if (byteBuffer != null) {
                    // The buffer is cleared on every exit, whether parsing succeeded or failed, so
                    // its position afterwards does not reflect what was read.
                    byteBuffer.clear();
                }
            } catch (Throwable t) {
                return null;
            }
        }
        // Reached after an exception too, so the trend and autocorrelation steps may run on a
        // partly filled sample. lastData is static and is replaced on every call.
        sampleData.setAlertStatusChanged(alertStatusChanged);
        lastData = sampleData;
        computeTrendValues(lastData);
        calcAutoCorrelation(lastData, pointDef);
        pointDef.setAlertStatusChange(sampleData.isAlertStatusChanged());
        return sampleData;
    }

}
