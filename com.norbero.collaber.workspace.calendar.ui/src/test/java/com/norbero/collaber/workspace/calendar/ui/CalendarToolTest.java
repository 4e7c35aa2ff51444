/*
 * Exercises the calendar tool inside the launched application; each test makes its own tool in a
 * space of its own name. Helpers build dates and events, open the tool's editor through its UI
 * adapter, page the month grid and fill the event form. Tests call the editor's view callbacks as
 * the grid and table would, or send it mouse events, then check the events the tool keeps. Other
 * tests cover plugin registration, deleting parts of a repeating series, pasting into another
 * calendar, scripting, storage across signing in again, and sharing with a second member.
 */
package com.norbero.collaber.workspace.calendar.ui;

import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The calendar tool's jobs from the program's start: the tool is made as the New Tool wizard makes
 * it, opened through its UI adapter, and driven through the editor's views and its event form.
 */
@Tag("osgi")
class CalendarToolTest {

	@BeforeAll
	static void program() throws Exception {
		// The application is launched once for all tests.
		Ui.launchPad();
	}

	static ICalendarTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, ICalendarTool.TEMPLATE, "Calendar");
	}

	static CalendarToolEditor open(ICalendarTool tool) {
		return Ui.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			// Opened through the tool's UI adapter from the active part; the editor that this
			// makes active is returned.
			tool.getAdapter(ICollaberUIAdapter.class).open(page.getActivePart(), tool);
			// room for the month grid's cells: the window fills the screen, the editor the window
			page.getWorkbenchWindow().getShell().setBounds(0, 0, 1280, 1000);
			// Maximized, so the editor fills the window and the month grid gets room for its
			// cells.
			page.setPartState(page.getReference(page.getActiveEditor()), IWorkbenchPage.STATE_MAXIMIZED);
			return (CalendarToolEditor) page.getActiveEditor();
		});
	}

	static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, so dates built here compare equal to stored ones.
		// The month is 1-based here and 0-based in Calendar, so at(2025, 3, 10, 0, 0) is 10 March.
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTime();
	}

	static Date plusDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adds calendar days and keeps the time of day.
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	static ICalendarEvent event(ICalendarTool tool, String subject, Date start, Date end) {
		// The event is not added to the tool; callers do that themselves.
		ICalendarEvent ev = tool.createNewEvent();
		ev.setSubject(subject);
		ev.setStartingEventDate(start);
		ev.setEndingingEventDate(end);
		return ev;
	}

	/** The editor shows the month of the date: Today, then "<" or ">" as often as needed. */
	static void showMonth(CalendarToolEditor editor, Date date) throws Exception {
		Ui.sync(() -> {
			// The bar is found through the editor's title field, and buttons are clicked by their
			// text within the editor's outer composite.
			Control bar = ((Control) field(editor, "title")).getParent();
			Ui.click(bar.getParent(), "Month");
			Ui.click(bar.getParent(), "Today");
			Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
			c.setTime(date);
			// Months from today: year difference × 12 plus the month difference, e.g. from
			// November to February of the next year 12 + 1 - 10 = 3 clicks forward.
			int months = (c.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - now.get(Calendar.MONTH);
			for (int i = 0; i < Math.abs(months); i++) {
				Ui.click(bar.getParent(), months < 0 ? "<" : ">");
			}
			return null;
		});
	}

	static List<GridEventItem> items(GridViewCalendarControl grid, String subject) {
		List<GridEventItem> list = new ArrayList<>();
		for (Control c : grid.getChildren()) {
			// Every grid child is cast to GridEventItem, and the subject must match exactly.
			if (((GridEventItem) c).event.getSubject().equals(subject)) {
				list.add((GridEventItem) c);
			}
		}
		return list;
	}

	/** Fills the open event form (subject; repeat type and end when repeat >= 0) and presses OK. */
	static void form(String title, String subject, int repeat, Date until) throws Exception {
		// Waits for the form's shell by its title.
		Shell dialog = Ui.waitForShell(title);
		Ui.sync(() -> {
			Ui.find(dialog, Text.class).get(0).setText(subject);
			if (repeat >= 0) {
				Combo type = Ui.find(dialog, Combo.class).get(0);
				// select alone notifies no listeners, so a Selection event is sent to make the
				// form react to the new repeat type; the third date picker then takes the until
				// date.
				type.select(repeat);
				type.notifyListeners(SWT.Selection, new Event());
				Ui.click(dialog, "Until:");
				Ui.find(dialog, DatePickerCombo.class).get(2).setDate(until);
			}
			return Ui.click(dialog, "OK");
		});
	}

	@Test
	void registeredToolOpensInItsEditorAndRestoresItsInput() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar registered");
		// The calendar template is declared as a default space tool, and its scripting adapter is
		// CalendarToolEditor's sibling CalendarToolElement; ToolTests then checks the opened
		// editor against its action bar contributor.
		assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.norbero.collaber.workspace.defaultSpaceTool")).anyMatch(e -> "CalendarTool".equals(e.getAttribute("template"))));
		assertTrue(tool.getAdapter(Scriptable.class) instanceof CalendarToolElement);
		CalendarToolEditor editor = open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, CalendarEditorActionBarContributor.class);
	}

	@Test
	void addAllDayTimedAndRepeatingEventsThroughTheForm() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar added");
		CalendarToolEditor editor = open(tool);
		Date day = at(2025, 3, 10, 0, 0);
		// a double-click on a month cell, then on 10:00 of the day view, then the Add Event button
		Ui.async(() -> editor.timeSelected(day, null));
		// A midnight start makes an all-day event.
		form("New Event", "Holiday", -1, null);
		// 10:00 with no end gives one hour, so Meeting ends at 11:00.
		Ui.async(() -> editor.timeSelected(at(2025, 3, 10, 10, 0), null));
		form("New Event", "Meeting", -1, null);
		Ui.async(() -> editor.timeSelected(at(2025, 3, 11, 9, 0), null));
		// Daily from 11 March until 14 March: four occurrences.
		form("New Event", "Stand-up", ICalendarEvent.REPEAT_DAILY, at(2025, 3, 14, 0, 0));

		// Taken in order of start: the all-day Holiday first, the last stand-up sixth.
		ICalendarEvent[] week = tool.getEvents(day, plusDays(day, 7));
		// Three stored events stand behind the six occurrences of the week.
		assertEquals(3, tool.getAllEvents().length);
		assertEquals(6, week.length); // 1 + 1 + 4 stand-ups, 11 to 14 March
		assertTrue(week[0].isAllDayEvent());
		assertEquals("Holiday", week[0].getSubject());
		assertEquals("Meeting", week[1].getSubject());
		assertFalse(week[1].isAllDayEvent());
		assertEquals(at(2025, 3, 10, 11, 0), week[1].getEndingingEventDate());
		assertFalse(week[1].isRepeat());
		assertTrue(week[5].isRepeat());
		assertEquals(at(2025, 3, 14, 9, 0), week[5].getStartingEventDate());
	}

	@Test
	void editAnEventInTheFormAndMoveItByDragInTheMonthGrid() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar edited");
		ICalendarEvent ev = event(tool, "Review", at(2025, 5, 6, 14, 0), at(2025, 5, 6, 15, 30));
		tool.addNewEvent(ev);
		CalendarToolEditor editor = open(tool);
		showMonth(editor, ev.getStartingEventDate());
		// The grid is read through a private field.
		GridViewCalendarControl grid = field(editor, "grid");
		// The only occurrence in May stands in for a double-click on it; the form edits the stored
		// event itself.
		Ui.async(() -> editor.eventDoubleClick(tool.getEvents(at(2025, 5, 1, 0, 0), at(2025, 6, 1, 0, 0))[0], new Point(0, 0)));
		form("Edit Event", "Design review", -1, null);
		assertEquals("Design review", ev.getSubject());

		// drags the item from Tuesday 6 May two cells right, to Thursday 8 May
		Ui.waitUntil(() -> Ui.sync(() -> items(grid, "Design review").size() == 1
				&& items(grid, "Design review").get(0).getBounds().width > 0));
		Ui.sync(() -> {
			GridEventItem item = items(grid, "Design review").get(0);
			Rectangle b = item.getBounds();
			// One day cell is a seventh of the grid's width.
			int cell = grid.getSize().x / 7;
			// Press, move and release, all at y = 2, the last two at two cells to the right of the
			// press point.
			for (int[] step : new int[][] { { SWT.MouseDown, 2, 2 }, { SWT.MouseMove, 2 + 2 * cell, 2 }, { SWT.MouseUp, 2 + 2 * cell, 2 } }) {
				Event e = new Event();
				e.button = 1;
				// Coordinates are relative to the item, which may move while dragged; subtracting
				// its shift since the press keeps the pointer at the same grid position.
				e.x = step[1] - (item.getBounds().x - b.x);
				e.y = step[2];
				item.notifyListeners(step[0], e);
			}
			return null;
		});
		// The stored event moved by two days and kept its times.
		assertEquals(at(2025, 5, 8, 14, 0), ev.getStartingEventDate());
		assertEquals(at(2025, 5, 8, 15, 30), ev.getEndingingEventDate());
	}

	@Test
	void deleteOneInstanceThenAllFollowingThenAllOfARepeatingEvent() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar deleted");
		ICalendarEvent ev = event(tool, "Daily", at(2025, 6, 2, 8, 0), at(2025, 6, 2, 8, 15));
		ev.setRepeatType(ICalendarEvent.REPEAT_DAILY);
		ev.setRepeatUntil(at(2025, 6, 8, 23, 59)); // 2 to 8 June
		tool.addNewEvent(ev);
		// All of June as the query range.
		Date from = at(2025, 6, 1, 0, 0), to = at(2025, 6, 30, 0, 0);
		// DeleteEventDialog's answers, given to removeEvent with the chosen occurrence
		tool.removeEvent(tool.getEvents(from, to)[2], ICalendarTool.REMOVE_THIS_INSTANCE); // 4 June
		// Index 2 of 2 to 8 June was 4 June; only that day is gone.
		assertEquals(Arrays.asList(2, 3, 5, 6, 7, 8), days(tool.getEvents(from, to)));
		// Index 3 of the remaining days is 6 June; it and every later day go.
		tool.removeEvent(tool.getEvents(from, to)[3], ICalendarTool.REMOVE_ALL_FOLLOWING); // 6 June on
		assertEquals(Arrays.asList(2, 3, 5), days(tool.getEvents(from, to)));
		// "this instance" split the series: 5 June on is an event of its own
		tool.removeEvent(tool.getEvents(from, to)[0], ICalendarTool.REMOVE_ALL_EVENTS);
		assertEquals(Arrays.asList(5), days(tool.getEvents(from, to)));
		assertEquals(1, tool.getAllEvents().length);
	}

	static List<Integer> days(ICalendarEvent[] events) {
		// Day of month of each start, in the order given.
		List<Integer> list = new ArrayList<>();
		for (ICalendarEvent ev : events) {
			Calendar c = Calendar.getInstance();
			c.setTime(ev.getStartingEventDate());
			list.add(c.get(Calendar.DAY_OF_MONTH));
		}
		return list;
	}

	@Test
	void monthGridAcrossNewYearOfALeapYearWeekViewAndTheMorePopup() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar views");
		// 9 events on one day: more than a cell has slots
		tool.addNewEvent(event(tool, "New year", at(2025, 1, 1, 10, 0), at(2025, 1, 1, 11, 0)));
		for (int i = 0; i < 9; i++) {
			// Nine half-hour events on 15 January, starting hourly from 8:00 to 16:00.
			tool.addNewEvent(event(tool, "Busy " + i, at(2025, 1, 15, 8 + i, 0), at(2025, 1, 15, 8 + i, 30)));
		}
		CalendarToolEditor editor = open(tool);
		showMonth(editor, at(2025, 1, 1, 0, 0));
		GridViewCalendarControl grid = field(editor, "grid");
		Ui.waitUntil(() -> Ui.sync(() -> items(grid, "New year").size() == 1
				&& items(grid, "New year").get(0).getBounds().width > 0));
		Ui.sync(() -> {
			// the grid of January 2025 starts on Sunday 29 December 2024: 1 January is a Wednesday
			int cell = grid.getSize().x / 7;
			// Column index 3 is Wednesday.
			assertEquals(3, items(grid, "New year").get(0).getBounds().x / cell);
			// 15 January is the Wednesday of the third row; items without a free slot are left under More
			boolean[] more = field(grid, "moreItems");
			// moreItems is indexed row × 7 + column: third row, Wednesday.
			assertTrue(more[2 * 7 + 3]);
			// The visible Busy items must not overlap, and fewer than all nine fit.
			List<Rectangle> shown = new ArrayList<>();
			for (Control c : grid.getChildren()) {
				Rectangle b = c.getBounds();
				if (((GridEventItem) c).event.getSubject().startsWith("Busy") && b.width > 0) {
					shown.forEach(s -> assertFalse(s.intersects(b), "items drawn over each other"));
					shown.add(b);
				}
			}
			assertTrue(shown.size() < 9);
			// a click on "More..." in the cell's bottom right corner opens the day's list
			Event up = new Event();
			up.button = 1;
			// January 2025 needs five rows: lead 3 gives (3 + 31 + 6) / 7 = 5.
			float height = (float) grid.getSize().y / 5;
			// 8 pixels left of column 3's right edge and 6 pixels above row 2's bottom edge.
			up.x = 4 * cell - 8;
			up.y = Math.round(3 * height) - 6;
			grid.notifyListeners(SWT.MouseUp, up);
			return null;
		});
		// Waits for any shell holding a MoreEventsControl.
		Ui.waitUntil(() -> Ui.sync(() -> Arrays.stream(Ui.display().getShells())
				.anyMatch(s -> !Ui.find(s, MoreEventsControl.class).isEmpty())));
		Ui.sync(() -> {
			Shell popup = Arrays.stream(Ui.display().getShells())
					.filter(s -> !Ui.find(s, MoreEventsControl.class).isEmpty()).findFirst().get();
			// The popup lists all nine events of the day.
			assertEquals(9, Ui.find(popup, MoreEventItem.class).size());
			popup.close();
			// the week view: timed events in the hour table, all-day ones in the strip above it
			Ui.click(((Control) field(editor, "title")).getParent(), "Week");
			return null;
		});
		// Added while the week view is shown; the editor redraws through its listener, so the
		// check polls.
		tool.addNewEvent(allDay(tool, "Party", at(2025, 1, 17, 0, 0)));
		Ui.waitUntil(() -> Ui.sync(() -> {
			TableViewCalendarControl table = field(editor, "table");
			// Nine timed items in the hour table and one all-day bar in the strip above it.
			return Ui.find(table, EventItem.class).size() == 9 && Ui.find(table, MultiDayEventItem.class).size() == 1;
		}));
	}

	static ICalendarEvent allDay(ICalendarTool tool, String subject, Date day) {
		// Ends one minute before the next midnight and is flagged all-day.
		ICalendarEvent ev = event(tool, subject, day, new Date(plusDays(day, 1).getTime() - 60000));
		ev.setAllDayEvent(true);
		return ev;
	}

	@Test
	void copyAnEventIntoAnotherCalendar() throws Exception {
		IIdentity me = Ui.launchPad().getDefaultIdentity();
		ICalendarTool from = newTool(me, "Calendar copied from"), to = newTool(me, "Calendar copied to");
		ICalendarEvent ev = event(from, "Trip", at(2025, 8, 4, 0, 0), at(2025, 8, 8, 23, 59));
		ev.setLocation("Oslo");
		from.addNewEvent(ev);
		// the paste action asks the target calendar's UI adapter
		ICollaberUIAdapter adapter = to.getAdapter(ICollaberUIAdapter.class);
		Ui.sync(() -> {
			// canPaste must accept the event before paste copies it into the target.
			assertTrue(adapter.canPaste(to, ev));
			adapter.paste(to, ev);
			return null;
		});
		// The target holds one copy with the original's subject, location and end, and the source
		// keeps its own event.
		assertEquals(1, to.getAllEvents().length);
		ICalendarEvent copy = to.getAllEvents()[0];
		assertEquals("Trip", copy.getSubject());
		assertEquals("Oslo", copy.getLocation());
		assertEquals(ev.getEndingingEventDate(), copy.getEndingingEventDate());
		assertEquals(1, from.getAllEvents().length);
	}

	@Test
	void scriptsWriteTheEventProperties() throws Exception {
		ICalendarTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Calendar scripted");
		ICalendarEvent ev = event(tool, "Scripted", at(2025, 9, 1, 9, 0), at(2025, 9, 1, 10, 0));
		ev.setRepeatType(ICalendarEvent.REPEAT_MONTLY);
		tool.addNewEvent(ev);
		// A Rhino context for this thread; Context.exit in finally releases it even when the
		// script fails.
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// The event reaches the script through its Scriptable adapter.
			scope.put("ev", scope, Platform.getAdapterManager().getAdapter(ev, Scriptable.class));
			// Dates are written as strings, day first: '2/9/2025' is checked as day 2 and
			// '31/12/2025' as December.
			cx.evaluateString(scope, "ev.endingEventDate = '2/9/2025'; ev.isAllDayEvent = true;"
					+ "ev.repeatEndDate = '31/12/2025'; ev.repeatMonthBy = 4; ev.save();", "test", 1, null);
		} finally {
			Context.exit();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(ev.getEndingingEventDate());
		assertEquals(2, c.get(Calendar.DAY_OF_MONTH));
		assertTrue(ev.isAllDayEvent());
		c.setTime(ev.getRepeatEndDate());
		assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
		// repeatMonthBy 4 is expected to read back as the by-day-of-week constant.
		assertEquals(ICalendarEvent.REPEAT_MONT_BY_DAYOFWEEK, ev.getRepeatMonthBy());
	}

	@Test
	void publicAndPrivateEventsAndTheirEditsAreKeptAfterSigningInAgain() throws Exception {
		String name = "calkeep";
		IAccount acc = CollaberPlugin.getCollaber().createAccount(name, name + "-pass12", name + "@mail.example",
				"relay.relay-vendor.example");
		// A fresh, activated account whose default identity owns the tool.
		acc.setActivated(true);
		ICalendarTool tool = newTool(acc.getDefaultIdentity(), "Calendar kept");
		ICalendarEvent pub = event(tool, "Public", at(2025, 10, 1, 9, 0), at(2025, 10, 1, 10, 0));
		ICalendarEvent priv = event(tool, "Private", at(2025, 10, 2, 9, 0), at(2025, 10, 2, 10, 0));
		priv.setEventAccessType(ICalendarEvent.PRIVATE_EVENT);
		tool.addNewEvent(pub);
		tool.addNewEvent(priv);
		// The edits come after adding, and each is saved, so what must survive signing out is the
		// saved state.
		priv.setSubject("Private, edited");
		priv.save();
		pub.setLocation("Room 2");
		pub.save();
		// Only the ids are kept: after signing in again, the space and tool are looked up anew.
		String spaceId = tool.getSpace().getID(), toolId = tool.getID();
		CollaberPlugin.getCollaber().logoff(acc);

		IAccount again = CollaberPlugin.getCollaber().login(name, name + "-pass12");
		try {
			ICalendarTool kept = (ICalendarTool) ((IWorkSpace) again.getDefaultIdentity().getSpace(spaceId)).getTool(toolId);
			assertNotNull(kept);
			ICalendarEvent[] events = kept.getEvents(at(2025, 10, 1, 0, 0), at(2025, 10, 3, 0, 0));
			// Both events come back with their edits and access types, the public one first by
			// start.
			assertEquals(2, events.length);
			assertEquals("Room 2", events[0].getLocation());
			assertTrue(events[0].isPublicEvent());
			assertEquals("Private, edited", events[1].getSubject());
			assertFalse(events[1].isPublicEvent());
		} finally {
			// Signs out even when an assertion fails.
			CollaberPlugin.getCollaber().logoff(again);
		}
	}

	@Test
	void publicEventsAndTheirChangesReachTheOtherMemberPrivateOnesDoNot() throws Exception {
		// A space shared by two members; logoff in finally ends both sessions.
		SharedSpace s = SharedSpace.create("calnet");
		try {
			// Each member gets its own instance of the shared Team tool.
			ToolTests.Shared<ICalendarTool> tools = ToolTests.sharedTool(s, ICalendarTool.TEMPLATE, "Team");
			ICalendarTool a = tools.a(), b = tools.b();
			ICalendarEvent priv = event(a, "Dentist", at(2025, 11, 3, 8, 0), at(2025, 11, 3, 9, 0));
			priv.setEventAccessType(ICalendarEvent.PRIVATE_EVENT);
			a.addNewEvent(priv);
			ICalendarEvent pub = event(a, "Kick-off", at(2025, 11, 3, 10, 0), at(2025, 11, 3, 11, 0));
			a.addNewEvent(pub);
			// await polls until b has exactly one event; the private one, added first, must not be
			// among them.
			SharedSpace.await("public event at b", () -> b.getAllEvents().length == 1);
			assertEquals("Kick-off", b.getAllEvents()[0].getSubject());
			// moved in a's editor: the form or a drag saves the event
			pub.setStartingEventDate(at(2025, 11, 4, 10, 0));
			pub.setEndingingEventDate(at(2025, 11, 4, 11, 0));
			pub.save();
			// The saved move reaches b.
			SharedSpace.await("move at b", () -> b.getAllEvents()[0].getStartingEventDate().equals(at(2025, 11, 4, 10, 0)));
			a.removeEvent(pub);
			// Removing the event at a removes it at b as well.
			SharedSpace.await("removal at b", () -> b.getAllEvents().length == 0);
			assertEquals(1, a.getAllEvents().length); // the private event stays with a only
		} finally {
			s.logoff();
		}
	}
}
