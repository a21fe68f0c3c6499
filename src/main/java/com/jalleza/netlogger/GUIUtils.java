package com.jalleza.netlogger;

class GUIUtils
{
	/**
	 * Symbols a plot can mark its points with.
	 */
	enum Symbol {DOT, CROSS}
}
