package com.norbero.collaber.ext;

import com.norbero.collaber.core.IAlertManager;

/**
 * Providers register here and are later fired by alertProviderId, which should match the value
 * their getAlertProviderId returns.
 */
public interface ICollaberAlertManager extends IAlertManager {

	/**
	 * This is method is to register {@link IAlertProvider} for fire the alerts.
	 * 
	 * @param alertProvider
	 */
	public void register(IAlertProvider alertProvider);

	/**
	 * This method is to fire the {@link IAlertProvider} registered before
	 * 
	 * @param alertProviderId
	 * @param alertid
	 * @param notification
	 */
	public void fire(String alertProviderId, int alertid, Object notification, Object notificationOfType);

	/**
	 * This method allows to unregister the {@link IAlertProvider} from
	 * AlertManager.
	 * 
	 * @param alertProvider
	 */
	public void unRegister(IAlertProvider alertProvider);
}
