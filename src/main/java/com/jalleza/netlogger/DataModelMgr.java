package com.jalleza.netlogger;

import android.content.res.Resources;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataModelMgr implements PositionInputDelegate, SettingsDataDelegate, ValueDataDelegate, NetworkDelegate, ExitAppDelegate, AppStateDelegate {

	private static DataModelMgr instance;

	private int singleKeyValueType = 0;

	// indices of the single value settings held by this model.
	final static int E_DT_SHOW_SCALE = 1;
	final static int E_DT_LOG_BY_FIX = 2;
	final static int E_DT_LOG_BY_FIX_INTERVAL = 3;
	final static int E_DT_LOG_BY_DISTANCE = 4;
	final static int E_DT_LOG_BY_DISTANCE_INTERVAL = 5;
	final static int E_DT_LOG_BY_TIME = 6;

	final static int E_DT_LOG_BY_TIME_INTERVAL = 7;

	final static int E_DT_DELETE_LOG_FILES = 8;
	final static int E_DT_LOG_FILE_KEEP_PERIOD = 9;

	final static int E_DT_METRIC_UNITS = 10;
	final static int E_DT_US_UNITS = 11;
	final static int E_DT_UK_UNITS = 12;
	final static int E_DT_DMS = 13;
	final static int E_DT_XML = 14;
	final static int E_DT_JSON = 15;
	final static int E_DT_CSV = 16;
	
	final static int E_DT_LOCK = 17;

	// all value types must be defined before here and must end with 1 less than the number of values.
	final static int E_DT_NR_OF_TYPES = 18;

	final static int E_MAX_NR_OF_SINGLE_KEY_VALUES = 25;

	/**
	 * Arrays are indexed by the E_DT_ constants, which start at 1, so slot 0 is never loaded or
	 * saved.
	 */
	private String keys[] = new String[DataModelMgr.E_DT_NR_OF_TYPES];

	private String keyValues[] = new String[DataModelMgr.E_DT_NR_OF_TYPES];

	private boolean keyValueChanged[] = new boolean[DataModelMgr.E_DT_NR_OF_TYPES];

	private String yes = "YES";
	private String no = "NO";
	private boolean logging = false;

	private KeyValueMgr kvm = null;

	private ValueTypeCache valueTypeCache = null;

	private GeogPosition gpsPosition = null;
	private double gpsHeading = 0;
	private double gpsAccuracy = 0;
	private double gpsSpeed = 0;
	private int gpsNumSat = 0;
	boolean gpsOK = false;
	private boolean plotData = false;

	private SimpleDateFormat dateFormat = null;

	private Date fixDateTime = null;

	private long fixNumber = 0;

	// inner class for storing the last logged fix
	class Fix {
		double latitude = 0;
		double longitude = 0;
		Date dateTime = null;
		long fixNumber = 0;
	};

	private Fix lastLoggedFix = null;

	private int numFixesLogged = 0;

	CoordinateCacheDelegate noConPosCacheDelegate = null;
	CoordinateCacheDelegate wanConPosCacheDelegate = null;
	CoordinateCacheDelegate wifiConPosCacheDelegate = null;

	private DataModelMgr() {
		kvm = new KeyValueMgr(AndroidUtils.getInstance().getAppName(), E_MAX_NR_OF_SINGLE_KEY_VALUES);
		loadValues();

		valueTypeCache = new ValueTypeCache(4);
		loadValueTypes();

		gpsPosition = new GeogPosition();
		lastLoggedFix = new Fix();
		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyyMMddHHmmss.SS");

	}

	// used by add value screen to set the singleKeyValueType...
	@Override
	public void setValueId(int id) {
		singleKeyValueType = id;
	}

	// used by add value screen to get the singleKeyValueType...
	@Override
	public int getValueId() {
		return singleKeyValueType;
	}

	// all types of value are stored as strings so need to convert from strings
	// as required.
	@Override
	public String getStringValue(int index) {
		return keyValues[index];
	}

	// set to new string and indicate value has changed, unless it's the same
	// value.
	@Override
	public void setStringValue(int index, String value) {
		if (value != null) {
			// A null value is ignored, and an equal value leaves the changed flag unset.
			if ((keyValues[index] == null) || (keyValues[index].compareTo(value) != 0)) {
				keyValues[index] = value;
				keyValueChanged[index] = true;
			}
		}
	}

	@Override
	public boolean getBooleanValue(int index) {
		// Only the exact string "YES" is true. The index must be one loaded by loadValues, or the
		// stored value is null.
		if (keyValues[index].compareTo(yes) == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized void setBooleanValue(int index, boolean value) {

		// Marked as changed even when the value is the same, so it is always written by
		// saveValues.
		keyValues[index] = value ? yes : no;
		keyValueChanged[index] = true;

		// Changing the file format closes the current file, so the new format is not appended to a
		// file opened with the old extension.
		if ((index == E_DT_XML) || (index == E_DT_JSON) || (index == E_DT_CSV)) {
			FileLogger.getInstance().closeFile();
		} else {
			if ((index == E_DT_METRIC_UNITS) || (index == E_DT_US_UNITS) || (index == E_DT_UK_UNITS)) {
				// Only the unit set to true updates the scale. Clearing a unit leaves the scale
				// unchanged.
				if (value == true) {
					Scale.setDistanceUnitType(getDistanceUnitType());
				}
			}

			// file logger is updated from saveValues only, so that log files
			// are not removed at startup.
		}
	}

	public synchronized Units.DistanceUnit getDistanceUnitType() {

		// NONE when no unit is YES. If several are YES, metric wins over US, and US wins over UK.
		Units.DistanceUnit dut = Units.DistanceUnit.NONE;
		if (getBooleanValue(E_DT_METRIC_UNITS)) {
			dut = Units.DistanceUnit.METRIC;
		} else if (getBooleanValue(E_DT_US_UNITS)) {
			dut = Units.DistanceUnit.USA;
		} else if (getBooleanValue(E_DT_UK_UNITS)) {
			dut = Units.DistanceUnit.UK;
		}
		return dut;

	}

	public synchronized boolean getLogDataToFile() {
		return logging;
	}

	public synchronized void setLogDataToFile(boolean value) {
		logging = value;
	}

	/**
	 * Not synchronized, unlike the logging flag.
	 */
	public void resetNumFixesLogged() {
		numFixesLogged = 0;
	}

	public int getNumFixesLogged() {
		return numFixesLogged;
	}

	// the following 3 methods may be called from different threads so need
	// protection here.
	@Override
	public synchronized int getNumberOfValues(int key) {
		return kvm.getNumberOfValues(keys[key]);
	}

	@Override
	public synchronized String getValueAtIndex(int key, int index) {
		return kvm.getValueForKeyAtIndex(keys[key], index);
	}

	@Override
	public synchronized boolean deleteValueAtIndex(int key, int index) {
		return kvm.delValueForKeyAtIndex(keys[key], index);
	}

	@Override
	public boolean valueAtIndexCanBeDeleted(int key) {
		// all values can be deleted presently...
		return true;
	}

	@Override
	public ValueTypeCache getValueTypeCache() {
		return valueTypeCache;

	}

	private void loadValue(int key, String tag, String defValue) {
		// if there is no stored value for the key then add the default
		// value to the KVM and use that.
		String val = kvm.getMostRecentValueForKey(tag);

		// establish the key and that values haven't been modified.
		keys[key] = tag;
		// A default is stored here directly, so it is not marked as changed and is not saved
		// again.
		keyValueChanged[key] = false;

		if (val == null) {
			keyValues[key] = defValue;
			kvm.setValueForKey(tag, defValue, 0, false);
		} else {
			keyValues[key] = val;
		}
	}

	// invoked direct or from saveValues
	// if from saveValues then old log files are removed if required.
	private void updateFileLogger(boolean bUpdateDirectory) {
		FileLogger fl = FileLogger.getInstance();

		// synchronize on the file logger rather than on this model.
		synchronized (fl) {
			fl.setName(getName());
			// The keep period must parse as an integer. Its value type limits it to 0..365.
			fl.setMaxDays(Integer.parseInt(keyValues[E_DT_LOG_FILE_KEEP_PERIOD]));
			// Passing false, as loadValues does, keeps old log files from being removed at
			// startup.
			if (bUpdateDirectory && (getBooleanValue(E_DT_DELETE_LOG_FILES))) {
				fl.startRemovingLogFiles();
			}
		}
	}

	private synchronized void loadValueTypes() {
		// load default value types
		Resources res = AndroidUtils.getInstance().getActivity().getResources();
		String chooseValueText = res.getString(R.string.choose_value);
		// The ranges are fixes 1..100000, distance 0..100000, time 0..86400 seconds, and keep period
		// 0..365. The cache was created with room for these four types.
		valueTypeCache.addIntegerValueType(E_DT_LOG_BY_FIX_INTERVAL, res.getString(R.string.enter_log_fix_int), chooseValueText, false, 1,
				100000);
		valueTypeCache.addIntegerValueType(E_DT_LOG_BY_DISTANCE_INTERVAL, res.getString(R.string.enter_log_dist_int), chooseValueText, false, 0,
				100000);
		valueTypeCache.addIntegerValueType(E_DT_LOG_BY_TIME_INTERVAL, res.getString(R.string.enter_log_time_int), chooseValueText, false, 0,
				86400);
		valueTypeCache.addIntegerValueType(E_DT_LOG_FILE_KEEP_PERIOD, res.getString(R.string.enter_log_file_keep_period), chooseValueText,
				false, 0, 365);
	}

	private synchronized void loadValues() {
		// These tags are the stored keys, so renaming one loses its saved setting. The keep period
		// must be loaded before updateFileLogger runs.
		loadValue(E_DT_SHOW_SCALE, "SHSC", yes);
		loadValue(E_DT_LOG_BY_FIX, "LOGF", yes);
		loadValue(E_DT_LOG_BY_FIX_INTERVAL, "LGFI", "5");
		loadValue(E_DT_LOG_BY_DISTANCE, "LOGD", no);
		loadValue(E_DT_LOG_BY_DISTANCE_INTERVAL, "LGDI", "10");
		loadValue(E_DT_LOG_BY_TIME, "LOGT", no);
		loadValue(E_DT_LOG_BY_TIME_INTERVAL, "LGTI", "5");
		loadValue(E_DT_LOG_FILE_KEEP_PERIOD, "LFKP", "7");
		loadValue(E_DT_DELETE_LOG_FILES, "DELL", yes);
		loadValue(E_DT_METRIC_UNITS, "MEUN", yes);
		loadValue(E_DT_US_UNITS, "USUN", no);
		loadValue(E_DT_UK_UNITS, "UKUN", no);
		loadValue(E_DT_DMS, "DMSF", no);
		loadValue(E_DT_XML, "XMLF", yes);
		loadValue(E_DT_JSON, "JSON", no);
		loadValue(E_DT_CSV, "CSVF", no);

		loadValue(E_DT_LOCK, "LOCK", no);

		// should be done last as it uses values loaded above.
		updateFileLogger(false);
	}

	synchronized void saveValues() {

		// save the values and clean the cache,
		for (int i = E_DT_SHOW_SCALE; i < E_DT_NR_OF_TYPES; i++) {
			if (keyValueChanged[i] == true) {
				// Only changed entries are written, and each is then marked clean.
				kvm.setValueForKey(keys[i], keyValues[i], 1, kvm.valueExists(keys[i], keyValues[i]));
				keyValueChanged[i] = false;
			}
		}
		// Passing true may start removing old log files, if that setting is YES.
		updateFileLogger(true);
	}

	// the model is a singleton. if an instance exists then return it
	// else create the instance and return it
	protected synchronized static DataModelMgr getInstance() {

		// Synchronized on the class, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new DataModelMgr();
		}
		return instance;
	}

	synchronized String getGPSFixDateTime() {

		if (fixDateTime != null) {
			// Null until the first fix arrives.
			return dateFormat.format(fixDateTime);
		}
		return null;
	}

	void setFixNumber(long aFixNumber) {
		fixNumber = aFixNumber;
		// The fix numbers start again, so no fix counts as logged yet and the next one is.
		lastLoggedFix = new Fix();
	}

	synchronized String getLatitude() {
		if (getBooleanValue(E_DT_DMS) == true) {
			return gpsPosition.toDMS(true);
		} else {
			return gpsPosition.toDeg(true);
		}
	}

	synchronized String getLongitude() {
		if (getBooleanValue(E_DT_DMS) == true) {
			return gpsPosition.toDMS(false);
		} else {
			return gpsPosition.toDeg(false);
		}
	}

	synchronized String getAltitude() {
		// String.format uses the default locale, so the decimal separator may be a comma. CSV
		// fields are split by ';', so such values do not break columns.
		return String.format("%.2f", gpsPosition.altitude);
	}

	// return accuracy as a string.
	synchronized String getAccuracy() {
		return String.format("%.2f", gpsAccuracy);
	}

	synchronized String getSpeed() {

		return String.format("%.2f", gpsSpeed);
	}

	String getNetworkType() {
		NetworkMgr nm = NetworkMgr.getInstance();
		Resources res = AndroidUtils.getInstance().getActivity().getResources();
		if (nm != null) {
			if (nm.connectionType == NetworkMgr.eNetworkConType.E_NCT_WIFI) {
				return res.getString(R.string.wifi);
			} else if (nm.connectionType == NetworkMgr.eNetworkConType.E_NCT_WAN) {
				return res.getString(R.string.wan);
			} else {
				return res.getString(R.string.none);
			}
		} else {
			return null;
		}
	}

	String getNetworkStrength() {

		NetworkMgr nm = NetworkMgr.getInstance();
		int strength = 0;
		if (nm != null) {
			strength = nm.SigStrength;
		}
		return String.valueOf(strength);
	}

	synchronized TextFileFormat.FileFormat getLogFormat() {
		TextFileFormat.FileFormat fmt = TextFileFormat.FileFormat.TEXT;
		if (getBooleanValue(DataModelMgr.E_DT_XML)) {
			fmt = TextFileFormat.FileFormat.XML;
		} else if (getBooleanValue(DataModelMgr.E_DT_JSON)) {
			fmt = TextFileFormat.FileFormat.JSON;
		} else if (getBooleanValue(DataModelMgr.E_DT_CSV)) {
			fmt = TextFileFormat.FileFormat.CSV;
		}
		return fmt;
	}

	private void appendLogField(StringBuffer sb, String tag, String value, boolean lastField, TextFileFormat.FileFormat fmt) {
		// The TEXT format appends nothing here, so getLogData returns null for it.
		if (fmt == TextFileFormat.FileFormat.XML) {
			sb.append("<" + tag + ">" + value + "</" + tag + ">");
		} else if (fmt == TextFileFormat.FileFormat.JSON) {
			// Every value, numbers included, is written as a quoted string.
			sb.append("\"" + tag + "\"" + ": " + "\"" + value + "\"");
			if (!lastField) {
				sb.append(", ");
			}
		} else if (fmt == TextFileFormat.FileFormat.CSV) {
			sb.append(value);
			if (!lastField) {
				sb.append(";");
			}
		}
	}

	private synchronized String getLogData(TextFileFormat.FileFormat fmt) {

		StringBuffer sb = new StringBuffer();
		String s = null;
		if (fmt == TextFileFormat.FileFormat.XML) {
			sb.append("<Fix>");
		} else if (fmt == TextFileFormat.FileFormat.JSON) {
			sb.append("{ ");
		}

		appendLogField(sb, "DateTime", getGPSFixDateTime(), false, fmt);
		// The log always uses decimal degrees, whatever the DMS setting shown on screen.
		appendLogField(sb, "GPSLatitude", gpsPosition.toDeg(true), false, fmt);
		appendLogField(sb, "GPSLongitude", gpsPosition.toDeg(false), false, fmt);

		appendLogField(sb, "GPSAltitude", getAltitude(), false, fmt);
		appendLogField(sb, "Heading", String.format("%.2f", gpsHeading), false, fmt);
		appendLogField(sb, "GPSAccuracy", getAccuracy(), false, fmt);
		appendLogField(sb, "GPSSpeed", getSpeed(), false, fmt);
		appendLogField(sb, "GPSNumSatellites", String.valueOf(gpsNumSat), false, fmt);
		// Gives null when there is no network manager.
		appendLogField(sb, "NetworkType", getNetworkType(), false, fmt);
		appendLogField(sb, "NetworkSignalStrength", getNetworkStrength(), true, fmt);

		if (fmt == TextFileFormat.FileFormat.XML) {
			sb.append("</Fix>");
		} else if (fmt == TextFileFormat.FileFormat.JSON) {
			sb.append(" }");
		}

		// An empty buffer is returned as null rather than as "".
		if (sb.length() > 0) {
			s = sb.toString();
		}
		return s;

	}

	void updateScreen(boolean plot) {

		// If another activity is in front, nothing is updated and a requested plot is dropped.
		if (!(AndroidUtils.getInstance().getActivity() instanceof DataScreen)) {
			return;
		}

		final DataScreen cv = (DataScreen) AndroidUtils.getInstance().getActivity();

		// The runnable reads this field when it runs, not when it is posted. A later call with
		// false made before it runs clears the pending plot.
		plotData = plot;
		cv.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DataScreen act = (DataScreen) AndroidUtils.getInstance().getActivity();
				act.setScreen();
				// only plot the point once so the plan view isn't repeatedly
				// overwritten by later screen updates.
				if (plotData) {
					Coordinate c = Geodetic.geogToUTM(gpsPosition.latitude, gpsPosition.longitude);
					act.planView.showPoint(c.x, c.y);
					plotData = false;
				}
			}
		});

	}

	/**
	 * called by position input when a fix is available.
	 */
	@Override
	public synchronized void onPositionChangedNotification(Date aFixDateTime, double lat, double lon, double altitude,
			double gpsAcc, double gpsSpd, double gpsHead, int gpsNoSat) {

		gpsPosition.latitude = lat;
		gpsPosition.longitude = lon;
		gpsPosition.altitude = altitude;
		gpsHeading = gpsHead;
		gpsAccuracy = gpsAcc;
		gpsSpeed = gpsSpd;
		gpsNumSat = gpsNoSat;
		fixDateTime = aFixDateTime;
		// Counts every fix received. The logging rules compare against this.
		fixNumber++;

		// log the fix data if logging.
		boolean logFix = false;
		// First of all are we logging?
		if (getLogDataToFile() == true) {

			// The first fix after start is always logged. The placeholder date set here is
			// replaced by the fix's own time once the fix is logged.
			if (lastLoggedFix.dateTime == null) {
				lastLoggedFix.dateTime = new Date();
				logFix = true;
			} else {
				if (getBooleanValue(E_DT_LOG_BY_FIX)) {
					// if the number of fixes since last logged is >= the
					// number required to elapse then log.
					if (fixNumber - lastLoggedFix.fixNumber >= Long.parseLong(getStringValue(E_DT_LOG_BY_FIX_INTERVAL))) {
						logFix = true;
					}
				} else if (getBooleanValue(E_DT_LOG_BY_DISTANCE)) {
					float[] distance = new float[1];
					Location.distanceBetween(gpsPosition.latitude, gpsPosition.longitude, lastLoggedFix.latitude,
							lastLoggedFix.longitude, distance);
					// The distance is in metres and must be strictly greater than the setting.
					// With 10, a move of exactly 10 m is not logged.
					if (distance[0] > Float.parseFloat(getStringValue(E_DT_LOG_BY_DISTANCE_INTERVAL))) {
						logFix = true;
					}
				} else if (getBooleanValue(E_DT_LOG_BY_TIME)) {
					// Integer division truncates. With an interval of 5, a gap of 4.9 s gives 4
					// and the fix is not logged.
					long elapsedsecs = (fixDateTime.getTime() - lastLoggedFix.dateTime.getTime()) / 1000;
					if (elapsedsecs >= Long.parseLong(getStringValue(E_DT_LOG_BY_TIME_INTERVAL))) {
						logFix = true;
					}
				}
			}
		}

		if (logFix == true) {

			TextFileFormat.FileFormat fmt = getLogFormat();

			NetworkMgr nw = NetworkMgr.getInstance();

			String s = getLogData(fmt);
			FileLogger fl = FileLogger.getInstance();
			String fileExtension = TextFileFormat.getFileExtension(fmt);
			// The heading row is written only to an empty file, and its column order must match
			// the order of the appendLogField calls in getLogData.
			if ((fl.getNumLines() == 0) && (fmt == TextFileFormat.FileFormat.CSV)) {
				// add the column headings.
				fl.logData(
						"DateTime;GPSLatitude;GPSLongitude;GPSAltitude;Heading;GPSAccuracy;GPSSpeed;GPSNumSatellites;NetworkType;NetworkSignalStrength",
						fileExtension);
			}
			fl.logData(s, fileExtension);

			// Without a network manager the fix is logged but goes to no plot.
			if ((nw != null) && (nw.connectionType == NetworkMgr.eNetworkConType.E_NCT_NONE) && (noConPosCacheDelegate != null)) {
				// addCoordinate takes longitude before latitude.
				noConPosCacheDelegate.addCoordinate(gpsPosition.longitude, gpsPosition.latitude, gpsPosition.altitude);

			} else if ((nw != null) && nw.connectionType == NetworkMgr.eNetworkConType.E_NCT_WAN && (wanConPosCacheDelegate != null)) {
				wanConPosCacheDelegate.addCoordinate(gpsPosition.longitude, gpsPosition.latitude, gpsPosition.altitude);

			} else if ((nw != null) && (nw.connectionType == NetworkMgr.eNetworkConType.E_NCT_WIFI)
					&& (wifiConPosCacheDelegate != null)) {
				wifiConPosCacheDelegate.addCoordinate(gpsPosition.longitude, gpsPosition.latitude,
						gpsPosition.altitude);

			}
			lastLoggedFix.latitude = gpsPosition.latitude;
			lastLoggedFix.longitude = gpsPosition.longitude;
			lastLoggedFix.dateTime = fixDateTime;
			lastLoggedFix.fixNumber = fixNumber;
			numFixesLogged++;

			// A point is plotted only for logged fixes. The screen is updated after the count, so
			// the fixes-logged row includes this fix.
			updateScreen(true);
		} else {
			updateScreen(false);
		}
	}

	@Override
	public void onPositionAvailableNotification(boolean bSource, boolean bIsFullyAvail) {

		// echo a message when GPS availability changes.
		if (gpsOK != bSource) {
			gpsOK = bSource;
			AndroidUtils.getInstance().displayAlertMsg(
					AndroidUtils.getInstance().getActivity().getResources()
							.getString(bSource ? R.string.gps_avail : R.string.gps_not_avail), true);
		}

		updateScreen(false);

	}

	@Override
	public void onHPRChangedNotification(double heading, double pitch, double roll) {
	}

	// called by network mgr when notified of a connection change
	@Override
	public void onConnectionNotification() {
		// refresh the screen as the network status may have changed and
		// recheck later if there is no connection.
		NetworkMgr nm = NetworkMgr.getInstance();
		updateScreen(false);
		// A recheck is scheduled only while there is no connection.
		if (nm.connectionType == NetworkMgr.eNetworkConType.E_NCT_NONE) {
			nm.checkConnectionAfterDelay(10000L);
		}
	}

	// methods to implement for AppStateDelegate support.
	// called when the app transits from active to suspended state.
	@Override
	public void appSuspend() {
		// display message for app suspend.
		AndroidUtils.getInstance().displayAlertMsg(R.string.suspend_gps, true);
		// stop the position sensor
		PositionSensor ps = PositionSensor.getInstance(false);
		ps.stop();
	}

	// called when the app transits to active state.
	@Override
	public void appResume() {
		// display message for app resume.
		AndroidUtils.getInstance().displayAlertMsg(R.string.resume_gps, true);
		// restart the position sensor
		PositionSensor ps = PositionSensor.getInstance(false);
		ps.start();
	}

	public String getName() {
		return "ANDROID";
	}

	// methods to implement for ExitAppDelegate support.
	@Override
	public synchronized void appCleanup() {
		// stop getting positions, close the logger file and save the
		// settings.
		PositionSensor ps = PositionSensor.getInstance(false);
		ps.stop();

		FileLogger fl = FileLogger.getInstance();
		// The file is closed before saveValues, which may start removing log files.
		fl.closeFile();

		// unregister from network management.
		NetworkMgr nm = DataScreen.networkMgr;
		if (nm != null) {
			nm.unregister(null);
		}

		// flush/commit any remaining data.
		saveValues();

	}
}
