/*
 * Checks a TagFilter attached straight to a web links tool, outside any view. An account is
 * created and a workspace gets two links, with only News tagged. The filter's first group must
 * then list just that tag, and selecting it must pass News and reject Shop. Logoff sits in
 * finally, so a failed assertion still signs the account off.
 */
package com.norbero.collaber.workspace.toolfilter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

/**
 * A web links tool's links reach the tag filter attached to the tool, as the Filter view attaches it for the tool's
 * editor.
 */
@Tag("osgi")
class WebLinksTagFilterTest {

	@Test
	void tagFilterShowsTheLinksOfTheSelectedTag() throws Exception {
		IAccount acc = CollaberPlugin.getCollaber().createAccount("wltag", "wltag-pass12", "wltag@mail.example",
				"relay.relay-vendor.example");
		acc.setActivated(true); // the test's own call: activation is a licence check
		try {
			IIdentity id = acc.getDefaultIdentity();
			IWorkSpace ws = (IWorkSpace) id.createSpace(
					CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "wl tag space", "");
			IWebLinksTool tool = (IWebLinksTool) ws.createTool(ws.getToolTemplate("WebLinksTool"), "Links");
			IWebLink news = tool.createWeblink("News", "http://news.example/");
			IWebLink shop = tool.createWeblink("Shop", "http://shop.example/");
			news.setTags(new String[] { "daily" });
			TagFilter filter = new TagFilter();
			// Attaching fills the filter's groups from the tool's links, as getElements then
			// shows.
			filter.attach(tool);
			Object[] tags = ((ElementGroup<?>) filter.getElements()[0]).toArray();
			// Shop has no tags, so the first group holds only "daily".
			assertArrayEquals(new String[] { "daily" }, Arrays.stream(tags).map(Object::toString).toArray());
			filter.setSelection(new StructuredSelection(tags[0]));
			// The test passes null for both the viewer and the parent element.
			assertTrue(filter.select(null, null, news));
			assertFalse(filter.select(null, null, shop));
			filter.dettach();
		} finally {
			CollaberPlugin.getCollaber().logoff(acc);
		}
	}
}
