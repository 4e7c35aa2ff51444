/*
 * Editor action bar contributor that keeps the base class behaviour unchanged.
 */
package com.norbero.collaber.workspace.calendar.ui;

import org.eclipse.ui.part.EditorActionBarContributor;

public class CalendarEditorActionBarContributor extends
		EditorActionBarContributor {

}
