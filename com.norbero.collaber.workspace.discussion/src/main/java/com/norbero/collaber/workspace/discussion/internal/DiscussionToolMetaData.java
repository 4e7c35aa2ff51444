/*
 * Snapshot of a discussion tool: besides the base metadata, it keeps one DiscussionTopicInfo per
 * topic from getAllTopics, in the same order.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

public class DiscussionToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;
	// meta data of topics
	public DiscussionTopicInfo[] topicInfo;

	public DiscussionToolMetaData(DiscussionTool tool) {
		super(tool);
		IDiscussionTopic[] topics = tool.getAllTopics();
		// A tool with no topics yields a zero-length array, never null.
		this.topicInfo = new DiscussionTopicInfo[topics.length];
		for (int i = 0; i < topics.length; i++) {
			// Each topic must be a DiscussionTopic or the cast fails.
			DiscussionTopicInfo data = new DiscussionTopicInfo(
					(DiscussionTopic) topics[i]);
			this.topicInfo[i] = data;
		}
	}
}
