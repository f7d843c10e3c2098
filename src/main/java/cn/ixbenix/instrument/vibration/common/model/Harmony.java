/*
 * Holds descriptive data for a motor and an inverter: motor ratings such as power, voltage,
 * current, frequency and number of poles, inverter details, bearing type, repair and replacement
 * dates, and links to a path and a point by id. It is a plain mutable holder with one getter and
 * one setter per field and no other logic. The setters store whatever they receive, with no range
 * or format checks. Numeric fields start at 0 and string fields at null until set.
 */
package cn.ixbenix.instrument.vibration.common.model;

/**
 * Unlike the other model classes alongside it, it implements neither Serializable nor Cloneable,
 * so it cannot go through ObjectOutputStream or be copied with clone.
 */
public class Harmony {
	/**
	 * No constructor sets it, so it stays 0 until setId; equals and hashCode are not overridden,
	 * so instances compare by identity.
	 */
	private long id;
	private double inverterClutter;
	private String motorType;
	/**
	 * pathId and pointId are plain numbers, and nothing here checks them.
	 */
	private long pathId;
	/**
	 * isConnection, isLoad and currentType are longs, and nothing here limits them to particular
	 * codes.
	 */
	private long isConnection;
	private double inverterFrequency;
	private long motorInsulation;
	private String inverterManufacturer;
	/**
	 * motorModal is a double while inverterModal is a String, so their values are not
	 * interchangeable.
	 */
	private double motorModal;
	private long isLoad;
	private double motorFrequency;
	private double motorElectricCurrent;
	private double motorVoltage;
	private String inverterModal;
	private String bearingType;
	private String motorManufacturer;
	private double inverterPower;
	private double motorPower;
	private long motorNumberOfPoles;
	/**
	 * The three date fields are free strings, not dates: no format is parsed or checked, and null
	 * is kept as given.
	 */
	private String coilReplacementDate;
	private long currentType;
	private String bearingRepairDate;
	private long pointId;
	private String loadRepairDate;
	private String voltageType;
	
	public String getBearingRepairDate() {
		return bearingRepairDate;
	}

	public String getBearingType() {
		return bearingType;
	}

	public String getCoilReplacementDate() {
		return coilReplacementDate;
	}

	public long getCurrentType() {
		return currentType;
	}

	public long getId() {
		return id;
	}

	public double getInverterClutter() {
		return inverterClutter;
	}

	public double getInverterFrequency() {
		return inverterFrequency;
	}

	public String getInverterManufacturer() {
		return inverterManufacturer;
	}

	public String getInverterModal() {
		return inverterModal;
	}

	public double getInverterPower() {
		return inverterPower;
	}

	public long getIsConnection() {
		return isConnection;
	}

	public long getIsLoad() {
		return isLoad;
	}

	public String getLoadRepairDate() {
		return loadRepairDate;
	}

	public double getMotorElectricCurrent() {
		return motorElectricCurrent;
	}

	public double getMotorFrequency() {
		return motorFrequency;
	}

	public long getMotorInsulation() {
		return motorInsulation;
	}

	public String getMotorManufacturer() {
		return motorManufacturer;
	}

	public double getMotorModal() {
		return motorModal;
	}

	public long getMotorNumberOfPoles() {
		return motorNumberOfPoles;
	}

	public double getMotorPower() {
		return motorPower;
	}

	public String getMotorType() {
		return motorType;
	}

	public double getMotorVoltage() {
		return motorVoltage;
	}

	public long getPathId() {
		return pathId;
	}

	public long getPointId() {
		return pointId;
	}

	public String getVoltageType() {
		return voltageType;
	}

	public void setBearingRepairDate(String aBearingRepairDate) {
		bearingRepairDate = aBearingRepairDate;
	}

	public void setBearingType(String aBearingType) {
		bearingType = aBearingType;
	}

	public void setCoilReplacementDate(String aCoilReplacementDate) {
		coilReplacementDate = aCoilReplacementDate;
	}

	public void setCurrentType(long aCurrentType) {
		currentType = aCurrentType;
	}

	public void setId(long aId) {
		id = aId;
	}

	public void setInverterClutter(double aInverterClutter) {
		inverterClutter = aInverterClutter;
	}

	public void setInverterFrequency(double aInverterFrequency) {
		inverterFrequency = aInverterFrequency;
	}

	public void setInverterManufacturer(String aInverterManufacturer) {
		inverterManufacturer = aInverterManufacturer;
	}

	public void setInverterModal(String aInverterModal) {
		inverterModal = aInverterModal;
	}

	public void setInverterPower(double aInverterPower) {
		inverterPower = aInverterPower;
	}

	public void setIsConnection(long aIsConnection) {
		isConnection = aIsConnection;
	}

	public void setIsLoad(long aIsLoad) {
		isLoad = aIsLoad;
	}

	public void setLoadRepairDate(String aLoadRepairDate) {
		loadRepairDate = aLoadRepairDate;
	}

	public void setMotorElectricCurrent(double aMotorElectricCurrent) {
		motorElectricCurrent = aMotorElectricCurrent;
	}

	public void setMotorFrequency(double aMotorFrequency) {
		motorFrequency = aMotorFrequency;
	}

	public void setMotorInsulation(long aMotorInsulation) {
		motorInsulation = aMotorInsulation;
	}

	public void setMotorManufacturer(String aMotorManufacturer) {
		motorManufacturer = aMotorManufacturer;
	}

	public void setMotorModal(double aMotorModal) {
		motorModal = aMotorModal;
	}

	public void setMotorNumberOfPoles(long aMotorNumberOfPoles) {
		motorNumberOfPoles = aMotorNumberOfPoles;
	}

	public void setMotorPower(double aMotorPower) {
		motorPower = aMotorPower;
	}

	public void setMotorType(String aMotorType) {
		motorType = aMotorType;
	}

	public void setMotorVoltage(double aMotorVoltage) {
		motorVoltage = aMotorVoltage;
	}

	public void setPathId(long aPathId) {
		pathId = aPathId;
	}

	public void setPointId(long aPointId) {
		pointId = aPointId;
	}

	public void setVoltageType(String aVoltageType) {
		voltageType = aVoltageType;
	}
}
