/*
 * Exercises the shared folder tool from the running program. Tools are made as the wizards make
 * them, and the editor is opened through the tool's UI adapter, which first asks for the local
 * folder. Filters are set through the editor's widgets or the filter API. Calling synchronize
 * stands in for the tool's timer, so each test controls when a scan happens. The tests check the
 * tracked files, listener events, persistence across restart, copying between two members' folders
 * in both directions, and that removing a folder leaves a sibling with a longer name intact.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFile;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFolder;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderToolListener;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The shared folder tool's jobs from the program's start: the tool is made as the New Tool wizard makes it,
 * opened through its UI adapter, its filters set in its editor, and its folder scanned as its timer does.
 */
@Tag("osgi")
class SharedFolderToolTest {

	/**
	 * Creates any missing parent folders first, so nested names such as "sub/deep/c.txt" can be
	 * written in one call.
	 */
	static File file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** A workspace with a shared folder tool, as the New Workspace and New Tool wizards make them. */
	static ISharedFolderTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, ISharedFolderTool.TEMPLATE, "Shared");
	}

	/**
	 * Opens the tool as a double-click does, through its UI adapter from plugin.xml: the first time it asks
	 * for the local folder to share.
	 */
	static SharedFolderToolEditor open(ITool tool, File dir) throws Exception {
		// Opening asks for a folder in a modal dialog, so it runs asynchronously and the test
		// answers the dialog afterwards.
		Ui.async(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			tool.getAdapter(ICollaberUIAdapter.class).open(page.getActivePart(), tool);
		});
		// Answers the folder prompt with the temporary directory's path.
		ToolTests.answer("Select Location", dir.getPath());
		// The editor opens after the dialog closes, so the test waits until it is the active
		// editor before fetching it.
		Ui.waitUntil(() -> Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.getActiveEditor() instanceof SharedFolderToolEditor));
		return Ui.sync(() -> (SharedFolderToolEditor) PlatformUI.getWorkbench().getWorkbenchWindows()[0]
				.getActivePage().getActiveEditor());
	}

	static Group group(SharedFolderToolEditor editor, String title) {
		// Finds the first group with this exact title; get throws if no group matches, which fails
		// the test.
		return Ui.find(editor.getSite().getShell(), Group.class).stream().filter(g -> g.getText().equals(title))
				.findFirst().get();
	}

	static List<String> paths(ISharedFolderTool tool) {
		List<String> list = new ArrayList<>();
		for (Object f : tool.getFiles()) {
			// Separators become '/' so the expected lists read the same on every platform.
			list.add(((IFileSyncFile) f).getRelativePath().replace(File.separatorChar, '/'));
		}
		// Sorted so the comparison does not depend on the order getFiles returns.
		Collections.sort(list);
		return list;
	}

	@Test
	void shareFolderWithDepthAndTypeFilters() throws Exception {
		ISharedFolderTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Folder shared");
		// A synchronized list, so each add or remove made by the listener is atomic against the
		// test's reads.
		List<String> added = Collections.synchronizedList(new ArrayList<>());
		tool.addSharedFolderToolListener(new ISharedFolderToolListener() {
			public void fileAdded(IFileSyncFile file, IContact by) {
				added.add(file.getName());
			}
			public void fileDeleted(IFileSyncFile file, IContact by) {
				// Deletions take the name back out, which the check after the second scan relies
				// on.
				added.remove(file.getName());
			}
			public void fileModified(IFileSyncFile file, IContact by) {
			}
			public void directoryAdded(IFileSyncFolder folder, IContact by) {
				// Folders are recorded by relative path, so the sub folder shows as "sub".
				added.add(folder.getRelativePath());
			}
			public void directoryDeleted(IFileSyncFolder folder, IContact by) {
			}
			public void toolModified(ISharedFolderTool tool, String property) {
			}
		});
		File dir = Files.createTempDirectory("shared").toFile();
		file(dir, "a.txt", "A");
		file(dir, "build.log", "L");
		file(dir, "sub/b.txt", "B");
		file(dir, "sub/deep/c.txt", "C");
		SharedFolderToolEditor editor = open(tool, dir);
		ToolTests.registeredFromPluginXml(tool, editor, SharedFolderActionBarContributor.class);
		// The tool keeps the chosen path with a trailing separator.
		assertEquals(dir.getPath() + File.separator, tool.getDirectoryPath());
		assertTrue(!tool.isTempFolder());
		// the filter settings in the editor: folder depth 1 and no *.log
		Ui.sync(() -> {
			// Depth 1 keeps sub/b.txt but leaves out sub/deep/c.txt, and the log extension filter
			// leaves out build.log.
			Group depth = group(editor, "Maximum Folder Depth");
			Ui.find(depth, Spinner.class).get(0).setSelection(1);
			Ui.click(depth, "Limit folder depth");
			Group types = group(editor, Messages.getString("SharedFolderToolEditor.FilteredExtensions"));
			Ui.find(types, Text.class).get(0).setText("log");
			// Pressing Add after typing stores the extension in the default filter, as the next
			// assertions check.
			return Ui.click(types, "Add");
		});
		assertEquals(1, tool.getDefaultFilter().getFolderDepth());
		assertArrayEquals(new String[] { "log" }, tool.getDefaultFilter().getFilteredFileExtensions());
		// the tool's timer synchronizes the folder
		tool.synchronize();
		assertEquals(List.of("a.txt", "sub/b.txt"), paths(tool));
		assertTrue(added.containsAll(List.of("a.txt", "sub")), added.toString());

		// Deleting the file on disk and scanning again must drop it from the tool and fire
		// fileDeleted.
		new File(dir, "a.txt").delete();
		tool.synchronize();
		assertEquals(List.of("sub/b.txt"), paths(tool));
		assertTrue(!added.contains("a.txt"), added.toString());
	}

	@Test
	void deletingTheToolClosesItsEditor() throws Exception {
		ISharedFolderTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Folder removed");
		ToolTests.deleteTool(tool, open(tool, Files.createTempDirectory("removed").toFile()));
	}

	@Test
	void folderAndFiltersSurviveRestart() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		ISharedFolderTool tool = newTool(SharedSpace.signIn("folderkeeper"), "Kept folder");
		File dir = Files.createTempDirectory("kept").toFile();
		file(dir, "x/y.txt", "Y");
		// setDirectoryPath returns whether the folder was accepted.
		assertTrue(tool.setDirectoryPath(dir.getPath()));
		tool.getDefaultFilter().setFolderDepth(3);
		tool.getDefaultFilter().addFileExtension("tmp");
		// 1024 * 100 is a limit of 102400 bytes.
		tool.getDefaultFilter().setSizeLimit(1024 * 100);
		// The filter changes are saved before the restart, which the restarted tool reads them
		// back from.
		tool.getDefaultFilter().saveChanges();
		tool.synchronize();

		ISharedFolderTool back = ToolTests.restarted(tool);
		// Both sides pass through File.getPath, which drops a trailing separator, so the paths
		// compare equal with or without one.
		assertEquals(new File(dir.getPath() + File.separator).getPath(), new File(back.getDirectoryPath()).getPath());
		assertEquals(3, back.getDefaultFilter().getFolderDepth());
		assertEquals(1024 * 100, back.getDefaultFilter().getSizeLimit());
		assertArrayEquals(new String[] { "tmp" }, back.getDefaultFilter().getFilteredFileExtensions());
		assertEquals(List.of("x/y.txt"), paths(back));
		ToolTests.logoff(back);
	}

	@Test
	void filesAndChangesReachTheOtherMembersCopy() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("folderpair");
		// b's tool list learns of the new tool, as b's start page does
		ToolTests.Shared<ISharedFolderTool> tools = ToolTests.sharedTool(s, ISharedFolderTool.TEMPLATE, "Team folder");
		ISharedFolderTool toolA = tools.a(), toolB = tools.b();
		File dirA = Files.createTempDirectory("pairA").toFile(), dirB = Files.createTempDirectory("pairB").toFile();
		// each chooses its local folder when opening the tool
		assertTrue(toolB.setDirectoryPath(dirB.getPath()));
		file(dirA, "a.txt", "A");
		file(dirA, "sub/b.txt", "B");
		assertTrue(toolA.setDirectoryPath(dirA.getPath()));
		toolA.synchronize(); // as the tool's timer does
		SharedSpace.await("files in b's copy", () -> new File(dirB, "a.txt").exists() && new File(dirB, "sub/b.txt").exists());
		assertEquals("A", Files.readString(new File(dirB, "a.txt").toPath()));
		assertEquals("B", Files.readString(new File(dirB, "sub/b.txt").toPath()));

		File a = file(dirA, "a.txt", "A changed");
		// Moves the modification time two seconds ahead, so it differs clearly from the one the
		// first scan saw.
		a.setLastModified(a.lastModified() + 2000);
		new File(dirA, "sub/b.txt").delete();
		toolA.synchronize();
		SharedSpace.await("change in b's copy", () -> !new File(dirB, "sub/b.txt").exists());
		// The read may fail while the file is missing or being replaced; a failure counts as not
		// yet there, so polling goes on.
		SharedSpace.await("content in b's copy", () -> {
			try {
				return Files.readString(new File(dirB, "a.txt").toPath()).equals("A changed");
			} catch (Exception e) {
				return false;
			}
		});
		// and back: b's new file reaches a's folder
		file(dirB, "c.txt", "C");
		// B's scan publishes its new file, which shows the copying works in both directions.
		toolB.synchronize();
		SharedSpace.await("b's file in a's folder", () -> new File(dirA, "c.txt").exists());
		assertEquals("C", Files.readString(new File(dirA, "c.txt").toPath()));
		s.logoff();
	}

	@Test
	void removedFolderLeavesTheSiblingThatSharesItsNamePrefix() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		ISharedFolderTool tool = newTool(SharedSpace.signIn("folderprefix"), "Prefix folder");
		File dir = Files.createTempDirectory("prefix").toFile();
		// "doc" and "docs" share a name prefix, so removing the first must not touch files of the
		// second.
		File doc = file(dir, "doc/a.txt", "A");
		file(dir, "docs/b.txt", "B");
		assertTrue(tool.setDirectoryPath(dir.getPath()));
		tool.synchronize();
		assertEquals(List.of("doc/a.txt", "docs/b.txt"), paths(tool));
		doc.delete();
		// The folder is empty once a.txt is gone, so deleting it removes the whole doc folder
		// before the rescan.
		doc.getParentFile().delete();
		tool.synchronize();
		// Only docs/b.txt may remain after the rescan.
		assertEquals(List.of("docs/b.txt"), paths(tool));
		ToolTests.logoff(tool);
	}
}
