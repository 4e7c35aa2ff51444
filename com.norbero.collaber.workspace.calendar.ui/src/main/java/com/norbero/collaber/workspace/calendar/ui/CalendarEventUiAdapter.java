/*
 * UI adapter for calendar events, giving each event its label, icon, parent tool, delete rule and
 * rename behaviour. Every method casts its argument to ICalendarEvent, so it must be handed only
 * events, as CalenderAdapterFactory does. Events cannot be opened but can be copied.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

/**
 * <pre>
 * Adapter to be used on each calendar event object.
 * </pre>
 */
public class CalendarEventUiAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	public ImageDescriptor getImageDescriptor(Object object) {
		return CalendarUIImages.CALENDAR_EVENT;
	}

	public String getLabel(Object object) {

		return ((ICalendarEvent) object).getSubject();
	}

	public Object getParent(Object object) {
		return ((ICalendarEvent) object).getTool();
	}

	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	public boolean openable(Object obj) {
		return false;
	}

	/**
	 * The principal is the current identity's member in the space that owns the event's tool.
	 */
	@Override
	public IMember getPrincipal(Object obj) {
		ICalendarEvent event = (ICalendarEvent) obj;
		return event.getTool().getSpace().getIdentityMember();
	}

	/**
	 * The event's creator is compared with the principal's contact. For the creator's own event
	 * the delete-own permission decides, otherwise the delete-any permission; both are checked
	 * against the tool's identity member.
	 */
	public boolean canDelete(Object obj) {
		ICalendarEvent event = (ICalendarEvent) obj;
		IContact contact = event.getCreator();
		if (contact.equals((getPrincipal(obj).getContact()))) {
			return event.getTool()
					.getPermission(
							ICalendarTool.PERMISSION_DELETE_OWN_EVENT)
					.check(event.getTool().getIdentityMember());
		} else {
			return event.getTool()
					.getPermission(
							ICalendarTool.PERMISSION_DELETE_ANY_EVENT)
					.check(event.getTool().getIdentityMember());
		}
	}

	public void delete(IWorkbenchSite site, Object obj) {
		ICalendarEvent event = (ICalendarEvent) obj;
		event.getTool().removeEvent(event);
	}

	/**
	 * Renaming an event changes its subject, which is also its label.
	 */
	public void setName(Object obj, String name) {
		ICalendarEvent event = (ICalendarEvent) obj;
		event.setSubject(name);
	}

	public boolean canCopy(Object obj) {
		return true;
	}
}
