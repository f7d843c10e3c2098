/*
 * Splits three bytes into two unsigned 12-bit values; e.g. 0x12,0x34,0x56 give 0x123 and 0x456.
 */
package cn.ixbenix.instrument.vibration.common.sample;

public class ByteDecoder {
	
	public static int[] unpack(byte b1, byte b2, byte b3) {
		int[] arr = new int[2];
		arr[0] = (b1 & 0xFF) * 16;
		arr[0] += ((b2 & 0xFF) & 0xF0) / 16;
		arr[1] = ((b2 & 0xFF) & 0xF) * 256;
		arr[1] += (b3 & 0xFF);
		return arr;
	}
	
}
