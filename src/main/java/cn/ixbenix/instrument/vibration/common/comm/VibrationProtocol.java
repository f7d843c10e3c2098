/*
 * Builds and parses the byte frames exchanged with a connected device: framed commands protected
 * by an XOR check byte, and a Modbus-style request protected by a CRC-16. Sending runs in a fixed
 * order: a fillCommand method turns niyaCommandData or calibrationData into txFrame (or
 * modbusFrame), an encoder lays it out in txBuffer, transmit hands the bytes to the connection,
 * and then one receiver is armed and the static ready flag is cleared so a second send is refused.
 * Received bytes are fed one at a time to receiveNiyaByte, receiveVibrationByte or
 * receiveModbusByte. These share static parsing state and fill rxBuffer, or largeBuffer for frames
 * longer than bufferLimit. Once frameComplete is set, receiveAndDecode or checkReceiveResult
 * consumes the frame, decodes it into niyaData, deviceStatus or modbusReceive, and sets ready
 * again.
 */
package cn.ixbenix.instrument.vibration.common.comm;

import android.os.SystemClock;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.model.CalibrationData;

import h.a.a.a.a;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Most parsing state is static, so every instance of this class reads and writes the same rxState,
 * rxCount, rxAmount, idleCount, frameComplete, crcError, ready and largeFrameMode. Two instances
 * receiving at the same time would corrupt each other's frames. Apart from the volatile ready flag
 * there is no synchronisation, so one thread should feed bytes and decode.
 */
public class VibrationProtocol  {
    /**
     * Reused for every Modbus send; fillModbusCommand overwrites the address, the function and the
     * first four payload bytes each time, and encodeModbusFrame reads only those.
     */
    ModbusFrame modbusFrame = new ModbusFrame();
    /**
     * Reused for every framed command. Each fillCommand sets commandId and payloadLength, and
     * bytes past payloadLength keep whatever an earlier command left; encodeFrame and
     * encodeShortFrame copy only payloadLength bytes, so the leftovers are never sent.
     */
    CommandFrame txFrame = new CommandFrame();
    /**
     * bufferLimit is static, so it is initialised before this instance field even though it is
     * declared further down; rxBuffer is therefore 80 bytes. A frame whose announced size is
     * larger is stored in largeBuffer instead.
     */
    byte[] rxBuffer = new byte[bufferLimit];
    /**
     * 0 while hunting for a frame start (counting 0xFF bytes and matching the header), 1 while
     * collecting the body; every completion path resets it to 0.
     */
    static byte rxState;
    /**
     * Running XOR of every byte taken in after the header (length bytes included, 0xFF filler
     * excluded). Only clearRxBuffer resets it, so a session must clear the receive buffer before
     * the next frame arrives.
     */
    byte checksum;
    /**
     * Offset of the frame body inside rxBuffer: receiveNiyaByte and receiveVibrationByte set it to
     * 0, receiveModbusByte sets it to 2. Read positions such as frameLength + 2 are taken relative
     * to it.
     */
    int frameLength;
    byte idleByte = 28;
    /**
     * Counts 0xFF bytes seen while hunting. A frame may start only after 3 of them (framed
     * receivers) or 6 (Modbus receiver). It is reset when a frame body starts and by
     * clearReceiveFlag.
     */
    static byte idleCount;
    static int rxCount;
    /**
     * 1 when a new command may be sent. As a static byte it starts at 0, so a send is refused
     * until waitForCommand, checkReceiveResult or receiveAndDecode has set it to 1. Being
     * volatile, writes to it are visible to any thread polling it.
     */
    static volatile byte ready;
    /**
     * Set by beginNiyaSession and beginModbusSession, and read by checkExpectedCommand to reject
     * replies to a different command.
     */
    static int expectedCommand;
    /**
     * -1 means receiveModbusByte ignores input. beginNiyaSession and sendModbusCommand set it to
     * STATE_IDLE to accept a Modbus reply, and a framed send sets it back to -1.
     */
    int modbusStatus = -1;
    static int STATE_DATA = 4;
    /**
     * Length of the last encoded frame; encoders return a byte, so this is the value passed to
     * transmit.
     */
    static byte sentLength;
    byte[] txBuffer = new byte[bufferLimit];
    MeasureSettings niyaCommandData = new MeasureSettings();
    IndexRange modbusReceive = new IndexRange();
    IndexRange modbusSend = new IndexRange();
    MeasureSettings niyaData = new MeasureSettings();
    AxisConfig deviceStatus;
    /**
     * Set to 1 by a receiver when a frame is whole. It stays 1, and the receiver keeps returning
     * its result value, until receiveAndDecode, checkReceiveResult or clearReceiveFlag resets it.
     */
    static byte frameComplete;
    /**
     * Set to 1 when the running checksum disagrees with the received check byte. receiveAndDecode
     * and checkReceiveResult turn it into an error result and reset it.
     */
    static byte crcError;
    /**
     * -1 until the length field has been read. In the framed receivers it then becomes the total
     * byte count of the frame after the header (length bytes plus announced body), and the frame
     * ends when rxCount reaches it. In the Modbus receiver it holds a raw received byte.
     */
    static int rxAmount;
    static String TAG = "VibrationComm";
    /**
     * High byte of the two-byte length field in receiveVibrationByte, held until the low byte
     * arrives.
     */
    int revHigh;
    static int STATE_IDLE = 0;
    static int STATE_HEADER1 = 1;
    static int STATE_HEADER2 = 2;
    static int STATE_LENGTH = 3;
    /**
     * -1 disables receiveNiyaByte and receiveVibrationByte. Otherwise it steps through STATE_IDLE,
     * STATE_HEADER1, STATE_HEADER2, STATE_LENGTH and STATE_DATA as header bytes match. It stays at
     * STATE_DATA after a frame completes, so no new header is recognised until clearReceiveFlag or
     * a framed send sets it back to STATE_IDLE.
     */
    int niyaStatus = -1;
    static int bufferLimit = 80;
    CalibrationData calibrationData = new CalibrationData();
    /**
     * Allocated afresh for each large frame with exactly the announced body size; the
     * decodeCommand methods wrap its backing array to hand samples to niyaData.
     */
    ByteBuffer largeBuffer;
    static boolean largeFrameMode;
    /**
     * Collects the four big-endian length bytes in receiveNiyaByte before bytesToInt combines
     * them.
     */
    byte[] headerBytes = new byte[4];

    protected a connection;
    private boolean debug;
    /**
     * Used alongside android.util.Log for selected checksum and end-of-frame messages.
     */
    Logger logger = LoggerFactory.getLogger(VibrationProtocol.class);

    /**
     * Payload of 14 bytes: the eight-byte settings block shared with commands 1, 3, 4, 5 and 8
     * (lowPass variant), four zero bytes, then sampleCount as a big-endian 16-bit value.
     */
    private void fillCommand15() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_15 ");
		}
        txFrame.commandId = 15;
        txFrame.payloadLength = 14;
        MeasureSettings data = niyaCommandData;
        byte[] buffer = txFrame.payload;
        // dataType on niyaCommandData is a side effect: it is reset to 1 here and raised to 25
        // below when the sensor index or frame size bits are non-zero.
        data.dataType = 1;
        // Sensor type 2 sets bit 5 (32) and type 3 sets bit 6 (64); other types add nothing.
        // Example: sensorType 2, lowPass and autoRange both true gives 32 | 129 = 161 in byte 2.
        int sensorTypeBits = data.sensorType == 2 ? 32 : (data.sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        if (data.lowPass) {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 129 : 128));
        }
        else {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));
        }
        buffer[3] = (byte)data.averageCount;
        // sensorIndex 1 maps to 16 and 3 to 64, OR-ed with the highPass flag in bit 0.
        int sensorIndexBits = data.sensorIndex == 1 ? 16 : (data.sensorIndex == 3 ? 64 : 0);
        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        if (sensorIndexBits > 0) {
            data.dataType = 25;
        }
        buffer[5] = (byte)data.rangeIndex;
        // frameSize 1 maps to 16 and 2 to 32, OR-ed with the inverted flag in bit 0.
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        if (frameSizeBits > 0) {
            data.dataType = 25;
        }
        buffer[7] = (byte)data.overlap;
        buffer[8] = 0;
        buffer[9] = 0;
        buffer[10] = 0;
        buffer[11] = 0;
        int count = data.sampleCount;
        // Example: sampleCount 1024 gives byte 12 = 4 and byte 13 = 0; only the low 16 bits of the
        // count are sent.
        buffer[12] = (byte)(count >> 8 & 255);
        buffer[13] = (byte)(count & 255);

        Log.e(TAG, "===Decode_NIYA_Command_15 " + Arrays.toString(buffer));
    }

    /**
     * Payload of two bytes holding the low 16 bits of niyaCommandData.timestamp, high byte first;
     * 0x1234 becomes 0x12, 0x34 and higher bits are dropped.
     */
    private void fillCommand16() {

        txFrame.commandId = 16;
        txFrame.payloadLength = 2;
        byte[] buffer = txFrame.payload;
        long timeStamp = niyaCommandData.timestamp;
        buffer[0] = (byte)(int)(timeStamp >> 8 & 255);
        buffer[1] = (byte)(int)(timeStamp & 255);
        if (debug) {
			Log.e(TAG, "===NIYA_Command_16 packageNum " + niyaCommandData.timestamp);
		}
    }

    /**
     * Big-endian decode of the first four bytes, each masked to 0..255 before shifting so sign
     * extension does not leak into the higher bytes. Example: 0, 0, 1, 44 gives 300.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = bytes[3] & 255 | (bytes[2] & 255) << 8 | (bytes[1] & 255) << 16;
        value |= (bytes[0] & 255) << 24;
        return value;
    }

    /**
     * Does not check largeFrameMode, so it only acts when a large frame has left largeBuffer
     * allocated.
     */
    private void decodeCommand15() {
        if(largeBuffer != null){
            Log.w(TAG, "Decode_NIYA_Command_15: " + Arrays.toString(largeBuffer.array()));
            // ByteBuffer.wrap shares the backing array, so niyaData sees the received bytes
            // without a copy. With a 100-byte array the view has position 1 and limit 97, which
            // drops the first byte and the last three.
            int numOfChannels = largeBuffer.array().length - 4;
            ByteBuffer byteBuf = ByteBuffer.wrap(largeBuffer.array(), 1, numOfChannels);
            this.niyaData.setBuffer(byteBuf);
        }
    }

    /**
     * Inverse of bytesToInt: 300 gives 0, 0, 1, 44.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte)(value >> 24 & 255), (byte)(value >> 16 & 255), (byte)(value >> 8 & 255), (byte)(value & 255)};
    }

    // packs pairs of 12-bit values into three bytes each
    private static byte[] packShorts(short[] values) {
        // Writes three bytes per pair for byteIndex 0, 3 and 6, so it reads exactly values[0..5].
        // Bits above the low 12 of each value are lost.
        byte[] packed = new byte[9];
        int valueIndex = 0;
        int byteIndex = 0;

        while(byteIndex < 9) {
            // Pair a, b becomes a >> 4, then the low nibble of a over bits 8..11 of b (3840 is
            // 0xF00), then the low byte of b. Example: 0xABC, 0x123 gives 0xAB, 0xC1, 0x23.
            packed[byteIndex] = (byte)(values[valueIndex] >> 4);
            int lowBits = (values[valueIndex] & 15) << 4;
            int next = valueIndex + 1;
            packed[byteIndex + 1] = (byte)(lowBits | (values[next] & 3840) >> 8);
            packed[byteIndex + 2] = (byte)(values[next] & 255);
            valueIndex = next + 1;
            byteIndex += 3;
        }

        return packed;
    }

    /**
     * Big-endian: index 0 takes bits 8..15 and index 1 bits 0..7, so 20 gives 0, 20.
     */
    private static byte[] shortToBytesBE(short value) {
        byte[] bytes = new byte[2];

        for(byte index = 0; index < bytes.length; ++index) {
            int shift = (bytes.length - 1 - index) * 8;
            bytes[index] = (byte)(value >>> shift & 255);
        }

        return bytes;
    }

    /**
     * Little-endian, low byte first; used to append the CRC in encodeModbusFrame.
     */
    public static byte[] shortToBytesLE(short value) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte)(value >> 8);
        bytes[0] = (byte)(value >> 0);
        return bytes;
    }

    /**
     * Sends the characters of niyaCommandData.name, one byte each, keeping only the low 8 bits of
     * every char. encodeFrame adds 13 bytes around the payload inside the 80-byte txBuffer, so the
     * name should stay within 67 characters.
     */
    public void fillCommand11() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_11");
		}
        txFrame.commandId = 11;
        String name = niyaCommandData.name;
        int length = name.length();
        txFrame.payloadLength = (byte)length;
        char[] array = name.toCharArray();
        for (int index1 = 0; index1 < length; index1++) {
            txFrame.payload[index1] = (byte)array[index1];
        }
    }

    /**
     * Payload of 11 bytes from calibrationData: direction, chType minus one, then six 12-bit
     * values packed by packShorts into nine bytes at positions 2 to 10.
     */
    public void fillCommand2() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_2 ");
		}
        txFrame.commandId = 2;
        txFrame.payloadLength = 11;
        byte[] buffer = txFrame.payload;
        CalibrationData data = calibrationData;
        int type = data.chType;
        buffer[0] = (byte)data.direction;
        buffer[1] = (byte)(type - 1);
        short[] array = new short[6];
        array[0] = (short)data.zeroPeak;
        array[1] = (short)data.zeroAvg;
        array[2] = (short)data.zeroRMS;
        array[3] = (short)data.fullRangePeak;
        array[4] = (short)data.fullRangeRMS;
        float full_range = data.fullRange;
        // For channel type 3, a full range above 1000 is sent as 2048 plus the range divided by
        // 1000; 5000 becomes 2053, and the fraction is dropped by the short cast.
        if(type == 3){
            if (full_range > 1000) {
                full_range = 2048 + full_range/1000;
            }
        }
        array[5] = (short)full_range;


        byte[] shorts = packShorts(array);
        int index = 0, counter = 2;
        while (index < shorts.length) {
            buffer[counter] = shorts[index];
            index++;
            counter++;
        }
    }

    /**
     * Payload of 32 bytes, zeroed first so the unused positions (7, 8, 11 to 20, 23 to 31) go out
     * as 0. sampleRate comes first as a big-endian int; 25600 becomes 0, 0, 100, 0.
     */
    public void fillCommand20() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_20 ");
		}
        txFrame.commandId = 20;
        txFrame.payloadLength = 32;
        for (int index1 = 0; index1 < 32; index1++) {
            txFrame.payload[index1] = 0;
        }
        byte[] intBytes = intToBytes(niyaCommandData.sampleRate);
        byte[] buffer = txFrame.payload;
        buffer[0] = intBytes[0];
        buffer[1] = intBytes[1];
        buffer[2] = intBytes[2];
        buffer[3] = intBytes[3];
        MeasureSettings data = niyaCommandData;
        buffer[4] = (byte)data.filterType;
        buffer[5] = (byte)(data.autoRange ? 1 : 0);
        buffer[6] = (byte)data.axis;
        buffer[9] = (byte)(data.highPass ? 1 : 0);
        buffer[10] = (byte)data.bandwidth;
        buffer[21] = (byte)(data.inverted ? 1 : 0);
        buffer[22] = (byte)data.averaging;
    }

    /**
     * Same zero-then-fill layout as fillCommand20 but 33 bytes long, with rangeIndex and overlap
     * in place of bandwidth and averaging and the low byte of sampleCount in byte 32.
     */
    public void fillCommand25() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_25 ");
		}
        txFrame.commandId = 25;
        txFrame.payloadLength = 33;
        for (int index1 = 0; index1 < 33; index1++) {
            txFrame.payload[index1] = 0;
        }
        byte[] intBytes = intToBytes(niyaCommandData.sampleRate);
        byte[] buffer = txFrame.payload;
        buffer[0] = intBytes[0];
        buffer[1] = intBytes[1];
        buffer[2] = intBytes[2];
        buffer[3] = intBytes[3];
        MeasureSettings data = niyaCommandData;
        buffer[4] = (byte)data.filterType;
        buffer[5] = (byte)(data.autoRange ? 1 : 0);
        // Byte 6 is 1 when axis is 1 or 3 and 0 for any other axis.
        if (niyaCommandData.axis == 1 || niyaCommandData.axis == 3) {
            txFrame.payload[6] = 1;
        }
        else {
            txFrame.payload[6] = 0;
        }
        if (niyaCommandData.axis == 1 || niyaCommandData.axis == 3) {
            txFrame.payload[6] = 1;
        }
        else {
            txFrame.payload[6] = 0;
        }
        buffer[9] = (byte)(data.highPass ? 1 : 0);
        buffer[10] = (byte)data.rangeIndex;
        buffer[21] = (byte)(data.inverted ? 1 : 0);
        buffer[22] = (byte)data.overlap;
        buffer[32] = (byte)data.sampleCount;
    }

    /**
     * Command with an empty payload; the encoded frame carries only command id, length 0 and the
     * check byte.
     */
    public void fillCommand26() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_26 ");
		}
        txFrame.commandId = 26;
        txFrame.payloadLength = 0;
    }

    /**
     * Payload is the eight-byte settings block without the lowPass bit. It grows to 12 bytes for
     * devices whose name starts with ivs101a or ivs101b, in any letter case. name must be non-null
     * because toLowerCase is called on it.
     */
    public void fillCommand3() {

        if (debug) {
			Log.i(TAG, "===NIYA_Command_3 ");
		}
        txFrame.commandId = 3;
        txFrame.payloadLength = 8;
        byte[] buffer = txFrame.payload;
        MeasureSettings data = niyaCommandData;
        int sensorType = data.sensorType;
        int sensorTypeBits = sensorType == 2 ? 32 : (sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));


        buffer[3] = (byte)data.averageCount;
        int sensorIndex = data.sensorIndex;

        int sensorIndexBits = sensorIndex == 1 ? 16 : (sensorIndex == 3 ? 64 : 0);

        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        // Unlike fillCommand1 and fillCommand15, dataType is not reset to 1 first, so it keeps its
        // previous value unless these bits raise it to 25.
        if (sensorIndexBits > 0) {
            data.dataType = 25;
        }
        buffer[5] = (byte)data.rangeIndex;
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        if (frameSizeBits > 0) {
            data.dataType = 25;
        }
        buffer[7] = (byte)data.overlap;

        Boolean flag1 = data.enabled;
        String name = data.name.toLowerCase();
        txFrame.payloadLength = 8;
        // The extension carries windowSize and scale as big-endian shorts in bytes 8 to 11. When
        // enabled is false the fixed pair 0 and 20 is sent instead.
        if (name.startsWith("ivs101a") || name.startsWith("ivs101b")) {
            short[] params = new short[2];
            if (flag1) {
                params[0] = (short)data.windowSize;
                params[1] = (short)data.scale;
            }
            else {
                params[0] = 0;
                params[1] = 20;
            }
            txFrame.payloadLength = 12;
            byte[] windows = shortToBytesBE(params[0]);
            buffer[8] = windows[0];
            buffer[9] = windows[1];
            byte[] scales = shortToBytesBE(params[1]);
            buffer[10] = scales[0];
            buffer[11] = scales[1];
        }

    }

    /**
     * Builds the same payload as fillCommand3 under command id 4, including the ivs101a/ivs101b
     * extension and the dataType side effect.
     */
    public void fillCommand4() {
        if (debug) {
            Log.i(TAG, "===NIYA_Command_4 ");
        }
        txFrame.commandId = 4;
        txFrame.payloadLength = 8;
        byte[] buffer = txFrame.payload;
        MeasureSettings data = niyaCommandData;
        int sensorType = data.sensorType;
        int sensorTypeBits = sensorType == 2 ? 32 : (sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));


        buffer[3] = (byte)data.averageCount;
        int sensorIndex = data.sensorIndex;

        int sensorIndexBits = sensorIndex == 1 ? 16 : (sensorIndex == 3 ? 64 : 0);

        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        if (sensorIndexBits > 0) {
            data.dataType = 25;
        }
        buffer[5] = (byte)data.rangeIndex;
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        if (frameSizeBits > 0) {
            data.dataType = 25;
        }
        buffer[7] = (byte)data.overlap;

        Boolean flag1 = data.enabled;
        String name = data.name.toLowerCase();
        txFrame.payloadLength = 8;
        if (name.startsWith("ivs101a") || name.startsWith("ivs101b")) {
            short[] params = new short[2];
            if (flag1) {
                params[0] = (short)data.windowSize;
                params[1] = (short)data.scale;
            }
            else {
                params[0] = 0;
                params[1] = 20;
            }
            txFrame.payloadLength = 12;
            byte[] windows = shortToBytesBE(params[0]);
            buffer[8] = windows[0];
            buffer[9] = windows[1];
            byte[] scales = shortToBytesBE(params[1]);
            buffer[10] = scales[0];
            buffer[11] = scales[1];
        }
    }

    /**
     * Nine-byte payload: the settings block with the lowPass bit, plus the low byte of
     * sampleCount. It does not touch dataType.
     */
    public void fillCommand5() {

        if (debug) {
            Log.i(TAG, "===NIYA_Command_5 ");
        }
        txFrame.commandId = 5;
        txFrame.payloadLength = 9;
        byte[] buffer = txFrame.payload;
        MeasureSettings data = niyaCommandData;
        int sensorType = data.sensorType;
        int sensorTypeBits = sensorType == 2 ? 32 : (sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        if (data.lowPass) {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 129 : 128));
        }
        else {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));
        }
        buffer[3] = (byte)data.averageCount;
        int sensorIndex = data.sensorIndex;

        int sensorIndexBits = sensorIndex == 1 ? 16 : (sensorIndex == 3 ? 64 : 0);

        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        buffer[5] = (byte)data.rangeIndex;
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        buffer[7] = (byte)data.overlap;
        buffer[8] = (byte)data.sampleCount;
    }

    public void fillCommand6() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_6 ");
		}
        txFrame.commandId = 6;
        txFrame.payloadLength = 0;
    }

    /**
     * Eleven-byte payload: the settings block with the lowPass bit, the lowPass flag again in byte
     * 8, and status as a big-endian short in bytes 9 and 10. For the ivs101a/ivs101b devices it
     * adds four bytes (windowSize, scale) at 11 to 14, giving 15.
     */
    public void fillCommand8() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_8 ");
		}
        txFrame.commandId = 8;
        txFrame.payloadLength = 11;
        byte[] buffer = txFrame.payload;
        MeasureSettings data = niyaCommandData;
        int sensorType = data.sensorType;
        int sensorTypeBits = sensorType == 2 ? 32 : (sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        if (data.lowPass) {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 129 : 128));
        }
        else {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));
        }


        buffer[3] = (byte)data.averageCount;
        int sensorIndex = data.sensorIndex;

        int sensorIndexBits = sensorIndex == 1 ? 16 : (sensorIndex == 3 ? 64 : 0);

        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        buffer[5] = (byte)data.rangeIndex;
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        buffer[7] = (byte)data.overlap;


        buffer[8] = (byte)(data.lowPass ? 1 : 0);
        byte[] statusBytes = shortToBytesBE((short)data.status);
        buffer[9] = statusBytes[0];
        buffer[10] = statusBytes[1];
        Boolean flag1 = data.enabled;
        String name = data.name.toLowerCase();
        if (name.startsWith("ivs101a") || name.startsWith("ivs101b")) {
            short[] params = new short[2];
            if (flag1) {
                params[0] = (short)data.windowSize;
                params[1] = (short)data.scale;
            }
            else {
                params[0] = 0;
                params[1] = 20;
            }
                txFrame.payloadLength += 4;
                byte[] windows = shortToBytesBE(params[0]);
                buffer[11] = windows[0];
                buffer[12] = windows[1];
                byte[] scales = shortToBytesBE(params[1]);
                buffer[13] = scales[0];
                buffer[14] = scales[1];
        }

    }

    /**
     * Command with an empty payload, like commands 6 and 26.
     */
    public void fillCommand9() {

        if (debug) {
			Log.i(TAG, "===NIYA_Command_9 ");
        }
        txFrame.commandId = 9;
        txFrame.payloadLength = 0;
    }

    /**
     * Replaces the stored connection, then sends; debug is not refreshed here, only in
     * setConnection.
     */
    public int sendNiyaCommand(a connection, int commandId) {
        this.connection = connection;
        int result = this.sendNiyaCommandById(commandId);
        return result;
    }

    /**
     * Frame layout: five 0xFF bytes, four fixed bytes at 5 to 8, a length byte at 9, the command
     * id, the payload length, the payload, then an XOR check byte over command id, length and
     * payload. Example: an eight-byte payload puts the check byte at 20, returns 21 and stores 11
     * at index 9 (command, length, eight payload bytes, check).
     */
    byte encodeFrame(CommandFrame frame, byte[] buffer) {
        buffer[0] = -1;
        buffer[1] = -1;
        buffer[2] = -1;
        buffer[3] = -1;
        buffer[4] = -1;
        buffer[5] = 73;
        buffer[6] = 51;
        buffer[7] = 49;
        buffer[8] = 48;
        // index 9 holds the frame length, written once the frame is complete
        buffer[10] = frame.commandId;
        byte check = buffer[10];
        buffer[11] = frame.payloadLength;
        check = (byte)(check ^ buffer[11]);

        int index = 12;
        for (int payloadIndex = 0; payloadIndex < frame.payloadLength; payloadIndex++) {
            buffer[index] = frame.payload[payloadIndex];
            check = (byte)(check ^ buffer[index]);
            index++;
        }

        buffer[index] = check;
        int length = index + 1;
        buffer[9] = (byte)(length - 10);
        return (byte)length;
    }

    /**
     * Same as encodeFrame without the four fixed bytes: length at 5, command at 6, payload from 8.
     * An empty payload puts the check byte at 8, returns 9 and stores 3 at index 5.
     */
    byte encodeShortFrame(CommandFrame frame, byte[] buffer) {
        buffer[0] = -1;
        buffer[1] = -1;
        buffer[2] = -1;
        buffer[3] = -1;
        buffer[4] = -1;
        // index 5 holds the frame length, written once the frame is complete
        buffer[6] = frame.commandId;
        byte check = buffer[6];
        buffer[7] = frame.payloadLength;
        check = (byte)(check ^ buffer[7]);

        int index = 8;
        for (int payloadIndex = 0; payloadIndex < frame.payloadLength; payloadIndex++) {
            buffer[index] = frame.payload[payloadIndex];
            check = (byte)(check ^ buffer[index]);
            index++;
        }

        buffer[index] = check;
        int length = index + 1;
        buffer[5] = (byte)(length - 6);

        return (byte)length;
    }

    /**
     * Accepts only command 101. It arms the Modbus receiver (modbusStatus = STATE_IDLE), leaves
     * niyaStatus untouched, and wipes both buffers and the frame counters so a half-received frame
     * cannot complete.
     */
    public boolean beginNiyaSession(int command) {
        if (!this.isSessionStartCommand(command)) {
            return false;
        }
        expectedCommand = command;
        modbusStatus = STATE_IDLE;
        this.clearTxBuffer();
        this.clearRxBuffer();
        rxCount = 0;
        frameComplete = 0;
        rxState = 0;
        return true;
    }

    /**
     * Accepts any id listed in isValidCommand. It arms the framed receivers, disables the Modbus
     * one, and also empties niyaData's buffer before counters are reset.
     */
    public boolean beginModbusSession(int command) {
        if (!this.isValidCommand(command)) {
            return false;
        }
        expectedCommand = command;
        this.niyaStatus = STATE_IDLE;
        this.modbusStatus = -1;

        this.clearTxBuffer();
        this.clearRxBuffer();
        this.niyaData.clearBuffer();
        rxCount = 0;
        frameComplete = 0;
        rxState = 0;


        return true;
    }

    /**
     * Returns -1 until a frame completes, then the byte at rxBuffer[1]. Frames start after at
     * least six 0xFF bytes, and the body is limited to six stored bytes.
     */
    public int receiveModbusByte(Byte value) {
        if (this.modbusStatus < 0) {
            return -1;
        }
        else {
            if (rxState == 0) {
                if (value == -1) {
                    ++idleCount;
                    rxCount = 0;
                }
                else if (idleCount >= 6) {
                    this.modbusStatus = STATE_DATA;
                    frameLength = 2;
                    rxState = 1;
                    idleCount = 0;
                    rxAmount = -1;
                }
            }

            if (rxState == 1) {
                checksum = (byte)(checksum ^ value);
                if (rxCount < 6) {
                    rxBuffer[rxCount] = value;
                    rxCount++;
                } else {
                    if (debug) {
                        Log.i(TAG, "TEST_MODBUS_FRAME_Length40: ucHART_USART_RX_STA>= 50;");
                    }
                    rxCount = 0;
                    frameComplete = 1;
                    rxState = 0;
                }
                if (rxState > 0) {
                    // Once past frameLength (2), the first byte seen while rxAmount is not
                    // positive is stored in rxAmount.
                    if (rxCount > frameLength && rxAmount <= 0) {
                        rxAmount = value;
                        if (debug) {
                            Log.i(TAG, "++++++++++++++++++TEST_MODBUS_FRAME_Length30: ucHART_USART_RX_Amount is " + rxAmount);
                        }
                    }
                } else if (rxAmount <= rxCount && rxAmount != 0) {
                    if (debug) {
                        Log.i(TAG, "TEST_MODBUS_FRAME_Length31: is over,ucHART_USART_RX_Amount is " + rxAmount+";ucHART_USART_RX_STA is "+rxCount);
                    }
                    rxCount = 0;
                    frameComplete = 1;
                    rxState = 0;
                }
            }
            // With frameLength 2 this returns rxBuffer[1], masked to 0..255.
            if (frameComplete == 1) {
                int result = rxBuffer[frameLength - 1] & 255;
                return result;
            } else {
                return -1;
            }
        }
    }

    /**
     * Framed receiver for headers made of two fixed bytes (73, 51) and two bytes in 48..57,
     * followed by a four-byte big-endian length. It returns -1 while the frame is incomplete, then
     * a byte chosen below, masked to 0..255.
     */
    public int receiveNiyaByte(Byte value) {
        if (this.niyaStatus < 0) {
            Log.i(TAG, "niyaStatus<0=======");
            return -1;
        }
        else {
            // Filler and header bytes are not XOR-ed into checksum; only bytes after the header
            // count.
            if (rxState == 0) {
                if (value == -1) {
                    ++idleCount;
                    rxCount = 0;
                }
                else if (idleCount >= 3) {
                    if (this.niyaStatus == STATE_IDLE && value == 73) {
                        this.niyaStatus = STATE_HEADER1;
                    }
                    else if (this.niyaStatus == STATE_HEADER1 && value == 51) {
                        this.niyaStatus = STATE_HEADER2;
                    }
                    else if (this.niyaStatus == STATE_HEADER2 && value >= 48 && value <= 57) {
                        this.niyaStatus = STATE_LENGTH;
                        // Each of the two header bytes in 48..57 stands for value minus 48, 0 to
                        // 9, and they combine as tens and units: 48 then 51 stores 3, which later
                        // selects how the frame is checked.
                        this.niyaData.setChannelIndex((value - 48) * 10);
                    }
                    else if (this.niyaStatus == STATE_LENGTH && value >= 48 && value <= 57) {
                        this.niyaStatus = STATE_DATA;
                        frameLength = 0;
                        rxState = 1;
                        idleCount = 0;
                        rxAmount = -1;
                        largeFrameMode = false;
                        revHigh = 0;
                        this.niyaData.setChannelIndex(niyaData.getChannelIndex() + (value - 48));
                    }
                }
            }
            else {
                checksum = (byte)(checksum ^ value);
                int remain;
                // In large mode bytes go to largeBuffer rather than rxBuffer, while rxCount keeps
                // counting so the end test against rxAmount still works.
                if (largeFrameMode) {
                    remain = this.largeBuffer.remaining();
                    if (debug && remain < 800) {
                        if(remain % 100 == 0){
                            Log.i(TAG, "remain is " + remain);
                        }
                    }
                    if (remain > 0) {
                        this.largeBuffer.put(value);
                        rxCount++;
                    } else {
                        if (debug) {
                            logger.info("TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }
                } else {
                    // Normal frames that overrun rxBuffer's 80 bytes are closed at once instead of
                    // indexing past the array.
                    if (rxCount < rxBuffer.length) {
                        rxBuffer[rxCount] = value;
                        rxCount++;
                    } else {
                        if (debug) {
                            Log.i(TAG, "TEST_40: ucHART_USART_RX_STA>= 50;");
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }
                }

                if (rxState > 0) {
                    // With frameLength 0 this holds from the first body byte. rxAmount steps -1,
                    // 0, 1, 2 as length bytes 0, 1, 2 arrive, and the fourth byte completes the
                    // length field.
                    if (rxCount > this.frameLength && rxAmount <= 2) {
                        // the four bytes after the header carry the big-endian payload length
                        if (rxAmount < 0) {
                            headerBytes[0] = value;
                            rxAmount = 0;
                        } else if (rxAmount == 0) {
                            headerBytes[1] = value;
                            rxAmount++;
                        } else if (rxAmount != 1) {

                            headerBytes[3] = value;
                            remain = bytesToInt(headerBytes);
                            // rxCount is 4 here, so rxAmount counts the length bytes plus the
                            // announced body. Example: length 20 gives 24 and the frame stays in
                            // rxBuffer; length 100 gives 104, over bufferLimit, so a 100-byte
                            // largeBuffer takes the body.
                            rxAmount = remain + (rxCount & 0xFF);
                            if(rxAmount > bufferLimit){
                                largeFrameMode = true;
                                if(largeBuffer != null){
                                    largeBuffer.clear();
                                }
                                largeBuffer = ByteBuffer.allocate(remain);
                            }
                            if (debug) {
                                Log.i(TAG, "TEST_30: ucHART_USART_RX_Amount is " + rxAmount);
                            }
                        } else {
                            headerBytes[2] = value;
                            rxAmount++;
                        }
                    } else if (rxAmount <= rxCount && rxAmount != 0) {
                        if (debug) {
                            Log.i(TAG, "TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                            logger.info("TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }
                }
            }
            if (frameComplete == 1) {
                int resultData;
                // For large frames the running XOR is compared with the last byte in largeBuffer.
                // A mismatch sets crcError unless checksum is 0, in which case it is only logged.
                // The returned value is the first body byte.
                if(largeFrameMode){
                    Log.i(TAG, "receiveLargeData FrameCheck is " + (checksum & 0xFF));
                    int largeByteLen = largeBuffer.capacity();
                    if (checkCrc(checksum, largeBuffer.get(largeByteLen -1)) < 0) {
                        Log.i(TAG, "last value:" + (largeBuffer.get(largeByteLen - 1) & 0xFF));
                        Log.i(TAG, "value before last:" + (largeBuffer.get(largeByteLen - 2) & 0xFF));
                        Log.i(TAG, "receive value:" + (value & 0xFF));
                        if(checksum == 0){
                            Log.i(TAG, "receiveLargeData FrameCheck is ZEROOO.");
                            logger.info("receiveLargeData FrameCheck is ZEROOO.");
                        }else{
                            Log.i(TAG, "receiveLargeData checkCrc Result error.");
                            logger.info("receiveLargeData checkCrc Result error.");
                            crcError = 1;
                        }


                    }

                    resultData = largeBuffer.get(0);

                }else{
                    // Header values 0 to 2 skip the check; higher values also store byte 3 into
                    // niyaData.mode and compare checksum with rxBuffer[rxAmount - 3].
                    if (niyaData.getChannelIndex() <= 2) {
                        resultData = rxBuffer[frameLength + 2];
                    }
                    else {
                        niyaData.mode = rxBuffer[frameLength + 3];

                        if (checkCrc(checksum, rxBuffer[rxAmount - 3]) < 0) {
                            if(checksum == 0){
                                Log.i(TAG, "receiveNormalData FrameCheck is ZEROOO.");
                                logger.info("receiveNormalData FrameCheck is ZEROOO.");
                                // Every branch returns rxBuffer[2]; only crcError differs, and
                                // receiveAndDecode acts on it.
                                resultData = rxBuffer[frameLength + 2];
                            } else {
                                Log.i(TAG, "receiveNormalData checkCrc Result error.");
                                logger.info("receiveNormalData checkCrc Result error.");
                                crcError = 1;
                                resultData = rxBuffer[frameLength + 2];
                            }

                        }else{
                            resultData = rxBuffer[frameLength + 2];
                        }

                    }
                }
                return resultData & 0xFF;
            } else {
                return -1;
            }
        }
    }

    /**
     * Same scheme as receiveNiyaByte, but the header begins with 86 and 82 and the length field is
     * two bytes, high byte first.
     */
    public int receiveVibrationByte(Byte value) {
        if (this.niyaStatus < 0) {
            Log.i(TAG, "niyaStatus<0=======");
            return -1;
        }
        else {
            if (rxState == 0) {
                if (value == -1) {
                    ++idleCount;
                    rxCount = 0;
                }
                else if (idleCount >= 3) {
                    if (this.niyaStatus == STATE_IDLE && value == 86) {
                        this.niyaStatus = STATE_HEADER1;
                    }
                    else if (this.niyaStatus == STATE_HEADER1 && value == 82) {
                        this.niyaStatus = STATE_HEADER2;
                    }
                    else if (this.niyaStatus == STATE_HEADER2 && value >= 48 && value <= 57) {
                        this.niyaStatus = STATE_LENGTH;
                        this.niyaData.setChannelIndex((value - 48) * 10);
                    }
                    else if (this.niyaStatus == STATE_LENGTH && value >= 48 && value <= 57) {
                        this.niyaStatus = STATE_DATA;
                        frameLength = 0;
                        rxState = 1;
                        idleCount = 0;
                        rxAmount = -1;
                        largeFrameMode = false;
                        revHigh = 0;
                        this.niyaData.setChannelIndex(niyaData.getChannelIndex() + ((value & 0xFF) - 48));
                    }
                }
            }
            else {
                checksum = (byte)(checksum ^ value);
                int remain;
                if (largeFrameMode) {
                    remain = this.largeBuffer.remaining();
                    if (debug && remain < 600) {
                        if(remain % 100 == 0){
                            Log.i(TAG, "remain is " + remain);
                        }
                    }
                    if (remain > 0) {
                        this.largeBuffer.put(value);
                        rxCount++;
                    } else {
                        Log.i(TAG, "TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                        if (debug) {
                            logger.info("TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }
                } else {
                    if (rxCount < rxBuffer.length) {
                        rxBuffer[rxCount] = value;
                        rxCount++;
                    } else {
                        if (debug) {
                            Log.i(TAG, "TEST_40: ucHART_USART_RX_STA>= 50;");
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }

                }

                if (rxState > 0) {
                    // rxAmount is -1 for the high length byte and 0 for the low one; after that it
                    // is positive and this branch is skipped.
                    if (rxCount > this.frameLength && rxAmount <= 0) {
                        // two bytes after the header carry the payload length, high byte first
                        if (rxAmount < 0) {
                            revHigh = value & 0xFF;
                            rxAmount = 0;
                            if (debug) {
                                Log.i(TAG, "++++++++TEST_28: revHigh  is " + revHigh);
                            }
                        }
                        else {
                            if (debug) {
                                Log.i(TAG, "TEST_29: revHigh  is " + revHigh + " RevByte is " + (value & 0xFF));
                                Log.i(TAG, "++++++++TEST_29: ucHART_USART_RX_STA  is " + rxCount);
                            }

                            // rxCount is 2 here, so rxAmount covers both length bytes. Example:
                            // high 1, low 44 gives 44 + 256 + 2 = 302, over bufferLimit, so
                            // largeBuffer gets 302 - 2 = 300 bytes. value & 0xFF is never
                            // negative, so Math.abs leaves revHigh unchanged.
                            rxAmount = (value & 0xFF) + Math.abs(revHigh) * 256 + (rxCount & 0xFF);
                            if(rxAmount > bufferLimit){
                                largeFrameMode = true;
                                if(largeBuffer != null){
                                    largeBuffer.clear();
                                }
                                largeBuffer = ByteBuffer.allocate(rxAmount - rxCount);
                                if (debug) {
                                    Log.i(TAG, "TEST_30: rxByteBuf len is " + (rxAmount - rxCount));
                                }
                            }
                            if (debug) {
                                Log.i(TAG, "TEST_30: ucHART_USART_RX_Amount is " + rxAmount);
                            }
                        }
                    }
                    else if (rxAmount <= rxCount && rxAmount != 0) {
                        if (debug) {
                            Log.i(TAG, "TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                            logger.info("TEST_31: is over,ucHART_USART_RX_Amount is " + rxAmount + ";ucHART_USART_RX_STA is " + rxCount);
                        }
                        rxCount = 0;
                        frameComplete = 1;
                        rxState = 0;
                    }
                }
            }
            if (frameComplete == 1) {
                int resultData;
                // For large frames byte 1 of the body becomes niyaData.mode. Header values above 2
                // compare checksum with largeBuffer[rxAmount - 3]. A mismatch sets crcError unless
                // checksum or the last received byte is 0.
                if(largeFrameMode){
                    Log.i(TAG, "receiveLargeData FrameCheck is " + (checksum & 0xFF));
                    this.niyaData.mode = largeBuffer.get(1);
                    if(this.niyaData.getChannelIndex() > 2){
                        Log.i(TAG, "receiveLargeData DATA version is " + this.niyaData.getChannelIndex() + " ucHART_USART_RX_Amount is " + rxAmount
                                +" crc result receive is " + (largeBuffer.get(rxAmount - 3)  & 0xFF));
                        if (checkCrc(checksum, largeBuffer.get(rxAmount - 3)) < 0) {
                            Log.i(TAG, "" + (largeBuffer.get(rxAmount -4) & 0xFF));
                            int largeByteLen = largeBuffer.capacity();
                            Log.i(TAG, "" + (largeBuffer.get(largeByteLen -1) & 0xFF));
                            Log.i(TAG, "" + (value & 0xFF));
                            if(checksum == 0 || value == 0){
                                Log.i(TAG, "receiveLargeData FrameCheck is ZEROOO.");
                                logger.info("receiveLargeData FrameCheck is ZEROOO.");
                            }else{
                                Log.i(TAG, "receiveLargeData checkCrc Result error,FrameCheck is:" + checksum);
                                logger.info("receiveLargeData checkCrc Result error,FrameCheck is:" + checksum);
                                crcError = 1;
                            }
                        }
                    }

                    resultData = largeBuffer.get(0);
                }else{
                    int dataVersion = this.niyaData.getChannelIndex();
                    if (dataVersion <= 2) {
                        resultData = rxBuffer[frameLength + 2];
                    }
                    else {
                        Log.i(TAG, "receiveNormalData FrameCheck is：" + (checksum & 0xFF) + " dataVersion:" + dataVersion);
                        niyaData.mode = rxBuffer[frameLength + 3];
                        if (checkCrc(checksum, rxBuffer[rxAmount - 3]) < 0) {
                            if(checksum == 0){
                                Log.i(TAG, "receiveNormalData FrameCheck is ZEROOO.");
                                logger.info("receiveNormalData FrameCheck is ZEROOO.");
                                resultData = rxBuffer[frameLength + 2];
                            } else if(dataVersion == 70 && rxBuffer[rxAmount - 3] == 0){
                                Log.i(TAG, "The next data:" + (rxBuffer[rxAmount - 2] & 0xFF));
                                if(rxBuffer[rxAmount - 2] != 0){
                                    crcError = 1;
                                }
                                resultData = rxBuffer[frameLength + 2];
                            } else{
                                Log.i(TAG, "receiveNormalData checkCrc Result error.");
                                logger.info("receiveNormalData checkCrc Result error.");
                                crcError = 1;
                                resultData = rxBuffer[frameLength + 2];
                            }

                        }else{
                            resultData = rxBuffer[frameLength + 2];
                        }

                    }
                }
                return resultData & 0xFF;
            } else {
                return -1;
            }
        }
    }

    /**
     * Only command 101 builds a request, always addressed to 1; any other id returns false and
     * leaves modbusFrame unchanged.
     */
    boolean prepareModbusRequest(int command) {
        boolean result = true;
        switch(command) {
            case 101:
                this.fillModbusCommand((byte)1);
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Returns false for 7 and for any id without a fill method, leaving txFrame as the previous
     * command left it.
     */
    boolean fillCommandById(int commandId) {
        switch(commandId) {
            case 1:
                this.fillCommand1();
                break;
            case 2:
                this.fillCommand2();
                break;
            case 3:
                this.fillCommand3();
                break;
            case 4:
                this.fillCommand4();
                break;
            case 5:
                this.fillCommand5();
                break;
            case 6:
                this.fillCommand6();
                break;
            case 7:
            default:
                return false;
            case 8:
                this.fillCommand8();
                break;
            case 9:
                this.fillCommand9();
                break;
            case 11:
                this.fillCommand11();
                break;
            case 15:
                this.fillCommand15();
                break;
            case 16:
                this.fillCommand16();
                break;
            case 20:
                this.fillCommand20();
                break;
            case 25:
                this.fillCommand25();
                break;
            case 26:
                this.fillCommand26();
        }

        return true;
    }

    /**
     * Returns the id when it is 7, 15 or equal to expectedCommand, otherwise -1.
     */
    public int checkExpectedCommand(int receivedCommandId) {
        if (receivedCommandId != 7 && receivedCommandId != 15) {
            if (receivedCommandId != expectedCommand) {
                Log.i(TAG, "checkCommand return false,expect " + expectedCommand + ",but received  " + receivedCommandId);
                receivedCommandId = -1;
            }
        }

        return receivedCommandId;
    }

    /**
     * Compares both bytes as unsigned values and returns 1 on a match or -1 otherwise, logging the
     * expected and received values.
     */
    public int checkCrc(byte frameCheck, byte received) {
        Log.i(TAG, "-----start to check CRC,expFrameCheck:" + (frameCheck & 255));
        if ((frameCheck & 255) != (received & 255)) {
            logger.info("@@@@@@@@@@@@@@@@Check CRC error expect " + (frameCheck & 255) + ",but received  " + (received & 255));
            Log.i(TAG, "@@@@@@@@@@@@@@@@checkCrc return false,expect " + (frameCheck & 255) + ",but received  " + (received & 255));
            return -1;
        }
        return 1;
    }

    /**
     * largeBuffer.clear only resets its position and limit without erasing its contents, and
     * largeFrameMode is dropped so the next frame is read into rxBuffer until its length says
     * otherwise.
     */
    public void clearRxBuffer() {
        Log.i(TAG, "Clear_VA_RX_BUF set FrameCheck=0 ===== ");//清空数据寄存器
        this.frameLength = 0;
        this.checksum = 0;
        for (int index1 = 0; index1 < bufferLimit; index1++) {
            rxBuffer[index1] = 0;
        }
        if(largeBuffer != null){
            largeBuffer.clear();
        }
        largeFrameMode = false;
    }

    /**
     * Only 101 starts the session that arms the Modbus receiver.
     */
    boolean isSessionStartCommand(int command) {
        return command == 101;
    }

    public void clearTxBuffer() {
        for (int index1 = 0; index1 < bufferLimit; index1++) {
            txBuffer[index1] = 0;
        }
    }

    /**
     * Also accepts 401 and 402, which fillCommandById does not build, so these ids pass here but
     * would not fill txFrame.
     */
    boolean isValidCommand(int command) {
        switch(command) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 15:
            case 16:
            case 20:
            case 25:
            case 26:
            case 401:
            case 402:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the six-byte Modbus reply: address, function (stored as count), a mode byte, then a
     * big-endian 16-bit index; bytes 0x01, 0x2C give 300.
     */
    void decodeModbusResponse() {
        final byte deviceId = rxBuffer[0];
        final byte commandId = rxBuffer[1];
        this.modbusReceive.count = commandId;
        this.modbusReceive.mode = rxBuffer[2];
        this.modbusReceive.selectedIndex = (short)((rxBuffer[3] & 255) * 256 + (rxBuffer[4] & 255));
        String cmd = String.valueOf(commandId);
        String dev = String.valueOf(deviceId);
        if (debug) {
			Log.i(TAG, "===Decode_MODBUS_Command CommandID:" + cmd + "deviceID:" + dev);
		}
    }

    /**
     * Returns both receivers to the start: Modbus off, the framed receivers waiting for a header,
     * counters and buffers cleared. It does not touch ready or crcError.
     */
    public void clearReceiveFlag() {
        Log.i(TAG, "clearReceiveFlag ===== ");
        this.modbusStatus = -1;
        this.niyaStatus = STATE_IDLE;
        idleCount = 0;
        rxCount = 0;
        frameComplete = 0;
        rxState = 0;
        this.clearRxBuffer();
    }

    /**
     * Returns -1 when no frame is complete. Otherwise it consumes the frame, decodes it only for
     * command 101 with no checksum error, returns 0 or the wrong-data id, and sets ready so the
     * next send can go. The parameter shadows the static expectedCommand.
     */
    public int checkReceiveResult(int expectedCommand) {
        int result = -1;
        if (frameComplete == 1) {
            frameComplete = 0;
            if (crcError == 0 && expectedCommand == 101) {
                this.decodeModbusResponse();
            }

            frameComplete = 0;
            result = crcError == 0 ? 0 : StringResourceIds.hart_command_receive_wrong_data;
            crcError = 0;
            ready = 1;
        }

        return result;
    }

    /**
     * Modbus CRC-16: start at 0xFFFF, XOR in each byte, then shift right eight times and XOR
     * 0xA001 whenever the bit shifted out was 1. It covers length - 2 bytes, so callers pass the
     * full frame size including the two CRC bytes.
     */
    long crc16(byte[] data, int length) {
        long crc = 65535L;

        for(int index = 0; index < length - 2; ++index) {
            long mixed = (long)(data[index] & 255 ^ (int)crc);
            crc = mixed & 65535L;

            for(byte bit = 0; bit < 8; ++bit) {
                long lowBit = crc & 1L & 65535L;
                crc >>= 1;
                if (lowBit == 1L) {
                    crc ^= 40961L;
                }
            }
        }

        crc &= 65535L;
        return crc;
    }

    /**
     * Exposes largeBuffer from position 4 to its end as niyaData's buffer, so the first four body
     * bytes are skipped and the backing array is shared. Normal-size frames leave niyaData
     * untouched.
     */
    void decodeCommand1() {
        if (largeFrameMode && largeBuffer != null) {
            final int numOfChannels = largeBuffer.array().length;
            if (debug) {
                Log.i(TAG, "orginal rxByteBuf is " + largeBuffer.toString());
            }
            final ByteBuffer byteBuf = ByteBuffer.wrap(largeBuffer.array(), 4, numOfChannels - 4);
            final int len = byteBuf.array().length;
            if (debug) {
                Log.i(TAG, "new  byteBuf is " + byteBuf.toString());
            }
            this.niyaData.setBuffer(byteBuf);
        }
        if (debug) {
			Log.i(TAG, "===Decode_Command_1 ");
		}
    }

    public CalibrationData getCalibrationData() {
        return calibrationData;
    }

    void decodeNiyaCommand11() {
        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_11 ");
		}
    }

    public MeasureSettings getNiyaData() {
        return this.niyaData;
    }

    public IndexRange getModbusReceive() {
        return this.modbusReceive;
    }

    void decodeNiyaCommand2() {
        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_2 ");
		}
    }

    public IndexRange getModbusSend() {
        return this.modbusSend;
    }

    /**
     * Like decodeCommand1 but skips the first six body bytes; logs whether or not debug is on.
     */
    void decodeCommand20() {
        if (largeFrameMode && largeBuffer != null) {
            final int numOfChannels = largeBuffer.array().length;
            Log.i(TAG, "orginal rxByteBuf is " + largeBuffer.toString());
            final ByteBuffer byteBuf = ByteBuffer.wrap(largeBuffer.array(), 6, numOfChannels - 6);
            final int len = byteBuf.array().length;
            Log.i(TAG, "new  byteBuf is " + byteBuf.toString());
            this.niyaData.setBuffer(byteBuf);
        }
        Log.i(TAG, "===Decode_Command_20 ");
    }

    public byte[] getTxBuffer() {
        return this.txBuffer;
    }

    /**
     * Same handling as decodeCommand20 for command 25's reply.
     */
    void decodeCommand25() {
        if (largeFrameMode && largeBuffer != null) {
            final int numOfChannels = largeBuffer.array().length;
            Log.i(TAG, "orginal rxByteBuf is " + largeBuffer.toString());
            final ByteBuffer byteBuf = ByteBuffer.wrap(largeBuffer.array(), 6, numOfChannels - 6);
            final int len = byteBuf.array().length;
            Log.i(TAG, "new  byteBuf is " + byteBuf.toString());
            this.niyaData.setBuffer(byteBuf);
        }
        Log.i(TAG, "===Decode_Command_25 ");
    }

    public AxisConfig getDeviceStatus() {
        return this.deviceStatus;
    }

    void decodeNiyaCommand26() {
        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_26 ");
		}
    }

    public MeasureSettings getNiyaCommandData() {
        return this.niyaCommandData;
    }

    /**
     * Reply to command 3 is handled exactly as command 1's.
     */
    void decodeCommand3() {

        this.decodeCommand1();
        Log.i(TAG, "===Decode_Command_3 ");
    }

    /**
     * Reply to command 4 is handled exactly as command 1's.
     */
    void decodeCommand4() {
        this.decodeCommand1();
        Log.i(TAG, "===Decode_Command_4 ");
    }

    /**
     * True while niyaStatus is 0 or more, that is after a framed send or clearReceiveFlag; false
     * after sendModbusCommand or beginNiyaSession-free Modbus sends set it to -1.
     */
    public boolean isNiyaConnected() {
        int status = this.niyaStatus;
        boolean flag = true;
        if (status >= 0) {
            flag = true;
        }
        else {
            flag = false;
        }

        return flag;
    }

    void decodeCommand5() {
        Log.i(TAG, "===Decode_Command_5 ");
    }

    /**
     * Reflects the static ready flag, so it reports the same value for every instance.
     */
    public boolean isReady() {
        return ready == 1;
    }

    void decodeNiyaCommand6() {
        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_6 ");
		}
    }

    /**
     * The only place debug is read from SessionManager; the send methods that take a connection do
     * not refresh it.
     */
    public void setConnection(a connection) {
        this.connection = connection;

        this.debug = SessionManager.getInstance2().isDebugMode();
    }

    /**
     * Body layout from index 5: a data length byte, then per eight bytes a little-endian float
     * into calibrationValues and one into offsets, then an optional little-endian short scaled by
     * 0.1 into peakValue. Example: length 18 gives two channels at 6 to 21 and the short at 22 and
     * 23.
     */
    void decodeNiyaCommand7() {
        int dataLen = rxBuffer[frameLength + 5] & 255;

        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_7+dataLen is " + dataLen);
		}
        int index = frameLength + 6;
        short temp;
        if (dataLen >= 8) {
            // each channel carries a little-endian peak and rms float
            int channelCount = dataLen / 8;
            for (int channel = 0; channel < channelCount; channel++) {
                ByteBuffer byteBuf = ByteBuffer.wrap(rxBuffer, index, 4);
                niyaData.calibrationValues[channel] = byteBuf.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if (debug) {
					Log.i(TAG, "===Decode_NIYA_Command_7+this.data.peakResult is " + niyaData.calibrationValues[channel] + " index is " + index);
				}
                index += 4;

                byteBuf = ByteBuffer.wrap(rxBuffer, index, 4);
                niyaData.offsets[channel] = byteBuf.order(ByteOrder.LITTLE_ENDIAN).getFloat();
                if (debug) {
					Log.i(TAG, "===Decode_NIYA_Command_7+this.data.rmsResult is " + niyaData.offsets[channel] + " index is " + index);
				}
                index += 4;
            }

            if (dataLen > channelCount * 8) {
                ByteBuffer byteBuf = ByteBuffer.wrap(rxBuffer, index, 2);
                temp = byteBuf.order(ByteOrder.LITTLE_ENDIAN).getShort();
                niyaData.peakValue = (float)((double)temp * 0.1);
            }
        }
        else {
            ByteBuffer byteBuf = ByteBuffer.wrap(rxBuffer, index, 2);
            temp = byteBuf.order(ByteOrder.LITTLE_ENDIAN).getShort();
            niyaData.peakValue = (float)((double)temp * 0.1);
        }

        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_7 ");
		}
    }

    void decodeCommand8() {
        if (largeFrameMode && largeBuffer != null) {
            final int numOfChannels = largeBuffer.array().length;
            Log.i(TAG, "orginal rxByteBuf is " + largeBuffer.toString());
            final ByteBuffer byteBuf = ByteBuffer.wrap(largeBuffer.array(), 4, numOfChannels - 4);
            final int len = byteBuf.array().length;
            Log.i(TAG, "new  byteBuf is " + byteBuf.toString());
            niyaData.setBuffer(byteBuf);
        }
        Log.i(TAG, "===Decode_NIYA_Command_8 ");
    }

    /**
     * Byte 3 yields three axis flags: X is bit 7 shifted down to 0 or 1, while Y and Z keep their
     * masked values, 0 or 64 and 0 or 32. The peak is read from fixed indexes 6 and 7,
     * little-endian, times 0.1; the length at index 5 is only logged.
     */
    void decodeCommand9() {
        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_9 ");
		}
        int dataLen = rxBuffer[frameLength + 3] & 255;
        this.deviceStatus = new AxisConfig();
        this.deviceStatus.setAxisX((byte)(dataLen >> 7));
        this.deviceStatus.setAxisY((byte)(dataLen & 64));
        this.deviceStatus.setAxisZ((byte)(dataLen & 32));
        dataLen = rxBuffer[frameLength + 5] & 255;
        Log.i(TAG, "===Decode_NIYA_Command_9+dataLen is " + dataLen);
        ByteBuffer byteBuf = ByteBuffer.wrap(this.rxBuffer, 6, 2);
        short temp = byteBuf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        Log.i(TAG, "===Decode_NIYA_Command_9+temp is " + temp);
        niyaData.peakValue = (float)((double)temp * 0.1);
    }

    /**
     * Consumes a complete frame and dispatches on the command id passed in. Results are 0, the
     * device-busy id when byte 3 is 1, or the wrong-data id for a checksum error or when no frame
     * is complete.
     */
    public int receiveAndDecode(int expectedCommand) {
        int result = -1;
        if (frameComplete == 1) {
            frameComplete = 0;
            if (crcError == 0) {
                byte status = this.rxBuffer[frameLength + 3];
                if (status == 1) {
                    // This early return happens after frameComplete was cleared but before ready
                    // is set and the receive state is cleared.
                    return StringResourceIds.hart_error_device_is_busy;
                }

                switch(expectedCommand) {
                    case 1:
                        this.decodeCommand1();
                        break;
                    case 2:
                        this.decodeNiyaCommand2();
                        break;
                    case 3:
                        this.decodeCommand3();
                        break;
                    case 4:
                        this.decodeCommand4();
                        break;
                    case 5:
                        this.decodeCommand5();
                        break;
                    case 6:
                        this.decodeNiyaCommand6();
                        break;
                    case 7:
                        this.decodeNiyaCommand7();
                        break;
                    case 8:
                        this.decodeCommand8();
                        break;
                    // Case 9 has no break, but falls into default, which only breaks.
                    case 9:
                        this.decodeCommand9();
                    default:
                        break;
                    case 11:
                        this.decodeNiyaCommand11();
                        break;
                    // Replies to 15 and 16 are both handled by decodeCommand15.
                    case 15:
                    case 16:
                        this.decodeCommand15();
                        break;
                    case 20:
                        this.decodeCommand20();
                        break;
                    case 25:
                        this.decodeCommand25();
                        break;
                    case 26:
                        this.decodeNiyaCommand26();
                }

                result = 0;
            }
            else {
                result = StringResourceIds.hart_command_receive_wrong_data;
            }

            crcError = 0;
            ready = 1;
            frameComplete = 0;
            // Leaves the receivers reset: niyaStatus back to STATE_IDLE and Modbus input disabled.
            this.clearReceiveFlag();
        }
        else {
            result = StringResourceIds.hart_command_receive_wrong_data;
        }

        return result;
    }

    /**
     * Sleeps up to four times for 250 ms while ready is 0, about one second in all, then sets
     * ready to 1 whether or not a reply arrived, so the next send is allowed after a timeout.
     */
    public void waitForCommand() {
        int retry = 0;

        while(ready == 0 && retry <= 3) {
            SystemClock.sleep((long)250);
            ++retry;
        }

        if (debug) {
			Log.i(TAG, "waitForCommand,retry count is " + retry);
		}

        ready = 1;
    }

    /**
     * Refused with msg_send_data_fail while ready is 0. Otherwise it builds and sends the request,
     * switches input to the Modbus receiver and clears ready.
     */
    int sendModbusCommand(int command) {
        int result = 0;
        if (ready == 1) {
            this.prepareModbusRequest(command);
            sentLength = this.encodeModbusFrame(modbusFrame, this.txBuffer);
            result = this.transmit(sentLength);
            Log.i(TAG, "sent data for MODBUS command:" + command);
            this.modbusStatus = STATE_IDLE;
            this.niyaStatus = -1;
            ready = 0;
        }
        else {
            Log.i(TAG, "waiting for receive data =======");
            result = StringResourceIds.msg_send_data_fail;
        }
        return result;
    }

    /**
     * Refused with msg_send_data_fail while ready is 0. The short or long frame layout is chosen
     * from SessionManager each time. After transmitting, the framed receivers are armed, Modbus
     * input is disabled and ready is cleared, even when transmit reported an error.
     */
    int sendNiyaCommandById(int commandId) {
        int result = 0;
        if (ready == 1) {
            this.fillCommandById(commandId);

            if (!SessionManager.getInstance2().isShortFrameMode()) {
                sentLength = this.encodeFrame(txFrame, txBuffer);
            }else sentLength = this.encodeShortFrame(txFrame, txBuffer);

            result = this.transmit(sentLength);
            Log.i(TAG, "sent data for NIYA command:" + commandId + " sendResult is " + result);
            this.niyaStatus = STATE_IDLE;
            this.modbusStatus = -1;
            ready = 0;
        }
        else {
            Log.i(TAG, "waiting for receive data =======");
            result = StringResourceIds.msg_send_data_fail;
        }

        return result;
    }

    /**
     * Copies the first len bytes of txBuffer into a fresh array and passes it to connection.g. A
     * positive result maps to 0, -3 and -2 map to their lost-connection and no-connection ids, any
     * other value to msg_send_data_fail, and a null connection to no_box_connected.
     */
    int transmit(int len) {
        byte[] tx = this.getTxBuffer();
        byte[] newData = new byte[len];
        for(int k = 0; k < len; ++k) {
            newData[k] = tx[k];
        }
        Log.e(TAG, Arrays.toString(newData));

        if (this.connection != null) {
            int result = this.connection.g(newData);
            if (result > 0) {
                return 0;
            }
            else {
                return result == -3 ? StringResourceIds.msg_msg_bt_connect_lost : (result == -2 ? StringResourceIds.no_bluetooth_connection : StringResourceIds.msg_send_data_fail);
            }
        }
        else {
            return StringResourceIds.no_box_connected;
        }
    }

    /**
     * Splits startIndex and endIndex into high and low bytes; startIndex 300 gives 1 then 44. The
     * function byte is taken from modbusSend.count.
     */
    public void fillModbusCommand(byte address) {
        if (debug) {
			Log.i(TAG, "===MODBUS_Command");
		}
        this.modbusFrame.address = address;
        this.modbusFrame.function = (byte)this.modbusSend.count;
        this.modbusFrame.payload[0] = (byte)(this.modbusSend.startIndex / 256);
        this.modbusFrame.payload[1] = (byte)(this.modbusSend.startIndex % 256);
        this.modbusFrame.payload[2] = (byte)(this.modbusSend.endIndex / 256);
        this.modbusFrame.payload[3] = (byte)(this.modbusSend.endIndex % 256);
    }

    /**
     * Lays out address, function and four payload bytes at 0 to 5, then the CRC of those six
     * bytes, low byte first, at 6 and 7, returning 8. crc16 is given 8 because it leaves out the
     * last two positions.
     */
    byte encodeModbusFrame(ModbusFrame frame, byte[] buffer) {
        buffer[0] = frame.address;
        buffer[1] = frame.function;

        int index = 2;
        for(int payloadIndex = 0; payloadIndex < 2; payloadIndex++) {
            buffer[index] = frame.payload[payloadIndex];
            index++;
        }

        for(int payloadIndex = 2; payloadIndex < 4; payloadIndex++) {
            buffer[index] = frame.payload[payloadIndex];
            index++;
        }

        byte[] crcBytes = shortToBytesLE((short)((int)this.crc16(buffer, 8)));
        buffer[index] = crcBytes[0];
        buffer[index + 1] = crcBytes[1];
        return (byte)(index + 2);
    }

    /**
     * Replaces the stored connection, then sends; debug is not refreshed here.
     */
    public int sendModbusWithConnection(a connection, int command) {
        this.connection = connection;
        int result = this.sendModbusCommand(command);
        return result;
    }

    /**
     * Payload is the eight-byte settings block with the lowPass bit. It grows to 12 bytes for
     * ivs101a/ivs101b devices, and dataType is reset to 1 then raised to 25 by non-zero sensor
     * index or frame size bits. The extension is written before the block, which is harmless
     * because they use separate positions.
     */
    public void fillCommand1() {
        if (debug) {
			Log.i(TAG, "===NIYA_Command_1 ");
		}
        this.txFrame.commandId = 1;
        MeasureSettings data = niyaCommandData;
        byte[] buffer = txFrame.payload;
        data.dataType = 1;
        Boolean flag1 = data.enabled;
        String name = data.name.toLowerCase();
        txFrame.payloadLength = 8;
        if (name.startsWith("ivs101a") || name.startsWith("ivs101b")) {
            short[] params = new short[2];
            if (flag1) {
                params[0] = (short)data.windowSize;
                params[1] = (short)data.scale;
            }
            else {
                params[0] = 0;
                params[1] = 20;
            }
                txFrame.payloadLength = 12;
                byte[] windows = shortToBytesBE(params[0]);
                buffer[8] = windows[0];
                buffer[9] = windows[1];
                byte[] scales = shortToBytesBE(params[1]);
                buffer[10] = scales[0];
                buffer[11] = scales[1];
        }

        int sensorTypeBits = data.sensorType == 2 ? 32 : (data.sensorType == 3 ? 64 : 0);
        buffer[0] = (byte)data.gain;
        buffer[1] = (byte)data.filterType;
        if (data.lowPass) {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 129 : 128));
        }
        else {
            buffer[2] = (byte)(sensorTypeBits | (data.autoRange ? 1 : 0));
        }
        buffer[3] = (byte)data.averageCount;
        int sensorIndexBits = data.sensorIndex == 1 ? 16 : (data.sensorIndex == 3 ? 64 : 0);
        buffer[4] = (byte)(sensorIndexBits | (data.highPass ? 1 : 0));
        if (sensorIndexBits > 0) {
            data.dataType = 25;
        }
        buffer[5] = (byte)data.rangeIndex;
        int frameSizeBits = data.frameSize == 1 ? 16 : (data.frameSize == 2 ? 32 : 0);
        buffer[6] = (byte)(frameSizeBits | (data.inverted ? 1 : 0));
        if (frameSizeBits > 0) {
            data.dataType = 25;
        }
        buffer[7] = (byte)data.overlap;

        if (debug) {
			Log.i(TAG, "===Decode_NIYA_Command_1 " + buffer.toString());
		}
    }

    /**
     * One framed command before encoding. The payload array has bufferLimit bytes, and
     * payloadLength says how many of them are sent.
     */
    private class CommandFrame {
        byte commandId;
        byte payloadLength;
        byte[] payload = new byte[bufferLimit];

        private CommandFrame() {
        }
    }

    /**
     * One Modbus request before encoding; only the first four payload bytes are used.
     */
    private class ModbusFrame {
        byte address;
        byte function;
        byte[] payload = new byte[bufferLimit];

        private ModbusFrame() {
        }
    }


}
