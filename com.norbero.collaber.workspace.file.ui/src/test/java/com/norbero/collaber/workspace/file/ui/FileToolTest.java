/*
 * Drives the file tool as the New Tool wizard, the file editor, its actions, its UI adapter and
 * SWT drag and drop would, and checks files, folders, revisions, dates and names in memory, after
 * a restart and at a second member of a shared space. Real files are written into one temporary
 * directory made before all tests; file turns text into such a file, text reads a tool file back,
 * and table and adapter reach the editor's table and a UI adapter. Drag and drop runs without a
 * mouse: dndEvent builds the platform's own event by reflection, set fills its non-public fields,
 * and the events go straight to the listeners the editor put on its table.
 */
package com.norbero.collaber.workspace.file.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The file tool's jobs from the program's start: the tool is made as the New Tool wizard makes it, opened
 * through its UI adapter in the file editor, and driven as the editor's actions and drag and drop drive it.
 */
@Tag("osgi")
class FileToolTest {
	/**
	 * Shared by every test; when a name is needed again, as with plan.txt or kept.txt, a subfolder
	 * such as new/ or kept2/ keeps the file name while giving a new source path.
	 */
	static File dir;

	@BeforeAll
	static void files() throws Exception {
		dir = Files.createTempDirectory("files").toFile();
	}

	/**
	 * Makes missing parent folders, so a name such as drop/docs/sub/b.txt gives a nested tree;
	 * Files.writeString replaces the contents of an existing file at that path.
	 */
	static File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Reads the whole stream from getData and decodes it with the platform's default charset.
	 */
	static String text(IFile f) throws Exception {
		return new String(f.getData().readAllBytes());
	}

	/** A workspace with a file tool, as the New Workspace and New Tool wizards make them. */
	static IFileTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, IFileTool.TEMPLATE, "Files");
	}

	static Table table(FileToolEditor editor) {
		// The editor's selection provider is its TableViewer, whose SWT table holds one row per
		// shown file.
		return ((TableViewer) editor.getSelectionProvider()).getTable();
	}

	static ICollaberUIAdapter adapter(Object o) {
		// The argument must be IAdaptable, or the cast throws ClassCastException.
		return ((IAdaptable) o).getAdapter(ICollaberUIAdapter.class);
	}

	/** An SWT drag and drop event as the platform makes it (its class is not public). */
	static Event dndEvent(Widget widget) throws Exception {
		Constructor<?> c = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		// DNDEvent is not public, so its no-argument constructor is made accessible before use.
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = widget;
		// doit starts true, so a listener that refuses the operation shows up by setting it to
		// false.
		e.doit = true;
		return e;
	}

	static void set(Event e, String field, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared by
		// DNDEvent, not inherited; public Event fields such as detail and data are set directly
		// instead.
		Field f = e.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(e, value);
	}

	@Test
	void addOpenSaveCopyAndDragOut() throws Exception {
		IFileTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Files added");
		FileToolEditor editor = ToolTests.open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, FileToolEditorActionBarContributor.class);
		File report = file("report-add.txt", "first draft");
		// AddFilesAction adds each file chosen in its dialog to the folder in view
		IFile added = Ui.sync(() -> editor.getActiveFolder().addFile(report.getAbsolutePath()));
		assertEquals("report-add.txt", added.getName());
		// A file added to the root folder gets a path of a slash followed by its name.
		assertEquals("/report-add.txt", added.getPath());
		assertEquals("first draft", text(tool.getFile("/report-add.txt")));
		// The table is polled until it shows the new row, instead of being checked at once.
		Ui.waitUntil(() -> Ui.sync(() -> table(editor).getItemCount() == 1));
		assertEquals("report-add.txt", Ui.sync(() -> table(editor).getItem(0).getText(0)));

		// a double-click opens the file through its adapter: a temp copy for the system program
		File temp = new File(System.getProperty("java.io.tmpdir"), "report-add.txt");
		// The old temp copy is deleted first, so the content read afterwards can only come from
		// this open.
		temp.delete();
		Ui.sync(() -> {
			adapter(added).open(editor, added);
			return null;
		});
		assertEquals("first draft", Files.readString(temp.toPath()));

		// SaveFileAction exports to the file chosen in its dialog
		File copy = new File(dir, "saved-copy.txt");
		added.exportToFile(copy);
		assertEquals("first draft", Files.readString(copy.toPath()));

		// dragging the selected row out hands the files over as paths of exported copies
		String[] paths = Ui.sync(() -> {
			((TableViewer) editor.getSelectionProvider()).setSelection(new StructuredSelection(added));
			// The editor's drag source is stored on its table under DND.DRAG_SOURCE_KEY.
			DragSource source = (DragSource) table(editor).getData(DND.DRAG_SOURCE_KEY);
			// The viewer's drag adapter is picked out by the end of its class name among the drag
			// listeners.
			DragSourceListener drag = Arrays.stream(source.getDragListeners())
					.filter(l -> l.getClass().getName().endsWith("CollaberViewerDragAdapter")).findFirst().get();
			Event e = dndEvent(source);
			// DragSourceEvent's public constructor takes a DNDEvent, looked up here by the runtime
			// class of e.
			Constructor<DragSourceEvent> k = DragSourceEvent.class.getConstructor(e.getClass());
			DragSourceEvent start = k.newInstance(e);
			drag.dragStart(start);
			// dragStart must leave doit true, that is, allow the selected file to be dragged.
			assertTrue(start.doit);
			set(e, "dataType", FileTransfer.getInstance().getSupportedTypes()[0]);
			DragSourceEvent data = k.newInstance(e);
			drag.dragSetData(data);
			return (String[]) data.data;
		});
		assertEquals(1, paths.length);
		// The dragged path names an exported copy with the tool file's name and content.
		assertEquals("report-add.txt", new File(paths[0]).getName());
		assertEquals("first draft", Files.readString(new File(paths[0]).toPath()));
	}

	@Test
	void defaultWorkspaceGetsTheFileTool() throws Exception {
		ToolTests.assertDefaultTool(IFileTool.TEMPLATE, IFileTool.class, "Files");
	}

	@Test
	void dropFolderFromDesktopAddsItsTree() throws Exception {
		IFileTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Files dropped");
		FileToolEditor editor = ToolTests.open(tool);
		file("drop/docs/a.txt", "A");
		file("drop/docs/sub/b.txt", "B");
		Ui.sync(() -> {
			DropTarget target = (DropTarget) table(editor).getData(DND.DROP_TARGET_KEY);
			// The first drop listener on the table's DropTarget receives the drop.
			DropTargetListener drop = target.getDropListeners()[0];
			Event e = dndEvent(target);
			TransferData type = FileTransfer.getInstance().getSupportedTypes()[0];
			set(e, "dataType", type);
			set(e, "dataTypes", new TransferData[] { type });
			set(e, "operations", DND.DROP_COPY);
			e.detail = DND.DROP_COPY;
			Constructor<DropTargetEvent> k = DropTargetEvent.class.getConstructor(e.getClass());
			DropTargetEvent enter = k.newInstance(e);
			drop.dragEnter(enter);
			// dragEnter must keep the copy operation offered for files.
			assertEquals(DND.DROP_COPY, enter.detail);
			// Only the folder's path is dropped; the tool is expected to bring in its whole tree.
			e.data = new String[] { new File(dir, "drop/docs").getAbsolutePath() };
			drop.drop(k.newInstance(e));
			return null;
		});
		// Polls until both nested files exist, since their arrival is not checked at once.
		Ui.waitUntil(() -> tool.getFile("/docs/sub/b.txt") != null && tool.getFile("/docs/a.txt") != null);
		// The dropped folder keeps its last name, docs, directly under the root.
		assertTrue(tool.getFile("/docs").isFolder());
		assertEquals("A", text(tool.getFile("/docs/a.txt")));
		assertEquals("B", text(tool.getFile("/docs/sub/b.txt")));
		// opening the folder shows its files in the table
		Ui.sync(() -> {
			adapter(tool.getFile("/docs")).open(editor, tool.getFile("/docs"));
			return null;
		});
		assertEquals(tool.getFile("/docs"), Ui.sync(() -> editor.getActiveFolder()));
		// The opened folder holds two entries: a.txt and the sub folder.
		Ui.waitUntil(() -> Ui.sync(() -> table(editor).getItemCount() == 2));
	}

	@Test
	void revisionsAreShownAndOneIsReverted() throws Exception {
		IFileTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Files revised");
		FileToolEditor editor = ToolTests.open(tool);
		IFile f = Ui.sync(() -> editor.getActiveFolder().addFile(file("plan.txt", "v1").getAbsolutePath()));
		// the replace dialog of AddFilesAction, then its revision note: each revision keeps the note of its change
		f.setContent(file("new/plan.txt", "v2"), "second");
		f.setContent(file("new/plan.txt", "v3"), "third");
		assertEquals("v3", text(f));
		// Two content changes give two revisions, and index 1 holds the v2 content and the note
		// "second".
		assertEquals(2, f.getRevisions().length);
		assertEquals("second", f.getRevisions()[1].getNote());
		assertEquals("v2", new String(f.getRevisions()[1].getAttachment().getStream().readAllBytes()));

		// ShowRevisionsAction opens the dialog; Revert with a note
		Ui.async(() -> new ShowRevisionsAction(editor.getSite()).run(new StructuredSelection(f)));
		ToolTests.revertFirst("Revisions [plan.txt]", 2); // it asks for a note in a dialog of its own
		ToolTests.answer(Messages.getString("ShowRevisionsDialog.Revisions"), "back to one");
		// Polls on the UI thread until the content is back to v1.
		Ui.waitUntil(() -> Ui.sync(() -> text(f).equals("v1"))); // the revert runs on the UI thread
		// The revert adds a revision, making three, and the one at index 2 keeps the note "third".
		assertEquals(3, f.getRevisions().length);
		assertEquals("third", f.getRevisions()[2].getNote());
	}

	@Test
	void renameCreateFolderAndDelete() throws Exception {
		IFileTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Files renamed");
		FileToolEditor editor = ToolTests.open(tool);
		IFile f = Ui.sync(() -> editor.getActiveFolder().addFile(file("old.txt", "x").getAbsolutePath()));
		IFile folder = Ui.sync(() -> editor.getActiveFolder().createFolder("Archive"));
		// RenameAction and DeleteAction go through the file's UI adapter
		Ui.sync(() -> {
			assertTrue(adapter(f).canRename(f));
			adapter(f).setName(f, "new.txt");
			return null;
		});
		assertEquals("new.txt", f.getName());
		// After the rename the file is found under its new path and no longer under the old one.
		assertEquals(f, tool.getFile("/new.txt"));
		assertNull(tool.getFile("/old.txt"));
		Ui.sync(() -> {
			assertTrue(adapter(f).canDelete(f));
			adapter(f).delete(editor.getSite(), f);
			adapter(folder).delete(editor.getSite(), folder);
			return null;
		});
		assertNull(tool.getFile("/new.txt"));
		// With the file and the folder deleted, the root folder holds nothing.
		assertEquals(0, tool.getRoot().getFiles().length);
		Ui.waitUntil(() -> Ui.sync(() -> table(editor).getItemCount() == 0));
	}

	@Test
	void filesFoldersAndRevisionsSurviveRestart() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		IFileTool tool = newTool(SharedSpace.signIn("filekeeper"), "Kept files");
		IFile folder = tool.getRoot().createFolder("Docs");
		IFile f = folder.addFile(file("kept.txt", "one"));
		f.setContent(file("kept2/kept.txt", "two"), "more");
		f.setContent(file("kept2/kept.txt", "three"), "most");
		f.setName("kept-renamed.txt");

		// ToolTests.restarted gives the tool as found again after a restart.
		IFileTool back = ToolTests.restarted(tool);
		IFile kept = back.getFile("/Docs/kept-renamed.txt");
		assertNotNull(kept);
		assertTrue(back.getFile("/Docs").isFolder());
		assertFalse(kept.isFolder());
		assertEquals("three", text(kept));
		assertEquals("more", kept.getRevisions()[1].getNote());
		assertEquals("two", new String(kept.getRevisions()[1].getAttachment().getStream().readAllBytes()));
		// The Docs folder holds only the renamed file, so the rename left no second entry.
		assertArrayEquals(new IFile[] { kept }, back.getFile("/Docs").getFiles());
		ToolTests.logoff(back);
	}

	@Test
	void filesReachTheOtherMember() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("filepair");
		ToolTests.Shared<IFileTool> tools = ToolTests.sharedTool(s, IFileTool.TEMPLATE, "Team files");
		IFileTool toolA = tools.a(), toolB = tools.b();
		IFile f = toolA.getRoot().createFolder("Docs").addFile(file("pair/shared.txt", "one"));
		SharedSpace.await("file at b", () -> toolB.getFile("/Docs/shared.txt") != null);
		assertTrue(toolB.getFile("/Docs").isFolder());
		assertEquals("one", text(toolB.getFile("/Docs/shared.txt")));

		Date added = f.getLastModifiedDate();
		f.setContent(file("pair2/shared.txt", "two"), "update");
		// A new revision must carry a later modification date than the original content did.
		assertTrue(f.getLastModifiedDate().after(added), "the new revision keeps the old date");
		SharedSpace.await("new content at b", () -> {
			try {
				return toolB.getFile("/Docs/shared.txt").getRevisions().length == 1 && text(toolB.getFile("/Docs/shared.txt")).equals("two");
			} catch (Exception e) {
				// Reading can fail before the new content arrives at b, so a failure counts as not
				// yet and the wait goes on.
				return false; // the content is still on its way
			}
		});
		assertEquals("two", text(toolB.getFile("/Docs/shared.txt")));
		// b must show the same modification date that a set, not a date of its own.
		assertEquals(f.getLastModifiedDate(), toolB.getFile("/Docs/shared.txt").getLastModifiedDate());
		f.setName("renamed.txt");
		SharedSpace.await("new name at b", () -> toolB.getFile("/Docs/renamed.txt") != null);
		// b adds a file of its own; a deletes its one
		toolB.getRoot().addFile(file("pair3/from-b.txt", "b"));
		SharedSpace.await("b's file at a", () -> toolA.getFile("/from-b.txt") != null);
		assertEquals("b", text(toolA.getFile("/from-b.txt")));
		// Deletion goes through the parent folder, which is the Docs folder at a.
		f.getParentFile().deleteFile(f);
		SharedSpace.await("deleted at b", () -> toolB.getFile("/Docs/renamed.txt") == null);
		s.logoff();
	}

	@Test
	void folderIsNotCopiedIntoItsOwnSubfolder() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		IFileTool tool = newTool(SharedSpace.signIn("filenest"), "Nested files");
		IFile outer = tool.getRoot().createFolder("Outer");
		IFile inner = outer.createFolder("Inner");
		// Copying a folder into its own subfolder returns null and adds nothing there.
		assertNull(inner.copyFile(outer));
		assertEquals(0, inner.getFiles().length);
		ToolTests.logoff(tool);
	}

	@Test
	void copyOfAFileIntoAFolderIsGivenBack() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		IFileTool tool = newTool(SharedSpace.signIn("filecopy"), "Copied files");
		// plan.txt is written to a separate temp directory, outside the shared dir.
		File plan = Files.writeString(Files.createTempDirectory("plan").resolve("plan.txt"), "the plan").toFile();
		IFile file = tool.getRoot().addFile(plan);
		IFile folder = tool.getRoot().createFolder("Copies");
		IFile copy = folder.copyFile(file);
		// copyFile returns the new file, and it is the only child of the target folder.
		assertArrayEquals(new IFile[] { copy }, folder.getFiles());
		assertEquals("plan.txt", copy.getName());
		ToolTests.logoff(tool);
	}
}
