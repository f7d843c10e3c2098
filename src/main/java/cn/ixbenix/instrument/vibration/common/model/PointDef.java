/*
 * Describes one measurement point of a path. A point carries its identity and sampling settings
 * (sample count, frequency, key count, RPM), an ordered list of channels, and runtime state such
 * as the last sample, alarm status and connection flags. parse fills only the configuration fields
 * from a PointID element, creating one ChannelDef per ChannelID child; the runtime fields change
 * only through setters. writeToJson emits the configuration part and its channels into a caller's
 * JsonWriter, and writeToJsonFile wraps that to write a single point to its own file.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.util.JsonWriter;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PointDef implements Cloneable {

    private static String TAG = "PointDef";
    /**
     * 点id
     */
    private long id = -1;
    /**
     * Path的标示
     */
    private int pathId = 0;
    /**
     * 点号
     */
    private String code;
    /**
     * 点名
     */
    private String name;
    /**
     * 点类型，默认值0
     */
    private int pointType = 0;
    /**
     * 采集数据长度
     */
    private int sampleNum = 1024;
    /**
     * 默认频率。
     */
    private float sampleFreq = 1000;
    /**
     * 采集实时频率。
     */
    private float realSampleFreq = 1000;
    /**
     * 键相情况，默认-1。
     */
    private int keyNum = -1;
    /**
     * 默认值0。
     */
    private float rpm = 0;
    /**
     * 总幅值
     */
    private float amp = 0;
    /**
     * 紧急程度，默认0
     */
    private int urgency = 0;
    /**
     * 默认为true，系统创建的默认值。
     */
    private boolean connected = true;
    /**
     * 连接错误，默认为0
     */
    private int connectError = 0;
    /**
     * 显示的参数
     */
    private String displayValue = "";
    /**
     * 是否启用
     */
    private boolean enabled;

    /**
     * Raw comma-separated text behind sampleFreqList. setSampleFreqArray keeps the two in step,
     * while setSampleFreqList replaces only the array and leaves this text unchanged.
     */
    private String sampleFreqArray = "";
    /**
     * Starts at -1; this class only stores the value and never derives it.
     */
    private float autoCorrelation = -1;
    /**
     * Filled in document order by parse, so channel order matches the XML and the names assigned
     * there.
     */
    private List<ChannelDef> channelList = new ArrayList<ChannelDef>();
    /**
     * 采样频率选项列表。
     */
    private int[] sampleFreqList = new int[0];
    /**
     * 上次采集到的通道索引。
     */
    private long lastSampleChannelIndex = -1;
    /**
     * 上次采集的频率。
     */
    private int lastSampleFreq = -1;
    /**
     * 上次采集时间。
     */
    private Date lastSampleTime;
    /**
     * 上次报警状态。
     */
    private int lastAlarmStatus;
    /**
     * 上次报警时间。
     */
    private Date lastAlarmTime;
    /**
     * Starts at 0 and is only read or replaced through its accessors here.
     */
    private int uploadTimes = 0;
    //判断状态是否改变,true=状态改变
    private boolean alertStatusChange = false;
    /**
     * 单位名称
     */
    private String unitName;
    //传感器名称
    private String sensorName;
    //傳感器MAC地址
    private String sensorMac;
    /**
     * 轴系设置ID
     */
    private int bearingID = -1;

    /**
     * Starts at 0; nothing in this class updates it apart from its setter.
     */
    private int countTime = 0;

    public PointDef() {
    }

    /**
     * Sets only id and name; every other field keeps its declared default.
     */
    public PointDef(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Requires the parser on a PointID start tag and, by the final require, leaves it on the
     * matching end tag. The PointID attribute and each numeric child (PointType, SampleNum,
     * SampleFreq, KeyNum, RPM) are parsed strictly, so text such as "1k" throws and aborts the
     * load. A missing child keeps its default, for example sampleNum 1024 and sampleFreq 1000.
     * pathId, code and the sample-frequency options are not set here.
     */
    public static PointDef parse(XmlPullParser parser) throws Exception {
        PointDef pointDef = new PointDef();

        parser.require(XmlPullParser.START_TAG, null, "PointID");

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("PointID")) {
                try {
                    // The id field is a long but the attribute is parsed as an int, so only values
                    // within int range are accepted.
                    pointDef.setId(Integer.parseInt(parser.getAttributeValue(i)));
                } catch (Throwable tx) {
                    throw new Exception("Wrong PointID in the xml file:" + parser.getAttributeValue(i));
                }
            }
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("PointName")) {
                parser.require(XmlPullParser.START_TAG, null, "PointName");
                pointDef.setName(XmlPullParserUtil.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "PointName");
            } else if (name.equalsIgnoreCase("PointType")) {
                parser.require(XmlPullParser.START_TAG, null, "PointType");
                try {
                    pointDef.setPointType(Integer.parseInt(XmlPullParserUtil.readText(parser)));
                } catch (Throwable e) {
                    throw new Exception("Wrong PointType in the xml file:" + parser.getText());
                }
                parser.require(XmlPullParser.END_TAG, null, "PointType");
            } else if (name.equalsIgnoreCase("SampleNum")) {
                parser.require(XmlPullParser.START_TAG, null, "SampleNum");
                try {
                    pointDef.setSampleNum(Integer.parseInt(XmlPullParserUtil.readText(parser)));
                } catch (Throwable e) {
                    throw new Exception("Wrong SampleNum in the xml file:" + parser.getText());
                }
                parser.require(XmlPullParser.END_TAG, null, "SampleNum");
            } else if (name.equalsIgnoreCase("SampleFreq")) {
                parser.require(XmlPullParser.START_TAG, null, "SampleFreq");
                try {
                    pointDef.setSampleFreq(Float.parseFloat(XmlPullParserUtil.readText(parser)));
                } catch (Throwable e) {
                    throw new Exception("Wrong SampleFreq in the xml file:" + parser.getText());
                }
                parser.require(XmlPullParser.END_TAG, null, "SampleFreq");
            } else if (name.equalsIgnoreCase("KeyNum")) {
                parser.require(XmlPullParser.START_TAG, null, "KeyNum");
                try {
                    pointDef.setKeyNum(Integer.parseInt(XmlPullParserUtil.readText(parser)));
                } catch (Throwable e) {
                    throw new Exception("Wrong KeyNum in the xml file:" + parser.getText());
                }
                parser.require(XmlPullParser.END_TAG, null, "KeyNum");
            } else if (name.equalsIgnoreCase("RPM")) {
                parser.require(XmlPullParser.START_TAG, null, "RPM");
                try {
                    pointDef.setRpm(Float.parseFloat(XmlPullParserUtil.readText(parser)));
                } catch (Throwable e) {
                    throw new Exception("Wrong RPM in the xml file:" + parser.getText());
                }
                parser.require(XmlPullParser.END_TAG, null, "RPM");
            } else if (name.equalsIgnoreCase("ChannelID")) {
                ChannelDef channelDef = ChannelDef.parse(parser);

                // Channels are named by their position in the point: the first ChannelID child
                // becomes "1", the second "2", replacing whatever name the channel had after
                // parsing.
                channelDef.setName(String.valueOf(pointDef.channelList.size() + 1));

                pointDef.addChannel(channelDef);
            } else {
                XmlPullParserUtil.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "PointID");

        return pointDef;
    }

    public void addChannel(ChannelDef channelDef) {
        this.channelList.add(channelDef);
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list obtained earlier from
     * getChannelList keeps its entries.
     */
    public void cleanChannles() {
        this.channelList = new ArrayList<ChannelDef>();
    }

    /**
     * Field-by-field copy: the clone shares channelList, sampleFreqList and the Date objects with
     * this point, so mutating them through either point affects both. Replacing them through
     * setters or cleanChannles affects only the point that was changed.
     */
    public PointDef clone() throws CloneNotSupportedException {
        PointDef newP = (PointDef) super.clone();

        return newP;
    }

    public float getAmp() {
        return amp;
    }

    public float getAutoCorrelation() {
        return autoCorrelation;
    }

    public int getBearingID() {
        return bearingID;
    }

    public List<ChannelDef> getChannelList() {
        return channelList;
    }

    public String getCode() {
        return code;
    }

    public int getConnectError() {
        return connectError;
    }

    public int getCountTime() {
        return countTime;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public long getId() {
        return id;
    }

    public int getKeyNum() {
        return keyNum;
    }

    /**
     * keyNum defaults to -1, so a point without a KeyNum tag, or with 0, reports the "no"
     * resource; any positive count, such as 2, reports "have".
     */
    public int getKeyParamTextResId() {
        if (keyNum > 0) {
            return StringResourceIds.have;
        } else {
            return StringResourceIds.no;
        }
    }

    public int getLastAlarmStatus() {
        return lastAlarmStatus;
    }

    public Date getLastAlarmTime() {
        return lastAlarmTime;
    }

    public long getLastSampleChannelIndex() {
        return lastSampleChannelIndex;
    }

    public int getLastSampleFreq() {
        return lastSampleFreq;
    }

    public Date getLastSampleTime() {
        return lastSampleTime;
    }

    public String getName() {
        return name;
    }

    public int getPathId() {
        return pathId;
    }

    public int getPointType() {
        return pointType;
    }

    public float getRealSampleFreq() {
        return realSampleFreq;
    }

    public float getRpm() {
        return rpm;
    }

    public float getSampleFreq() {
        return sampleFreq;
    }

    public String getSampleFreqArray() {
        return sampleFreqArray;
    }

    /**
     * Returns the stored array itself, so writes into it change this point's options directly.
     */
    public int[] getSampleFreqList() {
        return sampleFreqList;
    }

    public int getSampleNum() {
        return sampleNum;
    }

    public String getSensorMac() {
        return sensorMac;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getUploadTimes() {
        return uploadTimes;
    }

    public int getUrgency() {
        return urgency;
    }

    public boolean isAlertStatusChange() {
        return alertStatusChange;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True when the name contains "modbus" in any letter case, as in "Pump Modbus 1"; a null name
     * gives false.
     */
    public boolean isModbus() {
        String pn = getName();
        return name != null && pn.toLowerCase().indexOf("modbus") > -1;
    }

    public void setAlertStatusChange(boolean alertStatusChange) {
        this.alertStatusChange = alertStatusChange;
    }

    public void setAmp(float amp) {
        this.amp = amp;
    }

    public void setAutoCorrelation(float autoCorrelation) {
        this.autoCorrelation = autoCorrelation;
    }

    public void setBearingID(int bearingID) {
        this.bearingID = bearingID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConnectError(int connectError) {
        this.connectError = connectError;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCountTime(int countTime) {
        this.countTime = countTime;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyNum(int keyNum) {
        this.keyNum = keyNum;
    }

    public void setLastAlarmStatus(int lastAlarmStatus) {
        this.lastAlarmStatus = lastAlarmStatus;
    }

    public void setLastAlarmTime(Date lastAlarmTime) {
        this.lastAlarmTime = lastAlarmTime;
    }

    public void setLastSampleChannelIndex(long lastSampleChannelIndex) {
        this.lastSampleChannelIndex = lastSampleChannelIndex;
    }

    public void setLastSampleFreq(int lastSampleFreq) {
        this.lastSampleFreq = lastSampleFreq;
    }

    public void setLastSampleTime(Date lastSampleTime) {
        this.lastSampleTime = lastSampleTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public void setRealSampleFreq(float realSampleFreq) {
        this.realSampleFreq = realSampleFreq;
    }

    public void setRpm(float rpm) {
        this.rpm = rpm;
    }

    public void setSampleFreq(float sampleFreq) {
        this.sampleFreq = sampleFreq;
    }

    /**
     * Keeps the raw text and its parsed form together. Null or empty text gives an empty array.
     * Otherwise each comma-separated entry becomes one int, and an entry that fails to parse is
     * logged and stored as 0 instead of aborting: "500,1000,x" becomes [500, 1000, 0]. Entries are
     * not trimmed, so "500, 1000" gives [500, 0].
     */
    public void setSampleFreqArray(String sampleFreqArray) {
        this.sampleFreqArray = sampleFreqArray;
        if (this.sampleFreqArray == null || this.sampleFreqArray.isEmpty()) {
            this.sampleFreqList = new int[0];
            return;
        }

        String[] ss = this.sampleFreqArray.split(",");
        int[] vals = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            int n = 0;
            try {
                n = Integer.parseInt(ss[i]);
            } catch (Throwable tx) {
                Log.e(TAG, "Invalid SampleFreq at index:" + i + " value is " + ss[i]);
            }

            vals[i] = n;
        }
        this.sampleFreqList = vals;
    }

    public void setSampleFreqList(int[] sampleFreqList) {
        this.sampleFreqList = sampleFreqList;
    }

    public void setSampleNum(int sampleNum) {
        this.sampleNum = sampleNum;
    }

    public void setSensorMac(String sensorMac) {
        this.sensorMac = sensorMac;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }

    public void setUrgency(int urgency) {
        this.urgency = urgency;
    }

    /**
     * Writes one JSON object into a writer that is already open, without flushing or closing it,
     * so PathDef can nest points inside its array. Only the fields named below and the channels
     * are written; runtime state is left out.
     */
    public void writeToJson(JsonWriter json) throws IOException {
        json.beginObject();
        json.name("id").value(this.id);
        json.name("name").value(this.name);
        json.name("pointType").value(this.pointType);

        json.name("sampleNum").value(this.sampleNum);
        json.name("sampleFreq").value(this.sampleFreq);
        json.name("keyNum").value(this.keyNum);

        json.name("rpm").value(this.rpm);

        // collect channel list.
        json.name("channelList");
        json.beginArray();
        // Each ChannelDef writes its own object into this array, in the order the channels were
        // parsed.
        for (ChannelDef cd : this.channelList) {
            cd.writeToJson(json);
        }
        json.endArray();

        json.endObject();
    }

    /**
     * Returns false when the file cannot be opened or when writing fails. Errors while writing are
     * logged.
     */
    public boolean writeToJsonFile(File jsonFile) {
        FileOutputStream fout;
        try {
            // Opening the stream replaces any existing content of the file before anything is
            // written.
            fout = new FileOutputStream(jsonFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }


        // The writer uses the platform default charset. Closing the JsonWriter in finally also
        // closes the writer and the file stream beneath it.
        OutputStreamWriter osw = new OutputStreamWriter(fout);
        JsonWriter json = new JsonWriter(osw);
        try {
            writeToJson(json);
            // flush pushes buffered text to the file before close. An exception here returns
            // false, but finally still closes the file. A failure in close itself is only printed
            // and leaves the result true.
            json.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                json.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

}
