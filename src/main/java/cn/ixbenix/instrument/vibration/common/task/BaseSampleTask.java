/*
 * Abstract AsyncTask base for sampling jobs that holds the UI handler, the context and the serial
 * receiver. samplePoint converts the latest instrument data into a SamplePointData for one
 * measuring point and posts the outcome to the handler. Which decoder runs depends on sampleType
 * and on whether the session is in extended sampling mode. cancelSampling and abortSampling only
 * set the cancelled flag and never call cancel(), so they do not change isCancelled().
 */
package cn.ixbenix.instrument.vibration.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.comm.MeasureSettings;
import cn.ixbenix.instrument.vibration.common.comm.SerialReceiver;
import cn.ixbenix.instrument.vibration.common.comm.VibrationProtocol;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;

import org.slf4j.Logger;

import java.util.Date;

public abstract class BaseSampleTask extends AsyncTask<String, Void, String> {

	protected boolean finished = false;

	protected boolean cancelled = false;

	/**
	 * Not assigned in this class. In extended mode samplePoint dereferences it for every
	 * sampleType except 8 and 9, so it must be set before that call.
	 */
	protected VibrationProtocol session;
	protected SerialReceiver reporter;
	protected Context context;
	protected Handler handler;

	public BaseSampleTask(Handler handler, Context context, SerialReceiver reporter) {
		this.handler = handler;
		this.context = context;
		this.reporter = reporter;
	}

    public void cancelSampling() {
        cancelled = true;
    }

    @Override
	protected void onCancelled() {
		super.onCancelled();
		 Log.i("BaseSampleTask", "I am canceled.");
	}

	/**
	 * 根据测点定义获取数据
	 */
	protected SamplePointData samplePoint(int sampleType, PointDef pd, int sampleID, boolean last1,
            Logger logger) {
		// Stays null when no branch produces data or when decoding throws.
		SamplePointData pdd = null;
		// Types above 100 read getModbusReceive() instead of a MeasureSettings buffer, and they
		// post the success message whether or not pdd was built.
		if (sampleType > 100) {
            pdd = SampleDataUtil.buildPointFromSignal(SessionManager.getInstance().getUiCallback().getModbusReceive(),
                    pd, sampleID, sampleType, context);
            pd.setLastSampleTime(new Date());
            try {
                Message msg = new Message();
                // 1020 is sent when last1 is true, 1002 otherwise.
                if (last1) {
                    msg.what = 1020;
                } else {
                    msg.what = 1002;
                }
                msg.obj = "success";
                handler.sendMessage(msg);
                Log.i("BaseSampleTask", "send message to UI");
            } catch (Exception err) {
                Log.e("BaseSampleTask", "", err);
            }
        } else {
		    MeasureSettings data = SessionManager.getInstance().getUiCallback().getNiyaData();
		    boolean ready = false;
		    if (SessionManager.getInstance().isExtendedSampling()) {
                // Type 9 builds the point from the MeasureSettings object itself; type 8 decodes
                // its buffer using the current channel index and mode.
                if (sampleType == 9) {
                    pdd = SampleDataUtil.buildPointFromSource(data, pd, sampleID, sampleType, context);
                    ready = true;
                }
                else if (sampleType == 8) {
                    try {
                        pdd = SampleDataUtil.readSample(data.getBuffer(), pd, sampleID, sampleType, context,
                                data.getChannelIndex(), data.getMode());
                    } catch (Exception err) {
                        Log.e("BaseSampleTask", "", err);
                        logger.error("BaseSampleTask", err);
                    }
                    // Set even when readSample threw, so here ready means a read was attempted,
                    // and pdd may still be null.
                    ready = true;
                } else {
                    // 先检查原始数据，有效，再解析
                    if (session.getNiyaData().getBuffer() != null) {
                        try {
                            // Type 12 uses createSampleData; every other type is parsed with the
                            // channel index read again from the UI callback's settings.
                            if (sampleType == 12) {
                                pdd = SampleDataUtil.createSampleData(data.getBuffer(), pd, sampleID, sampleType,
                                        context);
                            } else {
                                // 解析值
                                pdd = SampleDataUtil.parseSamplePoint(data.getBuffer(), pd, sampleID, sampleType,
                                        context, SessionManager.getInstance().getUiCallback().getNiyaData()
                                                .getChannelIndex());
                            }
                        } catch (Exception err) {
                            Log.e("BaseSampleTask", "", err);
                            logger.error("BaseSampleTask", err);
                        }
                        ready = true;
                    } else {
                        logger.error("Invalid measure data");
                        Log.e("BaseSampleTask", "Invalid measure data");
                    }

                }
            } else {
		        // 先检查原始数据，有效，再解析
		        if (data.getBuffer() != null) {
		            pdd = SampleDataUtil.acquireSample(data.getBuffer(), pd, sampleID, sampleType, context);
		            ready = true;
		        } else {
                    logger.error("Invalid measure data");
                    Log.e("BaseSampleTask", "Invalid measure data");
                }
            }
		    // When data is ready, the point's last sample time is stamped and success is posted.
		    // When it is not, failure message 1021 goes out only for the last sample, carrying
		    // sampleType and a string resource id; earlier samples post nothing.
		    if (ready) {
                pd.setLastSampleTime(new Date());
                try {
                    Message msg = new Message();
                    if (last1) {
                        msg.what = 1020;
                    } else {
                        msg.what = 1002;
                    }
                    msg.obj = "success";
                    handler.sendMessage(msg);
                    Log.i("BaseSampleTask", "send message to UI");
                    Log.i("BaseSampleTask", "last alert time:" + pd.getLastAlarmTime());
                    Log.i("BaseSampleTask", "last alert level:" + pd.getLastAlarmStatus());
                } catch (Exception err) {
                    Log.e("BaseSampleTask", "", err);
                }
            } else if (last1) {
                try {
                    Message msg = new Message();
                    msg.what = 1021;
                        msg.obj = new Integer[] { sampleType, StringResourceIds.hart_command_receive_wrong_data };
                    handler.sendMessage(msg);
                    Log.i("BaseSampleTask", "send message to UI");
                } catch (Exception err) {
                    Log.e("BaseSampleTask", "", err);
                }
            }
        }

		
		// The point's bearing id is copied only onto a built result, and only when the id is
		// positive.
		if(pdd!=null&&pd.getBearingID()>0){
			pdd.setBearingID(pd.getBearingID());
		}
		
		return pdd;
	}

	public void abortSampling() {
		cancelled=true;
	}

}
