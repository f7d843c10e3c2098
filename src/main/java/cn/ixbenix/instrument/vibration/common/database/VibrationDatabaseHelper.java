/*
 * Maps the vibration instrument's SQLite store to model objects and back. Paths group points, each
 * point owns channel definitions, and each reading is one samplePointData row plus per-channel
 * sampleChannelData rows linked to it through sampleId; sample batches, bearing records and
 * full-range settings sit alongside. Read methods take a cursor from getReadableDatabase, turn
 * rows into models through shared column-index helpers, and close the cursor in finally. Write
 * methods build ContentValues and call insert, update or delete on getWritableDatabase. onCreate
 * builds the whole current schema at once, while onUpgrade replays version-keyed steps so that
 * older files end up with the same tables and columns.
 */
package cn.ixbenix.instrument.vibration.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.model.Bearing;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.FullRangeSetting;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;
import cn.ixbenix.instrument.vibration.common.model.SampleBatch;
import cn.ixbenix.instrument.vibration.common.model.SampleChannelData;
import cn.ixbenix.instrument.vibration.common.model.SamplePointData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract SQLiteOpenHelper subclass, so a concrete subclass supplies the file name and schema
 * version. Each public method opens its own database handle, and no method starts a transaction of
 * its own. A multi-step change, such as deleting channel data and then its sample rows, therefore
 * commits one statement at a time.
 */
public abstract class VibrationDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Log tag used by every android.util.Log call in this class, in both the query error handlers
	 * and the upgrade steps.
	 */
	private static String TAG = "DATABASE";

	/**
	 * Kept so querySampleChannelDataByTime can resolve the absolute path of this helper's database
	 * file through getDatabasePath.
	 */
	private Context context;

	/**
	 * SLF4J logger that onUpgrade writes each failed migration statement to, together with a Log.e
	 * entry. The two outputs let a failed step be traced both in logcat and in whatever sink SLF4J
	 * is bound to.
	 */
	Logger logger = LoggerFactory.getLogger(VibrationDatabaseHelper.class);

	/**
	 * Passes a null cursor factory, so SQLiteOpenHelper creates its default cursors. The version
	 * given here, compared with the version stored in an existing file, decides whether onCreate
	 * or onUpgrade runs the first time the database is opened.
	 */
	public VibrationDatabaseHelper(final Context context, final String name, final int version) {
		super(context, name, null, version);
		this.context = context;
	}
	/**
	 * Shared formatter that gives a default batch name from year, month, day and 24-hour time to
	 * the second. It is used both when a batch is inserted without a name and when a nameless
	 * stored batch is read back.
	 */
	protected static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Reads every row of the cursor into new SampleChannelData objects appended to the given list.
	 * The caller must already have moved the cursor to its first row, because the do-while reads
	 * the current row before it calls moveToNext. Column indices are resolved once, since they are
	 * the same for every row. A column absent from the projection gives -1, and the guard on each
	 * field then leaves that field at the model's default value.
	 */
	private void fillSampleChannelData(final Cursor cursor, final List<SampleChannelData> sampleChannelDataList) {

		final int idColumnIndex = cursor.getColumnIndex("id");
		final int channelIdColumnIndex = cursor.getColumnIndex("channelId");
		final int ampColumnIndex = cursor.getColumnIndex("amp");
		final int phraseIndex = cursor.getColumnIndex("phrase");
		final int urgencyColumnIndex = cursor.getColumnIndex("urgency");
		final int measureTypeColumnIndex = cursor.getColumnIndex("measureType");
		final int unitNameColumnIndex = cursor.getColumnIndex("unitName");
		final int fullScaleColumnIndex = cursor.getColumnIndex("fullScale");
		final int pk2pkColumnIndex = cursor.getColumnIndex("pk2pk");
		final int pkColumnIndex = cursor.getColumnIndex("pk");
		final int rmsColumnIndex = cursor.getColumnIndex("rms");
		final int marginColumnIndex = cursor.getColumnIndex("margin");
		final int kurtosisColumnIndex = cursor.getColumnIndex("kurtosis");
		final int x1ColumnIndex = cursor.getColumnIndex("x1");
		final int x2ColumnIndex = cursor.getColumnIndex("x2");
		final int x3ColumnIndex = cursor.getColumnIndex("x3");
		final int autoCorrelationIndex = cursor.getColumnIndex("autoCorrelation");
		final int varAIndex = cursor.getColumnIndex("varA");
		final int varBIndex = cursor.getColumnIndex("varB");
		final int alertIndex = cursor.getColumnIndex("alert");
		final int dangerIndex = cursor.getColumnIndex("danger");
		final int sensitivityIndex = cursor.getColumnIndex("sensitivity");
		final int channelTypeColumnIndex = cursor.getColumnIndex("channelType");
		final int sensorTypeColumnIndex = cursor.getColumnIndex("sensorType");
		final int createTimeColumnIndex = cursor.getColumnIndex("createTime");
		final int directionColumnIndex = cursor.getColumnIndex("direction");
		final int calParamsIndex = cursor.getColumnIndex("calParams");

		// The loop runs until moveToNext returns false. For a three-row cursor it reads rows 1, 2
		// and 3, and the fourth call ends it.
		do {
			// channelId is read without a -1 guard, so the cursor must include that column. If
			// getInt throws, the exception reaches the caller's catch block, and the rows added
			// before it stay in the list that is returned.
			SampleChannelData sampleChannelData = new SampleChannelData(cursor.getInt(channelIdColumnIndex));
			sampleChannelData.setChannelId(cursor.getInt(channelIdColumnIndex));

			// The row id is optional, so a narrowed projection without id still yields objects,
			// with the id left at its default.
			if (idColumnIndex > -1) {
				sampleChannelData.setId(cursor.getLong(idColumnIndex));
			}

			if (ampColumnIndex > -1) {
				sampleChannelData.setAmp(cursor.getFloat(ampColumnIndex));
			}

			if (pk2pkColumnIndex > -1) {
				sampleChannelData.setPk2pk(cursor.getFloat(pk2pkColumnIndex));
			}

			if (pkColumnIndex > -1) {
				sampleChannelData.setPk(cursor.getFloat(pkColumnIndex));
			}

			if (rmsColumnIndex > -1) {
				sampleChannelData.setRMS(cursor.getFloat(rmsColumnIndex));
			}

			if (marginColumnIndex > -1) {
				sampleChannelData.setMargin(cursor.getFloat(marginColumnIndex));
			}

			if (kurtosisColumnIndex > -1) {
				sampleChannelData.setKurtosis(cursor.getFloat(kurtosisColumnIndex));
			}

			if (x1ColumnIndex > -1) {
				sampleChannelData.setX1(cursor.getFloat(x1ColumnIndex));
			}

			if (x2ColumnIndex > -1) {
				sampleChannelData.setX2(cursor.getFloat(x2ColumnIndex));
			}

			if (x3ColumnIndex > -1) {
				sampleChannelData.setX3(cursor.getFloat(x3ColumnIndex));
			}

			if (autoCorrelationIndex > -1) {
				sampleChannelData.setAutoCorrelation(cursor.getFloat(autoCorrelationIndex));
			}

			if (varAIndex > -1) {
				sampleChannelData.setVarA(cursor.getFloat(varAIndex));
			}

			if (varBIndex > -1) {
				sampleChannelData.setVarB(cursor.getFloat(varBIndex));
			}
			// calParams is text, unlike the float metrics around it. It is stored and returned as
			// an opaque string, and this class never parses it.
			if (calParamsIndex > -1){
				sampleChannelData.setCalParams(cursor.getString(calParamsIndex));
			}

			if (fullScaleColumnIndex > -1) {
				sampleChannelData.setFullScale(cursor.getFloat(fullScaleColumnIndex));
			}

			if (alertIndex > -1) {
				sampleChannelData.setAlert(cursor.getFloat(alertIndex));
			}

			if (dangerIndex > -1) {
				sampleChannelData.setDanger(cursor.getFloat(dangerIndex));
			}
			// urgency, channelType, sensorType, measureType and direction are integer codes. They
			// are copied here as they are, and nothing in this class gives their values a meaning.
			if (urgencyColumnIndex > -1) {
				sampleChannelData.setUrgency(cursor.getInt(urgencyColumnIndex));
			}

			if (channelTypeColumnIndex > -1) {
				sampleChannelData.setChannelType(cursor.getInt(channelTypeColumnIndex));
			}

			if (sensorTypeColumnIndex > -1) {
				sampleChannelData.setSensorType(cursor.getInt(sensorTypeColumnIndex));
			}

			if (sensitivityIndex > -1) {
				sampleChannelData.setSensitivity(cursor.getFloat(sensitivityIndex));
			}

			if (unitNameColumnIndex > -1) {
				sampleChannelData.setUnitName(cursor.getString(unitNameColumnIndex));
			}

			if (measureTypeColumnIndex > -1) {
				sampleChannelData.setMeasureType(cursor.getInt(measureTypeColumnIndex));
			}

			// createTime is stored as epoch milliseconds, because insertSampleChannelData writes
			// new Date().getTime(). It is turned back into a Date here, so a stored 0 becomes the
			// epoch instant rather than null.
			if (createTimeColumnIndex > -1) {
				sampleChannelData.setCreateTime(new Date(cursor.getLong(createTimeColumnIndex)));
			}

			if (directionColumnIndex > -1) {
				sampleChannelData.setDirection(cursor.getInt(directionColumnIndex));
			}

			// The column spelled phrase exists from the version 13 upgrade or from onCreate. On a
			// file missing it the guard skips the field instead of throwing.
			if (phraseIndex > -1) {
				sampleChannelData.setPhrase(cursor.getFloat(phraseIndex));
			}

			// The sampleChannelData table has no enable column, so every row loaded through this
			// path is marked enabled whatever the source channel's setting is.
			sampleChannelData.setEnabled(true);
			sampleChannelDataList.add(sampleChannelData);
		} while (cursor.moveToNext());
	}

	/**
	 * Reads every row of a cursor positioned on its first row into new SamplePointData objects. It
	 * follows the same do-while and -1 guard pattern as fillSampleChannelData. It is used by the
	 * SELECT * page queries, where any of the named columns may be missing on a file whose upgrade
	 * steps failed.
	 */
	private void fillSamplePointData(final Cursor cursor, final List<SamplePointData> samplePointDataList) {

		final int pathIdColumnIndex = cursor.getColumnIndex("pathId");
		final int pointIdColumnIndex = cursor.getColumnIndex("pointId");
		final int sampleLenColumnIndex = cursor.getColumnIndex("sampleLen");
		final int sampleTimeColumnIndex = cursor.getColumnIndex("sampleTime");
		final int keySpeedColumnIndex = cursor.getColumnIndex("keySpeed");
		final int sampleFreqColumnIndex = cursor.getColumnIndex("sampleFreq");
		final int keyNumColumnIndex = cursor.getColumnIndex("keyNum");
		final int rpmColumnIndex = cursor.getColumnIndex("rpm");
		final int fileNameColumnIndex = cursor.getColumnIndex("fileName");
		final int fileVersionColumnIndex = cursor.getColumnIndex("fileVersion");
		final int displayValueColumnIndex = cursor.getColumnIndex("displayValue");
		final int descriptColumnIndex = cursor.getColumnIndex("descript");
		final int powerColumnIndex = cursor.getColumnIndex("power");
		final int hasWaveColumnIndex = cursor.getColumnIndex("hasWave");
		final int bearingIDColumnIndex = cursor.getColumnIndex("BearingID");

		do {
			SamplePointData samplePointData = new SamplePointData();

			// The id is read by position rather than by name. This works because every caller runs
			// SELECT * on samplePointData, where id is the first column declared in onCreate.
			samplePointData.setId(cursor.getLong(0));

			if (fileNameColumnIndex > -1)
				samplePointData.setFileName(cursor.getString(fileNameColumnIndex));
			if (fileVersionColumnIndex > -1)
				samplePointData.setFileVersion(cursor.getInt(fileVersionColumnIndex));

			if (pathIdColumnIndex > -1)
				samplePointData.setPathId(cursor.getInt(pathIdColumnIndex));
			if (pointIdColumnIndex > -1)
				samplePointData.setPointId(cursor.getInt(pointIdColumnIndex));
			if (sampleLenColumnIndex > -1)
				samplePointData.setSampleLen(cursor.getInt(sampleLenColumnIndex));
			// sampleTime is epoch milliseconds written by insertSamplePointData and
			// updateSamplePointData from a Date, and it is rebuilt as a Date here.
			if (sampleTimeColumnIndex > -1)
				samplePointData.setSampleTime(new Date(cursor.getLong(sampleTimeColumnIndex)));

			if (keySpeedColumnIndex > -1)
				samplePointData.setKeySpeed(cursor.getFloat(keySpeedColumnIndex));
			if (sampleFreqColumnIndex > -1)
				samplePointData.setSampleFreq(cursor.getFloat(sampleFreqColumnIndex));
			if (keyNumColumnIndex > -1)
				samplePointData.setKeyNum(cursor.getInt(keyNumColumnIndex));
			if (rpmColumnIndex > -1)
				samplePointData.setRpm(cursor.getFloat(rpmColumnIndex));

			if (displayValueColumnIndex > -1)
				samplePointData.setDisplayValue(cursor.getString(displayValueColumnIndex));

			if (descriptColumnIndex > -1)
				samplePointData.setDescript(cursor.getString(descriptColumnIndex));

			// power is declared int in the schema but read as a short, to match the setter's type.
			// Values outside the short range would not round-trip unchanged.
			if (powerColumnIndex > -1)
				samplePointData.setPower(cursor.getShort(powerColumnIndex));

			if (hasWaveColumnIndex > -1)
				samplePointData.setHasWave(cursor.getInt(hasWaveColumnIndex));

			// BearingID links the sample to a BearingInfo row by id. It defaults to 0 on rows from
			// before the version 21 upgrade or inserted without one.
			if (bearingIDColumnIndex > -1)
				samplePointData.setBearingID(cursor.getInt(bearingIDColumnIndex));

			samplePointDataList.add(samplePointData);
		} while (cursor.moveToNext());
	}

	/**
	 * Used by both onCreate and the upgrade from versions 1 and 2, so both paths give the same
	 * layout. The column order matters: querySampleBatches reads by position, with 0 as id, 1 as
	 * name, 6 as maxValue, 7 as unitName, 10 as createTime and 11 as endTime. Inserting or
	 * reordering columns here would shift those reads.
	 */
	private void createSampleBatchTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sampleBatch (id INTEGER primary key autoincrement, name text, pathId INTEGER, pointId INTEGER, descript text, statue int,"
		+ "maxValue float, unitName text, sampleChannelDataId int,maxValueTime long,createTime long,endTime long);");
	}


	/**
	 * Shared by onCreate and the version 21 upgrade step. Its column names are the ones
	 * getBearingColumns looks up, so renaming one here means changing that lookup, insertBearing
	 * and updateBearing as well.
	 */
	private void createBearingInfoTable(final SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE BearingInfo ("
				+ "id INTEGER primary key autoincrement, "
				+ "Model text, "
				+ "InnerFeatureFreq float, "
				+ "OuterFeatureFreq float, "
				+ "RollerFeatureFreq float,"
				+ "CageFeatureFreq float,"
				+ "createTime long);"
		);
	}

	/**
	 * Builds a Bearing from the cursor's current row, using indices already resolved by
	 * getBearingColumns. There is no -1 guard, so the cursor must hold all seven columns, which
	 * the SELECT * queries on BearingInfo provide. createTime comes back as a Date from epoch
	 * milliseconds.
	 */
	private Bearing readBearing(Cursor cursor, BearingColumns bearingColumns) {
		Bearing bearing = new Bearing();
		bearing.setId(cursor.getInt(bearingColumns.id));
		bearing.setModel(cursor.getString(bearingColumns.model));
		bearing.setInnerFeatureFreq(cursor.getFloat(bearingColumns.innerFeatureFreq));
		bearing.setOuterFeatureFreq(cursor.getFloat(bearingColumns.outerFeatureFreq));
		bearing.setRollerFeatureFreq(cursor.getFloat(bearingColumns.rollerFeatureFreq));
		bearing.setCageFeatureFreq(cursor.getFloat(bearingColumns.cageFeatureFreq));
		bearing.setCreateTime(new Date(cursor.getLong(bearingColumns.createTime)));
		return bearing;
	}

	/**
	 * Holds the column positions of one BearingInfo cursor. A loop can resolve names once and then
	 * read each row by index.
	 */
	private class BearingColumns {
		int id;
		int model;
		int innerFeatureFreq;
		int outerFeatureFreq;
		int rollerFeatureFreq;
		int cageFeatureFreq;
		int createTime;
	}

	/**
	 * Resolves the BearingInfo column positions for a cursor. An absent column is stored as -1,
	 * which readBearing does not check.
	 */
	private BearingColumns getBearingColumns(Cursor cursor) {
		BearingColumns bearingColumns = new BearingColumns();
		bearingColumns.id = cursor.getColumnIndex("id");
		bearingColumns.model = cursor.getColumnIndex("Model");
		bearingColumns.innerFeatureFreq = cursor.getColumnIndex("InnerFeatureFreq");
		bearingColumns.outerFeatureFreq = cursor.getColumnIndex("OuterFeatureFreq");
		bearingColumns.rollerFeatureFreq = cursor.getColumnIndex("RollerFeatureFreq");
		bearingColumns.cageFeatureFreq = cursor.getColumnIndex("CageFeatureFreq");
		bearingColumns.createTime = cursor.getColumnIndex("createTime");
		return bearingColumns;
	}

	/**
	 * Column positions for one point cursor, filled by getPointColumns and consumed by readPoint.
	 * queryPointsByPathId resolves them once and then reads every row with the same instance.
	 */
	private class PointColumns {
		int id;
		int name;
		int code;
		int pathId;
		int type;
		int sampleNum;
		int sampleFreq;
		int keyNum;
		int rpm;
		int amp;
		int urgency;
		int lastSampleTime;
		int lastAlarmTime;
		int lastAlarmStatus;
		int unitName;
		int enable;
		int sensorName;
		int sensorMac;
		int sampleFreqArray;

		int bearingId;
		int countTime;
	}

	/**
	 * Converts the current point row into a PointDef without any -1 guards, so it expects a SELECT
	 * * projection of the point table. enable is stored as an integer, and only the value 1
	 * becomes true. Both time columns become Dates, so the 0 that updatePointSampleStatus writes
	 * for a missing alarm time reads back as the epoch instant, not null.
	 */
	private PointDef readPoint(Cursor cursor, PointColumns pointColumns) {
		PointDef point = new PointDef();
		point.setId(cursor.getLong(pointColumns.id));
		point.setName(cursor.getString(pointColumns.name));
		point.setCode(cursor.getString(pointColumns.code));
		point.setPathId(cursor.getInt(pointColumns.pathId));
		point.setPointType(cursor.getInt(pointColumns.type));
		point.setSampleNum(cursor.getInt(pointColumns.sampleNum));
		point.setSampleFreq(cursor.getFloat(pointColumns.sampleFreq));
		point.setKeyNum(cursor.getInt(pointColumns.keyNum));
		point.setRpm(cursor.getFloat(pointColumns.rpm));
		point.setAmp(cursor.getFloat(pointColumns.amp));
		point.setUnitName(cursor.getString(pointColumns.unitName));
		point.setUrgency(cursor.getInt(pointColumns.urgency));
		point.setSensorName(cursor.getString(pointColumns.sensorName));
		point.setSensorMac(cursor.getString(pointColumns.sensorMac));
		// insertPoint and updatePoint write the boolean enable flag as 1 or 0. The == 1 comparison
		// maps it back, and any other stored number counts as disabled.
		point.setEnabled(cursor.getInt(pointColumns.enable) == 1);

		point.setLastSampleTime(new Date(cursor.getLong(pointColumns.lastSampleTime)));
		point.setLastAlarmTime(new Date(cursor.getLong(pointColumns.lastAlarmTime)));

		point.setLastAlarmStatus(cursor.getInt(pointColumns.lastAlarmStatus));
		point.setSampleFreqArray(cursor.getString(pointColumns.sampleFreqArray));
		// BearingID uses the capitalised name from the schema. Older files gain it only in the
		// version 21 upgrade, with default 0.
		point.setBearingID(cursor.getInt(pointColumns.bearingId));
		point.setCountTime(cursor.getInt(pointColumns.countTime));
		return point;
	}

	/**
	 * Looks up every point column once per cursor. BearingID and countTime depend on the version
	 * 21 and 22 upgrades, and a file that lacks them gets -1 here.
	 */
	private PointColumns getPointColumns(Cursor cursor) {
		PointColumns pointColumns = new PointColumns();
		pointColumns.id = cursor.getColumnIndex("id");
		pointColumns.name = cursor.getColumnIndex("name");
		pointColumns.code = cursor.getColumnIndex("code");
		pointColumns.pathId = cursor.getColumnIndex("pathId");
		pointColumns.type = cursor.getColumnIndex("type");
		pointColumns.sampleNum = cursor.getColumnIndex("sampleNum");
		pointColumns.sampleFreq = cursor.getColumnIndex("sampleFreq");
		pointColumns.keyNum = cursor.getColumnIndex("keyNum");
		pointColumns.rpm = cursor.getColumnIndex("rpm");
		pointColumns.amp = cursor.getColumnIndex("amp");
		pointColumns.urgency = cursor.getColumnIndex("urgency");
		pointColumns.lastSampleTime = cursor.getColumnIndex("lastSampleTime");
		pointColumns.lastAlarmTime = cursor.getColumnIndex("lastAlarmTime");
		pointColumns.unitName = cursor.getColumnIndex("unitName");
		pointColumns.enable = cursor.getColumnIndex("enable");
		pointColumns.sensorName = cursor.getColumnIndex("sensorName");
		pointColumns.sensorMac = cursor.getColumnIndex("sensorMac");
		pointColumns.lastAlarmStatus = cursor.getColumnIndex("lastAlarmStatus");

		pointColumns.sampleFreqArray = cursor.getColumnIndex("sampleFreqArray");

		pointColumns.bearingId = cursor.getColumnIndex("BearingID");
		pointColumns.countTime = cursor.getColumnIndex("countTime");
		return pointColumns;
	}

	/**
	 * Returns one page of a point's batches, newest first by id. With skip 20 and limit 10, the
	 * result is the 21st to 30th rows in descending id order, or an empty list when the point has
	 * fewer than 21 batches. Fields are read by position, so the result depends on the column
	 * order in createSampleBatchTable.
	 */
	public List<SampleBatch> querySampleBatches(long pointId, int skip, int limit) {
		SQLiteDatabase db = this.getReadableDatabase();

		List<SampleBatch> sampleBatchList = new ArrayList<>();
		// pointId, limit and skip are numeric parameters, concatenated into the statement text as
		// decimal digits.
		String sql = "SELECT * FROM sampleBatch WHERE pointId =" + pointId + "  order by id desc limit " + limit + " offset " + skip;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SampleBatch sampleBatch = new SampleBatch();

					// Only id, name, maxValue, unitName, createTime and endTime are copied.
					// pathId, pointId, descript, status and the max-value fields stay at the
					// model's defaults.
					sampleBatch.setId(cursor.getInt(0));
					sampleBatch.setName(cursor.getString(1));
					sampleBatch.setMaxValue(cursor.getFloat(6));
					sampleBatch.setUnitName(cursor.getString(7));
					sampleBatch.setCreateTime(cursor.getLong(10));
					sampleBatch.setEndTime(cursor.getLong(11));
					sampleBatchList.add(sampleBatch);

					// A stored batch without a name gets one made from its createTime at read
					// time. The object is already in the list, so the later setName is still
					// visible to the caller, while the row itself stays unnamed.
					if (sampleBatch.getName() == null) {
						Date createDate = new Date(sampleBatch.getCreateTime());
						sampleBatch.setName(DATE_FORMAT.format(createDate));
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return sampleBatchList;
	}

	/**
	 * 查询path
	 */
	public List<PathDef> queryPaths() {
		// Loads every path in the order SQLite returns rows, since there is no ORDER BY clause.
		// Only id and name are copied, and code, descript and the other columns are not read.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("path", null, null, null, null, null, null);
		List<PathDef> pathList = new ArrayList<>();
		try {

			if (cursor.moveToFirst()) {
				// Indices are looked up only after moveToFirst succeeds, because an empty table
				// needs no column positions.
				int idColumnIndex = cursor.getColumnIndex("id");
				int nameColumnIndex = cursor.getColumnIndex("name");
				do {
					PathDef path = new PathDef();

					path.setId(cursor.getLong(idColumnIndex));
					path.setName(cursor.getString(nameColumnIndex));

					pathList.add(path);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pathList;
	}

	/**
	 * 查询BearingInfo
	 */
	public Bearing queryBearingById(final int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The id is passed as a bound argument. Only the first matching row is read, and the
		// result is null when no row matches or when reading the row throws.
		Cursor cursor = db.query("BearingInfo", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);

		Bearing bearing = null;
		try {
			if (cursor.moveToFirst()) {
				BearingColumns bearingColumns = getBearingColumns(cursor);
				bearing = readBearing(cursor, bearingColumns);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bearing;
	}

	/**
	 * Looks up a bearing by exact model text. Nothing in the schema makes Model unique, so with
	 * duplicates only the first row SQLite returns is used. The result is null when nothing
	 * matches.
	 */
	public Bearing queryBearingByModel(final String model) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("BearingInfo", null, "Model=?", new String[]{model}, null, null, null);

		Bearing bearing = null;
		try {
			if (cursor.moveToFirst()) {
				BearingColumns bearingColumns = getBearingColumns(cursor);
				bearing = readBearing(cursor, bearingColumns);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bearing;
	}

	/**
	 * Loads every channel of a point in table order. The column indices are resolved once inside
	 * the moveToFirst branch, and none are guarded, so the channel table must hold all seventeen
	 * columns. This holds after the version 18 upgrade or onCreate.
	 */
	public List<ChannelDef> queryChannels(long pointId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<ChannelDef> channelList = new ArrayList<>();
		Cursor cursor = db.query("channel", null, "pointId=?", new String[]{String.valueOf(pointId)}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("id");
				int nameColumnIndex = cursor.getColumnIndex("name");
				int enableColumnIndex = cursor.getColumnIndex("enable");
				int fullScaleColumnIndex = cursor.getColumnIndex("fullScale");
				int alertIndex = cursor.getColumnIndex("alert");
				int dangerIndex = cursor.getColumnIndex("danger");
				int sensitivityIndex = cursor.getColumnIndex("sensitivity");
				int measureTypeColumnIndex = cursor.getColumnIndex("measureType");
				int channelTypeColumnIndex = cursor.getColumnIndex("channelType");
				int sensorTypeColumnIndex = cursor.getColumnIndex("sensorType");
				int unitNameColumnIndex = cursor.getColumnIndex("unitName");
				int directionColumnIndex = cursor.getColumnIndex("direction");
				int correlationChannelIndex = cursor.getColumnIndex("correlationChannel");
				int gAlertIndex = cursor.getColumnIndex("gAlert");
				int gAlertHIndex = cursor.getColumnIndex("gAlertH");
				int addressIndex = cursor.getColumnIndex("address");
				int timesIndex = cursor.getColumnIndex("times");
				do {
					ChannelDef channel = new ChannelDef();
					channel.setId(cursor.getLong(idColumnIndex));
					channel.setName(cursor.getString(nameColumnIndex));
					// Channel enable flags are written as 1 or 0 by insertChannel and
					// updateChannel, so only 1 counts as enabled.
					channel.setEnabled(cursor.getInt(enableColumnIndex) == 1);
					channel.setFullScale(cursor.getFloat(fullScaleColumnIndex));
					channel.setAlert(cursor.getFloat(alertIndex));
					channel.setDanger(cursor.getFloat(dangerIndex));
					channel.setMeasureType(cursor.getInt(measureTypeColumnIndex));
					channel.setChannelType(cursor.getInt(channelTypeColumnIndex));
					channel.setSensorType(cursor.getInt(sensorTypeColumnIndex));
					channel.setSensitivity(cursor.getFloat(sensitivityIndex));
					channel.setUnitName(cursor.getString(unitNameColumnIndex));
					channel.setDirection(cursor.getInt(directionColumnIndex)); //direction
					channel.setCorrelationCha(cursor.getInt(correlationChannelIndex));
					channel.setgAlert(cursor.getFloat(gAlertIndex));
					channel.setgAlertH(cursor.getFloat(gAlertHIndex));
					channel.setAddress(cursor.getInt(addressIndex));
					channel.setTimes(cursor.getFloat(timesIndex));
					channelList.add(channel);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return channelList;
	}

	/**
	 * Returns a channel's readings whose createTime lies strictly between begin and end,
	 * converting both bounds to epoch milliseconds. For example, begin at 1000 ms and end at 5000
	 * ms match rows created at 1001 to 4999 but not at 1000 or 5000. The bounds are bound as
	 * strings, and SQLite applies the column's numeric affinity to them, so the comparison is
	 * numeric.
	 */
	public List<SampleChannelData> querySampleChannelDataByTime(long channelId, Date begin, Date end) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SampleChannelData> sampleChannelDataList = new ArrayList<>();
		String filepath = context.getDatabasePath(getDatabaseName()).getAbsolutePath();

		long startTime = begin.getTime();

		// Routing the Dates through Calendar gives the same millisecond value as getTime, so
		// startTimestamp and endTimestamp are exactly begin's and end's instants.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(begin);
		long startTimestamp = calendar.getTimeInMillis();

		calendar.setTime(end);
		long endTimestamp = calendar.getTimeInMillis();

		String startTime1 = String.valueOf(startTimestamp);
		String endTime1 = String.valueOf(endTimestamp);

		Cursor cursor = db.query("sampleChannelData", null, "channelId=? AND createTime > ? AND createTime < ?", new String[]{String.valueOf(channelId), startTime1, endTime1}, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				fillSampleChannelData(cursor, sampleChannelDataList);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return sampleChannelDataList;
	}
	
	/**
	 * Returns all channel rows that belong to one sample. sampleId holds the id of the
	 * samplePointData row, which insertSampleChannelData receives as its second argument.
	 */
	public List<SampleChannelData> querySampleChannelDataBySampleId(long sampleId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SampleChannelData> sampleChannelDataList = new ArrayList<>();

		Cursor cursor = db.query("sampleChannelData", null, "sampleId=?", new String[]{String.valueOf(sampleId)}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				fillSampleChannelData(cursor, sampleChannelDataList);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return sampleChannelDataList;
	}

	/**
	 * 分页获取采样点
	 * @param skip   跳过
	 * @param limit  页大小
	 */
	public List<SamplePointData> querySamplePointData(long pointId, int skip, int limit) {
		// Runs the same query as querySamplePointsByPoint: one page of a point's samples, newest
		// first, with paging by limit and offset.
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT * FROM samplePointData WHERE pointId = " + String.valueOf(pointId) + " order by id desc limit " + String.valueOf(limit) + " offset " + skip;

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				fillSamplePointData(cursor, samplePointDataList);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}

	/**
	 * 查询根据id
	 */
	public PathDef queryPathById(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		PathDef path = null;

		Cursor cursor = db.query("path", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				int idColumnIndex = cursor.getColumnIndex("id");
				int nameColumnIndex = cursor.getColumnIndex("name");
				path = new PathDef();

				path.setId(cursor.getLong(idColumnIndex));
				path.setName(cursor.getString(nameColumnIndex));

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			path = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 查询point
	 */
	public PointDef queryPointById(long id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The result starts as an empty PointDef, so an unknown id returns a default object rather
		// than null. Callers cannot tell a missing point from a blank one by checking for null.
		PointDef point = new PointDef();
		Cursor cursor = db.query("point", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				PointColumns pointColumns = getPointColumns(cursor);
				point = readPoint(cursor, pointColumns);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return point;
	}

	/**
	 * Loads every point whose pathId matches. The column positions are resolved once and reused
	 * for each row through readPoint.
	 */
	public List<PointDef> queryPointsByPathId(long pathId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<PointDef> points = new ArrayList<>();
		Cursor cursor = db.query("point", null, "pathId=?", new String[]{String.valueOf(pathId)}, null, null, null);

		try {
			if (cursor.moveToFirst()) {

				PointColumns pointColumns = getPointColumns(cursor);
				do {
					PointDef point = readPoint(cursor, pointColumns);
					points.add(point);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return points;
	}

	/**
	 * Pages through samples created before createDate, with the bound excluded, oldest id first.
	 * Only id and fileName are filled, enough to find stored files for rows older than a cutoff.
	 * With skip 0 and limit 50, the result is the 50 lowest ids created before the cutoff.
	 */
	public List<SamplePointData> querySamplePointFileNames(long createDate, int skip, int limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT id,fileName FROM samplePointData WHERE createTime <" + createDate + "  order by id asc limit " + limit + " offset " + skip;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SamplePointData samplePointData = new SamplePointData();
					samplePointData.setId(cursor.getLong(0));
					samplePointData.setFileName(cursor.getString(1));
					samplePointDataList.add(samplePointData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}

	/**
	 * A negative pointId means no point filter and delegates to querySamplePointFileNames. For
	 * example, -1 pages over all points, while 0 or above restricts the page to that point.
	 */
	public List<SamplePointData> querySamplePointFileNamesByPoint(long createDate, int skip, int limit, long pointId) {
		if (pointId < 0) {
			return querySamplePointFileNames(createDate, skip, limit);
		}
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT id,fileName FROM samplePointData WHERE pointId = " + pointId + " and createTime <" + createDate + "  order by id asc limit " + limit + " offset " + skip;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SamplePointData samplePointData = new SamplePointData();
					samplePointData.setId(cursor.getLong(0));
					samplePointData.setFileName(cursor.getString(1));
					samplePointDataList.add(samplePointData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}

	/**
	 * Returns every sample whose sampleTime is strictly between the two epoch-millisecond bounds,
	 * with no paging or ordering. The SELECT list fixes the positions 0 to 6 read below, so adding
	 * a column means renumbering the reads.
	 */
	public List<SamplePointData> querySamplePointsByTimeRange(long beginTime, long endTime) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT id,sampleLen,sampleTime,sampleFreq,rpm,fileName,displayValue FROM samplePointData WHERE sampleTime >" + beginTime + " AND sampleTime <" + endTime;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SamplePointData samplePointData = new SamplePointData();
					samplePointData.setId(cursor.getLong(0));
					samplePointData.setSampleLen(cursor.getInt(1));
					samplePointData.setSampleTime(new Date(cursor.getLong(2)));
					samplePointData.setSampleFreq(cursor.getFloat(3));
					samplePointData.setRpm(cursor.getFloat(4));
					samplePointData.setFileName(cursor.getString(5));
					samplePointData.setDisplayValue(cursor.getString(6));
					samplePointDataList.add(samplePointData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}

	/**
	 * Same projection and exclusive time window as querySamplePointsByTimeRange, further limited
	 * to a single path and point. The positional reads must follow the SELECT list order.
	 */
	public List<SamplePointData> querySamplePointsByPathAndPoint(long beginTime, long endTime, long pathId, long pointId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT id,sampleLen,sampleTime,sampleFreq,rpm,fileName,displayValue FROM samplePointData WHERE sampleTime >" + beginTime + " AND sampleTime <" + endTime + " AND pathId = " + pathId + " AND pointId = " + pointId;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					SamplePointData samplePointData = new SamplePointData();
					samplePointData.setId(cursor.getLong(0));
					samplePointData.setSampleLen(cursor.getInt(1));
					samplePointData.setSampleTime(new Date(cursor.getLong(2)));
					samplePointData.setSampleFreq(cursor.getFloat(3));
					samplePointData.setRpm(cursor.getFloat(4));
					samplePointData.setFileName(cursor.getString(5));
					samplePointData.setDisplayValue(cursor.getString(6));
					samplePointDataList.add(samplePointData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}


	/**
	 * One page of a point's samples, newest id first. The full row goes through
	 * fillSamplePointData, which reads id from column 0.
	 */
	public List<SamplePointData> querySamplePointsByPoint(long pointId, int skip, int limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT * FROM samplePointData WHERE pointId = " + String.valueOf(pointId) + " order by id desc limit " + String.valueOf(limit) + " offset " + skip;

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				fillSamplePointData(cursor, samplePointDataList);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}

	/**
	 * Pages through samples not yet marked uploaded, newest first. insertSamplePointData never
	 * writes uploaded, so new rows take the schema default 0 and appear here until
	 * markSamplePointUploaded sets the flag to 1.
	 */
	public List<SamplePointData> queryUnuploadedSamplePoints(int skip, int limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<SamplePointData> samplePointDataList = new ArrayList<>();
		String sql = "SELECT * FROM samplePointData WHERE uploaded =0 order by id desc limit " + String.valueOf(limit) + " offset " + skip;

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				fillSamplePointData(cursor, samplePointDataList);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return samplePointDataList;
	}


	/**
	 * 插入fullRangeSetting
	 */
	public long insertFullRangeSetting(final FullRangeSetting fullRangeSetting) {
		// Stores a new range setting and returns its row id, or -1 if SQLiteDatabase.insert fails.
		// isDefault is not written, so the row takes the schema default 0.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", fullRangeSetting.getName());

		values.put("accelerationFull",fullRangeSetting.getAccelerationFull());
		values.put("accelerationPeak", fullRangeSetting.getAccelerationPeak());
		values.put("accelerationValid", fullRangeSetting.getAccelerationValid());

		values.put("velocityFull",fullRangeSetting.getVelocityFull());
		values.put("velocityPeak", fullRangeSetting.getVelocityPeak());
		values.put("velocityValid", fullRangeSetting.getVelocityValid());

		values.put("displacementFull", fullRangeSetting.getDisplacementFull());
		values.put("displacementPeak", fullRangeSetting.getDisplacementPeak());
		values.put("displacementValid", fullRangeSetting.getDisplacementValid());

		return db.insert("fullRangeSetting", null, values);
	}

	/**
	 * 插入Bearing
	 */
	public long insertBearing(final Bearing bearing) {
		// Inserts a bearing stamped with the current time as createTime and returns the new id, or
		// -1 on failure. The id field of the passed Bearing is ignored because the table assigns
		// ids itself.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Model", bearing.getModel());
		values.put("InnerFeatureFreq", bearing.getInnerFeatureFreq());
		values.put("OuterFeatureFreq", bearing.getOuterFeatureFreq());
		values.put("RollerFeatureFreq", bearing.getRollerFeatureFreq());
		values.put("CageFeatureFreq", bearing.getCageFeatureFreq());
		values.put("createTime", new Date().getTime());
		return db.insert("BearingInfo", null, values);
	}


	/**
	 * 插入channel
	 */
	public long insertChannel(ChannelDef channel, long pathId, long pointId) {
		// Inserts a channel under the given path and point, taking both ids from the arguments
		// instead of the ChannelDef. The boolean enabled flag is stored as 1 or 0, and createTime
		// is set to now. The return value is the new id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", channel.getName());
		values.put("pathId", pathId);
		values.put("pointId",pointId);
		values.put("enable", channel.isEnabled());
		values.put("fullScale", channel.getFullScale());
		values.put("alert", channel.getAlert());
		values.put("danger", channel.getDanger());
		values.put("sensitivity", channel.getSensitivity());
		values.put("measureType",channel.getMeasureType());
		values.put("channelType", channel.getChannelType());
		values.put("sensorType",  channel.getSensorType());
		values.put("unitName",  channel.getUnitName());
		values.put("direction", channel.getDirection());
		values.put("correlationChannel", channel.getCorrelationCha());
		values.put("gAlert", channel.getgAlert());
		values.put("gAlertH", channel.getgAlertH());
		values.put("address", channel.getAddress());
		values.put("times", channel.getTimes());
		values.put("createTime", new Date().getTime());
		return db.insert("channel", null, values);
	}
	
	/**
	 * 插入path
	 */
	public long insertPath(final PathDef path) {
		// Only name and code come from the PathDef. descript, urgency, lastReport and statue are
		// written as empty strings instead of being left null. Returns the new row id, or -1 on
		// failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", path.getName());
		values.put("code", path.getCode());
		values.put("descript","");
		values.put("urgency","");
		values.put("lastReport", "");
		values.put("statue", "");
		values.put("createTime", new Date().getTime());
		return db.insert("path", null, values);
	}
	
	/**
	 * 插入point
	 */
	public long insertPoint(PointDef point, long pathId) {
		// Inserts a point under pathId. The status fields lastSampleTime, lastAlarmTime,
		// lastAlarmStatus, amp, urgency and unitName are not written and stay null or at their
		// defaults until updatePointSampleStatus. countTime takes its default 0 here, though
		// updatePoint does write it.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", point.getName());
		values.put("code", point.getCode());
		values.put("pathId", pathId);
		values.put("type", point.getPointType());
		values.put("sampleNum",point.getSampleNum());
		values.put("sampleFreq", point.getSampleFreq());
		values.put("keyNum", point.getKeyNum());
		values.put("rpm", point.getRpm());
		values.put("enable", point.isEnabled());
		values.put("sensorName", point.getSensorName());
		values.put("sensorMac", point.getSensorMac());
		values.put("sampleFreqArray", point.getSampleFreqArray());
		values.put("BearingID",  point.getBearingID());

		values.put("createTime", new Date().getTime());
		return db.insert("point", null, values);
	}
	
	/**
	 * 插入SampleBatch
	 */
	public long insertSampleBatch(SampleBatch sampleBatch) {
		// Inserts a batch stamped with one shared instant. A missing name is filled from that
		// instant and written back into the caller's object, so after the call the caller sees the
		// same name that was stored. The max-value and endTime columns stay null until
		// updateSampleBatch.
		SQLiteDatabase db = this.getWritableDatabase();

		Date now =new Date();
		ContentValues values = new ContentValues();

		if (sampleBatch.getName() == null) {
			sampleBatch.setName(DATE_FORMAT.format(now));
		}

		values.put("name", sampleBatch.getName());
		values.put("pathId", sampleBatch.getPathId());
		values.put("pointId", sampleBatch.getPointId());
		values.put("descript", sampleBatch.getDescript());
		values.put("statue", sampleBatch.getStatus());
		values.put("createTime", now.getTime());
		return db.insert("sampleBatch", null, values);
	}

	/**
	 * 插入SampleChannelData
	 */
	public long insertSampleChannelData(SampleChannelData sampleChannelData, long sampleId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sampleId", sampleId);
		values.put("channelId", sampleChannelData.getChannelId());
		values.put("amp",sampleChannelData.getAmp());
		values.put("phrase", sampleChannelData.getPhrase());
		values.put("urgency", sampleChannelData.getUrgency());
		values.put("measureType", sampleChannelData.getMeasureType());
		values.put("unitName",sampleChannelData.getUnitName());
		values.put("fullScale", sampleChannelData.getFullScale());
		values.put("alert",sampleChannelData.getAlert());
		values.put("danger",sampleChannelData.getDanger());
		values.put("sensitivity",sampleChannelData.getSensitivity());
		values.put("channelType",sampleChannelData.getChannelType());
		values.put("sensorType",sampleChannelData.getSensorType());
		values.put("measureType",sampleChannelData.getMeasureType());
		values.put("pk2pk",sampleChannelData.getPk2pk());
		values.put("pk",sampleChannelData.getPk());
		values.put("rms",sampleChannelData.getRMS());
		values.put("margin", sampleChannelData.getMargin());
		values.put("kurtosis",sampleChannelData.getKurtosis());
		values.put("x1",sampleChannelData.getX1());
		values.put("x2",sampleChannelData.getX2());
		values.put("x3",sampleChannelData.getX3());
		values.put("autoCorrelation", sampleChannelData.getAutoCorrelation());
		values.put("varA", sampleChannelData.getVarA());
		values.put("varB", sampleChannelData.getVarB());
		values.put("calParams",sampleChannelData.getCalParams());
		values.put("direction",sampleChannelData.getDirection());
		values.put("createTime",new Date().getTime());
		return db.insert("sampleChannelData", null, values);
	}
	
	/**
	 * 插入samplePointData
	 */
	public long insertSamplePointData(SamplePointData samplePointData) {
		// Inserts one sample row and returns its id, or -1 on failure. uploaded and uploadTime are
		// left to the schema defaults, so the row counts as not uploaded.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("pathId", samplePointData.getPathId());
		values.put("pointId", samplePointData.getPointId());
		values.put("sampleLen", samplePointData.getSampleLen());
		// getSampleTime must not be null, because getTime is called on it directly, so a sample
		// with no time throws here before any insert.
		values.put("sampleTime", samplePointData.getSampleTime().getTime());
		values.put("keySpeed", samplePointData.getKeySpeed());
		values.put("sampleFreq", samplePointData.getSampleFreq());
		values.put("keyNum", samplePointData.getKeyNum());
		values.put("rpm", samplePointData.getRpm());
		// When fileName is null the key is left out, so the column stays null. The table's other
		// columns here have no default.
		if (samplePointData.getFileName() != null) {
			values.put("fileName", samplePointData.getFileName());
		}
		values.put("fileVersion", samplePointData.getFileVersion());
		values.put("displayValue", samplePointData.getDisplayValue());
		values.put("descript",samplePointData.getDescript());
		values.put("power", samplePointData.getPower());
		values.put("hasWave",samplePointData.getHasWave());
		values.put("createTime",new Date().getTime());
		values.put("BearingID", samplePointData.getBearingID());
		return db.insert("samplePointData", null, values);
	}

	/**
	 * 更新fullRangeSetting
	 */
	public long updateFullRangeSetting(final FullRangeSetting fullRangeSetting) {
		// Rewrites every value of the setting with the given id except isDefault. It returns the
		// number of rows changed: 1 when the id exists and 0 when it does not.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("name", fullRangeSetting.getName());

		values.put("accelerationFull", fullRangeSetting.getAccelerationFull());
		values.put("accelerationPeak",fullRangeSetting.getAccelerationPeak());
		values.put("accelerationValid", fullRangeSetting.getAccelerationValid());

		values.put("velocityFull", fullRangeSetting.getVelocityFull());
		values.put("velocityPeak",fullRangeSetting.getVelocityPeak());
		values.put("velocityValid",fullRangeSetting.getVelocityValid());

		values.put("displacementFull",fullRangeSetting.getDisplacementFull());
		values.put("displacementPeak",fullRangeSetting.getDisplacementPeak());
		values.put("displacementValid",fullRangeSetting.getDisplacementValid());
		return db.update("fullRangeSetting", values, "id = ?", new String[]{String.valueOf(fullRangeSetting.getId())});
	}

	/**
	 * 重置所有默认值
	 */
	public int clearDefaultFullRangeSetting( ){

		// Sets isDefault to 0 on every row, since the update has no where clause, and returns how
		// many rows were touched.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isDefault", 0);
		return db.update("fullRangeSetting", values, null, null);
	}

	/**
	 * 更新Bearing
	 */
	public long updateBearing(final Bearing bearing) {
		// Rewrites the model and the four feature frequencies of one bearing while keeping its
		// original createTime. The return value is the count of rows changed, 0 for an unknown id.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {Long.toString(bearing.getId())};
		ContentValues values = new ContentValues();

		values.put("Model",bearing.getModel());
		values.put("InnerFeatureFreq", bearing.getInnerFeatureFreq());
		values.put("OuterFeatureFreq",bearing.getOuterFeatureFreq());
		values.put("RollerFeatureFreq",bearing.getRollerFeatureFreq());
		values.put("CageFeatureFreq",bearing.getCageFeatureFreq());

		return db.update("BearingInfo", values, where, whereArgs);
	}

	/***
	 * 修改点的bearingID  和转速
	 */
	public void updateSamplePointBearing(long id, int bearingID, float rpm) {
		// Changes the bearing link and rpm of one samplePointData row, not of a point definition.
		// updatePointBearingId handles the point table.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {String.valueOf(id)};

		ContentValues values = new ContentValues();
		values.put("BearingID", bearingID);
		values.put("rpm", rpm); //修改转速
		db.update("samplePointData", values, where, whereArgs);
	}

	/**
	 * 
	 * 更新通道
	 */
	public void updateChannel(ChannelDef channel) {
		// Rewrites the editable settings of one channel by id and stamps updateTime. pathId and
		// pointId are not part of the update, so a channel stays attached to its original point.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {Long.toString(channel.getId())};
		ContentValues values = new ContentValues();

		values.put("name", channel.getName());
		values.put("enable", channel.isEnabled());
		values.put("fullScale", channel.getFullScale());
		values.put("alert",channel.getAlert());
		values.put("danger",channel.getDanger());
		values.put("sensitivity",channel.getSensitivity());
		values.put("measureType",channel.getMeasureType());
		values.put("channelType", channel.getChannelType());
		values.put("sensorType", channel.getSensorType());
		values.put("unitName",channel.getUnitName());
		values.put("direction", channel.getDirection()); //setDirection
		values.put("correlationChannel", channel.getCorrelationCha());
		values.put("gAlert", channel.getgAlert());
		values.put("gAlertH", channel.getgAlertH());
		values.put("address", channel.getAddress());
		values.put("times", channel.getTimes());
		values.put("updateTime", new Date().getTime());
		db.update("channel", values, where, whereArgs);
	}

	/**
	 * Takes the caller's database rather than calling getWritableDatabase, because onUpgrade calls
	 * it. Opening the helper again from inside onUpgrade would throw for recursive access. It sets
	 * direction to the channel name read as a number, so the channel named "2" gets direction 2. A
	 * name that is not numeric throws NumberFormatException before any update.
	 */
	public void updateChannelDirection(SQLiteDatabase db, final String i) {
		String where = "name = ?";
		String[] whereArgs = {i};
		ContentValues values = new ContentValues();

		values.put("direction", Integer.parseInt(i));
		db.update("channel", values, where, whereArgs);
	}

	/**
	 * Like updateChannelDirection it works on the database passed in from onUpgrade. Only channels
	 * with this name and a direction of 0 or less change, so a direction already set is kept. For
	 * example, a channel named "x" with direction 0 becomes 1, while one already at 3 stays 3. The
	 * log line records how many rows matched.
	 */
	public void correctChannelDirection(SQLiteDatabase db, final String i, int direction) {
		String where = "name = ? and direction <=0";
		String[] whereArgs = {i};
		ContentValues values = new ContentValues();

		values.put("direction", direction);
		int result = db.update("channel", values, where, whereArgs);
		Log.i(TAG, "correctChannelDirection " + i+" result is " + result);
	}

	public void updatePath(PathDef path) {
		// Updates only name and code of a path and stamps updateTime. The fields insertPath filled
		// with empty strings are left as they are.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {Long.toString(path.getId())};
		ContentValues values = new ContentValues();
		values.put("name",path.getName());
		values.put("code",path.getCode());
		values.put("updateTime", new Date().getTime());
		db.update("path", values, where, whereArgs);
	}

	/**
	 * 更新采样点
	 */
	public void updatePoint(PointDef point,long pathId) {
		// Rewrites a point's configuration, including a possible move to another path through
		// pathId, and stamps updateTime. Unlike insertPoint it writes countTime. It leaves the
		// sample and alarm status columns alone, which updatePointSampleStatus owns.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(point.getId())};
		ContentValues values = new ContentValues();
		values.put("name", point.getName());
		values.put("code", point.getCode());
		values.put("pathId",pathId);
		values.put("type", point.getPointType());
		values.put("sampleNum",point.getSampleNum());
		values.put("sampleFreq", point.getSampleFreq());
		values.put("keyNum", point.getKeyNum());
		values.put("rpm", point.getRpm());
		values.put("enable",point.isEnabled());
		values.put("sensorName", point.getSensorName());
		values.put("sensorMac", point.getSensorMac());
		values.put("sampleFreqArray", point.getSampleFreqArray());
		values.put("BearingID",  point.getBearingID());
		values.put("countTime",  point.getCountTime());
		values.put("updateTime", new Date().getTime());
		db.update("point", values, where, whereArgs);
	}
	
	/**
	 * Changes only the bearing link of one point and stamps updateTime. The other point settings
	 * are kept.
	 */
	public void updatePointBearingId(long pointId,int bearingID) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(pointId)};
		ContentValues values = new ContentValues();
		values.put("BearingID",  bearingID);
		values.put("updateTime", new Date().getTime());
		db.update("point", values, where, whereArgs);
	}

	/**
	 * 根据采样点删除通道
	 */
	public void deleteChannelsByPointId(long pointId) {
		// Removes every channel definition of a point. The point row and any stored
		// sampleChannelData rows are not touched.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "pointId = ?";
		String[] whereArgs = {Long.toString(pointId)};

		db.delete("channel", where, whereArgs);
	}

	/**
	 * 更新采样点的采样和报警状态
	 */
	public void updatePointSampleStatus(PointDef point) {
		// Records a point's latest sample result. getLastSampleTime must not be null. A null last
		// alarm time is stored as 0, which readPoint later returns as the epoch Date.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(point.getId())};
		ContentValues values = new ContentValues();
		values.put("lastSampleTime",point.getLastSampleTime().getTime());
		values.put("lastAlarmTime", point.getLastAlarmTime()==null ? 0: point.getLastAlarmTime().getTime());
		values.put("lastAlarmStatus", point.getLastAlarmStatus());
		values.put("amp", point.getAmp());
		values.put("updateTime", new Date().getTime());
		db.update("point", values, where, whereArgs);
	}

	/**
	 * 根据id删除fullRangeSetting
	 */
	public int deleteFullRangeSetting(int fullRangeSettingId) {
		// Deletes one range setting by id and returns the number of rows removed, 0 when the id
		// does not exist.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ? ";
		String[] whereArgs = {String.valueOf(fullRangeSettingId)};

		return db.delete("fullRangeSetting", where, whereArgs);
	}



	/**
	 * 删除采样点
	 */
	public void deletePoint(long pointId) {
		// Deletes only the point row. Its channels, samples and channel readings are removed
		// separately through deleteChannelsByPointId, deleteSampleChannelDataByPoint and the
		// sample delete methods.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(pointId)};

		db.delete("point", where, whereArgs);
	}

	/**
	 * 更新采样点对应的传感器
	 */
	public void updatePointSensor(PointDef point) {
		// Rebinds one point to a sensor by name and MAC, together with its enable flag, and stamps
		// updateTime.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(point.getId())};
		ContentValues values = new ContentValues();
		values.put("sensorName",point.getSensorName());
		values.put("sensorMac", point.getSensorMac());
		values.put("enable",point.isEnabled());
		values.put("updateTime", new Date().getTime());
		db.update("point", values, where, whereArgs);
	}

	/**
	 * 删除路径
	 */
	public void deletePath(long pathId) {
		// Deletes only the path row. Points that refer to it through pathId remain until each is
		// deleted.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {Long.toString(pathId)};

		db.delete("path", where, whereArgs);
	}

	/**
	 * 更新sampleBatch
	 */
	public long updateSampleBatch(SampleBatch sampleBatch) {
		// Records the end-of-batch results: status, the maximum value with its unit, channel-data
		// id and time, and endTime. name, pathId, pointId and createTime keep their insert-time
		// values. The method returns the number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(sampleBatch.getId())};
		ContentValues values = new ContentValues();
		values.put("statue", sampleBatch.getStatus());
		values.put("maxValue", sampleBatch.getMaxValue());
		values.put("unitName", sampleBatch.getUnitName());
		values.put("sampleChannelDataId", sampleBatch.getSampleChannelDataId());
		values.put("maxValueTime",sampleBatch.getMaxValueTime());
		values.put("endTime", sampleBatch.getEndTime());

		return db.update("sampleBatch", values, where, whereArgs);
	}

	/**
	 * 更新sampleChannelData
	 */
	public void updateSampleChannelData(SampleChannelData sampleChannelData) {
		// Rewrites every measured value of one channel reading by id. sampleId and createTime are
		// not part of the update. Any Throwable from the update is caught and printed, so the
		// caller gets no signal that the write failed.
		SQLiteDatabase db = this.getWritableDatabase();

		String where = "id = ?";
		String[] whereArgs = {String.valueOf(sampleChannelData.getId())};
		ContentValues values = new ContentValues();
		values.put("channelId", sampleChannelData.getChannelId());
		values.put("amp",sampleChannelData.getAmp());
		values.put("phrase",sampleChannelData.getPhrase());
		values.put("urgency", sampleChannelData.getUrgency());
		values.put("measureType", sampleChannelData.getMeasureType());
		values.put("unitName",sampleChannelData.getUnitName());
		values.put("fullScale", sampleChannelData.getFullScale());
		values.put("alert",sampleChannelData.getAlert());
		values.put("danger",sampleChannelData.getDanger());
		values.put("sensitivity",sampleChannelData.getSensitivity());
		values.put("channelType",sampleChannelData.getChannelType());
		values.put("sensorType",sampleChannelData.getSensorType());
		values.put("measureType",sampleChannelData.getMeasureType());
		values.put("pk2pk",sampleChannelData.getPk2pk());
		values.put("pk",sampleChannelData.getPk());
		values.put("rms",sampleChannelData.getRMS());
		values.put("margin", sampleChannelData.getMargin());
		values.put("kurtosis",sampleChannelData.getKurtosis());
		values.put("x1",sampleChannelData.getX1());
		values.put("x2",sampleChannelData.getX2());
		values.put("x3",sampleChannelData.getX3());
		values.put("autoCorrelation", sampleChannelData.getAutoCorrelation());
		values.put("varA", sampleChannelData.getVarA());
		values.put("varB", sampleChannelData.getVarB());
		values.put("calParams",sampleChannelData.getCalParams() );
		values.put("direction", sampleChannelData.getDirection());
		try{
			db.update("sampleChannelData", values, where, whereArgs);
		}catch (Throwable e){
			e.printStackTrace();
		}

	}

	/**
	 * Deletes one batch by id. The channel and sample rows it refers to are not affected.
	 */
	public void deleteSampleBatch(long sampleBatchId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ? ";
		String[] whereArgs = {Long.toString(sampleBatchId)};
				
		db.delete("sampleBatch", where, whereArgs);
	}

	/**
	 * 更新为已上传
	 */
	public void markSamplePointUploaded(long dataId) {
		// Sets the uploaded flag to 1 and records the current time as uploadTime. From then on
		// queryUnuploadedSamplePoints no longer returns this sample.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {String.valueOf(dataId)};
		ContentValues values = new ContentValues();
		values.put("uploaded",1);
		values.put("uploadTime", new Date().getTime());
		db.update("samplePointData", values, where, whereArgs);
	}

	/**
	 * Removes batches whose endTime is strictly before the cutoff. endTime is null until
	 * updateSampleBatch writes it, and a NULL comparison never matches, so unfinished batches
	 * survive this call.
	 */
	public void deleteExpiredSampleBatches(long endTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "endTime < ?";
		String[] whereArgs = {Long.toString(endTime)};

		db.delete("sampleBatch", where, whereArgs);
	}

	public void updateSamplePointFileName(long dataId, String fileName) {
		// Replaces only the stored file name of one sample, where passing null clears it. Other
		// sample fields are unchanged.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {String.valueOf(dataId)};
		ContentValues values = new ContentValues();
		values.put("fileName",fileName);
		db.update("samplePointData", values, where, whereArgs);
	}

	/**
	 * Same cutoff rule as deleteExpiredSampleBatches, limited to one point. Batches with a null
	 * endTime are kept.
	 */
	public void deleteSampleBatchesByPoint(long endTime, long pointId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "endTime < ? AND pointId = ? ";
		String[] whereArgs = {Long.toString(endTime), Long.toString(pointId)};

		db.delete("sampleBatch", where, whereArgs);
	}

	/**
	 * 更新samplePointData
	 */
	public void updateSamplePointFileAndDescript(long sampleId, String localFileName, String descript) {
		// Sets both the file name and the description of one sample. Unlike updateSamplePointData,
		// a null fileName is written and clears the column.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {String.valueOf(sampleId)};
		ContentValues values = new ContentValues();
		values.put("fileName", localFileName);
		values.put("descript", descript);
		db.update("samplePointData", values, where, whereArgs);
	}

	/**
	 * 根据采样点删除通道值
	 */
	public void deleteSampleChannelDataByPoint(long pointId) {
		// Deletes every channel reading that belongs to any sample of the point, finding them
		// through a subquery on samplePointData. It must run before that point's samplePointData
		// rows are deleted, otherwise the subquery finds no ids and the channel rows are left
		// behind.
		SQLiteDatabase db = this.getWritableDatabase();

		String subQuery = "SELECT ID FROM samplePointData WHERE pointId = " + pointId;
		String query = "DELETE FROM sampleChannelData WHERE sampleId IN (" + subQuery + ")";
		db.execSQL(query);
	}

	/**
	 * 更新samplePointData
	 */
	public void updateSamplePointData(SamplePointData samplePointData) {
		// Rewrites a sample row by id. A null fileName leaves the stored name as it is because the
		// key is omitted. uploaded, uploadTime and createTime are not changed. Throwables from the
		// update are caught and printed instead of being passed back.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {String.valueOf(samplePointData.getId())};
		ContentValues values = new ContentValues();
		values.put("pathId", samplePointData.getPathId());
		values.put("pointId",samplePointData.getPointId());
		values.put("sampleLen",samplePointData.getSampleLen());
		values.put("sampleTime", samplePointData.getSampleTime().getTime());
		values.put("keySpeed", samplePointData.getKeySpeed());
		values.put("sampleFreq",samplePointData.getSampleFreq());
		values.put("keyNum",samplePointData.getKeyNum());
		values.put("rpm", samplePointData.getRpm());
		if (samplePointData.getFileName() != null) {
			values.put("fileName", samplePointData.getFileName());
		}
		values.put("fileVersion", samplePointData.getFileVersion());
		values.put("displayValue", samplePointData.getDisplayValue());
		values.put("descript", samplePointData.getDescript());
		values.put("power", samplePointData.getPower());
		values.put("hasWave", samplePointData.getHasWave());
		values.put("BearingID", samplePointData.getBearingID());
		try{
			db.update("samplePointData", values, where, whereArgs);
		}catch (Throwable e){
			e.printStackTrace();
		}

	}


	/**
	 * 删除
	 */
	public void deleteSampleChannelDataBySample(long sampleChannelDataId) {
		// The argument is compared with the sampleId column. It therefore removes all channel
		// readings of the samplePointData row with that id, not a single reading.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "sampleId = ?";
		String[] whereArgs = {Long.toString(sampleChannelDataId)};
		db.delete("sampleChannelData", where, whereArgs);
	}

	/**
	 * 更新目录下所有采样点绑定的传感器
	 */
	public void updatePointSensorByPath(PathDef path, String sensorName, String sensorMac) {
		// Binds every point of the path to the same sensor and stamps updateTime. Each point's
		// enable flag is left alone, unlike updatePointSensor.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "pathId = ?";
		String[] whereArgs = {Long.toString(path.getId())};
		ContentValues values = new ContentValues();
		values.put("sensorName",sensorName);
		values.put("sensorMac", sensorMac);
		values.put("updateTime", new Date().getTime());
		db.update("point", values, where, whereArgs);
	}

	/**
	 * 根据id删除采样数据
	 */
	public void deleteSamplePointData(long sampleChannelDataId) {
		// The argument is compared with the samplePointData id, and only that row is removed. Its
		// channel readings need deleteSampleChannelDataBySample.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "id = ?";
		String[] whereArgs = {Long.toString(sampleChannelDataId)};
		db.delete("samplePointData", where, whereArgs);
	}


	/**
	 * 查询所有fullRangeSetting
	 */
	public List<FullRangeSetting> queryAllFullRangeSettings() {
		// Loads all range settings in ascending id order. A missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException, which is logged, and the rows read
		// before that point are still returned.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("fullRangeSetting", null, null, null, null, null, "id asc");

		ArrayList<FullRangeSetting> fullRangeSettingList = new ArrayList<>();
		try {
			// moveToNext from the cursor's initial before-first position visits every row, and it
			// ends at once on an empty table with no separate moveToFirst check.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

				float accelerationFull = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationFull"));
				float accelerationPeak = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationPeak"));
				float accelerationValid = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationValid"));
				float velocityFull = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityFull"));
				float velocityPeak = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityPeak"));
				float velocityValid = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityValid"));

				// The displacement values are read as ints to match their integer columns, while
				// acceleration and velocity are read as floats from REAL columns.
				int displacementFull = cursor.getInt(cursor.getColumnIndexOrThrow("displacementFull"));
				int displacementPeak = cursor.getInt(cursor.getColumnIndexOrThrow("displacementPeak"));
				int displacementValid = cursor.getInt(cursor.getColumnIndexOrThrow("displacementValid"));

				FullRangeSetting fullRangeSetting = new FullRangeSetting(id, name,
						accelerationFull, accelerationPeak, accelerationValid,
						velocityFull, velocityPeak, velocityValid,
						displacementFull, displacementPeak, displacementValid);
				fullRangeSettingList.add(fullRangeSetting);
			}
		} catch (Exception exception) {
			Log.e(TAG, "getAllSerialPortList has a Exception", exception);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return fullRangeSettingList;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE path (id INTEGER primary key autoincrement, name text, code text, descript text, urgency text, lastReport text, "
				+ "statue text,createTime long,updateTime long);");

		db.execSQL("CREATE TABLE point (id INTEGER primary key autoincrement, name text, code text, pathId INTEGER, type INTEGER, sampleNum INTEGER, sampleFreq float,"
				+ " keyNum INTEGER, rpm float,createTime long,updateTime long,lastSampleTime long,lastAlarmTime long,lastAlarmStatus int default 0,"
				+ "urgency int,amp float,unitName text,enable int, sensorName text, sensorMac text,sampleFreqArray text, BearingID int default 0 , countTime int default 0);");

		db.execSQL("CREATE TABLE channel (id INTEGER primary key autoincrement, name text, pathId INTEGER, pointId INTEGER, enable int, "
				+ "fullScale float, alert float, danger float, sensitivity float, measureType INTEGER, channelType INTEGER, sensorType INTEGER, "
				+ "direction INTEGER, correlationChannel INTEGER, gAlert float default 0.01, gAlertH float  default 0.99, unitName text,"
				+ "createTime long,updateTime long, address INTEGER default 0 , times float default 1);");
		// Holds the samplePointData statement text so it can be logged. The statement that runs is
		// the literal passed to execSQL below, so an edit has to change both copies.
		String sSql = "CREATE TABLE samplePointData (id INTEGER primary key autoincrement, pathId INTEGER, pointId INTEGER, "
				+ "sampleLen int, sampleTime long, keySpeed float, descript text, sampleFreq float, "
				+ "keyNum INTEGER, rpm float, fileName text, fileVersion int, displayValue text, createTime long,"
				+ " uploaded int default 0, uploadTime long,hasWave int default 1, power int default 0 , dataBuffer blob, BearingID int default 0);";
		Log.i(TAG, sSql);
		db.execSQL( "CREATE TABLE samplePointData (id INTEGER primary key autoincrement, pathId INTEGER, pointId INTEGER, "
				+ "sampleLen int, sampleTime long, keySpeed float, descript text, sampleFreq float, "
				+ "keyNum INTEGER, rpm float, fileName text, fileVersion int, displayValue text, createTime long,"
				+ " uploaded int default 0, uploadTime long,hasWave int default 1, power int default 0 , dataBuffer blob, BearingID int default 0);");

		// Same pattern for sampleChannelData: the string is logged and the identical literal below
		// is what creates the table.
		sSql = "CREATE TABLE sampleChannelData (id INTEGER primary key autoincrement, sampleId INTEGER, channelId INTEGER, "
				+ "amp float, phrase float, urgency int, measureType int, unitName text, fullScale float, alert float, danger float, sensitivity float, "
				+ "channelType INTEGER, sensorType INTEGER, pk2pk float, pk float, rms float, margin float, kurtosis float, "
				+ "x1 float, x2 float, x3 float, autoCorrelation float default -1, varA float default 1, varB float default 0,"
				+ " direction int default 0,descript text, calParams text, createTime  long);";
		Log.i(TAG, sSql);
		db.execSQL("CREATE TABLE sampleChannelData (id INTEGER primary key autoincrement, sampleId INTEGER, channelId INTEGER, "
				+ "amp float, phrase float, urgency int, measureType int, unitName text, fullScale float, alert float, danger float, sensitivity float, "
				+ "channelType INTEGER, sensorType INTEGER, pk2pk float, pk float, rms float, margin float, kurtosis float, "
				+ "x1 float, x2 float, x3 float, autoCorrelation float default -1, varA float default 1, varB float default 0,"
				+ " direction int default 0,descript text, calParams text, createTime  long);");

		db.execSQL("CREATE TABLE serial_port (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,\"path\" TEXT NOT NULL,baud_rate INTEGER NOT NULL,data_bits INTEGER NOT NULL,parity INTEGER NOT NULL,stop_bits INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE sensorType(    id integer not null constraint primary_key primary key autoincrement,    name TEXT    not null)");
		// Seeds two sensor types into the new table. Its autoincrement ids start at 1, so they
		// become 1 and 2, the ids the version 18 upgrade inserts explicitly.
		db.execSQL("insert into sensorType (name) values ('ivs201'), ('CTRC100R')");
		db.execSQL("create table fullRangeSetting ( id integer not null constraint full_range_setting_primary_key primary key autoincrement, name TEXT not null, " +
				"accelerationFull REAL not null, accelerationPeak REAL not null, accelerationValid REAL not null," +
				" velocityFull REAL not null, velocityPeak REAL not null, velocityValid REAL not null" +
				", displacementFull integer not null, displacementPeak integer not null, displacementValid INTEGER not null, isDefault int default 0 not null );");

		createSampleBatchTable(db);

		createBearingInfoTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		// Only a version 1 file lacks varA and varB. The defaults 1 and 0 fill the existing rows.
		if(oldVersion == 1 ) {
			db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN varA float default 1.0 ;");
			db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN varB float default 0 ;");
		}

		// The batch table is created only for files at version 1 or 2. Every other upgraded file
		// skips this step.
		if (oldVersion == 1 || oldVersion == 2) {
			createSampleBatchTable(db);
		}

		if( oldVersion < 4) {
			db.execSQL("ALTER TABLE samplePointData ADD COLUMN displayValue text;");
		}

		if( oldVersion < 5){
			db.execSQL("ALTER TABLE samplePointData ADD COLUMN power int default 0;");
			db.execSQL("ALTER TABLE point ADD COLUMN sampleFreqArray text;");
		}

		if( oldVersion < 6){
			db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN calParams text;");
		}

		if(oldVersion <7){
			db.execSQL("ALTER TABLE channel ADD COLUMN direction int default 0;");
			db.execSQL("ALTER TABLE channel ADD COLUMN correlationChannel int default 0;");
			db.execSQL("ALTER TABLE channel ADD COLUMN gAlert float default 0.01;");

			// Must follow the ALTER that adds channel.direction, since it writes that column. The
			// names "1", "2" and "3" get the matching direction numbers.
			updateChannelDirection(db,"1");
			updateChannelDirection(db,"2");
			updateChannelDirection(db,"3");
			db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN autoCorrelation float default -1;");
		}

		if( oldVersion < 8){
			db.execSQL("ALTER TABLE channel ADD COLUMN gAlertH float default 0.99;");
		}

		if( oldVersion < 9){
			db.execSQL("ALTER TABLE samplePointData ADD COLUMN hasWave int default 1;");
		}

		if( oldVersion < 10){
			db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN direction int default 0;");
			// Rows that existed before the column was added are set to -1, so they can be told
			// apart from later readings, which insertSampleChannelData writes with an explicit
			// direction.
			db.execSQL("UPDATE  sampleChannelData set  direction=-1;"); //更新为默认值错误的方向
		}

		if( oldVersion < 11){
			// Copies sensorType into channelType on every existing channel and channel reading, so
			// the two codes agree after this step.
			db.execSQL("UPDATE  channel set  channelType = sensorType;");
			db.execSQL("UPDATE  sampleChannelData set  channelType = sensorType;");
		}

		// Fills in directions still at 0 or below for channels named "1" to "3" or "x" to "z". The
		// letters map to 1, 2 and 3 in order, so a channel "y" at direction 0 becomes 2. Each call
		// has its own try, so a failure for one name does not skip the others.
		if(oldVersion < 12 ){
			try {
				correctChannelDirection(db,"1",1);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: 1", e);
			}

			try {
				correctChannelDirection(db,"2",2);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: 2", e);
			}

			try {
				correctChannelDirection(db,"3",3);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: 3", e);
			}

			try {
				correctChannelDirection(db,"x",1);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: x", e);
			}

			try {
				correctChannelDirection(db,"y",2);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: y", e);
			}
			try {
				correctChannelDirection(db,"z",3);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 12 error correctChannelDirection: z", e);
			}
		}

		if(oldVersion < 13) {
			try {
				db.execSQL("ALTER TABLE sampleChannelData ADD COLUMN phrase float default 0;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 13 error alert table:sampleChannelData", e);
			}
		}

		// Version 18 adds the channel address and multiplier columns and creates the serial port
		// and sensor type tables. Each statement is wrapped separately, so one already present
		// does not block the rest.
		if(oldVersion < 18) {
			try {
				db.execSQL("ALTER TABLE channel ADD COLUMN address INTEGER default 0;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 18 error alert table:channel", e);
			}

			try {
				db.execSQL("ALTER TABLE channel ADD COLUMN times float default 1;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 18 error alert table:channel", e);
			}
			try {
				db.execSQL("CREATE TABLE serial_port (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,\"path\" TEXT NOT NULL,baud_rate INTEGER NOT NULL,data_bits INTEGER NOT NULL,parity INTEGER NOT NULL,stop_bits INTEGER NOT NULL);");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 18 error table:serial_port", e);
			}

			try {
				db.execSQL("CREATE TABLE sensorType(    id   integer not null,    name TEXT    not null)");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 18 error table:sensorType", e);
			}

			try {
				// The explicit ids 1 and 2 match what onCreate's autoincrement seeding produces,
				// so both install paths hold the same sensor type rows.
				db.execSQL("insert into sensorType (id, name) values (1, 'ivs201'), (2, 'CTRC100R')");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 18 error table2:serial_port", e);
			}

		}

		// Creates the range settings table on files from before version 19. The layout matches
		// onCreate, including the isDefault flag.
		if(oldVersion < 19) {
			try {
				db.execSQL("create table fullRangeSetting ( id integer not null constraint full_range_setting_primary_key primary key autoincrement," +
						" name TEXT not null, accelerationFull REAL not null, accelerationPeak REAL not null, accelerationValid REAL not null," +
						" velocityFull REAL not null, velocityPeak REAL not null, velocityValid REAL not null," +
						" displacementFull integer not null, displacementPeak integer not null, displacementValid INTEGER not null," +
						" isDefault int default 0 not null  );");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 19 error table:fullRangeSetting", e);
			}
		}

		if( oldVersion < 20 ){
			try {
				db.execSQL("ALTER TABLE samplePointData ADD COLUMN dataBuffer blob;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 20 error table:samplePointData", e);
			}
		}

		// Creates BearingInfo and adds BearingID to both samplePointData and point. This gives
		// readPoint, fillSamplePointData and the bearing queries the columns they read.
		if( oldVersion < 21 ){
			try {
				createBearingInfoTable(db);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 21 error,table :createBearingInfoTable", e);
			}

			try {
				db.execSQL("ALTER TABLE samplePointData ADD COLUMN BearingID INTEGER default 0;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 21 error table:samplePointData", e);
			}
			try {
				db.execSQL("ALTER TABLE point ADD COLUMN BearingID INTEGER default 0;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 21 error,table :point", e);
			}
		}

		if( oldVersion < 22 ){
			try {
				db.execSQL("ALTER TABLE point ADD COLUMN countTime INTEGER default 0;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				logger.error("Upgrade to version 22 error table:point", e);
			}
		}

		// Adds the velocity columns and then copies them from the columns named speedFull,
		// speedPeak and speedValid. On a table created with velocity columns the ALTERs throw for
		// the duplicate column, and when the speed columns are absent the UPDATE throws. Each case
		// is logged and the upgrade carries on.
		if( oldVersion < 23 ){
			try {
				db.execSQL("ALTER TABLE fullRangeSetting ADD COLUMN velocityFull REAL not null default 0 ;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				String sql = "ALTER TABLE fullRangeSetting ADD COLUMN velocityFull REAL not null default 0 ;";
				logger.error("Upgrade to version 23 error sql:" + sql, e);
			}
			try {
				db.execSQL("ALTER TABLE fullRangeSetting ADD COLUMN velocityPeak REAL not null default 0 ;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				String sql = "ALTER TABLE fullRangeSetting ADD COLUMN velocityPeak REAL not null default 0 ;";
				logger.error("Upgrade to version 23 error sql:" + sql, e);
			}

			try {
				db.execSQL("ALTER TABLE fullRangeSetting ADD COLUMN velocityValid REAL not null default 0 ;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				String sql = "ALTER TABLE fullRangeSetting ADD COLUMN velocityValid REAL not null default 0 ;";
				logger.error("Upgrade to version 23 error sql:" + sql, e);
			}

			try {
				db.execSQL("UPDATE  fullRangeSetting set velocityFull = speedFull, velocityPeak = speedPeak, velocityValid = speedValid ;");
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				String sql = "UPDATE  fullRangeSetting set velocityFull = speedFull, velocityPeak = speedPeak, velocityValid = speedValid ;";
				logger.error("Upgrade to version 23 error sql:" + sql, e);
			}
		}

	}


	/**
	 * Selects the rows whose isDefault equals 0 and overwrites the result for each one. The value
	 * returned is therefore the last matching row in SQLite's order, since there is no ORDER BY,
	 * or null when nothing matches or reading throws.
	 */
	public FullRangeSetting queryDefaultFullRangeSetting() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("fullRangeSetting", null, "isDefault = 0 ", null, null, null, null);

		FullRangeSetting fullRangeSetting = null;
		try {
			// Unlike queryAllFullRangeSettings, nothing is collected. Only the final iteration's
			// object survives the loop.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

				float accelerationFull = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationFull"));
				float accelerationPeak = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationPeak"));
				float accelerationValid = cursor.getFloat(cursor.getColumnIndexOrThrow("accelerationValid"));

				float velocityFull = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityFull"));
				float velocityPeak = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityPeak"));
				float velocityValid = cursor.getFloat(cursor.getColumnIndexOrThrow("velocityValid"));

				int displacementFull = cursor.getInt(cursor.getColumnIndexOrThrow("displacementFull"));
				int displacementPeak = cursor.getInt(cursor.getColumnIndexOrThrow("displacementPeak"));
				int displacementValid = cursor.getInt(cursor.getColumnIndexOrThrow("displacementValid"));

				fullRangeSetting = new FullRangeSetting(id, name,
						accelerationFull, accelerationPeak, accelerationValid,
						velocityFull, velocityPeak, velocityValid,
						displacementFull, displacementPeak, displacementValid);
			}
		} catch (Exception exception) {
			Log.e(TAG, "getAllSerialPortList has a Exception", exception);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return fullRangeSetting;
	}

}
