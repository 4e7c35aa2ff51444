/*
 * Accepts alert callbacks and system-tray inform calls, but every method body here is empty, so
 * alerts, item status changes and informs are received and ignored.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.ui.listeners.ISystemTrayAlertListener;

import java.util.HashMap;

public class AlertListener implements IAlertListener, ISystemTrayAlertListener {

	HashMap<String, String> alertIdsMappingAlerts = new HashMap<String, String>();

	public void itemStatusChanged(int nItem, int nStatus) {

	}

	public void alert(IAlert data) {

	}

	public void inform(String alertId) {

	}

}
