/*
 * Shows a modal Gantt chart of the tool that owns the single selected task. The dialog's
 * constructor walks that tool's task tree depth-first from its root into parallel row and depth
 * lists, and takes the local midnight of the earliest start date as day 0. resize sizes a
 * double-buffered canvas inside a scrolled composite to the last bar's end plus a week. paint
 * draws the names, bars, weekly ticks and a today line from those lists, and zoom changes the day
 * width and then calls resize.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action that shows the time line of the tool of the selected task: one row per task, from the
 * root task down, with a bar from the planned start date over the planned duration in days.
 */
public class TimeLineAction extends SelectionDispatchAction {

	private static final String TIME_LINE = "com.norbero.collaber.workspace.taskmanager.ui.timeLine";

	protected TimeLineAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("TimeLineAction.TimeLine")); //$NON-NLS-1$
		setActionDefinitionId(TIME_LINE);
	}

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.TIME_LINE;
	}

	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(selection.size() == 1
				&& selection.getFirstElement() instanceof ITask);
	}

	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof ITask) {
			// The dialog gets the task's tool, so it lists every task of that tool, not just this
			// task's subtree.
			new TimeLineDialog(getShell(), ((ITask) obj).getTool()).open();
		}
	}

	/**
	 * Gantt chart of a task tool. The zoom buttons halve or double the width of one day.
	 */
	static class TimeLineDialog extends Dialog {

		/**
		 * Milliseconds per day; dayOf rounds the quotient, so a 23- or 25-hour day at a daylight
		 * saving change still counts as one day.
		 */
		private static final long DAY = 24L * 60 * 60 * 1000;
		private static final int ZOOM_IN = 100, ZOOM_OUT = 101;
		private static final int NAME_WIDTH = 200, HEADER = 20, ROW = 20;

		/**
		 * The two lists are parallel: index i holds a task in pre-order and its nesting level, and
		 * the level indents the name by 12 pixels.
		 */
		private final ArrayList<ITask> rows = new ArrayList<ITask>();
		private final ArrayList<Integer> depths = new ArrayList<Integer>();
		/**
		 * Epoch millis of day 0. It stays Long.MAX_VALUE while no task has a start date, and paint
		 * checks for that before drawing the date scale.
		 */
		private long first = Long.MAX_VALUE;
		/**
		 * Pixels per day. Zoom doubles or halves it within 2 to 64, giving 16, 32, 64 one way or
		 * 8, 4, 2 the other.
		 */
		private int dayWidth = 16;
		private Canvas canvas;

		TimeLineDialog(Shell shell, ITaskTool tool) {
			super(shell);
			setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE
					| SWT.BORDER | SWT.APPLICATION_MODAL);
			addRows(tool.getRootTask(), 0);
		}

		private void addRows(ITask task, int depth) {
			rows.add(task);
			depths.add(depth);
			if (task.getStartDate() != null) {
				first = Math.min(first, midnight(task.getStartDate()));
			}
			for (ITask sub : task.getSubTasks()) {
				addRows(sub, depth + 1);
			}
		}

		/**
		 * Start of the day in the default time zone, so any time within one day gives the same day
		 * number.
		 */
		private static long midnight(Date date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();
		}

		/** Day number of the date counted from the earliest start date. */
		private int dayOf(Date date) {
			// Example: first is Monday 00:00 and date is Wednesday 15:00; Wednesday's midnight is
			// 2 days later, so the result is day 2. A date before first gives a negative day.
			return (int) Math.round((midnight(date) - first) / (double) DAY);
		}

		protected Control createDialogArea(Composite parent) {
			getShell().setText(Messages.getString("TimeLineAction.Title")); //$NON-NLS-1$
			Composite comp = (Composite) super.createDialogArea(parent);
			ScrolledComposite scroll = new ScrolledComposite(comp, SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.BORDER);
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = 700;
			data.heightHint = 300;
			scroll.setLayoutData(data);
			canvas = new Canvas(scroll, SWT.DOUBLE_BUFFERED);
			canvas.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			canvas.addPaintListener(e -> paint(e.gc));
			scroll.setContent(canvas);
			resize();
			return comp;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			zoomButton(parent, ZOOM_OUT, TaskUIImages.ZOOM_MINUS);
			zoomButton(parent, ZOOM_IN, TaskUIImages.ZOOM_PLUS);
			createButton(parent, IDialogConstants.CLOSE_ID,
					IDialogConstants.CLOSE_LABEL, true);
		}

		private void zoomButton(Composite parent, int id, ImageDescriptor icon) {
			Button button = createButton(parent, id, id == ZOOM_IN ? "+" : "-", false); //$NON-NLS-1$ //$NON-NLS-2$
			Image image = icon.createImage(false);
			if (image != null) {
				button.setImage(image);
				button.addDisposeListener(e -> image.dispose());
			}
		}

		protected void buttonPressed(int buttonId) {
			if (buttonId == ZOOM_IN) {
				// Capped at 64; zoom out floors at 2, because 2 / 2 would give 1.
				dayWidth = Math.min(dayWidth * 2, 64);
				resize();
			} else if (buttonId == ZOOM_OUT) {
				dayWidth = Math.max(dayWidth / 2, 2);
				resize();
			} else {
				close();
			}
		}

		private void resize() {
			// days ends one past the last bar's end day, so a task on day 3 lasting 5 days gives
			// 8. A duration under 1 counts as one day, as it does in paint.
			int days = 0;
			for (ITask task : rows) {
				if (task.getStartDate() != null) {
					days = Math.max(days, dayOf(task.getStartDate())
							+ Math.max(task.getDuration(), 1));
				}
			}
			// A week of spare days follows the last bar; the height adds one row per task to the
			// header, plus 4 pixels.
			canvas.setSize(NAME_WIDTH + (days + 7) * dayWidth, HEADER + rows.size()
					* ROW + 4);
			canvas.redraw();
		}

		private void paint(GC gc) {
			int width = canvas.getSize().x, height = canvas.getSize().y;
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			for (int i = 0; i < rows.size(); i++) {
				ITask task = rows.get(i);
				int y = HEADER + i * ROW;
				gc.setClipping(0, y, NAME_WIDTH - 4, ROW);
				gc.drawString(task.getName(), 4 + depths.get(i) * 12, y + 2, true);
				gc.setClipping((Rectangle) null);
				if (task.getStartDate() == null) {
					continue;
				}
				// For example, day 3 at 16 pixels a day starts the bar at x = 200 + 48 = 248.
				int x = NAME_WIDTH + dayOf(task.getStartDate()) * dayWidth;
				int w = Math.max(task.getDuration(), 1) * dayWidth;
				int color = task.getStatus() == ITask.STATUS_COMPLETED ? SWT.COLOR_DARK_GREEN
						: task.getStatus() == ITask.STATUS_NOT_STARTED ? SWT.COLOR_BLUE
								: SWT.COLOR_DARK_YELLOW;
				gc.setBackground(canvas.getDisplay().getSystemColor(color));
				gc.fillRectangle(x, y + 4, w, ROW - 8);
			}
			if (first == Long.MAX_VALUE) {
				return;
			}
			// One tick with its date per week, and a red line for today.
			SimpleDateFormat df = new SimpleDateFormat("dd MMM"); //$NON-NLS-1$
			// Each tick's label is day 0 plus that many days, added through Calendar so that
			// months roll over. Ticks stop at the canvas's right edge.
			for (int day = 0; NAME_WIDTH + day * dayWidth < width; day += 7) {
				int x = NAME_WIDTH + day * dayWidth;
				gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				gc.drawLine(x, HEADER - 4, x, height);
				gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(first);
				cal.add(Calendar.DAY_OF_MONTH, day);
				gc.drawString(df.format(cal.getTime()), x + 2, 2, true);
			}
			// Today is truncated to midnight, so the line marks the left edge of today's column.
			int today = NAME_WIDTH + dayOf(new Date()) * dayWidth;
			gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_RED));
			gc.drawLine(today, HEADER - 4, today, height);
		}
	}
}
