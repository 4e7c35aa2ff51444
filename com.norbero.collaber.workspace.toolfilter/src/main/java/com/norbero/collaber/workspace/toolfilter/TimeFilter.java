/*
 * Narrows editor content to the items dated after a chosen period. attach records a tool or
 * message history manager, then builds one group of fixed periods (today, this week, this month,
 * last three months, this year, for ever). Each period is a DateElement made from a Calendar field
 * and an amount. setSelection picks the active period, and select compares it with each element's
 * date: creation date for most items, date for messages, start date for tasks, and last
 * modification date for tools. No selection, or the for ever period, lets everything through.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.ui.AbstractEditorContentFilter;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.weblinks.IWebLink;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public class TimeFilter extends AbstractEditorContentFilter {

	private StructuredViewer viewer = null;
	private ITool tool;
	private Object[] elements = new Object[0];
	private ElementGroup<DateElement> timeGroup;
	private DateElement todayElement;
	private DateElement thisWeekElement;
	/**
	 * Null means no period is chosen, so select keeps every element.
	 */
	private DateElement activeTimeElement;
	private DateElement thisMonthElement;
	private DateElement lastThreeMonthsElement;
	private DateElement thisyearElement;
	private DateElement forEverElement;
	private IMessageHistoryManager manager;

	@Override
	public void init(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void attach(Object tool) {
		// Other object types leave both fields as they were, but the period group is built
		// regardless.
		if (tool instanceof ITool) {
			this.tool = (ITool) tool;
		} else if (tool instanceof IMessageHistoryManager) {
			this.manager = (IMessageHistoryManager) tool;
		}
		timeGroup = new ElementGroup<DateElement>(
				Messages.getString("TimeFilter.CreatedOn")); //$NON-NLS-1$

		// Each period gets a Calendar field and a signed amount. This month uses MONTH with -1,
		// and last three months uses MONTH with -3.
		todayElement = new DateElement(
				Messages.getString("TimeFilter.Today"), Calendar.DAY_OF_MONTH, -1); //$NON-NLS-1$
		timeGroup.add(todayElement);
		thisWeekElement = new DateElement(
				Messages.getString("TimeFilter.ThisWeek"), Calendar.WEEK_OF_MONTH, -1); //$NON-NLS-1$
		timeGroup.add(thisWeekElement);
		thisMonthElement = new DateElement(
				Messages.getString("TimeFilter.ThisMonth"), Calendar.MONTH, -1); //$NON-NLS-1$
		timeGroup.add(thisMonthElement);
		lastThreeMonthsElement = new DateElement(
				Messages.getString("TimeFilter.LastThreeMonths"), Calendar.MONTH, -3); //$NON-NLS-1$
		timeGroup.add(lastThreeMonthsElement);
		thisyearElement = new DateElement(
				Messages.getString("TimeFilter.ThisYear"), Calendar.YEAR, -1); //$NON-NLS-1$
		timeGroup.add(thisyearElement);
		forEverElement = new DateElement(
				Messages.getString("TimeFilter.ForEver"), 0, 0); //$NON-NLS-1$
		timeGroup.add(forEverElement);
		elements = new Object[] { timeGroup };
	}

	@Override
	public void dettach() {
		// After dettach, timeGroup is null, so setSelection needs a new attach before it can be
		// used.
		timeGroup = null;
		elements = new Object[] {};
	}

	@Override
	public void dispose() {

	}

	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object obj = ss.getFirstElement();
			// Only a period from the current group becomes active. Any other first element clears
			// the filter.
			if (timeGroup.contains(obj)) {
				activeTimeElement = (DateElement) obj;
			} else {
				activeTimeElement = null;
			}
		}
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (activeTimeElement == null) {
			return true;
		}

		// The for ever period is found by comparing the element's toString with the same localized
		// label passed to it in attach, and it always passes.
		if (activeTimeElement.toString().equals(
				Messages.getString("TimeFilter.ForEver"))) { //$NON-NLS-1$
			return true;
		}
		Date selectedDate = activeTimeElement.getDate();

		if (element instanceof IFile) {
			IFile file = (IFile) element;
			// Date.before is strict, so an item created exactly at the period's date is hidden.
			return selectedDate.before(file.getCreatedDate());
		}
		if (element instanceof INote) {
			INote note = (INote) element;
			return selectedDate.before(note.getCreatedDate());
		}
		if (element instanceof IPicture) {
			IPicture pic = (IPicture) element;
			return selectedDate.before(pic.getCreatedDate());
		}
		if (element instanceof ICalendarEvent) {
			ICalendarEvent event = (ICalendarEvent) element;
			return selectedDate.before(event.getCreatedDate());
		}
		if (element instanceof IDiscussionTopic) {
			IDiscussionTopic topic = (IDiscussionTopic) element;
			return selectedDate.before(topic.getCreatedDate());
		}
		if (element instanceof IMessage) {
			IMessage message = (IMessage) element;
			// Messages are compared by their date.
			return selectedDate.before(message.getDate());
		}
		if (element instanceof IAddress) {
			IAddress address = (IAddress) element;
			return selectedDate.before(address.getCreatedDate());
		}
		if (element instanceof IPoll) {
			IPoll poll = (IPoll) element;
			return selectedDate.before(poll.getCreatedDate());
		}
		if (element instanceof ITask) {
			ITask task = (ITask) element;
			// Tasks are compared by start date, not by creation.
			return selectedDate.before(task.getStartDate());
		}
		if (element instanceof IWebLink) {
			IWebLink link = (IWebLink) element;
			return selectedDate.before(link.getCreatedDate());
		}
		if (element instanceof ITable) {
			ITable table = (ITable) element;
			return selectedDate.before(table.getCreatedDate());
		}
		if (element instanceof ITool) {
			ITool tool = (ITool) element;
			// Tools are compared by last modification date, not by creation.
			return selectedDate.before(tool.getLastModifiedDate());
		}

		// Unlisted types are hidden whenever a period other than for ever is active.
		return false;
	}
}
