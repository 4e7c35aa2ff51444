/*
 * Filters discussion tree rows by a case-insensitive search text matched against a topic's
 * subject, its creator's alias and, recursively, its responses.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DiscussionListFilter extends ViewerFilter {
	private String filter = "";

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		IDiscussionTopic topic = (IDiscussionTopic) element;
		String subjectLabel = topic.getSubject().toLowerCase();
		String authorLabel = topic.getCreator().getAlaise().toLowerCase();

		// An empty filter keeps every row. With filter "bob", a topic titled "Release plan" by
		// "Bob" passes on the alias; a topic matching neither subject nor alias passes only if
		// some response passes under the same rules.
		if (!filter.equals("")) {
			if (!subjectLabel.contains(filter)) {
				if (authorLabel.contains(filter)) {
					return authorLabel.contains(filter);
				}

				// Keep the topic when any of its responses matches
				Object[] children = topic.getResponses();
				for (Object response : children) {
					if (select(viewer, element, response)) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return subjectLabel.contains(filter);
	}

	public void setFilter(String text) {
		this.filter = text.toLowerCase();
	}
}
