package com.norbero.collaber.workspace.notepad.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The notepad's jobs from the program's start: the tool is made as the New Tool wizard makes it, opened
 * through its UI adapter, and driven through the notepad editor's actions, form and dialogs.
 */
@Tag("osgi")
class NotepadToolTest {

	/** A workspace with a notepad, as the New Workspace and New Tool wizards make them. */
	static INotepadTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, INotepadTool.TEMPLATE, "Notes");
	}

	static TableViewer viewer(NotepadToolEditor editor) {
		return (TableViewer) editor.getSelectionProvider();
	}

	static Composite body(NotepadToolEditor editor) {
		return viewer(editor).getTable().getParent();
	}

	static INote selected(NotepadToolEditor editor) {
		return (INote) ((IStructuredSelection) viewer(editor).getSelection()).getFirstElement();
	}

	/** Fills the note form (title and body) and presses Save and Close, answering the revision note if asked. */
	static void fillAndSave(NotepadToolEditor editor, String title, String html, String revisionNote)
			throws Exception {
		Ui.sync(() -> {
			Text titleT = Ui.find(body(editor), Text.class).get(0);
			titleT.setText(title);
			Ui.find(body(editor), HTMLEditor.class).get(0).setHTML(html);
			return null;
		});
		// the composer is a browser page: its content shows once the page has loaded
		Ui.waitUntil(() -> Ui.sync(() -> Ui.find(body(editor), HTMLEditor.class).get(0).getHTML().length() > 0));
		Ui.async(() -> Ui.click(body(editor), "Save and Close"));
		if (revisionNote != null) {
			ToolTests.answer("Revisions", revisionNote);
		}
		Ui.waitUntil(() -> Ui.sync(() -> !editor.isNoteEditor()));
	}

	static void run(NotepadToolEditor editor, String action) {
		Ui.sync(() -> {
			editor.getAction(action).run();
			return null;
		});
	}

	@Test
	void addEditBrowseAndDeleteNotes() throws Exception {
		INotepadTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Notes added");
		NotepadToolEditor editor = ToolTests.open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, NotePadEditorActionBarContributor.class);
		run(editor, "Add Note");
		assertTrue(Ui.sync(() -> editor.isNoteEditor()));
		fillAndSave(editor, "Agenda", "<p>Item one</p>", null);
		run(editor, "Add Note");
		fillAndSave(editor, "Minutes", "<p>Said things</p>", null);
		assertEquals(2, tool.getNotes().length);
		INote agenda = tool.getNotes()[0];
		assertEquals("Agenda", agenda.getName());
		assertTrue(agenda.getData().contains("Item one"), agenda.getData());
		Ui.waitUntil(() -> Ui.sync(() -> viewer(editor).getTable().getItemCount() == 2));

		// select, edit through the form, a revision note is asked for
		Ui.sync(() -> {
			viewer(editor).setSelection(new StructuredSelection(agenda));
			return null;
		});
		run(editor, "Edit Note");
		fillAndSave(editor, "Agenda v2", "<p>Item two</p>", "renamed");
		assertEquals("Agenda v2", agenda.getName());
		assertTrue(agenda.getData().contains("Item two"), agenda.getData());
		assertEquals(1, agenda.getRevisions().length);
		assertEquals("Agenda", agenda.getRevisions()[0].getName());

		// next and previous wrap around
		Table table = Ui.sync(() -> viewer(editor).getTable());
		Ui.sync(() -> {
			viewer(editor).setSelection(new StructuredSelection(table.getItem(0).getData()));
			return null;
		});
		run(editor, "Next Note");
		assertEquals(Ui.sync(() -> table.getItem(1).getData()), Ui.sync(() -> selected(editor)));
		run(editor, "Next Note");
		assertEquals(Ui.sync(() -> table.getItem(0).getData()), Ui.sync(() -> selected(editor)));
		run(editor, "Previous Note");
		assertEquals(Ui.sync(() -> table.getItem(1).getData()), Ui.sync(() -> selected(editor)));

		// DeleteAction, once confirmed, deletes through the note's UI adapter
		Ui.sync(() -> {
			ICollaberUIAdapter adapter = ((IAdaptable) agenda).getAdapter(ICollaberUIAdapter.class);
			assertTrue(adapter.canDelete(agenda));
			adapter.delete(editor.getSite(), agenda);
			return null;
		});
		assertEquals(1, tool.getNotes().length);
		assertEquals("Minutes", tool.getNotes()[0].getName());
		Ui.waitUntil(() -> Ui.sync(() -> viewer(editor).getTable().getItemCount() == 1));
	}

	@Test
	void revisionsAreShownAndOneIsReverted() throws Exception {
		INotepadTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Notes revised");
		NotepadToolEditor editor = ToolTests.open(tool);
		run(editor, "Add Note");
		fillAndSave(editor, "Plan", "<p>one</p>", null);
		INote note = tool.getNotes()[0];
		Ui.sync(() -> {
			viewer(editor).setSelection(new StructuredSelection(note));
			return null;
		});
		run(editor, "Edit Note");
		fillAndSave(editor, "Plan", "<p>two</p>", "second");
		run(editor, "Edit Note");
		fillAndSave(editor, "Plan", "<p>three</p>", "third");
		assertEquals(2, note.getRevisions().length);
		assertEquals("second", note.getRevisions()[1].getRevisionNote());

		// the context menu's Show Revisions opens the dialog; Revert with a note
		Ui.async(() -> new ShowRevisionsAction(editor.getSite()).run(new StructuredSelection(note)));
		ToolTests.revertFirst("Revisions [Plan]", 2); // it asks for a note in a dialog of its own
		ToolTests.answer("Revisions", "back to one");
		Ui.waitUntil(() -> note.getData().contains("one"));
		assertEquals(3, note.getRevisions().length);
		assertEquals("third", note.getRevisions()[2].getRevisionNote());
	}

	@Test
	void ownNoteMayBeEditedWithTheEditOwnPermissionAlone() throws Exception {
		INotepadTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Notes of my own");
		// as the tool's permissions page does: managers keep the edit-own permission only
		assertTrue(tool.getPermission(INotepadTool.PERMISSION_EDIT_ANY_NOTE).removeRole(ISpace.Manager));
		INote note = tool.createNote("Mine");
		note.setContent("<p>mine</p>");
		tool.addNewNote(note);
		NotepadToolEditor editor = ToolTests.open(tool);
		Ui.sync(() -> {
			viewer(editor).setSelection(new StructuredSelection(note));
			return null;
		});
		assertTrue(Ui.sync(() -> editor.getAction("Edit Note").isEnabled()));
	}

	@Test
	void notesAndRevisionsSurviveRestart() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		INotepadTool tool = newTool(SharedSpace.signIn("notekeeper"), "Kept notes");
		INote note = tool.createNote("Kept");
		note.setContent("<p>first</p>");
		tool.addNewNote(note);
		note.setContent("<p>second</p>");
		note.save("changed");

		INotepadTool back = ToolTests.restarted(tool);
		INote kept = back.getNote(note.getID());
		assertEquals("Kept", kept.getName());
		assertEquals("<p>second</p>", kept.getData());
		assertEquals(1, kept.getRevisions().length);
		assertEquals("<p>first</p>", kept.getRevisions()[0].getData());
		ToolTests.logoff(back);
	}

	@Test
	void notesReachTheOtherMember() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("notepair");
		ToolTests.Shared<INotepadTool> tools = ToolTests.sharedTool(s, INotepadTool.TEMPLATE, "Team notes");
		INotepadTool toolA = tools.a(), toolB = tools.b();
		// as the note form's Save and Close does
		INote note = toolA.createNote("Shared");
		note.setContent("<p>one</p>");
		toolA.addNewNote(note);
		SharedSpace.await("note at b", () -> toolB.getNote(note.getID()) != null);
		INote noteB = toolB.getNote(note.getID());
		assertEquals("Shared", noteB.getName());
		assertEquals("<p>one</p>", noteB.getData());
		note.setContent("<p>two</p>");
		note.save("second");
		SharedSpace.await("change at b", () -> "<p>two</p>".equals(noteB.getData()));
		// the revert reaches b with its revision note where b keeps it
		note.revertTo(note.getRevisions()[0], "back");
		SharedSpace.await("revert at b", () -> "<p>one</p>".equals(noteB.getData()));
		assertEquals(note.getRevisions().length, noteB.getRevisions().length);
		assertEquals("second", note.getRevisions()[1].getRevisionNote());
		assertEquals("second", noteB.getRevisions()[1].getRevisionNote());
		toolA.removeNote(note);
		SharedSpace.await("removed at b", () -> toolB.getNotes().length == 0);
		s.logoff();
	}
}
