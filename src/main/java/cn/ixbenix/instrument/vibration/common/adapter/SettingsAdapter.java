/*
 * Handles toggles on settings rows built by MenuAdapter. Each button carries its row's string
 * resource id as a tag under TAG_ITEM_RESID, and onCheckedChanged dispatches on that id. Four of
 * the six handled ids are written straight through AppSettings. Correlation channel and
 * copy-to-channel-23 stay in this adapter's fields, where callers read them through the getters.
 */
package cn.ixbenix.instrument.vibration.common.adapter;

import android.content.Context;
import android.widget.CompoundButton;

import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.ViewIds;
import cn.ixbenix.instrument.vibration.common.sample.AppSettings;

import java.util.List;

public class SettingsAdapter extends MenuAdapter implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Both flags live only in memory and start false, so a new adapter does not remember the last
	 * choice.
	 */
	boolean correlationChannel = false;
	boolean copiedToChannel23 = false;

	public SettingsAdapter(Context context, int resource, int textViewResourceId, List<MenuItem2> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public boolean isCopiedToChannel23() {
		return copiedToChannel23;
	}

	public boolean isCorrelationChannel() {
		return correlationChannel;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Integer resId = (Integer) buttonView.getTag(ViewIds.TAG_ITEM_RESID);
		// A button without the tag is ignored, and so is an id that matches none of the branches.
		if (resId != null) {
			int id = resId;
			if (id == StringResourceIds.local_server) {
				AppSettings.setLocalServer(getContext(), isChecked);
			} else if (id == StringResourceIds.run_as_startup) {
				AppSettings.setRunOnStartup(getContext(), isChecked);
			} else if (id == StringResourceIds.correlation_channel) {
				correlationChannel = isChecked;
			} else if (id == StringResourceIds.copied_to_channel23) {
				copiedToChannel23 = isChecked;
			} else if (id == StringResourceIds.divided_packets) {
				AppSettings.setDividedPackets(getContext(), isChecked);
			} else if (id == StringResourceIds.partner_version) {
				AppSettings.setPartnerVersion(context, isChecked);
			}
		}
	}
}
