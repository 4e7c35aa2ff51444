/*
 * Callback contract for discussion changes: topic additions, removals and property edits report
 * the acting contact, while tool-level changes report only the property name.
 */
package com.norbero.collaber.workspace.discussion;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.ITool;

public interface IDiscussionToolListener {
	public void topicAdded(IDiscussionTopic topic, IContact contact);

	public void topicRemoved(IDiscussionTopic topic, IContact contact);

	public void topicModified(IDiscussionTopic topic, String propertyName,
			IContact contact);

	public void toolModified(ITool tool, String propertyName);

}
