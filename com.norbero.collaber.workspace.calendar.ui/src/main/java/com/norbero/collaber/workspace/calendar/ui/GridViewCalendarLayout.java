package com.norbero.collaber.workspace.calendar.ui;

import java.util.Arrays;
import java.util.Calendar;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class GridViewCalendarLayout extends Layout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint,
			boolean flushCache) {
		return new Point(0, 0);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {

		GridViewCalendarControl gridEventControl = (GridViewCalendarControl) composite;
		Control[] controls = gridEventControl.getChildren();
		GridEventItem[] children = new GridEventItem[controls.length];
		System.arraycopy(controls, 0, children, 0, children.length);
		// Calculating starting Day
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(gridEventControl.start);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		// Day key as CalenderUtils.dayKey, the scheme of item dayStart/dayEnd.
		int startingDay = CalenderUtils.dayKey(calendar);
		// Sort the Controls
		Arrays.sort(children);
		// Get Size and calculate given parameters
		Point size = gridEventControl.getSize();
		// Each cell row is 18 px and the first 18 px of a week row are left for the day header;
		// e.g. height 540 with 5 weeks gives (108-18)/18 = 5 slots.
		int nCells = (((size.y / gridEventControl.nWeeks) - 18) / 18);
		// Integer division happens before the float conversion, so any remainder pixels are
		// dropped.
		float dayWidth = size.x / 7;
		float dayheight = size.y / gridEventControl.nWeeks;
		// Any cell exists or not
		if (nCells <= 0) {
			return;
		}
		// Calculate max no of content events in any corner
		int[][][] usedSlots = new int[7][gridEventControl.nWeeks][nCells];
		// All Event Loop
		for (GridEventItem element : children) {
			int dayStart1 = element.dayStart;
			int dayEnd1 = element.dayEnd;
			//Calculate exact column
			int itemColumn = (dayStart1 - startingDay) % 7;
			// Items starting before the grid are clamped into the first column.
			if (itemColumn < 0) {
				itemColumn = 0;
			}
			//Calculate exact Row
			int itemRow = (dayStart1 - startingDay) / 7;
			// Items starting before the grid are clamped into the first row.
			if (itemRow < 0) {
				itemRow = 0;
			}
			// Items past the last week are pinned into the final row.
			if (itemRow >= gridEventControl.nWeeks) {
				itemRow = gridEventControl.nWeeks - 1;
			}
			float span = dayEnd1 - dayStart1;
			//If Event goes dummy days than elimanate some days
			if (span + itemColumn > 6) {
				span = 6 - itemColumn;
			}
			// Find Available space; with none free the item goes to the last slot, counted under More
			int found = nCells - 1;
			for (int i = 0; i < nCells; i++) {
				if (usedSlots[itemColumn][itemRow][i] == 0) {
					found = i;
					break;
				}
			}
			for (int i = 0; i < span + 1; i++) {
				if (itemColumn + i < 7) {
					usedSlots[itemColumn + i][itemRow][found]++;
				}
			}
			// If there is no space left
			if (found + 1 >= nCells) {
				gridEventControl.enableMoreItems(Math.round((itemRow * 7)
						+ itemColumn));
			} else {
				element.setBounds(Math.round(dayWidth * itemColumn), Math
						.round((itemRow * dayheight) + (found * 18) + 18),
						Math.round(((span + 1) * dayWidth)), 18);
			}
		}

	}
}
