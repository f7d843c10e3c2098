package cn.ixbenix.instrument.vibration.common.model;

import java.io.Serializable;

/**
 * Calibration values for one channel. The fields are public as well as behind accessors, so writes
 * can bypass the setters.
 */
public class CalibrationData implements Serializable {
	// FULLRANGE Maximum  value±1
	// ZEROAVG Zero output bias voltage
	// zeroPeak direction vibration U0peak  from FFT
	// zeroRMS direction vibration U0rms  from FFT
	// FULLRANGE直接显示频谱峰值的(加速度单位m/s2或速度单位mm/s)  fullRangePeak
	// FULLRANGE输出的正弦波谐振（计算得到) fullRangeRMS
    public int direction = 1; //  1:x/axical, 2:y/radial ;
    public int chType = 1;  // 1:acceleration, 2: speed;
    public float fullRange = 0;// Maximum  value±1;
    public float zeroAvg = 0; // Zero output bias average value
    public float zeroPeak = 0; // direction vibration U0peak
    public float zeroRMS = 0; // direction vibration U0rms
    public float fullRangePeak = 0;
    public float fullRangeRMS = 0;


    /**
     * Restores exactly the field initializer values, direction and chType to 1 and all
     * measurements to 0. A new field needs to be reset here too.
     */
    public void clearData() {
        direction = 1;
        chType = 1;
        fullRange = 0;// Maximum  value±1;
        zeroAvg = 0; // Zero output bias average value
        zeroPeak = 0; // direction vibration U0peak
        zeroRMS = 0; // direction vibration U0rms
        fullRangePeak = 0;
        fullRangeRMS = 0;
    }

    public int getChType() {
        return chType;
    }

    public int getDirection() {
        return direction;
    }

    public float getFullRange() {
        return fullRange;
    }

    public float getFullRangePeak() {
        return fullRangePeak;
    }

    public float getFullRangeRMS() {
        return fullRangeRMS;
    }

    public float getZeroAvg() {
        return zeroAvg;
    }

    public float getZeroPeak() {
        return zeroPeak;
    }

    public float getZeroRMS() {
        return zeroRMS;
    }

    public void setChType(int chType) {
        this.chType = chType;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFullRange(float fullRange) {
        this.fullRange = fullRange;
    }

    public void setFullRangePeak(float fullRangePeak) {
        this.fullRangePeak = fullRangePeak;
    }

    public void setFullRangeRMS(float fullRangeRMS) {
        this.fullRangeRMS = fullRangeRMS;
    }

    public void setZeroAvg(float zeroAvg) {
        this.zeroAvg = zeroAvg;
    }

    public void setZeroPeak(float zeroPeak) {
        this.zeroPeak = zeroPeak;
    }

    public void setZeroRMS(float zeroRMS) {
        this.zeroRMS = zeroRMS;
    }
}
