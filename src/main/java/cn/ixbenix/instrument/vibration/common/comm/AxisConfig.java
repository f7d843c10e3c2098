/*
 * Mutable holder for three byte settings, one per axis, with plain getters and setters and no
 * checks; each field starts at 0.
 */
package cn.ixbenix.instrument.vibration.common.comm;

public class AxisConfig {
    byte axisX;
    byte axisY;
    byte axisZ;

    public byte getAxisX() {
        return axisX;
    }

    public byte getAxisZ() {
        return axisZ;
    }

    public byte getAxisY() {
        return axisY;
    }

    public void setAxisX(byte axisX) {
        this.axisX = axisX;
    }

    public void setAxisZ(byte axisZ) {
        this.axisZ = axisZ;
    }

    public void setAxisY(byte axisY) {
        this.axisY = axisY;
    }
}
