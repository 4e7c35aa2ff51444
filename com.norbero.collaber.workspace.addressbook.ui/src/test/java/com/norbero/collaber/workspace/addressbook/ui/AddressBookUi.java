package com.norbero.collaber.workspace.addressbook.ui;

import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** Drives the address book editor for the tests: the tool made as the New Tool wizard does, opened as Open does. */
final class AddressBookUi {
	private AddressBookUi() {
	}

	static IAddressBookTool newTool(IIdentity id, String space, String name) {
		return ToolTests.newTool(id, space, "AddressBookTool", name);
	}

	/**
	 * The platform's adapter manager gives null when no adapter is registered for the object.
	 */
	static ICollaberUIAdapter adapter(Object o) {
		return Platform.getAdapterManager().getAdapter(o, ICollaberUIAdapter.class);
	}

	/** An address as the editor's Save and Close makes it: first, last and full name, company, job title. */
	static IAddress address(IAddressBookTool tool, String first, String last, String company, String job) {
		// The new address is not in the book until addAddress at the end, which also sends it.
		IAddress a = tool.createNewAddress();
		a.setProperty(0, first);
		a.setProperty(1, last);
		// Two spaces, as Save and Close writes the full name; tests compare against that form.
		a.setProperty(2, first + "  " + last);
		a.setProperty(5, company);
		a.setProperty(6, job);
		tool.addAddress(a);
		return a;
	}

	/** A blank picture file, as the photo's Choose... gives it. */
	static File photo() throws Exception {
		File f = File.createTempFile("photo", ".png");
		try (InputStream in = Platform.getBundle("com.norbero.collaber.workspace.addressbook.ui")
				.getEntry("icons/nophoto.png").openStream()) {
			// createTempFile already made the empty file, so the copy must replace it.
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	static void set(Object o, String name, Object value) throws Exception {
		// getDeclaredField sees only fields of the object's own class, not those it inherits;
		// setAccessible lets it write a private one.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Types into a field of the editor's address form. */
	static void type(AddressBookToolEditor editor, String field, String text) throws Exception {
		ToolTests.<Text>field(editor, field).setText(text);
	}

	static void select(AddressBookToolEditor editor, IAddress a) {
		Ui.sync(() -> {
			editor.getSelectionProvider().setSelection(new StructuredSelection(a));
			return null;
		});
	}

	static void search(AddressBookToolEditor editor, String text) throws Exception {
		Composite quick = field(editor, "filterText");
		// The quick filter's first Text is the one typed into.
		Ui.find(quick, Text.class).get(0).setText(text);
	}

	/** The text the details pane shows (name, job title, company). */
	static String details(AddressBookToolEditor editor) throws Exception {
		// Reads the text the details form shows through its private model; this breaks if those
		// private names change.
		Object formText = field(field(editor, "viewControl"), "detailsText");
		Field model = formText.getClass().getDeclaredField("model");
		model.setAccessible(true);
		Object m = model.get(formText);
		Method text = m.getClass().getMethod("getAccessibleText");
		text.setAccessible(true);
		return (String) text.invoke(m);
	}
}
