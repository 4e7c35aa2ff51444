package com.norbero.collaber.core;

/**
 * Interface for Collaber users in this collaber system. It extends features implemented on
 * I<code>{@link IVCard}</code> by adding information about real name of person
 * 
 * 
 * @see IVCard
 */
public interface IReadOnlyVCard {
	/**
	 * Returns full name for the user consisting of first name and last name
	 * 
	 * @return full name
	 */
	abstract String getFullName();

	/**
	 * Returns first name for the user
	 * 
	 * @return first name
	 */
	abstract String getFirstName();

	/**
	 * Returns last name for the user
	 * 
	 * @return last name
	 */
	abstract String getLastName();

	/**
	 * Business and personal contact fields are read-only here. Setters belong to IVCard.
	 */
	abstract String getCompanyName();

	abstract String getJobTitle();

	abstract String getBusinessStreet();

	abstract String getBusinessCity();

	abstract String getBusinessState();

	abstract String getBusinessZip();

	abstract String getBusinessCountry();

	abstract String getBusinessPhone();

	abstract String getBusinessFax();

	abstract String getBusinessEmail();

	abstract String getBusinessMobile();

	abstract String getBusinessWebPage();

	abstract String getPersonalStreet();

	abstract String getPersonalCity();

	abstract String getPersonalState();

	abstract String getPersonalZip();

	abstract String getPersonalCountry();

	abstract String getPersonalPhone();

	abstract String getPersonalFax();

	abstract String getPersonalEmail();

	abstract String getPersonalMobile();
}
