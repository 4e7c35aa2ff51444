/*
 * Captures a polls tool's state as serializable metadata by copying each poll's info from the tool
 * into a public list when constructed.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

public class PollsToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;
	public ArrayList<PollInfo> dataList = new ArrayList<PollInfo>();

	public PollsToolMetaData(PollsTool tool) {
		super(tool);
		CollaberPoll[] pollList = tool.getCollaberPolls();
		// List order follows the tool's poll array; an empty array leaves the list empty.
		for (int i = 0; i < pollList.length; i++) {
			PollInfo data = pollList[i].getPollInfo();
			dataList.add(data);
		}
	}
}
