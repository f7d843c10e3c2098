/*
 * Builds the balancing panel. It inflates a single-plane or double-plane layout, chosen from the
 * session's balance type. Its buttons first store a sample stage in SessionManager and then call
 * the BalanceListener. It shows the trial and actual weights of the current point. showData reads
 * the balance parameters of the point's first two channels and writes them as text. It passes each
 * plane's actual angle to setPieAngles, which stores two slice sizes in fields that setupPieChart
 * then draws as a two-slice pie chart for the left or right plane.
 */
package cn.ixbenix.instrument.vibration.common.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.R;
import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.model.BalancePara;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.sample.Complex;

import com.github.mikephil.charting.charts.PieChart;

import g.a.a.a.a.b;
import g.a.a.a.d.h_2;
import g.a.a.a.d.o;
import g.a.a.a.d.p;
import g.a.a.a.d.q;
import g.a.a.a.e.g_2;
import g.a.a.a.j.e_2;

import java.util.ArrayList;

public class BalanceLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The click handlers set up in initViews call these callbacks without a null check, so
     * setListener must be called before the user can tap anything.
     */
    public interface BalanceListener {
        void onCalculate();
        void onBeforeSample();
        void onValidSample();
        void onAfterSample();
        void onTrailWeight(String text, int mode);
        void onRadioChecked(boolean b);
        void onDecomposition();
    };

    PieChart leftChart;
    PieChart rightChart;
    RadioGroup radioGroup;
    private BalanceListener listener;
    /**
     * Read once in initViews. 2 selects the double-plane layout and its right-plane views. 1
     * selects the single-plane layout with the decomposition button. Any other value gets the
     * single layout with neither extra part wired.
     */
    private int mode;

    /**
     * Trial weight and angle of the left plane, from the first channel. The R pair below is looked
     * up only in mode 2 and stays null otherwise.
     */
    TextView qualityTextView = null;
    TextView angleTextView = null;
    TextView qualityRTextView = null;
    TextView angleRTextView = null;

    TextView calculateTextView = null;
    TextView decompositionTextView = null;
    TextView realWeightTextView1 = null;
    TextView realAngleTextView1 = null;
    TextView realWeightTextView2 = null;
    TextView realAngleTextView2 = null;
    TextView beforeWeiSample = null;
    TextView validWeiSample = null;
    TextView afterWeiSample = null;
    TextView afterWeiSampleR = null;

    LinearLayout lineoutButton = null;
    LinearLayout lineoutSigBan = null;
    LinearLayout lineoutCA = null;
    LinearLayout lineoutResult = null;
    LinearLayout layoutValid = null;
    LinearLayout devider11 = null;
    LinearLayout devider12 = null;

    /**
     * One scratch entry list that setupPieChart rebuilds on each call. Each data set takes its own copy.
     */
    private final ArrayList<q> pieEntries = new ArrayList<>();
    /**
     * Slice sizes written by setPieAngles and read by setupPieChart. Both start at 0, and after
     * any setPieAngles call they sum to 360.
     */
    float leftSliceAngle = 0.0f;
    float rightSliceAngle = 0.0f;

    public BalanceLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews();
    }


    /**
     * Builds the set from a copy of pieEntries, so the clear at the start of the next
     * setupPieChart call cannot change entries already handed to a chart. It attaches a colour
     * list joined from five palette arrays plus one extra value.
     */
    private p getPieDataSet() {

        p set = new p(new ArrayList<>(pieEntries), "");

        set.M0(false);
        set.I(Color.WHITE);
        set.Y0(3f);
        set.N0(new e_2(0f, 40f));
        set.X0(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : g.a.a.a.j.a.d)
            colors.add(c);

        for (int c : g.a.a.a.j.a.c)
            colors.add(c);

        for (int c : g.a.a.a.j.a.a)
            colors.add(c);

        for (int c : g.a.a.a.j.a.e)
            colors.add(c);

        for (int c : g.a.a.a.j.a.b)
            colors.add(c);

        colors.add(g.a.a.a.j.a.c());
        set.K0(colors);

        return set;
    }

    /**
     * Turns an actual-weight angle in degrees into the two slice sizes: 0 gives 0 and 360, and any
     * other angle a gives a and 360 - a (e.g. 120 gives 120 and 240). It then redraws only the
     * chart of the given plane, 1 for left and 2 for right. Any other plane number only updates
     * the fields.
     */
    private void setPieAngles(float angle, float data, int system) {

        if (angle == 0) {
            leftSliceAngle = 0;
            rightSliceAngle = 360;
        } else {
            leftSliceAngle = angle;
            rightSliceAngle = 360 - angle;
        }

        switch (system) {
            case 1:
                setupPieChart(leftChart, 1);
                break;
            case 2:
                setupPieChart(rightChart, 2);
                break;
        }
    }

    /**
     * Runs from the constructor, so the session's balance type must already be set when this view
     * is inflated from XML.
     */
    public void initViews() {
        int layoutId;
        mode = SessionManager.getInstance2().getBalanceType();
        if (mode == 2) {
            layoutId = R.layout.balance_double;
        } else {
            layoutId = R.layout.balance_single;
        }

        inflate(getContext(), layoutId, this);
        qualityTextView = (TextView) findViewById(ViewIds.qualityTextView);
        angleTextView = (TextView) findViewById(ViewIds.angleTextView);

        lineoutButton = (LinearLayout) findViewById(ViewIds.lineoutButton);
        LinearLayout layoutButton = (LinearLayout) findViewById(ViewIds.layout_button);
        lineoutSigBan = (LinearLayout) findViewById(ViewIds.lineoutSigBan);

        LinearLayout lineoutT = (LinearLayout) findViewById(ViewIds.lineoutT);
        lineoutResult = (LinearLayout) findViewById(ViewIds.lineoutResult);
        lineoutCA = (LinearLayout) findViewById(ViewIds.lineoutCA);
        layoutValid = (LinearLayout) findViewById(ViewIds.layoutValid);
        realWeightTextView1 = (TextView) findViewById(ViewIds.realWeightTextView1);
        realAngleTextView1 = (TextView) findViewById(ViewIds.realAngleTextView1);
        realWeightTextView2 = (TextView) findViewById(ViewIds.realWeightTextView2);
        realAngleTextView2 = (TextView) findViewById(ViewIds.realAngleTextView2);
        beforeWeiSample = (TextView) findViewById(ViewIds.beforeWeiSample);
        afterWeiSample = (TextView) findViewById(ViewIds.afterWeiSample);
        validWeiSample = (TextView) findViewById(ViewIds.validWeiSample);
        TextView decTextView = (TextView) findViewById(ViewIds.DecTextView);

        // Only mode 1 looks up the decomposition view and hides it at once. In other modes the
        // field stays null.
        if(mode == 1) {
            decompositionTextView = (TextView) findViewById(ViewIds.decompositionTextView);
            decompositionTextView.setVisibility(GONE);
        }
        calculateTextView = (TextView) findViewById(ViewIds.calculateTextView);
        leftChart = (PieChart) findViewById(ViewIds.pieLChart);
        radioGroup = (RadioGroup) findViewById(ViewIds.radiogroup1);
        RadioButton radioButton1 = (RadioButton) findViewById(ViewIds.radiobutton1);
        RadioButton radioButton2 = (RadioButton) findViewById(ViewIds.radiobutton2);

        //双平衡才有的控件
        if(mode == 2) {
            rightChart = (PieChart) findViewById(ViewIds.pieRChart);
            qualityRTextView = (TextView) findViewById(ViewIds.qualityRTextView);
            angleRTextView = (TextView) findViewById(ViewIds.angleRTextView);
            afterWeiSampleR = (TextView) findViewById(ViewIds.afterWeiSampleR);
        }

        devider11 = (LinearLayout) findViewById(ViewIds.devider11);
        devider12 = (LinearLayout) findViewById(ViewIds.devider12);

        // Reports the checked button as a boolean: true for the first radio button, false for the
        // second. Any other id is ignored.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == ViewIds.radiobutton1) {
                listener.onRadioChecked(true);
            } else if (checkedId == ViewIds.radiobutton2) {
                listener.onRadioChecked(false);
            }
        });

        // Each trial field passes its current text plus a string resource id naming that field, so
        // one listener method serves all four fields.
        qualityTextView.setOnClickListener((v) -> {
            CharSequence text = qualityTextView.getText();
            listener.onTrailWeight(text.toString(), StringResourceIds.trail_weight_quality);
        });

        angleTextView.setOnClickListener((v) -> {
            CharSequence text = angleTextView.getText();
            listener.onTrailWeight(text.toString(), StringResourceIds.trail_weight_angle);
        });


        if(mode == 1) { //单平衡

            decompositionTextView.setOnClickListener((v) -> { listener.onDecomposition(); });
        } else if(mode == 2) { //双平衡
            qualityRTextView.setOnClickListener((v) -> {
                CharSequence text = qualityRTextView.getText();
                listener.onTrailWeight(text.toString(), StringResourceIds.right_trail_weight_quality);
            });

            angleRTextView.setOnClickListener((v) -> {
                CharSequence text = angleRTextView.getText();
                listener.onTrailWeight(text.toString(), StringResourceIds.right_trail_weight_angle);
            });

            // Stores stage 2 for the right-plane after-weight sample. The stage is written to the
            // session before the listener runs, so the listener already sees the new stage.
            afterWeiSampleR.setOnClickListener((v) -> {
                SessionManager.getInstance2().setSampleStage(2);
                listener.onAfterSample();
            });
        }

        // The other sample buttons use the same store-then-notify order, with stage 0 here, 1 for
        // the after button and 3 for the valid button.
        beforeWeiSample.setOnClickListener((v) -> {
            SessionManager.getInstance2().setSampleStage(0);
            listener.onBeforeSample();
        });

        afterWeiSample.setOnClickListener((v) -> {
            SessionManager.getInstance2().setSampleStage(1);
            listener.onAfterSample();
        });

        validWeiSample.setOnClickListener((v) -> {
            SessionManager.getInstance2().setSampleStage(3);
            listener.onValidSample();
        });

        calculateTextView.setOnClickListener((v) -> { listener.onCalculate(); });
    }

    public BalanceListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the current point's first two channels even in single-plane mode, so the point must
     * have at least two channels or get(1) throws. Values above zero are printed with two decimals
     * for weights and one for angles, e.g. 3.14159 as "3.14" and 45.67 as "45.7". Zero, negative
     * and NaN values all show as "0". String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    public void showData(Complex c) {
        PointDef point = SessionManager.getInstance2().getCurrentPoint();
        BalancePara para0 = point.getChannelList().get(0).getBalanceP();
        BalancePara para1 = point.getChannelList().get(1).getBalanceP();

        float trailQuality = para0.getTrailWA().getWeight();
        float trailAngle = para0.getTrailWA().getAngle();
        float trailQualityR = para1.getTrailWA().getWeight();
        float trailAngleR = para1.getTrailWA().getAngle();

        float lQuality = para0.getRealWA().getWeight();
        float lAngle = para0.getRealWA().getAngle();
        float rQuality = para1.getRealWA().getWeight();
        float rAngle = para1.getRealWA().getAngle();

        if (trailQuality > 0) {
            qualityTextView.setText(String.format("%.2f", trailQuality));
        } else {
            qualityTextView.setText("0");
        }

        if (trailAngle > 0) {
            angleTextView.setText(String.format("%.1f", trailAngle));
        } else {
            angleTextView.setText("0");
        }

        //显示实际加重饼图及质量和角度
        setPieAngles(lAngle, lQuality, 1);

        if (lQuality > 0) {
            realWeightTextView1.setText(String.format("%.2f", lQuality));
        } else {
            realWeightTextView1.setText("0");
        }
        if (lAngle > 0) {
            realAngleTextView1.setText(String.format("%.1f", lAngle));
        } else {
            realAngleTextView1.setText("0");
        }

        // Right-plane values come from the second channel and are written only in mode 2, where
        // the R views and rightChart exist.
        if(mode == 2) {
            if (trailQualityR > 0) {
                qualityRTextView.setText(String.format("%.2f", trailQualityR));
            } else {
                qualityRTextView.setText("0");
            }

            if (trailAngleR > 0) {
                angleRTextView.setText(String.format("%.1f", trailAngleR));
            } else {
                angleRTextView.setText("0");
            }

            setPieAngles(rAngle, rQuality, 2);
            if (rQuality > 0) {
                realWeightTextView2.setText(String.format("%.2f", rQuality));
            } else {
                realWeightTextView2.setText("0");
            }
            if (rAngle > 0) {
                realAngleTextView2.setText(String.format("%.1f", rAngle));
            } else {
                realAngleTextView2.setText("0");
            }

            if(mode == 1) {
                realWeightTextView2.setText(String.format("%.1f", c.real));
                realAngleTextView2.setText(String.format("%.1f", c.imag));
            }
        }
    }

    /**
     * Takes a View visibility constant and changes only this one section, unlike setVisible.
     */
    public void setLineoutCAVisible(int visible) {
        lineoutCA.setVisibility(visible);
    }

    public void setListener(BalanceListener listener) {
        this.listener = listener;
    }

    /**
     * Applies one View visibility constant (VISIBLE, INVISIBLE or GONE) to the five panel sections
     * and both dividers together.
     */
    public void setVisible(int visible) {
        lineoutButton.setVisibility(visible);
        lineoutSigBan.setVisibility(visible);
        lineoutResult.setVisibility(visible);
        layoutValid.setVisibility(visible);
        lineoutCA.setVisibility(visible);

        devider11.setVisibility(visible);
        devider12.setVisibility(visible);
    }

    /**
     * Rebuilds pieEntries from leftSliceAngle and rightSliceAngle, so setPieAngles must run first
     * or the last stored sizes are drawn. It then styles the chart and sets its centre text from
     * the plane number: 1 for left, 2 for right, empty for any other value. It gives the chart
     * fresh data and invalidates it to redraw.
     */
    public void setupPieChart(PieChart mChart, int system) {

        // Clearing first keeps exactly two entries. Without it, each redraw would add two more
        // slices to the copied list.
        pieEntries.clear();
        pieEntries.add(new q(leftSliceAngle, ""));
        pieEntries.add(new q(rightSliceAngle, ""));

        // Percent values make the slices read as shares of 360, e.g. 90 and 270 show as 25% and
        // 75%.
        mChart.setUsePercentValues(true);
        mChart.getDescription().g(false);
        mChart.y(1, 1, 1, 1);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        String label = "";

        if(system == 1) { //左平面
            label = getContext().getString(StringResourceIds.actual_lweight_pic);
        } else if(system == 2) { //右平面
            label = getContext().getString(StringResourceIds.actual_rweight_pic);
        }

        mChart.setCenterText(label);
        mChart.setCenterTextColor(Color.WHITE);

        // The transparent hole and ring leave only an outer band of slices around the centre
        // label.
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleAlpha(11);
        mChart.setHoleRadius(70f);
        mChart.setTransparentCircleRadius(81f);

        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.h(1400, b.c.EaseInOutQuad);

        g.a.a.a.c.e_2 l = mChart.getLegend();
        l.M(g.a.a.a.c.e_2.g_2.TOP);
        l.K(g.a.a.a.c.e_2.d_2.RIGHT);
        l.L(g.a.a.a.c.e_2.e_3.VERTICAL);
        l.I(false);
        l.N(7f);
        l.O(0f);
        l.k(0f);

        mChart.setEntryLabelColor(Color.GREEN);
        mChart.setEntryLabelTextSize(12f);

        p set = getPieDataSet();

        h_2<g.a.a.a.g.b.h_2> data = new o(set);

        data.v(new g_2());
        data.u(false);
        data.x(11f);
        data.w(Color.BLACK);

        mChart.setData(data);
        mChart.r(null);
        mChart.invalidate();
    }
}
