/*
 * Viewer filter that keeps a message when the filter text occurs, case-sensitively, in the
 * sender's name or in any recipient's alias; setFilter changes the text, and every element passes
 * while the field still holds its initial value.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMessage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class MessageFilter extends ViewerFilter {

	private String filter = ""; //$NON-NLS-1$

	public void setFilter(String text) {
		this.filter = text;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		IMessage message = (IMessage) element;
		String fromLabel = message.getFrom().getName();
		IContact[] toContacts = message.getTo();

		if (filter != "") { //$NON-NLS-1$

			if (fromLabel.contains(filter)) {
				return true;
			}

			else {

				// Example: filter "nn" with sender "Bob" and a recipient alias "Ann" returns true
				// at the first matching recipient.
				for (IContact eachContact : toContacts) {

					String toLabel = eachContact.getAlaise();
					if (toLabel.contains(filter)) {
						return toLabel.contains(filter);
					}
				}

				return fromLabel.contains(filter);
			}

		}

		return true;
	}

}
