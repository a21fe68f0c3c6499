package com.jalleza.netlogger;

interface AppStateDelegate
{
	/**
	 * Called when the app's last visible screen stops.
	 */
	void appSuspend();

	/**
	 * Called when one of the app's screens starts again after appSuspend.
	 */
	void appResume();
}
