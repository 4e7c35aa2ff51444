package com.norbero.collaber.workspace.discussion.internal;

/**
 * Payload of NEW_RESPONSE: the reply and the id of the topic it answers.
 */
public class NewResponseEvent extends DiscussionTopicInfo {

	private static final long serialVersionUID = 1L;

	public NewResponseEvent(DiscussionTopic topic) {
		super(topic);
	}

	/**
	 * The id of the topic this reply answers, copied from the topic when the event is made.
	 */
	public String getParentId() {
		return parentId;
	}
}
