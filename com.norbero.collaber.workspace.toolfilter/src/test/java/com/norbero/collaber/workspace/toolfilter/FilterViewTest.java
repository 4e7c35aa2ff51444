/*
 * Runs one scenario against the editor content filter view in a live workbench. A workspace with
 * two notepad tools, one of them tagged, is opened in its own window, and the view is shown beside
 * the start page. The test then checks, in order: the tags listed, a later tag joining, tag
 * selection filtering the start page, a drop adding a tag, quick search narrowing the tree, and
 * the view keeping the workspace as its target after a tool editor opens and closes. The static
 * helpers find the workspace's page and read the viewers' contents.
 */
package com.norbero.collaber.workspace.toolfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** The editor content filter view beside a workspace's start page, in the workspace's window. */
@Tag("osgi")
class FilterViewTest {

	@Test
	void tagFilterNarrowsTheStartPageAndOutlivesABackgroundEditor() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Filter ws", "filtered");
		ITool minutes = ws.createTool(ws.getToolTemplate("NotepadTool"), "Minutes");
		ITool ideas = ws.createTool(ws.getToolTemplate("NotepadTool"), "Ideas");
		// Only Minutes is tagged before the view opens, so the view first lists just "urgent".
		minutes.setTags(new String[] { "urgent" });
		Ui.sync(() -> {
			IWorkbenchWindow pad = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			((ICollaberUIAdapter) ws.getAdapter(ICollaberUIAdapter.class)).open(pad.getActivePage().getActivePart(), ws);
			return null;
		});
		// Opening is asynchronous, so the test waits for a window whose page has the workspace as
		// input and has an active editor, the start page.
		Ui.waitUntil(() -> Ui.sync(() -> page(ws) != null && page(ws).getActiveEditor() != null));
		IWorkbenchPage page = Ui.sync(() -> page(ws));
		IEditorPart start = Ui.sync(() -> page.getActiveEditor());
		EditorContentFilterView view = Ui.sync(
				() -> (EditorContentFilterView) page.showView("com.norbero.collaber.ui.views.EditorContentFilterView"));
		assertEquals(List.of("urgent"), Ui.sync(() -> tags(view)));
		ideas.setTags(new String[] { "later" }); // a tag given after the view was filled joins it
		Ui.waitUntil(() -> Ui.sync(() -> tags(view).contains("later")));

		Ui.sync(() -> {
			// Selecting the tag element narrows the start page's table to the tools that carry
			// that tag.
			view.getViewer().setSelection(new StructuredSelection(tag(view, "urgent")));
			return null;
		});
		assertEquals(List.of("Minutes"), Ui.sync(() -> shown(start)));

		// Ideas dragged from the start page and dropped on the tag "urgent": it gets the tag
		Ui.sync(() -> {
			// The drop reads its data from the local selection transfer, here the Ideas tool; the
			// drop target is the "urgent" element.
			LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(ideas));
			new SelectionTransferDropAdapter(view.getViewer()).drop(tag(view, "urgent"), null);
			return null;
		});
		// Ideas keeps "later" and gains "urgent".
		assertEquals(List.of("later", "urgent"), List.of(ideas.getTags()));

		// quick search: a click on "Search here", then typing, narrows the view's list
		Ui.sync(() -> {
			QuickSearch search = Ui.find(view.getViewer().getControl().getParent(), QuickSearch.class).get(0);
			for (Label label : Ui.find(search, Label.class)) {
				if ("Search here".equals(label.getText())) {
					label.notifyListeners(SWT.MouseDown, new Event());
				}
			}
			// "LAT" keeps "later" and drops "urgent", so the matching here ignores case.
			Ui.find(search, Text.class).get(0).setText("LAT");
			return null;
		});
		assertEquals(List.of("later"), Ui.sync(() -> {
			List<String> visible = new ArrayList<>();
			// Top-level tree items are groups; only their children, the tag rows, are collected.
			for (TreeItem group : view.getViewer().getTree().getItems()) {
				for (TreeItem item : group.getItems()) {
					visible.add(item.getText());
				}
			}
			return visible;
		}));

		// a tool's editor opened and left in the background, then closed: the view keeps the start page's filters
		Ui.sync(() -> {
			((ICollaberUIAdapter) minutes.getAdapter(ICollaberUIAdapter.class)).open(start, minutes);
			return null;
		});
		// Opening the tool makes its editor the active one.
		IEditorPart notes = Ui.sync(() -> page.getActiveEditor());
		Ui.sync(() -> {
			// Reactivating the start page first leaves the tool's editor in the background when it
			// is closed.
			page.activate(start);
			return page.closeEditor(notes, false);
		});
		// The view still targets the workspace, not the closed editor's tool, and still has two
		// top-level elements.
		assertSame(ws, Ui.sync(() -> view.getActiveEditorObject()));
		assertEquals(2, Ui.sync(() -> elements(view).length));
	}

	static IWorkbenchPage page(IWorkSpace ws) {
		for (IWorkbenchWindow win : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// Matches on the identity of the page input; returns null while no window shows the
			// workspace.
			if (win.getActivePage() != null && win.getActivePage().getInput() == ws) {
				return win.getActivePage();
			}
		}
		return null;
	}

	/**
	 * Returns the first element in any group whose label equals name, or null if there is none; a
	 * TagElement's label is its tag.
	 */
	static Object tag(EditorContentFilterView view, String name) {
		for (Object group : elements(view)) {
			for (Object tag : ((ElementGroup<?>) group).toArray()) {
				if (tag.toString().equals(name)) {
					return tag;
				}
			}
		}
		return null;
	}

	static Object[] elements(EditorContentFilterView view) {
		return ((IStructuredContentProvider) view.getViewer().getContentProvider()).getElements(view.getViewer().getInput());
	}

	static List<String> tags(EditorContentFilterView view) {
		view.getViewer().setInput(view.getViewer().getInput()); // as the view shows it now
		List<String> tags = new ArrayList<>();
		for (Object group : elements(view)) {
			for (Object e : ((ElementGroup<?>) group).toArray()) {
				// Only TagElement entries count; other kinds of group elements are skipped.
				if (e instanceof TagElement) {
					tags.add(e.toString());
				}
			}
		}
		return tags;
	}

	static List<String> shown(IEditorPart editor) {
		List<String> names = new ArrayList<>();
		// The start page's selection provider is a table viewer whose items carry tools as their
		// data.
		for (TableItem item : ((TableViewer) ((ICollaberEditor) editor).getSelectionProvider()).getTable().getItems()) {
			names.add(((ITool) item.getData()).getName());
		}
		return names;
	}
}
