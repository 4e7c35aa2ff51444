/*
 * Copies a topic's id, parent id, subject, content, status and attachment list when built, for the
 * DiscussionTopic constructor that rebuilds the topic at another member.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Snapshot of a topic sent to other members; the attachments travel with their content.
 */
public class DiscussionTopicInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;
	public String id;
	public String parentId;
	public String subject;
	public String content;
	public short status;
	public ArrayList<IAttachment> attachments = new ArrayList<IAttachment>();

	public DiscussionTopicInfo(DiscussionTopic topic) {
		super(topic);
		id = topic.getID();
		parentId = topic.getparentId();
		subject = topic.getSubject();
		content = topic.getMessageContent();
		status = topic.getStatus();
		attachments.addAll(Arrays.asList(topic.getAttachments()));
	}

	/**
	 * creatorID comes from the superclass fields filled by super(topic).
	 */
	public String getCreatorId() {
		return creatorID;
	}
}
