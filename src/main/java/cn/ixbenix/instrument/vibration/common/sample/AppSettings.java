/*
 * Gathers the app's static configuration helpers: label lists whose positions line up with numeric
 * type, mode and direction codes, and lookups that turn those codes back into localized labels or
 * unit symbols. Channel setups fill a ChannelDef with fixed ranges and type codes, and the add
 * methods insert each new channel through VibrationDatabaseHelper.insertChannel before attaching
 * it to its PointDef. ensureCalibrationPath and refreshPointChannels build on those to find or
 * rebuild a point's channel set from the database, the SessionManager singleton and the point's
 * sensor MAC string. The remaining getters and setters pass keys under the "SYSTEM" group to c,
 * building a new c on each call, and several setters then call into SessionManager.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.StringResourceIds;
import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.common.model.ChannelDef;
import cn.ixbenix.instrument.vibration.common.model.PathDef;
import cn.ixbenix.instrument.vibration.common.model.PointDef;

import com.amazonaws.util.StringUtils;

import h.a.a.b.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and no fields; every method takes its inputs as arguments or from
 * SessionManager.getInstance2() and c, so this class keeps nothing between calls.
 */
public class AppSettings {

    /**
     * For the full list, position plus one matches the codes of getSensorTypeName: acceleration 1,
     * velocity 2, shift 3, temperature 4, other 5. The short list has three entries and its third
     * is phase_rpm, which getSensorTypeName gives for code 6, so position and code agree there
     * only for the first two.
     */
    public static ArrayList<String> getMeasureTypeNames(Context context, boolean full) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(context.getString(StringResourceIds.acceleration));
        arrayList.add(context.getString(StringResourceIds.velocity));
        int resId;
        if (full) {
            // The shift entry is the two strings joined with no separator, so it differs from
            // getSensorTypeName(context, 3), which returns the shift string alone.
            arrayList.add(context.getString(StringResourceIds.shift) + context.getString(StringResourceIds.shift_not_support));
            arrayList.add(context.getString(StringResourceIds.temperature));
            resId = StringResourceIds.other;
        } else {
            resId = StringResourceIds.phase_rpm;
        }
        arrayList.add(context.getString(resId));
        return arrayList;
    }

    /**
     * Entry position plus one is the mode code getSensorModeLabel takes for the same speedSensor
     * flag: four entries (modes 1 to 4) for a speed sensor, three (modes 1 to 3) otherwise.
     */
    public static ArrayList<String> getSensorModeLabels(Context context, boolean speedSensor) {
        ArrayList<String> arrayList = new ArrayList<>();
        int resId;
        if (speedSensor) {
            arrayList.add(context.getString(StringResourceIds.magnetic_resistance));
            arrayList.add(context.getString(StringResourceIds.photoelectric));
            arrayList.add(context.getString(StringResourceIds.proximity));
            resId = StringResourceIds.electric_vortex;
        } else {
            arrayList.add(context.getString(StringResourceIds.icp_accelerometer));
            arrayList.add(context.getString(StringResourceIds.magnetic_velocity));
            resId = StringResourceIds.icp_velocity;
        }
        arrayList.add(context.getString(resId));
        return arrayList;
    }

    public static ArrayList<String> getBlastingTypeNames(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(context.getString(StringResourceIds.blasting_wave));
        arrayList.add(context.getString(StringResourceIds.blasting));
        return arrayList;
    }

    /**
     * Reverses the sensorType codes the configure methods write: 1 acceleration, 2 velocity, 3
     * shift, 4 temperature, 5 other, 6 phase_rpm, 7 current. Any other code, including 0, returns
     * the literal "N/A" without a resource lookup.
     */
    public static String getSensorTypeName(Context context, int type) {
        int resId;
        if (type == 1) {
            resId = StringResourceIds.acceleration;
        } else if (type == 2) {
            resId = StringResourceIds.velocity;
        } else if (type == 3) {
            resId = StringResourceIds.shift;
        } else if (type == 4) {
            resId = StringResourceIds.temperature;
        } else if (type == 5) {
            resId = StringResourceIds.other;
        } else if (type == 6) {
            resId = StringResourceIds.phase_rpm;
        } else if (type != 7) {
            return "N/A";
        } else {
            resId = StringResourceIds.current;
        }
        return context.getString(resId);
    }

    /**
     * The same mode number names different sensors depending on speedSensor: mode 1 is
     * magnetic_resistance for a speed sensor but icp_accelerometer otherwise. Mode 4 is valid only
     * for a speed sensor; mode 4 without one, and any unlisted mode, return "N/A".
     */
    public static String getSensorModeLabel(Context context, int mode, boolean speedSensor) {
        int resId;
        if (speedSensor) {
            if (mode == 1) {
                resId = StringResourceIds.magnetic_resistance;
            } else if (mode == 2) {
                resId = StringResourceIds.photoelectric;
            } else if (mode == 3) {
                resId = StringResourceIds.proximity;
            } else if (mode != 4) {
                return "N/A";
            } else {
                resId = StringResourceIds.electric_vortex;
            }
        } else if (mode == 1) {
            resId = StringResourceIds.icp_accelerometer;
        } else if (mode == 2) {
            resId = StringResourceIds.magnetic_velocity;
        } else if (mode != 3) {
            return "N/A";
        } else {
            resId = StringResourceIds.icp_velocity;
        }
        return context.getString(resId);
    }

    /**
     * Folds seven codes into three groups: 1 stays 1, 2 and 3 become 2, 4 to 7 become 3, and
     * anything else, such as 0 or 8, gives 0. For example 5 fails the first two tests and returns
     * 3.
     */
    public static int mapMeasureToSensorType(int type) {
        if (type == 1) {
            return 1;
        }
        if (type == 2 || type == 3) {
            return 2;
        }
        if (type == 4 || type == 5 || type == 6 || type == 7) {
            return 3;
        }
        return 0;
    }

    /**
     * Groups 1 and 3 into 1, 5 and 6 into 2, and 7 into 3; codes 2 and 4 and any unlisted code
     * fall through to 0.
     */
    public static int mapSensorToChannelType(int type) {
        if (type == 1 || type == 3) {
            return 1;
        }
        if (type == 5 || type == 6) {
            return 2;
        }
        if (type == 7) {
            return 3;
        }
        return 0;
    }

    /**
     * Labels the measureType values the configure methods set: displacement's 1 gives pk-pk,
     * acceleration's 2 gives pk, velocity's 3 gives RMS, and 5 (rpm and current) gives other.
     * Temperature's 4 and any other value give an empty string.
     */
    public static String getMeasureTypeLabel(int type) {
        if (type == 1) {
            return "pk-pk";
        }
        if (type == 2) {
            return "pk";
        }
        if (type != 3) {
            return type != 5 ? "" : "other";
        }
        return "RMS";
    }

    /**
     * Same four labels in code order 1, 2, 3, 5, so positions 0 to 2 map to codes 1 to 3 but
     * position 3 maps to code 5.
     */
    public static ArrayList<String> getMeasureTypeLabels(Context context) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("pk-pk");
        labels.add("pk");
        labels.add("RMS");
        labels.add("other");
        return labels;
    }

    /**
     * Reading the nested ternaries outward: 1 gives g, 2 mm/s, 5 um, 7 rpm, 8 %, anything else
     * empty. These codes are not positions in getUnitLabels, where um sits at position 2 and rpm
     * at 3.
     */
    public static String getUnitSymbol(int unitType) {
        return unitType != 1 ? unitType != 2 ? unitType != 5 ? unitType != 7 ? unitType != 8 ? "" : "%" : "rpm" : "um" : "mm/s" : "g";
    }

    /**
     * Accepts either the letter or the localized name, ignoring case: x or vertical gives 1, y or
     * horizontal 2, z or axial 3. A null or unmatched axis gives -1, since equalsIgnoreCase
     * returns false for null. It reverses getAxisLabel for directions 1 to 3 in either session
     * mode.
     */
    public static int parseAxisDirection(Context context, String axis) {
        if ("x".equalsIgnoreCase(axis) || context.getString(StringResourceIds.vertical).equalsIgnoreCase(axis)) {
            return 1;
        }
        if ("y".equalsIgnoreCase(axis) || context.getString(StringResourceIds.horizontal).equalsIgnoreCase(axis)) {
            return 2;
        }
        return ("z".equalsIgnoreCase(axis) || context.getString(StringResourceIds.axial).equalsIgnoreCase(axis)) ? 3 : -1;
    }

    /**
     * Float.parseFloat trims surrounding whitespace and throws on null or malformed text; catching
     * Throwable turns both failures into 0.0f, so a caller cannot tell a typed 0 from bad input.
     */
    public static float parseFloatOrZero(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    /**
     * In triaxial sessions the label is a fixed letter: 1 x, 2 y, 3 z, 4 t, and any other
     * direction falls back to x. Otherwise it is a localized name: 2 horizontal, 3 axial, and 1, 4
     * or any other value vertical, so a direction-4 channel reads as vertical here.
     */
    public static String getAxisLabel(Context context, int direction) {
        int resId;
        if (SessionManager.getInstance2().isTriaxial()) {
            String fallback = "x";
            if (direction == 1) {
                return "x";
            }
            if (direction == 2) {
                return "y";
            }
            if (direction == 3) {
                return "z";
            }
            return direction == 4 ? "t" : fallback;
        }
        if (direction != 1) {
            if (direction == 2) {
                resId = StringResourceIds.horizontal;
            } else if (direction == 3) {
                resId = StringResourceIds.axial;
            } else {
                resId = StringResourceIds.vertical;
            }
            return context.getString(resId);
        }
        resId = StringResourceIds.vertical;
        return context.getString(resId);
    }

    /**
     * Three entries in direction order 1, 2, 3 for the current session mode, matching getAxisLabel
     * for those directions; direction 4 has no entry.
     */
    public static ArrayList<String> getAxisLabels(Context context) {
        ArrayList<String> axisLabels = new ArrayList<>();
        String label;
        if (SessionManager.getInstance2().isTriaxial()) {
            axisLabels.add("x");
            axisLabels.add("y");
            label = "z";
        } else {
            axisLabels.add(context.getString(StringResourceIds.vertical));
            axisLabels.add(context.getString(StringResourceIds.horizontal));
            label = context.getString(StringResourceIds.axial);
        }
        axisLabels.add(label);
        return axisLabels;
    }

    /**
     * Same order as the unit names the acceleration, velocity, displacement and rpm setups write.
     */
    public static ArrayList<String> getUnitLabels(Context context) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("g");
        labels.add("mm/s");
        labels.add("um");
        labels.add("rpm");
        return labels;
    }

    /**
     * Each list is a prefix of 512, 1024, 2048, 4096, 8192, 10240 chosen by index: 0 keeps one
     * entry, 1 two, 2 three, 4 four, 8 five, and every other index, including 3, 5, negative or
     * large values, gets all six. For example index 6 fails the first three tests and the index 4
     * test, then adds 10240 because it is not 8.
     */
    public static ArrayList<String> getPacketSizeOptions(int index) {
        ArrayList<String> options = new ArrayList<>();
        if (index == 0) {
            options.add("512");
        } else if (index == 1) {
            options.add("512");
            options.add("1024");
        } else if (index == 2) {
            options.add("512");
            options.add("1024");
            options.add("2048");
        } else if (index != 4) {
            options.add("512");
            options.add("1024");
            options.add("2048");
            options.add("4096");
            options.add("8192");
            if (index != 8) {
                options.add("10240");
            }
        } else {
            options.add("512");
            options.add("1024");
            options.add("2048");
            options.add("4096");
        }
        return options;
    }

    public static ArrayList<String> getSampleCollectionModes(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(StringResourceIds.no_auto_sample));
        modes.add(context.getString(StringResourceIds.auto_sample));
        modes.add(context.getString(StringResourceIds.auto_conver_sample));
        return modes;
    }

    public static ArrayList<String> getCycleModes(Context context) {
        ArrayList<String> modes = new ArrayList<>();
        modes.add(context.getString(StringResourceIds.no_full_cycle));
        modes.add(context.getString(StringResourceIds.full_cycle));
        return modes;
    }

    /**
     * Values are decimal strings in ascending order, so a caller parses the chosen entry before
     * using it as a number.
     */
    public static ArrayList<String> getCycleIntervals() {
        ArrayList<String> intervals = new ArrayList<>();
        intervals.add("1000");
        intervals.add("2000");
        intervals.add("4000");
        intervals.add("8000");
        intervals.add("10000");
        intervals.add("12000");
        return intervals;
    }

    /**
     * The first six entries match getCycleIntervals; 20000 and 25600 extend it to eight.
     */
    public static ArrayList<String> getFftSizes() {
        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("1000");
        sizes.add("2000");
        sizes.add("4000");
        sizes.add("8000");
        sizes.add("10000");
        sizes.add("12000");
        sizes.add("20000");
        sizes.add("25600");
        return sizes;
    }

    public static ArrayList<String> getFftSizesSmall() {
        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("1024");
        sizes.add("2048");
        sizes.add("4096");
        return sizes;
    }

    /**
     * The first three entries match getFftSizesSmall; each entry doubles the one before, up to
     * 16384.
     */
    public static ArrayList<String> getFftSizesLarge() {
        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("1024");
        sizes.add("2048");
        sizes.add("4096");
        sizes.add("8192");
        sizes.add("16384");
        return sizes;
    }

    /**
     * Five options: four built from upload_to or export_to plus a target name, then not_upload at
     * position 4. The target order is cloud server, local server, local file, MQTT server, the
     * same order as the four upload flag pairs further down.
     */
    public static ArrayList<String> getUploadOptions(Context context) {
        ArrayList<String> options = new ArrayList<>();
        options.add(context.getString(StringResourceIds.upload_to) + context.getString(StringResourceIds.cloud_server));
        options.add(context.getString(StringResourceIds.upload_to) + context.getString(StringResourceIds.local_server));
        options.add(context.getString(StringResourceIds.export_to) + context.getString(StringResourceIds.local_file));
        options.add(context.getString(StringResourceIds.upload_to) + context.getString(StringResourceIds.mqtt_server));
        options.add(context.getString(StringResourceIds.not_upload));
        return options;
    }

    /**
     * Low range gives full scale 2 g with alert 1 and danger 1.5; the other range 16 g with alert
     * 8 and danger 12, so danger is 1.5 times alert either way. Sensor and channel type 1 with
     * measureType 2 make getSensorTypeName show acceleration and getMeasureTypeLabel pk.
     * Direction, address, id and enabled are left as they were.
     */
    public static void configureAcceleration(ChannelDef channelDef, boolean lowRange) {
        float danger;
        float alert;
        if (lowRange) {
            channelDef.setFullScale(2.0f);
            alert = 1.0f;
            danger = 1.5f;
        } else {
            channelDef.setFullScale(16.0f);
            alert = 8.0f;
            danger = 12.0f;
        }
        channelDef.setAlert(alert);
        channelDef.setDanger(danger);
        channelDef.setTimes(10.0f);
        channelDef.setMeasureType(2);
        channelDef.setSensorType(1);
        channelDef.setChannelType(1);
        channelDef.setSensitivity(100.0f);
        channelDef.setUnitName("g");
    }

    /**
     * Low range gives 20 mm/s full scale, alert 20 × 0.5 = 10 and danger 15; the other range 70,
     * 35 and 52.5. Unlike the acceleration and displacement setups, this one also sets the channel
     * enabled. Codes 2/2 and measureType 3 label it velocity and RMS.
     */
    public static void configureVelocity(ChannelDef channelDef, boolean lowRange) {
        float fullScale;
        float alert;
        if (lowRange) {
            fullScale = 20.0f;
            alert = fullScale * 0.5f;
        } else {
            fullScale = 70.0f;
            alert = 35.0f;
        }
        channelDef.setFullScale(fullScale);
        channelDef.setAlert(alert);
        channelDef.setDanger(alert * 1.5f);
        channelDef.setMeasureType(3);
        channelDef.setTimes(10.0f);
        channelDef.setSensorType(2);
        channelDef.setChannelType(2);
        channelDef.setEnabled(true);
        channelDef.setSensitivity(28.0f);
        channelDef.setUnitName("mm/s");
    }

    /**
     * Low range gives 1000 um full scale, alert 500 and danger 750; the other range 2000, 1000 and
     * 1500. times is 1 here, where the acceleration, velocity, temperature and current setups use
     * 10. Codes 3/3 and measureType 1 label it shift and pk-pk.
     */
    public static void configureDisplacement(ChannelDef channelDef, boolean lowRange) {
        float fullScale;
        float alert;
        if (lowRange) {
            fullScale = 1000.0f;
            alert = fullScale * 0.5f;
        } else {
            fullScale = 2000.0f;
            alert = 1000.0f;
        }
        channelDef.setFullScale(fullScale);
        channelDef.setAlert(alert);
        channelDef.setDanger(alert * 1.5f);
        channelDef.setTimes(1.0f);
        channelDef.setMeasureType(1);
        channelDef.setSensorType(3);
        channelDef.setChannelType(3);
        channelDef.setSensitivity(8.0f);
        channelDef.setUnitName("um");
    }

    /**
     * Alert 0 with danger 10001, just above the 10000 full scale. Only channelType 6 and
     * measureType 5 are set as codes; sensorType, times, direction and enabled keep whatever the
     * ChannelDef already holds.
     */
    public static void configureRpm(ChannelDef channelDef) {
        channelDef.setUnitName("rpm");
        channelDef.setFullScale(10000.0f);
        channelDef.setAlert(0.0f);
        channelDef.setDanger(10001.0f);
        channelDef.setMeasureType(5);
        channelDef.setSensitivity(1.0f);
        channelDef.setChannelType(6);
    }

    /**
     * Fixed scale of 100 with alert 45 and danger 60; direction 4 is what getAxisLabel shows as t
     * in triaxial sessions. measureType 4 gives an empty label from getMeasureTypeLabel and makes
     * disableUnsupportedChannels disable the channel.
     */
    public static void configureTemperature(ChannelDef channelDef) {
        channelDef.setFullScale(100.0f);
        channelDef.setAlert(45.0f);
        channelDef.setDanger(60.0f);
        channelDef.setTimes(10.0f);
        channelDef.setMeasureType(4);
        channelDef.setSensorType(4);
        channelDef.setChannelType(4);
        channelDef.setSensitivity(100.0f);
        channelDef.setUnitName("°C");
        channelDef.setDirection(4);
    }

    /**
     * Same numbers as the temperature setup but with codes 7/7 and measureType 5, which
     * getSensorTypeName shows as current and getMeasureTypeLabel as other;
     * disableUnsupportedChannels also disables it because 5 is at least 4.
     */
    public static void configureCurrent(ChannelDef channelDef) {
        channelDef.setFullScale(100.0f);
        channelDef.setAlert(45.0f);
        channelDef.setDanger(60.0f);
        channelDef.setTimes(10.0f);
        channelDef.setMeasureType(5);
        channelDef.setSensorType(7);
        channelDef.setChannelType(7);
        channelDef.setSensitivity(100.0f);
        channelDef.setUnitName("A");
        channelDef.setDirection(4);
    }

    /**
     * Each create method builds a new ChannelDef, sets only its name and then runs the matching
     * configure method; none of them touches the database.
     */
    public static ChannelDef createAccelerationChannel(String name, boolean lowRange) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureAcceleration(channelDef, lowRange);
        return channelDef;
    }

    public static ChannelDef createVelocityChannel(String name, boolean lowRange) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureVelocity(channelDef, lowRange);
        return channelDef;
    }

    public static ChannelDef createDisplacementChannel(String name, boolean lowRange) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureDisplacement(channelDef, lowRange);
        return channelDef;
    }

    public static ChannelDef createRpmChannel(String name) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureRpm(channelDef);
        return channelDef;
    }

    public static ChannelDef createTemperatureChannel(String name) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureTemperature(channelDef);
        return channelDef;
    }

    public static ChannelDef createCurrentChannel(String name) {
        ChannelDef channelDef = new ChannelDef();
        channelDef.setName(name);
        configureCurrent(channelDef);
        return channelDef;
    }

    /**
     * Resets range and codes for channel types 1 to 3 only, always with the low range; the
     * configure call writes the same channelType back. Types 4, 6, 7 and any others are left
     * untouched.
     */
    public static void applyChannelDefaults(ChannelDef channelDef) {
        if (channelDef.getChannelType() == 1) {
            configureAcceleration(channelDef, true);
        } else if (channelDef.getChannelType() == 2) {
            configureVelocity(channelDef, true);
        } else if (channelDef.getChannelType() == 3) {
            configureDisplacement(channelDef, true);
        }
    }

    /**
     * Passes lowRange false, so this gives the 16 g range; addVelocity and addDisplacement do the
     * same for their types.
     */
    public static void addAcceleration(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address) {
        addAccelerationChannel(pointDef, pathId, name, vibrationDatabaseHelper, address, false);
    }

    /**
     * Direction comes from the name: x 1, y 2, z 3, and any other name, such as "t", 1.
     * insertChannel runs before addChannel and its returned id is stored on the channel, so
     * pointDef.getId() must already hold the point's database id. A null name throws at the first
     * equalsIgnoreCase, before anything is written.
     */
    public static void addAccelerationChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address, boolean lowRange) {
        ChannelDef createAccelerationChannel = createAccelerationChannel(name, lowRange);
        if (name.equalsIgnoreCase("x")) {
            createAccelerationChannel.setDirection(1);
        } else if (name.equalsIgnoreCase("y")) {
            createAccelerationChannel.setDirection(2);
        } else if (name.equalsIgnoreCase("z")) {
            createAccelerationChannel.setDirection(3);
        } else {
            createAccelerationChannel.setDirection(1);
        }
        createAccelerationChannel.setAddress(address);
        createAccelerationChannel.setId(vibrationDatabaseHelper.insertChannel(createAccelerationChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createAccelerationChannel);
    }

    public static void addVelocity(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address) {
        addVelocityChannel(pointDef, pathId, name, vibrationDatabaseHelper, address, false);
    }

    /**
     * Same steps as addAccelerationChannel: direction from the name, address set, row inserted
     * under pathId and the point's id, then the channel attached to the point.
     */
    public static void addVelocityChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address, boolean lowRange) {
        ChannelDef createVelocityChannel = createVelocityChannel(name, lowRange);
        if (name.equalsIgnoreCase("x")) {
            createVelocityChannel.setDirection(1);
        } else if (name.equalsIgnoreCase("y")) {
            createVelocityChannel.setDirection(2);
        } else if (name.equalsIgnoreCase("z")) {
            createVelocityChannel.setDirection(3);
        } else {
            createVelocityChannel.setDirection(1);
        }
        createVelocityChannel.setAddress(address);
        createVelocityChannel.setId(vibrationDatabaseHelper.insertChannel(createVelocityChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createVelocityChannel);
    }

    public static void addDisplacement(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address) {
        addDisplacementChannel(pointDef, pathId, name, vibrationDatabaseHelper, address, false);
    }

    public static void addDisplacementChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address, boolean lowRange) {
        ChannelDef createDisplacementChannel = createDisplacementChannel(name, lowRange);
        if (name.equalsIgnoreCase("x")) {
            createDisplacementChannel.setDirection(1);
        } else if (name.equalsIgnoreCase("y")) {
            createDisplacementChannel.setDirection(2);
        } else if (name.equalsIgnoreCase("z")) {
            createDisplacementChannel.setDirection(3);
        } else {
            createDisplacementChannel.setDirection(1);
        }
        createDisplacementChannel.setAddress(address);
        createDisplacementChannel.setId(vibrationDatabaseHelper.insertChannel(createDisplacementChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createDisplacementChannel);
    }

    /**
     * Takes no address and sets none, so the channel keeps whatever address the new ChannelDef
     * holds. Direction follows the same name rules as the other add methods.
     */
    public static void addRpmChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper) {
        ChannelDef createRpmChannel = createRpmChannel(name);
        if (name.equalsIgnoreCase("x")) {
            createRpmChannel.setDirection(1);
        } else if (name.equalsIgnoreCase("y")) {
            createRpmChannel.setDirection(2);
        } else if (name.equalsIgnoreCase("z")) {
            createRpmChannel.setDirection(3);
        } else {
            createRpmChannel.setDirection(1);
        }
        createRpmChannel.setId(vibrationDatabaseHelper.insertChannel(createRpmChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createRpmChannel);
    }

    /**
     * The name is only stored; direction is not derived from it, because configureTemperature
     * already set direction 4.
     */
    public static void addTemperatureChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address) {
        ChannelDef createTemperatureChannel = createTemperatureChannel(name);
        createTemperatureChannel.setAddress(address);
        createTemperatureChannel.setId(vibrationDatabaseHelper.insertChannel(createTemperatureChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createTemperatureChannel);
    }

    /**
     * Same steps as addTemperatureChannel with the current setup, so this channel also has
     * direction 4.
     */
    public static void addCurrentChannel(PointDef pointDef, long pathId, String name, VibrationDatabaseHelper vibrationDatabaseHelper, int address) {
        ChannelDef createCurrentChannel = createCurrentChannel(name);
        createCurrentChannel.setAddress(address);
        createCurrentChannel.setId(vibrationDatabaseHelper.insertChannel(createCurrentChannel, pathId, pointDef.getId()));
        pointDef.addChannel(createCurrentChannel);
    }

    /**
     * Passes "iVS101" as the default argument for SENSOR_BLUETOOTH_NAME.
     */
    public static String getSensorBluetoothName(Context context) {
        return new c(context).k("SYSTEM", "SENSOR_BLUETOOTH_NAME", "iVS101");
    }

    /**
     * Each setter in this class builds its own c, writes the value, then calls c() on it; where a
     * SessionManager call follows, it runs only after those two steps.
     */
    public static void setSensorBluetoothName(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "SENSOR_BLUETOOTH_NAME", value);
        prefs.c();
    }

    // Finds or creates the calibration path and point, and gives the point its nine x/y/z channels.
    public static PathDef ensureCalibrationPath(VibrationDatabaseHelper vibrationDatabaseHelper) {
        // The session's current path and point are reused only when their names match the
        // calibration names, ignoring case; otherwise they are cleared and found or created below.
        SessionManager app = SessionManager.getInstance2();
        PathDef currentPath = app.getCurrentPath();
        PointDef selectedPoint = app.getCurrentPoint();
        // selectedPoint keeps the point that was current on entry even after currentPoint is
        // cleared, for the sensor field copy further down.
        PointDef currentPoint = selectedPoint;
        // pointIndex stays 0 when both path and point come from the session; in every other case
        // the point search below overwrites it.
        int pointIndex = 0;
        int pathIndex = -1;
        if (currentPath != null && "CalibrationPath".equalsIgnoreCase(currentPath.getName())) {
            pathIndex = app.getPathIndex();
            if (currentPoint != null && "CalibrationPoint".equalsIgnoreCase(currentPoint.getName())) {
                pointIndex = app.getPointIndex();
            } else {
                currentPoint = null;
            }
        } else {
            currentPath = null;
            currentPoint = null;
        }
        // Scans the session path list for the first path named CalibrationPath, ignoring case and
        // skipping null names; pathCounter ends as that path's index, or as the list size when
        // none matches.
        if (currentPath == null) {
            List<PathDef> pathList = app.getPathList();
            int pathCounter = 0;
            Iterator<PathDef> pathIterator = pathList.iterator();
            while (true) {
                if (!pathIterator.hasNext()) {
                    break;
                }
                PathDef path = pathIterator.next();
                if (path.getName() == null || !path.getName().equalsIgnoreCase("CalibrationPath")) {
                    pathCounter++;
                } else {
                    currentPath = path;
                    pathIndex = pathCounter;
                    break;
                }
            }
            // The new path is inserted into the database before it is appended, so it already
            // carries its id, and its index is the old list size: with three other paths it lands
            // at index 3.
            if (currentPath == null) {
                int pathCount = pathCounter;
                PathDef pathDef = new PathDef();
                currentPath = pathDef;
                pathDef.setName("CalibrationPath");
                currentPath.setCode("CalibrationPath");
                currentPath.setId(vibrationDatabaseHelper.insertPath(currentPath));
                pathList.add(currentPath);
                // setPathList receives the same list object that was just appended to.
                app.setPathList(pathList);
                pathIndex = pathCount;
            }
        }
        if (currentPoint == null) {
            // Points are loaded from the database only when the in-memory list is empty, and that
            // list is passed to addPointList before the search.
            List<PointDef> pointList = currentPath.getPointList();
            if (pointList.size() <= 0) {
                pointList = vibrationDatabaseHelper.queryPointsByPathId(currentPath.getId());
                currentPath.addPointList(pointList);
            }
            int pointCounter = 0;
            Iterator<PointDef> pointIterator = pointList.iterator();
            while (true) {
                if (!pointIterator.hasNext()) {
                    break;
                }
                PointDef point = pointIterator.next();
                // This match is case-sensitive, unlike the session check above, and a point with a
                // null name never matches.
                if ("CalibrationPoint".equals(point.getName())) {
                    currentPoint = point;
                    pointIndex = pointCounter;
                    break;
                }
                pointCounter++;
            }
            // When no calibration point exists, one is inserted under the path's id, and its index
            // is the number of points scanned, which equals the list size before it is appended.
            if (currentPoint == null) {
                pointIndex = pointCounter;
                PointDef pointDef = new PointDef();
                currentPoint = pointDef;
                pointDef.setName("CalibrationPoint");
                currentPoint.setCode("CalibrationPoint");
                currentPoint.setId(vibrationDatabaseHelper.insertPoint(currentPoint, currentPath.getId()));
                pointList.add(currentPoint);
                currentPath.addPointList(pointList);
            }
            // Sensor fields are copied from the point selected on entry, which may be a different
            // point. This runs only when the calibration point was not already current, and it
            // is skipped when no point is selected.
            if (selectedPoint != null) {
                currentPoint.setSensorMac(selectedPoint.getSensorMac());
                currentPoint.setSensorName(selectedPoint.getSensorName());
                currentPoint.setPointType(selectedPoint.getPointType());
            }
        }
        // A point with no channels in memory gets its stored ones from the database first, so a
        // saved calibration point keeps its channels.
        if (currentPoint.getChannelList().size() <= 0) {
            for (ChannelDef channelDef : vibrationDatabaseHelper.queryChannels(currentPoint.getId())) {
                currentPoint.addChannel(channelDef);
            }
        }
        // Fewer than nine channels, including none, counts as incomplete: its rows are deleted and
        // the in-memory list cleared, so the block below rebuilds all nine. A point with nine or
        // more channels is kept as it is.
        if (currentPoint.getChannelList().size() < 9) {
            vibrationDatabaseHelper.deleteChannelsByPointId(currentPoint.getId());
            currentPoint.cleanChannles();
        }
        long id = currentPath.getId();
        if (currentPoint.getChannelList().size() < 1) {
            // Nine low-range channels at addresses 0 to 8, grouped by axis: for each of x, y and z
            // an acceleration, velocity and displacement channel in that order, so address 4 is
            // the y velocity channel.
            addAccelerationChannel(currentPoint, id, "x", vibrationDatabaseHelper, 0, true);
            addVelocityChannel(currentPoint, id, "x", vibrationDatabaseHelper, 1, true);
            addDisplacementChannel(currentPoint, id, "x", vibrationDatabaseHelper, 2, true);
            addAccelerationChannel(currentPoint, id, "y", vibrationDatabaseHelper, 3, true);
            addVelocityChannel(currentPoint, id, "y", vibrationDatabaseHelper, 4, true);
            addDisplacementChannel(currentPoint, id, "y", vibrationDatabaseHelper, 5, true);
            addAccelerationChannel(currentPoint, id, "z", vibrationDatabaseHelper, 6, true);
            addVelocityChannel(currentPoint, id, "z", vibrationDatabaseHelper, 7, true);
            addDisplacementChannel(currentPoint, id, "z", vibrationDatabaseHelper, 8, true);
        }
        // Both indexes are stored after any path or point was appended, so a newly created entry's
        // index is already its position in the list.
        app.setPathIndex(pathIndex);
        app.setPointIndex(pointIndex);
        return currentPath;
    }

    /**
     * Reloads a point's stored channels when their count equals the expected count, and otherwise
     * deletes and rebuilds them; the in-memory list is cleared first in both cases.
     */
    public static void refreshPointChannels(PointDef pointDef, long pathId, VibrationDatabaseHelper vibrationDatabaseHelper) {
        int channelCount;
        List<ChannelDef> channels = vibrationDatabaseHelper.queryChannels(pointDef.getId());
        // A comma-separated sensor MAC carries the channel count third from last and a sensor kind flag last.
        if (!StringUtils.isNullOrEmpty(pointDef.getSensorMac()) && pointDef.getSensorMac().split(",").length > 1) {
            String[] parts = pointDef.getSensorMac().split(",");
            // Example: a sensor MAC of "m,10,a,1" splits into four parts, so parts[1] gives a
            // count of 10 and parts[3] is "1". A non-numeric part makes Integer.parseInt throw
            // NumberFormatException out of this method.
            channelCount = Integer.parseInt(parts[parts.length - 3]);
        } else {
            // Without a comma-separated sensor MAC the expected count comes from the session.
            channelCount = SessionManager.getInstance2().getChannelCount();
        }
        pointDef.cleanChannles();
        // Equal counts reuse the stored rows as they are, without checking their types or
        // addresses.
        if (channelCount == channels.size()) {
            for (ChannelDef channelDef : channels) {
                pointDef.addChannel(channelDef);
            }
            return;
        }
        // Every stored channel row for the point is deleted before new ones are inserted, so
        // rebuilt channels get new ids.
        vibrationDatabaseHelper.deleteChannelsByPointId(pointDef.getId());
        if (!StringUtils.isNullOrEmpty(pointDef.getSensorMac()) && pointDef.getSensorMac().split(",").length > 1) {
            String[] parts = pointDef.getSensorMac().split(",");
            Integer count = Integer.parseInt(parts[parts.length - 3]);
            // A last part other than 1 gives one current channel at address 0 whatever the count;
            // the example MAC, ending in 1 with a count of 10, takes the next branch.
            if (Integer.valueOf(Integer.parseInt(parts[parts.length - 1])).intValue() != 1) {
                addCurrentChannel(pointDef, pathId, "current", vibrationDatabaseHelper, 0);
                return;
            } else if (count.intValue() == 10) {
                // Ten channels: the same nine-axis layout as the calibration point but in the full
                // ranges, plus a temperature channel at address 9.
                addAcceleration(pointDef, pathId, "x", vibrationDatabaseHelper, 0);
                addVelocity(pointDef, pathId, "x", vibrationDatabaseHelper, 1);
                addDisplacement(pointDef, pathId, "x", vibrationDatabaseHelper, 2);
                addAcceleration(pointDef, pathId, "y", vibrationDatabaseHelper, 3);
                addVelocity(pointDef, pathId, "y", vibrationDatabaseHelper, 4);
                addDisplacement(pointDef, pathId, "y", vibrationDatabaseHelper, 5);
                addAcceleration(pointDef, pathId, "z", vibrationDatabaseHelper, 6);
                addVelocity(pointDef, pathId, "z", vibrationDatabaseHelper, 7);
                addDisplacement(pointDef, pathId, "z", vibrationDatabaseHelper, 8);
                addTemperatureChannel(pointDef, pathId, "t", vibrationDatabaseHelper, 9);
                return;
            } else {
                // Any other count, for example 4, gives that many full-range velocity channels at
                // addresses 0 to 3, all named x with direction 1; a count of 0 or less adds none.
                for (int index = 0; index < count.intValue(); index++) {
                    addVelocity(pointDef, pathId, "x", vibrationDatabaseHelper, index);
                }
                return;
            }
        } else if (!SessionManager.getInstance2().isTriaxial()) {
            // Two-axis sessions get x and y velocity channels at addresses 0 and 1 plus an rpm
            // channel, which addRpmChannel gives no address.
            addVelocity(pointDef, pathId, "x", vibrationDatabaseHelper, 0);
            addVelocity(pointDef, pathId, "y", vibrationDatabaseHelper, 1);
            addRpmChannel(pointDef, pathId, "x", vibrationDatabaseHelper);
            return;
        } else {
            addVelocity(pointDef, pathId, "x", vibrationDatabaseHelper, 0);
            addVelocity(pointDef, pathId, "y", vibrationDatabaseHelper, 1);
            addVelocity(pointDef, pathId, "z", vibrationDatabaseHelper, 2);
            // The temperature channel at address 3 is added only when the session channel count is
            // above 3; with a count of 3 the point ends with its three velocity channels.
            if (SessionManager.getInstance2().getChannelCount() > 3) {
                addTemperatureChannel(pointDef, pathId, "t", vibrationDatabaseHelper, 3);
                return;
            }
            return;
        }
    }

    /**
     * Disables temperature (measureType 4) and rpm or current (measureType 5) channels in place;
     * channels below 4 keep their enabled state.
     */
    public static void disableUnsupportedChannels(PointDef pointDef) {
        for (ChannelDef channelDef : pointDef.getChannelList()) {
            if (channelDef.getMeasureType() >= 4) {
                channelDef.setEnabled(false);
            }
        }
    }

    /**
     * A null point or null sensor name counts as supported. Matching is by lowercase prefix, so
     * "VT300-A" becomes "vt300-a" and returns false, while a name that only contains one of the
     * five prefixes further in still returns true.
     */
    public static boolean isSensorSupported(PointDef pointDef) {
        if (!(pointDef == null || pointDef.getSensorName() == null)) {
            String sensorName = pointDef.getSensorName().toLowerCase();
            if (sensorName.startsWith("ivs100") || sensorName.startsWith("ny-w101") || sensorName.startsWith("dualspp") || sensorName.startsWith("sth310") || sensorName.startsWith("vt300")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes true as the default argument, unlike the other boolean settings here, which pass
     * false except isDividedPackets.
     */
    public static boolean isAutoSampleMethod(Context context) {
        return new c(context).e("SYSTEM", "AOTU_SAMPLE_METHOD", true);
    }

    public static void setAutoSampleMethod(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "AOTU_SAMPLE_METHOD", value);
        prefs.c();
        SessionManager.getInstance2().loadAutoScanSetting();
    }

    public static boolean isRunOnStartup(Context context) {
        return new c(context).e("SYSTEM", "RUN_ON_STARTUP", false);
    }

    public static void setRunOnStartup(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "RUN_ON_STARTUP", value);
        prefs.c();
    }

    public static boolean isAutoCollection(Context context) {
        return new c(context).e("SYSTEM", "AUTO_COLLECTION", false);
    }

    /**
     * Besides storing the value, hands it straight to SessionManager.setCachedFlagN, so the
     * session receives it without reading it back.
     */
    public static void setAutoCollection(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "AUTO_COLLECTION", value);
        prefs.c();
        SessionManager.getInstance2().setCachedFlagN(value);
    }

    public static boolean isPartnerVersion(Context context) {
        return new c(context).e("SYSTEM", "PARTNER_VER", false);
    }

    public static void setPartnerVersion(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "PARTNER_VER", value);
        prefs.c();
    }

    public static boolean isUploadToCloudServer(Context context) {
        return new c(context).e("SYSTEM", "UPLOAD_TO_CLOUD_SERVER", false);
    }

    /**
     * All four upload target setters end with reloadUploadSettings; the flags sit under separate
     * keys, so several targets can be true at once.
     */
    public static void setUploadToCloudServer(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "UPLOAD_TO_CLOUD_SERVER", value);
        prefs.c();
        SessionManager.getInstance2().reloadUploadSettings();
    }

    public static boolean isLocalServer(Context context) {
        return new c(context).e("SYSTEM", "LOCAL_SERVER", false);
    }

    public static void setLocalServer(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "LOCAL_SERVER", value);
        prefs.c();
        SessionManager.getInstance2().reloadUploadSettings();
    }

    public static boolean isUploadToLocalFile(Context context) {
        return new c(context).e("SYSTEM", "UPLAOD_TO_LOCAL_FILE", false);
    }

    public static void setUploadToLocalFile(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "UPLAOD_TO_LOCAL_FILE", value);
        prefs.c();
        SessionManager.getInstance2().reloadUploadSettings();
    }

    public static boolean isUploadToMqttServer(Context context) {
        return new c(context).e("SYSTEM", "UPLOAD_TO_MQTT_SERVER", false);
    }

    public static void setUploadToMqttServer(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "UPLOAD_TO_MQTT_SERVER", value);
        prefs.c();
        SessionManager.getInstance2().reloadUploadSettings();
    }

    /**
     * The stored value is written before loadMacAddress is called.
     */
    public static void setIpAddress(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "IP_ADDRESS", value);
        prefs.c();
        SessionManager.getInstance2().loadMacAddress();
    }

    public static String getIpAddress(Context context) {
        return new c(context).k("SYSTEM", "IP_ADDRESS", "");
    }

    // S3 server address such as "http://127.0.0.1:9000"; empty keeps the AWS region S3Util names.
    public static void setS3Endpoint(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "S3_ENDPOINT", value);
        prefs.c();
    }

    public static String getS3Endpoint(Context context) {
        return new c(context).k("SYSTEM", "S3_ENDPOINT", "");
    }

    public static void setOrganizationCode(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "ORGNIZATION_CODE", value);
        prefs.c();
        SessionManager.getInstance2().loadSerialNumber();
    }

    /**
     * Passes "demo" as the default argument; the sensor Bluetooth name is the only other string
     * setting here with a non-empty default.
     */
    public static String getOrganizationCode(Context context) {
        return new c(context).k("SYSTEM", "ORGNIZATION_CODE", "demo");
    }

    public static void setLocalDeviceCode(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "LOCAL_DEVICE_CODE", value);
        prefs.c();
        SessionManager.getInstance2().loadDeviceName();
    }

    // Falls back to the Android ID and stores it when no device code is saved yet.
    public static String getLocalDeviceCode(Context context) {
        c prefs = new c(context);
        String code = prefs.k("SYSTEM", "LOCAL_DEVICE_CODE", "");
        if (code.equals("")) {
            code = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
            prefs.q("SYSTEM", "LOCAL_DEVICE_CODE", code);
            prefs.c();
        }
        return code;
    }

    public static void setUserName(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "USER_NAME", value);
        prefs.c();
        SessionManager.getInstance2().loadUnitName();
    }

    public static String getUserName(Context context) {
        return new c(context).k("SYSTEM", "USER_NAME", "");
    }

    public static void setUserCode(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "USER_CODE", value);
        prefs.c();
        SessionManager.getInstance2().loadFirmwareVersion();
    }

    public static String getUserCode(Context context) {
        return new c(context).k("SYSTEM", "USER_CODE", "");
    }

    public static void setSampleLocalSaveDays(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "SAMPLE_LOCAL_SAVE_DAYS", value);
        prefs.c();
    }

    public static int getSampleLocalSaveDays(Context context) {
        return new c(context).h("SYSTEM", "SAMPLE_LOCAL_SAVE_DAYS", 30);
    }

    public static void setRootFolder(Context context, String value) {
        c prefs = new c(context);
        prefs.q("SYSTEM", "ROOT_FOLDER", value);
        prefs.c();
        SessionManager.getInstance2().loadUserName();
    }

    public static String getRootFolder(Context context) {
        return new c(context).k("SYSTEM", "ROOT_FOLDER", "");
    }

    public static void setLastLoginTime(Context context, long time) {
        c prefs = new c(context);
        prefs.p("SYSTEM", "LAST_LOGINTIME", time);
        prefs.c();
    }

    public static long getLastLoginTime(Context context) {
        // Unlike the other getters, passes no default argument for LAST_LOGINTIME.
        return new c(context).i("SYSTEM", "LAST_LOGINTIME");
    }

    /**
     * The key is suffixed with the id, so each id has its own entry: id 42 uses
     * ORI_SAMPLE_FREQ_42. The getter passes 1000 as the default argument.
     */
    public static void setOriginalSampleFrequency(Context context, long id, float frequency) {
        c prefs = new c(context);
        prefs.n("SYSTEM", "ORI_SAMPLE_FREQ_" + id, frequency);
        prefs.c();
    }

    public static float getOriginalSampleFrequency(Context context, long id) {
        return new c(context).f("SYSTEM", "ORI_SAMPLE_FREQ_" + id, 1000.0f);
    }

    /**
     * Same per-id key scheme with the prefix ORI_SAMPLE_NUM_; the getter passes 1024 as the
     * default argument.
     */
    public static void setOriginalSampleNumber(Context context, long id, int number) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "ORI_SAMPLE_NUM_" + id, number);
        prefs.c();
    }

    public static int getOriginalSampleNumber(Context context, long id) {
        return new c(context).h("SYSTEM", "ORI_SAMPLE_NUM_" + id, 1024);
    }

    public static void setPacketLength(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "PACKET_LENGTH", value);
        prefs.c();
    }

    /**
     * Default arguments: packet length 1000, packet interval 20, sample interval 10.
     */
    public static int getPacketLength(Context context) {
        return new c(context).h("SYSTEM", "PACKET_LENGTH", 1000);
    }

    public static void setPacketInterval(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "PACKET_INTERVAL", value);
        prefs.c();
    }

    public static int getPacketInterval(Context context) {
        return new c(context).h("SYSTEM", "PACKET_INTERVAL", 20);
    }

    public static void setSampleInterval(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "SAMPLE_INTEVAL", value);
        prefs.c();
    }

    public static int getSampleInterval(Context context) {
        return new c(context).h("SYSTEM", "SAMPLE_INTEVAL", 10);
    }

    public static void setBlastingMode(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "BLASTING_MODE", value);
        prefs.c();
        SessionManager.getInstance2().loadBeepSetting();
    }

    public static boolean isBlastingMode(Context context) {
        return new c(context).e("SYSTEM", "BLASTING_MODE", false);
    }

    /**
     * Minutes and seconds sit under separate keys with default arguments 2 and 30; nothing in this
     * class combines them.
     */
    public static void setBlastingMinutes(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "BLASTING_MINUTES", value);
        prefs.c();
    }

    public static int getBlastingMinutes(Context context) {
        return new c(context).h("SYSTEM", "BLASTING_MINUTES", 2);
    }

    public static void setBlastingSeconds(Context context, int value) {
        c prefs = new c(context);
        prefs.o("SYSTEM", "BLASTING_SECONDS", value);
        prefs.c();
    }

    public static int getBlastingSeconds(Context context) {
        return new c(context).h("SYSTEM", "BLASTING_SECONDS", 30);
    }

    public static void setDividedPackets(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "DIVIDED_PACKETS", value);
        prefs.c();
    }

    public static boolean isDividedPackets(Context context) {
        // The default argument is true only on API level 19 or lower, since SDK_INT > 19 is
        // negated.
        return new c(context).e("SYSTEM", "DIVIDED_PACKETS", !(Build.VERSION.SDK_INT > 19));
    }

    public static void setLowFrequency(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "IS_LOW_FREQ", value);
        prefs.c();
    }

    public static boolean isLowFrequency(Context context) {
        return new c(context).e("SYSTEM", "IS_LOW_FREQ", false);
    }

    public static void setCycle(Context context, boolean value) {
        c prefs = new c(context);
        prefs.r("SYSTEM", "IS_CYCLE", value);
        prefs.c();
    }

    public static boolean isCycle(Context context) {
        return new c(context).e("SYSTEM", "IS_CYCLE", false);
    }

    // Level 2 shows red, level 1 yellow; other levels leave the color unchanged.
    public static void setAlertColor(byte level, TextView textView) {
        int color;
        if (level == 2) {
            color = Color.RED;
        } else if (level != 1) {
            return;
        } else {
            color = Color.YELLOW;
        }
        textView.setTextColor(color);
    }
}
