/*
 * Holds one named set of full-scale limits for acceleration, velocity and displacement, each with
 * Full, Peak and Valid values, plus an id and an isDefault flag. Acceleration and velocity limits
 * are floats, while displacement limits are ints. An instance can be built from an id alone, from
 * all values at once, or from an Android Parcel, and isNull reports whether the set is incomplete.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.os.Parcel;

import java.io.Serializable;

public class FullRangeSetting implements Serializable {
	/**
	 * Leaves name null and all limits at 0, so isNull returns true until they are set.
	 */
	public FullRangeSetting(int aId) {
		id = aId;
	}
	public FullRangeSetting(int aId, String aName, float accFull, float accPeak, float accValid, 
			float velFull, float velPeak, float velValid, int dispFull, int dispPeak, int dispValid) {
		id = aId;
		name = aName;
		accelerationFull = accFull;
		accelerationPeak = accPeak;
		accelerationValid = accValid;
		velocityFull = velFull;
		velocityPeak = velPeak;
		velocityValid = velValid;
		displacementFull = dispFull;
		displacementPeak = dispPeak;
		displacementValid = dispValid;
	}
	/**
	 * Reads in a fixed order: int id, string name, three acceleration floats, three velocity
	 * floats, then three displacement ints. Whatever writes the Parcel must use this same order.
	 * isDefault is not read and stays 0.
	 */
	public FullRangeSetting(Parcel p){
		id = p.readInt();
		name = p.readString();
		accelerationFull = p.readFloat();
		accelerationPeak = p.readFloat();
		accelerationValid = p.readFloat();
		velocityFull = p.readFloat();
		velocityPeak = p.readFloat();
		velocityValid = p.readFloat();
		displacementFull = p.readInt();
		displacementPeak = p.readInt();
		displacementValid = p.readInt();
	}
	private float accelerationFull;
	public float getAccelerationFull() {
		return accelerationFull;
	}

	public void setAccelerationFull(float accelerationFull) {
		this.accelerationFull = accelerationFull;
	}

	public float getAccelerationPeak() {
		return accelerationPeak;
	}

	public void setAccelerationPeak(float accelerationPeak) {
		this.accelerationPeak = accelerationPeak;
	}

	public float getAccelerationValid() {
		return accelerationValid;
	}

	public void setAccelerationValid(float accelerationValid) {
		this.accelerationValid = accelerationValid;
	}

	public float getVelocityFull() {
		return velocityFull;
	}

	public void setVelocityFull(float velocityFull) {
		this.velocityFull = velocityFull;
	}

	public float getVelocityPeak() {
		return velocityPeak;
	}

	public void setVelocityPeak(float velocityPeak) {
		this.velocityPeak = velocityPeak;
	}

	public float getVelocityValid() {
		return velocityValid;
	}

	public void setVelocityValid(float velocityValid) {
		this.velocityValid = velocityValid;
	}

	public int getDisplacementFull() {
		return displacementFull;
	}

	public void setDisplacementFull(int displacementFull) {
		this.displacementFull = displacementFull;
	}

	public int getDisplacementPeak() {
		return displacementPeak;
	}

	public void setDisplacementPeak(int displacementPeak) {
		this.displacementPeak = displacementPeak;
	}

	public int getDisplacementValid() {
		return displacementValid;
	}

	public void setDisplacementValid(int displacementValid) {
		this.displacementValid = displacementValid;
	}

	private float accelerationPeak;
	private float accelerationValid;
	private float velocityFull;
	private float velocityPeak;
	private float velocityValid;
	private int displacementFull;
	private int displacementPeak;
	private int displacementValid;

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	private int isDefault;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int id;
	private String name;
	
	/**
	 * True when name is null or empty or any of the nine limits equals 0; id and isDefault are not
	 * checked. Example: a set with every limit filled except displacementValid 0 gives true.
	 */
	public boolean isNull() {
		return name == null || name.length() == 0 
				|| accelerationFull == 0 
				|| accelerationPeak == 0
				|| accelerationValid == 0
				|| velocityFull == 0 
				|| velocityPeak == 0
				|| velocityValid == 0
				|| displacementFull == 0
				|| displacementPeak == 0
				|| displacementValid == 0;
	}
}
