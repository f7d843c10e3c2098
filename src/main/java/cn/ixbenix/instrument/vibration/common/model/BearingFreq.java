/*
 * Keeps a standard and a measured frequency series, each in two forms: a list of floats and a
 * comma-joined string. The list setters rebuild the string and the string setters rebuild the
 * list, so whichever form was set last drives the other. Alongside sit twelve fundamental, second
 * and third harmonic frequencies for the inner ring, outer ring, rolling element and cage, all
 * starting at 1, a byte array for alarm colours, and bearing id, data id and model fields.
 */
package cn.ixbenix.instrument.vibration.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量/标准频率数据
 *
 */
public class BearingFreq implements Cloneable {
	private List<Float> fStandardFreqArray = new ArrayList<Float>();		//标准频率
	private List<Float> fMeasureFreqArray = new ArrayList<Float>();		//测量频率
	//基波频率
	private float fInnerFreq01 = 1;
	private float fOuterFreq01 = 1;
	private float fRollerFreq01 = 1;
	private float fCageFreq01 = 1;
	//2倍频
	private float fInnerFreq02 = 1;
	private float fOuterFreq02 = 1;
	private float fRollerFreq02 = 1;
	private float fCageFreq02 = 1;
	//3倍频
	private float fInnerFreq03 = 1;
	private float fOuterFreq03 = 1;
	private float fRollerFreq03 = 1;
	private float fCageFreq03 = 1;

	private byte[] byFreqColor =  new byte[12];            //存储报警阀值颜色的数组 

	/**
	 * Both strings stay null until a setter for that series runs, while the lists start empty, so
	 * on a new object the two forms do not match.
	 */
	private String strStandardFreqArray;
	private String strMeasureFreqArray;
	private  int nBearingID;
	private  int nDataID;
	private  String sModel;

	//************************************************
	public List<Float> getMeasureFreqArray() {
		return fMeasureFreqArray;
	}
	public String getStrMeasureFreqArray() {
		return strMeasureFreqArray;
	}
	public String getStrStandardFreqArray() {
		return strStandardFreqArray;
	}

	/**
	 * Returns the array itself; a caller writing into it changes this object.
	 */
	public byte[] getbyFreqColor() {
		return byFreqColor;
	}
	public float getfCageFreq01() {
		return fCageFreq01;
	}
	public float getfCageFreq02() {
		return fCageFreq02;
	}
	public float getfCageFreq03() {
		return fCageFreq03;
	}
	public float getfInnerFreq01() {
		return fInnerFreq01;
	}
	public float getfInnerFreq02() {
		return fInnerFreq02;
	}
	public float getfInnerFreq03() {
		return fInnerFreq03;
	}
	public float getfOuterFreq01() {
		return fOuterFreq01;
	}
	public float getfOuterFreq02() {
		return fOuterFreq02;
	}
	public float getfOuterFreq03() {
		return fOuterFreq03;
	}
	public float getfRollerFreq01() {
		return fRollerFreq01;
	}
	public float getfRollerFreq02() {
		return fRollerFreq02;
	}
	public float getfRollerFreq03() {
		return fRollerFreq03;
	}
	public List<Float> getfStandardFreqArray() {
		return fStandardFreqArray;
	}
	//************************************************

	public int getnBearingID () {
		return nBearingID;
	}

	public int getnDataID () {
		return nDataID;
	}
	public String getsModel () {
		return sModel;
	}
	//************************************************

	public void setMeasureFreqArray(List<Float> MeasureFreqArray) {
		// Keeps the given list itself. For example, [1.0, 2.5] becomes "1.0,2.5". An empty list
		// gives an empty string.
		fMeasureFreqArray = MeasureFreqArray;
		strMeasureFreqArray = "";
		for (int i = 0; i < fMeasureFreqArray.size(); i++){
			strMeasureFreqArray = (i==0?"":strMeasureFreqArray+",") + String.valueOf(fMeasureFreqArray.get(i));
		}
	}
	/**
	 * Clears and refills the list currently held, which after setMeasureFreqArray is the caller's
	 * own list. For example "1.0,2.5" gives [1.0, 2.5]. A null string fails at split; an empty
	 * string splits into one empty token, which Float.valueOf rejects with NumberFormatException
	 * after the list has already been cleared.
	 */
	public void setStrMeasureFreqArray(String StrMeasureFreqArray) {
		strMeasureFreqArray = StrMeasureFreqArray;
		String[] array = strMeasureFreqArray.split(",");
		fMeasureFreqArray.clear();
		for(int i = 0;i<array.length;i++){
			fMeasureFreqArray.add(Float.valueOf(array[i]));
		}
	}

	public void setStrStandardFreqArray(String StrStandardFreqArray) {
		strStandardFreqArray = StrStandardFreqArray;
		// Same parsing as setStrMeasureFreqArray: "3,4.5" gives [3.0, 4.5], while the stored
		// string keeps the caller's spelling rather than the "3.0" form the list setter would
		// write.
		String[] array = strStandardFreqArray.split(",");
		fStandardFreqArray.clear();
		for(int i = 0;i<array.length;i++){
			fStandardFreqArray.add(Float.valueOf(array[i]));
		}
	}
	/**
	 * The array is kept as given, with no check that it still has 12 entries.
	 */
	public void setbyFreqColor(byte[] byFreqColor) {
		this.byFreqColor = byFreqColor;
	}
	public void setfCageFreq01(float fCageFreq01) {
		this.fCageFreq01 = fCageFreq01;
	}
	public void setfCageFreq02(float fCageFreq02) {
		this.fCageFreq02 = fCageFreq02;
	}
	public void setfCageFreq03(float fCageFreq03) {
		this.fCageFreq03 = fCageFreq03;
	}
	public void setfInnerFreq01(float fInnerFreq01) {
		this.fInnerFreq01 = fInnerFreq01;
	}
	public void setfInnerFreq02(float fInnerFreq02) {
		this.fInnerFreq02 = fInnerFreq02;
	}
	public void setfInnerFreq03(float fInnerFreq03) {
		this.fInnerFreq03 = fInnerFreq03;
	}
	public void setfOuterFreq01(float fOuterFreq01) {
		this.fOuterFreq01 = fOuterFreq01;
	}
	public void setfOuterFreq02(float fOuterFreq02) {
		this.fOuterFreq02 = fOuterFreq02;
	}
	public void setfOuterFreq03(float fOuterFreq03) {
		this.fOuterFreq03 = fOuterFreq03;
	}
	public void setfRollerFreq01(float fRollerFreq01) {
		this.fRollerFreq01 = fRollerFreq01;
	}
	public void setfRollerFreq02(float fRollerFreq02) {
		this.fRollerFreq02 = fRollerFreq02;
	}
	public void setfRollerFreq03(float fRollerFreq03) {
		this.fRollerFreq03 = fRollerFreq03;
	}
	/**
	 * Keeps the given list itself; an empty list gives an empty strStandardFreqArray.
	 */
	public void setfStandardFreqArray(List<Float> fStandardFreqArray) {
		this.fStandardFreqArray = fStandardFreqArray;
		strStandardFreqArray = "";
		for (int i = 0; i < this.fStandardFreqArray.size(); i++){
			// On the first pass the conditional drops the initial empty string; later passes add a
			// comma first, so [3.0, 4.5, 6.0] builds "3.0", then "3.0,4.5", then "3.0,4.5,6.0".
			strStandardFreqArray = (i==0?"":strStandardFreqArray+",") + String.valueOf(this.fStandardFreqArray.get(i));
		}
	}
	//************************************************
	public void setnBearingID (int nBearingID) {
		this.nBearingID = nBearingID;
	}

	public void setnDataID (int nDataID) {
		this.nDataID = nDataID;
	}

	public void setsModel (String sModel) {
		this.sModel = sModel;
	}
}
