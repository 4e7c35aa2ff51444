/*
 * Exposes a discussion tool to scripts. The constructor registers seven callable function names
 * and two properties on the ToolElement base, and each method delegates to IDiscussionTool.
 * Arguments that are DiscussionTopicElement wrappers are unwrapped with getTopic, and any other
 * argument is cast to IDiscussionTopic.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.ui.script.ToolElement;

public class DiscussionToolElement extends ToolElement {

	private IDiscussionTool discussionTool;
	private static final long serialVersionUID = 1L;

	public DiscussionToolElement(IDiscussionTool tool) {
		super(tool);
		this.discussionTool = tool;

		String[] functions = { "createNewTopic", "createReply", "getMainTopic",
				"getTopic", "addNewTopic", "addNewResponse", "deleteTopic" };
		// Each listed name must match a public method of this class for the registration to bind
		// to it.
		defineFunctionProperties(functions, DiscussionToolElement.class, 5);

		defineProperty("mainTopicCount", DiscussionToolElement.class, 5);

		defineProperty("allTopicsCount", DiscussionToolElement.class, 4);

	}

	public String getClassName() {
		return "DiscussionTool";
	}

	public Object createNewTopic() {
		return discussionTool.createNewTopic();
	}

	public Object createReply(Object reply) {
		// Any argument that is neither a DiscussionTopicElement nor an IDiscussionTopic fails the
		// cast with a ClassCastException.
		if (reply instanceof DiscussionTopicElement) {
			IDiscussionTopic topic = ((DiscussionTopicElement) reply)
					.getTopic();
			return discussionTool.createReply(topic);
		} else {
			return discussionTool.createReply((IDiscussionTopic) reply);
		}
	}

	public int getMainTopicCount() {
		return discussionTool.getTopics().length;
	}

	public int getAllTopicsCount() {
		return discussionTool.getAllTopics().length;
	}

	/**
	 * Indexes only top-level topics, whereas getTopic indexes all topics including replies; an
	 * index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public Object getMainTopic(int index) {
		return discussionTool.getTopics()[index];
	}
	
	public Object getTopic(int index) {
		return discussionTool.getAllTopics()[index];
	}

	public void addNewTopic(Object topic) {
		if (topic instanceof DiscussionTopicElement) {
			discussionTool.addNewTopic(((DiscussionTopicElement) topic)
					.getTopic());
		} else {
			discussionTool.addNewTopic((IDiscussionTopic) topic);
		}
	}

	public void addNewResponse(Object reply) {
		if (reply instanceof DiscussionTopicElement) {
			discussionTool.addNewResponse(((DiscussionTopicElement) reply)
					.getTopic());
		} else {
			discussionTool.addNewResponse((IDiscussionTopic) reply);
		}
	}

	public void deleteTopic(Object topic) {
		if (topic instanceof DiscussionTopicElement) {
			IDiscussionTopic top1 = ((DiscussionTopicElement) topic).getTopic();
			discussionTool.deleteTopic(top1);
		} else {
			discussionTool.deleteTopic((IDiscussionTopic) topic);
		}
	}
}
