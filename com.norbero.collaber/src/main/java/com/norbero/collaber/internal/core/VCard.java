/*
 * Holds one contact card as 24 nullable strings in memory and moves them to and from the storage
 * layer. create declares a keyed schema entry for each field; save pushes every field into an
 * ISavedObject and commits it; load pulls the same keys back into the fields. The getters and
 * setters only read and write the in-memory fields. The version and migrator methods give the
 * storage layer a fixed version of 0 and a fresh Migrator.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IVCard;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

/**
 * Contact card persisted through ISavedObject. Its 24 string keys appear in save, load and create
 * alike, so renaming or adding a field means changing all three.
 */
public class VCard implements IVCard, IDataObject {
	/**
	 * The declaration order of the fields differs from the key order used in save, load and
	 * create. Only the string keys link a field to storage, so reordering these declarations has
	 * no effect on what is stored.
	 */
	private String personalMobile;
	private String personalEmail;
	private String personalFax;
	private String personalPhone;
	private String personalCountry;
	private String personalZip;
	private String personalState;
	private String personalCity;
	private String personalStreet;
	private String businessWebpage;
	private String businessMobile;
	private String businessEmail;
	private String businessFax;
	private String businessPhone;
	private String businessCountry;
	private String businessZip;
	private String businessState;
	private String businessCity;
	private String businessStreet;
	private String jobTitle;
	private String companyName;
	private String lastName;
	private String firstName;
	private String fullName;
	/**
	 * Starts as null and stays null until the first save whose commit returns. Neither load nor
	 * any other method assigns it.
	 */
	private ISavedObject obj;

	/**
	 * Writes every field under its own key, null values included, and then commits. The
	 * ISavedObject is stored in obj only after commit returns, so if commit throws, the earlier
	 * reference is kept.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		// Keys are written in the same order that create declares them and load reads them, which
		// makes it easy to check the three lists against each other when a field is added.
		obj.setString("fullName", fullName);
		obj.setString("firstName", firstName);
		obj.setString("lastName", lastName);
		obj.setString("companyName", companyName);
		obj.setString("jobTitle", jobTitle);
		obj.setString("personalMobile", personalMobile);
		obj.setString("personalEmail", personalEmail);
		obj.setString("personalFax", personalFax);
		obj.setString("personalPhone", personalPhone);
		obj.setString("personalCountry", personalCountry);
		obj.setString("personalZip", personalZip);
		obj.setString("personalState", personalState);
		obj.setString("personalCity", personalCity);
		obj.setString("personalStreet", personalStreet);
		obj.setString("businessWebpage", businessWebpage);
		obj.setString("businessMobile", businessMobile);
		obj.setString("businessEmail", businessEmail);
		obj.setString("businessFax", businessFax);
		obj.setString("businessPhone", businessPhone);
		obj.setString("businessCountry", businessCountry);
		obj.setString("businessZip", businessZip);
		obj.setString("businessState", businessState);
		obj.setString("businessCity", businessCity);
		obj.setString("businessStreet", businessStreet);
		// The commit comes after all 24 setString calls. If it were moved above any of them, the
		// values written afterwards would not be part of that commit.
		obj.commit();
		this.obj = obj;
	}

	/**
	 * Reads back the same keys that save writes. It assigns the fields directly, bypassing the
	 * setters, and leaves the stored obj reference unchanged.
	 */
	@Override
	public void load(ISavedObject obj) {
		// Each assignment overwrites its field whatever getString returns. A key that reads back
		// as null clears any value a setter stored earlier.
		fullName = obj.getString("fullName");
		firstName = obj.getString("firstName");
		lastName = obj.getString("lastName");
		companyName = obj.getString("companyName");
		jobTitle = obj.getString("jobTitle");
		personalMobile = obj.getString("personalMobile");
		personalEmail = obj.getString("personalEmail");
		personalFax = obj.getString("personalFax");
		personalPhone = obj.getString("personalPhone");
		personalCountry = obj.getString("personalCountry");
		personalZip = obj.getString("personalZip");
		personalState = obj.getString("personalState");
		personalCity = obj.getString("personalCity");
		personalStreet = obj.getString("personalStreet");
		businessWebpage = obj.getString("businessWebpage");
		businessMobile = obj.getString("businessMobile");
		businessEmail = obj.getString("businessEmail");
		businessFax = obj.getString("businessFax");
		businessPhone = obj.getString("businessPhone");
		businessCountry = obj.getString("businessCountry");
		businessZip = obj.getString("businessZip");
		businessState = obj.getString("businessState");
		businessCity = obj.getString("businessCity");
		businessStreet = obj.getString("businessStreet");
	}

	/**
	 * Returns false even after setters have changed fields, so this class itself never reports
	 * unsaved edits.
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * Has no child objects, so it returns null for every name.
	 */
	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	/**
	 * Declares the stored schema, one entry per key that save and load use. The name fields use
	 * the four-argument add; every personal and business field passes an extra trailing 50.
	 */
	@Override
	public void create(IDataStructure os) {
		// The second argument groups the keys by a short code. It is 18 for the five name fields,
		// 10 for mobile, fax, phone and zip, and 4 for email, webpage, country, state, city and
		// street.
		os.add("fullName", (short) 18, null, 1);
		os.add("firstName", (short) 18, null, 1);
		os.add("lastName", (short) 18, null, 1);
		os.add("companyName", (short) 18, null, 1);
		os.add("jobTitle", (short) 18, null, 1);
		// --------------------- personal -----------------------------
		os.add("personalMobile", (short) 10, null, 0, 50);
		os.add("personalEmail", (short) 4, null, 0, 50);
		os.add("personalFax", (short) 10, null, 0, 50);
		os.add("personalPhone", (short) 10, null, 1, 50);
		os.add("personalCountry", (short) 4, null, 1, 50);
		os.add("personalZip", (short) 10, null, 1, 50);
		os.add("personalState", (short) 4, null, 1, 50);
		os.add("personalCity", (short) 4, null, 1, 50);
		os.add("personalStreet", (short) 4, null, 1, 50);
		// ---------------------- business----------------------------
		os.add("businessWebpage", (short) 4, null, 0, 50);
		os.add("businessMobile", (short) 10, null, 0, 50);
		os.add("businessEmail", (short) 4, null, 0, 50);
		os.add("businessFax", (short) 10, null, 0, 50);
		os.add("businessPhone", (short) 10, null, 1, 50);
		os.add("businessCountry", (short) 4, null, 1, 50);
		os.add("businessZip", (short) 10, null, 1, 50);
		os.add("businessState", (short) 4, null, 1, 50);
		os.add("businessCity", (short) 4, null, 1, 50);
		os.add("businessStreet", (short) 4, null, 1, 50);
	}

	/**
	 * Has no child objects, so it returns null for any name and attribute.
	 */
	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	/**
	 * Setters change only the in-memory fields; nothing reaches storage until save is called.
	 */
	@Override
	public void setFullName(String value) {
		// A null value is stored as given, and save then writes that null under the field's key.
		this.fullName = value;
	}

	@Override
	public void setFirstName(String value) {
		this.firstName = value;
	}

	@Override
	public void setLastName(String value) {
		this.lastName = value;
	}

	@Override
	public void setCompanyName(String value) {
		this.companyName = value;
	}

	@Override
	public void setJobTitle(String value) {
		this.jobTitle = value;
	}

	@Override
	public void setBusinessStreet(String value) {
		this.businessStreet = value;
	}

	@Override
	public void setBusinessCity(String value) {
		this.businessCity = value;
	}

	@Override
	public void setBusinessState(String value) {
		this.businessState = value;
	}

	@Override
	public void setBusinessZip(String value) {
		this.businessZip = value;
	}

	@Override
	public void setBusinessCountry(String value) {
		this.businessCountry = value;
	}

	@Override
	public void setBusinessPhone(String value) {
		this.businessPhone = value;
	}

	@Override
	public void setBusinessFax(String value) {
		this.businessFax = value;
	}

	@Override
	public void setBusinessEmail(String value) {
		this.businessEmail = value;
	}

	@Override
	public void setBusinessMobile(String value) {
		this.businessMobile = value;
	}

	/**
	 * The accessor is spelled WebPage, but the field and the storage key are both businessWebpage.
	 * Renaming the field alone would leave the key in save, load and create unchanged.
	 */
	@Override
	public void setBusinessWebPage(String value) {
		this.businessWebpage = value;
	}

	@Override
	public void setPersonalStreet(String value) {
		this.personalStreet = value;
	}

	@Override
	public void setPersonalCity(String value) {
		this.personalCity = value;
	}

	@Override
	public void setPersonalState(String value) {
		this.personalState = value;
	}

	@Override
	public void setPersonalZip(String value) {
		this.personalZip = value;
	}

	@Override
	public void setPersonalCountry(String value) {
		this.personalCountry = value;
	}

	@Override
	public void setPersonalPhone(String value) {
		this.personalPhone = value;
	}

	@Override
	public void setPersonalFax(String value) {
		this.personalFax = value;
	}

	@Override
	public void setPersonalEmail(String value) {
		this.personalEmail = value;
	}

	@Override
	public void setPersonalMobile(String value) {
		this.personalMobile = value;
	}

	/**
	 * Getters return the field as it is, so every one of them yields null until a setter or load
	 * assigns a value.
	 */
	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public String getCompanyName() {
		return companyName;
	}

	@Override
	public String getJobTitle() {
		return jobTitle;
	}

	@Override
	public String getBusinessStreet() {
		return businessStreet;
	}

	@Override
	public String getBusinessCity() {
		return businessCity;
	}

	@Override
	public String getBusinessState() {
		return businessState;
	}

	@Override
	public String getBusinessZip() {
		return businessZip;
	}

	@Override
	public String getBusinessCountry() {
		return businessCountry;
	}

	@Override
	public String getBusinessPhone() {
		return businessPhone;
	}

	@Override
	public String getBusinessFax() {
		return businessFax;
	}

	@Override
	public String getBusinessEmail() {
		return businessEmail;
	}

	@Override
	public String getBusinessMobile() {
		return businessMobile;
	}

	@Override
	public String getBusinessWebPage() {
		// Reads the field businessWebpage, the one that load fills from the businessWebpage key.
		return businessWebpage;
	}

	@Override
	public String getPersonalStreet() {
		return personalStreet;
	}

	@Override
	public String getPersonalCity() {
		return personalCity;
	}

	@Override
	public String getPersonalState() {
		return personalState;
	}

	@Override
	public String getPersonalZip() {
		return personalZip;
	}

	@Override
	public String getPersonalCountry() {
		return personalCountry;
	}

	@Override
	public String getPersonalPhone() {
		return personalPhone;
	}

	@Override
	public String getPersonalFax() {
		return personalFax;
	}

	@Override
	public String getPersonalEmail() {
		return personalEmail;
	}

	/**
	 * Like every getter here, this returns the value last set by a setter or by load, whichever
	 * ran last, and it does not consult storage.
	 */
	@Override
	public String getPersonalMobile() {
		return personalMobile;
	}

	/**
	 * Returns a new Migrator on every call.
	 */
	@Override
	public IMigrator getMigrator() {
		// Nothing is cached, so two calls hand back two distinct Migrator instances.
		return new Migrator();
	}

	/**
	 * The schema version is fixed at 0.
	 */
	@Override
	public int getVersion() {
		return 0;
	}

}
