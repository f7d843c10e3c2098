package cn.ixbenix.instrument.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the instrument stand-in: builds the answer frames. Each one is computed from the
 * request's own bytes (rate and length codes, the slots switched on and their sensor codes) and
 * from the values set for the run: per slot a sine of amplitude chN.amp (in the channel's units)
 * and frequency chN.freq (Hz, default fs/64), the 12-bit calibration (chN.zero, chN.range,
 * chN.rangepk), the sensitivity for the int16 form (chN.sens, mV per unit), temperature (degC)
 * and power.
 *
 * Frames are "FF FF FF V R 2 5 LH LL B[0..L-1]", the check byte making the XOR of LH..end zero:
 * small frames end with "check 00 00", large ones (L >= 79) carry the check in their last byte.
 */
final class Replies {
    private static final double[] AMP = {10, 5, 2, 0};

    private Replies() {
    }

    static void answer(Instrument.Link link, int id, byte[] p) {
        switch (id) {
            case 1:
            case 3:
            case 4:
                link.send(sampled(id, new Request(p, false)));
                break;
            case 20:
                link.send(sampled(id, new Request(p, true)));
                break;
            case 8:
                link.send(values(new Request(p, false), p.length > 10 ? (p[9] & 255) << 8 | (p[10] & 255) : 0));
                break;
            case 9:
                short t = temperature();
                link.send(frame(new byte[]{9, (byte) 0xE0, 0, 2, (byte) t, (byte) (t >> 8)}, false));
                break;
            case 5:
                link.send(frame(new byte[]{5, 0}, false));
                startStream(link, new Request(p, false), p.length > 8 ? p[8] & 255 : 0);
                break;
            case 6:
                link.stopStream();
                link.send(frame(new byte[]{6, 0}, false));
                break;
            case 2:
            case 11:
            case 26:
                link.send(frame(new byte[]{(byte) id, 0}, false));
                break;
            case 15:
                longCapture(link, p);
                break;
            case 16:
                if (link.lastLongCapture != null && p.length >= 2) {
                    link.send(packet(16, new Request(link.lastLongCapture, false), (p[0] & 255) << 8 | (p[1] & 255)));
                }
                break;
            case 101:
                modbus(link);
                break;
            default:
                break;
        }
    }

    /** What the b0-b7 measure bytes (or the 32 bytes of command 20) ask for. */
    static final class Request {
        double fs;
        int n;
        final boolean[] on = new boolean[4];
        final int[] type = new int[4];
        final double[] amp = new double[4], freq = new double[4], zero = new double[4], range = new double[4],
                rangePk = new double[4], sens = new double[4];

        Request(byte[] p, boolean wired) {
            int[] code = new int[4];
            if (wired) {
                fs = ByteBuffer.wrap(p, 0, 4).getInt() / 1000.0;
                n = length(p[4] & 255);
                on[0] = p[5] != 0;
                on[1] = p[9] != 0;
                on[2] = p[21] != 0;
            } else {
                int r = p[0] & 255;
                fs = r == 100 ? 100 : r > 25 ? r * 10 : r * 1000;
                n = length(p[1] & 255);
                on[0] = (p[2] & 1) != 0;
                on[1] = (p[4] & 1) != 0;
                on[2] = (p[6] & 1) != 0;
                on[3] = (p[2] & 0x80) != 0;
                code = new int[]{p[3], p[5], p[7], 3};
            }
            fs = Instrument.num("fs", fs);
            n = (int) Instrument.num("n", n);
            for (int s = 0; s < 4; s++) {
                String c = "ch" + (s + 1) + ".";
                type[s] = (int) Instrument.num(c + "type", code[s] == 3 ? 4 : code[s] == 1 ? 1 : 2);
                amp[s] = Instrument.num(c + "amp", AMP[s]);
                freq[s] = Instrument.num(c + "freq", fs / 64);
                zero[s] = Instrument.num(c + "zero", 2048);
                range[s] = Instrument.num(c + "range", 100);
                rangePk[s] = Instrument.num(c + "rangepk", 1000);
                sens[s] = Instrument.num(c + "sens", 28);
            }
        }

        /** Length code: N/10 below 1024 (512 gives 51), else N/1024. */
        private static int length(int c) {
            for (int v = 16; v < 1024; v *= 2) {
                if (v / 10 == c && c != 1) {
                    return v;
                }
            }
            return Math.max(c, 1) * 1024;
        }

        boolean wave(int s) {
            return on[s] && type[s] < 4;
        }

        boolean temperatureSlot(int s) {
            return on[s] && type[s] >= 4;
        }

        /** Slot s at sample k, in the channel's units. */
        double at(int s, long k) {
            return amp[s] * Math.sin(2 * Math.PI * freq[s] * k / fs);
        }

        /** Raw count of slot s at sample k: zero + value * fullRangePeak / range-as-peak. */
        long count(int s, long k) {
            double asPeak = type[s] == 1 ? 0.5 * range[s] : type[s] == 3 ? 1.414 * range[s] : range[s];
            return Math.round(zero[s] + at(s, k) * rangePk[s] / asPeak);
        }

        /** zeroPeak, zeroAvg, zeroRMS, fullRangePeak, fullRangeRMS, fullRange. */
        int[] calibration(int s) {
            return new int[]{0, (int) zero[s], 0, (int) rangePk[s], (int) Math.round(0.7071 * rangePk[s]), (int) range[s]};
        }
    }

    /** Answer to 1, 3, 4 (12-bit with calibration header, or int16 when int16 is set) and 20. */
    static byte[] sampled(int id, Request r) {
        Out o = new Out();
        o.write(id);
        o.write(0);
        o.write(0);
        o.write(0);
        if (id == 20) {
            o.write(0);
            o.write(0);
        }
        if (id == 20 || Boolean.parseBoolean(Instrument.value("int16", "false"))) {
            for (int s = 0; s < 4; s++) {
                double scale = r.sens[s] / 1000 / 0.0006103702;
                for (int k = 0; r.on[s] && k < r.n; k++) {
                    o.le16((int) Math.max(-32768, Math.min(32767, Math.round(r.at(s, k) * scale))));
                }
            }
            return frame(o.toByteArray(), true);
        }
        for (int s = 0; s < 4; s++) {
            if (r.wave(s)) {
                int[] c = r.calibration(s);
                for (int i = 0; i < 6; i += 2) {
                    o.pack(c[i], c[i + 1]);
                }
            }
        }
        int waves = 0;
        boolean padded = false;
        for (int s = 0; s < 4; s++) {
            if (r.wave(s)) {
                waves++;
                for (int k = 0; k + 1 < r.n; k += 2) {
                    o.pack(clamp12(r.count(s, k)), clamp12(r.count(s, k + 1)));
                }
            } else if (r.temperatureSlot(s)) {
                if (waves == 1 || waves == 3) {
                    o.write(0);
                    padded = true;
                }
                o.le16(temperature());
            }
        }
        if (!padded && (waves == 1 || waves == 3)) {
            o.write(0);
        }
        o.le16(power());
        return frame(o.toByteArray(), true);
    }

    private static int clamp12(long v) {
        return (int) Math.max(0, Math.min(4095, v));
    }

    /** Answer to 8: per slot 13 float values worked out from one record, or the temperature. */
    static byte[] values(Request r, int rpm) {
        Out o = new Out();
        int count = 0;
        boolean hasTemperature = false;
        for (int s = 0; s < 4; s++) {
            count += r.on[s] ? 1 : 0;
            hasTemperature |= r.temperatureSlot(s);
        }
        o.write(8);
        o.write(0);
        o.write(0);
        o.write(0);
        o.write((hasTemperature ? 0x80 : 0) | count);
        o.write(13);
        for (int s = 0; s < 4; s++) {
            if (r.wave(s)) {
                for (float v : statistics(r, s, rpm)) {
                    o.le32(Float.floatToIntBits(v));
                }
            } else if (r.temperatureSlot(s)) {
                o.le16(temperature());
            }
        }
        o.le16(power());
        return frame(o.toByteArray(), true);
    }

    /** pk, rms, kurtosis, margin of one record of slot s, then the 1x..9x amplitudes at rpm. */
    static float[] statistics(Request r, int s, int rpm) {
        double[] x = new double[r.n];
        double mean = 0, peak = 0, root = 0;
        for (int k = 0; k < r.n; k++) {
            x[k] = r.at(s, k);
            mean += x[k] / r.n;
            peak = Math.max(peak, Math.abs(x[k]));
            root += Math.sqrt(Math.abs(x[k])) / r.n;
        }
        double m2 = 0, m4 = 0;
        for (double v : x) {
            m2 += (v - mean) * (v - mean) / r.n;
            m4 += Math.pow(v - mean, 4) / r.n;
        }
        float[] out = new float[13];
        out[0] = (float) peak;
        out[1] = (float) Math.sqrt(m2);
        out[2] = m2 > 0 ? (float) (m4 / (m2 * m2)) : 0;
        out[3] = root > 0 ? (float) (peak / (root * root)) : 0;
        for (int h = 1; h <= 9 && rpm > 0; h++) {
            double re = 0, im = 0, w = 2 * Math.PI * h * rpm / 60.0 / r.fs;
            for (int k = 0; k < r.n; k++) {
                re += x[k] * Math.cos(w * k);
                im -= x[k] * Math.sin(w * k);
            }
            out[3 + h] = (float) (2 * Math.hypot(re, im) / r.n);
        }
        return out;
    }

    /** Command 7 every period ms (default 1000) until 6, the end of the link or b8 minutes. */
    private static void startStream(Instrument.Link link, Request r, int minutes) {
        link.stopStream();
        long end = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : Long.MAX_VALUE;
        Thread t = new Thread(() -> {
            try {
                while (link.isOpen() && System.currentTimeMillis() < end) {
                    Thread.sleep((long) Instrument.num("period", 1000));
                    if (link.stream != Thread.currentThread()) {
                        return;
                    }
                    link.send(continuous(r));
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "instrument-standin-stream");
        t.setDaemon(true);
        link.stream = t;
        t.start();
    }

    /** 07 00 00 DL, per wave slot (three at most) float pk and rms, then the temperature. */
    static byte[] continuous(Request r) {
        Out d = new Out();
        boolean hasTemperature = false;
        for (int s = 0, w = 0; s < 4; s++) {
            if (r.wave(s) && w++ < 3) {
                float[] v = statistics(r, s, 0);
                d.le32(Float.floatToIntBits(v[0]));
                d.le32(Float.floatToIntBits(v[1]));
            }
            hasTemperature |= r.temperatureSlot(s);
        }
        if (hasTemperature) {
            d.le16(temperature());
        }
        byte[] data = d.toByteArray();
        Out o = new Out();
        o.write(7);
        o.write(0);
        o.write(0);
        o.write(data.length);
        o.write(data, 0, data.length);
        return frame(o.toByteArray(), false);
    }

    /** 15: the BB calibration packet, the 00 data packets (less those in drop), then AA. */
    private static void longCapture(Instrument.Link link, byte[] p) {
        link.lastLongCapture = p;
        Request r = new Request(p, false);
        Out o = new Out();
        boolean hasTemperature = false;
        for (int s = 0; s < 4; s++) {
            if (r.wave(s)) {
                for (int v : r.calibration(s)) {
                    o.le16(v);
                }
            }
            hasTemperature |= r.temperatureSlot(s);
        }
        if (hasTemperature) {
            o.le16(temperature());
        }
        o.le16(power());
        o.write(new byte[80], 0, 80);
        link.send(frame(header(15, 0xBB, 0, o.toByteArray()), true));
        int seconds = p.length > 13 ? (p[12] & 255) << 8 | (p[13] & 255) : 0;
        int total = seconds * perSecond(r);
        for (int seq = 0; seq < total && link.isOpen(); seq++) {
            if (!Instrument.listed("drop", seq)) {
                link.send(packet(15, r, seq));
            }
        }
        link.send(frame(header(15, 0xAA, total, new byte[0]), true));
    }

    private static int waves(Request r) {
        int w = 0;
        for (int s = 0; s < 4; s++) {
            w += r.wave(s) ? 1 : 0;
        }
        return w;
    }

    /** Packets per second of capture, so that a packet's payload stays below 32000 bytes. */
    private static int perSecond(Request r) {
        return (int) Math.max(1, Math.ceil(2 * r.fs * Math.max(1, waves(r)) / 32000));
    }

    /** Data packet seq: per wave slot an equal block of LE int16 raw counts. */
    static byte[] packet(int id, Request r, int seq) {
        int size = (int) Math.ceil(r.fs / perSecond(r));
        Out o = new Out();
        for (int s = 0; s < 4; s++) {
            for (int k = 0; r.wave(s) && k < size; k++) {
                o.le16((int) r.count(s, (long) seq * size + k));
            }
        }
        return frame(header(id, 0, seq, o.toByteArray()), true);
    }

    private static byte[] header(int id, int type, int seq, byte[] payload) {
        Out o = new Out();
        o.write(id);
        o.write(type);
        o.write(seq >> 8);
        o.write(seq);
        o.write(payload.length >> 8);
        o.write(payload.length);
        o.write(payload, 0, payload.length);
        return o.toByteArray();
    }

    /** Input register read: FF x6, 01 04 02 HI LO, CRC-16/Modbus low byte first. */
    private static void modbus(Instrument.Link link) {
        int v = (int) Instrument.num("modbus", Math.round(Instrument.num("ch1.amp", AMP[0])));
        byte[] f = {-1, -1, -1, -1, -1, -1, 1, 4, 2, (byte) (v >> 8), (byte) v, 0, 0};
        int crc = 0xFFFF;
        for (int i = 6; i < 11; i++) {
            crc ^= f[i] & 255;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        f[11] = (byte) crc;
        f[12] = (byte) (crc >> 8);
        link.send(f);
    }

    private static short temperature() {
        return (short) Math.round(Instrument.num("temp", 25.3) * 10);
    }

    private static short power() {
        return (short) Instrument.num("power", 3600);
    }

    /** Wraps B in the VR header with version 25 and sets the check byte. */
    static byte[] frame(byte[] b, boolean large) {
        int len = Math.min(b.length, 65534);
        int l = large ? Math.max(79, len + 1) : len + 3;
        byte[] f = new byte[9 + l];
        f[0] = f[1] = f[2] = -1;
        f[3] = 'V';
        f[4] = 'R';
        f[5] = '2';
        f[6] = '5';
        f[7] = (byte) (l >> 8);
        f[8] = (byte) l;
        System.arraycopy(b, 0, f, 9, len);
        byte x = 0;
        for (int i = 7; i < f.length; i++) {
            x ^= f[i];
        }
        f[large ? f.length - 1 : 9 + len] = x;
        return f;
    }

    private static final class Out extends ByteArrayOutputStream {
        void le16(int v) {
            write(v);
            write(v >> 8);
        }

        void le32(int v) {
            le16(v);
            le16(v >> 16);
        }

        /** Two 12-bit values in three bytes: AB CD EF gives 0xABC, 0xDEF. */
        void pack(int a, int b) {
            write(a >> 4);
            write((a & 15) << 4 | (b >> 8 & 15));
            write(b);
        }
    }
}
