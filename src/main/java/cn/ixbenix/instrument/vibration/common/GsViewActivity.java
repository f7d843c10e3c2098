/*
 * Runs a long, timed vibration sample from the connected instrument, draws each channel's waveform
 * as it arrives, and turns the collected seconds into a SamplePointData that can be saved or
 * uploaded; a point passed in as the "data" extra is instead reloaded with its spectrum. Device
 * replies reach the main-thread handler as ByteBuffers. Calibration blocks are parsed there, while
 * sample blocks go to a single-thread executor that scales them and files them by channel id and
 * second. A final block starts a check for missing seconds, which are fetched one at a time before
 * buildSamplePoint assembles the result.
 */
package cn.ixbenix.instrument.vibration.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.bluetooth.common.util.BaseUIUtil;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.comm.ExecutorHolder;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.task.ProcessDataTask;
import cn.ixbenix.instrument.vibration.common.task.SendCommandTask;
import cn.ixbenix.instrument.vibration.common.task.UploadSampleDataTask;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelTrend;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.sample.SpectrumUtils;

import com.github.mikephil.charting.charts.LineChart;

import g.a.a.a.c.c;
import g.a.a.a.c.i_2;
import g.a.a.a.d.j;
import g.a.a.a.d.k;
import g.a.a.a.d.l;
import g.a.a.a.g.b.e_2;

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

public class GsViewActivity extends Activity implements EditTitleBar.Listener, View.OnClickListener {
    private EditTitleBar titleBar;
    private TextView valueText;
    private TextView runtimeText;
    private TextView unitText;
    private SeekBar seekBar;
    private Dialog progressDialog;
    /**
     * Raw temperature in tenths of a degree, read from the calibration trailer; buildSamplePoint
     * stores it divided by 10 as the amplitude of channels with measure type 4 or above.
     */
    private short temperatureRaw = 0;
    /**
     * Supply reading in hundredths of a volt, read from the same trailer and also written into the
     * sample point.
     */
    private short power = 0;
    /**
     * Six charts added by initViews in pairs: even slots take the waveform of channel slot
     * index/2, and odd slots take the spectrum drawn by message 106.
     */
    private final ArrayList<LineChart> charts = new ArrayList<>();
    /**
     * Running x offset for live plotting; onDataReceived adds one packet's per-channel sample
     * count after each packet, and message 104 resets it to 0.
     */
    private int sampleIndex = 0;
    /**
     * Seconds still to be fetched again; requestMissingSamples fills it, and each command-16
     * SampleTask polls one value into the request timestamp.
     */
    private final Queue<Long> pendingSeconds = new LinkedList<>();
    /**
     * Maps channel id to a map from second index to scaled samples. A second received twice keeps
     * the later array, and buildSamplePoint joins seconds 0 to sampleCount-1 from it.
     */
    private final Hashtable<Long, HashMap<Long, Float[]>> channelSamples = new Hashtable<>();
    /**
     * A single thread, so sample blocks handed over by message 15 are parsed one at a time, in
     * arrival order, off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SamplePointData samplePoint = null;
    List<ChannelDef> enabledChannels = new ArrayList<>();
    int defaultCount = 30;
    private PointDef pointDef;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private ImageView decreaseButton = null;
    private ImageView addButton = null;
    /**
     * Upper bound of the seconds counter; initViews replaces 120 with a value derived from channel
     * count and sample frequency when a current point exists.
     */
    int maxCount = 120;
    int minCount = 1;
    private TextView fftLenText = null;
    private TextView fftLenName = null;
    private Integer selectedFftIndex = 0;
    /**
     * FFT length in points; the transform itself runs over fftLen * 2 samples, so fftLen is cut
     * back whenever the waveform holds fewer than that.
     */
    private int fftLen = 512;
    /**
     * Length of the last loaded waveform, set by message 106; it caps fftLen and sizes the FFT
     * length options.
     */
    private int sampleLen = 1024;
    ProgressBar progressBar = null;
    View seekbarLayout = null;
    View powerTable = null;
    View progressLayout = null;
    /**
     * Seconds shown in runtimeText; timerTask adds one per tick while in state 1, and message 104
     * resets it.
     */
    long elapsedSeconds = 0;
    /**
     * Time in milliseconds of the last packet or of the start command; timerTask ends sampling
     * once more than 5000 ms pass without an update.
     */
    private long lastDataTime;
    //0-idle,1-sampling,2-sampled,3-saved or loaded
    int state = 0;

    /**
     * Runs on the executor when a final (0xAA) block arrives, with that block's second index as
     * sc. It collects each second below sc that any channel lacks. Example: sc 3, channel A
     * holding seconds 0 and 2 and channel B holding 0 to 2 gives pending {1}. With gaps, a
     * command-16 SampleTask fetches them one by one through message 16; with none, the UI moves to
     * state 2 and the point is built here. An empty channelSamples counts as nothing missing.
     */
    private void requestMissingSamples(long sc) {
        // Replaces the running maximum, so buildSamplePoint later reads exactly seconds 0 to sc-1.
        sampleCount = sc;
        pendingSeconds.clear();
        HashSet<Long> secondsToFetch = new HashSet<>();
        for (long s = 0; s < sc; s+=1) {
            final long seconds = s;
            channelSamples.entrySet().forEach(entry ->  {
                if (!entry.getValue().containsKey(seconds)) {
                    secondsToFetch.add(seconds);
                }
            });
        }
        if (!secondsToFetch.isEmpty()) {
            pendingSeconds.addAll(secondsToFetch);
            SampleTask snapTask = new SampleTask(handler, GsViewActivity.this,
                    SessionManager.getInstance().getMainPage().getDeviceManager(), 15, true);
            snapTask.executeOnExecutor(ExecutorHolder.getSingleExecutor(), String.valueOf(16));
        } else {
            // The state change is posted because this runs on the executor thread;
            // buildSamplePoint posts its own UI work.
            handler.post(()->{
                state = 2;
                updateUiForState();
            });
            buildSamplePoint();
        }

    }

    /**
     * Shows the stored default seconds and moves the seek bar to match; onCreate calls it only
     * after seekBar has been looked up.
     */
    private void updateCountDisplay() {
        String countStr = String.valueOf(defaultCount);
        valueText.setText(countStr);
        unitText.setText(StringResourceIds.seconds);
        setSeekProgress(defaultCount);
    }

    /**
     * Reads the number currently shown rather than a field, adds delta and clamps the result to
     * minCount..maxCount. Example: with maxCount 132 and text 131, two +1 steps give 132 and then
     * 132 again. The text must hold a plain integer, or parseInt throws.
     */
    private void stepCount(int delta) {
        String current = valueText.getText().toString();
        int next = Integer.parseInt(current) + delta;
        if (next > maxCount)
            next = maxCount;
        else if (next < minCount)
            next = minCount;
        String newCount = String.valueOf(next);
        valueText.setText(newCount);
        setSeekProgress(next);
    }

    /**
     * Appends an axis letter for direction 1 to 3, a measure word for type 1 to 3, and then the
     * unit; any other code adds nothing for that part. Example: direction 1, type 2 and unit mm/s
     * give "X 速度 mm/s".
     */
    private CharSequence buildChannelLabel(int dir, int type, String unit) {
        String label = "";
        switch (dir) {
            case 1:
                label += "X";
                break;
            case 2:
                label += "Y";
                break;
            case 3:
                label += "Z";
                break;
        }
        switch (type) {
            case 1:
                label += " 加速度 ";
                break;
            case 2:
                label += " 速度 ";
                break;
            case 3:
                label += " 位移 ";
                break;
        }
        label += unit;
        return label;
    }

    /**
     * Each run steps once and, while its flag is set, posts a fresh copy 50 ms later, so a held
     * button steps about 20 times a second. upHeld is checked before downHeld. Clearing the flag
     * on release ends the chain at the next run.
     */
    private class RepeatStepRunnable implements Runnable {
        @Override
        public void run() {
            if (upHeld) {
                stepCount(1);
                repeatHandler.postDelayed(new RepeatStepRunnable(), 50);
            } else if (downHeld) {
                stepCount(-1);
                repeatHandler.postDelayed(new RepeatStepRunnable(), 50);
            }
        }
    }

    /**
     * Runs from onCreate and again after an FFT length is picked. With a "data" extra it shows a
     * saved point by posting message 106. Otherwise it starts idle and, for the current point,
     * sets maxCount and shows the wave chart and label row for one to three enabled channels with
     * measure type below 4. fftLenText, fftLenName and the layout fields must already be set.
     */
    private void initViews() {
        charts.clear();
        charts.add(findViewById(ViewIds.line_chart_1));
        charts.add(findViewById(ViewIds.line_chart_1F));
        charts.add(findViewById(ViewIds.line_chart_2));
        charts.add(findViewById(ViewIds.line_chart_2F));
        charts.add(findViewById(ViewIds.line_chart_3));
        charts.add(findViewById(ViewIds.line_chart_3F));

        c desc = new c();
        desc.o("");
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).setDescription(desc);
        }
        fftLenText.setVisibility(View.VISIBLE);
        fftLenName.setVisibility(View.VISIBLE);
        SamplePointData data = (SamplePointData) getIntent().getSerializableExtra("data");
        if (data != null) {
            this.samplePoint = data;
            // Keeps fftLen * 2 within sampleLen by rounding the halved length down to an even
            // multiple of 1024. Example: sampleLen 7000 with fftLen 4096 gives 7000 / 2048,
            // floored to 3, made even to 2, so fftLen becomes 2048. The defaults 1024 and 512
            // change nothing.
            if (sampleLen < fftLen * 2) {
                fftLen = (int) Math.floor(sampleLen / 1024.0 / 2);
                if (fftLen%2 == 1) {
                    fftLen -= 1;
                }
                fftLen *= 1024;
            }
            fftLenText.setText(String.valueOf(fftLen));
            state = 3;
            updateUiForState();

            progressDialog = DialogHelper.showProcessingProgress(this);
            // Posting defers message 106 until this setup has returned; that message also
            // dismisses progressDialog.
            handler.post(() -> {
                        Message msg = new Message();
                        msg.what = 106;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

            );
        } else {
            state = 0;
            updateUiForState();

            this.pointDef = SessionManager.getInstance().getCurrentPoint();
            if (this.pointDef != null) {
                List<ChannelDef> enabledChannels = this.pointDef.getChannelList().stream().filter(p -> p.isEnabled() && p.getMeasureType() < 4).collect(Collectors.toList());
                long channelNum = enabledChannels.size();
                // longest sampling time in seconds for this channel count and sample frequency
                maxCount = (int) ((((0x800000l / (21 + 256l * channelNum)) - 1) * 128) / (long) this.pointDef.getSampleFreq());
                temperatureRaw = 0;
                power = 0;

                TextView seekbar_high_value_in = findViewById(ViewIds.seekbar_high_value_in);
                seekbar_high_value_in.setText(maxCount + "s");

                // Channel slot n uses chart 2n and the X, Y or Z info row in that order; with more
                // than three channels, no chart is shown here.
                switch ((int) channelNum) {
                    case 1:
                        charts.get(0).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longXInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longXName_TextView)).setText(buildChannelLabel(enabledChannels.get(0).getDirection(), enabledChannels.get(0).getChannelType(), enabledChannels.get(0).getUnitName()));
                        break;
                    case 2:
                        charts.get(0).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longXInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longXName_TextView)).setText(buildChannelLabel(enabledChannels.get(0).getDirection(), enabledChannels.get(0).getChannelType(), enabledChannels.get(0).getUnitName()));
                        charts.get(2).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longYInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longYName_TextView)).setText(buildChannelLabel(enabledChannels.get(1).getDirection(), enabledChannels.get(1).getChannelType(), enabledChannels.get(1).getUnitName()));
                        break;
                    case 3:
                        charts.get(0).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longXInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longXName_TextView)).setText(buildChannelLabel(enabledChannels.get(0).getDirection(), enabledChannels.get(0).getChannelType(), enabledChannels.get(0).getUnitName()));
                        charts.get(2).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longYInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longYName_TextView)).setText(buildChannelLabel(enabledChannels.get(1).getDirection(), enabledChannels.get(1).getChannelType(), enabledChannels.get(1).getUnitName()));
                        charts.get(4).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.longZInfoRow).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.longZName_TextView)).setText(buildChannelLabel(enabledChannels.get(2).getDirection(), enabledChannels.get(2).getChannelType(), enabledChannels.get(2).getUnitName()));
                        break;
                }
            }
        }
    }

    /**
     * Finds the option whose text equals the FFT length now shown and keeps its position for the
     * list screen. The option list is built for that length, cut down to the largest 1024 multiple
     * whose double fits sampleLen. If no option matches, the previous index stays.
     */
    private void selectFftIndex(int titName) {
        if (titName == StringResourceIds.fftLen) {
            String fftLen = fftLenText.getText().toString();
            int fl = Integer.parseInt(fftLen);
            if (sampleLen < fl * 2) {
                fl = (int) Math.floor(sampleLen / 1024.0 / 2) * 1024;
            }
            List<String> items = AppSettings.getPacketSizeOptions(fl);
            for (int i = 0; i < items.size(); i++) {
                if (fftLen.equals(items.get(i))) {
                    selectedFftIndex = i;
                }
            }
        }
    }

    /**
     * Builds a new SamplePointData for pointDef from the collected seconds. It is reached from
     * message 16 or timerTask on the main thread, and from requestMissingSamples on the executor,
     * so chart updates and the dialog are posted. It returns early when no second index was seen.
     * It removes the pending timerTask first, so the 5-second timeout cannot build a second time.
     */
    private void buildSamplePoint() {
        if (sampleCount == 0) {
            return;
        }
        handler.post(()->{
            progressDialog = DialogHelper.showProcessingProgress(GsViewActivity.this);
        });
        StringBuilder displayValue = new StringBuilder();
        this.handler.removeCallbacks(timerTask);
        this.samplePoint = new SamplePointData();
        samplePoint.setPathId(pointDef.getPathId());
        samplePoint.setPointId(Math.toIntExact(pointDef.getId()));

        samplePoint.setSampleTime(new Date());

        samplePoint.setSampleFreq(pointDef.getSampleFreq());
        samplePoint.setRpm(pointDef.getRpm());
        samplePoint.setHasWave(1);

        samplePoint.setPower(this.power);
        samplePoint.setFileVersion(16);
        // Keeps enabled, sample-enabled channels of every measure type. Those of type 4 or above
        // get the temperature as their amplitude and have no trend or chart.
        enabledChannels = this.pointDef.getChannelList().stream().filter(cd -> cd.isEnabled() && cd.isSampleEnable()).collect(Collectors.toList());
        for (int i = 0; i < enabledChannels.size(); i++) {
            ChannelDef cd = enabledChannels.get(i);
            SampleChannelData pchd = new SampleChannelData();
            pchd.setCalParams(cd.getCalParams());
            pchd.setUnitName(cd.getUnitName());
            pchd.setChannelId((int) cd.getId());

            pchd.setDirection(cd.getDirection());
            pchd.setChannelType(cd.getChannelType());
            pchd.setMeasureType(cd.getMeasureType());
            pchd.setEnabled(cd.isEnabled());
            if (cd.getMeasureType() < 4) {

                SampleChannelTrend pchst = new SampleChannelTrend(Math.toIntExact(cd.getId()));
                pchd.setEnabled(true);
                List<Float> channelSample = new ArrayList<>();
                HashMap<Long, Float[]> cs = channelSamples.get(cd.getId());
                // Seconds are joined in ascending order. A second missing for this channel is
                // skipped, so the trend may be shorter than sampleCount times the per-second
                // length.
                for (long s = 0; s < sampleCount; s++) {
                    Float[] sample = cs.get(s);
                    if (sample != null) {
                        channelSample.addAll(Arrays.asList(sample));
                    }
                }
                // The amplitude is the largest scaled sample of the whole run.
                pchd.setAmp(channelSample.stream().max(Float::compare).get());

                pchst.initData(channelSample.size());
                for (int j = 0; j < channelSample.size(); j++) {
                    pchst.getM_pflSampleDataTCH()[j] = channelSample.get(j);
                }
                pchd.setVarA(cd.getCalRrms());
                pchd.setVarB(cd.getCalRpk());
                // Channel i redraws wave chart 2i with its complete trend, starting from x 0.
                final int seq = i * 2;
                handler.post(() -> {
                    LineChart chart = charts.get(seq);


                    if (chart != null) {
                        List<e_2> ds = chart.getLineData().h();
                        l dataSet = (l) ds.get(0);
                        dataSet.J0(Color.WHITE);
                        dataSet.S0();

                        for (int j = 0; j < pchst.getM_pflSampleDataTCH().length; j++) {
                            dataSet.O0(new j(j, pchst.getM_pflSampleDataTCH()[j]));
                        }
                        dataSet.H0();
                        chart.getLineData().t();
                        chart.x();
                        chart.invalidate();
                    }
                });
                // Each channel with a trend overwrites the sample length, so the last such
                // channel's trend length is the one kept.
                samplePoint.setKeySpeed(pointDef.getKeyNum());
                samplePoint.setSampleLen(pchst.getM_pflSampleDataTCH().length);
                samplePoint.getChannelTrendList().add(pchst);
            } else {
                // Temperature is kept in degrees here: raw tenths divided by 10.
                pchd.setAmp(this.temperatureRaw / 10f);
            }
            // Produces text such as "X:1.23 Y:0.50 ", one entry per channel with a trailing space.
            displayValue.append(cd.getStrDirection());
            displayValue.append(":");
            displayValue.append(String.format("%.2f", pchd.getAmp()));
            displayValue.append(" ");
            samplePoint.getChannelDataList().add(pchd);
        }

        samplePoint.setDisplayValue(displayValue.toString());
        Log.i("parseData", "channelDataList size:" + samplePoint.getChannelDataList().size());
        // This post is queued after the one that created the dialog, so the dialog exists by the
        // time it is dismissed.
        handler.post(()-> progressDialog.dismiss());
    }

    /**
     * Parses a calibration block (type 0xBB) on the main thread. Channel i's six little-endian
     * shorts sit at 6 + i*12, and parsing stops at the first block that would pass the limit. It
     * sets the baseline and the peak and RMS ratios that parseChannelSamples divides by, then
     * reads the temperature and voltage trailer.
     */
    private void parseCalibration(ByteBuffer receiveBuffer) {
        receiveBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<ChannelDef> channels = this.pointDef.getChannelList()
                .stream().filter(cd -> cd.isEnabled() && cd.isSampleEnable() && cd.getMeasureType() < 4).collect(Collectors.toList());
        for (int i = 0; i < channels.size(); i++) {
            ChannelDef cd = channels.get(i);
            if (6 + (i + 1) * 12 > receiveBuffer.limit()) {
                break;
            }
            int[] calValue = new int[6];
            for (int j = 0; j < 6; j++) {
                // getShort is signed, so raw words of 0x8000 and above become negative values
                // here.
                calValue[j] = receiveBuffer.getShort(6 + i * 12 + j * 2);
            }
            //通道类型3：值>=0x800时减去0x800并乘1000
            if (cd.getChannelType() == 3 && calValue[5] >= 0x800) {
                // Example: 0x805 becomes 1000 * 5 = 5000.
                calValue[5] = 1000 * (calValue[5] - 0x800);
            }

            String calParams = calValue[0] + "," + calValue[1] + "," + calValue[2] + "," + calValue[3] + "," + calValue[4] + "," + calValue[5];
            // Only a positive full-scale value produces ratios. Otherwise the channel keeps its
            // earlier ratios and its params string is tagged ":Invalid".
            if (calValue[5] > 0) {

                float calPk = calValue[5];
                float calRms = calValue[5];
                float unPk = 0.3f;
                float unRms = 1.0f;
                // Sets reference values per measure type. Type 1 halves full scale for peak and
                // takes 0.707 of that for RMS, with units 50 and 35.35. Type 2 takes 0.707 of full
                // scale for RMS. Type 3 multiplies full scale by 1.414 for peak. Other types use
                // full scale for both.
                switch (cd.getMeasureType()) {
                    case 1:
                        calPk = (float) (calValue[5] * 0.5);
                        calRms = (float) (calPk * 0.707);
                        unPk = (float) (100f * 0.5);
                        unRms = (float) (unPk * 0.707);
                        break;
                    case 2:
                        calRms = (float) (calPk * 0.707);
                        unRms = (float) (0.3f * 0.707);
                        break;
                    case 3:
                        calPk = (float) (calRms * 1.414);
                        unPk = (float) (1.0f * 1.414);
                        break;
                }
                // Example for type 2: full scale 1000, peak count 500 and RMS count 350 give calPk
                // 1000, calRms 707, rpk 0.5 and rrms about 0.495.
                float rpk = (calValue[3]) * 1.0f / calPk;
                float rrms = (calValue[4]) * 1.0f / calRms;
                float pk2 = calValue[3] * unPk / calPk;
                float rpk2 = (pk2 - calValue[0]) / unPk;
                float rms2 = calValue[4] * unRms / calRms;
                float rrms2 = (rms2 - calValue[2]) / unRms;

                // A zero ratio would make parseChannelSamples divide by zero, so it is set to 1
                // and the params string is tagged ";Invalid".
                if (rrms == 0) {
                    calParams += ";Invalid";
                    rrms = 1;
                }
                if (rpk == 0) {
                    calParams += ";Invalid";
                    rpk = 1;
                }
                cd.setCalBaseline(calValue[1]);
                cd.setCalRpk(rpk);
                cd.setCalRrms(rrms);
                cd.setCalPk0(calValue[0]);
                cd.setCalRms0(calValue[2]);
                cd.setCalPk2(pk2);
                cd.setCalRpk2(rpk2);
                cd.setCalRms2(rms2);
                cd.setCalRrms2(rrms2);
                cd.setCalParams(calParams);
            } else {
                cd.setCalParams(calParams + ":Invalid");
            }
        }

        // Restored to big-endian because callers read the header fields that way. The trailer
        // bytes below are joined low byte first by hand, so this order does not affect them.
        receiveBuffer.order(ByteOrder.BIG_ENDIAN);

        // The trailer layout is chosen by offset % 12. Remainder 4 carries temperature then
        // voltage, and remainder 2 carries voltage only. Either starts right after the channel
        // blocks (6 + 12 per channel), so at offset + 2 or offset + 4.
        int offset = receiveBuffer.getShort(4) - 4 * 20;
        if (offset % 12 == 4 && offset + 8 <= receiveBuffer.limit()) {
            byte tempA = receiveBuffer.get(offset + 2);
            byte tempB = receiveBuffer.get(offset + 3);
            byte voltA = receiveBuffer.get(offset + 4);
            byte voltB = receiveBuffer.get(offset + 5);
            // Example: tempA 0x2C and tempB 0x01 give 0x012C = 300, shown as 30.0 ℃.
            this.temperatureRaw = (short) (((tempB & 0x00FF) << 8) + (tempA & 0x00FF));
            this.power = (short) (((voltB & 0x00FF) << 8) + (voltA & 0x00FF));
            showTemperature(this.temperatureRaw);
        } else if (offset % 12 == 2 && offset + 6 <= receiveBuffer.limit()) {
            byte voltA = receiveBuffer.get(offset + 4);
            byte voltB = receiveBuffer.get(offset + 5);
            this.power = (short) (((voltB & 0x00FF) << 8) + (voltA & 0x00FF));
        }
        // Power is shown even when neither trailer layout matched, in which case the previous
        // reading is displayed.
        showPower(this.power);
    }

    /**
     * Highest second index seen in packet headers; buildSamplePoint reads seconds 0 up to one
     * below it and does nothing while it is 0.
     */
    private long sampleCount = 0;

    /**
     * Handles one sample block. Header byte 1 is the block type, the big-endian short at 2 is the
     * second index, and the short at 4 is the payload length after a 6-byte header. It is
     * synchronized because message 15 runs it on the executor while message 16 runs it on the main
     * thread. Packets that are too short, or whose length runs past the buffer, are dropped before
     * any state changes.
     */
    private synchronized void onDataReceived(ByteBuffer receiveBuffer) {
        if (receiveBuffer == null || receiveBuffer.capacity() < 6) {
            return;
        }
        int dataLen = receiveBuffer.getShort(4);
        if (dataLen < 0 || dataLen + 6 > receiveBuffer.capacity()) {
            Log.w("onDataReceived", "invalid data length: " + dataLen);
            return;
        }
        sampleCount = receiveBuffer.getShort(2) > sampleCount ? receiveBuffer.getShort(2) : sampleCount;
        lastDataTime = System.currentTimeMillis();
        // Bounds later absolute reads to this packet's header plus payload.
        receiveBuffer.limit(receiveBuffer.getShort(4) + 6);
        List<Float[]> channelDatas = parseChannelSamples(receiveBuffer);
        for (int i = 0; i < channelDatas.size(); i++) {
            Float[] chl = channelDatas.get(i);
            LineChart chart = charts.get(i * 2);
            // Copied because sampleIndex advances before the posted task runs.
            final int baseIndex = sampleIndex;
            handler.post(() -> {
                if (chart.getLineData() == null) {
                    setupChart(chart, getString(StringResourceIds.wave));
                }
                List<e_2> ds = chart.getLineData().h();
                l dataSet = (l) ds.get(0);
                // Every 128 x positions form a band, and sc runs 0 to 9 over ten bands. Example:
                // baseIndex 0 to 127 gives 0, 128 to 255 gives 1, and 1280 gives 0 again. S0 is
                // called only in band 1, and the chart is redrawn only in band 0.
                int sc = (baseIndex / 128) % 10;
                if (sc == 1) {
                    dataSet.S0();
                }
                for (int j = 0; j < chl.length; j++) {
                    dataSet.O0(new j(baseIndex + j, chl[j]));
                }
                dataSet.J0(Color.WHITE);
                dataSet.H0();
                chart.getLineData().t();
                if (sc == 0) {
                    chart.x();
                    chart.invalidate();
                }
            });
            // sampleIndex advances once per packet, by the first channel's count, after every
            // channel has been queued.
            if (i == channelDatas.size() - 1) {
                sampleIndex += channelDatas.get(0).length;
            }
        }
        // parseChannelSamples left the buffer little-endian, but the second index must be read
        // big-endian again.
        receiveBuffer.order(ByteOrder.BIG_ENDIAN);
        if (receiveBuffer.get(1) == (byte) 0xAA) {
            requestMissingSamples(receiveBuffer.getShort(2));
        }
    }

    /**
     * Splits the payload evenly among the enabled, sample-enabled channels with measure type below
     * 4, in channel-list order. Example: payload 768 and three channels give 256 bytes, or 128
     * little-endian shorts, each, with channel i starting at 6 + i*256. Each value has the
     * baseline subtracted and is divided by the peak ratio for types 1 and 2 or by the RMS ratio
     * for type 3. It is then stored under the channel id and second. The buffer is left
     * little-endian.
     */
    private List<Float[]> parseChannelSamples(ByteBuffer receiveBuffer) {
        // Read before the switch to little-endian below, while the buffer is still big-endian.
        Long seconds = (long) receiveBuffer.getShort(2);
        enabledChannels = this.pointDef.getChannelList().stream()
                .filter(cd -> cd.isEnabled() && cd.isSampleEnable() && cd.getMeasureType() < 4).collect(Collectors.toList());
        if (enabledChannels.isEmpty()) {
            return new ArrayList<>();
        }
        // Integer division: bytes left over after the even split are ignored, and an odd
        // channelBytes loses its last byte.
        int channelBytes = receiveBuffer.getShort(4) / enabledChannels.size();
        receiveBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<Float[]> channelDatas = new ArrayList<>();
        for (int i = 0; i < enabledChannels.size(); i++) {
            ChannelDef cd = enabledChannels.get(i);
            int count = channelBytes / 2;
            Float[] values = new Float[count];
            for (int j = 0; j < count; j++) {
                values[j] = (float) (receiveBuffer.getShort(6 + i * channelBytes + j * 2) - cd.getCalBaseline());
            }
            int measureType = cd.getMeasureType();
            if (measureType == 1 || measureType == 2) {
                for (int j = 0; j < count; j++) {
                    values[j] = values[j] / cd.getCalRpk();
                }
            } else if (measureType == 3) {
                for (int j = 0; j < count; j++) {
                    values[j] = values[j] / cd.getCalRrms();
                }
            }
            if (channelSamples.get(cd.getId()) == null) {
                channelSamples.put(cd.getId(), new HashMap<>());
            }
            channelSamples.get(cd.getId()).put(seconds, values);
            channelDatas.add(values);
        }
        return channelDatas;
    }

    /**
     * Dispatches on the main thread for the codes below: device packets (15, 16), run reset (104),
     * reloading a saved point (106), save and upload results (1019, 1003), and connection toasts.
     * Runnables posted to it, such as timerTask, run on the same thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 -> Toast.makeText(GsViewActivity.this, "采集成功", Toast.LENGTH_SHORT).show();
                // Reports a result string. Text starting "Error:" is shown as is, "true" reports
                // upload success, any other text is treated as a file path to report and
                // media-scan, and null reports an export error.
                case 1003 -> {
                    progressDialog.dismiss();
                    String result = (String) msg.obj;
                    if (result != null && result.startsWith("Error:")) {
                        DialogHelper.showAlert(getString(StringResourceIds.tips), result, GsViewActivity.this);
                    } else if (result != null && result.equals("true")) {
                        DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.upload_success, GsViewActivity.this);
                    } else if (result != null) {
                        DialogHelper.showAlert(getString(StringResourceIds.tips), getString(StringResourceIds.export_success, result), GsViewActivity.this);
                        BaseUIUtil.scanFile(GsViewActivity.this, result);
                    } else {
                        DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.export_error, GsViewActivity.this);
                    }
                }
                // Reports a save. A non-null path means success and moves to state 3, so the title
                // button uploads next; the path "none" skips the media scan. onSave sends this
                // code with no object when the database insert returns no id.
                case 1019 -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String path = (String) msg.obj;
                    if (path != null) {
                        DialogHelper.showAlertFromRes(StringResourceIds.tips, StringResourceIds.save_success, GsViewActivity.this);
                        if (!path.equalsIgnoreCase("none")) {
                            BaseUIUtil.scanFile(GsViewActivity.this, path);
                        }
                        state = 3;
                        updateUiForState();
                    } else {
                        DialogHelper.showAlertFromRes(StringResourceIds.alert, StringResourceIds.save_error, GsViewActivity.this);
                    }
                }
                case 15 -> {
                    ByteBuffer receiveBuffer = (ByteBuffer) msg.obj;
                    if (receiveBuffer != null) {
                        // Blocks are read over the whole backing array, whatever position and
                        // limit the buffer arrived with.
                        receiveBuffer.position(0);
                        receiveBuffer.limit(receiveBuffer.array().length);
                        byte blockType = receiveBuffer.get(1);
                        switch (blockType) {
                            // A data block marks sampling and advances the progress bar, whose
                            // maximum was set to the chosen seconds. At the maximum it wraps back
                            // to 1, so the bar cycles rather than stops.
                            case (byte) 0x00:
                                state = 1;
                                executor.submit(() -> onDataReceived(receiveBuffer));
                                progressBar.setProgress(progressBar.getProgress() + 1);
                                if (progressBar.getProgress() >= progressBar.getMax()) {
                                    progressBar.setProgress(1);
                                }
                                break;
                            // A final block fills the bar; onDataReceived then checks for missing
                            // seconds.
                            case (byte) 0xAA:
                                executor.submit(() -> onDataReceived(receiveBuffer));
                                progressBar.setProgress(progressBar.getMax());
                                break;
                            // Calibration is parsed here on the main thread rather than on the
                            // executor.
                            case (byte) 0xBB:
                                parseCalibration(receiveBuffer);
                                break;

                        }

                    } else {
                        Log.i("handleMessage", "msg.obj is NULL===");
                    }
                }
                // Reply to a single-second request, parsed on the main thread. The next pending
                // second is then requested, or, when none remain, the point is built and the UI
                // moves to state 2.
                case 16 -> {
                    ByteBuffer receiveBuffer = (ByteBuffer) msg.obj;
                    onDataReceived(receiveBuffer);
                    if (!pendingSeconds.isEmpty()) {
                        new SampleTask(handler, GsViewActivity.this,
                                SessionManager.getInstance().getMainPage().getDeviceManager(), 15, true)
                                .executeOnExecutor(ExecutorHolder.getSingleExecutor(), String.valueOf(16));
                    } else {
                        ((Button) findViewById(ViewIds.startBtn)).setText(StringResourceIds.start);
                        buildSamplePoint();
                        state = 2;
                        updateUiForState();
                    }
                }
                case 100 -> ((Button) findViewById(ViewIds.startBtn)).setText(StringResourceIds.start);
                case 103 -> Toast.makeText(GsViewActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                case 102 -> Toast.makeText(GsViewActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                case 101 -> Toast.makeText(GsViewActivity.this, "连接中...", Toast.LENGTH_SHORT).show();
                case 105 -> Toast.makeText(GsViewActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                // Sent at the start of each new run: x positions, stored seconds and the runtime
                // counter restart at 0.
                case 104 -> {
                    charts.forEach(chart -> {
                        if (chart.getLineData() != null) {
                            chart.j();
                        }
                    });

                    sampleIndex = 0;
                    // Clearing here keeps buildSamplePoint from mixing seconds from different
                    // runs.
                    channelSamples.clear();
                    sampleCount = 0;
                    elapsedSeconds = 0;
                }
                // Draws a saved point. For channel i with measure type below 4, the wave goes to
                // chart 2i and its spectrum to chart 2i+1, and slots 0 to 2 also show the X, Y or
                // Z label row; other channels only update the temperature. Trend i is read by the
                // channel's position, so the trend list and channel list must line up.
                case 106 -> {
                    TextView tv = findViewById(ViewIds.fftLen_TextView);
                    tv.setVisibility(View.VISIBLE);
                    SamplePointData data = (SamplePointData) msg.obj;
                    if (data != null) {
                        showPower(data.getPower());

                        SampleDataUtil.loadWaveData(GsViewActivity.this, data, true);
                        for (int i = 0; i < data.getChannelDataList().size(); i++) {
                            if (data.getChannelDataList().get(i).getMeasureType() < 4) {
                                LineChart chart = charts.get(i * 2);
                                if (chart.getLineData() == null) {
                                    setupChart(chart, getString(StringResourceIds.wave));
                                }
                                chart.setVisibility(View.VISIBLE);
                                switch (i) {
                                    case 0:
                                        findViewById(ViewIds.longXInfoRow).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(ViewIds.longXName_TextView)).setText(buildChannelLabel(data.getChannelDataList().get(i).getDirection(), data.getChannelDataList().get(i).getChannelType(), data.getChannelDataList().get(i).getUnitName()));
                                        break;
                                    case 1:
                                        findViewById(ViewIds.longYInfoRow).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(ViewIds.longYName_TextView)).setText(buildChannelLabel(data.getChannelDataList().get(i).getDirection(), data.getChannelDataList().get(i).getChannelType(), data.getChannelDataList().get(i).getUnitName()));
                                        break;
                                    case 2:
                                        findViewById(ViewIds.longZInfoRow).setVisibility(View.VISIBLE);
                                        ((TextView) findViewById(ViewIds.longZName_TextView)).setText(buildChannelLabel(data.getChannelDataList().get(i).getDirection(), data.getChannelDataList().get(i).getChannelType(), data.getChannelDataList().get(i).getUnitName()));
                                        break;
                                }
                                List<e_2> ds = chart.getLineData().h();
                                l dataSet = (l) ds.get(0);
                                dataSet.J0(Color.WHITE);
                                dataSet.S0();
                                float[] chanelData = data.getChannelTrendList().get(i).getM_pflSampleDataTCH();
                                for (int j = 0; j < chanelData.length; j++) {
                                    dataSet.O0(new j(j, chanelData[j]));
                                }
                                dataSet.H0();

                                chart.getLineData().t();
                                chart.x();
                                chart.invalidate();
                                chart.getXChartMin();

                                LineChart chartF = charts.get(i * 2 + 1);
                                if (chartF.getLineData() == null) {
                                    setupChart(chartF, getString(StringResourceIds.fftwave));
                                }
                                chartF.setVisibility(View.VISIBLE);
                                List<e_2> dsF = chartF.getLineData().h();
                                l dataSetF = (l) dsF.get(0);
                                dataSetF.S0();
                                dataSetF.J0(Color.WHITE);
                                // The FFT runs on a clone, and the first fftLen values of that
                                // clone are then plotted.
                                float[] chanelDataF = data.getChannelTrendList().get(i).getM_pflSampleDataTCH().clone();
                                sampleLen = chanelDataF.length;
                                // Example: a 10240-sample wave with fftLen 8192 fails the fit
                                // check (10240 < 16384). 10240 / 2048 is 5, made even to 4, so
                                // fftLen becomes 4096 and the FFT covers 8192 samples.
                                int fl = (int) Math.floor(chanelDataF.length / 1024.0 / 2);
                                if (fl%2 == 1) {
                                    fl -= 1;
                                }
                                if (chanelDataF.length < fftLen * 2) {
                                    fftLen = fl * 1024;
                                }
                                ((TextView) findViewById(ViewIds.fftLen_TextView)).setText(String.valueOf(fftLen));
                                SpectrumUtils.fft(chanelDataF, fftLen * 2, 0, 1);

                                for (int j = 0; j < fftLen; j++) {
                                    dataSetF.O0(new j(j, chanelDataF[j]));
                                }
                                dataSetF.H0();
                                chartF.getLineData().t();
                                chartF.x();
                                chartF.invalidate();
                                chartF.getXChartMin();
                            } else {
                                // The amplitude was stored in degrees, so multiplying by 10
                                // restores tenths for showTemperature.
                                showTemperature((short) Math.round(data.getChannelDataList().get(i).getAmp() * 10));
                            }
                        }
                    }
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Applies the visibility set for the current state without changing it. State 1 shows the
     * progress row and relabels start as stop. State 2 offers save in the title bar. State 3
     * relabels that button as upload and shows the FFT length picker. State 0 shows the seek bar.
     * Any other value changes nothing.
     */
    private void updateUiForState() {
//0-idle,1-sampling,2-sampled,3-saved or loaded
        switch (state) {
            case 1:
                progressLayout.setVisibility(View.VISIBLE);
                seekbarLayout.setVisibility(View.GONE);
                powerTable.setVisibility(View.VISIBLE);
                titleBar.hideSaveButton();
                ((Button) findViewById(ViewIds.startBtn)).setText(StringResourceIds.stop);
                break;
            case 2:
                findViewById(ViewIds.layoutI2).setVisibility(View.VISIBLE);
                fftLenText.setVisibility(View.GONE);
                fftLenName.setVisibility(View.GONE);
                ((Button) findViewById(ViewIds.startBtn)).setText(StringResourceIds.start);
                powerTable.setVisibility(View.VISIBLE);
                titleBar.showSaveButton();
                break;
            case 3:
                findViewById(ViewIds.layoutI2).setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
                fftLenText.setText(String.valueOf(fftLen));
                fftLenText.setVisibility(View.VISIBLE);
                fftLenName.setVisibility(View.VISIBLE);
                titleBar.showSaveButton();
                titleBar.setSaveButtonTitle(StringResourceIds.upload);
                break;
            case 0:
                progressLayout.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.VISIBLE);
                powerTable.setVisibility(View.GONE);
                titleBar.hideSaveButton();
                findViewById(ViewIds.startBtn).setVisibility(View.VISIBLE);
                fftLenText.setVisibility(View.GONE);
                fftLenName.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a chart one empty data set named dataName, with white styling. Every use in this file
     * reads data set 0, so a chart needs this before its first draw; callers run it when
     * getLineData() is null.
     */
    private void setupChart(LineChart lineChart, String dataName) {
        List<j> entries = new ArrayList<>();

        l lineDataSet = new l(entries, dataName);
        lineDataSet.J0(Color.WHITE);
        lineDataSet.X0(0.5f);
        lineDataSet.N(false);
        lineDataSet.Y0(false);
        lineDataSet.Z0(l.a.LINEAR);
        lineDataSet.W0(false);
        lineDataSet.I(Color.WHITE);
        lineChart.getXAxis().U(i_2.a.BOTTOM);
        lineChart.getXAxis().h(Color.WHITE);
        lineChart.getDescription().h(Color.WHITE);
        lineChart.getAxisLeft().h(Color.WHITE);
        lineChart.getAxisRight().g(false);
        k linedata = new k(lineDataSet);

        lineChart.setData(linedata);
        lineChart.getLegend().h(Color.WHITE);

    }


    /**
     * Opens the FFT length option list with request code 32, and the choice returns in
     * onActivityResult. The options depend on the loaded wave length: halved, counted in 1024s and
     * made even, so 10240 samples give 4.
     */
    private void openEditDialog(int titName, String content) {
        double fl = sampleLen;
        fl = (int)Math.floor(fl / 1024.0 / 2);
        if (fl%2 == 1) {
            fl -= 1;
        }
        ArrayList<String> packetSizeList = AppSettings.getPacketSizeOptions((int) fl);
        selectFftIndex(StringResourceIds.fftLen);
        Intent itemListIntent = new Intent(this, ContentListEditActivity.class);
        itemListIntent.putExtra("resId", titName);
        itemListIntent.putExtra("contentList", packetSizeList);
        itemListIntent.putExtra("selIndex", selectedFftIndex);
        itemListIntent.putExtra("selLen",content);
        startActivityForResult(itemListIntent, 32);
        overridePendingTransition(AnimRes.right_in, AnimRes.left_out);
    }

    private void showPower(short raw) {
        TextView powerName = findViewById(ViewIds.power_name);
        TextView powerValue = findViewById(ViewIds.power_value);
        // Example: a raw value of 370 shows as 3.7 V.
        String powerStr = String.valueOf(raw / 100f);
        powerName.setText(getString(StringResourceIds.power) + ":");
        powerValue.setText(powerStr + " V");
    }

    private void showTemperature(short raw) {
        TextView tempName = findViewById(ViewIds.temp_name);
        TextView tempValue = findViewById(ViewIds.temp_value);
        // This shows raw in tenths of a degree. For example, 253 shows 25.3 ℃.
        String temp = String.valueOf(raw / 10f);
        tempName.setText(getString(StringResourceIds.temperature) + ":");
        tempValue.setText(temp + " ℃");
    }

    private void setSeekProgress(int time) {
        seekBar.setProgress(time);
    }

    /**
     * In state 3 this uploads: it saves the counter value and hands the point over through
     * SampleDataUtil.lastData. Otherwise it first saves the point without its wave, then uses the
     * returned id to name the wave file. The description is that name cut at its last dot, so
     * "a.b.dat" gives "a.b", and ProcessDataTask continues from there. A null id sends 1019 with
     * no path, which dismisses the dialog and reports a save error.
     */
    @Override
    public void onSave() {
        progressDialog = DialogHelper.showProcessingProgress(this);
        if (state == 3) {
            AppSettings.setBlastingSeconds(this, Integer.parseInt(valueText.getText().toString()));
            SampleDataUtil.lastData = this.samplePoint;
            new UploadSampleDataTask(handler, this).execute();
        } else {
            String defaultIdStr = SampleDataUtil.saveSamplePointNoWave(SessionManager.getInstance().getDatabaseHelper(), samplePoint);
            if (defaultIdStr != null) {
                long defaultId = Long.parseLong(defaultIdStr);
                samplePoint.setId(defaultId);

                samplePoint.prepareWaveFileName();
                int nameLen = samplePoint.getFileName().lastIndexOf(".");
                String descript = samplePoint.getFileName();
                if (nameLen > -1) {
                    descript = descript.substring(0, nameLen);
                }
                samplePoint.setDescript(descript);
                ProcessDataTask task = new ProcessDataTask(handler, getApplicationContext(), samplePoint, SessionManager.getInstance().getDatabaseHelper());
                task.execute();
            } else {
                handler.sendEmptyMessage(1019);
            }
        }
    }

    private final Handler repeatHandler = new Handler();

    /**
     * Only a sampled run (state 2 with a point) asks before leaving: cancel leaves with
     * RESULT_CANCELED, and OK saves and stays on the screen. In every other case the screen leaves
     * at once with the back transition.
     */
    @Override
    public void onBack() {
        if (state == 2 && samplePoint != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(StringResourceIds.tips));
            builder.setMessage(getString(StringResourceIds.save_confirm));
            builder.setCancelable(true);
            builder.setNegativeButton(StringResourceIds.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GsViewActivity.this.setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
            builder.setPositiveButton(StringResourceIds.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSave();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            finish();
            overridePendingTransition(AnimRes.left_in, AnimRes.right_out);
        }
    }

    /**
     * Handles the FFT length list (request 32). An unparsable value keeps fftLen unchanged and
     * shows a toast, but initViews still runs. For a loaded point, initViews reposts message 106,
     * so the spectrum is redrawn at the current length.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {

            return;
        }
        if (requestCode == 32) {
            Integer rId = (Integer) data.getExtras().get("resId");
            String result = (String) data.getExtras().get("resultTag");
            if (result != null && !result.isEmpty()) {
                try {
                    fftLen = Integer.parseInt(result);
                } catch (Throwable ex) {
                    Toast.makeText(GsViewActivity.this, StringResourceIds.invalid_number_value, Toast.LENGTH_LONG).show();
                }
                try {
                    initViews();
                } catch (Throwable e) {
                    Log.e(GsViewActivity.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Registered only on fftLenText, so any click opens the FFT length list.
     */
    @Override
    public void onClick(View v) {
        openEditDialog(StringResourceIds.fftLen,this.fftLenText.getText().toString());
    }

    /**
     * Fields are looked up before initViews because initViews and updateUiForState use them. The
     * maxCount that initViews computes then becomes the seek bar maximum. The start button toggles
     * by its own text: start saves the seconds, sizes the progress bar and launches a command-15
     * SampleTask, while stop sends command 6 and sets state 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gs_view);

        titleBar = (EditTitleBar) findViewById(ViewIds.content_edit_title_bar);
        titleBar.setListener(this);
        titleBar.setTitle(StringResourceIds.long_sample);
        seekbarLayout = findViewById(ViewIds.layout_seekbar_in);
        powerTable = findViewById(ViewIds.table_power);
        valueText = (TextView) findViewById(ViewIds.textView_value);
        runtimeText = (TextView) findViewById(ViewIds.textView_runtime);
        unitText = (TextView) findViewById(ViewIds.textView_measureUnit);
        addButton = (ImageView) findViewById(ViewIds.addBtn_in);
        decreaseButton = (ImageView) findViewById(ViewIds.decreaseIBtn_in);
        defaultCount = AppSettings.getBlastingSeconds(this);
        fftLenText = (TextView) findViewById(ViewIds.fftLen_TextView);
        fftLenText.setOnClickListener(this);
        fftLenName = (TextView) findViewById(ViewIds.fftLen_name);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        progressLayout = findViewById(ViewIds.layout_progress);

        //0-idle,1-sampling,2-sampled,3-saved or loaded
        state = 0;
        initViews();
        seekBar = (SeekBar) findViewById(ViewIds.seekBar_in);
        seekBar.setMax(maxCount);
        // This value is replaced by updateCountDisplay at the end of onCreate with the stored
        // seconds.
        seekBar.setProgress(20);
        findViewById(ViewIds.startBtn).setOnClickListener((v) -> {
            if (v.getId() == ViewIds.startBtn) {
                Button btn = (Button) v;
                if (btn.getText().equals(getString(StringResourceIds.start))) {
                    int count = Integer.parseInt(valueText.getText().toString());
                    AppSettings.setBlastingSeconds(this, count);
                    btn.setText(getString(StringResourceIds.stop));
                    progressBar.setMax(count);
                    progressBar.setProgress(1);

                    state = 1;
                    runtimeText.setText(StringResourceIds.actMain_msg_device_connecting);
                    updateUiForState();

                    SampleTask snapTask = new SampleTask(handler, GsViewActivity.this,
                            SessionManager.getInstance().getMainPage().getDeviceManager(), 15, true);
                    snapTask.executeOnExecutor(ExecutorHolder.getSingleExecutor(), String.valueOf(15));
                } else {
                    btn.setText(getString(StringResourceIds.start));
                    SendCommandTask stopTask = new SendCommandTask(handler, GsViewActivity.this,
                            SessionManager.getInstance().getMainPage().getDeviceManager(), 6, true);
                    stopTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());
                    state = 2;
                }
            }
        });

        // A long press sets the flag and starts RepeatStepRunnable; returning true keeps it from
        // also counting as a click.
        decreaseButton.setOnLongClickListener(v -> {
            downHeld = true;
            repeatHandler.post(new RepeatStepRunnable());
            return true;
        });

        decreaseButton.setOnClickListener(v -> stepCount(-1));

        // Release or cancel clears the flag, so the repeat chain stops. Returning false leaves
        // click and long-press handling to the view.
        decreaseButton.setOnTouchListener((v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) && this.downHeld) {
                this.downHeld = false;
            }
            return false;
        });

        addButton.setOnLongClickListener(v -> {
            upHeld = true;
            repeatHandler.post(new RepeatStepRunnable());
            return true;
        });
        addButton.setOnClickListener(v -> stepCount(1));
        addButton.setOnTouchListener((v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) && upHeld) {
                upHeld = false;
            }
            return false;
        });
        updateCountDisplay();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags copy the value into the text; when stepCount moves the bar,
                // fromUser is false, so nothing is fed back.
                if (fromUser) {
                    String progressText = String.valueOf(progress);
                    valueText.setText(progressText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("MainActivity", "onStopTrackingTouch");

            }
        });
    }

    /**
     * If a run is still going, judged by the button showing stop, command 6 is sent to the device.
     * Removing timerTask drops its pending 5-second check.
     */
    @Override
    public void onDestroy() {
        this.upHeld = false;
        this.downHeld = false;
        if (((Button) findViewById(ViewIds.startBtn)).getText().equals(getString(StringResourceIds.stop))) {
            SendCommandTask stopTask = new SendCommandTask(handler, GsViewActivity.this,
                    SessionManager.getInstance().getMainPage().getDeviceManager(), 6, true);
            stopTask.executeOnExecutor(ExecutorHolder.getSingleExecutor());
        }
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    /**
     * SampleTask arms it for command 15 to first run one second later, and it then reschedules
     * itself every second on the main thread. Example: last data at 10000 ms and a tick at 15500
     * ms give 5500 > 5000, so sampling ends with a 105 toast, state 2 and buildSamplePoint, and no
     * new tick is posted. Otherwise, the runtime text counts up while in state 1.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // no data for 5 seconds: treat sampling as finished
            if (System.currentTimeMillis() - lastDataTime > 5 * 1000) {
                handler.sendEmptyMessage(105);
                state = 2;
                updateUiForState();
                buildSamplePoint();
            } else {
                if (state == 1) {
                    elapsedSeconds += 1;
                    if (runtimeText != null) {
                        runtimeText.setText(String.valueOf(elapsedSeconds) + " " + getString(StringResourceIds.seconds));
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Sends one device command on the shared executor. With parameter 15 it starts a run: it
     * resets the screen with 104, configures channels with the chosen seconds, connects and
     * reports 102 or 103, then starts streaming and timerTask. With any other parameter, such as
     * 16, it skips setup and requests the next pending second.
     */
    @SuppressLint("StaticFieldLeak")
    private class SampleTask extends SendCommandTask implements ScanController {
        /**
         * Seconds to sample; onPreExecute replaces it with the counter text.
         */
        int count = 30;

        SampleTask(Handler h, Context c, SerialReceiver rp, int cmdId, boolean hasAbort) {
            super(h, c, rp, cmdId, hasAbort);
        }

        /**
         * Waits for the session first. For command 15 it starts the reporter stream if none exists
         * and arms timerTask. For other commands it moves the next pending second into the request
         * timestamp, leaving the timestamp unchanged when the queue is empty. Replies are routed
         * to this screen's handler before the command is sent.
         */
        private void handleResult(int cmdId) {
            session.waitForCommand();
            if (cmdId == 15) {
                if (reporter.getStream() == null && reporter.start(SessionManager.getInstance().getMainPage().getUiHandler())) {
                    reporter.loadIoModes();
                }
                lastDataTime = System.currentTimeMillis();
                // lastDataTime is set just before arming timerTask, so the 5-second window starts
                // now.
                handler.postDelayed(timerTask, 1000);
            } else if (pendingSeconds.peek() != null) {
                session.getNiyaCommandData().timestamp=pendingSeconds.poll();
            }

            reporter.setResultHandler(handler);
            session.beginModbusSession(cmdId);
            session.sendNiyaCommand(reporter.getStream(), cmdId);

        }

        @Override
        protected String doInBackground(String... params) {
            String cmdIdStr;
            if (params.length > 0) {
                cmdIdStr = params[0];
            } else {
                cmdIdStr = String.valueOf(15);
            }
            // session is needed by both branches, since handleResult uses it for every command.
            this.session = reporter.getParser();
            if (cmdIdStr.equals(String.valueOf(15))) {
                // Message 104 clears charts, stored seconds and counters before the new run's data
                // is requested.
                handler.sendEmptyMessage(104);
                SessionManager sessionManager = SessionManager.getInstance();

                MeasureSettings settings = this.session.getNiyaCommandData();

                SampleDataUtil.configureChannels(sessionManager.getCurrentPoint(), settings, false, -1, GsViewActivity.this);

                settings.setSampleCount(count);
                // A cancel seen here returns "stop" before any connection attempt.
                if (cancelled) {
                    return "stop";
                }
                if (!ensureConnected()) {
                    handler.sendEmptyMessage(103);
                    return "error";
                }

                handler.sendEmptyMessage(102);

            }
            int cmdId = Integer.parseInt(cmdIdStr);
            handleResult(cmdId);
            return "success";
        }

        /**
         * Runs on the main thread before doInBackground, which is why valueText can be read here.
         * It clears the cancel flag and registers this task with SessionManager.
         */
        @Override
        public void onPreExecute() {
            cancelled = false;
            SessionManager.getInstance().addListener(this);
            count = Integer.parseInt(valueText.getText().toString());
        }
    }
}
