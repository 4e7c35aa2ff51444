/*
 * Decides, for each row of a viewer, whether an address is shown, based on a search text and a
 * chosen field. setFilter stores the text in lower case, and setField picks either one address
 * property or all of them. Matching is a case-insensitive substring test, and an empty text shows
 * every row. A change takes effect the next time the viewer applies its filters.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.workspace.addressbook.IAddress;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class AddressBookFilter extends ViewerFilter {
	/**
	 * Always stored lower-cased by setFilter, so the cases below only lower the property side.
	 */
	private String filter = "";
	/**
	 * These constants are selector values for setField, not property indexes. For example, NAME
	 * (1) reads property 2.
	 */
	public static final int EVERY_WHERE = 0;
	public static final int NAME = 1;
	public static final int SKILLS = 2;
	public static final int COMPANY_NAME = 3;
	public static final int JOB_TITLE = 4;
	public static final int BUSINESS_ADDRESS_STREET = 5;
	public static final int BUSINESS_ADDRESS_CITY = 6;
	public static final int BUSINESS_ADDRESS_STATE = 7;
	public static final int BUSINESS_ADDRESS_ZIP_CODE = 8;
	public static final int BUSINESS_ADDRESS_COUNTRY = 9;
	public static final int BUSINESS_ADDRESS_EMAIL = 10;
	public static final int BUSINESS_ADDRESS_MOBILE = 11;
	public static final int BUSINESS_ADDRESS_FAX = 12;
	public static final int BUSINESS_ADDRESS_WEBPAGE = 13; 
	public static final int PERSONAL_ADDRESS_STREET = 14;
	public static final int PERSONAL_ADDRESS_CITY = 15;
	public static final int PERSONAL_ADDRESS_STATE = 16;
	public static final int PERSONAL_ADDRESS_ZIP_CODE = 17;
	public static final int PERSONAL_ADDRESS_COUNTRY = 18;
	public static final int PERSONAL_ADDRESS_EMAIL = 19;
	public static final int PERSONAL_ADDRESS_MOBILE = 20;
	public static final int PERSONAL_ADDRESS_FAX = 21;
	public static final int PERSONAL_ADDRESS_WEBPAGE = 22;

	/**
	 * By default all properties are searched.
	 */
	private int field = EVERY_WHERE;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The viewer must hold only IAddress elements, or this cast throws.
		IAddress address = (IAddress) element;
		// An empty filter shows every address.
		if (!filter.equals("")) {
			// the cases map the filter fields to address property indexes
			switch (field) {
			case EVERY_WHERE:
				// Tries property indexes 0 through 26 and returns on the first hit. Each property
				// must be non-null, since it is lower-cased before the test.
				for (int i = 0; i < 27; i++) {
					String property = address.getProperty(i);
					if (property.toLowerCase().contains(filter.toLowerCase())) {
						return true;
					}
				}
				return false;
			case NAME:
				// Example: setFilter("Ann") stores "ann", which matches a name of "Anne Smith"
				// after that name is lower-cased.
				return address.getProperty(2).toLowerCase()
						.contains(filter);
			case SKILLS:
				return address.getProperty(4).toLowerCase()
						.contains(filter);
			case COMPANY_NAME:
				return address.getProperty(5).toLowerCase()
						.contains(filter);
			case JOB_TITLE:
				return address.getProperty(6).toLowerCase()
						.contains(filter);
			case BUSINESS_ADDRESS_STREET:
				return address.getProperty(7)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_CITY:
				return address.getProperty(8)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_STATE:
				return address.getProperty(9)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_ZIP_CODE:
				return address
						.getProperty(10)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_COUNTRY:
				return address.getProperty(11)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_EMAIL:
				// Selector and index differ in order here: BUSINESS_ADDRESS_EMAIL (10) reads
				// property 13, and BUSINESS_ADDRESS_FAX (12) reads property 12.
				return address.getProperty(13)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_MOBILE:
				return address.getProperty(15)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_FAX:
				return address.getProperty(12)
						.toLowerCase().contains(filter);
			case BUSINESS_ADDRESS_WEBPAGE:
				return address
						.getProperty(16)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_STREET:
				return address
						.getProperty(17)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_CITY:
				return address.getProperty(18)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_STATE:
				return address.getProperty(19)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_ZIP_CODE:
				return address
						.getProperty(20)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_COUNTRY:
				return address.getProperty(21)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_EMAIL:
				// The personal fields repeat the business layout ten indexes higher; for example,
				// email reads property 23 against 13.
				return address.getProperty(23)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_MOBILE:
				return address.getProperty(25)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_FAX:
				return address.getProperty(22)
						.toLowerCase().contains(filter);
			case PERSONAL_ADDRESS_WEBPAGE:
				return address
						.getProperty(26)
						.toLowerCase().contains(filter);
			}
			// Unknown field values fall through to here and hide every address.
			return false;
		}
		return true;
	}

	public void setFilter(String text) {
		// A null text throws NullPointerException here.
		filter = text.toLowerCase();
	}

	public void setField(int type) {
		// Not range-checked. An unknown value hides every address while the filter text is not
		// empty.
		field = type;

	}
}
