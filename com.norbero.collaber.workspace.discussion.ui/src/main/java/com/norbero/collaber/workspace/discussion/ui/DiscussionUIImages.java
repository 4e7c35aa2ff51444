/*
 * Builds the shared ImageDescriptors for the discussion UI from PNG files in this bundle's icons
 * folder. createIcon finds the bundle by its symbolic name, resolves the icon path inside it with
 * FileLocator and wraps the resulting URL. Each constant is static final, so every icon is located
 * once, when the class is first used.
 */
package com.norbero.collaber.workspace.discussion.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Images used by the discussion UI Plug-in.
 */
public class DiscussionUIImages {

    /**
     * FileLocator replaces the $nl$ segment, so a copy of the icon for the current locale is found
     * before the default one.
     */
    private final static String ICON_PATH = "$nl$/icons/"; //$NON-NLS-1$

    public static ImageDescriptor createIcon(String string) {
        Bundle bundle = Platform
                .getBundle("com.norbero.collaber.workspace.discussion.ui"); //$NON-NLS-1$
        // Passing a null override map makes FileLocator use its default substitutions. If no file
        // matches, it returns null, and createFromURL then gives the missing-image descriptor.
        URL url = FileLocator.find(bundle,
                new Path(ICON_PATH + string), null);
        return ImageDescriptor.createFromURL(url);
    }

    // Tool
    public final static ImageDescriptor DISCUSSION_TOOL = createIcon("discussion_tool.png");//$NON-NLS-1$

    // File
    public final static ImageDescriptor TOPIC = createIcon("file.png");//$NON-NLS-1$

    public final static ImageDescriptor TOPIC_ATTACHMENT = createIcon("topicattach.png");//$NON-NLS-1$
    public final static ImageDescriptor ATTACHMENT = createIcon("attach.png");//$NON-NLS-1$
    public final static ImageDescriptor REPLY = createIcon("response.png");//$NON-NLS-1$
    public final static ImageDescriptor NOTREAD = createIcon("notread.png");//$NON-NLS-1$

    // Toolbar Actions
    public static final ImageDescriptor CLEAR_FILTER = createIcon("clear_filter.png");//$NON-NLS-1$
    public static final ImageDescriptor NEW = createIcon("new.png");//$NON-NLS-1$
    public static final ImageDescriptor SAVE_CLOSE = createIcon("save_close.png");//$NON-NLS-1$
    public static final ImageDescriptor REMOVE = createIcon("remove.png");//$NON-NLS-1$
    public static final ImageDescriptor CANCEL = createIcon("cancel.png");//$NON-NLS-1$
    public static final ImageDescriptor DELETE = createIcon("delete.png");//$NON-NLS-1$
    public static final ImageDescriptor SAVEALL = createIcon("saveall.png");//$NON-NLS-1$
    public static final ImageDescriptor OPEN= createIcon("open.png");//$NON-NLS-1$
    public static final ImageDescriptor EDIT= createIcon("edit.png");//$NON-NLS-1$

}
