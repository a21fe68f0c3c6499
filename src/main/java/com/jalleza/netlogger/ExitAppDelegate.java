/*
 * Declares one no-argument callback, appCleanup, for implementers to supply.
 */
package com.jalleza.netlogger;

interface ExitAppDelegate
{
	void appCleanup();
}
