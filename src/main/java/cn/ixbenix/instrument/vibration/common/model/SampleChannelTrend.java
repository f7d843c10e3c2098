/*
 * Holds three float buffers for one channel plus a scalar maximum. The buffers start null, so
 * initData, or the three array setters, must run before anything reads them.
 */
package cn.ixbenix.instrument.vibration.common.model;

public class SampleChannelTrend implements Cloneable {
    long channelId;
    float m_dXMax;
    float[] m_pflpr;
    float[] m_pflSampleDataFCH;
    float[] m_pflSampleDataTCH;

    /**
     * The int argument is widened into the long field.
     */
    public SampleChannelTrend(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Shallow copy: the clone shares all three arrays with the original.
     */
    @Override
    public SampleChannelTrend clone() throws CloneNotSupportedException {
        return (SampleChannelTrend) super.clone();
    }

    public long getChannelId() {
        return channelId;
    }

    public float[] getM_pflSampleDataFCH() {
        return m_pflSampleDataFCH;
    }

    public float[] getM_pflSampleDataTCH() {
        return m_pflSampleDataTCH;
    }

    public float[] getM_pflpr() {
        return m_pflpr;
    }

    public float getdXMax() {
        return m_dXMax;
    }

    /**
     * Allocates all three buffers zero-filled at the same length and resets m_dXMax to 0; earlier
     * arrays are dropped, not reused, and a negative sampleTimes throws
     * NegativeArraySizeException.
     */
    public void initData(int sampleTimes) {
        m_pflSampleDataTCH = new float[sampleTimes];
        m_pflSampleDataFCH = new float[sampleTimes];
        m_pflpr = new float[sampleTimes];
        m_dXMax = 0;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setM_pflSampleDataFCH(float[] m_pflSampleDataFCH) {
        this.m_pflSampleDataFCH = m_pflSampleDataFCH;
    }

    public void setM_pflSampleDataTCH(float[] m_pflSampleDataTCH) {
        this.m_pflSampleDataTCH = m_pflSampleDataTCH;
    }

    public void setM_pflpr(float[] m_pflpr) {
        this.m_pflpr = m_pflpr;
    }

    public void setdXMax(float m_dXMax) {
        // Stores half the argument: setdXMax(8) makes getdXMax return 4, while initData writes 0
        // directly.
        this.m_dXMax = m_dXMax / 2;
    }

}
