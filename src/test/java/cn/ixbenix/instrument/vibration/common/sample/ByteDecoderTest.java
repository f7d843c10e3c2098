/*
 * Checks that three bytes unpack into two 12-bit values, for example AB CD EF into ABC and DEF.
 * The 0xFF and 0x80 bytes are negative in Java, so these cases show that no sign bits leak into
 * the results.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The 12-bit packing of the instrument's calibration header and samples. */
public class ByteDecoderTest {

    @Test
    public void threeBytesGiveTwelveBitPairIncludingHighBits() {
        assertArrayEquals(new int[] {0xABC, 0xDEF}, ByteDecoder.unpack((byte) 0xAB, (byte) 0xCD, (byte) 0xEF));
        assertArrayEquals(new int[] {0xFFF, 0x000}, ByteDecoder.unpack((byte) 0xFF, (byte) 0xF0, (byte) 0x00));
        assertArrayEquals(new int[] {0x800, 0x7FF}, ByteDecoder.unpack((byte) 0x80, (byte) 0x07, (byte) 0xFF));
    }
}
