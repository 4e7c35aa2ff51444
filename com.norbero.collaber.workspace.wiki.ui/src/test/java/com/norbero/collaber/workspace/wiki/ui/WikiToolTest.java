package com.norbero.collaber.workspace.wiki.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.CButton;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

/**
 * The wiki's jobs from the program's start: the tool is made as the New Tool wizard makes it, opened through
 * its UI adapter, and driven through the wiki editor: its buttons, its edit form and the links in its pages.
 */
@Tag("osgi")
class WikiToolTest {

	/** A workspace with a wiki, as the New Workspace and New Tool wizards make them. */
	static IWikiTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, IWikiTool.TEMPLATE, "Wiki");
	}

	/** The page viewer of the editor (its controls hang below the viewer's sash). */
	static HTMLViewer viewer(WikiEditor editor) throws Exception {
		return ToolTests.field(editor, "pageViewer");
	}

	static Composite body(WikiEditor editor) throws Exception {
		return viewer(editor).getParent().getParent().getParent().getParent();
	}

	/** Follows a link in the shown page as a click in the browser does. */
	static void follow(WikiEditor editor, String link) throws Exception {
		Ui.sync(() -> {
			HTMLViewer v = viewer(editor);
			LocationEvent e = new LocationEvent(v.getBrowser());
			e.location = link;
			e.doit = true;
			v.changing(e);
			return null;
		});
	}

	/** Fills the edit form (unless html is null) and presses Save and Close, answering the revision note if asked. */
	static void fillAndSave(WikiEditor editor, String html, String revisionNote) throws Exception {
		if (html != null) {
			Ui.sync(() -> {
				Ui.find(body(editor), HTMLEditor.class).get(0).setHTML(html);
				return null;
			});
		}
		// the composer is a browser page: its content shows once the page has loaded
		Ui.waitUntil(() -> Ui.sync(() -> Ui.find(body(editor), HTMLEditor.class).get(0).getHTML().length() > 0));
		Ui.async(() -> {
			try {
				Ui.click(body(editor), "Save and Close");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		if (revisionNote != null) {
			ToolTests.answer("Revisions", revisionNote);
		}
	}

	static void clickTip(WikiEditor editor, String tooltip) throws Exception {
		Ui.sync(() -> {
			for (Button b : Ui.find(body(editor), Button.class)) {
				if (tooltip.equals(b.getToolTipText())) {
					b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					return null;
				}
			}
			throw new AssertionError("no button " + tooltip);
		});
	}

	@Test
	void createLinkedPagesFollowAndDelete() throws Exception {
		IWikiTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Wiki linked");
		WikiEditor editor = ToolTests.open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, WikiEditorActionBarContributor.class);
		IWikiPage home = tool.getHomePage();
		assertEquals("/Home", home.getPath());
		// Edit the home page: the Wiki button's dialog links a page not written yet, under Home
		Ui.sync(() -> Ui.click(body(editor), "Edit"));
		CButton wiki = Ui.sync(() -> Ui.find(body(editor), CButton.class).stream().filter(b -> "Wiki".equals(b.getText()))
				.findFirst().orElseThrow());
		Ui.async(() -> {
			Event press = new Event();
			press.button = 1;
			wiki.notifyListeners(SWT.MouseDown, press);
			wiki.notifyListeners(SWT.MouseUp, press);
		});
		Shell link = Ui.waitForShell("Create Link");
		Ui.sync(() -> {
			Ui.fields(link).get(0).setText("Setup");
			Tree pages = Ui.find(link, Tree.class).get(0);
			pages.setSelection(pages.getItem(0));
			return Ui.click(link, "OK");
		});
		fillAndSave(editor, null, "link added");
		Ui.waitUntil(() -> home.getData().contains("wiki:///Home/Setup"));

		// following the link to a missing page opens the form to write it
		follow(editor, "wiki:///Home/Setup");
		assertEquals("Setup", Ui.sync(() -> Ui.find(body(editor), Text.class).get(0).getText()));
		fillAndSave(editor, "<p>Install it. Back <a href=\"wiki:///Home\">home</a></p>", null);
		Ui.waitUntil(() -> tool.getWikiPage("/Home/Setup") != null);
		IWikiPage setup = tool.getWikiPage("/Home/Setup");
		assertEquals(home, setup.getParentPage());
		assertArrayEquals(new IWikiPage[] { setup }, home.getChildren());
		assertTrue(setup.getData().contains("Install it."), setup.getData());
		assertEquals(setup, Ui.sync(() -> editor.getSelectedPage()));

		// links between existing pages navigate
		follow(editor, "wiki:///Home");
		assertEquals(home, Ui.sync(() -> editor.getSelectedPage()));
		follow(editor, "wiki:///Home/Setup");
		assertEquals(setup, Ui.sync(() -> editor.getSelectedPage()));

		// the Delete button deletes the page shown and goes to its parent
		clickTip(editor, "Delete this page");
		assertNull(tool.getWikiPage("/Home/Setup"));
		assertEquals(0, home.getChildren().length);
		assertEquals(home, Ui.sync(() -> editor.getSelectedPage()));
	}

	@Test
	void revisionsAreShownAndOneIsReverted() throws Exception {
		IWikiTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Wiki revised");
		WikiEditor editor = ToolTests.open(tool);
		IWikiPage home = tool.getHomePage();
		Ui.sync(() -> Ui.click(body(editor), "Edit"));
		fillAndSave(editor, "<p>two</p>", "second");
		Ui.waitUntil(() -> home.getData().contains("two"));
		Ui.sync(() -> Ui.click(body(editor), "Edit"));
		fillAndSave(editor, "<p>three</p>", "third");
		Ui.waitUntil(() -> home.getData().contains("three"));
		assertEquals(2, home.getRevisions().length);
		assertEquals("second", home.getRevisions()[1].getRevisionNote());
		assertTrue(home.getRevisions()[1].getData().contains("two"));

		// the Revisions pane lists them; Revert the first with a note
		Ui.sync(() -> {
			Table table = Ui.find(Ui.find(body(editor), RevisionsComposite.class).get(0), Table.class).get(0);
			assertEquals(2, table.getItemCount());
			table.select(0);
			return null;
		});
		Ui.async(() -> {
			try {
				Ui.click(body(editor), "Revert");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ToolTests.answer("Revisions", "back to one");
		Ui.waitUntil(() -> home.getData().isEmpty());
		assertEquals(3, home.getRevisions().length);
		assertEquals("third", home.getRevisions()[2].getRevisionNote());
	}

	@Test
	void deletingTheToolClosesItsEditor() throws Exception {
		IWikiTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Wiki removed");
		ToolTests.deleteTool(tool, ToolTests.open(tool));
	}

	@Test
	void pagesAndRevisionsSurviveRestart() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		IWikiTool tool = newTool(SharedSpace.signIn("wikikeeper"), "Kept wiki");
		IWikiPage setup = tool.createWikiPage(tool.getHomePage(), "Setup", "<p>one</p>");
		setup.setContentData("<p>two</p>");
		setup.save("changed");

		IWikiTool back = ToolTests.restarted(tool);
		IWikiPage kept = back.getWikiPage("/Home/Setup");
		assertEquals(back.getHomePage(), kept.getParentPage());
		assertEquals("<p>two</p>", kept.getData());
		assertEquals(1, kept.getRevisions().length);
		assertEquals("<p>one</p>", kept.getRevisions()[0].getData());
		ToolTests.logoff(back);
	}

	@Test
	void pagesReachTheOtherMember() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("wikipair");
		ToolTests.Shared<IWikiTool> tools = ToolTests.sharedTool(s, IWikiTool.TEMPLATE, "Team wiki");
		IWikiTool toolA = tools.a(), toolB = tools.b();
		// as the edit form's Save and Close does for a new page and for a change
		IWikiPage page = toolA.createWikiPage(toolA.getHomePage(), "Team", "<p>one</p>");
		SharedSpace.await("page at b", () -> toolB.getWikiPage("/Home/Team") != null);
		IWikiPage pageB = toolB.getWikiPage("/Home/Team");
		assertEquals("<p>one</p>", pageB.getData());
		page.setContentData("<p>two</p>");
		page.save("second");
		SharedSpace.await("change at b", () -> "<p>two</p>".equals(pageB.getData()));
		page.revertTo(page.getRevisions()[0], "back");
		SharedSpace.await("revert at b", () -> "<p>one</p>".equals(pageB.getData()));
		assertEquals("second", page.getRevisions()[1].getRevisionNote());
		assertEquals("second", pageB.getRevisions()[1].getRevisionNote());
		// a tool-level command: the rename reaches b
		toolA.setName("Renamed wiki");
		SharedSpace.await("rename at b", () -> "Renamed wiki".equals(toolB.getName()));
		toolA.deleteWikiPages(page);
		SharedSpace.await("page deleted at b", () -> toolB.getWikiPage("/Home/Team") == null);
		// a deletes the tool: b's open editor closes
		ToolTests.deleteTool(toolA, ToolTests.open(toolB));
		s.logoff();
	}

	@Test
	void participantsDeletionOfAnotherMembersPageIsNotTaken() throws Exception {
		Ui.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("wikiguard");
		ToolTests.Shared<IWikiTool> tools = ToolTests.sharedTool(s, IWikiTool.TEMPLATE, "Guarded wiki");
		IWikiTool toolA = tools.a(), toolB = tools.b();
		toolA.createWikiPage(toolA.getHomePage(), "Rules", "<p>a's page</p>");
		SharedSpace.await("page at b", () -> toolB.getWikiPage("/Home/Rules") != null);
		// b, a participant, may delete only its own pages; its deletion of a's page reaches a, then its new page
		toolB.deleteWikiPages(toolB.getWikiPage("/Home/Rules"));
		toolB.createWikiPage(toolB.getHomePage(), "Notes", "<p>b's page</p>");
		SharedSpace.await("b's page at a", () -> toolA.getWikiPage("/Home/Notes") != null);
		assertNotNull(toolA.getWikiPage("/Home/Rules"));
		s.logoff();
	}
}
