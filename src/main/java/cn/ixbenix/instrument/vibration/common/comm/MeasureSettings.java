/*
 * Mutable holder for one measurement's acquisition settings and the latest raw data buffer, with
 * plain setters and getters that store values unchecked. Received bytes are attached with
 * setBuffer and fetched with getBuffer. A null buffer, which is both the initial state and the
 * result of clearBuffer, is what the sampling task treats as no valid data. The on* callback
 * methods are empty here and change nothing.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import java.nio.ByteBuffer;

/**
 * 保存测量(通信）相关的变量
 */
public class MeasureSettings {
	public long timestamp;

	/**
	 * Package-private, so other classes in the comm package can read or set these fields without
	 * accessors.
	 */
	int sensorType;
	int sensorIndex;
	int frameSize;

	/**
	 * Has a getter but no setter, so only code in this package can change it.
	 */
	float peakValue = 0;
	private int channelIndex = 0; // 当前通道
	int sampleRate = 1000;
	int gain = 1;
	int filterType = 1;

	// 标志
	boolean autoRange = false;
	boolean highPass = false;
	boolean inverted = false;
	boolean lowPass = false;

	int averageCount = 2;
	int rangeIndex = 2;
	int overlap = 2;
	int sampleCount = 10;

    /**
     * Three entries each. The getters return these same arrays, so writing through a returned
     * array changes these settings directly.
     */
    float[] calibrationValues = new float[] { 0, 0, 0 };
    float[] offsets = new float[] { 0, 0, 0 };

	int dataType = 1;
	String name = "";

	/**
	 * Boxed, so setEnabled also accepts null.
	 */
	Boolean enabled = false;
	int windowSize = 20;
	int scale = 1;
	int status = 0;
	byte mode = 0;

	int axis = 1;
	int bandwidth = 2;
	int averaging = 3;

	/**
	 * Null until setBuffer is called; clearBuffer drops only this reference and leaves every other
	 * setting as it is.
	 */
	private ByteBuffer buffer = null;

	public MeasureSettings() {
	}

	public void setSampleCount(int c) {
		sampleCount = c;
	}

	public float[] getCalibrationValues() {
		return calibrationValues;
	}

	public String getName() {
		return name;
	}

	public byte getMode() {
		return mode;
	}

	public float[] getOffsets() {
		return offsets;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public int getDataType() {
		return dataType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setBuffer(ByteBuffer buf) {
		buffer = buf;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public float getPeakValue() {
		return peakValue;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public void setAxis(int axis) {
		this.axis = axis;
	}

	public void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}

	public void setAveraging(int averaging) {
		this.averaging = averaging;
	}

	public boolean isAutoRange() {
		return autoRange;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public void onChannelReady(int channelIndex2) {
	}

	public boolean isHighPass() {
		return highPass;
	}

	public boolean isInverted() {
		return inverted;
	}

	public boolean isLowPass() {
		return lowPass;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAutoRange(boolean autoRange) {
		this.autoRange = autoRange;
	}

	public void setAverageCount(int averageCount) {
		this.averageCount = averageCount;
	}

	public void setSensorType(int sensorType) {
		this.sensorType = sensorType;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setHighPass(boolean highPass) {
		this.highPass = highPass;
	}

	public void setRangeIndex(int rangeIndex) {
		this.rangeIndex = rangeIndex;
	}

	public void setSensorIndex(int sensorIndex) {
		this.sensorIndex = sensorIndex;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public void setLowPass(boolean lowPass) {
		this.lowPass = lowPass;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	public void clearBuffer() {
		buffer = null;

	}

	/**
	 * Returns the four flag booleans to their initial false values; numeric settings and the
	 * buffer are not touched.
	 */
	public void resetFlags() {
		autoRange = false;
		highPass = false;
		inverted = false;
		lowPass = false;
	}

	/**
	 * Empty event hooks, like onChannelReady above: calling them has no effect in this class.
	 */
	public void onBufferFlushed(long timestamp) {
	}

	public void onFrameDone(long timestamp) {
	}

	public void onTimeSync(long timestamp) {
	}

	public void onDataTimeout(long timestamp) {
	}

	public void onSampleProgress(int progress) {
	}
}
