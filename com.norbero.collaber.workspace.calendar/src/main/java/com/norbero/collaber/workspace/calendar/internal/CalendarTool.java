/*
 * Events live in memory in the events list. loadItems fills it once from the stored object, and
 * nearly every method calls loadItems first, so callers never see it empty because storage has not
 * been read yet. Local adds and removals check the identity member's permission, then update
 * memory, storage and the outgoing command inside one transaction, and only then notify listeners
 * and the space. Incoming commands follow the same steps, but they check the sending member's
 * permission and raise alerts. Repeating events stay as a single stored event; occurrences walks
 * it day by day, and occursOn decides each day.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.calendar.ICalendarToolListener;
import com.norbero.collaber.workspace.calendar.internal.migrator.Migrator;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * Calendar tool: keeps the events in the stored list EVENTS. Adding and removing public events is
 * sent to the other members as commands; private events stay on this computer. Event edits come
 * wrapped as EVENT_DATA and are passed to the event.
 */
public class CalendarTool extends AbstractTool implements ICalendarTool,
		IAlertProvider, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(CalendarTool.class);
	private static final String EVENTS = "events";
	/**
	 * Command codes placed in Command.command. processCommand and getCommandData switch on them,
	 * and fillCommandData sets EVENT_DATA for commands that come from an event.
	 */
	private static final short EVENT_ADDED = 201;
	private static final short EVENT_REMOVED = 202;
	private static final short EVENT_DATA = 203;
	/**
	 * Kinds passed to fireEvent. ADDED calls eventAdded, DELETED calls eventDeleted, and any other
	 * value calls eventModified.
	 */
	private static final int ADDED = 0, DELETED = 1, MODIFIED = 2;
	/**
	 * One day in milliseconds, 86,400,000. It is used for local day numbers in dayKey and for the
	 * search window in removeEvent.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Only complete after loadItems has run. Package-visible, and holds stored events, never
	 * per-occurrence proxies.
	 */
	ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
	/**
	 * Set once the stored list has been read, or when the events came from metadata, so a second
	 * read cannot add the same events twice.
	 */
	private boolean loaded = false;
	/**
	 * When true, events hidden from this member are shown, but events whose isHidden is true still
	 * are not.
	 */
	private boolean showHiddenObjects;
	private ListenerList listeners = new ListenerList();

	/**
	 * Creates no permissions and loads no events; loadItems reads them when first needed.
	 */
	public CalendarTool(ICollaberWorkSpace space, CalendarToolManager manager) {
		super(space, manager);
		registerAlerts();
	}

	public CalendarTool(String name, String desc, ICollaberWorkSpace space,
			CalendarToolManager manager) {
		super(space, manager, name, desc);
		// The only constructor that creates the five event permissions.
		initPermissions();
		registerAlerts();
	}

	public CalendarTool(IToolMetaData metaData, ICollaberWorkSpace space,
			CalendarToolManager manager) {
		super(space, manager, metaData);
		// The cast requires CalendarToolMetaData, the type getMetaData produces; each stored
		// details entry becomes one event owned by this tool.
		for (CalendarEventDetails details : ((CalendarToolMetaData) metaData).dataList) {
			events.add(new CalendarEvent(this, details));
		}
		// Marks the list as loaded so a later loadItems does not append the stored list on top of
		// these events.
		loaded = true;
		registerAlerts();
	}

	private void registerAlerts() {
		// Registers with the alert manager so the alerts in getSupportedAlerts can be raised for
		// this tool, as processCommand does.
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	private void initPermissions() {
		// Managers and participants may add events and delete or edit their own; only managers may
		// delete or edit anyone's.
		String[] all = { "ISpace.Manager", "ISpace.Participant" };
		String[] managers = { "ISpace.Manager" };
		createPermission(PERMISSION_ADD_EVENT, Messages.getString("CalendarTool.AddEventDescription"),
				Messages.getString("CalendarTool.AddEventDisplayName"), all);
		createPermission(PERMISSION_DELETE_OWN_EVENT, Messages.getString("CalendarTool.DeleteOwnEventDescription"),
				Messages.getString("CalendarTool.DeleteOwnEventDisplayName"), all);
		createPermission(PERMISSION_DELETE_ANY_EVENT, Messages.getString("CalendarTool.DeleteAnyEventDescription"),
				Messages.getString("CalendarTool.DeleteAnyEventDisplayName"), managers);
		createPermission(PERMISSION_EDIT_OWN_EVENT, Messages.getString("CalendarTool.EditOwnEventDescription"),
				Messages.getString("CalendarTool.EditOwnEventDisplayName"), all);
		createPermission(PERMISSION_EDIT_ANY_EVENT, Messages.getString("CalendarTool.EditAnyEventDescription"),
				Messages.getString("CalendarTool.EditAnyEventDisplayName"), managers);
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares the stored EVENTS list of CalendarEvent objects; createChild supplies a blank
		// element for each entry that is read back.
		os.add(EVENTS, (short) 20, CalendarEvent.class.getName(), 0, new int[] {});
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(EVENTS)) {
			// A blank event for storage to fill. It passes false where createNewEvent passes true.
			return new CalendarEvent(this, false);
		}
		return super.createChild(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		// With no stored object, nothing is read and loaded stays false, so a later call tries
		// again.
		if (!loaded && obj != null) {
			obj.getList(EVENTS, events);
			loaded = true;
		}
		return events;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// Loads first, so that events not yet read from the old store are still written into the
		// new one.
		loadItems();
		for (CalendarEvent ev : events) {
			obj.addToList(EVENTS, ev);
		}
		// The in-memory list now matches what was saved, so it must not be read again.
		loaded = true;
		obj.commit();
	}

	/**
	 * A linear search by ID that returns null for an unknown ID; callers treat null as an event
	 * that does not exist here.
	 */
	CalendarEvent getEvent(String id) {
		loadItems();
		for (CalendarEvent ev : events) {
			if (ev.getID().equals(id)) {
				return ev;
			}
		}
		return null;
	}

	/**
	 * Delete-any permission is enough on its own; otherwise the member must own the event and also
	 * hold delete-own.
	 */
	private boolean canDelete(CalendarEvent ev, IMember mem) {
		return getPermission(PERMISSION_DELETE_ANY_EVENT).check(mem)
				|| (ev.isOwner(mem) && getPermission(PERMISSION_DELETE_OWN_EVENT).check(mem));
	}

	/**
	 * Quietly does nothing without add permission. The cast means only CalendarEvent instances,
	 * such as those from createNewEvent or copyFields, can be added.
	 */
	public synchronized void addNewEvent(ICalendarEvent event) {
		loadItems();
		if (!getPermission(PERMISSION_ADD_EVENT).check(getIdentityMember())) {
			return;
		}
		CalendarEvent ev = (CalendarEvent) event;
		// Order inside the transaction: list change committed, then command saved and sent, then
		// the transaction committed. Listeners hear of the change only after all of it.
		obj.startTransaction();
		events.add(ev);
		obj.addToList(EVENTS, ev);
		obj.commit();
		// Private events are kept on this computer only.
		if (ev.isPublicEvent()) {
			// The command carries the member ID, the code and the event ID. Its next field holds
			// the details that a receiving processCommand needs to build the event.
			Command cmd = new Command(getIdentityMember().getID(), EVENT_ADDED, ev.getID(), null);
			cmd.next = ev.getEventDetails();
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
		}
		obj.commitTransaction();
		fireEvent(ADDED, ev, null, getIdentityMember().getContact());
		notifyModification(PROPERTY_CALENDAR_EVENT, getIdentityMember().getContact());
	}

	public void removeEvent(ICalendarEvent event) {
		removeEvent(event, REMOVE_ALL_EVENTS);
	}

	/**
	 * The given event may be one occurrence (a CalendarEventProxy): its start tells which one.
	 * "This instance" splits the series around it, "all following" ends the series the day before.
	 */
	public synchronized void removeEvent(ICalendarEvent event, int removeType) {
		// The argument may be an occurrence proxy, so the stored event is looked up by ID and all
		// changes are made to that event.
		CalendarEvent ev = getEvent(event.getID());
		if (ev == null || !canDelete(ev, getIdentityMember())) {
			return;
		}
		Date occurrence = event.getStartingEventDate();
		// True when the chosen occurrence starts at or before the start of the series, meaning it
		// is the first one.
		boolean first = !occurrence.after(ev.getStartingEventDate());
		if (ev.isRepeat() && removeType == REMOVE_THIS_INSTANCE) {
			Date next = null;
			// Looks for the next occurrence in the 3660 days after this one. If none is found in
			// that window, next stays null.
			for (Date d : occurrences(ev, occurrence.getTime() + 1, occurrence.getTime() + 3660 * DAY)) {
				if (d.after(occurrence)) {
					next = d;
					break;
				}
			}
			// Keeps the duration so a moved or copied start still has the same length.
			long length = ev.getEndingingEventDate().getTime() - ev.getStartingEventDate().getTime();
			// Removing a middle occurrence. A new event starting at the next occurrence carries on
			// the rest of the series with the original end date, and the original is cut to end
			// the day before. Example: a daily 9:00 series with its Wednesday removed becomes
			// Mon–Tue plus a new series from Thursday 9:00.
			if (!first) {
				if (next != null) {
					ICalendarEvent rest = copyFields(ev);
					rest.setStartingEventDate(next);
					rest.setEndingingEventDate(new Date(next.getTime() + length));
					// Goes through addNewEvent, so the remainder gets a new ID and needs add
					// permission. Without that permission, the later occurrences are lost when the
					// original is cut.
					addNewEvent(rest);
				}
				ev.setRepeatUntil(dayBefore(occurrence));
				ev.save();
				return;
			} else if (next != null) {
				ev.setStartingEventDate(next);
				ev.setEndingingEventDate(new Date(next.getTime() + length));
				ev.save();
				return;
			}
		} else if (ev.isRepeat() && removeType == REMOVE_ALL_FOLLOWING && !first) {
			ev.setRepeatUntil(dayBefore(occurrence));
			ev.save();
			return;
		}
		// Reached for non-repeating events, REMOVE_ALL_EVENTS, or a lone first occurrence. It
		// follows the same transaction order as addNewEvent.
		obj.startTransaction();
		events.remove(ev);
		obj.removeFromList(EVENTS, ev);
		obj.commit();
		if (ev.isPublicEvent()) {
			Command cmd = new Command(getIdentityMember().getID(), EVENT_REMOVED, ev.getID(), null);
			cmd.next = new CalendarEventRemoved(ev.getID());
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
		}
		obj.commitTransaction();
		fireEvent(DELETED, ev, null, getIdentityMember().getContact());
		notifyModification(PROPERTY_CALENDAR_EVENT, getIdentityMember().getContact());
	}

	/**
	 * Returns the last millisecond of the day before, in the default time zone: midnight at the
	 * start of the date's day, minus 1 ms. Wednesday 14:30 gives Tuesday 23:59:59.999, so a
	 * repeat-until set to it keeps Tuesday's occurrence.
	 */
	private static Date dayBefore(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new Date(c.getTimeInMillis() - 1);
	}

	private boolean isVisible(CalendarEvent ev) {
		return !ev.isHidden() && (showHiddenObjects || !ev.isHiddenFromMe());
	}

	/**
	 * One proxy per occurrence that overlaps the period, sorted by start.
	 */
	public ICalendarEvent[] getEvents(Date fromDate, Date toDate) {
		loadItems();
		ArrayList<CalendarEventProxy> list = new ArrayList<CalendarEventProxy>();
		for (CalendarEvent ev : events) {
			if (!isVisible(ev)) {
				continue;
			}
			// The duration of the stored event, added to each occurrence start to get that proxy's
			// end.
			long length = ev.getEndingingEventDate().getTime() - ev.getStartingEventDate().getTime();
			for (Date d : occurrences(ev, fromDate.getTime(), toDate.getTime())) {
				list.add(new CalendarEventProxy(ev, d, new Date(d.getTime() + length)));
			}
		}
		Collections.sort(list);
		return list.toArray(new ICalendarEvent[list.size()]);
	}

	/**
	 * Starts of the occurrences that start before to and end after from (an event without length
	 * counts when it starts at from or later).
	 */
	private static List<Date> occurrences(CalendarEvent ev, long from, long to) {
		ArrayList<Date> list = new ArrayList<Date>();
		// Walks one calendar day at a time from the series start. The work grows with the days
		// from the start up to to, not with the size of the window.
		Calendar start = Calendar.getInstance();
		start.setTime(ev.getStartingEventDate());
		Calendar c = (Calendar) start.clone();
		long length = ev.getEndingingEventDate().getTime() - start.getTimeInMillis();
		Date until = ev.getRepeatEndDate();
		// The repeat end date is ignored for events that do not repeat.
		while (c.getTimeInMillis() < to && (until == null || !ev.isRepeat() || !c.getTime().after(until))) {
			// Counts an occurrence that is still running at from. A 9:00–10:00 event with from at
			// 9:30 passes, because 10:00 is after 9:30.
			if (c.getTimeInMillis() + Math.max(length, 1) > from && (!ev.isRepeat() || occursOn(ev, start, c))) {
				list.add(c.getTime());
			}
			if (!ev.isRepeat()) {
				break;
			}
			// Adding a calendar day keeps the local time of day across daylight-saving changes,
			// which adding DAY would not.
			c.add(Calendar.DATE, 1);
		}
		return list;
	}

	private static long dayKey(Calendar c) {
		// Day number in local time. The zone and DST offsets are added before dividing, so the
		// number changes at local midnight. floorDiv keeps days before 1970 on the right number.
		return Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), DAY);
	}

	/**
	 * Whether a repeating event has an occurrence on the day of c (c has the start's time of day).
	 */
	private static boolean occursOn(CalendarEvent ev, Calendar start, Calendar c) {
		// Intervals below 1 count as 1. months is the calendar-month difference: from March of one
		// year to February of the next it is 12 + 1 − 2 = 11.
		int interval = Math.max(1, ev.getRepeatInterval());
		int months = (c.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		switch (ev.getRepeatType()) {
		case ICalendarEvent.REPEAT_DAILY:
			// Every interval-th day from the start. With interval 3 and a Monday start: Monday,
			// Thursday, Sunday.
			return (dayKey(c) - dayKey(start)) % interval == 0;
		case ICalendarEvent.REPEAT_WEEKDAYS:
		case ICalendarEvent.REPEAT_MON_WED_FRI:
		case ICalendarEvent.REPEAT_TUE_THU:
		case ICalendarEvent.REPEAT_WEEKLY:
			// Bit d−1 stands for weekday d, so Sunday is bit 0. With no days chosen, only the
			// start's weekday is used. These four types differ here only through getRepeatOn.
			int mask = ev.getRepeatOn() == 0 ? 1 << (start.get(Calendar.DAY_OF_WEEK) - 1) : ev.getRepeatOn();
			// weeks counted from Sunday to Sunday
			long weeks = ((dayKey(c) - c.get(Calendar.DAY_OF_WEEK)) - (dayKey(start) - start.get(Calendar.DAY_OF_WEEK))) / 7;
			// Example: a Wednesday start, interval 2, Monday and Wednesday set. The next Monday is
			// 1 week later, so no; the Monday after that is 2 weeks later, so yes.
			return (mask & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0 && weeks % interval == 0;
		case ICalendarEvent.REPEAT_MONTLY:
			if (months % interval != 0) {
				return false;
			}
			if (ev.getRepeatMonthBy() == ICalendarEvent.REPEAT_MONT_BY_DAYOFWEEK) {
				// Same weekday and the same ordinal in the month, such as the second Tuesday.
				return c.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)
						&& c.get(Calendar.DAY_OF_WEEK_IN_MONTH) == start.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			}
			// Months without that day number, such as a 31st, get no occurrence because the day
			// walk never lands on it.
			return c.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH);
		case ICalendarEvent.REPEAT_YEARLY:
			// Whole years that are a multiple of the interval, on the start's month and day. A
			// start on a leap day recurs only in leap years.
			return (months / 12) % interval == 0 && months % 12 == 0
					&& c.get(Calendar.DAY_OF_MONTH) == start.get(Calendar.DAY_OF_MONTH);
		}
		// Any other repeat type never occurs after its start.
		return false;
	}

	public ICalendarEvent[] getAllEvents() {
		// Returns the stored events themselves, not proxies, with only the visible ones kept.
		loadItems();
		ArrayList<ICalendarEvent> list = new ArrayList<ICalendarEvent>();
		for (CalendarEvent ev : events) {
			if (isVisible(ev)) {
				list.add(ev);
			}
		}
		return list.toArray(new ICalendarEvent[list.size()]);
	}

	/**
	 * New events are public unless made private before they are added.
	 */
	public ICalendarEvent createNewEvent() {
		// Not yet in the list; it becomes stored and shared only through addNewEvent.
		CalendarEvent ev = new CalendarEvent(this, true);
		ev.setEventAccessType(ICalendarEvent.PUBLIC_EVENT);
		return ev;
	}

	/**
	 * Adds a new event to this calendar with the fields of the given one (which may belong to
	 * another calendar).
	 */
	public ICalendarEvent copyEvent(ICalendarEvent src) {
		ICalendarEvent ev = copyFields(src);
		addNewEvent(ev);
		return ev;
	}

	/**
	 * Fills a fresh event owned by this tool and does not add it. The weekday bits are copied one
	 * day at a time, Sunday to Saturday, and the access type set last replaces the public default.
	 */
	private ICalendarEvent copyFields(ICalendarEvent src) {
		ICalendarEvent ev = createNewEvent();
		ev.setSubject(src.getSubject());
		ev.setDescription(src.getDescription());
		ev.setLocation(src.getLocation());
		ev.setAllDayEvent(src.isAllDayEvent());
		ev.setStartingEventDate(src.getStartingEventDate());
		ev.setEndingingEventDate(src.getEndingingEventDate());
		ev.setRepeatType(src.getRepeatType());
		ev.setRepeatInterval(src.getRepeatInterval());
		ev.setRepeatBy(src.getRepeatMonthBy());
		ev.setRepeatUntil(src.getRepeatEndDate());
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			if ((src.getRepeatOn() & (1 << (day - 1))) != 0) {
				ev.setRepeatWeeklyOn(day);
			}
		}
		ev.setEventAccessType(src.getEventAccessType());
		return ev;
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		// Copies only another calendar tool's visible events, each through addNewEvent, so each
		// copy needs add permission here.
		if (tool != this && tool instanceof ICalendarTool) {
			for (ICalendarEvent ev : ((ICalendarTool) tool).getAllEvents()) {
				copyEvent(ev);
			}
		}
	}

	public void addCalendarToolListener(ICalendarToolListener listener) {
		listeners.add(listener);
	}

	public void removeCalendarToolListener(ICalendarToolListener listener) {
		listeners.remove(listener);
	}

	public int eventsCount() {
		// Counts visible events only.
		return getAllEvents().length;
	}

	private void fireEvent(int type, ICalendarEvent ev, String property, IContact contact) {
		// Each listener's exception is caught separately, so one failing listener does not stop
		// the others.
		for (Object each : listeners.getListeners()) {
			try {
				ICalendarToolListener listener = (ICalendarToolListener) each;
				if (type == ADDED) {
					listener.eventAdded(ev, contact);
				} else if (type == DELETED) {
					listener.eventDeleted(ev, contact);
				} else {
					listener.eventModified(ev, property, contact);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by an event after it changed.
	 */
	public void toolObjectModified(ICalendarEvent event, String property, IContact contact) {
		fireEvent(MODIFIED, event, property, contact);
		notifyModification(PROPERTY_CALENDAR_EVENT, contact);
	}

	@Override
	public void notifyModification(String property, IContact contact) {
		for (Object listener : listeners.getListeners()) {
			((ICalendarToolListener) listener).toolModified(this, property);
		}
		// isRead becomes the AND of every event's isRead. With no events it stays true.
		isRead = true;
		for (CalendarEvent ev : events) {
			isRead &= ev.isRead();
		}
		space.toolModified(property, this, contact);
	}

	@Override
	public IToolMetaData getMetaData() {
		// A snapshot of this tool; the metadata constructor reads its dataList back into events.
		return new CalendarToolMetaData(this);
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	@Override
	public void deleteToolData() {
		loadItems();
	}

	public String getAlertProviderId() {
		return null;
	}

	public String[] getSupportedAlerts() {
		return new String[] { ALERT_CALENDAR_NEW_EVENT_ADDED, ALERT_CALENDAR_EVENT_REMOVED,
				ICalendarEvent.ALERT_EVENT_MODIFIED, ITool.ALERT_TOOL_INFO_CHANGED,
				ITool.ALERT_PUBLIC_LABEL_ADDED, ITool.ALERT_PUBLIC_LABEL_REMOVED };
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// Base-class commands come first; only unhandled ones reach the calendar codes.
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		CalendarEvent ev = getEvent(data.arg1);
		switch (data.command) {
		case EVENT_ADDED:
			// Ignored when the ID already exists, so a repeated delivery adds nothing. Also
			// ignored without details or when the sender lacks add permission.
			if (data.next != null && ev == null && getPermission(PERMISSION_ADD_EVENT).check(mem)) {
				LOG.info("Calendar event added to " + name + " by: " + mem);
				// Unlike a local add, there is no transaction and no command is sent on, and an
				// alert is raised.
				ev = new CalendarEvent(this, (CalendarEventDetails) data.next);
				events.add(ev);
				obj.addToList(EVENTS, ev);
				obj.commit();
				fireEvent(ADDED, ev, null, mem.getContact());
				CollaberPlugin.getCollaber().getAlertManager().fire(ALERT_CALENDAR_NEW_EVENT_ADDED, 1, ev, this);
				notifyModification(PROPERTY_CALENDAR_EVENT, mem.getContact());
			}
			break;
		case EVENT_REMOVED:
			// Checks the sender's rights, not this member's.
			if (ev != null && canDelete(ev, mem)) {
				LOG.info("Calendar event removed from " + name + " by: " + mem);
				events.remove(ev);
				obj.removeFromList(EVENTS, ev);
				obj.commit();
				fireEvent(DELETED, ev, null, mem.getContact());
				CollaberPlugin.getCollaber().getAlertManager().fire(ALERT_CALENDAR_EVENT_REMOVED, 1, ev.getSubject(), this);
				notifyModification(PROPERTY_CALENDAR_EVENT, mem.getContact());
			}
			break;
		case EVENT_DATA:
			if (ev != null && data.next != null) {
				// Passes the inner command to the event it names; an unknown event drops it.
				ev.processCommand((Command) data.next, mem);
			}
			break;
		default:
			return false;
		}
		// True for all three calendar codes, even when the command was ignored.
		return true;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		CalendarEvent ev = getEvent(cmd.arg1);
		switch (cmd.command) {
		case EVENT_ADDED:
			return ev == null ? null : ev.getEventDetails();
		case EVENT_REMOVED:
			return new CalendarEventRemoved(cmd.arg1);
		case EVENT_DATA:
			return ev == null ? null : ev.getCommand(cmd.memberID, cmd.version);
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		// Commands raised by an event become EVENT_DATA with its ID, so the receiver's
		// processCommand routes them to the same event.
		if (sender instanceof CalendarEvent) {
			command.command = EVENT_DATA;
			command.arg1 = ((CalendarEvent) sender).getID();
		}
	}

	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	public void setShowHiddenObjects(boolean val) {
		showHiddenObjects = val;
		// Notifies so that views ask for events again under the new visibility.
		notifyModification(PROPERTY_CALENDAR_EVENT, getIdentityMember().getContact());
	}

	/**
	 * Hiding shows as a removal to the listeners, and becoming visible as an addition.
	 */
	public void objectHidden(IHideableObject object, boolean local) {
		fireEvent(DELETED, (ICalendarEvent) object, null, getIdentityMember().getContact());
	}

	public void objectVisible(IHideableObject object, boolean local) {
		fireEvent(ADDED, (ICalendarEvent) object, null, getIdentityMember().getContact());
	}
}
