package com.norbero.collaber.core;

/**
 * This interface is able to set contact details.
 * <p>
 * Note: This interface is not intended to be implemented by clients. Clients
 * instantly receive an implementation of this interface by making a method call
 * to a class that implements the interface
 * </p>
 */
public interface IVCard extends IReadOnlyVCard {

	/**
	 * Writable counterpart of IReadOnlyVCard. The setters form a business group and a personal
	 * group of matching address and contact fields.
	 */
	public void setFullName(String fullName);

	public void setFirstName(String firstName);

	public void setLastName(String lastName);

	public void setCompanyName(String companyName);

	public void setJobTitle(String jobTitle);

	public void setBusinessStreet(String businessStreet);

	public void setBusinessCity(String businessCity);

	public void setBusinessState(String businessState);

	public void setBusinessZip(String businessZip);

	public void setBusinessCountry(String businessCountry);

	public void setBusinessPhone(String businessPhone);

	public void setBusinessFax(String businessFax);

	public void setBusinessEmail(String businessEmail);

	public void setBusinessMobile(String businessMobile);

	public void setBusinessWebPage(String businessWebPage);

	/**
	 * Personal fields mirror the business ones from street to mobile, but have no company, job
	 * title or web page.
	 */
	public void setPersonalStreet(String personalStreet);

	public void setPersonalCity(String personalCity);

	public void setPersonalState(String personalState);

	public void setPersonalZip(String personalZip);

	public void setPersonalCountry(String personalCountry);

	public void setPersonalPhone(String personalPhone);

	public void setPersonalFax(String personalFax);

	public void setPersonalEmail(String personalEmail);

	public void setPersonalMobile(String personalMobile);

}
