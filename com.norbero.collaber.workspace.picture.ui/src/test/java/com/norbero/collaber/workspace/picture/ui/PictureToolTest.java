/*
 * Runs the picture tool end to end inside the running program. Two small PNG files, red and blue,
 * are written once into a temporary folder. Tests add them to tools made as the wizards make them,
 * open the picture editor and check its picture and list pages. They also drive the zoom combo,
 * rename, replace, export and delete pictures, and check that changes reach a second member and
 * survive a restart. Widgets are touched only inside Ui.sync or Ui.async, and asynchronous UI
 * updates are awaited with Ui.waitUntil before their results are read.
 */
package com.norbero.collaber.workspace.picture.ui;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The picture tool's jobs from the program's start: the tool is made as the New Tool wizard makes it,
 * opened through its UI adapter in the picture editor, and driven as the editor's actions drive it.
 */
@Tag("osgi")
class PictureToolTest {
	/**
	 * Shared by every test: the temporary folder and the two image files created once in
	 * pictures().
	 */
	static File dir;
	static File red, blue;

	@BeforeAll
	static void pictures() throws Exception {
		// The pad must be up before the files are written and before any test signs in other
		// accounts.
		Ui.launchPad(); // the program's display first: logins of other accounts reach the UI plug-in
		dir = Files.createTempDirectory("pictures").toFile();
		// Red is 40 by 20 pixels, blue 30 by 30, so the zoom test can check widths against known
		// sizes.
		red = png("red.png", 40, 20, 0xFF0000);
		blue = png("blue.png", 30, 30, 0x0000FF);
	}

	/**
	 * Writes a solid w by h PNG of the given colour into dir and returns the file, which needs dir
	 * set first.
	 */
	static File png(String name, int w, int h, int rgb) {
		// A 24-bit direct palette with red, green and blue masks, so an rgb value such as 0xFF0000
		// is stored as is.
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				data.setPixel(x, y, rgb);
			}
		}
		ImageLoader loader = new ImageLoader();
		// ImageLoader saves whatever frames its data array holds, here the single filled image.
		loader.data = new ImageData[] { data };
		File f = new File(dir, name);
		loader.save(f.getPath(), SWT.IMAGE_PNG);
		return f;
	}

	/** A workspace with a picture tool, as the New Workspace and New Tool wizards make them. */
	static IPictureTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, IPictureTool.TEMPLATE, "Holiday");
	}

	/**
	 * Combo.select sends no Selection event in SWT, so the event is fired by hand to make the
	 * editor's zoom listener react.
	 */
	static void select(Combo combo, int index) {
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void addPicturesShowsThemInPictureAndListViews() throws Exception {
		IPictureTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Pictures added");
		// openAlone is used where the test reads the editor's own pages and widgets right after
		// opening.
		PictureToolEditor editor = ToolTests.openAlone(tool);
		ToolTests.registeredFromPluginXml(tool, editor, PictureToolEditorActionBarContributor.class);
		// AddPicturesAction adds each file chosen in its file dialog by path
		tool.addPicture(red.getPath());
		tool.addPicture(blue.getPath());
		assertEquals(2, tool.getPictures().length);
		IPicture pic = tool.getPictures()[0];
		assertEquals("red.png", pic.getName());
		// The stored picture must hold the file's bytes exactly.
		assertArrayEquals(Files.readAllBytes(red.toPath()), pic.getData().readAllBytes());
		// The caption counts pictures, so the first of two added shows as "red.png (1 of 2)" once
		// the page has refreshed.
		Ui.waitUntil(() -> Ui.sync(() -> Ui.find(editor.pictureView.getPartControl().getParent(), Text.class)
				.get(0).getText().startsWith("red.png (1 of 2)")));
		Ui.sync(() -> {
			editor.getAction("List View").run();
			assertTrue(editor.getActivePageInstance() instanceof PictureToolTableViewPage);
			Table table = Ui.find(editor.listView.getPartControl().getParent(), Table.class).get(0);
			assertEquals(2, table.getItemCount());
			editor.getAction("Picture View").run();
			assertTrue(editor.getActivePageInstance() instanceof PictureToolPictureViewPage);
			return null;
		});
	}

	@Test
	void zoomScalesAndFitToPictureMakesThumbnail() throws Exception {
		IPictureTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Pictures zoomed");
		PictureToolEditor editor = ToolTests.openAlone(tool);
		tool.addPicture(red);
		// The label gets its image after the picture loads, so the test waits for it before
		// measuring.
		Ui.waitUntil(() -> Ui.sync(() -> label(editor).getImage() != null));
		Ui.sync(() -> {
			Combo zoom = Ui.find(editor.pictureView.getPartControl().getParent(), Combo.class).get(0);
			assertEquals(40, label(editor).getImage().getBounds().width); // default size
			assertEquals("200%", zoom.getItem(3));
			// Index 3 is 200%, so the 40-pixel-wide red picture becomes 80 wide.
			select(zoom, 3);
			assertEquals(80, label(editor).getImage().getBounds().width);
			// Index 9 gives 320 wide, eight times the 40-pixel width.
			select(zoom, 9);
			assertEquals(320, label(editor).getImage().getBounds().width);
			view(editor).setSize(30, 100);
			// With the view shrunk to 30 by 100, fitting expects 20 by 10, which keeps the
			// picture's 2:1 aspect.
			select(zoom, 0); // fit to picture: scaled down into the view, the aspect kept
			assertEquals(20, label(editor).getImage().getBounds().width);
			assertEquals(10, label(editor).getImage().getBounds().height);
			return null;
		});
	}

	/**
	 * The first Label in the picture area is the one that shows the scaled image.
	 */
	static Label label(PictureToolEditor editor) {
		return Ui.find(view(editor), Label.class).get(0);
	}

	/** The page's picture area (the page itself is a scrolled form). */
	static ScrolledComposite view(PictureToolEditor editor) {
		// The exact-class test skips subclasses of ScrolledComposite, such as the page's scrolled
		// form, and keeps the plain picture area.
		return Ui.find(editor.pictureView.getPartControl().getParent(), ScrolledComposite.class).stream()
				.filter(c -> c.getClass() == ScrolledComposite.class).findFirst().get();
	}

	@Test
	void changeDeleteAndSavePicture() throws Exception {
		IPictureTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Pictures changed");
		PictureToolEditor editor = ToolTests.openAlone(tool);
		// addPicture with a File returns the new picture, which the adapter calls below work on.
		IPicture pic = tool.addPicture(red);
		ICollaberUIAdapter adapter = ((IAdaptable) pic).getAdapter(ICollaberUIAdapter.class);
		// Renaming goes through the UI adapter, as the rename action does, and not through the
		// picture itself.
		adapter.setName(pic, "sunset.png"); // RenameAction
		pic.setContent(blue); // the replace dialog of AddPicturesAction
		assertEquals("sunset.png", pic.getName());
		assertArrayEquals(Files.readAllBytes(blue.toPath()), pic.getData().readAllBytes());
		// SavePictureAction writes the picture to the file chosen in its dialog
		File saved = new File(dir, "saved.png");
		pic.exportToFile(saved);
		assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(saved.toPath()));
		// DeleteAction through the picture's UI adapter
		Ui.sync(() -> {
			assertTrue(adapter.canDelete(pic));
			adapter.delete(editor.getSite(), pic);
			return null;
		});
		// The model drops the picture at once; only the list page's table is awaited below.
		assertEquals(0, tool.getPictures().length);
		Ui.sync(() -> {
			editor.getAction("List View").run();
			return null;
		});
		// The table refreshes after the deletion, so the test waits until it has no rows.
		Ui.waitUntil(() -> Ui.sync(() -> Ui.find(editor.listView.getPartControl().getParent(), Table.class)
				.get(0).getItemCount() == 0));
	}

	@Test
	void pictureChangesReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("picnet");
		// The finally block logs both members off even when an assertion or await fails.
		try {
			ToolTests.Shared<IPictureTool> tools = ToolTests.sharedTool(s, IPictureTool.TEMPLATE, "Album");
			IPictureTool toolA = tools.a(), toolB = tools.b();
			IPicture picA = toolA.addPicture(red);
			// B learns of the picture asynchronously, so its copy is polled for by id.
			await("picture at b", () -> toolB.getPicture(picA.getID()) != null);
			IPicture picB = toolB.getPicture(picA.getID());
			assertArrayEquals(Files.readAllBytes(red.toPath()), picB.getData().readAllBytes());
			picA.setDescription("Red at dusk");
			picA.setName("dusk.png");
			picA.setContent(blue);
			// Checks that all three edits have arrived: the name, the description, an attachment
			// object of b's own, and a size equal to the blue file's length.
			await("changes at b", () -> "dusk.png".equals(picB.getName()) && "Red at dusk".equals(picB.getDescription())
					&& picB.getPictureAttachment() != picA.getPictureAttachment() && picB.getSize() == blue.length());
			assertArrayEquals(Files.readAllBytes(blue.toPath()), picB.getData().readAllBytes());
			toolA.deletePicture(picA);
			await("delete at b", () -> toolB.getPictures().length == 0);
		} finally {
			s.logoff();
		}
	}

	@Test
	void descriptionNameAndPicturesSurviveRestart() throws Exception {
		// A fresh account is signed in so that restarting affects only this workspace.
		IPictureTool tool = newTool(SharedSpace.signIn("picturekeeper"), "Kept pictures");
		IPicture pic = tool.addPicture(red);
		tool.addPicture(blue);
		pic.setDescription("Red at dusk");
		pic.setName("dusk.png");
		// The picture at index 1, blue, is deleted, so only the renamed red one should come back.
		tool.deletePicture(tool.getPictures()[1]);

		// The restarted tool is read back from storage, so each assertion below checks persisted
		// state.
		IPictureTool back = ToolTests.restarted(tool);
		assertEquals(1, back.getPictures().length);
		IPicture kept = back.getPictures()[0];
		assertEquals("dusk.png", kept.getName());
		assertEquals("Red at dusk", kept.getDescription());
		assertArrayEquals(Files.readAllBytes(red.toPath()), kept.getData().readAllBytes());
		ToolTests.logoff(back);
	}
}
