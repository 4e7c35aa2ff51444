/*
 * Defines the workspace tool that holds discussion topics and their replies. New topics come from
 * the factory methods createNewTopic and createReply, and are registered with addNewTopic and
 * addNewResponse. Topics can also be looked up by id, counted, copied under a parent or deleted.
 * Listeners registered here are the IDiscussionToolListener callbacks, and the string constants
 * supply alert keys, permission keys and a property name.
 */
package com.norbero.collaber.workspace.discussion;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

public interface IDiscussionTool extends ITool, ITagableObject {

	/**
	 * Same literal that DiscussionToolManager.getID returns, so the two must be changed together.
	 */
	String TEMPLATE = "DiscussionTool";

	public static final String ALERT_DISCUSSION_TOPIC_DELETED = "com.norbero.collaber.workSpace.discussionTool.discussionTopicDeleted";

	public static final String ALERT_NEWDISCUSSIONTOPIC = "com.norbero.collaber.workSpace.discussionTool.newDiscussionTopic";

	public static final String ALERT_DISCUSSIONRESPONSE = "com.norbero.collaber.workSpace.discussionTool.discussionResponse";

	/**
	 * Permission keys are plain strings whose values equal their constant names.
	 */
	public static final String PERMISSION_ADD_TOPIC = "PERMISSION_ADD_TOPIC";

	public static final String PERMISSION_DELETE_OWN_TOPIC = "PERMISSION_DELETE_OWN_TOPIC";

	public static final String PERMISSION_DELETE_ANY_TOPIC = "PERMISSION_DELETE_ANY_TOPIC";

	public static final String PERMISSION_EDIT_ANY_TOPIC = "PERMISSION_EDIT_ANY_TOPIC";

	public static final String PERMISSION_EDIT_OWN_TOPIC = "PERMISSION_EDIT_OWN_TOPIC";

	public static final String PROPERTY_TOPICS = "topics";

	public IDiscussionTopic createNewTopic();

	public IDiscussionTopic createReply(IDiscussionTopic topic);

	public void addDiscussionToolListener(IDiscussionToolListener listener);

	public void removeDiscussionToolListener(IDiscussionToolListener listener);

	public IDiscussionTopic[] getTopics();

	public IDiscussionTopic[] getAllTopics();

	public void addNewTopic(IDiscussionTopic newTopic);

	public void addNewResponse(IDiscussionTopic newTopic);

	public void deleteTopic(IDiscussionTopic topic);

	public int getTopicsCount();

	/**
	 * The parentTopic argument decides where the copy is attached.
	 */
	public IDiscussionTopic copyTopic(IDiscussionTopic topic,
			IDiscussionTopic parentTopic);

	public IDiscussionTopic getTopic(String id);

}
