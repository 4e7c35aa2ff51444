/*
 * Shows and edits the events of one calendar tool as a month grid or as a one-day or seven-day
 * hour table. init binds the editor to the tool from its input and listens for event changes and
 * for the tool's removal. createPartControl builds a button bar, a stack holding both views, the
 * actions and a context menu, then calls refresh. refresh derives the period from current and
 * view, asks the tool for its events and fills whichever view is on top. The views report clicks,
 * drags and selections back through EventTableListener; these open the event form, move stored
 * events, or pass the selection to the delete, copy and paste actions.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.calendar.ICalendarToolListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Editor of a calendar tool: a month grid, or a day or week table, with buttons to move between
 * periods. Double-clicking free time opens the form for a new event, double-clicking an event
 * opens it for editing; dragging moves or resizes it. Public events are green, private ones blue.
 */
public class CalendarToolEditor extends BasicToolEditor implements
		EventTableListener, ICalendarToolListener, IToolRemoveListener,
		ISpacePart, ISelectionProvider, IMenuListener {

	public static final String ID = "com.norbero.collaber.workspace.calendareditor";
	/**
	 * View value for the month grid; any other value of view is the number of days the table
	 * shows, 1 or 7, which lets move multiply by it directly.
	 */
	private static final int MONTH = 0;
	/**
	 * Fill colours handed to the grid and table: PUBLIC for events whose isPublicEvent is true,
	 * PRIVATE for the rest.
	 */
	private static final RGB PUBLIC = new RGB(101, 173, 137);
	private static final RGB PRIVATE = new RGB(100, 175, 255);

	private ICalendarTool tool;
	/** MONTH, or the number of days of the table view */
	private int view = MONTH;
	/**
	 * Date whose period is shown; refresh uses only its day. Today resets it, move shifts it and
	 * timeSelected sets it after a form is confirmed.
	 */
	private Calendar current = Calendar.getInstance();
	private Composite stack;
	private StackLayout stackLayout;
	private Composite month;
	private GridViewCalendarControl grid;
	private TableViewCalendarControl table;
	private Label title;
	private Menu contextMenu;
	/**
	 * Last selection given to setSelection; getSelection returns it, and it is passed again to the
	 * paste action on focus and before the context menu opens.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;
	/**
	 * Listeners added through addSelectionChangedListener, among them the delete, copy and paste
	 * actions.
	 */
	private ListenerList selectionListeners = new ListenerList();
	private AddCalendarEventAction addAction;
	private DeleteEventAction deleteAction;
	private CopyToClipboardAction copyAction;
	private PasteAction pasteAction;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// Any input other than a CalendarEditorInput fails this cast. The listeners are registered
		// before any control exists; early callbacks only reach asyncRefresh, whose refresh
		// returns while stack is null.
		tool = (ICalendarTool) ((CalendarEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addCalendarToolListener(this);
		setPartName(tool.getName());
	}

	/**
	 * Push button labelled from the Messages key CalendarToolEditor.<key>, reporting clicks to the
	 * given listener.
	 */
	private Button button(Composite parent, String key, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.getString("CalendarToolEditor." + key));
		button.addSelectionListener(listener);
		return button;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Two rows: the button bar and, below it, the stack filling the rest.
		Composite total = new Composite(parent, SWT.NONE);
		total.setLayout(new GridLayout());
		Composite bar = new Composite(total, SWT.NONE);
		// Eight columns, one per child added below (Today, Previous, Next, title, Day, Week,
		// Month, AddEvent), so the bar stays on one row; only the title grabs spare width.
		bar.setLayout(new GridLayout(8, false));
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button(bar, "Today", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				current = Calendar.getInstance();
				refresh();
			}
		});
		button(bar, "Previous", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(-1);
			}
		});
		button(bar, "Next", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(1);
			}
		});
		title = new Label(bar, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Parallel arrays: each button sets view to its value, 1 or 7 for the table and MONTH for
		// the grid. v is a final copy per iteration, so each listener keeps its own value.
		int[] views = { 1, 7, MONTH };
		String[] keys = { "Day", "Week", "Month" };
		for (int i = 0; i < views.length; i++) {
			final int v = views[i];
			button(bar, keys[i], new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					view = v;
					refresh();
				}
			});
		}
		// addAction is created by createActions later in this same method, so it exists before any
		// click can arrive.
		button(bar, "AddEvent", new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addAction.run();
			}
		});

		stack = new Composite(total, SWT.NONE);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stackLayout = new StackLayout();
		stack.setLayout(stackLayout);
		// Month page: seven equal columns, a header row of weekday names, then the grid spanning
		// all seven columns.
		month = new Composite(stack, SWT.NONE);
		GridLayout layout = new GridLayout(7, true);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		month.setLayout(layout);
		// getShortWeekdays is indexed by the Calendar day constants, SUNDAY = 1 to SATURDAY = 7,
		// with index 0 unused, hence the loop bounds; the header starts on Sunday, as refresh's
		// grid rows do.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			Label name = new Label(month, SWT.CENTER);
			name.setText(names[day]);
			name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		grid = new GridViewCalendarControl(month, SWT.BORDER);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		grid.addEventTableListener(this);
		// The day and week table is the stack's other page; refresh decides which page is
		// topControl.
		table = new TableViewCalendarControl(stack, SWT.NONE);
		table.addEventTableListener(this);

		getSite().setSelectionProvider(this);
		// setRemoveAllWhenShown empties the menu each time it opens, so menuAboutToShow refills
		// it; the menu is attached to the stack and rightClickEvent shows it.
		MenuManager menuManager = new MenuManager("#PopupMenu");
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(this);
		contextMenu = menuManager.createContextMenu(stack);
		getSite().registerContextMenu(menuManager, this);
		createActions();
		// First fill, once both the controls and the actions exist.
		refresh();
	}

	@Override
	protected void createActions() {
		addAction = new AddCalendarEventAction(Messages.getString("CalendarToolEditor.AddEvent"));
		addAction.setEditor(this);
		// Add is enabled only when the identity member passes the tool's add-event permission,
		// checked once here; timeSelected repeats the check on every call.
		addAction.setEnabled(tool.getPermission(ICalendarTool.PERMISSION_ADD_EVENT).check(tool.getIdentityMember()));
		setAction("Add Event", addAction);
		deleteAction = new DeleteEventAction(getSite());
		deleteAction.setEnabled(false);
		setAction(ActionFactory.DELETE.getId(), deleteAction);
		// One clipboard shared by copy and paste, so paste reads what copy placed.
		Clipboard clipboard = new Clipboard(getSite().getShell().getDisplay());
		copyAction = new CopyToClipboardAction(getSite(), clipboard);
		copyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), copyAction);
		// with nothing selected a copied event is pasted into this calendar
		pasteAction = new PasteAction(getSite(), clipboard, tool);
		pasteAction.selectionChanged(StructuredSelection.EMPTY);
		setAction(ActionFactory.PASTE.getId(), pasteAction);
		// Registering the actions as selection listeners lets setSelection drive each of them.
		addSelectionChangedListener(deleteAction);
		addSelectionChangedListener(copyAction);
		addSelectionChangedListener(pasteAction);
	}

	public void menuAboutToShow(IMenuManager manager) {
		// The menu is rebuilt on every show, and paste is first re-evaluated against the current
		// selection. The named additions separator marks where contributions from
		// registerContextMenu go.
		pasteAction.selectionChanged(selection);
		manager.add(addAction);
		manager.add(new Separator());
		manager.add(copyAction);
		manager.add(pasteAction);
		manager.add(deleteAction);
		manager.add(new Separator("additions"));
	}

	private void move(int amount) {
		// Month view moves amount months, since max(0, 1) is 1; the table moves amount times its
		// day count, e.g. Previous in week view adds -1 × 7 = -7 days.
		current.add(view == MONTH ? Calendar.MONTH : Calendar.DATE, amount * Math.max(view, 1));
		refresh();
	}

	private static Calendar dayStart(Calendar cal) {
		// Works on a clone, so the caller's calendar keeps its time; the result is local midnight
		// of the same day.
		Calendar day = (Calendar) cal.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/**
	 * Shows the events of the current period again.
	 */
	public void refresh() {
		// Returns before createPartControl has built the controls and after they are disposed,
		// since asyncRefresh may run at either time.
		if (stack == null || stack.isDisposed()) {
			return;
		}
		Calendar start = dayStart(current);
		if (view == MONTH) {
			// Grid rows start on Sunday: lead counts the days of the previous month shown before
			// the 1st, and nWeeks rounds lead plus the month's days up to whole weeks. A 31-day
			// month whose 1st is a Saturday gives lead 6 and (6 + 31 + 6) / 7 = 6 weeks; start
			// then moves back 6 days, and end lies 42 days after it.
			start.set(Calendar.DAY_OF_MONTH, 1);
			int activeMonth = start.get(Calendar.MONTH);
			title.setText(new SimpleDateFormat("MMMM yyyy").format(start.getTime()));
			int lead = start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int nWeeks = (lead + start.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
			start.add(Calendar.DATE, -lead);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DATE, nWeeks * 7);
			// The grid's children are the previous period's event items; they are disposed before
			// the new date and events are set.
			for (Control child : grid.getChildren()) {
				child.dispose();
			}
			grid.setDate(start.getTime(), activeMonth, nWeeks);
			for (ICalendarEvent ev : tool.getEvents(start.getTime(), end.getTime())) {
				grid.addEvent(ev, ev.isPublicEvent() ? PUBLIC : PRIVATE);
			}
			grid.layout();
			// The whole month page is put on top, not the grid alone, so the weekday header stays
			// above it.
			stackLayout.topControl = month;
		} else {
			// Week view snaps back to the Sunday of current's week, while day view starts at
			// current's midnight. end lies view days later and is the upper bound given to
			// getEvents.
			if (view == 7) {
				start.add(Calendar.DATE, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
			}
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DATE, view);
			title.setText(new SimpleDateFormat(view == 1 ? "EEEE, MMMM d, yyyy" : "MMMM d, yyyy").format(start.getTime()));
			table.setDate(start.getTime(), view);
			ArrayList<ICalendarEvent> timed = new ArrayList<ICalendarEvent>();
			ArrayList<ICalendarEvent> days = new ArrayList<ICalendarEvent>();
			// All-day and multi-day events go to the strip above the hour table; timed ones go
			// into the table itself.
			for (ICalendarEvent ev : tool.getEvents(start.getTime(), end.getTime())) {
				(ev.isAllDayEvent() || ev.isMultiDayEvent() ? days : timed).add(ev);
			}
			table.addEvents(timed.toArray(new ICalendarEvent[timed.size()]), PUBLIC, PRIVATE);
			table.addMultiDayEvents(days.toArray(new ICalendarEvent[days.size()]), PUBLIC, PRIVATE);
			stackLayout.topControl = table;
		}
		// The title's new text may change its width, so the bar is laid out again;
		// stack.layout(true, true) then shows the new topControl and sizes its contents.
		title.getParent().layout();
		stack.layout(true, true);
	}

	private void asyncRefresh() {
		// Tool callbacks may arrive off the UI thread; asyncExec runs refresh later on the display
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * The stored event behind an occurrence.
	 */
	private ICalendarEvent getStoredEvent(ICalendarEvent event) {
		// Views hand over occurrences, such as one day of a repeating event, which share the
		// stored event's ID; a linear scan of getAllEvents finds that stored event, or the method
		// returns null if it is gone.
		for (ICalendarEvent each : tool.getAllEvents()) {
			if (each.getID().equals(event.getID())) {
				return each;
			}
		}
		return null;
	}

	public Date getSelectedDate() {
		return current.getTime();
	}

	public void timeSelected(Date start, Date end) {
		// Without the add-event permission, a double-click on free time does nothing.
		if (!tool.getPermission(ICalendarTool.PERMISSION_ADD_EVENT).check(tool.getIdentityMember())) {
			return;
		}
		ICalendarEvent event = tool.createNewEvent();
		// a whole day was picked (month grid): an all-day event
		event.setAllDayEvent(start.equals(dayStart(toCalendar(start)).getTime()));
		// A selection without an end gives a one-hour slot: 10:00 becomes 10:00 to 11:00.
		if (end == null) {
			end = new Date(start.getTime() + 60 * 60 * 1000);
		}
		// The last argument marks a new event. Only on OK does current move to its start, so the
		// next refresh shows the period that holds it.
		if (new CalendarEventDialog(getSite().getShell(), event, start, end, true).open() == CalendarEventDialog.OK) {
			current.setTime(start);
		}
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public void eventDoubleClick(ICalendarEvent event, Point p) {
		// The stored event is marked read and is the one edited, but the form gets the
		// occurrence's own dates, so a repeat instance shows the day that was clicked. If no
		// stored event matches, nothing opens.
		ICalendarEvent stored = getStoredEvent(event);
		if (stored != null) {
			stored.setRead(true);
			new CalendarEventDialog(getSite().getShell(), stored, event.getStartingEventDate(),
					event.getEndingingEventDate(), false).open();
		}
	}

	/**
	 * Moves the stored event by as much as the occurrence was moved.
	 */
	public void eventResized(ICalendarEvent event, Date start, Date end) {
		// A missing or non-resizable event is just redrawn where it was. Otherwise the stored
		// start and end move by the occurrence's own shifts, so dragging one day of a series moves
		// the whole series: an occurrence moved from 14:00 on a Tuesday to 14:00 on Thursday adds
		// two days to both stored dates.
		ICalendarEvent stored = getStoredEvent(event);
		if (stored == null || !stored.canResize()) {
			asyncRefresh();
			return;
		}
		stored.setStartingEventDate(new Date(stored.getStartingEventDate().getTime() + start.getTime()
				- event.getStartingEventDate().getTime()));
		stored.setEndingingEventDate(new Date(stored.getEndingingEventDate().getTime() + end.getTime()
				- event.getEndingingEventDate().getTime()));
		stored.save();
	}

	public void eventSelected(ICalendarEvent event) {
		// A null event from a view becomes the empty selection.
		setSelection(event == null ? StructuredSelection.EMPTY : new StructuredSelection(event));
	}

	public void eventHover(ICalendarEvent event, Point p) {
		// The status line shows the event's text, followed by its location in parentheses only
		// when one is set.
		String location = event.getLocation();
		getEditorSite().getActionBars().getStatusLineManager().setMessage(event.toString()
				+ (location == null || location.length() == 0 ? "" : " (" + location + ")"));
	}

	public void rightClickEvent(Point p) {
		// p is in display coordinates, as the menu's setLocation expects.
		contextMenu.setLocation(p);
		contextMenu.setVisible(true);
	}

	public void moreWidgetSelected(Point p, Date date) {
		// The popup lists the events from date to exactly one day later and is placed at p.
		Calendar end = toCalendar(date);
		end.add(Calendar.DATE, 1);
		MoreEventsWindow window = new MoreEventsWindow(this, getSite().getShell(),
				tool.getEvents(date, end.getTime()), date);
		window.setLocation(p.x, p.y);
		window.open();
	}

	public void eventAdded(ICalendarEvent event, IContact modifier) {
		// Any change to the tool's events redraws the whole shown period on the UI thread.
		asyncRefresh();
	}

	public void eventDeleted(ICalendarEvent event, IContact modifier) {
		asyncRefresh();
	}

	public void eventModified(ICalendarEvent event, String property, IContact modifier) {
		asyncRefresh();
	}

	public void toolModified(final ICalendarTool tool, String property) {
		// Only info changes rename the tab; the parameter shadows the field and is final so the
		// runnable can use it.
		if (ITool.PROPERTY_INFO.equals(property)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setPartName(tool.getName());
				}
			});
		}
	}

	public void toolRemoved(ITool tool, IMember member) {
		// When its tool is removed, the editor closes itself on the UI thread without a save
		// prompt.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor((IEditorPart) getSite().getPart(), false);
			}
		});
	}

	public ISpace getSpace() {
		return tool.getSpace();
	}

	public ISelectionProvider getSelectionProvider() {
		return this;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		// A selection that is not structured fails this cast. Every listener receives the same
		// event, in the order of the array from getListeners.
		this.selection = (IStructuredSelection) selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (Object listener : selectionListeners.getListeners()) {
			((ISelectionChangedListener) listener).selectionChanged(event);
		}
	}

	@Override
	public void dispose() {
		// Listeners are removed before super.dispose, so the tool stops calling into a closed
		// editor.
		tool.removeCalendarToolListener(this);
		tool.removeRemoveListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		// pasteAction is still null if focus arrives before createActions; otherwise paste is
		// re-evaluated against the selection each time the editor gains focus.
		if (pasteAction != null) {
			pasteAction.selectionChanged(selection);
		}
		stack.setFocus();
	}

	/**
	 * There is nothing to save here: events are stored through their own save, as eventResized
	 * does, and isDirty stays false.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
