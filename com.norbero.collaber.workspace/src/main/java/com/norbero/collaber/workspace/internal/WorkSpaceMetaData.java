/*
 * Pairs the metadata of a workspace's tools with another ISpaceMetaData. Name, ID, description,
 * members and template ID are all read from that wrapped object, so the getters need next to be
 * set. The no-argument constructor leaves next null.
 */
package com.norbero.collaber.workspace.internal;

import com.norbero.collaber.ext.ISpaceMetaData;
import com.norbero.collaber.ext.MemberMetaData;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;

import java.util.ArrayList;

public class WorkSpaceMetaData implements ISpaceMetaData {

	private static final long serialVersionUID = 1L;

	public ISpaceMetaData next;

	public ArrayList<IToolMetaData> toolmetaData = new ArrayList<IToolMetaData>();

	public WorkSpaceMetaData() {
	}

	/**
	 * Records each tool's metadata in the order space.getTools() returns the tools.
	 */
	public WorkSpaceMetaData(WorkSpace space, ISpaceMetaData next) {
		this.next = next;
		ITool[] tools = space.getTools();
		for (int i = 0; i < tools.length; i++) {
			IToolMetaData data = tools[i]
					.getMetaData();
			toolmetaData.add(data);
		}
	}

	@Override
	public String getDescription() {
		return next.getDescription();
	}

	@Override
	public String getName() {
		return next.getName();
	}

	@Override
	public String getId() {
		return next.getId();
	}

	@Override
	public ArrayList<MemberMetaData> getSpaceMemberMetaData() {
		return next.getSpaceMemberMetaData();
	}

	@Override
	public String getSpaceTemplateId() {
		return next.getSpaceTemplateId();
	}

	/**
	 * Unlike the other getters, this one is not taken from the wrapped metadata.
	 */
	@Override
	public String getSequenceID() {
		return null;
	}

}
