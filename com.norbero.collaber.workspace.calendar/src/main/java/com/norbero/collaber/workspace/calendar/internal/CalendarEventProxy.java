/*
 * Wraps an ICalendarEvent and forwards almost every call to it. The exception is an optional start
 * and end date given at construction, which replace the wrapped event's own dates when read.
 * Several proxies can thus present one stored event with different date spans while sharing its
 * ID, text, repeat settings, tags, visibility and comments. Setters always act on the wrapped
 * event, never on the overrides. Proxies sort by their effective start date.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.core.IComment;
import com.norbero.collaber.core.ICommentListener;
import com.norbero.collaber.core.ICommentable;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ITagListener;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;

import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;

public class CalendarEventProxy extends PlatformObject implements
		ICalendarEvent, Comparable<CalendarEventProxy>, ICommentable,
		ITagableObject {
	/**
	 * The wrapped event that every forwarding method calls; it is assigned only in the
	 * constructors.
	 */
	ICalendarEvent event = null;

	/**
	 * Override for the start date; null means getStartingEventDate falls back to the wrapped
	 * event.
	 */
	private Date startDate;

	/**
	 * Override for the end date; null means getEndingingEventDate falls back to the wrapped event.
	 */
	private Date endDate;

	/**
	 * Either date may be null, and then only that date comes from the wrapped event. For example,
	 * start 10:00 with end null reports 10:00 and the event's own end.
	 */
	public CalendarEventProxy(ICalendarEvent event, Date start, Date end) {
		this.event = event;
		this.startDate = start;
		this.endDate = end;
	}

	/**
	 * Without overrides the proxy reports exactly the wrapped event's dates.
	 */
	public CalendarEventProxy(ICalendarEvent ce) {
		this.event = ce;
	}

	public boolean canResize() {
		return event.canResize();
	}

	public String getDescription() {
		return event.getDescription();
	}

	public Date getEndingingEventDate() {
		if (endDate == null) {
			return event.getEndingingEventDate();
		}
		return endDate;
	}

	/**
	 * Every proxy over the same event returns the same ID, so the ID alone does not tell apart
	 * proxies with different date spans.
	 */
	public String getID() {
		return event.getID();
	}

	public int getRepeatType() {
		return event.getRepeatType();
	}

	public Date getStartingEventDate() {
		if (startDate == null) {
			return event.getStartingEventDate();
		}
		return startDate;
	}

	public String getSubject() {
		return event.getSubject();
	}

	public ICalendarTool getTool() {
		return event.getTool();
	}

	public boolean isAllDayEvent() {
		return event.isAllDayEvent();
	}

	public boolean isMultiDayEvent() {
		return event.isMultiDayEvent();
	}

	public boolean isNew() {
		return event.isNew();
	}

	public boolean isRepeat() {
		return event.isRepeat();
	}

	public void save() {
		event.save();
	}

	public void setAllDayEvent(boolean selection) {
		event.setAllDayEvent(selection);

	}

	public void setDescription(String eventString) {
		event.setDescription(eventString);
	}

	/**
	 * Changes the wrapped event only; when an end override was given, getEndingingEventDate keeps
	 * returning the override afterwards.
	 */
	public void setEndingingEventDate(Date edate) {
		event.setEndingingEventDate(edate);
	}

	public void setEventAccessType(int eventType) {
		event.setEventAccessType(eventType);
	}

	public void setLocation(String trim) {
		event.setLocation(trim);
	}

	public void setRepeatBy(int repeatby) {
		event.setRepeatBy(repeatby);
	}

	public void setRepeatInterval(int repeatInterval) {
		event.setRepeatInterval(repeatInterval);
	}

	public void setRepeatType(int repeatType) {
		event.setRepeatType(repeatType);
	}

	public void setRepeatUntil(Date repeatEnds) {
		event.setRepeatUntil(repeatEnds);
	}

	/**
	 * Changes the wrapped event only; when a start override was given, getStartingEventDate keeps
	 * returning the override afterwards.
	 */
	public void setStartingEventDate(Date edate) {
		event.setStartingEventDate(edate);
	}

	public void setSubject(String desc) {
		event.setSubject(desc);
	}

	public String[] getTags() {
		return event.getTags();
	}

	public void setTags(String[] tags) {
		event.setTags(tags);
	}

	public boolean isRead() {
		return event.isRead();
	}

	public void setRead(boolean read) {
		event.setRead(read);
	}

	public Date getCreatedDate() {
		return event.getCreatedDate();
	}

	public IContact getCreator() {
		return event.getCreator();
	}

	public Date getLastModifiedDate() {
		return event.getLastModifiedDate();
	}

	public IContact getLastModifier() {
		return event.getLastModifier();
	}

	public IMember[] getHideFromMembers() {
		return event.getHideFromMembers();
	}

	public IRole[] getHideFromRoles() {
		return event.getHideFromRoles();
	}

	public ISpace getSpace() {
		return event.getSpace();
	}

	public boolean hideFrom(IMember con) {
		return event.hideFrom(con);
	}

	public boolean hideFrom(IRole role) {
		return event.hideFrom(role);
	}

	public void hideFromMe(boolean val) {
		event.hideFromMe(val);
	}

	public boolean isHidden() {
		return event.isHidden();
	}

	public boolean isHiddenFromMe() {
		return event.isHiddenFromMe();
	}

	public boolean unhideFrom(IMember con) {
		return event.unhideFrom(con);
	}

	public boolean unhideFrom(IRole role) {
		return event.unhideFrom(role);
	}

	public IPermission getPermission(String name) {
		return event.getPermission(name);
	}

	public IPermission[] getPermissions() {
		return event.getPermissions();
	}

	public int getRepeatInterval() {
		return event.getRepeatInterval();
	}

	public boolean isRepeatForEver() {
		return event.isRepeatForEver();
	}

	public Date getRepeatEndDate() {
		return event.getRepeatEndDate();
	}

	public byte getRepeatOn() {
		return event.getRepeatOn();
	}

	public boolean isPublicEvent() {
		return event.isPublicEvent();
	}

	public void setRepeatWeeklyOn(int dayOfWeek) {
		event.setRepeatWeeklyOn(dayOfWeek);
	}

	public String getLocation() {
		return event.getLocation();
	}

	public int getRepeatMonthBy() {
		return event.getRepeatMonthBy();
	}

	public int getEventAccessType() {
		return event.getEventAccessType();
	}

	/**
	 * Compares effective start dates, so an override wins over the stored start. A proxy
	 * overridden to start at 09:00 sorts before one whose event starts at 11:00, even if both wrap
	 * the same event.
	 */
	public int compareTo(CalendarEventProxy o) {
		return getStartingEventDate().compareTo(o.getStartingEventDate());
	}

	public void addTagListener(ITagListener listener) {
		event.addTagListener(listener);
	}

	public void removeTagListener(ITagListener listener) {
		event.removeTagListener(listener);
	}

	/**
	 * The comment methods cast the wrapped event to ICommentable, so it must implement that
	 * interface or each call throws ClassCastException.
	 */
	public IComment addComment(IContact con, String comment) {
		return ((ICommentable) event).addComment(con, comment);

	}

	public void addCommentListener(ICommentListener listener) {
		((ICommentable) event).addCommentListener(listener);

	}

	public void clearComments() {
		((ICommentable) event).clearComments();
	}

	public IComment[] getComments() {
		return ((ICommentable) event).getComments();
	}

	public int getCommentsCount() {
		return ((ICommentable) event).getCommentsCount();
	}

	public IMember getIdentityMember() {
		return ((ICommentable) event).getIdentityMember();
	}

	public void removeCommentListener(ICommentListener listener) {
		((ICommentable) event).removeCommentListener(listener);

	}

}
