package com.norbero.collaber.workspace.database.ui;

import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Scriptable;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The database tool's jobs from the program's start: the tool is made as the New Tool wizard makes
 * it, opened through its UI adapter, and its tables and records changed as the editor's dialogs do.
 */
@Tag("osgi")
class DatabaseToolTest {

	@BeforeAll
	static void program() throws Exception {
		Ui.launchPad();
	}

	static IDatabaseTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, IDatabaseTool.TEMPLATE, "Database");
	}

	static ITable table(IDatabaseTool tool, String name, int records) {
		ITable table = tool.createTable(name, "about " + name, new String[] { "Name", "Phone" });
		for (int i = 0; i < records; i++) {
			table.createRecord(new String[] { name + i, "555-" + i });
		}
		return table;
	}

	@Test
	void registeredToolOpensInItsEditorAndRestoresItsInput() throws Exception {
		IDatabaseTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Database registered");
		assertTrue(tool.getAdapter(Scriptable.class) instanceof DatabaseToolElement);
		DatabaseToolEditor editor = ToolTests.open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, com.norbero.collaber.ui.BasicCollaberEditorActionContribuer.class);
	}

	@Test
	void tablesColumnsAndRecordsChangedAsTheDialogsDoAreKeptAfterSigningInAgain() throws Exception {
		String name = "dbkeep";
		IAccount acc = CollaberPlugin.getCollaber().createAccount(name, name + "-pass12", name + "@mail.example",
				"relay.relay-vendor.example");
		acc.setActivated(true);
		IDatabaseTool tool = newTool(acc.getDefaultIdentity(), "Database kept");
		// NewTableDialog creates the table; AddRecordDialog adds and edits records, an empty cell included
		ITable table = tool.createTable("Contacts", "people", new String[] { "Name", "Phone", "Mail" });
		ITableRecord ann = table.createRecord(new String[] { "Ann", "", "ann@mail.example" });
		ITableRecord bob = table.createRecord(new String[] { "Bob", "555", "bob@mail.example" });
		ITableRecord cid = table.createRecord(new String[] { "Cid", "556", "cid@mail.example" });
		table.updateRecord(bob, new String[] { "Bob", "557", "bob@mail.example" });
		table.deleteRecord(cid);
		// NewTableDialog in edit mode replays the changes when OK is pressed
		table.setName("People");
		table.setDescription("friends");
		table.addColumn("City");
		table.removeColumn("Phone");
		table.renameColumn("Mail", "Email");
		tool.deleteTable(table(tool, "Scratch", 1));
		String spaceId = tool.getSpace().getID(), toolId = tool.getID();
		CollaberPlugin.getCollaber().logoff(acc);

		IAccount again = CollaberPlugin.getCollaber().login(name, name + "-pass12");
		try {
			IDatabaseTool kept = (IDatabaseTool) ((IWorkSpace) again.getDefaultIdentity().getSpace(spaceId)).getTool(toolId);
			assertEquals(1, kept.getTables().length);
			ITable people = kept.getTables()[0];
			assertEquals("People", people.getName());
			assertEquals("friends", people.getDescription());
			assertArrayEquals(new String[] { "Name", "Email", "City" }, people.getColumnNames());
			assertEquals(2, people.getRecordCount());
			String[][] values = Arrays.stream(people.getRecords()).map(ITableRecord::getValues).sorted((x, y) -> x[0].compareTo(y[0]))
					.toArray(String[][]::new);
			assertArrayEquals(new String[] { "Ann", "ann@mail.example", "" }, values[0]);
			assertArrayEquals(new String[] { "Bob", "bob@mail.example", "" }, values[1]);
			assertEquals(ann.getId(), Arrays.stream(people.getRecords()).filter(r -> r.getValues()[0].equals("Ann"))
					.findFirst().get().getId());
		} finally {
			CollaberPlugin.getCollaber().logoff(again);
		}
	}

	@Test
	void valuesAndColumnNamesWithCommasKeepTheirColumnsAfterSigningInAgain() throws Exception {
		IDatabaseTool tool = newTool(SharedSpace.signIn("dbcomma"), "Database with commas");
		ITable table = tool.createTable("Addresses", "where", new String[] { "Name", "Street", "City, 100%" });
		ITableRecord ann = table.createRecord(new String[] { "Ann", "1, Main Street", "Bath" });
		table.updateRecord(ann, new String[] { "Ann", "2, Main Street", "Bath, 100%" });
		table.createRecord(new String[] { "Bob", "3, Side Street", "York" });
		table.addColumn("Zip, code");
		IDatabaseTool back = ToolTests.restarted(tool);
		assertArrayEquals(new String[] { "Name", "Street", "City, 100%", "Zip, code" },
				back.getTable(table.getID()).getColumnNames());
		String[][] values = Arrays.stream(back.getTable(table.getID()).getRecords()).map(ITableRecord::getValues)
				.sorted((x, y) -> x[0].compareTo(y[0])).toArray(String[][]::new);
		assertArrayEquals(new String[] { "Ann", "2, Main Street", "Bath, 100%", "" }, values[0]);
		assertArrayEquals(new String[] { "Bob", "3, Side Street", "York", "" }, values[1]);
		ToolTests.logoff(back);
	}

	@Test
	void reportOfTheSelectedTableAndSortingTheTableListByRecordCount() throws Exception {
		IDatabaseTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Database report");
		ITable alpha = table(tool, "Alpha", 3);
		table(tool, "Beta", 1);
		table(tool, "Gamma", 2);
		DatabaseToolEditor editor = ToolTests.open(tool);
		TableViewer tables = field(editor, "tableViewer");
		Ui.sync(() -> {
			tables.setSelection(new StructuredSelection(alpha)); // a click on the table's row
			return null;
		});
		Button reportButton = field(editor, "btShowReport");
		Ui.async(() -> Ui.click(reportButton.getParent(), "Report"));
		Shell report = Ui.waitForShell("Table Report");
		Ui.waitUntil(() -> Ui.sync(() -> String.valueOf(Ui.find(report, Browser.class).get(0)
				.evaluate("return document.body ? document.body.innerText : '';")).contains("Alpha2")));
		Ui.sync(() -> {
			String text = (String) Ui.find(report, Browser.class).get(0).evaluate("return document.body.innerText;");
			assertTrue(text.contains("Name") && text.contains("Phone") && text.contains("555-1"), text);
			return Ui.click(report, "Done");
		});

		// a click on the "Records" column header sorts the tables by their number of records
		Ui.sync(() -> {
			for (TableColumn column : tables.getTable().getColumns()) {
				if (column.getText().equals("Records")) {
					column.notifyListeners(SWT.Selection, new Event());
				}
			}
			int[] counts = Arrays.stream(tables.getTable().getItems()).map(TableItem::getData)
					.mapToInt(t -> ((ITable) t).getRecordCount()).toArray();
			assertTrue(Arrays.equals(counts, new int[] { 1, 2, 3 }) || Arrays.equals(counts, new int[] { 3, 2, 1 }),
					Arrays.toString(counts));
			return null;
		});
	}

	@Test
	void copyATableIntoAnotherDatabaseTool() throws Exception {
		IIdentity me = Ui.launchPad().getDefaultIdentity();
		IDatabaseTool from = newTool(me, "Database copied from"), to = newTool(me, "Database copied to");
		ITable table = table(from, "Stock", 2);
		// the paste action asks the target tool's UI adapter
		ICollaberUIAdapter adapter = to.getAdapter(ICollaberUIAdapter.class);
		Ui.sync(() -> {
			assertTrue(adapter.canPaste(to, table));
			adapter.paste(to, table);
			return null;
		});
		assertEquals(1, to.getTables().length);
		ITable copy = to.getTables()[0];
		assertEquals("Stock", copy.getName());
		assertArrayEquals(table.getColumnNames(), copy.getColumnNames());
		assertEquals(2, copy.getRecordCount());
		assertNotNull(Arrays.stream(copy.getRecords()).filter(r -> r.getValues()[1].equals("555-1")).findFirst().orElse(null));
	}

	@Test
	void tableColumnAndRecordChangesReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("dbnet");
		try {
			ToolTests.Shared<IDatabaseTool> tools = ToolTests.sharedTool(s, IDatabaseTool.TEMPLATE, "Shared db");
			IDatabaseTool a = tools.a(), b = tools.b();
			ITable ta = table(a, "Rooms", 1);
			SharedSpace.await("table at b", () -> b.getTable(ta.getID()) != null);
			ITable tb = b.getTable(ta.getID());
			SharedSpace.await("record at b", () -> tb.getRecordCount() == 1);
			ta.createRecord(new String[] { "Hall", "" });
			ta.addColumn("Floor");
			ta.renameColumn("Phone", "Extension");
			ta.setName("Meeting rooms");
			SharedSpace.await("changes at b", () -> tb.getName().equals("Meeting rooms") && tb.getRecordCount() == 2
					&& Arrays.equals(tb.getColumnNames(), new String[] { "Name", "Extension", "Floor" }));
			a.deleteTable(ta);
			SharedSpace.await("deletion at b", () -> b.getTables().length == 0);
		} finally {
			s.logoff();
		}
	}
}
