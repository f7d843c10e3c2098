/*
 * Edits one bearing's model and four characteristic frequencies, and links the stored bearing to
 * the last sampled data and, optionally, to the current measuring point. Each field opens
 * ContentTextEditActivity, and the edited text comes back through onActivityResult, keyed by the
 * resId extra it returns. Saving writes the form to the database by model and stores the resulting
 * id in bearingId; bearingId then decides whether the apply view and the title-bar save button are
 * available. Applying updates both the database rows and the in-memory SamplePointData/PointDef
 * objects, then finishes with RESULT_OK carrying the resId received at launch. The title-bar save
 * action does the reverse: after confirmation it sets the bearing of both the data and the point
 * to -1.
 */
package cn.ixbenix.instrument.vibration.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbenix.instrument.bluetooth.common.ui.EditTitleBar;
import cn.ixbenix.instrument.vibration.common.comm.DialogHelper;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.Bearing;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;
import cn.ixbenix.instrument.vibration.common.sample.SampleDataUtil;
import cn.ixbenix.instrument.vibration.common.ui.base.BaseActivity;

public class BrgParamActivity extends BaseActivity  implements
EditTitleBar.Listener, View.OnClickListener {
	protected EditTitleBar titleBar;
	protected TextView modelText = null;
	protected TextView innerFreqText = null;
	protected TextView outerFreqText = null;
	private TextView rollerFreqText = null;
	protected TextView cageFreqText = null;
	protected CharSequence[] dialogItems;
	/**
	 * Taken from the session singleton when the activity object is constructed; every database
	 * read and write in this screen goes through it.
	 */
	VibrationDatabaseHelper bearingDao = SessionManager.getInstance2().getDatabaseHelper();
	
	 /**
	  * Launch extra echoed back in every RESULT_OK intent so the caller can tell which item this
	  * result answers; 0 when the extra is absent.
	  */
	 int resId = 0;
	 /**
	  * Id of the bearing shown in the form; any value not above 0 means none, which disables the
	  * apply view and hides the save button.
	  */
	 int bearingId = -1;


	

	/**
	 * Three items: index 0 applies to the last data only, index 1 also to the current point, and
	 * index 2 (cancel) falls to the default branch and does nothing.
	 */
	private void showApplyModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResourceIds.choose_apply_mode);
		dialogItems = new CharSequence[] {
				getString(StringResourceIds.brgparam_apply_curdata),
				getString(StringResourceIds.brgparam_apply_curdata_point),
				getString(StringResourceIds.cancel) };

		builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// apply to the current data
				{
					// The form is written again here to obtain the bearing id; the result is sent
					// only when the bearing and the sample both have database ids above 0,
					// otherwise the dialog closes and the activity stays open.
					Bearing brg = readBearingFromForm();
					SamplePointData point = SampleDataUtil.lastData;
					if(brg!=null && brg.getId()>0 && point.getId()>0){
						bearingDao.updateSamplePointBearing(point.getId(), brg.getId(), point.getRpm());
						// Keeps the shared in-memory sample in step with the database row so other
						// screens see the new bearing without reloading.
						point.setBearingID(brg.getId());
						Intent result = new Intent();
						result.putExtra("resId", resId);
						BrgParamActivity.this.setResult(RESULT_OK, result);
						finish();
					}
				}
					break;
				case 1:// apply to the current data and the current point
					
					{
						Bearing brg = readBearingFromForm();
						if(brg!=null && brg.getId()>0){
							SamplePointData point = SampleDataUtil.lastData;
							PointDef ptDef = SessionManager.getInstance2().getCurrentPoint();
							// A sample without a database id skips only the row update; the point
							// is still linked and both in-memory objects are still changed.
							if(point.getId()>0){
								bearingDao.updateSamplePointBearing(point.getId(), brg.getId(), point.getRpm());
							}
							bearingDao.updatePointBearingId(ptDef.getId(), brg.getId());
							
							point.setBearingID(brg.getId());
							ptDef.setBearingID(brg.getId());
							
							Intent result = new Intent();
							result.putExtra("resId", resId);
							BrgParamActivity.this.setResult(RESULT_OK, result);
							finish();
						}
					}

					break;
				default:
					// do nothing
				}
			}
		});

		// finally, create a AlertDialog.
		AlertDialog alert = builder.create();

		// let's show the dialog on the screen.
		alert.show();
	}
	
	/**
	 * Must run after titleBar is assigned; for example, a bearingId of 0 from a missing launch
	 * extra leaves apply disabled and the button hidden.
	 */
	private void updateSaveButtonState(){
		View viewApply = BrgParamActivity.this.findViewById(ViewIds.relatePtCalTextView);
		if(bearingId>0){
			viewApply.setEnabled(true);
			titleBar.showSaveButton();
		}else{
			viewApply.setEnabled(false);
			titleBar.hideSaveButton();
		}
	}
	
	/**
	 * Upserts by model text: an unknown model inserts a new row and uses the returned row id cast
	 * to int, a known model reuses its id and overwrites its frequencies. Changing the model text
	 * therefore creates another bearing rather than renaming the stored one. Also sets bearingId
	 * as a side effect.
	 */
	private Bearing readBearingFromForm(){
		Bearing brg = new Bearing();
		brg.setModel(modelText.getText().toString());
		brg.setInnerFeatureFreq(AppSettings.parseFloatOrZero(innerFreqText.getText().toString()));
		brg.setOuterFeatureFreq(AppSettings.parseFloatOrZero(outerFreqText.getText().toString()));
		brg.setRollerFeatureFreq(AppSettings.parseFloatOrZero(rollerFreqText.getText().toString()));
		brg.setCageFeatureFreq(AppSettings.parseFloatOrZero(cageFreqText.getText().toString()));
		
		// The model text is the lookup key, so two bearings with the same model text share one
		// row.
		Bearing brgExist = bearingDao.queryBearingByModel(modelText.getText().toString());
		if (brgExist == null) {
			brg.setId((int)bearingDao.insertBearing(brg));
		} else {
			brg.setId(brgExist.getId());
			bearingDao.updateBearing(brg);
		}
		bearingId = brg.getId();
		return brg;
	}

	/**
	 * Request code 31 is not checked on return; onActivityResult dispatches only on the resId
	 * extra the editor sends back.
	 */
	private void openContentEditor(int resId, String content) {
		Intent intent = new Intent(BrgParamActivity.this,
				ContentTextEditActivity.class);
		intent.putExtra("resId", resId);
		intent.putExtra("content", content);
		this.startActivityForResult(intent, 31);
		this.overridePendingTransition(AnimRes.right_in,
				AnimRes.left_out);
	}

	@Override
	public void onSave() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(StringResourceIds.confirm);
	        String title = getString(StringResourceIds.confirm_cancel_apply);
	        builder.setMessage(title);
	        
	        builder.setPositiveButton(getString(StringResourceIds.confirm),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    SamplePointData point = SampleDataUtil.lastData;
	                    PointDef ptDef = SessionManager.getInstance2().getCurrentPoint();
	                    // -1 marks "no bearing" in both tables; the sample's rpm is passed through
	                    // unchanged.
	                    bearingDao.updateSamplePointBearing(point.getId(), -1, point.getRpm());
						bearingDao.updatePointBearingId(ptDef.getId(), -1);
						
						point.setBearingID(-1);
						ptDef.setBearingID(-1);
						// Reset together with the stored links; the activity finishes right after,
						// so the button state is not refreshed.
						bearingId = -1;
	                    
	                    Intent result = new Intent();
						result.putExtra("resId", resId);
						BrgParamActivity.this.setResult(RESULT_OK, result);
	                    BrgParamActivity.this.finish();
	                    }
	                });
	        builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	            }
	        });
	        builder.create().show();
	}
	
	@Override
	public void onBack() {
		// No result is set, so the caller receives Android's default RESULT_CANCELED.
		finish();
		this.overridePendingTransition(AnimRes.left_in,
				AnimRes.right_out);
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK != resultCode) {
			return;
		}
		// The editor returns the field's resId under "resId" and the edited text under "result".
		Bundle extras = data.getExtras();
		Integer resId = (Integer) extras.get("resId");
		String content = (String) extras.get("result");
				
		if (resId == StringResourceIds.brgModel) {
			// An empty model leaves the form as it is. A model that matches a stored bearing also
			// fills in its four frequencies; an unknown model keeps the current frequencies.
			if (content == null || content.isEmpty()) {
				return;
			}
			modelText.setText(content);
			try {
				Bearing brg =bearingDao.queryBearingByModel(content);
				if (brg != null&& brg.getModel() != null) {
					innerFreqText.setText(String.valueOf(brg.getInnerFeatureFreq()));
					outerFreqText.setText(String.valueOf(brg.getOuterFeatureFreq()));
					rollerFreqText.setText(String.valueOf(brg.getRollerFeatureFreq()));
					cageFreqText.setText(String.valueOf(brg.getCageFeatureFreq()));
				}
			} catch (Throwable e) {
				Log.e("brgParamActivity", e.getMessage(), e);
			}
		} else if (resId == StringResourceIds.inner_freq) {
			// Empty or null text gives 0, and unparseable text shows a toast and also gives 0; for
			// example "abc" displays "0.0" and "12.5" displays "12.5". Nothing is written to the
			// database until save or apply is clicked.
			float freq = 0;
			if (content != null && !content.isEmpty()) {
				try {
					freq = Float.parseFloat(content);
				} catch (Throwable e) {
					Toast.makeText(this, StringResourceIds.invalid_number_value,
							Toast.LENGTH_LONG).show();
				}
			}
			this.innerFreqText.setText(String.valueOf(freq));
		} else if (resId == StringResourceIds.outer_freq) {
			float freq = 0;
			if (content != null && !content.isEmpty()) {
				try {
					freq = Float.parseFloat(content);
				} catch (Throwable e) {
					Toast.makeText(this, StringResourceIds.invalid_number_value,
							Toast.LENGTH_LONG).show();
				}
			}
			this.outerFreqText.setText(String.valueOf(freq));
		} else if (resId == StringResourceIds.rolling_freq) {
			float freq = 0;
			if (content != null && !content.isEmpty()) {
				try {
					freq = Float.parseFloat(content);
				} catch (Throwable e) {
					Toast.makeText(this, StringResourceIds.invalid_number_value,
							Toast.LENGTH_LONG).show();
				}
			}
			this.rollerFreqText.setText(String.valueOf(freq));
		} else if (resId == StringResourceIds.cage_freq) {
			float freq = 0;
			if (content != null && !content.isEmpty()) {
				try {
					freq = Float.parseFloat(content);
				} catch (Throwable e) {
					Toast.makeText(this, StringResourceIds.invalid_number_value,
							Toast.LENGTH_LONG).show();
				}
			}
			this.cageFreqText.setText(String.valueOf(freq));
		}

	}

	@Override
	public void onClick(View paramView) {
		// Field views open the editor with their current text; the save view writes the form and
		// refreshes the button state; the relate view writes the form and then offers the apply
		// modes. Any other click goes to the title bar.
		if (paramView.getId() == ViewIds.brgModel_TextView) {
			openContentEditor(StringResourceIds.brgModel,
					modelText.getText().toString());
		} else if (paramView.getId() == ViewIds.innerFreq_TextView) {
			openContentEditor(StringResourceIds.inner_freq,
					innerFreqText.getText().toString());
		} else if (paramView.getId() == ViewIds.outerFreq_TextView) {
			openContentEditor(StringResourceIds.outer_freq,
					outerFreqText.getText().toString());
		} else if (paramView.getId() == ViewIds.rollingFreq_TextView) {
			openContentEditor(StringResourceIds.rolling_freq,
					rollerFreqText.getText().toString());
		} else if (paramView.getId() == ViewIds.cageFreq_TextView) {
			openContentEditor(StringResourceIds.cage_freq,
					cageFreqText.getText().toString());
		}
		else if (paramView.getId() == ViewIds.saveTextView) {
			//save only
			readBearingFromForm();
			
			DialogHelper.showAlert(getString(StringResourceIds.tips), getString(StringResourceIds.save_success),
					this);
			
			updateSaveButtonState();
		}else if (paramView.getId() == ViewIds.relatePtCalTextView) {
			readBearingFromForm();
			showApplyModeDialog();
		} else {
			this.titleBar.onClick(paramView);
		}
	}

	// ============================================Android App Methods====================================
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.bearing_param);

		Bundle extras = getIntent().getExtras();
		resId = extras.getInt("resId", 0);

		this.titleBar = (EditTitleBar) this
				.findViewById(ViewIds.content_edit_title_bar);
		this.titleBar.setListener(this);
		
		
		this.titleBar.setSaveButtonTitle(StringResourceIds.cancel_apply);
		
		// getInt defaults to 0 when "resBearingID" is absent, so no bearing is loaded and the form
		// starts empty with apply disabled.
		bearingId = extras.getInt("resBearingID");

		this.modelText = (TextView) this
				.findViewById(ViewIds.brgModel_TextView);

		this.innerFreqText = (TextView) this
				.findViewById(ViewIds.innerFreq_TextView);

		this.outerFreqText = (TextView) this
				.findViewById(ViewIds.outerFreq_TextView);

		this.rollerFreqText = (TextView) this
				.findViewById(ViewIds.rollingFreq_TextView);

		this.cageFreqText = (TextView) this
				.findViewById(ViewIds.cageFreq_TextView);
		
		// If the id is not found, the fields keep their layout text while bearingId stays above 0,
		// so apply remains enabled.
		if (bearingId > 0) {
			
			Bearing brg = SessionManager.getInstance2().getDatabaseHelper().queryBearingById(bearingId);
			if(brg!=null){
				modelText.setText(brg.getModel());
				innerFreqText.setText(String.valueOf(brg.getInnerFeatureFreq()));
				outerFreqText.setText(String.valueOf(brg.getOuterFeatureFreq()));
				rollerFreqText.setText(String.valueOf(brg.getRollerFeatureFreq()));
				cageFreqText.setText(String.valueOf(brg.getCageFeatureFreq()));
			}
		}
		
		// Runs after both titleBar and bearingId are set, which this method reads.
		updateSaveButtonState();
		
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
