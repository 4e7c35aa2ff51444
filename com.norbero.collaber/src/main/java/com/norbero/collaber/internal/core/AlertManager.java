/*
 * Routes named alerts from providers to listeners. register creates an empty listener list for
 * each alert a provider supports, subscribe and unsubscribe change that list, and fire wraps its
 * arguments in a CollaberAlert and delivers it. A subscription to an alert no provider has
 * registered is silently ignored, and unRegister drops the lists together with their subscribers.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.ICollaberAlertManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class AlertManager implements ICollaberAlertManager {

	private IEclipsePreferences node;

	public AlertManager() {
		node = new DefaultScope().getNode(CollaberPlugin.getDefault()
				.getBundle().getSymbolicName());

	}

	HashMap<String, Vector<IAlertListener>> alerts = new HashMap<String, Vector<IAlertListener>>();

	@Override
	public void subscribe(String alert, IAlertProvider source,
			IAlertListener listener) {
		Vector<IAlertListener> listeners = alerts.get(alert);
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void unsubscribe(String alert, IAlertListener listener) {
		Vector<IAlertListener> listeners = alerts.get(alert);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void register(IAlertProvider provider) {
		// An alert that is already registered keeps its list, so a second provider naming it
		// leaves existing subscribers in place.
		for (String alert : provider.getSupportedAlerts()) {
			if (!alerts.containsKey(alert)) {
				alerts.put(alert, new Vector<IAlertListener>());
			}
		}
	}

	@Override
	public void fire(String alert, int level, Object data, Object source) {
		CollaberAlert collaberAlert = new CollaberAlert(alert, level, data,
				source);
		Vector<IAlertListener> listeners = alerts.get(alert);
		if (listeners != null) {
			// Iterates over a copy, so a listener may subscribe or unsubscribe during delivery; an
			// exception from one listener is dropped and the rest still run.
			for (IAlertListener listener : new Vector<IAlertListener>(listeners)) {
				try {
					listener.alert(collaberAlert);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void unRegister(IAlertProvider provider) {
		for (String alert : provider.getSupportedAlerts()) {
			alerts.remove(alert);
		}
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public void setLevel(int level) {
	}

}
