/*
 * Static numeric routines for a vibration instrument. fft turns a sample block into a single-sided
 * amplitude spectrum and a phase spectrum in degrees. The peak, harmonic, bearing and
 * interpolation helpers read bins from such spectra, using freqStep or sampleRate/fftSize as the
 * bin width. Time-domain helpers give standard deviation, kurtosis, peak-to-peak, period and
 * autocorrelation. The alarm helpers return level codes that buildDiagnosisText turns into text,
 * and the balancing methods solve complex vector equations folded through normalizeAngle and
 * normalizeVectorAngle. Apart from the logger and PI there is no shared state; fft and
 * applyHannWindow write into the caller's array.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.model.Bearing;
import cn.ixbenix.instrument.vibration.common.model.BearingFreq;
import cn.ixbenix.instrument.vibration.common.model.FreqValueDef;
import cn.ixbenix.instrument.vibration.common.model.XAndY;
import cn.ixbenix.instrument.vibration.common.model.XFreqValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频谱分析、动平衡向量计算和故障诊断相关的算法
 */
public class SpectrumUtils {
    /**
     * Shared by every method here that logs a caught exception or an intermediate value.
     */
    public static Logger logger = LoggerFactory.getLogger(SpectrumUtils.class);
    /**
     * Public and not final. Within this class only applyHannWindow reads it, so assigning it
     * changes the window shape; fft, interpolatePeakAmplitudes and sincResidual use their own
     * literal values of pi.
     */
    public static double PI = 3.1415926;

    /*
     * 对一个复向量进行快速傅里叶变换
     * fData为实部，n为要变换的点数；mode不为0时，fData中存放变换后的幅度谱
     * return 相角谱
     */
    public static float[] fft(float[] fData, int n, int isign, final int mode) {
        // The input is treated as purely real: im starts as zero imaginary parts, later holds the
        // twiddle imaginary parts, and at the end holds the phase spectrum that is returned. n
        // must be a power of two of at least 2, and fData must hold at least n values, because
        // fData is overwritten first by twiddle real parts and then by the amplitude spectrum.
        float[] im = new float[n];
        for (int k = 0; k < n; k++) {
            im[k] = 0.0f;
        }

        // Working buffers. They receive the bit-reversed input and then the butterfly results of
        // every stage in place.
        float[] weightStdRe = new float[n];
        float[] weightStdIm = new float[n];

        int nn, i, i1, j, k, l, l1, l2;
        float c1, c2, c3, tmp, tmpRe, tmpIm;

        int powerNum = 0;
        // Counts how many times n halves before dropping below 2, which is log2(n) for a power of
        // two. For example, n = 8 gives 3.
        for (nn = n; nn >= 2; nn = nn >> 1) {
            powerNum++;
        }

        // 按照rader序进行变化-雷德算法对数据重排
        for (i = 0; i <= n - 1; i++) {
            // Builds j by reversing the low powerNum bits of i. For n = 8 and i = 1, the bits 001
            // become 100, so weightStdRe[1] = fData[4]. This copy has to finish before the next
            // block overwrites fData.
            nn = i;
            j = 0;
            for (k = 0; k <= powerNum - 1; k++) {
                j = j * 2 + (nn - (nn / 2) * 2);
                nn = nn / 2;
            }
            weightStdRe[i] = fData[j];
            weightStdIm[i] = im[j];
        }

        // fData and im are reused as the twiddle table: entry i is cos(2πi/n) − j·sin(2πi/n). A
        // nonzero isign flips the sign of the sine for the inverse transform.
        fData[0] = 1.0f;
        im[0] = 0.0f;
        double nDb = n;
        double a = (float) (6.283185306 / (1.0 * nDb));
        fData[1] = (float) (Math.cos(a));
        im[1] = (float) -(Math.sin(a));

        if (isign != 0)
            im[1] = -im[1];
        // 旋转因子
        for (i = 2; i <= n - 1; i++) {
            // Each twiddle is the previous one times the unit step, using three real
            // multiplications: with c3 = (ar+ai)(br+bi), the real part is c1 − c2 and the
            // imaginary part is c3 − c1 − c2. Rounding error builds up along this recurrence.
            c1 = fData[i - 1] * fData[1];
            c2 = im[i - 1] * im[1];
            c3 = (fData[i - 1] + im[i - 1]) * (fData[1] + im[1]);
            fData[i] = c1 - c2;
            im[i] = c3 - c1 - c2;
        }
        // Cmp first two pts
        for (i = 0; i <= n - 2; i = i + 2) {
            // First radix-2 stage. Its twiddle is 1, so each pair becomes sum and difference with
            // no multiplication.
            tmpRe = weightStdRe[i];
            tmpIm = weightStdIm[i];
            weightStdRe[i] = tmpRe + weightStdRe[i + 1];
            weightStdIm[i] = tmpIm + weightStdIm[i + 1];
            weightStdRe[i + 1] = tmpRe - weightStdRe[i + 1];
            weightStdIm[i + 1] = tmpIm - weightStdIm[i + 1];
        }

        l2 = n / 2;
        l = 2;
        // Each later stage doubles the block length l (4, 8, …, n) and halves the stride l2 = n/l.
        // Table entry l2·j is therefore the twiddle W_l^j. For n = 8 and l = 4, l2 = 2 and j = 0,1
        // use entries 0 and 2.
        for (k = powerNum - 2; k >= 0; k = k - 1) {
            l2 = l2 / 2;
            l = l * 2;
            for (int ii = 0; ii <= (l2 - 1) * l; ii = ii + l) {
                for (j = 0; j <= l / 2 - 1; j++) {
                    i1 = l2 * j;
                    l1 = ii + j;
                    // Multiplies the lower element by the twiddle with the same three-multiply
                    // product. The lower result is written before the upper one because both need
                    // the old upper value weightStdRe[l1].
                    c1 = fData[i1] * weightStdRe[l1 + l / 2];
                    c2 = im[i1] * weightStdIm[l1 + l / 2];
                    c3 = (fData[i1] + im[i1]) * (weightStdRe[l1 + l / 2] + weightStdIm[l1 + l / 2]);
                    tmpRe = c1 - c2;
                    tmpIm = c3 - c1 - c2;
                    weightStdRe[l1 + l / 2] = weightStdRe[l1] - tmpRe;
                    weightStdIm[l1 + l / 2] = weightStdIm[l1] - tmpIm;
                    weightStdRe[l1] = weightStdRe[l1] + tmpRe;
                    weightStdIm[l1] = weightStdIm[l1] + tmpIm;
                }
            }
        }

        //ifft
        if (isign != 0) {
            // Inverse transform only: divides every bin by n.
            for (i = 0; i <= n - 1; i++) {
                tmp = n * 1.0f;
                weightStdRe[i] = weightStdRe[i] / tmp;
                weightStdIm[i] = weightStdIm[i] / tmp;
            }
        }
        //求幅度谱和相角谱
        if (mode != 0) {
            for (k = 0; k <= n - 1; k++) {
                // Single-sided amplitude 2|X|/n. For n = 8, a cosine of amplitude A in bin 1 gives
                // |X| = 4A, so the stored value is 2·4A/8 = A.
                fData[k] = (float) (Math.sqrt(weightStdRe[k] * weightStdRe[k] + weightStdIm[k] * weightStdIm[k]) * 2.0 / nDb);

                // When the real part is tiny next to the imaginary part, the phase is set to ±90
                // from the sign of their product. The quadrant branches below overwrite it
                // whenever both parts are nonzero.
                if (Math.abs(weightStdRe[k]) < Math.abs(weightStdIm[k]) * 0.0001) {
                    if ((weightStdIm[k] * weightStdRe[k]) > 0)
                        im[k] = 90.0f;
                    else
                        im[k] = -90.0f;
                }
                // The four quadrant branches map the phase into 0–360 degrees. (1,1) gives 45,
                // (−1,1) gives −45+180 = 135, (−1,−1) gives 45+180 = 225, and (1,−1) gives −45+360
                // = 315.
                if (weightStdIm[k] > 0 && weightStdRe[k] > 0) {
                    im[k] = (float) (Math.atan((double) weightStdIm[k] / (double) weightStdRe[k]) * 180.0 / 3.1415926);
                }
                if (weightStdIm[k] > 0 && weightStdRe[k] < 0) {
                    im[k] = (float) (Math.atan(weightStdIm[k] / weightStdRe[k]) * 180.0 / 3.1415926 + 180.0);
                }
                if (weightStdIm[k] < 0 && weightStdRe[k] < 0) {
                    im[k] = (float) (Math.atan(weightStdIm[k] / weightStdRe[k]) * 180.0 / 3.1415926 + 180.0);
                }
                if (weightStdIm[k] < 0 && weightStdRe[k] > 0) {
                    im[k] = (float) (Math.atan(weightStdIm[k] / weightStdRe[k]) * 180.0 / 3.1415926 + 360.0);
                }
            }
        }
        // Clears bin 0 of fData, which is the DC amplitude when mode is nonzero. The phase entry
        // im[0] is left as computed.
        fData[0] = 0;
        return im;
    }

    /**
     * 格式化故障等级
     *
     * @param levels
     * @param maxLevel
     * @param eqRatio
     * @return
     */
    public static String[] formatFaultLevels(float[] levels, float maxLevel, double eqRatio) {

        // Argument order changes here: maxLevel becomes classifyFaultLevels' base, and eqRatio
        // becomes its starting maxValue.
        return classifyFaultLevels(maxLevel, levels, eqRatio);
    }

    /**
     * 综合参数，计算出预警阈值
     *
     * @param rpmNormal
     * @param fData
     * @return warning = fWarnData[0], alarm = fWarnData[1]
     */
    public static float[] computeAlarmThresholds(float rpmNormal, List<FreqValueDef> fData) {
        // Index 0 is the warning level and index 1 the alarm level. They start at 1 and 2, or 2
        // and 3 when rpmNormal is 6 or more, and the list values can only raise them.
        final float fWarnData[] = new float[2];
        int nLen = fData.size();

        // Copies the list into XAndY pairs. Only the y values are read below.
        final XAndY[] inputX = new XAndY[nLen];
        for (int i = 0; i < nLen; i++) {
            inputX[i] = new XAndY();
            inputX[i].y = fData.get(i).getValue();
            inputX[i].x = fData.get(i).getFrequency();
        }

        fWarnData[0] = 1.0f; //预警
        fWarnData[1] = 2.0f; //报警
        int nCount = 20;

        //达到6以上时，提高预警和报警阈值
        if (rpmNormal >= 6) {
            fWarnData[0] += 1.0;
            fWarnData[1] += 1.0;
        }
        // At most the first 20 entries are considered.
        if (nLen >= nCount) {
            nLen = nCount;
        }
        // Nothing is adjusted unless the first value is at least 1. With 10 or fewer entries, only
        // the last value is used: it replaces alarm if larger, otherwise it replaces warning if
        // larger. For example, defaults 1/2 with last value 1.5 give warning 1.5 and alarm 2.
        if (nLen > 0 && Float.valueOf(inputX[0].y).floatValue() >= 1) {
            if (nLen <= nCount / 2) {
                float fWarn2 = Float.valueOf(inputX[nLen - 1].y).floatValue();
                if (fWarnData[1] < fWarn2) {
                    fWarnData[1] = fWarn2;
                } else {
                    if (fWarnData[0] < fWarn2) {
                        fWarnData[0] = fWarn2;
                    }
                }
            } else if (nLen <= nCount) {
                // With 11 to 20 entries, the 10th value is the warning candidate and the last
                // counted value is the alarm candidate. Each one is applied independently, and
                // only if it raises the threshold.
                float nfWarnData1 = Float.valueOf(inputX[nCount / 2 - 1].y).floatValue();
                float nfWarn2 = Float.valueOf(inputX[nLen - 1].y).floatValue();
                if (fWarnData[1] < nfWarn2) {
                    fWarnData[1] = nfWarn2;
                }
                if (fWarnData[0] < nfWarnData1) {
                    fWarnData[0] = nfWarnData1;
                }
            }
        }
        return fWarnData;
    }

    /**
     * 峭度预警算法 <br>
     *
     * @param value
     * @param fWarnData0
     * @param fWarnData1
     * @return 4：超限，0：正常
     */
    public static int kurtosisAlarmLevel(float value, float fWarnData0, float fWarnData1) {
        String.valueOf(StringResourceIds.kurtosis);
        int state = 0;
        float fSqt = 0.001f;

        // The 0.001 margin lets values just under a threshold count as reaching it. For example,
        // 2.9995 against a warning of 3 gives 3.0005 and returns 4. Reaching either threshold
        // gives the same code.
        if (((value + fSqt) >= fWarnData1) || ((value + fSqt) >= fWarnData0)) {
            state = 4;
        }
        return state;
    }

    /**
     * 求前半段正值的平均值
     *
     * @param fData
     * @return avgData
     */
    public static float averagePositive(float[] fData) {
        float avgData = 0.0f;
        int n0 = 0;
        // Averages only the strictly positive entries in the first half of the array. If there are
        // none, n0 stays 0 and the float division gives NaN.
        for (int index = 0; index < (fData.length / 2); index++) {
            if (fData[index] > 0) {
                avgData = avgData + fData[index];
                n0++;
            }
        }
        avgData = avgData / n0;
        return avgData;
    }

    /**
     * 将频域的曲线找出每点的斜率
     *
     * @param fData
     * @param slopeWindow
     * @return
     */
    public static float[] computeSlopeSeries(float[] fData, int slopeWindow) {
        // Works on the first half only. Entries 0, n−2 and n−1 stay 0 because the loop covers i =
        // 1..n−3. With fewer than 2 elements n is 0, and writing index 0 throws.
        int n = fData.length / 2;
        float[] fSlopeData = new float[n];
        fSlopeData[0] = 0;
        for (int i = 1; i < n - 2; i++) {
            fSlopeData[i] = maxSlope(fData, n, i, slopeWindow);
        }
        return fSlopeData;
    }

    /**
     * 寻找前几个峰值的频率和幅值
     *
     * @param fValues     峰值对应的幅值
     * @param fData       用于判断峰值的数据
     * @param fFreqStep   频率分辨率
     * @param fEqRatio
     * @param fSlopeRatio
     * @param nSlopWindow 两峰之间的最小间隔
     * @param fRatio
     * @return
     */
    public static List<FreqValueDef> findTopPeaks(float[] fValues, float[] fData, float fFreqStep, float fEqRatio, float fSlopeRatio, int nSlopWindow, float fRatio) {
        final List<FreqValueDef> pmax = new ArrayList<>();
        pmax.clear();
        try {
            int length = fData.length;
            int[] maxIndex = new int[length];
            float[] pnMax = new float[length];
            // A bin becomes a candidate when its positive value exceeds fEqRatio by more than
            // fRatio·fSlopeRatio. The candidate's amplitude comes from fValues at the same index,
            // so fValues must be at least as long as fData.
            float threshold = fRatio * fSlopeRatio;
            int count = 0;

            int sldpeNum;

            //find max values
            for (int i = 1; i < length; i++) {
                if ((fData[i] > 0) && (fData[i] - fEqRatio) > threshold) {
                    pnMax[count] = fValues[i];
                    maxIndex[count] = i;
                    count++;
                }
            }

            // remove values that too close, left the biggest max value
            for (int i = 0; i < count - 1; i++) {
                // Two neighbouring candidates no more than nSlopWindow bins apart are merged by
                // keeping the larger one; on a tie the earlier one stays. The scan then restarts
                // from the beginning. For example, candidates at bins 10 (3), 12 (5) and 30 (4)
                // with a window of 3 drop bin 10 and keep 12 and 30.
                if ((maxIndex[i + 1] - maxIndex[i]) <= nSlopWindow) {
                    if (pnMax[i + 1] > pnMax[i]) {
                        for (int ii = i; ii < length - 1; ii++) {//remove focus
                            pnMax[ii] = pnMax[ii + 1];
                            maxIndex[ii] = maxIndex[ii + 1];
                        }
                    } else {
                        for (int ii = i + 1; ii < length - 1; ii++) {//remove back
                            pnMax[ii] = pnMax[ii + 1];
                            maxIndex[ii] = maxIndex[ii + 1];
                        }
                    }
                    count--;
                    i = -1;
                }
            }

            // At most 10 peaks are returned.
            sldpeNum = 10;
            if (count < sldpeNum) {
                sldpeNum = count;
            }

            //sort
            if (count < 1) {
                return pmax;
            }

            // Ascending bubble sort on amplitude. The bin indexes are swapped in step so each
            // index stays with its amplitude.
            for (int j = 0; j < count - 1; j++) {
                for (int i = 0; i < count - j - 1; i++) {
                    if (pnMax[i] > pnMax[i + 1]) {
                        float tmp = pnMax[i];
                        pnMax[i] = pnMax[i + 1];
                        pnMax[i + 1] = tmp;
                        int tmp1 = maxIndex[i];
                        maxIndex[i] = maxIndex[i + 1];
                        maxIndex[i + 1] = tmp1;
                    }
                }
            }

            // Reads from the top of the sorted arrays, so the list runs from largest to smallest.
            // Frequency is bin index times fFreqStep; for example, bin 12 with a step of 0.5 gives
            // 6.
            for (int i = 0; i < sldpeNum; i++) {
                float tmpFreq = maxIndex[count - i - 1] * fFreqStep;
                FreqValueDef def = new FreqValueDef();
                def.setValue(pnMax[count - i - 1]);
                def.setFrequency(tmpFreq);
                pmax.add(def);
            }
        } catch (Throwable t) {
            // Any Throwable is logged, and the peaks added so far are still returned.
            logger.error("valueTopO", t);
            t.printStackTrace();
        }
        return pmax;
    }

    /**
     * Population standard deviation of the strictly positive first-half entries around the given
     * avgData. The loop starts at index 1, while averagePositive starts at 0. If no entry
     * qualifies, the result is sqrt(0/0) = NaN.
     */
    public static float stdDeviation(float[] fData, float avgData) {
        float standardDeviation = 0.0f;
        int n0 = 0;
        for (int index = 1; index < (fData.length / 2); index++) {
            if (fData[index] > 0) {
                standardDeviation = standardDeviation + (fData[index] - avgData) * (fData[index] - avgData);
                n0++;
            }
        }
        standardDeviation = (float) Math.sqrt(standardDeviation / n0);
        return standardDeviation;
    }

    /**
     * Scales the first nLen samples in place and returns the same array. For nLen = 5 the factors
     * are 0, 0.5, 1, 0.5, 0. An nLen of 1 divides 0 by 0 and turns the sample into NaN.
     */
    public static float[] applyHannWindow(float[] fData, int nLen) {
        double dWinCoe = 0;
        for (int n = 0; n < nLen; ++n) {
            dWinCoe = 0.5 * (1 - Math.cos(2 * PI * n / (double) (nLen - 1)));
            fData[n] = (float) (fData[n] * dWinCoe);
        }
        return fData;
    }

    /**
     * 估算出真实的频谱幅值放缩比例
     *
     * @param fData
     * @param nLen
     * @param sampleRate
     * @return
     */
    public static double estimateScale(float[] fData, int nLen, float sampleRate) {
        // Divides half the sample rate by the squared mean of sqrt|x|. For example, rate 1000 with
        // every value 4 gives a mean of 2 and a result of 500/4 = 125. A mean inside ±1e−6 leaves
        // 500. With nLen 0 the mean is NaN, which fails the ±1e−6 test, so the result is NaN.
        double scale = sampleRate / 2.0f;
        double sum = 0.0f;
        for (int index = 0; index < nLen; index++) {
            sum = sum + Math.sqrt(Math.abs(fData[index]));
        }
        sum = sum / nLen;
        if (!((sum < 1e-6) && (sum > -1e-6))) {
            scale = scale / (sum * sum);
        }
        return scale;
    }

    /**
     * Result key 0 is the magnitude and key 1 the phase. With dia true, a negative magnitude is
     * made positive and turned 180°: −2 at 30 becomes 2 at 210. With dia false, a non-negative
     * magnitude is made negative and turned 180°.
     */
    public static Map<Integer, Double> normalizeVectorAngle(boolean dia, double mag, double phase) {
        Map<Integer, Double> result = new HashMap<>();
        double ang = normalizeAngle(phase);
        // normalizeAngle returns NaN for NaN input; that reaches the else branch and gives
        // magnitude 0.0 with phase 1.0.
        if (ang >= 0 && ang <= 360) {
            if (dia && mag < 0) {
                mag = -mag;
                if (ang < 180) {
                    ang = ang + 180;
                } else {
                    ang = ang - 180;
                }
            } else if (!dia && mag >= 0) {
                mag = -mag;
                if (ang < 180) {
                    ang = ang + 180;
                } else {
                    ang = ang - 180;
                }
            }
            // Folds the phase again, since a phase that was 360 before the 180° shift reaches 540
            // here.
            ang = normalizeAngle(ang);
            result.put(0, mag); // amplitude
        } else {
            ang = 1.0;
            result.put(0, 0.0);
        }
        result.put(1, ang); // phase

        return result;
    }

    /**
     * 经过动平衡算法，计算出综合振动和相位，分上下电机记录；
     *
     * @return 0、1：电机1上的幅值和相位；2、3：电机2上的幅值和相位
     */
    public static Map<Integer, Double> computeDualVectorAngles(double rMb1, double fdA, double rMb2, double fdB, double rMb3, double fMa3, double rMb4, double fdA3, double rMb5, double fdB3, double rMb6, double fMa6, double rMb7, double fMa61, double rMb8, double fMa62, boolean dia, boolean sideCase1) {
        double f1Mag;
        double f1Angle;
        double f2Mag;
        double f2Angle;
        Map<Integer, Double> zFactor;
        Map<Integer, Double> uFactor;
        Map<Integer, Double> results = new HashMap<>();
        Complex numer1;
        Complex numer2;
        Complex gama0;
        Complex gama1;

        // rMb1, rMb2, rMb3 and rMb6 must all be nonzero; otherwise all four outputs are 0.
        if (rMb1 != 0 && rMb2 != 0 && rMb3 != 0 && rMb6 != 0) {
            Complex c0 = Complex.fromPolar(rMb1, fdA);
            Complex c1 = Complex.fromPolar(rMb2, fdB);
            Complex c2 = Complex.fromPolar(rMb4, fdA3);
            Complex c3 = Complex.fromPolar(rMb5, fdB3);
            // With dia set, only the angles of the two rMb3 and rMb6 vectors are mirrored to 360 −
            // angle. The result phases are mirrored back further down.
            Complex c4 = Complex.fromPolar(rMb3, dia ? 360.0 - fMa3 : fMa3);
            Complex c5 = Complex.fromPolar(rMb7, fMa61);
            Complex c6 = Complex.fromPolar(rMb8, fMa62);
            Complex c8 = Complex.fromPolar(rMb6, dia ? 360.0 - fMa6 : fMa6);
            // c10 and c11 are the changes in the first and second readings per unit of the c4
            // vector. c7 and c9 below are the same for the c8 vector.
            Complex c10 = Complex.divide(Complex.subtract(c2, c0), c4);
            Complex c11 = Complex.divide(Complex.subtract(c3, c1), c4);
            // sideCase1 measures the c8 effect from the c0/c1 readings; otherwise it measures from
            // c2/c3, the readings taken with c4 present.
            Complex c7 = sideCase1 ? Complex.divide(Complex.subtract(c5, c0), c8) : Complex.divide(Complex.subtract(c5, c2), c8);
            Complex c9 = Complex.divide(sideCase1 ? Complex.subtract(c6, c1) : Complex.subtract(c6, c3), c8);
            // Proceeds when any one of the four coefficients is nonzero. The zero result comes
            // only when all four are zero.
            if ((c10.getImag() != 0 || c10.getReal() != 0) || (c7.getImag() != 0 || c7.getReal() != 0) || (c11.getImag() != 0 || c11.getReal() != 0) || (c9.getImag() != 0 || c9.getReal() != 0)) {
                if (sideCase1) {
                    numer1 = Complex.subtract(Complex.multiply(c0, c9), Complex.multiply(c1, c7));
                    numer2 = Complex.subtract(Complex.multiply(c1, c10), Complex.multiply(c0, c11));
                } else {
                    numer1 = Complex.subtract(Complex.multiply(c5, c9), Complex.multiply(c6, c7));
                    numer2 = Complex.subtract(Complex.multiply(c6, c10), Complex.multiply(c5, c11));
                }
                // Cramer's rule for c10·g0 + c7·g1 = −A and c11·g0 + c9·g1 = −B. Here A, B are c0,
                // c1 under sideCase1 and c5, c6 otherwise, and the determinant is c10·c9 − c7·c11.
                Complex denom = Complex.subtract(Complex.multiply(c10, c9), Complex.multiply(c7, c11));
                gama0 = Complex.negate(Complex.divide(numer1, denom));
                gama1 = Complex.negate(Complex.divide(numer2, denom));
                f1Mag = gama0.abs();
                f1Angle = normalizeAngle(gama0.phase());
                // Mirrors the solved phase back to the dia convention and folds it into 0–360.
                if (dia) {
                    f1Angle = 360 - f1Angle;
                }
                f1Angle = normalizeAngle(f1Angle);
                f2Mag = gama1.abs();
                f2Angle = normalizeAngle(gama1.phase());
                if (dia) {
                    f2Angle = 360 - f2Angle;
                }
                f2Angle = normalizeAngle(f2Angle);

                // Passing true keeps each magnitude non-negative. Keys 0–1 hold the first solved
                // vector and keys 2–3 the second.
                zFactor = normalizeVectorAngle(true, f1Mag, f1Angle);
                uFactor = normalizeVectorAngle(true, f2Mag, f2Angle);
                results.put(0, zFactor.get(0));
                results.put(1, zFactor.get(1));
                results.put(2, uFactor.get(0));
                results.put(3, uFactor.get(1));
                return results;
            } else {//计算分子分母全为0的情况, 分别赋值0
                results.put(0, 0.0);
                results.put(1, 0.0);
                results.put(2, 0.0);
                results.put(3, 0.0);
                return results;
            }
        } else {
            results.put(0, 0.0);
            results.put(1, 0.0);
            results.put(2, 0.0);
            results.put(3, 0.0);
        }
        return results;
    }

    /**
     * 经过计算，得出综合振动和综合相位的结果； <br>
     * 结果中2、3为Za系数的实部和虚部
     *
     * @param rMb1
     * @param fdA
     * @param rMb2
     * @param fdB
     * @param rMb3
     * @param fMa3
     * @param dia
     * @param sideCase1
     * @return
     */
    public static Map<Integer, Double> computeVectorAngles(double rMb1, double fdA, double rMb2, double fdB, double rMb3, double fMa3, boolean dia, boolean sideCase1) {
        double mag;
        double angle;
        Map<Integer, Double> zFactor;
        Map<Integer, Double> results = new HashMap<>();
        // Single-plane version: c1 is the rMb3 vector, with its angle mirrored when dia is set,
        // and c0, c2 are the two readings. The rMb3 check below comes after these vectors are
        // built.
        Complex c0 = Complex.fromPolar(rMb1, fdA);
        Complex c1 = Complex.fromPolar(rMb3, dia ? 360 - fMa3 : fMa3);
        Complex c2 = Complex.fromPolar(rMb2, fdB);

        if (rMb3 == 0) {
            results.put(0, 0.0);
            results.put(1, 0.0);
            results.put(2, 0.0);
            results.put(3, 0.0);
            return results;
        }
        // dRes is the change in reading per unit of c1. A zero dRes returns all zeros before any
        // division by it.
        Complex dRes = Complex.divide(Complex.subtract(c2, c0), c1);
        Complex c3 = new Complex(0.0, 0.0);
        c3.imag = dRes.getImag();
        c3.real = dRes.getReal();
        if ((c3.imag == 0.0) && (c3.real == 0.0)) {
            results.put(0, 0.0);
            results.put(1, 0.0);
            results.put(2, 0.0);
            results.put(3, 0.0);
            return results;
        }
        // The vector that cancels the chosen reading is −reading/dRes, using c0 under sideCase1
        // and c2 otherwise. Its phase is folded, mirrored when dia is set, and folded again by
        // normalizeVectorAngle.
        Complex c4 = Complex.divide(sideCase1 ? Complex.negate(c0) : Complex.negate(c2), dRes);
        mag = c4.abs();
        angle = normalizeAngle(c4.phase());
        if (dia) {
            angle = 360 - angle;
        }
        zFactor = normalizeVectorAngle(true, mag, angle);
        zFactor.put(2, c3.real);
        zFactor.put(3, c3.imag);

        return zFactor;
    }

    /**
     * 由Za系数计算综合振动和综合相位
     *
     * @param rMb1
     * @param fdA
     * @param zaFactor
     * @return
     */
    public static Map<Integer, Double> computeAngleFromVector(double rMb1, double fdA, Complex zaFactor) {
        double mag;
        double angle;
        Map<Integer, Double> zFactor = new HashMap<>();
        // Reuses a stored per-unit coefficient instead of measuring it again: result =
        // −c0/zaFactor. No dia mirroring step is applied here, and a zero coefficient returns
        // magnitude 0 and phase 0.
        Complex c0 = Complex.fromPolar(rMb1, fdA);

        if (zaFactor.imag == 0.0 && zaFactor.real == 0.0) {
            zFactor.put(0, 0.0);
            zFactor.put(1, 0.0);
            return zFactor;
        }

        Complex za = Complex.divide(Complex.negate(c0), zaFactor);
        mag = za.abs();
        angle = normalizeAngle(za.phase());
        return normalizeVectorAngle(true, mag, angle);
    }

    /**
     * 将角度规范到0-360的范围.
     *
     * @param angle 角度值
     * @return 0-360区间内的角度
     */
    public static double normalizeAngle(double angle) {
        // Shifts by whole turns. For example, −30 gives 330, 725 gives 5, and 720 gives 0. Exactly
        // 360 stays 360, and −360 becomes 360, so the output range includes both 0 and 360.
        if (angle < 0) {
            int n = (int) (Math.abs(angle) / (double) 360) + 1;
            angle = angle + n * 360.0;
        } else if (angle > 360) {
            int n = (int) (angle / (double) 360);
            angle = angle - n * 360.0;
        }
        return angle;
    }

    /**
     * 求出特征频率附近峰值的幅值和相位（插值计算）<br>
     * 在特征频率正负3个频率分辨率范围内寻找局部极大值
     *
     * @param arrayFreq  幅度谱
     * @param arrayPhase 相角谱
     * @param sampleRate 采样频率
     * @param dCurrentFreq 特征频率
     * @param fftSize    点数
     * @return 0：幅值，1：相位
     */
    public static Map<Integer, Float> interpolatePeakAmplitudes(float[] arrayFreq, float[] arrayPhase, float sampleRate, float dCurrentFreq, int fftSize) {
        float size = fftSize;
        // Bin width in frequency units. For example, rate 1000 with 1024 points gives about 0.977.
        double resolution = sampleRate / size;
        float y = 0;
        float y3 = 0;
        Map<Integer, Float> result = new HashMap<>();
        for (int i = 1; i < fftSize / 2 - 1; i++) {
            // Only bins strictly closer than three bin widths to dCurrentFreq are examined.
            if (Math.abs(i * sampleRate / size - dCurrentFreq) >= 3.0f * sampleRate / size)
                continue;
            // 查找局部极大值的条件
            if (arrayFreq[i] > arrayFreq[i + 1] && arrayFreq[i] > arrayFreq[i - 1]) {
                float phase = arrayPhase[i];
                float amp = arrayFreq[i] * 2.0f;
                double phaseResult;
                if (arrayFreq[i - 1] < arrayFreq[i + 1]) {
                    // Right neighbour larger: the true frequency lies at an offset v to the right
                    // of bin i. The amplitude is divided by the Hann kernel sin(πv)/(πv(1−v²)).
                    // For v = 0.5 the factor is about 1.178.
                    double v = goldenSectionSearch(resolution, arrayFreq[i], arrayFreq[i + 1]);
                    // 幅度
                    y = (float) (amp * 3.14159263 * v * (1.0 - v * v) / Math.sin(3.14159263 * v));
                    // 相位
                    phaseResult = phase - v * (fftSize - 1) / (double) fftSize * 180.0;
                } else {
                    // Left neighbour larger: the search ratio is left/peak and gives the
                    // complement, so v1 = 1 − v is the offset to the left. The same kernel
                    // correction applies, and the phase moves forward instead.
                    double v = goldenSectionSearch(resolution, arrayFreq[i - 1], arrayFreq[i]);
                    double v1 = 1.0 - v;
                    // 幅度
                    y = (float) (amp * 3.14159263 * v1 * (1.0 - v1 * v1) / Math.sin(3.14159263 * v1));
                    // 相位
                    phaseResult = phase + v1 * (fftSize - 1) / (double) fftSize * 180.0;
                }
                y3 = (float) phaseResult;
            }
        }

        result.put(0, y);
        result.put(1, y3);
        return result;
    }

    /**
     * 按周期计算自相关系数
     *
     * @param derivData
     * @param signalData
     * @param sampleStep
     * @return
     */
    public static float autoCorrelationRatio(float[] derivData, float[] signalData, float sampleStep) {
        // The lag in samples is the estimated period divided by the sample step, truncated. A NaN
        // period casts to 0, and an infinite one to Integer.MAX_VALUE, which makes nLen
        // non-positive.
        int lag = (int) (computePeriod(derivData, signalData) / sampleStep);
        int nLen = signalData.length - lag;
        if (nLen <= 0) {
            logger.info("autoCorrelationR: {}", "nLen is " + String.valueOf(nLen));
            return 0.0f;
        }
        float sumSquare = 0.0f;
        float sumCross = 0.0f;
        for (int i = 0; i < nLen; i++) {
            sumSquare += signalData[i] * signalData[i];
            sumCross += signalData[i] * signalData[i + lag];
        }
        float count = nLen;
        float avgSquare = sumSquare / count;
        if (avgSquare <= 0.0f) {
            logger.info("autoCorrelationR: {}", "avgSqure is " + String.valueOf(avgSquare));
            return 0.0f;
        }
        // Returns (1 − r)/2, where r is the mean cross product over the mean square. r = 1 gives
        // 0, r = 0.6 gives 0.2, and r = −1 gives 1.
        double ratio = (avgSquare - sumCross / count) / avgSquare;
        return (float) (ratio * 0.5);
    }

    /**
     * 将数据分为4段，求各段峰峰值的平均值
     *
     * @param fData
     * @param nLen
     * @return
     */
    public static float averagePeakToPeak(float[] fData, int nLen) {
        float[] maxValues = new float[4];
        float[] minValues = new float[4];
        // Four equal segments, with the remainder added to the last one. For example, nLen 10
        // gives [0,2), [2,4), [4,6) and [6,10).
        int segment = nLen / 4;
        for (int s = 0; s < 4; s++) {
            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            int start = s * segment;
            int len = s == 3 && start + segment < nLen ? nLen - start : segment;
            for (int i = start; i < start + len; i++) {
                if (fData[i] > max) {
                    max = fData[i];
                }
                if (fData[i] < min) {
                    min = fData[i];
                }
            }
            maxValues[s] = max;
            minValues[s] = min;
        }
        float sumMax = 0.0f;
        float sumMin = 0.0f;
        for (int s = 0; s < 4; s++) {
            sumMax += maxValues[s];
            sumMin += minValues[s];
        }
        // Mean of the four segment maxima minus mean of the four minima. With nLen below 4, the
        // first three segments are empty and keep their ±Float.MAX_VALUE seeds, so the sums
        // overflow to infinity.
        return (float) ((double) sumMax * 0.25 - (double) sumMin * 0.25);
    }

    /**
     * 计算标准差和峭度
     *
     * @param fData
     * @param nLen
     * @return [标准差, 峭度]
     */
    public static float[] stdAndKurtosis(float[] fData, int nLen) {
        // Population variance and the plain fourth-moment ratio m4/σ⁴, not excess kurtosis; a
        // Gaussian gives about 3 and a sine about 1.5.
        float sum = 0.0f;
        for (int i = 0; i < nLen; i++) {
            sum += fData[i];
        }
        double count = 1.0 * nLen;
        float avg = (float) (sum / count);
        double sumSquare = 0.0;
        double sumQuad = 0.0;
        for (int i = 0; i < nLen; i++) {
            double dev2 = (fData[i] - avg) * (fData[i] - avg);
            sumSquare += dev2;
            sumQuad += dev2 * dev2;
        }
        double variance = sumSquare / count;
        float std = (float) Math.sqrt(variance);
        double denom = (double) nLen * variance * variance;
        // For [1, −1, 1, −1]: mean 0, variance 1, sumQuad 4, denominator 4, giving std 1 and
        // kurtosis 1. If the denominator is inside ±1e−6, sumQuad is returned undivided.
        return new float[]{std, (float) (!(denom < 1e-06) || !(denom > -1e-06) ? sumQuad / denom : sumQuad)};
    }

    /**
     * 求出特征频率及其2、3倍频处的幅值
     *
     * @param fData       频谱
     * @param freqStep    频率分辨率
     * @param featureFreq 特征频率
     * @return
     */
    public static XFreqValue findHarmonicAmplitudes(float[] fData, float freqStep, float featureFreq) {
        float[] amplitudes = new float[3];
        int[] indexes = new int[3];
        XFreqValue value = new XFreqValue();
        for (int i = 0; i < 3; i++) {
            amplitudes[i] = 0.0f;
            indexes[i] = 0;
        }
        if (fData != null && freqStep != 0.0f) {
            try {
                // limit is half the length rounded down to a multiple of 256. For example, 2000
                // values give half 1000 and limit 768.
                int half = fData.length / 2;
                int limit = half / 256 * 256;
                // Peak-search half width in bins, covering 2 frequency units. For example,
                // freqStep 0.5 gives 4 bins; the minimum is 1.
                int window = (int) Math.floor(2.0 / (double) freqStep);
                if (window <= 0) {
                    window = 1;
                }
                float tolerance = 0.5f * freqStep;
                // Looks in bins round−1 up to end−1 for one within half a step of featureFreq. For
                // example, step 0.5 and frequency 25.2 give round 50; bin 49 (24.5) misses, and
                // bin 50 (25.0, off by 0.2 < 0.25) matches. If no bin matches, start ends at end
                // and measureFreq is 0.
                int round = Math.round(featureFreq / freqStep);
                int start = round - 1;
                int end = round + 1;
                if (start < 0) {
                    start = 0;
                }
                if (end > limit - 1) {
                    end = limit - 1;
                }
                float measureFreq;
                while (true) {
                    if (start >= end) {
                        measureFreq = 0.0f;
                        break;
                    }
                    measureFreq = start * freqStep;
                    if (Math.abs(featureFreq - measureFreq) < tolerance) {
                        break;
                    }
                    start++;
                }
                indexes[0] = start;
                int harmonicCount = 0;
                // Second and third multiples of the matched bin. A multiple beyond half is marked
                // −1 and not counted in harmonicCount.
                for (int i = 1; i < 3; i++) {
                    indexes[i] = indexes[0] * (i + 1);
                    if (indexes[i] > half) {
                        indexes[i] = -1;
                    } else {
                        harmonicCount++;
                    }
                }
                for (int i = 0; i < harmonicCount; i++) {
                    // The neighbour is the next multiple's bin, so findLocalPeakIndex keeps the
                    // exact bin when the two are closer than window.
                    int neighbour = i < 2 ? indexes[i + 1] : indexes[i - 1];
                    int peak;
                    if (indexes[i] >= 0) {
                        peak = findLocalPeakIndex(fData, indexes[i], neighbour, window, limit);
                        if (peak >= 0) {
                            amplitudes[i] = fData[peak];
                        }
                    } else {
                        peak = -1;
                    }
                    if (i == 0) {
                        // When the loop runs, the measured frequency becomes the peak bin of the
                        // first index times freqStep, replacing the value from the search above.
                        measureFreq = peak * freqStep;
                    }
                }
                value.setfFeatureFreq(featureFreq);
                value.setfMeasureFreq(measureFreq);
                value.setfAmplitude(amplitudes);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
        return value;
    }

    /**
     * 轴承各特征频率幅值的预警判断，同时设置各频率的颜色
     *
     * @param freq
     * @param fWarn
     * @param fAlarm
     * @return 最后一个超限的部位：5内圈，6外圈，7滚动体，8保持架；0为正常
     */
    public static int bearingAlarmLevel(BearingFreq freq, float fWarn, float fAlarm) {
        // Checks 12 values in groups of three per part. The colour is 2 at alarm, 1 at warning,
        // and 0 below.
        byte[] colors = new byte[12];
        float[] values = new float[]{
                freq.getfInnerFreq01(), freq.getfInnerFreq02(), freq.getfInnerFreq03(),
                freq.getfOuterFreq01(), freq.getfOuterFreq02(), freq.getfOuterFreq03(),
                freq.getfRollerFreq01(), freq.getfRollerFreq02(), freq.getfRollerFreq03(),
                freq.getfCageFreq01(), freq.getfCageFreq02(), freq.getfCageFreq03()};
        int state = 0;
        for (int i = 0; i < 12; i++) {
            float value = values[i] + 0.001f;
            if (value >= fAlarm || value >= fWarn) {
                // state follows the last value that reaches a threshold. For example, if only
                // index 4 (outer, second multiple) reaches one, the result is 5 + 4/3 = 6.
                colors[i] = (byte) (value >= fAlarm ? 2 : 1);
                // 每个部位3个频率
                state = 5 + i / 3;
            }
        }
        freq.setbyFreqColor(colors);
        return state;
    }

    /**
     * 计算轴承各特征频率及其倍频处的幅值
     *
     * @param fData    频谱
     * @param freqStep 频率分辨率
     * @param rpm      转速
     * @param bearing
     * @return
     */
    public static BearingFreq computeBearingFreq(float[] fData, float freqStep, float rpm, Bearing bearing) {
        // rpm/60 in Hz, e.g. 1500 rpm gives 25; findHarmonicAmplitudes rounds each feature
        // frequency to its bin.
        float rotateFreq = rpm / 60.0f;
        // Three amplitudes per part, in the order inner, outer, roller, cage, filled through the
        // running index k.
        float[] amplitudes = new float[12];
        BearingFreq freq = new BearingFreq();
        float[] measureFreqs = new float[4];
        float[] standardFreqs = new float[12];
        for (int i = 0; i < 12; i++) {
            amplitudes[i] = 0.0f;
            standardFreqs[i] = 0.0f;
        }
        int half = fData != null ? fData.length / 2 : 0;
        if (fData != null && half > 0) {
            try {
                // Each part's multiplier is scaled by the shaft frequency. For example, 1800 rpm
                // gives 30, and a multiplier of 4.9 gives 147. Only the first four standardFreqs
                // slots are used.
                standardFreqs[0] = bearing.getInnerFeatureFreq() * rotateFreq;
                standardFreqs[1] = bearing.getOuterFeatureFreq() * rotateFreq;
                standardFreqs[2] = bearing.getRollerFeatureFreq() * rotateFreq;
                standardFreqs[3] = rotateFreq * bearing.getCageFeatureFreq();
                int k = 0;
                for (int i = 0; i < 4; i++) {
                    XFreqValue value = findHarmonicAmplitudes(fData, freqStep, standardFreqs[i]);
                    measureFreqs[i] = value.getfMeasureFreq();
                    amplitudes[k++] = value.getfAmplitude()[0];
                    amplitudes[k++] = value.getfAmplitude()[1];
                    amplitudes[k++] = value.getfAmplitude()[2];
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
        // Both frequency strings join four values with commas. If fData is null or empty, every
        // value is 0.
        String s = Float.toString(measureFreqs[0]);
        for (int i = 1; i < 4; i++) {
            s = s + "," + Float.toString(measureFreqs[i]);
        }
        freq.setStrMeasureFreqArray(s);
        freq.setStrStandardFreqArray(String.valueOf(standardFreqs[0]) + "," + String.valueOf(standardFreqs[1]) + ","
                + String.valueOf(standardFreqs[2]) + "," + String.valueOf(standardFreqs[3]));
        freq.setsModel(bearing.getModel());
        freq.setfInnerFreq01(amplitudes[0]);
        freq.setfInnerFreq02(amplitudes[1]);
        freq.setfInnerFreq03(amplitudes[2]);
        freq.setfOuterFreq01(amplitudes[3]);
        freq.setfOuterFreq02(amplitudes[4]);
        freq.setfOuterFreq03(amplitudes[5]);
        freq.setfRollerFreq01(amplitudes[6]);
        freq.setfRollerFreq02(amplitudes[7]);
        freq.setfRollerFreq03(amplitudes[8]);
        freq.setfCageFreq01(amplitudes[9]);
        freq.setfCageFreq02(amplitudes[10]);
        freq.setfCageFreq03(amplitudes[11]);
        return freq;
    }

    /**
     * 在指定点附近的窗口内寻找最大值的位置
     *
     * @param fData
     * @param index          中心点
     * @param neighbourIndex 相邻的点，距离小于窗口时不搜索
     * @param window         窗口宽度
     * @param limit          数据长度
     * @return 最大值的位置，index小于0时返回-1
     */
    public static int findLocalPeakIndex(float[] fData, int index, int neighbourIndex, int window, int limit) {
        // A negative index returns −1. An index at limit−1 or beyond, or one closer than window to
        // neighbourIndex, is returned unchanged without searching.
        if (index < 0) {
            return -1;
        }
        int distance = Math.abs(index - neighbourIndex);
        int end = limit - 1;
        if (index >= end) {
            return index;
        }
        if (Math.abs(distance) < window) {
            return index;
        }
        int start = 0;
        float max;
        // Interior index: scans index−window..index+window. For example, window 2 and index 10
        // scan bins 8–12.
        if (index >= window && index < limit - window - 1) {
            start = index - window;
            max = fData[start];
            end = index + window;
        } else if (index > window) {
            if (index >= limit - window - 1) {
                max = fData[index];
                start = index - window;
            } else {
                max = 0.0f;
                end = 0;
            }
        } else {
            // Near the start, the scan runs from 0 to index+window.
            max = fData[0];
            end = index + window;
        }
        for (; start <= end; start++) {
            float value = fData[start];
            // Using <= means the last of equal maxima wins.
            if (max <= value) {
                index = start;
                max = value;
            }
        }
        return index;
    }

    /**
     * 求出转频及其2~7倍频处的幅值
     *
     * @param fData        频谱
     * @param freqStep     频率分辨率
     * @param minAmplitude 转频幅值达到该值时，以峰值位置作为转频位置
     * @param rpm          转速
     * @return
     */
    public static List<FreqValueDef> findRpmHarmonics(float[] fData, float freqStep, float minAmplitude, float rpm) {
        // Returns seven entries, one for each multiple from the shaft frequency up to its 7th
        // multiple. An entry marked −1 gives amplitude 0 and frequency −freqStep.
        List<FreqValueDef> list = new ArrayList<>();
        list.clear();
        float[] amplitudes = new float[8];
        int[] indexes = new int[8];
        if (fData != null && freqStep != 0.0f) {
            try {
                // Same 256-multiple limit and window rules as in findHarmonicAmplitudes.
                int limit = fData.length / 2 / 256 * 256;
                int window = (int) Math.floor(2.0 / (double) freqStep);
                if (window <= 0) {
                    window = 1;
                }
                float rotateFreq = rpm / 60.0f;
                float tolerance = 0.5f * freqStep;
                // Nearest bin to rpm/60. For example, 1500 rpm with step 0.5 gives 25/0.5 = 50.
                int round = Math.round(1.0f / freqStep * rotateFreq);
                int start = round - 1;
                int end = round + 1;
                if (start < 0) {
                    start = 0;
                }
                if (end > limit - 1) {
                    end = limit - 1;
                }
                indexes[0] = round;
                // The higher multiples are taken from the rounded bin, not from the matched or
                // peak bin found below. Any multiple at or beyond limit is marked −1.
                for (int i = 1; i < 8; i++) {
                    indexes[i] = indexes[0] * (i + 1);
                    if (indexes[i] >= limit) {
                        indexes[i] = -1;
                    }
                }
                for (; start < end; start++) {
                    if (Math.abs(rotateFreq - start * freqStep) < tolerance) {
                        indexes[0] = start;
                        // With neighbour start+2, the distance is 2, so whenever window exceeds 2
                        // (freqStep of 2/3 or less) the peak search is skipped and the matched bin
                        // itself is used.
                        int peak = findLocalPeakIndex(fData, start, start + 2, window, limit);
                        if (peak >= 0) {
                            amplitudes[0] = fData[peak];
                            if (amplitudes[0] >= minAmplitude) {
                                start = peak;
                            }
                            break;
                        }
                    }
                }
                // The peak bin replaces the matched bin only when its amplitude reaches
                // minAmplitude. If nothing matched, start has advanced to end, and that bin's
                // amplitude stays 0.
                indexes[0] = start;
                for (int i = 1; i < 8; i++) {
                    // Each pass computes amplitude i but records entry i−1, so the last computed
                    // amplitude is never added to the list.
                    int neighbour = i < 7 ? indexes[i + 1] : indexes[i - 1];
                    if (indexes[i] > 0) {
                        int peak = findLocalPeakIndex(fData, indexes[i], neighbour, window, limit);
                        if (peak >= 0) {
                            amplitudes[i] = fData[peak];
                        } else {
                            amplitudes[i] = 0.0f;
                        }
                    } else {
                        amplitudes[i] = 0.0f;
                    }
                    FreqValueDef def = new FreqValueDef();
                    def.setValue(amplitudes[i - 1]);
                    def.setFrequency(indexes[i - 1] * freqStep);
                    list.add(def);
                }
                return list;
            } catch (Throwable e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
        }
        return list;
    }

    public static double sincResidual(final double a, final double b, double y) {
        // b1 is the Hann kernel at offset a, and y1 is the kernel at 1−a. The squared gap between
        // their ratio and y is what goldenSectionSearch minimises.
        double b1 = Math.sin(3.14159263 * a) / (3.14159263 * a * (1 - a * a));
        double y1 = 3.14159263 * (1 - a);
        y1 = Math.sin(y1) / (y1 * (1 - (1 - a) * (1 - a)));
        return Math.pow(b1 / y1 - y, 2);
    }

    /**
     * 根据各倍频幅值的相对大小，给出故障等级自动判断
     *
     * @param base     基准值，1倍频达到其0.8倍时判为明显的不平衡
     * @param levels   各倍频的幅值
     * @param maxValue 最大值的初始值
     * @return 6个百分比，最后一个值表示故障类别（1~6，0为正常）
     */
    public static String[] classifyFaultLevels(double base, float[] levels, double maxValue) {
        // The six percentages are weights of fault types 1 to 6, and result[6] holds the chosen
        // type. maxValue is first raised to the largest level.
        String[] result = new String[7];
        //最后在判断一次最大值
        for (int i = 0; i < levels.length; i++) {
            if (maxValue < levels[i]) {
                maxValue = levels[i];
            }
        }
        double base1 = levels[0];
        double[] charactorCheck = new double[]{45.0, 35.0, 10.0, 5.0, 0.0, 0.0};
        int type;
        // Exact equality picks which level is the maximum. If the starting maxValue is above every
        // level, none of the first two branches match.
        if (maxValue == base1) {
            // A first level of at least 0.8·base gives 100% type 1. For example, levels {2, 0.7,
            // 0.2} with base 3 fail this test (2 < 2.4), but 0.7 lies in (0.6, 1.0), so type 2
            // follows.
            if (levels[0] >= 0.8 * base) {//明显的不平衡故障
                charactorCheck[0] = 100.0;
                charactorCheck[1] = 0.0;
                charactorCheck[2] = 0.0;
                charactorCheck[3] = 0.0;
                charactorCheck[5] = 0.0;
                type = 1;
            } else if (levels[1] < base1 * 0.5 && levels[1] > base1 * 0.3
                    || levels[2] < base1 * 0.5 && levels[2] > base1 * 0.3) {
                // The second or third level between 0.3 and 0.5 of the first gives 45/10/35/5/5/0
                // and type 2.
                charactorCheck[1] = 10.0;
                charactorCheck[2] = 35.0;
                charactorCheck[4] = 5.0;
                charactorCheck[5] = 0.0;
                type = 2;
            } else if (levels[1] > base1 * 0.5) {
                charactorCheck[4] = 5.0;
                charactorCheck[5] = 0.0;
                type = 3;
            } else {
                charactorCheck[0] = 70.0;
                charactorCheck[1] = 10.0;
                charactorCheck[2] = 5.0;
                charactorCheck[3] = 10.0;
                charactorCheck[4] = 10.0;
                charactorCheck[5] = 0.0;
                type = 1;
            }
        } else if (maxValue == levels[1]) {
            // Second level largest: 5/80/5/5/5/0, type 2.
            charactorCheck[0] = 5.0;
            charactorCheck[1] = 80.0;
            charactorCheck[2] = 5.0;
            charactorCheck[4] = 5.0;
            charactorCheck[5] = 0.0;
            type = 2;
        } else if (maxValue != levels[2]) {
            //三阶倍频以上，超过基频的一半或2倍频超过1倍频的两倍才要注意
            type = 0;
            // The maximum is a fourth or later level, or the starting maxValue. Type 6 is chosen
            // if any level from index 3 exceeds half the first, or the third level is more than
            // twice the second, which is tested only inside this loop. Otherwise every percentage
            // is 0 and the type is 0.
            for (int i = 3; i < levels.length; i++) {
                if ((levels[i] > base1 * 0.5) || (levels[2] > levels[1] * 2.0)) {
                    charactorCheck[0] = 10.0;
                    charactorCheck[1] = 10.0;
                    charactorCheck[3] = 30.0;
                    charactorCheck[4] = 30.0;
                    charactorCheck[5] = 10.0;
                    type = 6;
                    break;
                }
            }
            if (type == 0) {
                //when normal, return with nothing
                for (int i = 0; i < charactorCheck.length; i++) {
                    charactorCheck[i] = 0.0;
                }
            }
        } else {
            // Third level largest: 5/5/5/20/5/60, type 5.
            charactorCheck[0] = 5.0;
            charactorCheck[1] = 5.0;
            charactorCheck[2] = 5.0;
            charactorCheck[3] = 20.0;
            charactorCheck[4] = 5.0;
            charactorCheck[5] = 60.0;
            type = 5;
        }

        for (int i = 0; i < 6; i++) {
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            result[i] = String.format("%.1f", Double.valueOf(charactorCheck[i]));
        }
        result[6] = String.format("%d", Integer.valueOf(type));
        return result;
    }

    /**
     * 根据各项预警结果生成诊断提示
     *
     * @param context
     * @param levels   各项预警结果
     * @param fData    各倍频的幅值
     * @param maxLevel
     * @param bearing
     * @param eqRatio
     * @return
     */
    public static String buildDiagnosisText(Context context, int[] levels, float[] fData, float maxLevel, Bearing bearing, double eqRatio) {
        // Level codes match the alarm helpers: 1 from measureValueAlarmLevel, 2 from
        // freqListAlarmLevel, 3 from marginAlarmLevel, 4 from kurtosisAlarmLevel, and 5–8 from
        // bearingAlarmLevel.
        String tips2 = context.getString(StringResourceIds.Tips2);
        String tips3 = context.getString(StringResourceIds.Tips3);
        String tipsCJ = context.getString(StringResourceIds.TipsCJ);
        String tipsCLZ = context.getString(StringResourceIds.TipsCLZ);
        String[] parts = {context.getString(StringResourceIds.inner), context.getString(StringResourceIds.outer),
                context.getString(StringResourceIds.rolling), context.getString(StringResourceIds.cage)};
        String[] solutions = {context.getString(StringResourceIds.Unbalance_Solution),
                context.getString(StringResourceIds.Misalign_Solution),
                context.getString(StringResourceIds.Shaftbend_Solution),
                context.getString(StringResourceIds.Friction_Solution),
                context.getString(StringResourceIds.Loose_Solution),
                context.getString(StringResourceIds.Clearance_Solution)};
        String result = "";
        // With a bearing id of 0 or less, no level is read and the fallback text is returned.
        if (bearing.getId() > 0) {
            int id = bearing.getId();
            boolean firstFault = true;
            int lastId = -1;
            for (int i = 0; i < levels.length; i++) {
                if (levels[i] <= 0) {
                    continue;
                }
                // Only the first level 2 runs the fault classification. If it throws, nothing is
                // appended, but firstFault is still cleared.
                if (levels[i] == 2 && firstFault) {
                    String[] faultLevels;
                    try {
                        faultLevels = formatFaultLevels(fData, maxLevel, eqRatio);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error(e.getMessage());
                        faultLevels = null;
                    }
                    if (faultLevels != null && faultLevels.length > 1) {
                        String solution = "";
                        if (faultLevels[6] != null) {
                            // Types 1–6 select solutions[0..5]; type 0 adds no solution text.
                            int type = Integer.valueOf(faultLevels[faultLevels.length - 1]);
                            if (type > 0) {
                                solution = solutions[type - 1];
                            }
                        }
                        result = result + "\r\n" + tips3 + solution + "\u3002";
                    }
                    firstFault = false;
                } else if (levels[i] >= 5 && levels[i] <= 8) {
                    // id is the same in every pass, so only the first level from 5 to 8 adds
                    // bearing text.
                    if (id != lastId) {
                        result = result + bearing.getModel() + parts[levels[i] - 5] + "\u6545\u969c,";
                        lastId = id;
                    }
                } else if (levels[i] == 3) {
                    result = result + "\u88d5\u5ea6" + tips2 + tipsCJ;
                } else if (levels[i] == 4) {
                    result = result + "\u5ced\u5ea6" + tips2 + tipsCJ;
                } else if (levels[i] == 1) {
                    result = result + "\u6d4b\u91cf\u503c\u9884\u8b66" + tipsCLZ;
                }
            }
        }
        // The fallback text is returned only when nothing was appended.
        return result.equals("") ? "\u5f53\u524d\u6570\u636e\u672a\u89c1\u660e\u663e\u6545\u969c\u9690\u60a3\u3002" : result;
    }

    /**
     * 由两组数据的标准差之比估算周期
     *
     * @param derivData
     * @param signalData
     * @return
     */
    public static float computePeriod(float[] derivData, float[] signalData) {
        // signalData must be at least as long as derivData, since both are indexed up to
        // derivData.length.
        int length = derivData.length;
        float sumSignal = 0.0f;
        float sumDeriv = 0.0f;
        for (int i = 0; i < length; i++) {
            sumSignal += signalData[i];
            sumDeriv += derivData[i];
        }
        float count = length;
        float avgSignal = sumSignal / count;
        float avgDeriv = sumDeriv / count;
        float varSignal = 0.0f;
        float varDeriv = 0.0f;
        for (int i = 0; i < length; i++) {
            varSignal += (signalData[i] - avgSignal) * (signalData[i] - avgSignal);
            varDeriv += (derivData[i] - avgDeriv) * (derivData[i] - avgDeriv);
        }
        // For a sinusoid and its time derivative, the ratio of standard deviations is 1/ω, so
        // multiplying by 2π gives the period; the value is also divided by 1000. For example, a
        // ratio of 3.183 gives 0.003183·6.2832 ≈ 0.02.
        double ratio = (float) Math.sqrt(Math.abs(varSignal / count / (varDeriv / count))) / 1000.0f;
        float period = (float) (ratio * 6.2832);
        logger.info("getT: {}", "T is " + String.valueOf(period));
        return period;
    }

    /**
     * 求指定点与左右窗口内各点之差的最大值，取左右的平均
     *
     * @param fData
     * @param n
     * @param index
     * @param slopeWindow
     * @return
     */
    public static float maxSlope(float[] fData, int n, int index, int slopeWindow) {
        // slopeWindow must be at least 1, because index 1 of both arrays is read unconditionally.
        float[] leftSlope = new float[slopeWindow + 1];
        float[] rightSlope = new float[slopeWindow + 1];
        for (int j = 1; j <= slopeWindow; j++) {
            if (index - j >= 0) {
                leftSlope[j] = fData[index] - fData[index - j];
            } else {
                // Positions outside the array get −65536, so they lose to any real difference.
                leftSlope[j] = -65536.0f;
            }
            if (index + j < n) {
                rightSlope[j] = fData[index] - fData[index + j];
            } else {
                rightSlope[j] = -65536.0f;
            }
        }
        float maxLeft = leftSlope[1];
        float maxRight = rightSlope[1];
        for (int j = 1; j <= slopeWindow; j++) {
            if (maxLeft < leftSlope[j]) {
                maxLeft = leftSlope[j];
            }
            if (maxRight < rightSlope[j]) {
                maxRight = rightSlope[j];
            }
        }
        // For values 1, 3, 2 at index 1 with window 1, the left difference is 2 and the right is
        // 1, giving 1.5.
        return (maxLeft + maxRight) / 2.0f;
    }

    /**
     * 黄金分割法求插值系数，使sincResidual最小
     *
     * @param resolution
     * @param value1
     * @param value2
     * @return
     */
    public static double goldenSectionSearch(double resolution, double value1, double value2) {
        // Golden-section search on [0, 1] for the offset whose Hann kernel ratio matches
        // value1/value2. The stop test is a bracket width below 1e−7, and the midpoint is
        // returned. A ratio of 1 gives about 0.5.
        double ratio = value1 / value2;
        double x2 = 0.618;
        double r2 = sincResidual(0.618, 1.0, ratio);
        double x1 = 0.382;
        double r1 = sincResidual(0.382, 1.0, ratio);
        double low = 0.0;
        double high = 1.0;
        while (true) {
            if (Math.abs(high - low) < 1e-07) {
                return (low + high) / 2.0;
            }
            // The lower point is better, so the minimum lies in [low, x2]. The old x1 becomes the
            // upper point and one new point is evaluated.
            if (r1 < r2) {
                double x = (x2 - low) * 0.382 + low;
                double r = sincResidual(x, x2, ratio);
                r2 = r1;
                r1 = r;
                high = x2;
                x2 = x1;
                x1 = x;
            } else if (r1 == r2) {
                double span = x2 - x1;
                double xa = x1 + 0.618 * span;
                r2 = sincResidual(xa, x2, ratio);
                double xb = span * 0.382 + x1;
                r1 = sincResidual(xb, x2, ratio);
                high = x2;
                x2 = xa;
                low = x1;
                x1 = xb;
            } else if (r1 > r2) {
                double x = (high - x1) * 0.618 + x1;
                double r = sincResidual(x, high, ratio);
                r1 = r2;
                r2 = r;
                low = x1;
                x1 = x2;
                x2 = x;
            }
        }
    }

    /**
     * 频率列表的预警判断，同时设置各频率的颜色
     *
     * @param list
     * @param fWarn
     * @param fAlarm
     * @return 2：有超限，0：正常
     */
    public static int freqListAlarmLevel(List<FreqValueDef> list, float fWarn, float fAlarm) {
        int size = list.size();
        int state = 0;
        for (int i = 0; i < size; i++) {
            // Values are checked with the same 0.001 margin. A value below the warning level keeps
            // whatever colour it already had.
            float value = list.get(i).getValue() + 0.001f;
            if (value >= fAlarm) {
                list.get(i).setbyFreqColor((byte) 2);
            } else {
                if (!(value >= fWarn)) {
                    continue;
                }
                list.get(i).setbyFreqColor((byte) 1);
            }
            state = 2;
        }
        return state;
    }

    /**
     * 裕度预警算法
     *
     * @return 3：超限，0：正常
     */
    public static int marginAlarmLevel(float value, float fWarnData0, float fWarnData1) {
        float fSqt = 0.001f;
        // Returns 3 when value + 0.001 reaches either threshold.
        return !((value + fSqt) >= fWarnData1) && !((value + fSqt) >= fWarnData0) ? 0 : 3;
    }

    /**
     * 测量值预警算法
     *
     * @return 1：超限，0：正常
     */
    public static int measureValueAlarmLevel(float value, float fWarnData0, float fWarnData1) {
        String.valueOf(StringResourceIds.measureValue);
        float fSqt = 0.001f;
        // Returns 1 when value + 0.001 reaches either threshold.
        return !((value + fSqt) >= fWarnData1) && !((value + fSqt) >= fWarnData0) ? 0 : 1;
    }

    /**
     * 由过中值的下降沿估算频率和相位
     *
     * @param fData
     * @param sampleRate
     * @param nLen
     * @return 0：频率，1：相位
     */
    public static Map<Integer, Double> estimateFreqAndPhase(float[] fData, float sampleRate, int nLen) {
        // Counts falling crossings of the midpoint between the minimum and maximum of the first
        // nLen samples. Samples exactly at the midpoint do not count.
        Map<Integer, Double> result = new HashMap<>();
        // Holds up to 32768 crossings; more would index past the array.
        int[] crossIndexes = new int[32768];
        double min = 999999.0;
        double max = -999999.0;
        for (int i = 0; i < nLen; i++) {
            double value = fData[i];
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
        }
        int count = 0;
        int lastIndex = 0;
        for (int i = 1; i < nLen; i++) {
            double prev = fData[i - 1];
            double middle = (max + min) / 2.0;
            // Stores i+1 rather than i as the crossing position.
            if (prev > middle && fData[i] < middle) {
                crossIndexes[count] = i + 1;
                count++;
            }
            if (count > 0) {
                lastIndex = crossIndexes[count - 1];
            }
        }
        double phase;
        double freq;
        if (count == 0) {
            phase = 0.0;
            freq = 0.0;
        } else {
            float period;
            if (count > 1) {
                // Period is the average spacing of the crossings. For example, crossings at 11, 31
                // and 51 give (51−11)/2 = 20 samples, so rate 1000 gives a frequency of 50. A
                // single crossing gives a period of 1 sample.
                period = (float) (lastIndex - crossIndexes[0]) / (count - 1);
            } else if (count == 1) {
                period = 1.0f;
            } else {
                period = 0.0f;
            }
            double periodTime = period / sampleRate;
            freq = 1.0 / periodTime;
            // Phase is 360 minus the first crossing as a fraction of a period. In the example,
            // 11/20·360 = 198, giving 162. The phase is not folded, so a first crossing later than
            // one period makes it negative.
            phase = 360.0 - (double) crossIndexes[0] / (double) period * 360.0;
        }
        result.put(0, freq);
        result.put(1, phase);
        return result;
    }
}
