/*
 * Serializable record of one sample: numeric ids, creation and sample times, range and frequency
 * settings, alarm values as a string and as an array, and free-form text and numeric values. Every
 * field is private with a plain getter and setter; no method validates, converts or copies, so
 * arrays and Dates are shared with whoever passes or receives them. The source-type constants are
 * static and so are not part of the serialized state.
 */
package cn.ixbenix.instrument.vibration.common.model;

import java.io.Serializable;
import java.util.Date;

public class SampleData implements Serializable {

    /**
     * Fixed UID so instances written earlier still deserialize after compatible changes to the
     * class; changing it makes previously serialized data unreadable through Java serialization.
     */
    private static final long serialVersionUID = 7680764267341554771L;
    private int id;
    private int orgId;
    private int deviceId;
    private String channelInfo;//通道数据（json格式）
    private String locationName;	//点位名称
    private int operatorId;	//操作人
    private Date sampleTime;
    private float rangeLow;//低量程
    private float rangeHigh;//高量程
    private int sampleFreq;//最大有效频率
    private int dataLength;//数据长度
    private String calParams;
    private String alarmLineBuf;//报警通道数据
    private float[] alarmLineArr;//报警通道
    private float sensitivity;//灵敏度
    private int rev;//转速
    private int sourceType;//数据来源类型
    private int alertType;	//报警类型
    private int alertLevel;	//报警等级
    /**
     * signalTypeId starts at 1; every other int field starts at 0 unless set.
     */
    private int signalTypeId = 1;
    private int chType = 0;//通道类型
    private int chProperty = 0;//通道属性
    private int dataProperty = 0;//数据属性
    private String samplePackageId;//采集包id
    private int clientDataId;//客户端原始id
    private int clientPointID;
    private String attachmentUrl;//附件url
    private String stringValue;
    private float numericalValue;
    private String locationCode;

    private int pointNodeId;//树节点id

    /**
     * Starts at 0 and changes only through setVersion; nothing here increments it.
     */
    private int version = 0;

    /**
     * createTime and sampleTime are separate fields, and neither is filled automatically.
     */
    private Date createTime;
    private int createBy;

    private String equipName;   //设备名称
    private String sampleInfo;
    private float[] vmArray;
    /**
     * Declared short, so setPower needs a short; an int must be cast, which keeps only its low 16
     * bits.
     */
    private short power = 0;
    private String notes;
    private String unitName;

    /**
     * These are static and not final. SOURCE_TYPE_MANUAL_INPUT has no initializer, so it is 0, and
     * the others are 1 to 4. Being static, none of them is written when an instance is serialized.
     */
    public static int SOURCE_TYPE_MANUAL_INPUT;
    public static int SOURCE_TYPE_MANUAL_IMPORT = 1;
    public static int SOURCE_TYPE_STS_IMPORT = 2;
    public static int SOURCE_TYPE_WIRELESS_IMPORT = 3;
    public static int SOURCE_TYPE_310_IMPORT = 4;


    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getAlarmLineArr() {
        return alarmLineArr;
    }

    public String getAlarmLineBuf() {
        return alarmLineBuf;
    }

    public int getAlertLevel() {
        return alertLevel;
    }

    public int getAlertType() {
        return alertType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getCalParams() {
        return calParams;
    }

    public int getChProperty() {
        return chProperty;
    }

    public int getChType() {
        return chType;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public int getClientDataId() {
        return clientDataId;
    }


    public int getClientPointID() {
        return clientPointID;
    }

    public int getCreateBy() {
        return createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getDataProperty() {
        return dataProperty;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getEquipName() {
        return equipName;
    }

    public int getId() {
        return id;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getNotes() {
        return notes;
    }

    public float getNumericalValue() {
        return numericalValue;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPointNodeId() {
        return pointNodeId;
    }

    public short getPower() {
        return power;
    }

    public float getRangeHigh() {
        return rangeHigh;
    }

    public float getRangeLow() {
        return rangeLow;
    }

    public int getRev() {
        return rev;
    }

    public int getSampleFreq() {
        return sampleFreq;
    }

    public String getSampleInfo() {
        return sampleInfo;
    }

    public String getSamplePackageId() {
        return samplePackageId;
    }

    public Date getSampleTime() {
        return sampleTime;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public int getSignalTypeId() {
        return signalTypeId;
    }

    /**
     * Returns whatever was set; nothing limits it to the SOURCE_TYPE_ values.
     */
    public int getSourceType() {
        return sourceType;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the stored array itself, so callers writing into it change this record.
     */
    public float[] getVmArray() {
        return vmArray;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array change this record.
     */
    public void setAlarmLineArr(float[] alarmLineArr) {
        this.alarmLineArr = alarmLineArr;
    }

    public void setAlarmLineBuf(String alarmLineBuf) {
        this.alarmLineBuf = alarmLineBuf;
    }

    public void setAlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setCalParams(String calParams) {
        this.calParams = calParams;
    }

    public void setChProperty(int chProperty) {
        this.chProperty = chProperty;
    }

    public void setChType(int chType) {
        this.chType = chType;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setClientDataId(int clientDataId) {
        this.clientDataId = clientDataId;
    }

    public void setClientPointID(int clientPointID) {
        this.clientPointID = clientPointID;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    /**
     * Stores the Date reference; mutating that Date afterwards changes this record too.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setDataProperty(int dataProperty) {
        this.dataProperty = dataProperty;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setNumericalValue(float numericalValue) {
        this.numericalValue = numericalValue;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPointNodeId(int pointNodeId) {
        this.pointNodeId = pointNodeId;
    }

    /**
     * Takes a short; callers holding an int must cast it.
     */
    public void setPower(short power) {
        this.power = power;
    }

    public void setRangeHigh(float rangeHigh) {
        this.rangeHigh = rangeHigh;
    }

    public void setRangeLow(float rangeLow) {
        this.rangeLow = rangeLow;
    }

    public void setRev(int rev) {
        this.rev = rev;
    }

    public void setSampleFreq(int sampleFreq) {
        this.sampleFreq = sampleFreq;
    }

    public void setSampleInfo(String sampleInfo) {
        this.sampleInfo = sampleInfo;
    }

    public void setSamplePackageId(String samplePackageId) {
        this.samplePackageId = samplePackageId;
    }

    /**
     * Stores the Date reference, as setCreateTime does.
     */
    public void setSampleTime(Date sampleTime) {
        this.sampleTime = sampleTime;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSignalTypeId(int signalTypeId) {
        this.signalTypeId = signalTypeId;
    }

    /**
     * Accepts any int; there is no check against the SOURCE_TYPE_ constants.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Overwrites the version directly, with no comparison against the current value.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Like setAlarmLineArr, the array is kept by reference rather than copied.
     */
    public void setVmArray(float[] vmArray) {
        this.vmArray = vmArray;
    }


}
