/*
 * Receives the cache id of a button clicked in a DataView row.
 */
package com.jalleza.netlogger;

interface DataViewDelegate
{
	void onClick(int id);
}
