package com.norbero.collaber.workspace.discussion;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

import java.io.File;

/**
 * Represents each topic created in {@link DiscussionTool}
 * 
 * 
 */
public interface IDiscussionTopic extends ITagableObject, IReadable,
		ICreatedObject, IHideableObject {

	/**
	 * Property names reported through topicModified when the matching setter changes a value.
	 */
	public static final String PROPERTY_SUBJECT = "subject";

	public static final String PROPERTY_CONTENT = "content";

	public static final String PROPERTY_STATUS = "status";

	public static final String ALERT_DISCUSSIONTOPICMODIFIED = "com.norbero.collaber.workSpace.discussionTool.discussionTopic.discussionTopicModified";

	/**
	 * Status values stored as short; only these two are defined, so other values have no meaning
	 * here.
	 */
	public static final short STATUS_OPEN = 1;
	public static final short STATUS_CLOSE = 2;

	public String getID();

	/**
	 * sets Subject
	 * 
	 * @param subject
	 */
	public void setSubject(String subject);

	/**
	 * returns the Subject
	 * 
	 * @return
	 */
	public String getSubject();

	/**
	 * sets the Content of MEssage.
	 * 
	 * @param content
	 */
	public void setMessageContent(String content);

	/**
	 * returns the Content of Message
	 * 
	 * @return
	 */
	public String getMessageContent();

	/**
	 * attaches the file to the topic
	 * 
	 * @param fileName
	 * @return
	 */
	public IAttachment attachFile(String fileName);

	/**
	 * Overload taking a File; the String form takes a file name.
	 */
	public IAttachment attachFile(File fileName);

	/**
	 * removes the attachments
	 * 
	 * @param attachment
	 */
	public void removeAttachment(IAttachment attachment);

	/**
	 * get the attachments
	 * 
	 * @return
	 */
	public IAttachment[] getAttachments();

	/**
	 * returns the topic to which this topic is a reply.
	 * 
	 * @return
	 */
	public IDiscussionTopic getParentTopic();

	/**
	 * 
	 * @return {@link DiscussionTool} in which this topic is created.
	 */
	public IDiscussionTool getTool();

	/**
	 * Direct replies to this topic; each reply's getParentTopic returns this topic.
	 */
	public IDiscussionTopic[] getResponses();

	/**
	 * Id of the parent topic; lets the parent be resolved through IDiscussionTool.getTopic.
	 */
	public String getparentId();

	public void addResponse(IDiscussionTopic response);

	public int getResponsesCount();

	public short getStatus();

	/**
	 * Expects STATUS_OPEN or STATUS_CLOSE.
	 */
	public void setStatus(short status);
}
