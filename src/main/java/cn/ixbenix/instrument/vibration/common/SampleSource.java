/*
 * Read access to stored samples: emptiness checks, range and sample counts per channel and
 * sampling-rate index, and lookup by index.
 */
package cn.ixbenix.instrument.vibration.common;

public interface SampleSource {
    boolean isEmpty2();

    boolean hasData();

    int getRangeCount(int channelIndex, int samplingRateIndex);

    int getSampleCount(int channelIndex, int samplingRateIndex);

    int getRangeAt(int index);

    int getSampleAt(int index);
}
