/*
 * Plain holder for an amplitude array, a feature frequency and a measured frequency. The array
 * accessors store and return the same reference, without copying.
 */
package cn.ixbenix.instrument.vibration.common.model;

public class XFreqValue implements Cloneable {

	float[] fAmplitude;
	float fFeatureFreq;
	float fMeasureFreq;

	public float[] getfAmplitude() {
		return fAmplitude;
	}

	public float getfFeatureFreq() {
		return fFeatureFreq;
	}

	public float getfMeasureFreq() {
		return fMeasureFreq;
	}

	public void setfAmplitude(float[] fAmplitude) {
		this.fAmplitude = fAmplitude;
	}

	public void setfFeatureFreq(float fFeatureFreq) {
		this.fFeatureFreq = fFeatureFreq;
	}

	public void setfMeasureFreq(float fMeasureFreq) {
		this.fMeasureFreq = fMeasureFreq;
	}
}
