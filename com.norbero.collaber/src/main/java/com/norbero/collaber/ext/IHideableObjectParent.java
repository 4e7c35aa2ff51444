/*
 * Receives hide and show notices for child objects, each flagged as local or not, and holds a
 * show-hidden setting.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IHideableObject;

public interface IHideableObjectParent {

	void objectHidden(IHideableObject object, boolean fromLocal);

	void objectVisible(IHideableObject object, boolean fromLocal);

	void setShowHiddenObjects(boolean refresh);

	boolean getShowHiddenObjects();
}
