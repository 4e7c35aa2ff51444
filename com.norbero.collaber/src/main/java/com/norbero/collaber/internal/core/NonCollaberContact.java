/*
 * Wraps a VCard together with an identity. It can be created empty for storage to load, or parsed
 * from XML with XStream. The card is stored as a single object field. toString shows the full
 * name, falling back to the business email.
 */
package com.norbero.collaber.internal.core;

import com.thoughtworks.xstream.XStream;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.INonCollaberContact;
import com.norbero.collaber.core.IVCard;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class NonCollaberContact implements INonCollaberContact, IDataObject {

	private static final String VCARD = "vcard";
	private VCard vcard;
	private IIdentity identity;

	public NonCollaberContact(IIdentity identity) {
		this.identity = identity;
	}

	/**
	 * XStream's default security is on and only VCard and types in VCard's package are allowed, so
	 * XML naming any other type is refused; the alias maps a VCard element to the class.
	 */
	public NonCollaberContact(String xml, IIdentity identity) {
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { VCard.class });
		xstream.allowTypesByWildcard(new String[] { VCard.class.getPackage()
				.getName() + ".*" });
		xstream.alias("VCard", VCard.class);
		this.vcard = (VCard) xstream.fromXML(xml);
		this.identity = identity;
	}

	@Override
	public IVCard getVCard() {
		return vcard;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setObject(VCARD, vcard);
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		vcard = (VCard) obj.getObject(VCARD);
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(VCARD)) {
			return new VCard();
		}
		return null;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(VCARD, (short) 19, VCard.class.getName(), 1,
				new int[] {});
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public IIdentity getIdentity() {
		return identity;
	}

	@Override
	public String toString() {
		if (vcard.getFullName().length() > 0) {
			return vcard.getFullName();
		} else if (vcard.getBusinessEmail().length() > 0) {
			return vcard.getBusinessEmail();
		}
		return super.toString();
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

}
