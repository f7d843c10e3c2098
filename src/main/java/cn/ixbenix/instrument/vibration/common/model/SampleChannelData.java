/*
 * Holds one measurement channel's configuration together with its latest measured values, and
 * turns them into a display status. A caller fills the configuration through the setters or with
 * copyFromChannelDef, which copies a ChannelDef's limits and types and then lets correctDirection
 * derive an axis from the channel name. Measured values such as amp, RMS, pk and kurtosis are set
 * separately through their setters. getChannelStatusColor and getChannelStatusResId take the same
 * branches over calParams, amp, alert and danger, so the colour and the status text agree.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.content.Context;
import android.graphics.Color;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;

import java.util.Date;

public class SampleChannelData implements Cloneable {

    /**
     * Defaults to -1 until setId assigns a value; nothing else in the class changes it.
     */
    long id = -1;
    Date createTime;
    int channelId = 0;
    float amp = 0.0F;
    float phrase = 0.0F;
    int urgency = 0;
    /**
     * measureType and sensitivity start at -1, unitName at an empty string, while fullScale, alert
     * and danger start at 0 until set.
     */
    private int measureType = -1;
    private String unitName = "";
    /**
     * fullScale is the divisor of every percent getter; left at 0 they return Infinity or NaN
     * instead of throwing, because the division is done in float.
     */
    private float fullScale;
    private float alert;
    private float danger;
    private float sensitivity = -1.0F;
    private int channelType;
    float pk2pk = 0.0f;
    float pk = 0.0f;
    float RMS = 0.0f;
    float margin = 0.0f;
    //峭度
    float kurtosis = 0.0f;
    float x1 = 0.0f;
    float x2 = 0.0f;
    float x3 = 0.0f;
    /**
     * varA starts at 1 and varB at 0; the class only stores them.
     */
    float varA = 1.0f;
    float varB = 0.0f;
    /**
     * Nine slots, all zero at first; setxFreqResult replaces the whole array by reference, so its
     * length is whatever the caller passes.
     */
    float[] xFreqResult = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    private int sensorType;

    //通道上传标志，默认是0
    int uploaded = 0;
    /**
     * Starts as an empty string rather than null because both status methods call endsWith on it.
     */
    private String calParams = "";

    float autoCorrelation = 0.0f;
    int direction = 0;
    /**
     * 是否使用该通道
     */
    boolean enabled = false;

    public SampleChannelData() {

    }

    /**
     * Sets only channelId; every other field keeps its declared default.
     */
    public SampleChannelData(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Shallow copy from Object.clone: primitives are copied, but the clone shares the xFreqResult
     * array and the createTime Date with the original, so changing either one shows in both.
     */
    @Override
    public SampleChannelData clone() throws CloneNotSupportedException {
        return (SampleChannelData) super.clone();
    }

    /**
     * Copies configuration only; id and the measured values (amp, RMS, pk and the rest) are left
     * untouched. The long id is narrowed to int, so values outside int range wrap.
     */
    public void copyFromChannelDef(ChannelDef def) {
        this.channelId = (int) def.getId();
        this.setMeasureType(def.getMeasureType());
        this.setChannelType(def.getChannelType());
        this.setSensorType(def.getSensorType());
        this.setDirection(def.getDirection());
        this.setAlert(def.getAlert());
        this.setDanger(def.getDanger());
        this.setFullScale(def.getFullScale());
        this.setSensitivity(def.getSensitivity());
        // Enabled only when the definition is both enabled and sample-enabled; either flag being
        // false disables the channel.
        this.setEnabled(def.isEnabled() && def.isSampleEnable());

        // Must run after setDirection so it sees the copied direction; it can only replace a
        // direction of 0 or below, or exactly 4.
        correctDirection(def);
    }

    /**
     * 根据通道名称校准方向
     */
    public void correctDirection(ChannelDef def) {
        // Any other direction is kept as copied.
        if (getDirection() <= 0
                || getDirection() == 4) {
            // Channel types 4 and above keep their direction unchanged even when it is 0 or 4.
            if (getChannelType() >= 4) {
                return;
            }
            //校准方向
            if (def.getName().equalsIgnoreCase("1")
                    || def.getName().equalsIgnoreCase("x")) {
                // Names are matched ignoring case, so "X" and "x" both give direction 1. Example:
                // direction 4, channelType 1, name "Z" ends with direction 2.
                setDirection(1);
            } else if (def.getName().equalsIgnoreCase("2")
                    || def.getName().equalsIgnoreCase("y")
                    || def.getName().equalsIgnoreCase("3")
                    || def.getName().equalsIgnoreCase("z")) {
                // "3" and "z" map to 2 just like "2" and "y"; a name matching none of them, such
                // as "a", leaves the direction at its 0, negative or 4 value.
                setDirection(2);
            }
        }
    }


    public float getAlert() {
        return alert;
    }

    /**
     * Percentage of fullScale: alert 5 with fullScale 20 gives 25.
     */
    public float getAlertPercent() {
        return this.getAlert() * 100 / getFullScale();
    }

    public float getAmp() {
        return amp;
    }

    /**
     * Returns a plain ratio without the factor 100: amp 5 with fullScale 20 gives 0.25, whereas
     * getAlertPercent for alert 5 gives 25.
     */
    public float getAmpPercent() {
        return amp / getFullScale();
    }

    public float getAutoCorrelation() {
        return autoCorrelation;
    }

    public String getCalParams() {
        return calParams;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * A calParams ending in "Invalid" decides red before amp is looked at. Otherwise the limits
     * are inclusive: with alert 5 and danger 10, amp 5 is green, 7 is yellow and 12 is red. A NaN
     * amp fails both comparisons and gives red. calParams must not be null, since endsWith is
     * called on it.
     */
    public int getChannelStatusColor() {
        if (this.calParams.endsWith("Invalid")) {
            return Color.RED;
        } else {
            if (this.amp <= this.getAlert()) {
                return Color.GREEN;
            } else if (this.amp <= this.getDanger()) {
                return Color.YELLOW;
            } else {
                return Color.RED;
            }
        }
    }

    /**
     * Same branches as getChannelStatusColor, mapping them to the invalid, ok, alert and danger
     * strings.
     */
    public int getChannelStatusResId() {
        if (this.calParams.endsWith("Invalid")) {
            return StringResourceIds.calc_param_invalid;
        } else {
            if (this.amp <= this.getAlert()) {
                return StringResourceIds.ok;
            } else if (this.amp <= this.getDanger()) {
                return StringResourceIds.alert;
            } else {
                return StringResourceIds.danger;
            }
        }
    }

    public int getChannelType() {
        return channelType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public float getDanger() {
        return danger;
    }

    /**
     * Same scaling as getAlertPercent: danger 15 with fullScale 20 gives 75.
     */
    public float getDangerPercent() {
        return this.getDanger() * 100 / getFullScale();
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Reads no field: it appends i to the localized channel label from the Context, so i is the
     * caller's number, not channelId.
     */
    public String getFullName(Context context, int i) {
        return context.getString(StringResourceIds.channel) + i;
    }

    public float getFullScale() {
        return fullScale;
    }

    public long getId() {
        return id;
    }

    public float getKurtosis() {
        return kurtosis;
    }

    public float getMargin() {
        return margin;
    }

    public int getMeasureType() {
        return measureType;
    }

    public float getPhrase() {
        return phrase;
    }

    public float getPk() {
        return pk;
    }

    public float getPk2pk() {
        return pk2pk;
    }

    public float getRMS() {
        return RMS;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public int getSensorType() {
        return sensorType;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getUploaded() {
        return uploaded;
    }

    public int getUrgency() {
        return urgency;
    }

    public float getVarA() {
        return varA;
    }

    public float getVarB() {
        return varB;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getX3() {
        return x3;
    }

    /**
     * Returns the stored array itself, so writes through it change this object and any clone
     * sharing it.
     */
    public float[] getxFreqResult() {
        return xFreqResult;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAlert(float alert) {
        this.alert = alert;
    }

    public void setAmp(float amp) {
        this.amp = amp;
    }

    public void setAutoCorrelation(float autoCorrelation) {
        this.autoCorrelation = autoCorrelation;
    }

    public void setCalParams(String calParams) {
        this.calParams = calParams;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * Stores the Date reference; later changes to that Date show here.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDanger(float danger) {
        this.danger = danger;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFullScale(float fullScale) {
        this.fullScale = fullScale;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKurtosis(float kurtosis) {
        this.kurtosis = kurtosis;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setPhrase(float phrase) {
        this.phrase = phrase;
    }

    public void setPk(float pk) {
        this.pk = pk;
    }

    public void setPk2pk(float pk2pk) {
        this.pk2pk = pk2pk;
    }

    public void setRMS(float RMS) {
        this.RMS = RMS;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public void setUrgency(int urgency) {
        this.urgency = urgency;
    }

    public void setVarA(float varA) {
        this.varA = varA;
    }

    public void setVarB(float varB) {
        this.varB = varB;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    /**
     * Keeps the caller's array as it is, with no copy and no length check.
     */
    public void setxFreqResult(float[] xFreqResult) {
        this.xFreqResult = xFreqResult;
    }
}
