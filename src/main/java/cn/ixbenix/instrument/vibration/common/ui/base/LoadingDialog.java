/*
 * A progress dialog that shows a countdown. A background thread wakes once a second and posts to a
 * Handler, which advances tick and rewrites the message with cycling dots and the remaining count
 * getMax() - tick. onStart resets the count and starts the thread; onStop stops it.
 */
package cn.ixbenix.instrument.vibration.common.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

public class LoadingDialog extends ProgressDialog {

    String message;
    /**
     * Seconds counted since onStart. The handler caps it at getMax() - 1, so the number shown
     * never falls below 1.
     */
    int tick = 0;
    boolean stopped = false;
    Thread timer;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    /**
     * The dot suffix cycles through four widths, padded to three characters so the number keeps
     * its place. E.g. with a max of 10 and tick 5, the text is the message, ".  " and 5. The whole
     * string is drawn at twice the normal size in one fixed colour.
     */
    private void updateMessage() {
        String msg;
        if (tick % 4 == 0) {
            msg = message + "   " + (getMax() - tick);
        } else if (tick % 4 == 1) {
            msg = message + ".  " + (getMax() - tick);
        } else if (tick % 4 == 2) {
            msg = message + ".. " + (getMax() - tick);
        } else {
            msg = message + "..." + (getMax() - tick);
        }
        SpannableString ss = new SpannableString(msg);
        RelativeSizeSpan span1 = new RelativeSizeSpan(2.0f);
        ss.setSpan(span1, 0, ss.length(), 0);

        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.rgb(32, 178, 170));
        ss.setSpan(span2, 0, ss.length(), 0);
        setMessage(ss);
    }

    @Override
    public void onStart() {
        super.onStart();
        tick = 0;
        stopped = false;
        updateMessage();

        // Created inside onStart, so handleMessage runs on that thread's looper and can update the
        // dialog text from the timer's posts.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (tick < getMax() - 1) {
                    tick++;
                }
                updateMessage();
            }
        };

        timer = new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
                try {
                    // tick never goes past getMax() - 1, so this loop ends only through stopped or
                    // through the interrupt from onStop. The interrupt breaks the sleep with an
                    // exception that is printed.
                    while (tick <= getMax() && !stopped) {
                        Thread.sleep(1000);
                        handler.sendMessage(handler.obtainMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        timer.start();
    }

    @Override
    protected void onStop() {
        // Setting the flag and interrupting ends the timer thread. A later onStart creates a fresh
        // thread with tick reset to 0.
        stopped = true;
        if (timer != null) {
            timer.interrupt();
        }
        super.onStop();
    }
}
