package com.norbero.collaber.ext;

/**
 * This interface specifies the contract for alert provider. Alert provider has
 * the responsibility of register it self to {@link ICollaberAlertManager} and
 * fire the alerts.
 * 
 */
public interface IAlertProvider {

	/**
	 * This returns the supported alerts by this AlertProvider.
	 * 
	 * @return String[]
	 */
	public String[] getSupportedAlerts();

	/**
	 * This method returns the alertProviderId for this IAlertProvider
	 * 
	 * @return String
	 */
	public String getAlertProviderId();

}
