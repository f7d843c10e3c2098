/*
 * Serializable record of one sample batch: its id, name, status, timing and description, the ids
 * of the channel data, point and path it is linked to, and a maximum value with its time and unit.
 * It holds no logic, and every field is read and written through a plain getter and setter.
 * status, maxValue and unitName start at 0, 0 and an empty string, while the other fields start at
 * the Java defaults of 0 or null.
 */
package cn.ixbenix.instrument.vibration.common.model;

import java.io.Serializable;

public class SampleBatch implements Serializable {

    /**
     * Fixed version id, so serialized batches stay readable after compatible changes to the class;
     * changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1571627647253783133L;
    /**
     * id
     */
    private long id;
    /**
     * 名称自定义。
     */
    private String name;
    /**
     * 采集批次状态，默认0。
     */
    private int status = 0;
    /**
     * 记录创建时间。
     */
    private long createTime;
    /**
     * 记录描述。
     */
    private String descript;
    /**
     * 关联采样通道数据ID。
     */
    private long sampleChannelDataId;

    /**
     * 关联点。
     */
    private long pointId;

    /**
     * 关联path。
     */
    private long pathId;

    /**
     * Stored as a plain long like createTime; the class applies no ordering check between the two.
     */
    private long endTime;

    /**
     * Starts at 0 rather than a negative marker, so an unset maximum reads the same as a measured
     * zero.
     */
    private float maxValue = 0;

    /**
     * Kept apart from maxValue; setting one never updates the other.
     */
    private long maxValueTime;

    /**
     * Starts empty rather than null, so a caller reading it before setUnitName gets an empty
     * string.
     */
    private String unitName = "";

    /**
     * Leaves every field at its default; callers fill the batch through the setters.
     */
    public SampleBatch() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescript() {
        return descript;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public long getMaxValueTime() {
        return maxValueTime;
    }

    public String getName() {
        return name;
    }

    public long getPathId() {
        return pathId;
    }

    public long getPointId() {
        return pointId;
    }

    public long getSampleChannelDataId() {
        return sampleChannelDataId;
    }

    public int getStatus() {
        return status;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMaxValueTime(long maxValueTime) {
        this.maxValueTime = maxValueTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathId(long pathId) {
        this.pathId = pathId;
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }

    public void setSampleChannelDataId(long sampleChannelDataId) {
        this.sampleChannelDataId = sampleChannelDataId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
