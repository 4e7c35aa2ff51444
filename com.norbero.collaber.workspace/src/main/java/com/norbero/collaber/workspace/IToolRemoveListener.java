/*
 * Callback told which tool was removed and by which member.
 */
package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IMember;

public interface IToolRemoveListener {

	void toolRemoved(ITool tool, IMember by);

}
