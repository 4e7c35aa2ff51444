/*
 * Holds the calendar plug-in's icon descriptors, each loaded once when the class initialises, from
 * the icons folder of the bundle. Events and tools share the same image.
 */
package com.norbero.collaber.workspace.calendar.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * <pre>
 * Calendar Image store
 * </pre>
 */
public class CalendarUIImages {

    /**
     * The $nl$ segment lets FileLocator pick a locale-specific copy of an icon when one exists.
     */
    private static final String ICON_PATH = "$nl$/icons/";

    public static ImageDescriptor createIcon(String path) {
        return ImageDescriptor.createFromURL(FileLocator.find(Platform
                .getBundle("com.norbero.collaber.workspace.calendar.ui"),
                new Path(ICON_PATH + path), null));

    }

    public final static ImageDescriptor CALENDAR_EVENT = createIcon("calendar_tool.png");

    public final static ImageDescriptor CALENDAR_TOOL = createIcon("calendar_tool.png");

    public final static ImageDescriptor CALENDAR_OK = createIcon("ok.png");

    public final static ImageDescriptor CALENDAR_CANCEL = createIcon("cancel.png");

}
