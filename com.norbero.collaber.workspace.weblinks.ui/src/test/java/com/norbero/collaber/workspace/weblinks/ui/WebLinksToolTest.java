package com.norbero.collaber.workspace.weblinks.ui;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.StartPageEditor;
import com.norbero.collaber.workspace.ui.tests.ToolTests;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

/**
 * The web links tool as two members use it from the program: each opens it from the space's start page, a adds a
 * link through the editor and tags it from the list's context menu, b's open editor lists it, and b's Filter view
 * selects it by its tag.
 */
@Tag("osgi")
class WebLinksToolTest {

	/** The tool's row on its space's start page, selected, then Open: the editor that opened. */
	static WebLinksToolEditor openFromStartPage(IWebLinksTool tool) throws Exception {
		StartPageEditor start = ToolTests.startPage(tool.getSpace());
		TableViewer tools = Ui.sync(() -> (TableViewer) start.getSelectionProvider());
		TableItem row = Ui.sync(() -> (TableItem) tools.testFindItem(tool));
		// The start page row shows the tool name in column 0 and the creator's alias in column 1.
		assertEquals(List.of(tool.getName(), tool.getCreator().getAlaise()),
				Ui.sync(() -> List.of(row.getText(0), row.getText(1))));
		return Ui.sync(() -> {
			tools.setSelection(new StructuredSelection(tool));
			// Open is looked up on the composite that holds the table.
			Ui.click(tools.getTable().getParent(), "Open");
			// The editor that Open opened or brought to the front is the page's active editor.
			return (WebLinksToolEditor) start.getSite().getPage().getActiveEditor();
		});
	}

	/** The editor's list as shown: "title [tags]" a row. */
	static List<String> rows(WebLinksToolEditor editor) {
		// Column 0 is the title and column 2 the tags, so an untagged link reads "News []" and a
		// tagged one reads "News [daily]".
		return Ui.sync(() -> Arrays.stream(((TableViewer) editor.getSelectionProvider()).getTable().getItems())
				.map(r -> r.getText(0) + " [" + r.getText(2) + "]").toList());
	}

	@Test
	void linkTaggedAtAIsListedAtBAndSelectedByItsTag() throws Exception {
		ToolTests.launchPad(); // the program runs, as for the user
		SharedSpace s = SharedSpace.create("wlui");
		try {
			ToolTests.Shared<IWebLinksTool> tools = ToolTests.sharedTool(s, "WebLinksTool", "Links");
			// b already has one link before either editor opens, so b's list later holds two rows.
			tools.b().createWeblink("Shop", "http://shop.example/");
			WebLinksToolEditor atB = openFromStartPage(tools.b());
			WebLinksToolEditor atA = openFromStartPage(tools.a());

			// a: Add Link..., its dialog; then Add Tag... from the list's context menu
			Ui.async(() -> atA.getAction("Add Link").run());
			Shell add = Ui.waitForShell("Add Link");
			Ui.sync(() -> {
				List<Text> fields = Ui.find(add, Text.class);
				fields.get(0).setText("News");
				fields.get(1).setText("http://news.example/");
				return Ui.click(add, "OK");
			});
			Ui.waitUntil(() -> rows(atA).contains("News []"));
			// The model object is read back from the tool so the viewer can be selected by it.
			IWebLink news = Arrays.stream(tools.a().getLinks()).filter(l -> l.getTitle().equals("News")).findFirst()
					.get();
			Menu menu = Ui.sync(() -> {
				atA.getSelectionProvider().setSelection(new StructuredSelection(news));
				return ((TableViewer) atA.getSelectionProvider()).getTable().getMenu();
			});
			// This runs asynchronously for the same reason as Add Link, since the Tags dialog
			// blocks.
			Ui.async(() -> Ui.choose(menu, "Add Tag..."));
			Shell tag = Ui.waitForShell("Tags");
			Ui.sync(() -> {
				Ui.find(tag, Text.class).get(0).setText("daily");
				Ui.click(tag, "Add");
				return Ui.click(tag, "OK");
			});
			Ui.waitUntil(() -> rows(atA).contains("News [daily]"));

			// b's open editor lists the link with its tag, next to b's own
			await("tagged link at b", () -> Arrays.stream(tools.b().getLinks())
					.anyMatch(l -> l.getTitle().equals("News") && l.getTags() != null));
			// Two rows means b's own Shop and a's News.
			Ui.waitUntil(() -> rows(atB).size() == 2 && rows(atB).contains("News [daily]"));

			// b's Filter view: the tag selects the link
			Ui.sync(() -> {
				IWorkbenchPage page = atB.getSite().getPage();
				// b's editor is made active before the Filter view is shown.
				page.activate(atB);
				IViewPart filter = page.showView("com.norbero.collaber.ui.views.EditorContentFilterView");
				TreeViewer tree = (TreeViewer) filter.getSite().getSelectionProvider();
				tree.expandAll();
				// Tags sit one level below the top-level items, so the search looks through the
				// children of each top item.
				TreeItem daily = Arrays.stream(tree.getTree().getItems()).flatMap(g -> Arrays.stream(g.getItems()))
						.filter(t -> t.getText().equals("daily")).findFirst().get();
				tree.setSelection(new StructuredSelection(daily.getData()));
				return null;
			});
			// With daily selected, the untagged Shop is filtered out and only News remains.
			assertEquals(List.of("News [daily]"), rows(atB));
		} finally {
			// Logging off in finally keeps a failed step from leaving the session open.
			s.logoff();
		}
	}
}
