/*
 * Supplies the discussion tree's columns to the shared customizable label provider: subject, date,
 * author, status and tags, at indexes 0 to 4. For each index it gives the text, the sort order,
 * the column width and, for the subject, an icon. The two icons are created on first use and
 * disposed when the tree control is disposed.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.ui.CustomizableTreeLabelProvider;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;

public class DiscussionListlabelProvider extends CustomizableTreeLabelProvider {

	private String[] allFieldNames = { Messages.getString("DiscussionToolEditor.Subject"),
			Messages.getString("DiscussionToolEditor.Date"), Messages.getString("DiscussionToolEditor.Author"), Messages.getString("DiscussionToolEditor.Status"),
			Messages.getString("DiscussionListlabelProvider.Tags") };
	/**
	 * Indexes into `allFieldNames`; listing 0 to 4 selects all five fields.
	 */
	private int[] defaultFields = { 0, 1, 2, 3, 4 };

	private Image topicImage;
	private Image topicAttachmentImage;

	public DiscussionListlabelProvider(TreeViewer viewer, String identifier,
			boolean enableSorting) {
		super(viewer, identifier, enableSorting);
		init();
		viewer.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeImages();
			}
		});
	}

	private void disposeImages() {
		if (topicImage != null) {
			topicImage.dispose();
			// Fields are reset to null so a later `getFieldImage` call creates a fresh image
			// instead of returning a disposed one.
			topicImage = null;
		}
		if (topicAttachmentImage != null) {
			topicAttachmentImage.dispose();
			topicAttachmentImage = null;
		}
	}

	@Override
	protected int compareField(int field, Object e1, Object e2) {
		IDiscussionTopic topic1 = (IDiscussionTopic) e1;
		IDiscussionTopic topic2 = (IDiscussionTopic) e2;
		switch (field) {
		case 0:
			return topic1.getSubject().compareToIgnoreCase(topic2.getSubject());
		case 1:
			return topic1.getCreatedDate().compareTo(topic2.getCreatedDate());
		case 2:
			return topic1.getCreator()
					.getAlaise()
					.compareToIgnoreCase(topic2.getCreator().getAlaise());
		case 3:
			// Compares status values numerically, returning 1, -1 or 0 rather than a difference.
			return topic1.getStatus() > topic2.getStatus() ? 1
					: topic1.getStatus() < topic2.getStatus() ? -1 : 0;
		}
		// Tags (field 4) and unknown indexes compare as equal.
		return 0;
	}

	@Override
	protected String[] getAllFieldNames() {
		return allFieldNames;
	}

	@Override
	protected int[] getDefaultFields() {
		return defaultFields;
	}

	@Override
	protected Image getFieldImage(Object element, int field) {
		IDiscussionTopic topic = (IDiscussionTopic) element;
		if (field == 0) {
			// A topic with at least one attachment gets the attachment icon instead of the plain
			// topic icon.
			if (topic.getAttachments().length > 0) {
				// Creates the Image once and reuses it.
				if (topicAttachmentImage == null) {
					topicAttachmentImage = DiscussionUIImages.TOPIC_ATTACHMENT.createImage();
				}
				return topicAttachmentImage;
			}
			if (topicImage == null) {
				topicImage = DiscussionUIImages.TOPIC.createImage();
			}
			return topicImage;
		}
		return null;
	}

	@Override
	protected int getFieldLength(int field) {
		// Column widths are 300 for subject, 120 for date, 150 for author, and 100 for status,
		// tags and any other index.
		switch (field) {
		case 0:
			return 300;
		case 1:
			return 120;
		case 2:
			return 150;
		case 3:
			return 100;
		case 4:
			return 100;
		}
		return 100;
	}

	@Override
	protected String getFieldText(Object element, int field) {
		IDiscussionTopic top = (IDiscussionTopic) element;
		switch (field) {
		case 0:
			return top.getSubject();
		case 1:
			// Formats the created date with the default locale's date and time styles, joined by a
			// space.
			return MessageFormat.format("{0,date} {0,time}",
					top.getCreatedDate());
		case 2:
			return top.getCreator().getAlaise();
		case 3:
			return top.getStatus() == IDiscussionTopic.STATUS_CLOSE ? Messages.getString("DiscussionToolEditor.Closed") : Messages.getString("DiscussionToolEditor.Open");
		case 4:
			// Each tag is followed by a comma, so tags "ui" and "bug" show as "ui,bug,"; null tags
			// give an empty string.
			StringBuffer buff = new StringBuffer();
			String[] tags = top.getTags();
			if (tags != null) {
				for (String each : tags) {
					buff.append(each);
					buff.append(",");
				}
			}
			return buff.toString();
		}
		return "";
	}

}
