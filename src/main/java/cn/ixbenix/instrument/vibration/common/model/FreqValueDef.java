/*
 * Holds one frequency with its value and a byte colour tag as a mutable pair; clone copies all
 * three primitive fields, so a clone can change without affecting its source.
 */
package cn.ixbenix.instrument.vibration.common.model;

public class FreqValueDef implements Cloneable
{
	private float frequency;

	private float value;

	private byte byFreqColor;

	@Override
	public FreqValueDef clone()
		throws CloneNotSupportedException
	{
		FreqValueDef t = (FreqValueDef)super.clone();

		return t;
	}

	public FreqValueDef()
	{
		super();
		
	}

	/**
	 * Goes through the setters, which only assign the values.
	 */
	public FreqValueDef(float aFrequency, float aValue)
	{
		super();
		setFrequency(aFrequency);
		setValue(aValue);
	}

	public float getFrequency()
	{
		return frequency;
	}

	public float getValue()
	{
		return value;
	}

	public void setFrequency(float aFrequency)
	{
		frequency = aFrequency;
	}

	public void setValue(float aValue)
	{
		value = aValue;
	}

	public byte getbyFreqColor()
	{
		return byFreqColor;
	}
	
	public void setbyFreqColor(byte aByFreqColor)
	{
		byFreqColor = aByFreqColor;
	}
}
