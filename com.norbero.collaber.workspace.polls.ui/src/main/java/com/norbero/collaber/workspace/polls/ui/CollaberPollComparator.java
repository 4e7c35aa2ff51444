/*
 * Sorts poll rows in a JFace viewer by one chosen column, in ascending or descending order. The
 * table picks the column with setColumn and sets the order with setDirection or reverseDirection.
 * The viewer then calls sort, which runs compare over the elements. If neither setter is called,
 * column 0 and direction 0 sort by question, ascending.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.workspace.polls.IPoll;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class CollaberPollComparator extends ViewerComparator {
	public static final int POLL_QUESTION = 0;
	public static final int POLL_VOTECOUNT = 1;
	public static final int POLL_CREATOR = 2;
	public static final int POLL_CLOSINGDATE = 3;
	public static final int POLL_STATUS = 4;

	private int column;
	private int direction;
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;

	public CollaberPollComparator() {

	}

	public void setColumn(int column) {

		this.column = column;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void reverseDirection() {
		// Toggles between the two direction values: 0 becomes 1 (DESCENDING) and 1 becomes 0
		// (ASCENDING).
		direction = 1 - direction;
	}

	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof IPoll) || !(o2 instanceof IPoll)) {
			return 1;
		}
		IPoll poll1 = (IPoll) o1;
		IPoll poll2 = (IPoll) o2;
		int rc = 1;
		switch (column) {
		case POLL_QUESTION:
			// The comparison ignores case, so "apple" and "Apple" compare as 0.
			rc = poll1.getQuestion().compareToIgnoreCase(poll2.getQuestion());
			break;
		case POLL_VOTECOUNT:
			// Equal vote counts give 0, so two polls with 5 votes each rank the same.
			rc = poll1.getTotalVotesPolled() < poll2.getTotalVotesPolled() ? -1
					: (poll1.getTotalVotesPolled() == poll2.getTotalVotesPolled() ? 0 : 1);
			break;
		case POLL_CREATOR:
			rc = poll1.getCreator().getAlaise()
					.compareTo(poll2.getCreator().getAlaise());
			break;
		case POLL_CLOSINGDATE:
			rc = poll1.getClosingDate().compareTo(poll2.getClosingDate());
			break;

		// Open polls sort after closed ones; equal status gives 0.
		case POLL_STATUS:
			rc = poll1.getStatus() == poll2.getStatus() ? 0
					: (poll1.getStatus() ? 1 : -1);
			break;
		default:
			rc = 1;
		}

		// Negating after the switch reverses every column; for example, an ascending -1 becomes 1.
		if (direction == DESCENDING) {
			rc = -rc;
		}

		return rc;
	}

	public void sort(Viewer viewer, Object[] elements) {
		// Arrays.sort on objects is a stable merge sort, so polls that compare as 0 keep their
		// incoming order.
		Arrays.sort(elements, new Comparator() {
			public int compare(Object a, Object b) {
				return CollaberPollComparator.this.compare(a, b);
			}
		});
	}
}
