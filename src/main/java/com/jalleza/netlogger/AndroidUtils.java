package com.jalleza.netlogger;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide singleton: the current activity, the app's name and folder, messages, permissions
 * and the delegates the screens call on exit, suspend and resume.
 */
public class AndroidUtils
{
	private static AndroidUtils instance = null;

	private String appName = null;
	private Activity activity = null;

	ExitAppDelegate exitAppDelegate = null;
	AppStateDelegate appStateDelegate = null;

	//**********************************************************************************************

	static synchronized AndroidUtils getInstance()
	{
		if (instance == null)
			instance = new AndroidUtils();

		return instance;
	}

	//**********************************************************************************************

	void setAppName(String appName)
	{
		this.appName = appName;
	}

	String getAppName()
	{
		return appName;
	}

	//**********************************************************************************************
	// The activity in front, set by each Screen when it is created and when it comes to the front

	void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	Activity getActivity()
	{
		return activity;
	}

	//**********************************************************************************************

	void requestPermission(String permission)
	{
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
	}

	//**********************************************************************************************
	// A toast; short for state and error messages, long otherwise

	void displayAlertMsg(String msg, boolean shortMsg)
	{
		if (activity != null)
			Toast.makeText(activity, msg, shortMsg ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	void displayAlertMsg(int stringId, boolean shortMsg)
	{
		if (activity != null)
			displayAlertMsg(activity.getResources().getString(stringId), shortMsg);
	}

	//**********************************************************************************************
	// The app's folder on external storage, named after the app

	File getDataDir()
	{
		return new File(Environment.getExternalStorageDirectory(), appName);
	}

	//**********************************************************************************************
	// A new path in the data folder named by the time, as the log files are

	String getDataFilePath(String extension)
	{
		File dir = getDataDir();
		FileUtils.createDir(dir.getPath());

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat();
		dateTimeFormat.applyPattern("yyyyMMddHHmmss");

		return dir.getPath() + File.separator + appName + "_" + dateTimeFormat.format(new Date()) + "." + extension;
	}

	//**********************************************************************************************

	boolean saveScreenshot(View view, String path)
	{
		boolean returnVal = false;

		try
		{
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));

			FileOutputStream stream = new FileOutputStream(path);
			// Closed even when writing fails
			try
			{
				returnVal = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch (Exception e) {}

		return returnVal;
	}

	//**********************************************************************************************

	boolean UIisLTR()
	{
		return activity == null
				|| activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
	}

	//**********************************************************************************************
	// 0 when unknown

	int getScreenWidthInPixels()
	{
		return activity == null ? 0 : activity.getResources().getDisplayMetrics().widthPixels;
	}
}
