package com.jalleza.netlogger;

interface NetworkDelegate
{
	/**
	 * Called after each reading of the connection type and signal strength.
	 */
	void onConnectionNotification();
}
