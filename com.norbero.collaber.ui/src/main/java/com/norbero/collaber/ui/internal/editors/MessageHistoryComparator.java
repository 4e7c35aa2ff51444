package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IMessage;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts message rows by the column set through setColumn, ascending unless the direction is
 * DESCENDING.
 */
public class MessageHistoryComparator extends ViewerComparator {

	public static final int CREATED_DATE = 0;
	public static final int FROM_NAME = 1;
	public static final int TO_NAME = 2;
	public static final int MODIFIED_BY = 3;
	private int column;
	private int direction;

	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;

	public int compare(Object o1, Object o2) {

		// Pairs with a non-message, a null date or an unhandled column sort as equal.
		int rc = 0;
		if ((o1 instanceof IMessage) && (o2 instanceof IMessage)) {

			IMessage message1 = (IMessage) o1;
			IMessage message2 = (IMessage) o2;

			switch (column) {

			case CREATED_DATE:
				if (message1.getDate() != null && message2.getDate() != null) {
					rc = Long.compare(message1.getDate().getTime(), message2.getDate().getTime());
				}
				break;

			case FROM_NAME:
				rc = message1.getFrom().getAlaise()
						.compareToIgnoreCase(message2.getFrom().getAlaise());
				break;

			// TO_NAME and MODIFIED_BY reach here and keep rc at 0.
			default:
				break;
			}

			// If descending order, flip the direction
			if (direction == DESCENDING) {
				rc = -rc;
			}
		}

		return rc;
	}

	/**
	 * Sets the column to sort by.
	 * 
	 * @param column
	 */
	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * Sets the sorting direction.
	 * 
	 * @param direction
	 *            the direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Toggles the sorting direction.
	 */
	public void reverseDirection() {

		// Only meaningful for 0 and 1: ASCENDING 0 becomes 1, DESCENDING 1 becomes 0.
		direction = 1 - direction;
	}

	/**
	 * Sorts the given elements (destructive).
	 * 
	 * @param elements
	 *            the elements to sort
	 */
	public void sort(Viewer viewer, Object[] elements) {
		// Arrays.sort on objects is a stable merge sort; the viewer argument is not used.
		Arrays.sort(elements, new Comparator() {
			public int compare(final Object o1, final Object o2) {
				return MessageHistoryComparator.this.compare(o1, o2);
			}
		});
	}
}
