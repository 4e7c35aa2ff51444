/*
 * Tests the web links tool through its plain API, without its editor. One account and its default
 * identity are created once for the whole class and logged off after the last test. Each test
 * makes its own workspace from the "StandardWorkspace" template and adds a tool from the
 * "WebLinksTool" template. The first two tests check what a single member sees, both live and
 * after the tool is read back. The last test uses a two-member SharedSpace to check that adds and
 * deletes travel between members.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.reloaded;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;
import com.norbero.collaber.workspace.weblinks.IWebLinksToolListener;

/** Web links through the calls the scripts make, in a tool made as the New Tool wizard does; two members share it. */
@Tag("osgi")
class WebLinksTest {
	/**
	 * Set by signIn before any test runs. Every test uses it through newTool.
	 */
	static IAccount acc;
	static IIdentity id;

	@BeforeAll
	static void signIn() throws Exception {
		acc = CollaberPlugin.getCollaber().createAccount("wlsolo", "wlsolo-pass12", "wlsolo@mail.example",
				"relay.relay-vendor.example");
		acc.setActivated(true); // the test's own call: activation is a licence check
		id = acc.getDefaultIdentity();
	}

	@AfterAll
	static void logoff() {
		CollaberPlugin.getCollaber().logoff(acc);
	}

	/**
	 * Both casts depend on the two templates producing a workspace and a web links tool.
	 */
	static IWebLinksTool newTool(String space) {
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				space, "");
		return (IWebLinksTool) ws.createTool(ws.getToolTemplate("WebLinksTool"), "Links");
	}

	/**
	 * Follows the order of getLinks. Because getLinks omits hidden links, they never show up here.
	 */
	static List<String> urls(IWebLinksTool tool) {
		return Arrays.stream(tool.getLinks()).map(IWebLink::getUrl).toList();
	}

	@Test
	void linkAddedAndDeletedIsKept() {
		IWebLinksTool tool = newTool("wl add space");
		IWebLink link = tool.createWeblink("Example", "http://www.example.org/");
		tool.createWeblink("Same address", "http://www.example.org/"); // refused: that address is there
		// The checks below run against the copy read back. One URL, the first title and the
		// original id show that the duplicate address was refused and that the id survives
		// storage.
		IWebLinksTool kept = reloaded(tool);
		assertEquals(List.of("http://www.example.org/"), urls(kept));
		assertEquals("Example", kept.getLinks()[0].getTitle());
		assertEquals(link.getId(), kept.getLinks()[0].getId());
		kept.deleteLink(kept.getLinks()[0]);
		// A delete on the read-back copy also holds after it is read back again.
		assertEquals(List.of(), urls(reloaded(kept)));
	}

	@Test
	void hiddenLinkLeavesTheListAndCanBeDeleted() {
		IWebLinksTool tool = newTool("wl hide space");
		tool.createWeblink("A", "http://a.example/");
		IWebLink b = tool.createWeblink("B", "http://b.example/");
		// Records the listener calls in the order they arrive.
		List<String> events = new ArrayList<>();
		tool.addWebLinksListener(new IWebLinksToolListener() {
			public void linkAdded(IWebLink l, IContact c) {
				events.add("added " + l.getTitle());
			}

			public void linkDeleted(IWebLink l, IContact c) {
				events.add("deleted " + l.getTitle());
			}

			public void linkChanged(IWebLink l, IContact c) {
			}

			public void naviateLocationChanges(String url, IContact c) {
			}
		});
		// Hiding a link from this member is reported to listeners as a delete, and getLinks drops
		// it. Unhiding is reported as an add, so events ends as ["deleted B", "added B"].
		b.hideFromMe(true);
		assertEquals(List.of("deleted B"), events);
		assertEquals(List.of("http://a.example/"), urls(tool));
		b.hideFromMe(false);
		assertEquals(List.of("deleted B", "added B"), events);
		b.hideFromMe(true);
		// A link that is hidden can still be deleted. Only A is left, both live and after the tool
		// is read back.
		tool.deleteLink(b);
		assertEquals(List.of("http://a.example/"), urls(tool));
		assertEquals(List.of("http://a.example/"), urls(reloaded(tool)));
	}

	@Test
	void linksAddedAndDeletedReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("wlnet");
		try {
			ToolTests.Shared<IWebLinksTool> tools = ToolTests.sharedTool(s, "WebLinksTool", "Links");
			// The two members each hold their own copy of the one shared tool.
			IWebLinksTool a = tools.a(), b = tools.b(); // b's once the tool is stored at b
			IWebLink news = a.createWeblink("News", "http://news.example/");
			// Polls until b's copy lists the link that a created.
			await("link at b", () -> urls(b).equals(List.of("http://news.example/")));
			assertEquals("News", b.getLinks()[0].getTitle());
			b.createWeblink("Shop", "http://shop.example/"); // participants may add links
			await("b's link at a", () -> urls(a).contains("http://shop.example/"));
			// A java.util.concurrent list, which lets the listener add to it while await reads it
			// from another thread.
			List<String> deleted = new CopyOnWriteArrayList<>(); // told once the delete is stored at b
			b.addWebLinksListener(new IWebLinksToolListener() {
				public void linkAdded(IWebLink l, IContact c) {
				}

				public void linkDeleted(IWebLink l, IContact c) {
					deleted.add(l.getUrl());
				}

				public void linkChanged(IWebLink l, IContact c) {
				}

				public void naviateLocationChanges(String url, IContact c) {
				}
			});
			a.deleteLink(news);
			await("delete at b", () -> deleted.contains("http://news.example/"));
			// Once the delete has reached b, only b's own link is left there, and the copy read
			// back agrees.
			assertEquals(List.of("http://shop.example/"), urls(b));
			IWebLinksTool kept = ToolTests.reloaded(b);
			assertEquals(List.of("http://shop.example/"), urls(kept));
		} finally {
			// Runs in finally, so both members are logged off even when an assertion or an await
			// fails.
			s.logoff();
		}
	}
}
