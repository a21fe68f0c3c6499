/*
 * Android activity that shows live network and GPS readings as labelled rows, plots logged
 * positions on a plan split by connection type (none, WAN, Wi-Fi), and offers a button that turns
 * logging to file on and off. onCreate links the shared singletons (DataModelMgr, NetworkMgr,
 * PositionSensor, AndroidUtils) and creates one CoordinateCache per connection type. It then
 * builds the views and fills them. setScreen copies the model's current values and NetworkMgr's
 * connection type into the rows and picks the plot that sets the plan limits; it runs at creation
 * and on every start. DataModelMgr holds the shared state that the handlers read and reset: the
 * logging flag, fix counts and the three position caches the plots draw from.
 */
package com.jalleza.netlogger;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataScreen extends Screen {

    /**
     * Row IDs start at 1 and are keys that DataTypeCache searches for, not array positions; a
     * row's position is the order createDataTypeCache adds it in.
     */
    static final int E_DT_NETWORK_TYPE = 1;
    static final int E_DT_NETWORK_STRENGTH = 2;
    static final int E_DT_GPS_SIGNAL = 3;
    static final int E_DT_LAST_FIX = 4;
    static final int E_DT_GPS_LAT = 5;
    static final int E_DT_GPS_LON = 6;
    static final int E_DT_GPS_ALT = 7;
    static final int E_DT_GPS_ACC = 8;
    static final int E_DT_GPS_SPEED = 9;
    static final int E_DT_NUM_FIXES = 10;
    /**
     * Capacity handed to DataTypeCache; it must be at least the ten rows added in
     * createDataTypeCache, or addDataType throws IndexOutOfBoundsException.
     */
    static final int E_DT_NUM_DATA_TYPES = 10;
    /**
     * One colour per connection type, used both for the plan plots in createScreen and for the
     * network type row text in setScreen, so the two always match.
     */
    static final int NONE_COLOUR = Color.GRAY;
    static final int WAN_COLOUR = Color.GREEN;
    static final int WIFI_COLOUR = Color.BLUE;

    /**
     * Static so setScreen can read connectionType; it is assigned in onCreate before setScreen
     * first runs.
     */
    static NetworkMgr networkMgr;

    /**
     * Both views stay null until createScreen builds them; setScreen checks for null before
     * touching either one.
     */
    private DataView dataView = null;
    PlanView planView = null;
    private Button logButton = null;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed to both PositionSensor.getInstance calls below, so both get the same setting.
        boolean mockLocation = false;

        AndroidUtils.getInstance().setAppName("NetLogger");
        AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_FINE_LOCATION");
        AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_COARSE_LOCATION");
        AndroidUtils.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        AndroidUtils.getInstance().requestPermission("android.permission.READ_EXTERNAL_STORAGE");

        PositionSensor positionSensor = PositionSensor.getInstance(mockLocation);
        DataModelMgr dataModelMgr = DataModelMgr.getInstance();

        networkMgr = NetworkMgr.getInstance(dataModelMgr, false, true);

        networkMgr.register(this);

        // Each connection state gets its own cache, built with 500 and a geographic-to-UTM
        // transformation. They must exist before createScreen, which hands them to the plan plots
        // as their data sources.
        dataModelMgr.noConPosCacheDelegate = new CoordinateCache(500, CoordinateCache.CoordTransformation.GEOG_UTM);
        dataModelMgr.wanConPosCacheDelegate = new CoordinateCache(500, CoordinateCache.CoordTransformation.GEOG_UTM);
        dataModelMgr.wifiConPosCacheDelegate = new CoordinateCache(500, CoordinateCache.CoordTransformation.GEOG_UTM);

        // DataModelMgr receives exit and app-state callbacks, list values and position updates;
        // the sensor delegate is set before start() so the model gets the first fixes.
        AndroidUtils.getInstance().exitAppDelegate = dataModelMgr;
        AndroidUtils.getInstance().appStateDelegate = dataModelMgr;
        ValueListAdapter.dataDelegate = dataModelMgr;
        positionSensor.delegate = dataModelMgr;
        positionSensor.start();
        PositionSensor.getInstance(mockLocation).setText(getResources().getString(R.string.gps_not_enabled), getResources().getString(R.string.gps_not_avail), null, getResources().getString(R.string.no_gps));
        FileLogger.setText(getResources().getString(R.string.log_dir_error), getResources().getString(R.string.log_file_create_error), getResources().getString(R.string.log_file_write_error), getResources().getString(R.string.log_file_close_error));

        // Sizes, texts and icons for other views are set once from resources here, before
        // createScreen builds DataView and the plan's scale.
        ValueScreen.setDims(getResources().getDimension(R.dimen.vs_value_text_size), getResources().getDimensionPixelSize(R.dimen.vs_value_x_margin), getResources().getDimensionPixelSize(R.dimen.vs_value_y_margin), getResources().getDimensionPixelSize(R.dimen.vs_list_height));
        ValueScreen.setText(getResources().getString(R.string.edit), getResources().getString(R.string.exit), getResources().getString(R.string.invalid_value));
        ValueScreen.setIcons(getResources().getDrawable(R.mipmap.ic_action_edit),
                getResources().getDrawable(R.mipmap.ic_action_done),
                getResources().getDrawable(R.mipmap.ic_action_delete));

        Scale.setDims(getResources().getDimension(R.dimen.scale_text_size), getResources().getDimensionPixelSize(R.dimen.scale_margin));

        DataView.setDims(getResources().getDimensionPixelSize(R.dimen.dv_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.dv_vertical_margin), getResources().getDimensionPixelSize(R.dimen.dv_text_horizontal_margin), getResources().getDimensionPixelSize(R.dimen.dv_divider_height));

        // createScreen must come first so setScreen has views to fill; setScreen also needs
        // networkMgr, assigned above.
        createScreen();
        setScreen();

        // Keeps the display on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

// Initialize the contents of the Activity's standard options menu.  You
// should place your menu items in to <var>menu</var>.
// See {@link Menu} and {@link MenuItem} for more information on working with menus.
// @param menu The options menu in which you place your items.
//	 @see #onOptionsItemSelected
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }


    // This hook method is called whenever an item in your options menu
    // is selected.
    // @param item The menu item that was selected.
    // @return boolean Return false to allow normal menu processing to
    //         proceed, true to consume it here.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.settings) {
            // Settings changed there are applied again in onStart when this activity returns to
            // view.
            Intent intent = new Intent(this, SettingsScreen.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.clear) {
            // Clears only the plotted points; this branch and the screenshot branch go on to the
            // superclass handler rather than returning true.
            planView.clear();
        } else if (id == R.id.screenshot) {
            // The screenshot captures the root view of the whole window and goes to a data file
            // path ending in png; on success the alert shows that path.
            String filePath = AndroidUtils.getInstance().getDataFilePath("png");
            if (AndroidUtils.getInstance().saveScreenshot(getWindow().getDecorView().getRootView(), filePath)) {
                String text = getResources().getString(R.string.screenshot_saved) + " " + filePath;
                AndroidUtils.getInstance().displayAlertMsg(text, false);
            } else {
                String text = getResources().getString(R.string.screenshot_err);
                AndroidUtils.getInstance().displayAlertMsg(text, true);
            }
        } else if (id == R.id.exit) {
            exitApp();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart(); // Call super first

        // Refreshes rows and plot limits, since the model may have changed while the activity was
        // stopped.
        setScreen();

        // update scale display
        planView.showScale(DataModelMgr.getInstance().getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
        planView.showLastPoint();

        // The location data disclosure is shown on every start, not just the first launch.
        AndroidUtils.getInstance().displayAlertMsg(getResources().getString(R.string.location_data_disclosure), false);
    }

    /**
     * Called when the activity is becoming invisible.
     */
    @Override
    protected void onStop() {
        // Model values are saved each time the activity leaves view, before the superclass stop
        // runs.
        DataModelMgr.getInstance().saveValues();
        super.onStop();
    }

    /**
     * Acts only on the log button and ignores every other view. When the model's lock setting is
     * on, it shows the locked alert and changes nothing. Otherwise it flips file logging. Turning
     * logging on resets the fix number and logged-fix count and empties all three position caches
     * and the plan, so each run starts from a blank plot. Turning it off closes the log file.
     */
    void handleClick(View v) {
        // Do something when a button is clicked
        DataModelMgr dataModelMgr = DataModelMgr.getInstance();

        if (v.equals(logButton)) {
            boolean dataLocked = dataModelMgr.getBooleanValue(DataModelMgr.E_DT_LOCK);
            if (!dataLocked) {
                boolean logDataToFile = !(dataModelMgr.getLogDataToFile());
                dataModelMgr.setLogDataToFile(logDataToFile);
                // The flag is read back from the model after setting it, so the button text and
                // both branches below follow the stored state.
                logButton.setText(dataModelMgr.getLogDataToFile() ? R.string.stop_logging : R.string.start_logging);
                if (dataModelMgr.getLogDataToFile()) {
                    String text = getResources().getString(R.string.logging_to) + " ";
                    text = text + FileLogger.getInstance().getLogDir();
                    AndroidUtils.getInstance().displayAlertMsg(text, false);
                    dataModelMgr.setFixNumber(0L);
                    if (dataModelMgr.noConPosCacheDelegate != null) {
                        dataModelMgr.noConPosCacheDelegate.clear();
                    }
                    if (dataModelMgr.wanConPosCacheDelegate != null) {
                        dataModelMgr.wanConPosCacheDelegate.clear();
                    }
                    if (dataModelMgr.wifiConPosCacheDelegate != null) {
                        dataModelMgr.wifiConPosCacheDelegate.clear();
                    }
                    planView.clear();
                    dataModelMgr.resetNumFixesLogged();
                }
                if (!dataModelMgr.getLogDataToFile()) {
                    FileLogger.getInstance().closeFile();
                }
            } else {
                AndroidUtils.getInstance().displayAlertMsg(R.string.locked, true);
            }
        }
    }

    /**
     * WAN and WIFI get their own localized names; NONE and any other value, null included, get the
     * none name. The same strings name the plots in createScreen and pick the limits plot in
     * setScreen, so one mapping keeps them matched.
     */
    public String getPlotName(NetworkMgr.eNetworkConType connectionType) {
        String name = getResources().getString(R.string.none);
        if (connectionType == NetworkMgr.eNetworkConType.E_NCT_WAN) {
            name = getResources().getString(R.string.wan);
        } else if (connectionType == NetworkMgr.eNetworkConType.E_NCT_WIFI) {
            name = getResources().getString(R.string.wifi);
        }
        return name;
    }

    /**
     * Defines the ten rows DataView shows, in display order, keyed by the E_DT_ IDs. The network
     * type row falls back to the none text and the others to the unknown text. The last argument
     * is the divider flag kept in each DataType. Resources come from the activity AndroidUtils
     * holds. A new row here also needs E_DT_NUM_DATA_TYPES raised, or addDataType throws.
     */
    synchronized DataTypeCache createDataTypeCache() {
        DataTypeCache dataTypeCache = new DataTypeCache(E_DT_NUM_DATA_TYPES);

        Activity activity = AndroidUtils.getInstance().getActivity();
        Resources resources = activity.getResources();

        String notAvail = resources.getString(R.string.unknown);

        dataTypeCache.addDataType(E_DT_NETWORK_TYPE, resources.getString(R.string.network_type), resources.getString(R.string.none), false);
        dataTypeCache.addDataType(E_DT_NETWORK_STRENGTH, resources.getString(R.string.network_strength), notAvail, true);
        dataTypeCache.addDataType(E_DT_GPS_SIGNAL, resources.getString(R.string.gps_status), notAvail, false);
        dataTypeCache.addDataType(E_DT_LAST_FIX, resources.getString(R.string.gps_last_fix), notAvail, true);
        dataTypeCache.addDataType(E_DT_GPS_LAT, resources.getString(R.string.latitude), notAvail, false);
        dataTypeCache.addDataType(E_DT_GPS_LON, resources.getString(R.string.longitude), notAvail, false);
        dataTypeCache.addDataType(E_DT_GPS_ALT, resources.getString(R.string.altitude), notAvail, true);
        dataTypeCache.addDataType(E_DT_GPS_ACC, resources.getString(R.string.gps_accuracy), notAvail, false);
        dataTypeCache.addDataType(E_DT_GPS_SPEED, resources.getString(R.string.gps_speed), notAvail, true);
        dataTypeCache.addDataType(E_DT_NUM_FIXES, resources.getString(R.string.num_fixes), notAvail, true);

        return dataTypeCache;
    }

    /**
     * Builds a black vertical layout with the data rows on top, the plan in the middle and a bar
     * holding the log button at the bottom, then sets it as the content view.
     */
    void createScreen() {
        DataModelMgr dataModelMgr = DataModelMgr.getInstance();
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params;

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.BLACK);

        DataTypeCache dataTypeCache = createDataTypeCache();
        dataView = new DataView(this, dataTypeCache);
        mainLayout.addView(dataView);
        // Rows are built from the cache created above, after the DataView has been added to the
        // layout.
        dataView.createRows(this);

        planView = new PlanView(this, true);
        // One plot per connection type, each fed by its matching cache from onCreate: grey dots
        // for none, green crosses for WAN and blue crosses for Wi-Fi, all size 16.
        planView.addPlot(getPlotName(NetworkMgr.eNetworkConType.E_NCT_NONE), GUIUtils.Symbol.DOT, 16, NONE_COLOUR, NONE_COLOUR, dataModelMgr.noConPosCacheDelegate);
        planView.addPlot(getPlotName(NetworkMgr.eNetworkConType.E_NCT_WAN), GUIUtils.Symbol.CROSS, 16, WAN_COLOUR, WAN_COLOUR, dataModelMgr.wanConPosCacheDelegate);
        planView.addPlot(getPlotName(NetworkMgr.eNetworkConType.E_NCT_WIFI), GUIUtils.Symbol.CROSS, 16, WIFI_COLOUR, WIFI_COLOUR, dataModelMgr.wifiConPosCacheDelegate);

        // Weight 1 gives the plan the height the data rows and the button bar leave free.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        planView.setLayoutParams(params);
        mainLayout.addView(planView);

        planView.setText(getResources().getString(R.string.changing_scale), null);
        planView.showScale(dataModelMgr.getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
        // The scale uses the model's distance unit setting at the moment the screen is built.
        Scale.setDistanceUnitType(dataModelMgr.getDistanceUnitType());

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(params);
        mainLayout.addView(buttonLayout);

        logButton = new Button(this);
        logButton.setTextAppearance(this, R.style.Button);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logButton.setTextColor(Color.BLACK);
        logButton.setBackgroundColor(Color.GREEN);
        logButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_text_size));
        // The text follows the current logging state, so a recreated activity shows stop logging
        // while a log is running.
        logButton.setText(getResources().getString(dataModelMgr.getLogDataToFile() ? R.string.stop_logging : R.string.start_logging));
        // Clicks go to handleClick, which checks which view was pressed.
        logButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                DataScreen.this.handleClick(v);
            }
        });
        buttonLayout.addView(logButton, params);

        setContentView(mainLayout);
    }

    /**
     * Copies current model values into every data row and chooses which plan plot sets the view
     * limits from the current connection type. The null checks let it run safely before
     * createScreen has built the views.
     */
    synchronized void setScreen() {
        DataModelMgr dataModelMgr = DataModelMgr.getInstance();

        if (dataView != null) {
            // Display connection type in appropriate colour
            TextView dataRowView = (TextView)dataView.getRowView(DataScreen.E_DT_NETWORK_TYPE);
            if (networkMgr.connectionType == NetworkMgr.eNetworkConType.E_NCT_WAN) {
                dataRowView.setTextColor(WAN_COLOUR);
            } else if (networkMgr.connectionType == NetworkMgr.eNetworkConType.E_NCT_WIFI) {
                dataRowView.setTextColor(WIFI_COLOUR);
            } else {
                dataRowView.setTextColor(NONE_COLOUR);
            }
            dataView.setRowValue(DataScreen.E_DT_NETWORK_TYPE, dataModelMgr.getNetworkType());
            dataView.setRowValue(DataScreen.E_DT_NETWORK_STRENGTH, dataModelMgr.getNetworkStrength());
            String status;
            // GPS status shows ok or none, taken only from the model's gpsOK flag.
            if (dataModelMgr.gpsOK) {
                status = AndroidUtils.getInstance().getActivity().getResources().getString(R.string.ok);
            } else {
                status = AndroidUtils.getInstance().getActivity().getResources().getString(R.string.none);
            }
            dataView.setRowValue(DataScreen.E_DT_GPS_SIGNAL, status);
            dataView.setRowValue(DataScreen.E_DT_LAST_FIX, dataModelMgr.getGPSFixDateTime());
            dataView.setRowValue(DataScreen.E_DT_GPS_LAT, dataModelMgr.getLatitude());
            dataView.setRowValue(DataScreen.E_DT_GPS_LON, dataModelMgr.getLongitude());
            dataView.setRowValue(DataScreen.E_DT_GPS_ALT, dataModelMgr.getAltitude());
            dataView.setRowValue(DataScreen.E_DT_GPS_ACC, dataModelMgr.getAccuracy());
            dataView.setRowValue(DataScreen.E_DT_GPS_SPEED, dataModelMgr.getSpeed());
            // The logged-fix count is an int and is turned into text for the row.
            dataView.setRowValue(DataScreen.E_DT_NUM_FIXES, Integer.toString(dataModelMgr.getNumFixesLogged()));
        }
        if (planView != null) {
            planView.setLimitsPlotName(getPlotName(networkMgr.connectionType));
        }
    }

}
