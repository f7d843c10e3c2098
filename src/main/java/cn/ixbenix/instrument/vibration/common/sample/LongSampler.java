/*
 * Runs one long-duration vibration capture for a measuring point over a serial session.
 * runLongSample connects to the sensor and sends command 0x0f, later 0x06, then polls a shared
 * state flag until the data is saved, 30 seconds pass without activity, or
 * connectionState.isReady() turns true. Replies arrive on a worker-thread Handler: calibration
 * packets (byte 1 = 0xBB) update each channel's coefficients, and waveform packets are scaled and
 * stored by channel and sequence number on a single-thread executor. After the end marker 0xAA,
 * missing sequence numbers are re-read one 0x10 command at a time, then the assembled samples go
 * to the database and a wave file. The point, buffers, queue, state and timer are static, so
 * constructing a new sampler resets the data of any capture in progress.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.ScanController;
import cn.ixbenix.instrument.vibration.common.comm.HandlerWorkerThread;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class LongSampler {
    /**
     * Single worker for waveform packets, so they are parsed one at a time in the order the
     * handler submitted them, away from the looper thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Time of the last sign of progress, set by the constructor, by each 0x0f command and by each
     * 0x0f message; runLongSample ends the capture once this is more than 30000 ms old while still
     * collecting.
     */
    public static Long lastActivityTime;
    private HandlerWorkerThread thread;
    private Handler handler;
    private Context context;
    /**
     * Sequence numbers still to be re-read after the end marker; sendCommand takes one per 0x10
     * command and the 0x10 reply handler sends the next until the queue is empty.
     */
    public static final Queue<Long> pendingIndices = new LinkedList<>();
    /**
     *  长采流程：发送采集命令 -> 接收标定参数与波形数据 -> 对缺失的序号补发读取请求 -> 保存采样点
     */
    public LongSampler(Context context, PointDef point2, Handler pHandler,
                       HandlerWorkerThread handlerWorkerThread,
                       SerialReceiver session, ScanController connection) {
        point = point2;
        this.context = context;
        this.session = session;
        this.uiHandler = pHandler;
        // The queue and sample map are static, so they are emptied here; sampleCount, power and
        // rawAmplitude keep the values of a previous capture.
        pendingIndices.clear();
        channelSamples.clear();
        // Opens the serial stream only when none exists, and loads the IO modes only if start
        // succeeded.
        if (session.getStream() == null) {
            if (session.start(pHandler)) {
                session.loadIoModes();
            }
        }
        this.controller = session.getParser();
        this.thread = handlerWorkerThread;
        // Resets the shared flag so a saved result from an earlier capture does not end
        // runLongSample at once.
        state = 0;
        lastActivityTime = System.currentTimeMillis();
        connectionState = connection;
        // Runs last because the handler it builds or reuses is the one sendCommand registers with
        // the session.
        initHandler();
    }

    private VibrationProtocol controller;
    private SerialReceiver session;
    /** PointTag **/
    private static PointDef point;
    private final Handler uiHandler;
    /** 数据缓存  **/
    private static Long sampleCount = 0L;
    /**
     * Battery level and raw amplitude taken from the calibration packet tail; rawAmplitude / 10 is
     * the amplitude shown for channels with measure type 4 or more.
     */
    private static Integer power = 0;
    private static Integer rawAmplitude = 0;
    /**
     * Channel id -> packet sequence number -> calibrated samples of that packet; a repeated
     * sequence number replaces the earlier array.
     */
    private static final Hashtable<Long, HashMap<Long, Float[]>> channelSamples = new Hashtable<>();
    /** 长采结果对象 **/
    private static SamplePointData currentPoint;

    /** 采集状态：0 采集中，1 保存中，2 已保存 **/
    private static volatile int state;
    /**
     * Connection status polled by runLongSample: isScanning() gates the start, and isReady() while
     * collecting ends the capture.
     */
    private ScanController connectionState;


    /** 长采重试请求 **/
    private void requestMissingData(long size) {
        // Each index from 0 to size - 1 that any channel lacks is queued; e.g. size 5, with
        // channel A holding 0, 1, 2, 4 and channel B holding 0-4, queues only 3. If no channel map
        // exists yet, the set stays empty and the point is saved at once.
        sampleCount = size;
        pendingIndices.clear();
        HashSet<Long> missingIndicesSet = new HashSet<>();
        for (long index = 0; index < size; index++) {
            final long fIndex = index;
            channelSamples.entrySet()
                    .forEach(channelEntry -> {
                        if (!channelEntry.getValue().containsKey(fIndex)) {
                            missingIndicesSet.add(fIndex);
                        }
                    });
        }

        if (!missingIndicesSet.isEmpty()) {
            // The queue follows HashSet iteration order, not ascending index order.
            pendingIndices.addAll(missingIndicesSet);
            sendCommand(0x10);
        } else {
            saveSamplePoint();
        }
    }

    private void sendCommand(int cmd) {
        // Waits for the parser to be free before the command data is changed and a new request is
        // built.
        controller.waitForCommand();
        // 0x0f starts a capture, so the stream is reopened if needed and the timeout clock is
        // restarted. Other commands carry the next pending sequence number in the timestamp field;
        // with an empty queue, that field keeps its previous value.
        if (cmd == 0x0f) {
            if (session.getStream() == null) {
                if (session.start(uiHandler)) {
                    session.loadIoModes();
                }
            }
            lastActivityTime = System.currentTimeMillis();
        } else if (pendingIndices.peek() != null) {
            // The next missing index must be placed in the command data before sendNiyaCommand
            // builds the request.
            controller.getNiyaCommandData().timestamp = pendingIndices.poll();
        }
        // Registering this handler makes the device reply come back as a message to initHandler's
        // handleMessage.
        session.setResultHandler(handler);
        controller.beginModbusSession(cmd);
        controller.sendNiyaCommand(session.getStream(), cmd);
    }

    private void saveSamplePoint() {
        // 1 marks saving in progress; runLongSample keeps waiting while it sees this value.
        state = 1;
        // With no sequence slots nothing is written, but state still becomes 2 so a waiting
        // runLongSample sees completion.
        if(sampleCount == null || sampleCount == 0) {
            state = 2;
            return;
        }
        // The sensor link is dropped before the database and file writes.
        SessionManager.getInstance2().disconnectBluetooth();

        StringBuilder lastValue = new StringBuilder();
        currentPoint = new SamplePointData();
        currentPoint.setPathId(point.getPathId());
        currentPoint.setPointId(Math.toIntExact(point.getId()));
        currentPoint.setSampleTime(new Date());
        currentPoint.setSampleFreq(point.getSampleFreq());
        currentPoint.setRpm(point.getRpm());
        currentPoint.setHasWave(1);
        currentPoint.setPower(power.shortValue());
        currentPoint.setFileVersion((short) 16);

    /* 处理逻辑
    遍历通道配置， 排除未启用和未采样的通道
     */
        List<ChannelDef> channels = point.getChannelList()
                .stream()
                .filter(chl -> chl.isEnabled() && chl.isSampleEnable())
                .collect(Collectors.toList());
        for (int i = 0; i < channels.size(); i++) {
            ChannelDef channel = channels.get(i);
            var currentChannelData = new SampleChannelData();
            currentChannelData.setCalParams(channel.getCalParams());
            currentChannelData.setUnitName(channel.getUnitName());
            currentChannelData.setChannelId((int) channel.getId());
            currentChannelData.setDirection(channel.getDirection());
            currentChannelData.setChannelType(channel.getChannelType());
            currentChannelData.setMeasureType(channel.getMeasureType());
            currentChannelData.setEnabled(channel.isEnabled());
            // Measure types below 4 carry waveforms. Their per-sequence arrays are joined in order
            // from 0 to sampleCount - 1, skipping missing ones, so a gap shortens the trend
            // instead of leaving a hole.
            if (channel.getMeasureType() < 4) {
                var currentChannelTrend = new SampleChannelTrend(Math.toIntExact(channel.getId()));
                currentChannelData.setEnabled(true);
                List<Float> channelSamples = new ArrayList<>();
                var channelIndexMap = LongSampler.channelSamples.get(channel.getId());
                for (long sequenceIndex = 0; channelIndexMap != null && sequenceIndex < sampleCount; sequenceIndex++) {
                    var samples = channelIndexMap.get(sequenceIndex);
                    if (samples != null) {
                        channelSamples.addAll(Arrays.asList(samples));
                    }
                }
                // This is the largest sample. An empty sample list has no maximum, so the amplitude
                // is 0.
                currentChannelData.setAmp(channelSamples.stream().max(Float::compare).orElse(0F));
                currentChannelTrend.initData(channelSamples.size());
                for (int j = 0; j < channelSamples.size(); j++) {
                    currentChannelTrend.getM_pflSampleDataTCH()[j] = channelSamples.get(j);
                }

                // VarA takes the channel's CalRrms and VarB its CalRpk, as parseCalibration stored
                // them.
                currentChannelData.setVarA(channel.getCalRrms());
                currentChannelData.setVarB(channel.getCalRpk());

                // Set again for each waveform channel, so the saved sample length is that of the
                // last waveform channel in the list.
                currentPoint.setKeySpeed(point.getKeyNum());
                currentPoint.setSampleLen(currentChannelTrend.getM_pflSampleDataTCH().length);
                currentPoint.getChannelTrendList().add(currentChannelTrend);
            } else {
                // Other measure types share the single raw amplitude from the calibration tail,
                // scaled by 1/10: 123 becomes 12.3.
                currentChannelData.setAmp(rawAmplitude / 10.0F);
            }
            // Builds display text such as "X:12.30 " for each channel, with a trailing space; the
            // result is stored on both the saved record and the point.
            lastValue.append(channel.getStrDirection()).append(":").append(String.format("%.2f", currentChannelData.getAmp())).append(" ");
            currentPoint.getChannelDataList().add(currentChannelData);
        }
        currentPoint.setDisplayValue(lastValue.toString());
        Log.i("parseData", "channelDataList size:" + currentPoint.getChannelDataList().size());
        // The record is saved first without a waveform; its returned id names the wave file, and
        // when the id is null no wave file is written.
        String attachId = SampleDataUtil.saveSamplePointNoWave(SessionManager.getInstance2().getDatabaseHelper(), currentPoint);
        if (attachId != null) {
            long pointId = Long.parseLong(attachId);
            currentPoint.setId(pointId);
            currentPoint.prepareWaveFileName();
            // The description is the file name without its last extension, e.g. a.b.dat gives a.b;
            // a name with no dot is used whole.
            int dotIndex = currentPoint.getFileName().lastIndexOf(".");
            String orignName = currentPoint.getFileName();
            String pointTitle = "";
            if (dotIndex > -1) {
                pointTitle = orignName.substring(0, dotIndex);
            } else {
                pointTitle = orignName;
            }
            currentPoint.setDescript(pointTitle);
            SampleDataUtil.saveWaveFile(SessionManager.getInstance2().getDatabaseHelper(), currentPoint, currentPoint.getId());
        }
        // The point is updated even when the database save returned no id.
        point.setLastSampleTime(new Date());
        point.setDisplayValue(lastValue.toString());
        // 2 lets runLongSample return true.
        state =2;
    }

    /** 长采标定解析逻辑 **/
    private void parseCalibration(ByteBuffer resultArray) {
        // Calibration words are little-endian. Each waveform channel owns 12 bytes (six shorts)
        // from offset 6, in the same filtered channel order that parseWaveform uses.
        resultArray.order(ByteOrder.LITTLE_ENDIAN);
        /* 处理逻辑
        遍历通道配置， 排除未启用和未采样的通道
        开始计算各通道标定值
         */
        var samplableCHannels = point.getChannelList()
                .stream()
                .filter(channel -> channel.isEnabled() && channel.isSampleEnable() && channel.getMeasureType() < 4)
                .collect(Collectors.toList());
        for (int i = 0; i < samplableCHannels.size(); i++) {
            // Stops at the first channel whose block would run past the limit; e.g. with limit 30
            // only channels 0 and 1 (bytes 6-29) are read.
            if (6 + 12 * (i + 1) > resultArray.limit()) {
                break;
            }
            int[] rawData = new int[6];
            var channel = samplableCHannels.get(i);
            for (int j = 0; j < rawData.length; j++) {
                rawData[j] = resultArray.getShort(6 + j * 2 + 12 * i);
            }

            // For channel type 3, a range word of 2048 or more is rebased: (2050 - 2048) * 1000 =
            // 2000.
            if (channel.getChannelType() == 3 && rawData[5] >= 2048) {
                rawData[5] = (rawData[5] - 2048) * 1000;
            }
            float ratioRms4_20, ratioRms0_20, ratioPp4_20, ratioPp0_20;

            String calibParams = rawData[0] + "," + rawData[1] + "," + rawData[2] + "," + rawData[3] + "," + rawData[4] + "," + rawData[5];
            // A non-positive range word only marks the channel invalid and leaves its existing
            // coefficients as they were.
            if (rawData[5] > 0) {
                // Both 4-20 ratios default to the range word. Type 1 halves it and derives the
                // peak ratios by 0.707, type 2 derives the peak ratios from RMS by 0.707, and type
                // 3 derives the RMS ratios from peak by 1.414. E.g. type 2 with range 1000 gives
                // ratioRms4_20 1000 and ratioPp4_20 707.
                ratioRms4_20 = ratioPp4_20 = rawData[5];
                ratioRms0_20 = 0.3F;
                ratioPp0_20 = 1.0F;
                switch (channel.getMeasureType()) {
                    case 1:
                        ratioRms4_20 = rawData[5] * 0.5F;
                        ratioRms0_20 = 100.0F * 0.5F;
                        ratioPp4_20 = (float) (ratioRms4_20 * 0.707);
                        ratioPp0_20 = (float) (ratioRms0_20 * 0.707);
                        break;
                    case 2:
                        ratioPp4_20 = (float) (ratioRms4_20 * 0.707);
                        ratioPp0_20 = (float) (0.3F * 0.707);
                        break;
                    case 3:
                        ratioRms4_20 = (float) (ratioPp4_20 * 1.414);
                        ratioRms0_20 = (float) (1.0F * 1.414);
                        break;
                    default:
                        break;
                }

                // calA is word 3 per unit of RMS ratio and calB is word 4 per unit of peak ratio;
                // e.g. word 3 = 5000 with ratioRms4_20 1000 gives calA 5.
                var calA = rawData[3] * 1.0F / ratioRms4_20;
                var calB = rawData[4] * 1.0F / ratioPp4_20;

                float calRms4_20 = rawData[4] * ratioPp0_20 / ratioPp4_20;
                float calRrms2 = (calRms4_20 - rawData[2]) / ratioPp0_20;
                float calPk2 = rawData[3] * ratioRms0_20 / ratioRms4_20;
                float calRpk2 = (calPk2 - rawData[0]) / ratioRms0_20;
                // A zero coefficient is replaced by 1 and flagged, because parseWaveform divides
                // samples by these values.
                if(calB == 0) {
                    calibParams += ";Invalid";
                    calB = 1;
                }
                if(calA == 0) {
                    calibParams += ";Invalid";
                    calA = 1;
                }
                // calA is stored as CalRpk and calB as CalRrms; parseWaveform divides types 1 and
                // 2 by CalRpk and type 3 by CalRrms.
                channel.setCalBaseline(rawData[1]);
                channel.setCalRpk(calA);
                channel.setCalRrms(calB);
                channel.setCalPk0(rawData[0]);
                channel.setCalRms0(rawData[2]);
                channel.setCalPk2(calPk2);
                channel.setCalRms2(calRms4_20);
                channel.setCalRrms2(calRrms2);
                channel.setCalRpk2(calRpk2);
                channel.setCalParams(calibParams);
            } else {
                channel.setCalParams(calibParams + ":Invalid");
            }
        }
        // 数据尾部的幅值与电量
        resultArray.order(ByteOrder.BIG_ENDIAN);
        // Payload length is read big-endian from offset 4, and the tail ends 80 bytes before it.
        // A negative pos gives a negative remainder in Java, so it matches neither case and
        // amplitude and power keep their old values.
        int pos = resultArray.getShort(4) - 80;
        // The remainder of pos % 12 selects the tail layout. Remainder 4 carries amplitude at
        // pos+2..3 and power at pos+4..5; remainder 2 carries power only. E.g. length 96 gives pos
        // 16, remainder 4, and amplitude from bytes 18-19. Any other remainder leaves both values
        // unchanged.
        switch (pos % 12) {
            case 4: {
                // Skips the read when the six tail bytes would pass the buffer limit.
                if (pos + 6 > resultArray.limit()) {
                    break;
                }
                byte b0 = resultArray.get(pos + 2);
                byte b1 = resultArray.get(pos + 3);
                byte b2 = resultArray.get(pos + 4);
                byte b3 = resultArray.get(pos + 5);
                // Bytes are combined low byte first, whatever the buffer order: 0x7B, 0x00 gives
                // 123.
                rawAmplitude = (b0 & 0xff) + ((b1 & 0xff) << 8);
                power = (b2 & 0xff) + ((b3 & 0xff) << 8);
                break;
            }
            case 2: {
                if (pos + 6 > resultArray.limit()) {
                    break;
                }
                byte b2 = resultArray.get(pos + 4);
                byte b3 = resultArray.get(pos + 5);
                power = (b2 & 0xff) + ((b3 & 0xff) << 8);
            }
        }
    }

    /**
     * Synchronized because it runs both on the executor (0x0f messages) and directly on the
     * handler thread (0x10 replies), and both update the shared sample buffers.
     */
    private synchronized void processPacket(ByteBuffer array) {
        // Packets shorter than the 6-byte header are dropped.
        if (array == null || array.limit() < 6) {
            return;
        }
        // The length at offset 4 is read in the buffer's current byte order. A negative value, or
        // one that together with the header exceeds the backing buffer, drops the packet.
        int payloadLength = array.getShort(4);
        if (payloadLength < 0 || payloadLength + 6 > array.capacity()) {
            return;
        }
        // Keeps the highest sequence number seen so far, so sampleCount never shrinks here.
        sampleCount = array.getShort(2) > sampleCount ? array.getShort(2) : sampleCount;
        // Limits the view to header plus payload; parseWaveform's absolute reads all fall inside
        // this range.
        array.limit(payloadLength + 6);
        parseWaveform(array);
        // parseWaveform leaves the buffer little-endian, so big-endian is restored before the end
        // marker's sequence number is read.
        array.order(ByteOrder.BIG_ENDIAN);
        if (array.get(1) == (byte) 0xAA) { // 长采数据接收完成
            // The end marker's sequence number becomes the count of slots checked for gaps.
            requestMissingData(array.getShort(2));
        }
    }

    /**
     * 长采波形数据解析逻辑
     */

    private  List<Float[]> parseWaveform(ByteBuffer array) {

        // The sequence number is read before the switch to little-endian, in whatever order the
        // caller left.
        Long currentSequence = (long) array.getShort(2);
        /* 处理逻辑
        遍历通道配置， 排除未启用和未采样的通道
        按通道数平分数据长度，减去标定基准值后按标定系数换算
         */
        List<ChannelDef> channels = point.getChannelList()
                .stream()
                .filter(channel -> channel.isEnabled() && channel.isSampleEnable() && channel.getMeasureType() < 4)
                .collect(Collectors.toList());
        // With no waveform channels, nothing is stored.
        if (channels.isEmpty()) {
            return new ArrayList<>();
        }
        // The payload is split evenly across channels, with each sample a 2-byte little-endian
        // value. E.g. 400 bytes over 2 channels gives 200 bytes and 100 samples per channel, with
        // channel 1 starting at offset 206. Bytes left over from uneven division are ignored.
        int bytesPerChannel = array.getShort(4) / channels.size();
        array.order(ByteOrder.LITTLE_ENDIAN);

        List<Float[]> chlListData = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelDef channel = channels.get(i);
            Float[] chlSampled = new Float[bytesPerChannel / 2];
            for (int j = 0; j < chlSampled.length; j++) {
                // The baseline is subtracted first; then types 1 and 2 are divided by CalRpk and
                // type 3 by CalRrms, while other types keep the baseline-corrected counts.
                chlSampled[j] = (float) (array.getShort(6 + i * bytesPerChannel + j * 2) - channel.getCalBaseline());
            }
            switch (channel.getMeasureType()) {
                case 1:
                case 2:
                    for (int j = 0; j < chlSampled.length; j++) {
                        chlSampled[j] /= channel.getCalRpk();
                    }
                    break;
                case 3:
                    for (int j = 0; j < chlSampled.length; j++) {
                        chlSampled[j] /= channel.getCalRrms();
                    }
                    break;
            }
            // Creates the channel's map on first use; a re-read packet with the same sequence
            // number overwrites the stored array.
            var channelIndexMap = channelSamples.get(channel.getId());
            if (channelIndexMap == null) {
                channelSamples.put(channel.getId(), new HashMap<>());
            }
            channelSamples.get(channel.getId()).put(currentSequence, chlSampled);
            chlListData.add(chlSampled);
        }
        return chlListData;
    }

    /**
     *  单个点长采逻辑
     *  采集并保存完成返回 true，连接失败或采集超时返回 false
     */
    public boolean runLongSample() {
        // Drops any current link before connecting to this point's sensor.
        SessionManager.getInstance2().disconnectBluetooth();
        SessionManager.getInstance2().connect(point.getSensorMac());
        int logCount = 0;
        // Polls every 500 ms for scanning to start; on the 80th try (about 40 s) it returns false
        // after the sleep, without checking again.
        while (!connectionState.isScanning()) {
            if (++logCount > 80) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (logCount == 80) {
                return false;
            }
        }
        point.setConnected(true);
        MeasureSettings data = controller.getNiyaCommandData();
        // Channel configuration and sample count go into the shared command data before the first
        // command is built from it.
        SampleDataUtil.configureChannels(point, data, false, -1, context);
        data.setSampleCount(point.getCountTime());
        // The first pass sends 0x0f; once recording is no longer reported, the inner loop switches
        // to 0x06 and sends it once, after which it only waits.
        int cmd = 0x0f;
        while (true) {
            sendCommand(cmd);
            while (true) {
                // Busy-waits on the volatile state written by the handler and executor threads;
                // state 1 (saving) just keeps waiting.
                int currentState = state;
                if (currentState == 0) {
                    // A timeout, or isReady() while still collecting, saves whatever has arrived
                    // and reports false.
                    boolean time = System.currentTimeMillis() - lastActivityTime > 30000L;
                    if (time || connectionState.isReady()) {// 采集超时或失败，保存已收到的数据
                        Log.e("LongSampleUtil", "Sampling Timeout");
                        saveSamplePoint();
                        return false;
                    }
                    if (cmd != 0x06 && !SessionManager.getInstance2().isRecording()) {
                        cmd = 0x06;
                        break;
                    }
                } else if (currentState >= 2) {
                    // After saving, it waits 500 ms before reporting success.
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("LongSampleUtil", "Sampling is commanded");
                    return true;
                }
            }
        }
    }

    public void initHandler() {
        // The worker thread is started once and shared; its looper runs the handler below.
        if (!this.thread.isAlive()) {
            this.thread.start();
        }
        // A handler already stored on the thread is reused, so replies reach the handler of
        // whichever sampler created it. The point, buffers, queue and state it uses are static and
        // so shared with this instance.
        if(thread.getHandler() == null) {
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0x0f: {
                            // Any 0x0f reply refreshes the timeout clock.
                            lastActivityTime = System.currentTimeMillis();
                            ByteBuffer dataPacket = (ByteBuffer) msg.obj;
                            if (dataPacket != null) {
                                // Position and limit are reset so reads see the whole backing
                                // array, whatever limit the buffer arrived with.
                                dataPacket.position(0);
                                dataPacket.limit(dataPacket.array().length);
                                // Byte 1 picks the packet kind. Waveform packets and the end
                                // marker go to the executor in arrival order, calibration (0xBB)
                                // is parsed here on the handler thread, and other values are
                                // ignored.
                                switch (dataPacket.get(1)) {
                                    case (byte) 0xAA:// 长采数据接收完成
                                    case (byte) 0x00: {// 长采数据接收
                                        executor.submit(() -> {
                                            processPacket(dataPacket);
                                        });
                                        break;
                                    }
                                    case (byte) 0xBB:// 长采标定参数接收【标定】
                                        parseCalibration(dataPacket);
                                        break;
                                }
                            }
                            break;
                        }
                        case 0x10: {/** 补读缺失序号的波形数据 **/
                            var dataPacket = (ByteBuffer) msg.obj;
                            // Re-read replies are processed inline, then the next pending sequence
                            // is requested; an empty queue means the gaps are done and the point
                            // is saved.
                            processPacket(dataPacket);
                            if (!pendingIndices.isEmpty()) {
                                sendCommand(0x10);/** 长采请求 **/
                            } else {
                                saveSamplePoint();
                            }
                            break;
                        }
                    }
                }
            };
            thread.setHandler(handler);
        } else {
            handler = thread.getHandler();
        }
    }

}
