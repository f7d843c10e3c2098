/*
 * Formats doubles to a set number of decimal places and gives the smallest step for each place
 * count.
 */
package cn.ixbenix.instrument.bluetooth.common.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 
 * <p>
 * 保留有效位数工具类。
 * </p>
 */
public class NumberUtil {

    /** 默认有效数字位数 */
    private static String[] formatString = new String[] { "%.1f", "%.1f", "%.2f", "%5.3f", "%.4f", "%.4f", "%.4f", "%.4f" };

    /**
     * 格式化数值
     * 
     * @param scale
     *            有效位
     * @param value
     *            数值
     * @return
     */
    public static String getFormatValue(int scale, double value) {
        String sampleValue;
        // NaN and both infinities all become the text "Nan".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            sampleValue = "Nan";
        } else {
            // new BigDecimal(double) keeps the exact binary value before HALF_UP rounding; for
            // example, scale 2 turns 3.14159 into 3.14 and then into "3.14".
            BigDecimal bigDecimal = new BigDecimal(value);
            double resultVal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Scale 0 prints the rounded value as an int; other scales use formatString[scale], so
            // only 1 to 7 are valid.
            if (scale == 0) {
                sampleValue = String.valueOf((int) resultVal);
            } else {
                sampleValue = String.format(formatString[scale], resultVal);
            }
            // Long results, such as 1e20 at scale 2 (24 characters), are formatted again with the
            // default locale's NumberFormat, keeping at most scale fraction digits.
            if (sampleValue.length() > 15) {
                // for the biggest or smallest value, the exponent of the
                // value should be considered
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(scale);
                sampleValue = nf.format(resultVal);
            }
        }
        return sampleValue;
    }

    /**
     * 返回最小单步的实际数值，如有效位为1时，最小单步为1
     * 
     * @param numOfDigits
     *            有效位
     * @return
     */
    public static float getSingleStepValue(int numOfDigits) {
        float singleStep = 0.0f;
        // 0 gives 1, and 1 to 3 give 0.1, 0.01 and 0.001; any other value, including a negative
        // one, gives 0.0001.
        if (numOfDigits == 0) {
            singleStep = 1.0f;
        } else if (numOfDigits == 1) {
            singleStep = 0.1f;
        } else if (numOfDigits == 2) {
            singleStep = 0.01f;
        } else if (numOfDigits == 3) {
            singleStep = 0.001f;
        } else {
            singleStep = 0.0001f;
        }
        return singleStep;
    }

}
