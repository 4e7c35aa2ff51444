/*
 * Checks that a workspace's tool list and tool count leave out tools hidden from the local
 * identity, and that showing hidden objects brings them back. Each test signs in a fresh account
 * and logs it off in a finally block, whether or not an assertion fails.
 */
package com.norbero.collaber.workspace.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

/** Rules of a workspace the start page and property page rest on. */
@Tag("osgi")
class WorkSpaceTest {

	@Test
	void toolHiddenFromMeIsNeitherListedNorCounted() throws Exception {
		// The name must be unique to this test, since signIn creates a new account under it.
		IIdentity id = SharedSpace.signIn("wshide");
		try {
			IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
					"hide space", "");
			ws.createTool(ws.getToolTemplate("NotepadTool"), "Shown");
			ITool hidden = ws.createTool(ws.getToolTemplate("NotepadTool"), "Hidden");
			// Two tools now exist, and this one is hidden only from the local identity.
			hidden.hideFromMe(true);
			// The list and the count must agree: both leave out the tool hidden from me.
			assertEquals(1, ws.getTools().length);
			assertEquals(1, ws.getToolCount());
			((IHideableObjectParent) ws).setShowHiddenObjects(true); // "show hidden objects"
			// With hidden objects shown, the hidden tool returns to both the list and the count.
			assertEquals(2, ws.getTools().length);
			assertEquals(2, ws.getToolCount());
		} finally {
			CollaberPlugin.getCollaber().logoff(id.getAccount());
		}
	}

	@Test
	void toolHiddenForEveryoneAndFromMeIsListedOnce() throws Exception {
		IIdentity id = SharedSpace.signIn("wsboth");
		try {
			IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
					"both space", "");
			ws.createTool(ws.getToolTemplate("NotepadTool"), "Shown");
			ITool both = ws.createTool(ws.getToolTemplate("NotepadTool"), "Both");
			// The same tool is hidden twice: from our own space member and from me.
			both.hideFrom(((ISpace) ws).getIdentityMember());
			both.hideFromMe(true);
			// The expected value is 1 and not 0, so the tool hidden both ways is left out only
			// once and the shown tool still counts.
			assertEquals(1, ws.getTools().length);
			assertEquals(1, ws.getToolCount());
		} finally {
			CollaberPlugin.getCollaber().logoff(id.getAccount());
		}
	}
}
