/*
 * Serializable description of a space: its name, description, ID, template ID and sequence ID,
 * plus a list of MemberMetaData.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;
import java.util.ArrayList;

public interface ISpaceMetaData extends Serializable {

	public String getDescription();

	public String getName();

	public String getId();

	public ArrayList<MemberMetaData> getSpaceMemberMetaData();

	public String getSpaceTemplateId();

	public String getSequenceID();

}
