/*
 * Callback for status changes of system tray alert items, with click count.
 */
package com.norbero.collaber.ui.listeners;

public interface ISystemTrayAlertListener {

	public static final int LINK_SELECTED = 1;

	void itemStatusChanged(int statusID, int clickCount);

}
