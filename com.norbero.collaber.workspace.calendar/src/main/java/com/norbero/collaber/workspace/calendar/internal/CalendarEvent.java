/*
 * Implements a calendar event that lives in a space, keeps its fields in memory, stores them
 * through a data record and shares edits with other members as commands. Setters change a field
 * only when the local identity member may edit any event, or owns this one and may edit own
 * events. save() stores the fields, sends an EVENT_MODIFIED command with a CalendarEventData
 * snapshot when the event is public, and then notifies the listeners and the tool. On receiving
 * that command, processCommand applies the snapshot through updateDetails, stores it, fires the
 * modified alert and marks the event unread. create, load and save must agree on column names.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.calendar.ICalendarToolListener;
import com.norbero.collaber.workspace.calendar.internal.migrator.Migrator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class CalendarEvent extends ExtendableSpaceObject implements
		ICalendarEvent, IAlertProvider {
	/**
	 * The string values, not the constant names, are the stored column keys. Changing a value
	 * stops load from finding data already stored under the old key.
	 */
	public static final String EVENT_ID = "eventId";
	public static final String SUBJECT = "subject";
	public static final String DESCRIPTION = "describtion";
	public static final String STARTING_DATE = "StartingDate";
	public static final String ENDING_DATE = "endingDate";
	public static final String ALL_DAY_EVENT = "allDayEvent";
	public static final String REPEAT_EVENT_TYPE = "repeatEventType";
	public static final String REPEAT_MONTHLY_BY = "repeatby";
	public static final String LOCATION = "location";
	public static final String REPEAT_WEEKLY_ON = "repeaton";
	public static final String IS_PUBLIC_EVENT = "event_type";
	public static final String REMINDERS = "reminders";
	public static final String REPEAT_FREQUENCY = "repeatEvery";
	public static final String REPEAT_UNTIL = "repeatUntil";

	/**
	 * New events get a fresh id from SecureUtils.createID; loaded events read it from EVENT_ID.
	 */
	private String eventId;

	private String desc;
	private String subject;
	private Timestamp sDate;
	private Timestamp eDate;
	private boolean alldayEvent;
	/**
	 * True from creation until the first save(ISavedObject, IDataObject) finishes writing.
	 */
	private boolean isNew = false;
	private ListenerList listeners = new ListenerList();
	private CalendarTool tool;
	private int repeatType;
	/**
	 * One code serves three places: save() sends it, processCommand dispatches on it and
	 * getCommandData builds its payload.
	 */
	private static final short EVENT_MODIFIED = 201;
	private Logger LOG = Logger.getLogger(CalendarEvent.class);
	/**
	 * Bit mask of ICalendarTool day flags; Monday, Wednesday and Friday give 2 | 8 | 32 = 42.
	 */
	private byte repeatWeeklyOn;
	private String location;
	private int repeatMonthBy;
	private Date repeatEndDate;
	private int eventAccessType;
	/**
	 * Stays 1 for new events; the details constructor, load and updateDetails replace it.
	 */
	private int repeatFrequency = 1;

	/**
	 * Rebuilds an event from a details record and keeps its id. The dates are copied into new
	 * Timestamps, so later changes to the record's dates do not reach this event. Both dates must
	 * be non-null.
	 */
	public CalendarEvent(CalendarTool tool, CalendarEventDetails details) {
		super(tool.getSpace(), details);
		this.tool = tool;
		eventId = details.eventId;
		subject = details.subject;
		desc = details.description;
		location = details.location;
		alldayEvent = details.allDayEvent;
		repeatType = details.repeatType;
		eDate = new Timestamp(details.eDate.getTime());
		sDate = new Timestamp(details.sDate.getTime());
		repeatWeeklyOn = details.repeatOn;
		repeatFrequency = details.repeatInterval;
		repeatEndDate = details.repeatEndDate;
		repeatMonthBy = details.repeatMonthlyBy;
		location = details.location;
		eventAccessType = details.eventAccessType;
	}

	/**
	 * With isNew true, the event gets empty text, the current time as both start and end, repeat
	 * type -1 (so isRepeat is false) and a fresh id. eventAccessType stays 0, which is neither
	 * PUBLIC_EVENT nor PRIVATE_EVENT, so save() will not send a command until an access type is
	 * set. With isNew false, the fields stay unset until load fills them.
	 */
	public CalendarEvent(CalendarTool tool, boolean isNew) {
		super(tool.getSpace(), isNew);
		this.tool = tool;
		
		if (isNew) {
			desc = "";
			alldayEvent = false;
			repeatType = -1;
			eDate = new Timestamp(System.currentTimeMillis());
			sDate = new Timestamp(System.currentTimeMillis());
			subject = "";
			eventId = SecureUtils.createID();
			this.isNew = true;
		}
	}

	/**
	 * Restores an event from an archive as a new event with a new id. Location, repeat interval,
	 * weekly days, month mode, repeat end and access type keep their defaults because the archive
	 * does not carry them.
	 */
	public CalendarEvent(CalendarTool tool, CalendarEventDataArchive archive) {
		super(tool.getSpace(), archive);
		this.tool = tool;
		desc = archive.desc;
		alldayEvent = archive.alldayEvent;
		repeatType = archive.repeatType;
		eDate = new Timestamp(archive.eDate.getTime());
		sDate = new Timestamp(archive.sDate.getTime());
		subject = archive.subject;
		eventId = SecureUtils.createID();
		isNew = true;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setSubject(String sub) {
		if (checkModifyPermission()) {
			this.subject = sub;
		}
	}

	/**
	 * Calls each listener present at this moment, since getListeners returns an array, and then
	 * tells the tool about the property change made by contact.
	 */
	public void notifyModification(String property, IContact contact) {
		Object[] listenersArray = listeners.getListeners();
		for (Object listener : listenersArray) {
			((ICalendarToolListener) listener).eventModified(this, property,
					contact);
		}
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public void setDescription(String desc) {
		if (checkModifyPermission()) {
			this.desc = desc;
		}
	}

	private boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * Grants editing when the member holds the edit-any permission, or owns the event and holds
	 * the edit-own permission. Setters that use this drop the change silently when it returns
	 * false.
	 */
	private boolean checkModifyPermission(IMember mem) {
		if (tool.getPermission(ICalendarTool.PERMISSION_EDIT_ANY_EVENT).check(
				mem)
				|| (isOwner(mem) && tool.getPermission(
						ICalendarTool.PERMISSION_EDIT_OWN_EVENT).check(mem))) {
			return true;
		}
		return false;
	}

	@Override
	public Date getStartingEventDate() {
		// Returns a copy so callers cannot change the stored timestamp.
		return new Date(sDate.getTime());
	}

	@Override
	public Date getEndingingEventDate() {
		return new Date(eDate.getTime());
	}

	@Override
	public boolean isAllDayEvent() {
		return alldayEvent;
	}

	@Override
	public void setStartingEventDate(Date sdate) {
		if (checkModifyPermission()) {
			this.sDate = new Timestamp(sdate.getTime());
		}
	}

	@Override
	public void setEndingingEventDate(Date edate) {
		if (checkModifyPermission()) {
			this.eDate = new Timestamp(edate.getTime());
		}
	}

	@Override
	public String getID() {
		return eventId;
	}

	public boolean isDirty() {
		return false;
	}

	/**
	 * Adds this event's columns after the superclass columns; each name added here must also be
	 * read in load and written in save.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(EVENT_ID, (short) 4, null, 0, new int[] { 50 });
		os.add(SUBJECT, (short) 18, null, 0, new int[] {});
		os.add(DESCRIPTION, (short) 18, null, 0, new int[] {});
		os.add(STARTING_DATE, (short) 6, null, 0, new int[] {});
		os.add(ENDING_DATE, (short) 6, null, 0, new int[] {});
		os.add(ALL_DAY_EVENT, (short) 10, null, 0, new int[] {});
		os.add(REPEAT_EVENT_TYPE, (short) 10, null, 0, new int[] {});
		os.add(REPEAT_FREQUENCY, (short) 10, null, 0, new int[] {});
		os.add(REPEAT_WEEKLY_ON, (short) 10, null, 0, new int[] {});
		os.add(REPEAT_MONTHLY_BY, (short) 10, null, 0, new int[] {});
		os.add(REPEAT_UNTIL, (short) 6, null, 0, new int[] {});
		os.add(LOCATION, (short) 18, null, 0, new int[] {});
		os.add(IS_PUBLIC_EVENT, (short) 10, null, 1, new int[] {});
	}

	/**
	 * Reads the columns back in the form save writes them; for example, ALL_DAY_EVENT is 1 for
	 * true and anything else for false.
	 */
	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		eventId = obj.getString(EVENT_ID);
		subject = obj.getString(SUBJECT);
		desc = obj.getString(DESCRIPTION);
		this.sDate = obj.getDate(STARTING_DATE);
		this.eDate = obj.getDate(ENDING_DATE);
		alldayEvent = obj.getInt(ALL_DAY_EVENT) == 1;
		repeatType = obj.getInt(REPEAT_EVENT_TYPE);
		repeatFrequency = obj.getInt(REPEAT_FREQUENCY);
		// byteValue keeps the low 8 bits, which hold all seven day flags (127 at most).
		repeatWeeklyOn = new Integer(obj.getInt(REPEAT_WEEKLY_ON)).byteValue();
		repeatMonthBy = obj.getInt(REPEAT_MONTHLY_BY);
		repeatEndDate = obj.getDate(REPEAT_UNTIL);
		location = obj.getString(LOCATION);
		eventAccessType = obj.getInt(IS_PUBLIC_EVENT);

	}

	/**
	 * Writes every field and then commits. isNew is cleared only after the commit, so it stays
	 * true if writing throws.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(EVENT_ID, eventId);
		obj.setString(SUBJECT, subject);
		obj.setString(DESCRIPTION, desc);
		obj.setDate(STARTING_DATE, sDate);
		obj.setDate(ENDING_DATE, eDate);
		obj.setInt(ALL_DAY_EVENT, alldayEvent ? 1 : 0);
		obj.setInt(REPEAT_EVENT_TYPE, repeatType);
		obj.setInt(REPEAT_FREQUENCY, repeatFrequency);
		obj.setInt(REPEAT_WEEKLY_ON, repeatWeeklyOn);
		obj.setInt(REPEAT_MONTHLY_BY, repeatMonthBy);
		obj.setDate(REPEAT_UNTIL, repeatEndDate);
		obj.setString(LOCATION, location);
		obj.setInt(IS_PUBLIC_EVENT, eventAccessType);
		obj.commit();
		isNew = false;
	}

	/**
	 * Applies a snapshot sent by another member, checked against that member's permissions rather
	 * than the local identity's. It copies every field except eventAccessType, then stores them,
	 * fires ALERT_EVENT_MODIFIED and notifies with the sender's contact.
	 */
	private void updateDetails(IMember mem, CalendarEventData eventData) {
		if (checkModifyPermission(mem)) {
			desc = eventData.description;
			alldayEvent = eventData.allDayEvent;
			repeatType = eventData.repeatType;
			eDate = new Timestamp(eventData.eDate.getTime());
			sDate = new Timestamp(eventData.sDate.getTime());
			subject = eventData.subject;
			location = eventData.location;
			repeatWeeklyOn = eventData.repeatOn;
			repeatFrequency = eventData.repeatInterval;
			repeatEndDate = eventData.repeatEndDate;
			repeatMonthBy = eventData.repeatMonthlyBy;
			// Uses save(ISavedObject, IDataObject) rather than save(), so the received change is
			// stored without being sent out again as a new command.
			save(obj, tool);
			CollaberPlugin.getCollaber().getAlertManager()
					.fire(ALERT_EVENT_MODIFIED, 1, this, this);
			notifyModification(PROPERTY_CONTENT, mem.getContact());
		}
	}

	@Override
	public void setAllDayEvent(boolean alldayEvent) {
		if (checkModifyPermission()) {
			this.alldayEvent = alldayEvent;
		}
	}

	public CalendarEventDetails getEventDetails() {
		return new CalendarEventDetails(this);
	}

	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;
	}

	/**
	 * A command with nothing in next is only logged.
	 */
	private void processEventModified(Command data, IMember mem) {
		LOG.info("Calendar event modified event");
		if (data.next != null) {
			CalendarEventData eventData = (CalendarEventData) data.next;
			updateDetails(mem, eventData);
		}
	}

	@Override
	public void save() {
		// The snapshot holds the whole event state and becomes the command payload.
		CalendarEventData data = new CalendarEventData(this);
		// Only public events are sent to other members; private ones are saved locally only. The
		// transaction runs in both cases.
		obj.startTransaction();
		if (this.isPublicEvent()) {
			Command cmd = null;
			cmd = new Command(getIdentityMember().getID(), EVENT_MODIFIED,
					null, null);
			// processEventModified expects the payload in next and casts it to CalendarEventData.
			cmd.next = data;
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
		}
		save(obj, tool);
		obj.commitTransaction();
		notifyModification(ICalendarEvent.PROPERTY_CONTENT, getIdentityMember()
				.getContact());
	}

	@Override
	public boolean isRepeat() {
		// True for every repeat type; REPEAT_NONE and the unset -1 do not repeat.
		if (repeatType > ICalendarEvent.REPEAT_NONE) {
			return true;
		}
		return false;
	}

	/**
	 * Sets repeat type for the event. For REPEAT_WEEKDAYS, REPEAT_MON_WED_FRI
	 * and REPEAT_TUE_THU the weekly days are set to match the type.
	 */
	@Override
	public void setRepeatType(int repeatType) {
		if (checkModifyPermission()) {
			this.repeatType = repeatType;
			// For example, REPEAT_WEEKDAYS gives 2 | 4 | 8 | 16 | 32 = 62. Other types leave the
			// mask as it was.
			if (repeatType == ICalendarEvent.REPEAT_WEEKDAYS) {
				repeatWeeklyOn = ICalendarTool.MONDAY | ICalendarTool.TUESDAY
						| ICalendarTool.WEDNESDAY | ICalendarTool.TURSDAY
						| ICalendarTool.FRIDAY;
			} else if (repeatType == ICalendarEvent.REPEAT_MON_WED_FRI) {
				repeatWeeklyOn = ICalendarTool.MONDAY |

				ICalendarTool.WEDNESDAY | ICalendarTool.FRIDAY;
			} else if (repeatType == ICalendarEvent.REPEAT_TUE_THU) {
				repeatWeeklyOn = ICalendarTool.TUESDAY
						| ICalendarTool.TURSDAY;

			}
		}
	}

	/**
	 * All-day events show only the subject. Others show 12-hour start and end times, for example
	 * "09:30 AM-10:00 AM Meeting", with the AM/PM text from the default locale.
	 */
	@Override
	public String toString() {
		if (isAllDayEvent()) {
			return subject;
		} else {
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
			String result = df.format(sDate) + "-" + df.format(eDate) + " "
					+ subject;
			return result;
		}
	}

	@Override
	public ICalendarTool getTool() {
		return tool;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] { ALERT_EVENT_MODIFIED };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public boolean isNew() {
		return this.isNew;
	}

	@Override
	public int getRepeatType() {
		return repeatType;
	}

	/**
	 * Sets the read state and commits it straight to the stored record, with no permission check
	 * and no command. It then notifies with the local contact under the property read_unread.
	 */
	public void setReadIndirect(boolean read) {
		isRead = read;
		obj.setInt("isRead", read ? 1 : 0);
		obj.commit();
		notifyModification("read_unread", getTool()
				.getSpace().getIdentityContact());
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	public ISpaceObject getParent() {
		return tool;
	}

	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	/**
	 * The superclass gets the command first. EVENT_MODIFIED applies the payload and marks the
	 * event unread, and any other code returns false.
	 */
	@Override
	public boolean processCommand(Command data, IMember mem) {
		if (super.processCommand(data, mem)) {
			return true;
		}

		switch (data.command) {
		case EVENT_MODIFIED:
			processEventModified(data, mem);
			setRead(false);
			return true;
		}
		return false;
	}

	public ISpace getSpace() {
		return getTool().getSpace();
	}

	/**
	 * Rebuilds the payload from the current state for EVENT_MODIFIED; any other code yields null.
	 */
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case EVENT_MODIFIED:
			return new CalendarEventData(this);
		}
		return null;
	}

	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	/**
	 * Resizing is allowed exactly when editing is, through the same permission check the setters
	 * use.
	 */
	@Override
	public boolean canResize() {

		return checkModifyPermission();

	}

	/**
	 * Compares day-of-year in the default time zone and ignores the year. In a non-leap year, 1
	 * March (60) to 2 March (61) gives true, but 5 March of one year to 5 March of the next gives
	 * the same day number and false.
	 */
	public boolean isMultiDayEvent() {
		Calendar cal = Calendar.getInstance();
		Date start = getStartingEventDate();
		cal.setTime(start);
		int startDay = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(getEndingingEventDate());
		int endDay = cal.get(Calendar.DAY_OF_YEAR);
		if (Math.abs(endDay - startDay) > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setLocation(String loc) {
		if (checkModifyPermission()) {
			this.location = loc;
		}
	}

	@Override
	public void setRepeatInterval(int repeat) {
		if (checkModifyPermission()) {
			this.repeatFrequency = repeat;
		}

	}

	@Override
	public void setRepeatBy(int repeatby) {
		if (checkModifyPermission()) {
			this.repeatMonthBy = repeatby;
		}
	}

	@Override
	public int getRepeatMonthBy() {
		return repeatMonthBy;
	}

	@Override
	public void setRepeatUntil(Date repeatEnds) {
		if (checkModifyPermission()) {
			this.repeatEndDate = repeatEnds;
		}
	}

	/**
	 * Stricter than the other setters: only the owner holding the edit-own permission may change
	 * the access type, and edit-any alone is not enough.
	 */
	@Override
	public void setEventAccessType(int eventType) {
		IMember mem = tool.getIdentityMember();
		if (isOwner(mem)
				&& tool.getPermission(ICalendarTool.PERMISSION_EDIT_OWN_EVENT)
						.check(mem)) {
			this.eventAccessType = eventType;
		}
	}

	@Override
	public int getRepeatInterval() {
		return repeatFrequency;
	}

	/**
	 * Checks only the end date, so an event with a null end date returns true even if it does not
	 * repeat.
	 */
	@Override
	public boolean isRepeatForEver() {
		if (repeatEndDate == null) {
			return true;
		}
		return false;
	}

	@Override
	public Date getRepeatEndDate() {
		return repeatEndDate;
	}

	@Override
	public byte getRepeatOn() {
		return repeatWeeklyOn;
	}

	/**
	 * Only PUBLIC_EVENT counts. PRIVATE_EVENT and the default 0 both give false, and in that case
	 * save() skips sending the command.
	 */
	@Override
	public boolean isPublicEvent() {
		if (eventAccessType == ICalendarEvent.PUBLIC_EVENT) {
			return true;
		}
		return false;
	}

	/**
	 * Takes a java.util.Calendar day constant (SUNDAY = 1 through SATURDAY = 7) and ORs the
	 * matching flag into the mask, so calls add up: MONDAY then FRIDAY gives 2 | 32 = 34. Any
	 * other value clears the whole mask. Unlike the other setters, it runs no permission check.
	 */
	@Override
	public void setRepeatWeeklyOn(int dayOfWeek) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.SUNDAY);
			break;
		case Calendar.MONDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.MONDAY);
			break;
		case Calendar.TUESDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.TUESDAY);
			break;
		case Calendar.WEDNESDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.WEDNESDAY);
			break;
		case Calendar.THURSDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.TURSDAY);
			break;
		case Calendar.FRIDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.FRIDAY);
			break;
		case Calendar.SATURDAY:
			repeatWeeklyOn = (byte) (repeatWeeklyOn | ICalendarTool.SATURDAY);
			break;
		default:
			repeatWeeklyOn = 0;
			break;
		}

	}

	
	@Override
	public String getLocation() {
		return location;
	}
	
	@Override
	public int getEventAccessType() {		
		return eventAccessType;
	}
}
