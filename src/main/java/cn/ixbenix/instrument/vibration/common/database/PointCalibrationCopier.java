/*
 * Copies each channel's sensor and ongoing calibration data from the session's current point onto
 * the matching channels of a stored point, then returns that point with the updated channels
 * added; nothing is saved back to the database.
 */
package cn.ixbenix.instrument.vibration.common.database;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import java.util.List;

public class PointCalibrationCopier {

	public static PointDef copyChannelCalibration(VibrationDatabaseHelper dh, long targetPid) {
		 PointDef pdSrc= SessionManager.getInstance().getCurrentPoint();
		 PointDef pd=dh.queryPointById(targetPid);
			List<ChannelDef> chList=dh.queryChannels(targetPid);
			// Channels are paired by position, so the source point needs at least as many channels
			// as the target, or get(i) throws.
			for(int i=0;i<chList.size();i++){
				chList.get(i).setCalDataFromSensor(pdSrc.getChannelList().get(i).getCalDataFromSensor());
				chList.get(i).setCalDataOngoing(pdSrc.getChannelList().get(i).getCalDataOngoing());
				pd.addChannel(chList.get(i));
			}
		 

		return pd;
	}
}
