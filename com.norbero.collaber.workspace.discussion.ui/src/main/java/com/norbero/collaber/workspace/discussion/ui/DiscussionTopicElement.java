/*
 * Exposes a discussion topic to Rhino JavaScript as an object of class DiscussionTopic, forwarding
 * each script property and function to the wrapped topic. The constructor registers three
 * functions by method name and a set of properties. Rhino finds each property's getter and setter
 * on this class by name, so subject maps to getSubject and setSubject. id is registered READONLY;
 * all entries are PERMANENT, so scripts cannot delete them.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.mozilla.javascript.ScriptableObject;

public class DiscussionTopicElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IDiscussionTopic _topic;

	public DiscussionTopicElement(IDiscussionTopic topic) {
		this._topic = topic;
		// Functions bind to methods of the same name, so renaming attachFile, getResponse or
		// addResponse breaks the script-side call.
		String functionNames[] = { "attachFile", "getResponse", "addResponse" };
		defineFunctionProperties(functionNames,
				DiscussionTopicElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("id", DiscussionTopicElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("subject", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("messageContent", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("startedDate", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("parentTopic", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("responsesCount", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("contact", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("parentId", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("status", DiscussionTopicElement.class,
				ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		return "DiscussionTopic";
	}

	public IDiscussionTopic getTopic() {
		return _topic;
	}

	public String getId() {
		return _topic.getID();
	}

	public void setSubject(String subject) {
		_topic.setSubject(subject);
	}

	public String getSubject() {
		return _topic.getSubject();
	}

	public void setMessageContent(String content) {
		_topic.setMessageContent(content);
	}

	public String getMessageContent() {
		return _topic.getMessageContent();
	}

	public void attachFile(String filePath) {
		_topic.attachFile(filePath);
	}

	/**
	 * The creation date reaches scripts as text produced by the scripting utility, not as a date
	 * object.
	 */
	public String getStartedDate() {
		return Util.dateToString(_topic.getCreatedDate());
	}

	public Object getParentTopic() {
		return _topic.getParentTopic();
	}

	public int getResponsesCount() {
		return _topic.getResponsesCount();
	}

	public Object getResponse(int index) {
		// index is used unchecked, so a value outside the responses array throws
		// ArrayIndexOutOfBoundsException.
		return _topic.getResponses()[index];
	}

	public Object getContact() {
		return _topic.getCreator();
	}

	public String getParentId() {
		return _topic.getparentId();
	}

	public void addResponse(Object topic) {
		// The argument must be a reply made for this topic; it is added and shared through the
		// tool. Any other object fails the cast.
		_topic.getTool().addNewResponse((IDiscussionTopic) topic);
	}

	public short getStatus() {
		return _topic.getStatus();
	}

	public void setStatus(int status) {
		// Script values arrive as int and are narrowed to short, keeping only the low 16 bits; for
		// example, 65537 becomes 1.
		_topic.setStatus((short) status);
	}

}
