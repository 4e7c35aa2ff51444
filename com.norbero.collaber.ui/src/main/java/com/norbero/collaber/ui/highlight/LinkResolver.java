package com.norbero.collaber.ui.highlight;

import com.norbero.collaber.ui.widgets.IResolver;

public class LinkResolver implements IResolver {

	@Override
	public Object resolve(String link) {
		link = link.replace("collaber://", "");
		return HighLightManager.getInstance().highLight(link);
	}
}
