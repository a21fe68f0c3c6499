/*
 * Control runs through register, which keeps the application context, listens for connectivity and
 * WiFi RSSI broadcasts and for mobile signal strengths, then reads the connection at once. Every
 * one of those triggers, and each delayed recheck, ends in checkConnection. It resets
 * connectionType and SigStrength, reads them again from the system services, then calls the
 * delegate, which reads the two fields. getInstance with a delegate must come first and register
 * must come next: until then, and after unregister, checks do nothing.
 */
package com.jalleza.netlogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Process-wide singleton following the active connection (WiFi, mobile as WAN, or none) and its
 * signal strength, and telling its delegate after each reading.
 */
public class NetworkMgr
{
	/**
	 * The three states checkConnection can set; a connected network that is neither WiFi nor
	 * mobile is reported as NONE.
	 */
	enum eNetworkConType {E_NCT_NONE, E_NCT_WAN, E_NCT_WIFI}

	private static NetworkMgr instance = null;

	/**
	 * Package-visible so the delegate can read it inside onConnectionNotification; rewritten on
	 * every check.
	 */
	eNetworkConType connectionType = eNetworkConType.E_NCT_NONE;
	// WiFi: RSSI in dBm; WAN: signal level 0 to 4; none: 0
	int SigStrength = 0;

	private NetworkDelegate delegate = null;
	private Context context = null;
	/**
	 * Bound to the main looper, so delayed rechecks run on the UI thread whichever thread asks for
	 * them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Registered in register for both connectivity changes and WiFi RSSI changes; either broadcast
	 * causes a full reading.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			checkConnection();
		}
	};

	/**
	 * Made on the first register and passed back to listen with LISTEN_NONE in unregister.
	 */
	private PhoneStateListener phoneStateListener = null;

	private Runnable recheck = new Runnable()
	{
		public void run()
		{
			checkConnection();
		}
	};

	//**********************************************************************************************

	private NetworkMgr(NetworkDelegate delegate)
	{
		this.delegate = delegate;
	}

	//**********************************************************************************************

	static synchronized NetworkMgr getInstance(NetworkDelegate delegate, boolean unused1, boolean unused2)
	{
		// Only the first call's delegate is kept; later calls return the same instance whatever
		// delegate they pass.
		if (instance == null)
			instance = new NetworkMgr(delegate);

		return instance;
	}

	// Null until made by the call above
	static synchronized NetworkMgr getInstance()
	{
		return instance;
	}

	//**********************************************************************************************
	// Reads the connection now, then follows its changes and the signal strength

	void register(Context context)
	{
		// A non-null context marks the manager as registered, so a second register adds no second
		// receiver or listener but still reads the connection.
		if (this.context == null)
		{
			// The application context is kept so the receiver is not tied to one activity's
			// lifetime.
			this.context = context.getApplicationContext();

			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			this.context.registerReceiver(receiver, filter);

			phoneStateListener = new PhoneStateListener()
			{
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength)
				{
					checkConnection();
				}
			};
			getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

		checkConnection();
	}

	//**********************************************************************************************
	// Stops following the connection; the context is the one register was given

	void unregister(Context unused)
	{
		if (context != null)
		{
			context.unregisterReceiver(receiver);
			getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			// Drops a pending recheck; one that runs later anyway finds context null and returns.
			handler.removeCallbacks(recheck);
			// Makes later callbacks no-ops and lets register set everything up again.
			context = null;
		}
	}

	//**********************************************************************************************

	void checkConnectionAfterDelay(long delayMs)
	{
		// One pending check at a time
		handler.removeCallbacks(recheck);
		handler.postDelayed(recheck, delayMs);
	}

	//**********************************************************************************************

	private void checkConnection()
	{
		if (context == null)
			return;

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// Reset first, so a lost connection, or a network that is neither type, leaves NONE and 0.
		connectionType = eNetworkConType.E_NCT_NONE;
		SigStrength = 0;

		if (info != null && info.isConnected())
		{
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				connectionType = eNetworkConType.E_NCT_WIFI;
				SigStrength = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
			}
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				connectionType = eNetworkConType.E_NCT_WAN;
				SignalStrength signalStrength = getTelephonyManager().getSignalStrength();
				// With no signal reading yet, a mobile connection keeps strength 0.
				if (signalStrength != null)
					SigStrength = signalStrength.getLevel();
			}
		}

		// The delegate is told after every check, even when neither value changed.
		if (delegate != null)
			delegate.onConnectionNotification();
	}

	//**********************************************************************************************

	private TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
