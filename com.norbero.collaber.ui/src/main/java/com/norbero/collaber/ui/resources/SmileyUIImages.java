/*
 * Holds descriptors for 65 smiley images, IMAGE_01 to IMAGE_65, each read from the .gif with the
 * matching number. Unlike CollaberUiImages, the files come from the viewer folder of another
 * bundle, named inside createIcon. All fields are static but not final, and they are filled in
 * field order when the class is first used, so the first reference resolves all 65 files.
 */
package com.norbero.collaber.ui.resources;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class SmileyUIImages {

	/**
	 * $nl$ lets FileLocator try that bundle's locale-specific folders before the plain viewer
	 * folder.
	 */
	private static final String ICON_PATH = "$nl$/viewer/";

	/**
	 * Looks up the bundle by its id on every call, which happens 65 times during class
	 * initialization. If the file is not found, FileLocator returns null, and createFromURL then
	 * gives the missing-image descriptor.
	 */
	public static ImageDescriptor createIcon(String path) {
		String bundleId="de.spiritlink.richhtml4eclipse";
		return ImageDescriptor.createFromURL(FileLocator.find(Platform.getBundle(bundleId), new Path(ICON_PATH + path), null));
	}


	/**
	 * The number is zero-padded to two digits in both the field name and the file name, so
	 * IMAGE_07 reads 07.gif and IMAGE_42 reads 42.gif. A new IMAGE_66 would need a file named
	 * 66.gif in the same folder.
	 */
	public static ImageDescriptor IMAGE_01 = createIcon("01.gif");

	public static ImageDescriptor IMAGE_02 = createIcon("02.gif");

	public static ImageDescriptor IMAGE_03 = createIcon("03.gif");

	public static ImageDescriptor IMAGE_04 = createIcon("04.gif");
	
	public static ImageDescriptor IMAGE_05 = createIcon("05.gif");

	public static ImageDescriptor IMAGE_06 = createIcon("06.gif");

	public static ImageDescriptor IMAGE_07 = createIcon("07.gif");

	public static ImageDescriptor IMAGE_08 = createIcon("08.gif");
	public static ImageDescriptor IMAGE_09 = createIcon("09.gif");

	public static ImageDescriptor IMAGE_10 = createIcon("10.gif");

	public static ImageDescriptor IMAGE_11 = createIcon("11.gif");

	public static ImageDescriptor IMAGE_12 = createIcon("12.gif");
	
	public static ImageDescriptor IMAGE_13 = createIcon("13.gif");

	public static ImageDescriptor IMAGE_14 = createIcon("14.gif");

	public static ImageDescriptor IMAGE_15 = createIcon("15.gif");

	public static ImageDescriptor IMAGE_16 = createIcon("16.gif");
	public static ImageDescriptor IMAGE_17 = createIcon("17.gif");

	public static ImageDescriptor IMAGE_18 = createIcon("18.gif");

	public static ImageDescriptor IMAGE_19= createIcon("19.gif");

	public static ImageDescriptor IMAGE_20 = createIcon("20.gif");
	public static ImageDescriptor IMAGE_21 = createIcon("21.gif");

	public static ImageDescriptor IMAGE_22 = createIcon("22.gif");

	public static ImageDescriptor IMAGE_23 = createIcon("23.gif");

	public static ImageDescriptor IMAGE_24 = createIcon("24.gif");
	public static ImageDescriptor IMAGE_25 = createIcon("25.gif");
	public static ImageDescriptor IMAGE_26 = createIcon("26.gif");

	public static ImageDescriptor IMAGE_27 = createIcon("27.gif");

	public static ImageDescriptor IMAGE_28 = createIcon("28.gif");

	public static ImageDescriptor IMAGE_29 = createIcon("29.gif");
	public static ImageDescriptor IMAGE_30 = createIcon("30.gif");
	public static ImageDescriptor IMAGE_31 = createIcon("31.gif");

	public static ImageDescriptor IMAGE_32 = createIcon("32.gif");

	public static ImageDescriptor IMAGE_33 = createIcon("33.gif");

	public static ImageDescriptor IMAGE_34 = createIcon("34.gif");
	public static ImageDescriptor IMAGE_35 = createIcon("35.gif");
	public static ImageDescriptor IMAGE_36 = createIcon("36.gif");

	public static ImageDescriptor IMAGE_37 = createIcon("37.gif");

	public static ImageDescriptor IMAGE_38 = createIcon("38.gif");

	public static ImageDescriptor IMAGE_39 = createIcon("39.gif");
	public static ImageDescriptor IMAGE_40 = createIcon("40.gif");
	public static ImageDescriptor IMAGE_41 = createIcon("41.gif");

	public static ImageDescriptor IMAGE_42 = createIcon("42.gif");

	public static ImageDescriptor IMAGE_43 = createIcon("43.gif");

	public static ImageDescriptor IMAGE_44 = createIcon("44.gif");
	public static ImageDescriptor IMAGE_45 = createIcon("45.gif");
	public static ImageDescriptor IMAGE_46 = createIcon("46.gif");

	public static ImageDescriptor IMAGE_47 = createIcon("47.gif");

	public static ImageDescriptor IMAGE_48 = createIcon("48.gif");

	public static ImageDescriptor IMAGE_49= createIcon("49.gif");
	
	public static ImageDescriptor IMAGE_50 = createIcon("50.gif");
	public static ImageDescriptor IMAGE_51 = createIcon("51.gif");

	public static ImageDescriptor IMAGE_52 = createIcon("52.gif");

	public static ImageDescriptor IMAGE_53 = createIcon("53.gif");

	public static ImageDescriptor IMAGE_54= createIcon("54.gif");
	public static ImageDescriptor IMAGE_55 = createIcon("55.gif");
	public static ImageDescriptor IMAGE_56 = createIcon("56.gif");

	public static ImageDescriptor IMAGE_57 = createIcon("57.gif");
	public static ImageDescriptor IMAGE_58 = createIcon("58.gif");
	public static ImageDescriptor IMAGE_59= createIcon("59.gif");
	
	public static ImageDescriptor IMAGE_60 = createIcon("60.gif");
	public static ImageDescriptor IMAGE_61 = createIcon("61.gif");

	public static ImageDescriptor IMAGE_62 = createIcon("62.gif");

	public static ImageDescriptor IMAGE_63 = createIcon("63.gif");

	public static ImageDescriptor IMAGE_64= createIcon("64.gif");
	/**
	 * Last entry. The numbers run from 01 to 65 with no gaps.
	 */
	public static ImageDescriptor IMAGE_65 = createIcon("65.gif");
}
