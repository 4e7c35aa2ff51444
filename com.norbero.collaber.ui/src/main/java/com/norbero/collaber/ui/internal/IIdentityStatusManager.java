package com.norbero.collaber.ui.internal;

/**
 * Identity Status Manager Interface.
 * 
 */
public interface IIdentityStatusManager {

	/**
	 * Returns list of status when for which availability can be set.
	 */
	public String[] getAvailableStatusList();

	/**
	 * Returns list of status for which busyness can be set
	 */
	public String[] getBusyStatusList();

	/**
	 * Adds a new status to available status list
	 * 
	 * @param status
	 */
	public void addAvailableStatusList(String status);

	/**
	 * Adds a new status to busy status list
	 * 
	 * @param status
	 */
	public void addBusyStatusList(String status);

	/**
	 * Clears all user custom status from status lists
	 */
	public void clearCustomStatusList();

}
