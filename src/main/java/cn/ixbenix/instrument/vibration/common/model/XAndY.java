package cn.ixbenix.instrument.vibration.common.model;

/**
 * One point of a frequency list: x is the frequency and y the value at it.
 */
public class XAndY {

    public float x;
    public float y;
}
