/*
 * Holds the configuration of one measurement channel: identity, enable flags, sensor and channel
 * types, sensitivity, full scale, alarm limits, unit, direction, two sets of calibration ratios
 * and offsets, two calibration data objects and balance parameters. parse builds an instance from
 * a ChannelID XML element, and writeToJson writes a subset of the same fields back out as a JSON
 * object. Sensitivity is tied to sensorType: changing the sensor type through setSensorType
 * replaces sensitivity with getDefaultSensitive, whose result also depends on channelType. The
 * remaining methods are accessors and text formatters for display.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.content.Context;
import android.util.JsonWriter;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ChannelDef implements Serializable, Cloneable
{
	private static final long serialVersionUID = 8801135823687387500L;
	private static final String TAG = "Channel";

	/**
	 * Set by parse from the ChannelID attribute, which is read as an int, and written as "id" by
	 * writeToJson.
	 */
	private long id;
	
	private String name = "";
	private boolean enabled = false;
	private boolean sampleEnable = false;
	
	/**
	 * Starts at -1, the same value getDefaultSensitive returns for the initial sensorType 0;
	 * setSensorType overwrites it whenever the type changes.
	 */
	private float sensitivity = -1;			// 灵敏度
	private int channelType = 0;			// 通道类型
	/**
	 * Starts at 0; only 1, 2, 3 and 5 have a default sensitivity, and every other value gives -1.
	 */
	private int sensorType;		// 传感器类型：1：加速度传感器 2：速度传感器 3：位移传感器
	private float fullScale;				// 满量程
	private int measureType;				// 测量类型
	private float alert;					// 报警
	private float danger;					// 危险
	private float amp = 0;					// 增益
	
	/**
	 * Null until set; parse fills it from the UnitType code through AppSettings.getUnitSymbol
	 * rather than from a literal unit string.
	 */
	private String unitName;				// 单位
	
	private String calParams = "";			// 校准参数

	private int direction = 0;				// 测量方向
	
	private float gAlert = 0.01f;			// 低报警（g-value）
	private float gAlertH = 0.99f;			// 高报警（g-value）
	
	/**
	 * clone copies only the reference, so a clone and its source share this object;
	 * clearCalDataOngoing clears it in place, so every holder of the reference sees the cleared
	 * data.
	 */
	private CalibrationData calDataOngoing = new CalibrationData();	// 正在进行的校准数据
	private CalibrationData calDataFromSensor = new CalibrationData();	// 从传感器读取的校准数据
	
	private int alarmStatusHoldTimes = 0;	// 保持报警的次数
	
	private int address = 0;				// 物理通道编号
	
	/**
	 * clearBalancePara replaces this with a fresh object instead of clearing it, so references
	 * obtained earlier from getBalanceP keep the old values.
	 */
	private BalancePara balanceP = new BalancePara();	// 动平衡参数

	private int calBaseline = 0;
	
	/**
	 * First set: ratios default to 1.0 and offsets to 0.0; initCalParam restores exactly these
	 * values.
	 */
	private float calRpk = 1.0f;
	private float calRrms = 1.0f;
	private float calRms0 = 0.0f;
	private float calPk0 = 0.0f;
	
	/**
	 * Second set, with the same defaults, also reset by initCalParam.
	 */
	private float calRpk2 = 1.0f;
	private float calRrms2 = 1.0f;
	private float calRms2 = 0.0f;
	private float calPk2 = 0.0f;
	
	private float times;//倍频

	private int urgency = 0; //紧急度报警

	private long correlationCha;		//关联通道

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getAlarmStatusHoldTimes() {
		return alarmStatusHoldTimes;
	}

	public void setAlarmStatusHoldTimes(int alarmStatusHoldTimes) {
		this.alarmStatusHoldTimes = alarmStatusHoldTimes;
	}

	public ChannelDef() {
		super();
	}

	/**
	 * Only id is set; every other field keeps its initializer, so sensitivity is -1 and sensorType
	 * is 0.
	 */
	public ChannelDef(long _id) {
		id = _id;
	}
	
	/**
	 * Object.clone copies each field value; primitives and strings end up independent, but the
	 * calibration and balance objects are shared with the original.
	 */
	@Override
	public ChannelDef clone()
		throws CloneNotSupportedException
	{
		ChannelDef t = (ChannelDef)super.clone();

		return t;
	}
	
	/**
	 * Expects the parser on a ChannelID start tag whose ChannelID attribute holds an int, and
	 * returns with the parser on the matching end tag. Child names are matched ignoring case and
	 * unknown children are skipped. Any value that fails to parse is rethrown as an Exception
	 * naming the element.
	 */
	public static ChannelDef parse(XmlPullParser parser) throws Exception {
		ChannelDef c = new ChannelDef();
		parser.require(XmlPullParser.START_TAG, null, "ChannelID");
		try {
			// Integer.parseInt throws on a missing attribute (null) and on values outside the int
			// range; both are reported as a wrong ChannelID.
			c.setId(Integer.parseInt(parser.getAttributeValue(null, "ChannelID")));
		} catch (Throwable tr) {
			throw new Exception("Wrong ChannelID in the xml file:" + parser.getAttributeValue(null, "ChannelID"));
		}
		
		// Remembers which child was handled, so the END_TAG check after the branches matches that
		// child.
		String tagName = "";
		// Stops at the first END_TAG reached by next(); each handled child consumes its own end
		// tag inside its branch, so this END_TAG is the one that closes ChannelID.
		while (parser.next() != XmlPullParser.END_TAG) {
			// Skips text, whitespace and other non-start events between children.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String s = parser.getName();
			if (s.equalsIgnoreCase("EnChannel")) {
				tagName = "EnChannel";
				parser.require(XmlPullParser.START_TAG, null, "EnChannel");
				// Only the exact text 1 enables the channel; 0, true or an empty value all leave
				// it disabled.
				c.setEnabled(XmlPullParserUtil.readText(parser).equals("1"));
			} else if (s.equalsIgnoreCase("FullScale")) {
				tagName = "FullScale";
				parser.require(XmlPullParser.START_TAG, null, "FullScale");
				try {
					c.setFullScale(Float.parseFloat(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong FullScale in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("Alert")) {
				tagName = "Alert";
				parser.require(XmlPullParser.START_TAG, null, "Alert");
				try {
					c.setAlert(Float.parseFloat(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong Alert in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("Danger")) {
				tagName = "Danger";
				parser.require(XmlPullParser.START_TAG, null, "Danger");
				try {
					c.setDanger(Float.parseFloat(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong Danger in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("Sensitivity")) {
				tagName = "Sensitivity";
				parser.require(XmlPullParser.START_TAG, null, "Sensitivity");
				try {
					c.setSensitivity(Float.parseFloat(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong Sensitivity in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("MeasureType")) {
				tagName = "MeasureType";
				parser.require(XmlPullParser.START_TAG, null, "MeasureType");
				try {
					c.setMeasureType(Integer.parseInt(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong MeasureType in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("ChannelType")) {
				tagName = "ChannelType";
				parser.require(XmlPullParser.START_TAG, null, "ChannelType");
				try {
					c.setChannelType(Integer.parseInt(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong ChannelType in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("SensorType")) {
				tagName = "SensorType";
				parser.require(XmlPullParser.START_TAG, null, "SensorType");
				try {
					// setSensorType resets sensitivity when the type changes, so a Sensitivity
					// element read earlier is overwritten with the default; example: Sensitivity
					// 50 followed by SensorType 1 leaves sensitivity at 100.
					c.setSensorType(Integer.parseInt(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong SensorType in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("UnitType")) {
				tagName = "UnitType";
				parser.require(XmlPullParser.START_TAG, null, "UnitType");
				try {
					c.setUnitName(AppSettings.getUnitSymbol(Integer.parseInt(XmlPullParserUtil.readText(parser))));
				} catch (Throwable tr) {
					throw new Exception("Wrong UnitType in the xml file:" + parser.getText());
				}
			} else if (s.equalsIgnoreCase("Direction")) {
				tagName = "Direction";
				parser.require(XmlPullParser.START_TAG, null, "Direction");
				try {
					c.setDirection(Integer.parseInt(XmlPullParserUtil.readText(parser)));
				} catch (Throwable tr) {
					throw new Exception("Wrong Direction in the xml file:" + parser.getText());
				}
			} else {
				// Unknown elements go to XmlPullParserUtil.skip, and continue bypasses the END_TAG
				// check below, which applies only to the recognised children.
				XmlPullParserUtil.skip(parser);
				continue;
			}
			
			// Confirms that reading the child's text left the parser on that child's end tag;
			// otherwise require throws XmlPullParserException.
			parser.require(XmlPullParser.END_TAG, null, tagName);
		}
		parser.require(XmlPullParser.END_TAG, null, "ChannelID");
		
		return c;
	}
	
	/**
	 * Writes ten fields as one JSON object; direction, name, amp and the calibration data are not
	 * written. A null unitName is written as JSON null, and a NaN or infinite float makes a
	 * non-lenient JsonWriter throw.
	 */
	public void writeToJson(JsonWriter writer) throws IOException
	{
		writer.beginObject();
			writer.name("id").value(id);
			writer.name("enabled").value(enabled);
			writer.name("fullScale").value(fullScale);
			writer.name("alert").value(alert);
			writer.name("danger").value(danger);
			writer.name("sensitivity").value(sensitivity);
			writer.name("measureType").value(measureType);
			writer.name("channelType").value(channelType); 
			writer.name("sensorType").value(sensorType); 
			writer.name("unitName").value(unitName); 
		writer.endObject();
	}
	
	public void clearBalancePara() {
		balanceP = new BalancePara();
	}

	public void clearCalDataOngoing() {
		calDataOngoing.clearData();
	}

	public int getCalBaseline() {
		return calBaseline;
	}

	public float getCalRpk() {
		return calRpk;
	}

	public float getCalRrms() {
		return calRrms;
	}

	public float getCalRms0() {
		return calRms0;
	}

	public float getCalPk0() {
		return calPk0;
	}

	public float getCalRpk2() {
		return calRpk2;
	}

	public float getCalRrms2() {
		return calRrms2;
	}

	public float getCalRms2() {
		return calRms2;
	}

	public float getCalPk2() {
		return calPk2;
	}

	public void setCalBaseline(int calBaseline) {
		this.calBaseline = calBaseline;
	}

	public void setCalRpk(float calRpk) {
		this.calRpk = calRpk;
	}

	public void setCalRrms(float calRrms) {
		this.calRrms = calRrms;
	}

	public void setCalRms0(float calRms0) {
		this.calRms0 = calRms0;
	}

	public void setCalPk0(float calPk0) {
		this.calPk0 = calPk0;
	}

	public void setCalRpk2(float calRpk2) {
		this.calRpk2 = calRpk2;
	}

	public void setCalRrms2(float calRrms2) {
		this.calRrms2 = calRrms2;
	}

	public void setCalRms2(float calRms2) {
		this.calRms2 = calRms2;
	}

	public void setCalPk2(float calPk2) {
		this.calPk2 = calPk2;
	}

	public BalancePara getBalanceP() {
		return balanceP;
	}

	/**
	 * Ignores this channel's fields: the result is the localized channel string with addr appended
	 * directly, with no separator.
	 */
	public String getFullName(Context context, int addr) {
		return context.getString(StringResourceIds.channel) + addr;
	}

	public float getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(float aSensitivity) {
		sensitivity = aSensitivity;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int aChannelType) {
		channelType = aChannelType;
	}

	public int getSensorType() {
		return sensorType;
	}

	/**
	 * Sensitivity is reset only on a real change, so setting the same type again keeps a custom
	 * sensitivity; example: changing the type from 0 to 2 sets sensitivity to 28.
	 */
	public void setSensorType(int aSensorType) {
		if (sensorType != aSensorType) {
			sensorType = aSensorType;
			sensitivity = getDefaultSensitive();
		}
	}

	public float getFullScale() {
		return fullScale;
	}

	public void setFullScale(float aFullScale) {
		fullScale = aFullScale;
	}

	public int getMeasureType() {
		return measureType;
	}

	public void setMeasureType(int aMeasureType) {
		measureType = aMeasureType;
	}

	public float getAlert() {
		return alert;
	}

	public void setAlert(float aAlert) {
		alert = aAlert;
	}

	public float getDanger() {
		return danger;
	}

	public void setDanger(float aDanger) {
		danger = aDanger;
	}

	public float getAmp() {
		return amp;
	}

	public void setAmp(float aAmp) {
		amp = aAmp;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean aEnabled) {
		enabled = aEnabled;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String aUnitName) {
		unitName = aUnitName;
	}

	public String getCalParams() {
		return calParams;
	}

	public void setCalParams(String aCalParams) {
		calParams = aCalParams;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getId() {
		return id;
	}

	public void setId(long aId) {
		id = aId;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public boolean isSampleEnable() {
		return sampleEnable;
	}

	public void setSampleEnable(boolean aSampleEnable) {
		sampleEnable = aSampleEnable;
	}

	// 按传感器类型取默认灵敏度
	public float getDefaultSensitive() {
		// Reads sensorType and channelType as they are at the call; setChannelType does not call
		// this, so changing channelType after sensorType leaves sensitivity unchanged.
		switch (sensorType) {
		case 1:
			return 100;
		case 2:
			return 28;
		case 3:
			// Example: sensorType 3 with channelType 2 gives 4, and with any other channelType
			// gives 24.
			return channelType == 2 ? 4 : 24;
		case 5:
			return 100;
		}
		
		// Types without a case, including the initial 0, give -1.
		return -1;
	}

	/**
	 * When displaySensorTypeUnit is true the unit follows sensorType, otherwise it follows
	 * channelType; unmatched values give N/A, and sensorType 6 gives an empty string.
	 */
	public String getSensitiveUnit(boolean displaySensorTypeUnit) {
		String u = "N/A";
		
		if (displaySensorTypeUnit) {
			switch (sensorType) {
			case 1:
				u = "mv/g";
				break;
			case 2:
				u = "mv/(mm/s)";
				break;
			case 3:
				u = "mv/um";
				break;
			case 5:
				u = "%";
				break;
			case 6:
				u = "";
				break;
			}
		} else {
			switch (channelType) {
			case 1:
				u = "mv/g";
				break;
			case 2:
			case 3:
				u = "mv/(mm/s)";
				break;
			}
		}

		return u;
	}

	public String getSensitiveAndUnitText(boolean displaySensorTypeUnit) {
		String u = getSensitiveUnit(displaySensorTypeUnit);
		// Formats with the default locale, so the decimal separator may be a comma; example:
		// sensitivity 100 with sensorType 1 and true gives 100.00 mv/g.
		return String.format("%.2f %s", sensitivity, u);
	}
	
	public String getSensitiveString() {
		// Locale.US forces a dot separator regardless of the device locale; example: 28 becomes
		// 28.00.
		return String.format(Locale.US, "%.2f", sensitivity);
	}

	public String getFullScaleAndUnitText() {
		// Uses the default locale as above; a null unitName prints as the word null.
		return String.format("%.2f %s", fullScale, this.getUnitName());
	}

	public String getEnabledText() {
		return this.enabled ? "Y" : "N";
	}

	public float getgAlert() {
		return gAlert;
	}

	public void setgAlert(float aGAlert) {
		gAlert = aGAlert;
	}

	public float getgAlertH() {
		return gAlertH;
	}

	public void setgAlertH(float aGAlertH) {
		gAlertH = aGAlertH;
	}

	public CalibrationData getCalDataOngoing() {
		return calDataOngoing;
	}
	
	public void setCalDataOngoing(CalibrationData calData) {
		calDataOngoing = calData;
	}
	
	public CalibrationData getCalDataFromSensor() {
		return calDataFromSensor;
	}
	
	public void setCalDataFromSensor(CalibrationData calData)
	{
		calDataFromSensor = calData;
	}
	
	/**
	 * Resets the baseline and both ratio and offset sets to their initializer values; the gAlert
	 * limits and the calibration data objects are left untouched.
	 */
	public void initCalParam(){
		calBaseline = 0;

		calRpk = 1.0f;
		calRrms = 1.0f;
		calRms0 = 0.0f;
		calPk0 = 0.0f;

		calRpk2 = 1.0f;
		calRrms2 = 1.0f;
		calRms2 = 0.0f;
		calPk2 = 0.0f;
	}
	
	public float getTimes() {
		return times;
	}
	
	public void setTimes(float times) {
		this.times = times;
	}

	public int getUrgency() {
		return urgency;
	}

	public void setUrgency(int aUrgency) {
		urgency = aUrgency;
	}
	/**
	 * @return the correlationCha
	 */
	public long getCorrelationCha() {
		return correlationCha;
	}
	/**
	 * @param aCorrelationCha the correlationCha to set
	 */
	public void setCorrelationCha(long aCorrelationCha) {
		correlationCha = aCorrelationCha;
	}
	
	/**
	 * Maps 1 to 4 onto X, Y, Z and T; the default direction 0 and any other value give N/A.
	 */
	public String getStrDirection() {
		String strValue = "N/A";
		
		switch (direction) {
			case 1:
				strValue = "X";
				break;
			case 2:
				strValue = "Y";
				break;
			case 3:
				strValue = "Z";
				break;
			case 4:
				strValue = "T";
				break;
			default:
				strValue = "N/A";
				break;
		}
		
		return strValue;
	}
}
