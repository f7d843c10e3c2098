/*
 * Holds one sampling record for a measurement point: its IDs, acquisition settings, sample time,
 * and two parallel per-channel lists of channel data and trend data. The init methods create both
 * lists with the same count. initChannelDef then fills each channel from the point's channel
 * definitions, loading them from the database when the point has none, and copies the channel IDs
 * into the trend entries. initData sizes every trend buffer. The prepare*FileName methods build
 * file names from the sample time and the record ID.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SamplePointData implements Cloneable, Serializable
{
	private static String TAG = SamplePointData.class.getSimpleName();
    
    /**
     * The prepare*FileName methods return null while id is -1 or lower, so an ID must be assigned
     * before any file name can be built.
     */
    long id = -1;
    int pathId;//当前测点的路径ID
    int pointId;//当前测点的测点ID
    int fileVersion = 2;//文件版本
    private int signalTypeId = 1;//当前测点的信号类型
    int keyNum = 0;//当前测点采样时，键相的个数
    int hasWave = 1;
    String descript;

    Date sampleTime; //最近一次的采样时间    
    float rpm;
    float sampleFreq;
    int sampleLen;
    float keySpeed;
    float Angle = 0f;

    boolean alertStatusChanged = false;
    String fileName;
    String configFileName;//配置文件
    String displayValue;
    

    
    String locationCode = "";
    int bearingID = -1;
    private ByteBuffer dataBuffer;
    
    short power = 0;

    /**
     * Index i in this list is paired with index i in channelTrendList; initChannelDef copies each
     * channel's ID across by that index.
     */
    List<SampleChannelData> channelDataList = new ArrayList<SampleChannelData>();
	List<SampleChannelTrend> channelTrendList = new ArrayList<SampleChannelTrend>();
	
    boolean modified = false;

    /**
     * Used by both getStrSampleTime and setStrSampleTime, so a string produced by one parses back
     * with the other at second precision.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    /**
     * Minute-precision stamp that prefixes every generated file name.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

    /**
     * Object.clone is shallow, so the copy shares the channel lists, data buffer, sample Date and
     * formatters with this instance.
     */
    @Override
	public SamplePointData clone() throws CloneNotSupportedException {
		return (SamplePointData) super.clone();
	}

	public float getAngle()
    {
        return Angle;
    }

    public int getBearingID()
    {
        return bearingID;
    }

	public List<SampleChannelData> getChannelDataList() {
		return channelDataList;
	}

	public List<SampleChannelTrend> getChannelTrendList() {
		return channelTrendList;
	}
    
    public String getConfigFileName()
    {
        return configFileName;
    }

    public ByteBuffer getDataBuffer() {
        return dataBuffer;
    }
    
    public String getDescript() {
		return descript;
	}

	public String getDisplayValue()
    {
        return displayValue;
    }


    public String getFileName()
    {
        return fileName;
    }


    public int getFileVersion()
    {
        return fileVersion;
    }

    public int getHasWave() {
        return hasWave;
    }

    public long getId() {
		return id;
	}

    public int getKeyNum() {
        return keyNum;
    }

    public float getKeySpeed() {
        return keySpeed;
    }

    public String getLocationCode()
    {
        return locationCode;
    }
    
    public int getPathId() {
        return pathId;
    }

    public int getPointId() {
        return pointId;
    }

    public short getPower() {
        return power;
    }

    public float getRpm() {
        return rpm;
    }

    public float getSampleFreq() {
        return sampleFreq;
    }

    public int getSampleLen() {
        return sampleLen;
    }

    public Date getSampleTime() {
        return sampleTime;
    }

    public int getSignalTypeId() {
        return signalTypeId;
    }

    /**
     * sampleTime must be set first; it is null until init(PointDef), setSampleTime or
     * setStrSampleTime assigns it.
     */
    public String getStrSampleTime() {
        return dateFormat.format(sampleTime);
    }

    public boolean isAlertStatusChanged()
    {
        return alertStatusChanged;
    }

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Also stores the name in fileName. The trend and wave variants overwrite the same field, so
     * the last call wins; e.g. id 42 gives "<yyyyMMddHHmm>_42.fft".
     */
    public String prepareFFTFileName() {
        if (getId() > -1) {
        	fileName = String.format("%s_%d.fft", df.format(sampleTime),getId());
            return fileName;
        } else
            return null;

    }

    /**
     * Unlike the other prepare methods, this one leaves fileName untouched.
     */
    public String prepareJsonFileName() {
        if (getId() > -1) {
            return String.format("%s_%d.json", df.format(sampleTime), getId());
        } else
            return null;

    }

    public String prepareTrendFileName() {
        if (getId() > -1) {
        	fileName = String.format("%s_%d.dat", df.format(sampleTime), getId());
            return fileName;
        } else
            return null;

    }

    public String prepareWaveFileName() {
        if (getId() > -1) {
        	fileName = String.format("%s_%d.wave", df.format(sampleTime), getId());
            return fileName;
        } else
            return null;

    }
    public void init(){
    	// Both loops read the session's channel count, so the two lists end up the same length,
    	// with trend entries numbered 0 to count-1.
    	for (int i = 0; i < SessionManager.getInstance().getChannelCount(); i++) {
            SampleChannelData channel = new SampleChannelData();
            channelDataList.add(channel);
        }
    	
    	for (int i = 0; i < SessionManager.getInstance().getChannelCount(); i++) {
        	SampleChannelTrend channel = new SampleChannelTrend(i);
    		channelTrendList.add(channel);
    	}
    }
    
    public void init(PointDef point) {
    	// The channel count is the third-to-last comma-separated field; e.g. "a,b,3,c,d" splits
    	// into 5 parts and tem[2] = "3" gives 3 channels. Fewer than three fields throws
    	// ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
    	String[] tem = point.getSensorMac().split(",");
        for (int i = 0; i < Integer.parseInt(tem[tem.length-3]); i++) {
            SampleChannelData channel = new SampleChannelData();
            channelDataList.add(channel);
        }
    	
    	for (int i = 0; i < Integer.parseInt(tem[tem.length-3]); i++) {
        	SampleChannelTrend channel = new SampleChannelTrend(i);
    		channelTrendList.add(channel);
    	}
    	
        setPathId(point.getPathId());
        setPointId((int) point.getId());
        setSampleFreq(point.getSampleFreq());
        // The sample time starts as the moment of initialisation.
        setSampleTime(new Date());
    }

	public void initChannelDef(VibrationDatabaseHelper dbAdapter, PointDef point) {
		// Falls back to the point name when the point has no code.
		setLocationCode(point.getCode() == null ? point.getName() : point.getCode());
		ChannelDef channelDefTmp;
		// Channel definitions are loaded from the database only when the point has none cached,
		// and they are then cached on the point.
		if (point.getChannelList().size() <= 0) {
			List<ChannelDef> list = dbAdapter.queryChannels(point.getId());
			Iterator<ChannelDef> iterator = list.iterator();
			while (iterator.hasNext()) {
				channelDefTmp = iterator.next();
	    		point.addChannel(channelDefTmp);
			}
		}
		// Removes at most one trailing entry per call. For example, 2 definitions and 3 data
		// entries leave 2 entries. With 1 definition and 3 entries, 2 remain, and get(1) below
		// then throws.
		if(point.getChannelList().size() > 0 && point.getChannelList().size() < channelDataList.size())
			channelDataList.remove(channelDataList.size()-1);
		
		int i = 0;
		for (SampleChannelData channelData : channelDataList) {
			// A channel without an ID takes the whole definition. One that already has an ID but
			// no direction takes only the direction and its correction.
			if (channelData.getChannelId() <= 0 ) {
				channelData.copyFromChannelDef(point.getChannelList().get(i));
			}else if(channelData.getDirection() <= 0) {
				channelData.setDirection(point.getChannelList().get(i).getDirection());
				channelData.correctDirection(point.getChannelList().get(i));
			}
			// channelTrendList is never trimmed above, so its size is checked separately.
			if(channelTrendList.size() > i){
				channelTrendList.get(i).setChannelId(channelData.getChannelId());
			}
			i++;
		}
	}

    //初始化sampleLen，同时初始化每个通道的trendList，有几个通道就有几个
    public void initData(int sampleLen) {
        // Call after one of the init methods. With empty lists, only sampleLen is set.
        this.sampleLen = sampleLen;
        for (SampleChannelTrend channel : channelTrendList) {
        	channel.initData(sampleLen);
        }
    }
    
    public void initTen() {
    	// Builds nine channel entries and nine trend entries, with trend indices 0 to 8.
    	for (int i = 0; i < 9; i++) {
            SampleChannelData channel = new SampleChannelData();
            channelDataList.add(channel);
        }
    	
    	for (int i = 0; i < 9; i++) {
        	SampleChannelTrend channel = new SampleChannelTrend(i);
    		channelTrendList.add(channel);
    	}
    }

    public void setAlertStatusChanged(boolean alertStatusChanged)
    {
        this.alertStatusChanged = alertStatusChanged;
    }

    public void setAngle(float angle)
    {
        Angle = angle;
    }

    public void setBearingID(int bearingID)
    {
        this.bearingID = bearingID;
    }

    
    public void setConfigFileName(String configFileName)
    {
        this.configFileName = configFileName;
    }

    public void setDataBuffer(ByteBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }
    
    public void setDescript(String descript) {
		this.descript = descript;
	}
    
   
    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }

    public void setFileName(String sFFTFileName)
    {
        this.fileName = sFFTFileName;
    }

    public void setFileVersion(int fileVersion)
    {
        this.fileVersion = fileVersion;
    }

    public void setHasWave(int hasWave) {
        this.hasWave = hasWave;
    }

    public void setId(long id) {
		this.id = id;
	}
    
    public void setKeyNum(int keyNum) {
        this.keyNum = keyNum;
    }

    public void setKeySpeed(float keySpeed) {
        this.keySpeed = keySpeed;
    }

    public void setLocationCode(String locationCode)
    {
        this.locationCode = locationCode;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public void setPathId(int pathId) {
		this.pathId = pathId;
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public void setPower(short power) {
        this.power = power;
    }

    public void setRpm(float rpm) {
        this.rpm = rpm;
    }

    public void setSampleFreq(float sampleFreq) {
        this.sampleFreq = sampleFreq;
    }

    public void setSampleLen(int sampleLen) {
        this.sampleLen = sampleLen;
    }

    public void setSampleTime(Date sampleTime) {
        this.sampleTime = sampleTime;
    }

    public void setSignalTypeId(int signalTypeId) {
        this.signalTypeId = signalTypeId;
    }

    public void setStrSampleTime(String sTime) {
        try {
            // Text that cannot be parsed is logged and replaced by the current time, so this
            // setter never leaves sampleTime null.
            this.sampleTime = dateFormat.parse(sTime);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
            this.sampleTime = new Date();
        }
    }
}
