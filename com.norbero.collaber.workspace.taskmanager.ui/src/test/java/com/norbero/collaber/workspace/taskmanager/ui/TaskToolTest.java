package com.norbero.collaber.workspace.taskmanager.ui;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.pick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.ITaskToolListener;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The task manager's jobs from the program's start: the tool is made as the New Tool wizard makes it,
 * opened through its UI adapter and driven through the task editor's dialogs, panes and actions.
 */
@Tag("osgi")
class TaskToolTest {
	static final long DAY = 24L * 3600 * 1000;

	@BeforeAll
	static void program() throws Exception {
		Ui.launchPad();
	}

	static ITaskTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, "TaskTool", "Plan");
	}

	/** A task as NewTaskDialog makes it: unassigned, not started, normal priority. */
	static ITask task(ITask parent, String name, Date start, int days) throws Exception {
		return parent.getTool().createTask(parent, name, "", null, start, days, ITask.STATUS_NOT_STARTED,
				ITask.PRIORITY_NORMAL, new ITask[0], new File[0]);
	}

	static String[] names(ITask parent) {
		return Arrays.stream(parent.getSubTasks()).map(ITask::getName).toArray(String[]::new);
	}

	static void select(TaskToolEditor editor, ITask task) throws Exception {
		TreeViewer viewer = field(editor, "viewer");
		viewer.setSelection(new StructuredSelection(task), true);
	}

	static long day(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
	}

	/** Fills the New Task dialog that the editor's New Task action opens on the selected task. */
	static void newTask(TaskToolEditor editor, ITask selected, String name, Date start, boolean sub)
			throws Exception {
		Ui.sync(() -> {
			select(editor, selected);
			return null;
		});
		Ui.async(() -> editor.getAction("New Task").run());
		Shell shell = Ui.waitForShell("New Task");
		Ui.sync(() -> {
			NewTaskDialog dialog = (NewTaskDialog) shell.getData();
			((Text) field(dialog, "textTaskName")).setText(name);
			if (sub) {
				((Button) field(dialog, "btInsertSame")).setSelection(false);
				((Button) field(dialog, "btInsertSub")).setSelection(true);
			}
			pick(field(dialog, "datePickerCombo"), start);
			((Text) field(dialog, "textDuration")).setText("3");
			return Ui.click(shell, "OK");
		});
	}

	@Test
	void newTaskAndSubtaskWithDates() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks added");
		TaskToolEditor editor = ToolTests.openAlone(tool);
		ToolTests.registeredFromPluginXml(tool, editor, TaskToolEditorActionBarContributer.class);
		ITask root = tool.getRootTask();
		Date start = new Date(System.currentTimeMillis() + 2 * DAY);
		newTask(editor, root, "Design", start, false);
		assertArrayEquals(new String[] { "Design" }, names(root));
		ITask design = root.getSubTasks()[0];
		newTask(editor, design, "Sketch", new Date(start.getTime() + DAY), true);
		assertArrayEquals(new String[] { "Sketch" }, names(design));
		ITask sketch = design.getSubTasks()[0];
		assertEquals(day(start) + 1, day(sketch.getStartDate()));
		assertEquals(3, sketch.getDuration());
		assertEquals(design, sketch.getParentTask());
		TreeViewer viewer = field(editor, "viewer");
		Ui.waitUntil(() -> Ui.sync(() -> viewer.testFindItem(sketch) != null));
	}

	@Test
	void defaultWorkspaceGetsTheTaskManager() throws Exception {
		ToolTests.assertDefaultTool("TaskTool", ITaskTool.class, "Task Manager");
	}

	@Test
	void editTaskInDetailPane() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks edited");
		TaskToolEditor editor = ToolTests.openAlone(tool);
		ITask task = task(tool.getRootTask(), "Draft", new Date(), 1);
		Date start = new Date(System.currentTimeMillis() + 5 * DAY);
		Ui.sync(() -> {
			select(editor, task);
			editor.showEditorControl(); // the Edit button of the view pane
			TaskEditorControl pane = field(editor, "taskEditor");
			((Text) field(pane, "textTaskName")).setText("Final draft");
			((Text) field(pane, "textDuration")).setText("4");
			pick(field(pane, "cmbPickerStartDate"), start);
			return Ui.click(pane, "Save and Close");
		});
		assertEquals("Final draft", task.getName());
		assertEquals(4, task.getDuration());
		assertEquals(day(start), day(task.getStartDate()));
		assertEquals(day(start) + 4, day(task.getActualFinishedDate()));
	}

	@Test
	void moveUpDownPromoteDemoteAndDelete() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks moved");
		TaskToolEditor editor = ToolTests.openAlone(tool);
		ITask root = tool.getRootTask();
		ITask a = task(root, "A", new Date(), 1);
		task(root, "B", new Date(), 1);
		ITask c = task(root, "C", new Date(), 1);
		run(editor, c, "Move Up");
		assertArrayEquals(new String[] { "A", "C", "B" }, names(root));
		run(editor, a, "Move Down");
		assertArrayEquals(new String[] { "C", "A", "B" }, names(root));
		run(editor, root.getSubTasks()[2], "Demote"); // B goes under A
		assertArrayEquals(new String[] { "C", "A" }, names(root));
		assertArrayEquals(new String[] { "B" }, names(a));
		run(editor, a.getSubTasks()[0], "Promote");
		assertArrayEquals(new String[] { "C", "A", "B" }, names(root));
		assertEquals(0, a.getSubTasks().length);
		// DeleteAction, once the user confirmed, deletes through the task's UI adapter
		Ui.sync(() -> {
			ICollaberUIAdapter adapter = ((IAdaptable) c).getAdapter(ICollaberUIAdapter.class);
			assertTrue(adapter.canDelete(c));
			adapter.delete(editor.getSite(), c);
			return null;
		});
		assertArrayEquals(new String[] { "A", "B" }, names(root));
		assertEquals(null, tool.getTask(c.getID()));
	}

	@Test
	void demoteAfterMovesDownTakesTheTaskAboveAsParent() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks reordered");
		ITask root = tool.getRootTask();
		ITask a = task(root, "A", new Date(), 1);
		ITask b = task(root, "B", new Date(), 1);
		task(root, "C", new Date(), 1);
		tool.moveDown(a);
		tool.moveDown(a);
		tool.moveDown(b); // the tool's list now holds the orders 2, 1, 0
		assertArrayEquals(new String[] { "C", "B", "A" }, names(root));
		tool.demote(a);
		assertArrayEquals(new String[] { "C", "B" }, names(root));
		assertArrayEquals(new String[] { "A" }, names(b));
	}

	@Test
	void closedEditorStopsListeningToItsTool() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks closed");
		TaskToolEditor editor = ToolTests.openAlone(tool);
		ToolTests.close(editor);
		Field removers = AbstractTool.class.getDeclaredField("toolRemoveListeners");
		removers.setAccessible(true);
		assertFalse(Arrays.asList(((ListenerList) removers.get(tool)).getListeners()).contains(editor));
	}

	@Test
	void taskHiddenFromMeIsReportedDeletedAndShownAgainAdded() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks hidden");
		ITask draft = task(tool.getRootTask(), "Draft", new Date(), 1);
		List<String> events = new ArrayList<>();
		tool.addTaskToolListener(new ITaskToolListener() {
			public void taskAdded(ITask t, IContact by) {
				events.add("added " + t.getName());
			}

			public void taskDeleted(ITask t, IContact by) {
				events.add("deleted " + t.getName());
			}

			public void taskModified(ITask t, String property, IContact by) {
			}

			public void toolModified(ITaskTool t, String property) {
			}
		});
		draft.hideFromMe(true);
		draft.hideFromMe(false);
		assertEquals(List.of("deleted Draft", "added Draft"), events);
	}

	static void run(TaskToolEditor editor, ITask task, String action) throws Exception {
		Ui.sync(() -> {
			select(editor, task);
			editor.getAction(action).run();
			return null;
		});
	}

	@Test
	void exportAndImportTasks() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks exported");
		ITask root = tool.getRootTask();
		ITask design = task(root, "Design", new Date(), 2);
		task(design, "Sketch", new Date(), 1);
		File file = new File(Files.createTempDirectory("tasks").toFile(), "design.ctd");
		design.saveToFile(file.getPath()); // ExportTaskAction, to the file chosen in its dialog
		// ImportTaskAction with the options dialog's "as sub-tasks", assignees and status from the file
		tool.importTasks(file.getPath(), root, 1, true, true);
		assertArrayEquals(new String[] { "Design", "Design" }, names(root));
		ITask copy = root.getSubTasks()[1];
		assertArrayEquals(new String[] { "Sketch" }, names(copy));
		assertEquals(2, copy.getDuration());
	}

	/** Runs the editor's action on the selected task and returns the dialog it opens. */
	static Dialog dialogOf(TaskToolEditor editor, ITask task, String action, String title) throws Exception {
		Ui.sync(() -> {
			select(editor, task);
			return null;
		});
		Ui.async(() -> editor.getAction(action).run());
		Shell shell = Ui.waitForShell(title);
		return Ui.sync(() -> (Dialog) shell.getData());
	}

	@Test
	void reportListsTasksThroughItsStylesheet() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks reported");
		ITask design = task(tool.getRootTask(), "Design", new Date(), 2);
		tool.createTask(design, "Sketch", "", null, new Date(), 1, ITask.STATUS_COMPLETED, ITask.PRIORITY_NORMAL,
				new ITask[0], new File[0]);
		task(design, "Draw", new Date(), 1);
		ProjectReportDialog dialog = (ProjectReportDialog) dialogOf(ToolTests.openAlone(tool), design, "Reports", "Project Report");
		File dir = new File((String) field(dialog, "tempDir"));
		File xml = new File(dir, "basictemp.xml");
		assertTrue(new File(dir, "Hierarchy.js").length() > 0 && new File(dir, "plus.gif").length() > 0);
		StringWriter html = new StringWriter();
		TransformerFactory.newInstance().newTransformer(new StreamSource(new File(dir, "Default.xsl")))
				.transform(new StreamSource(xml), new StreamResult(html));
		assertTrue(html.toString().contains("Design") && html.toString().contains("Sketch"), html.toString());
		StringWriter fancy = new StringWriter();
		choose(dialog, "cmbReportType", 1); // Hierarchy
		File fancyXml = new File(dir, "fancytemp.xml");
		TransformerFactory.newInstance().newTransformer(new StreamSource(new File(dir, "Hierarchy.xsl")))
				.transform(new StreamSource(fancyXml), new StreamResult(fancy));
		assertTrue(fancy.toString().contains("Sketch"), fancy.toString());
		choose(dialog, "cmbStatus", 3); // only complete tasks
		String complete = Files.readString(fancyXml.toPath());
		assertTrue(complete.contains("Sketch") && !complete.contains("Draw"), complete);
		Ui.sync(() -> Ui.click(dialog.getShell(), "Done"));
		assertTrue(!xml.exists());
	}

	static void choose(ProjectReportDialog dialog, String combo, int index) {
		Ui.sync(() -> {
			Combo c = field(dialog, combo);
			c.select(index);
			c.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	@Test
	void timeLineDrawsOneRowPerTaskOverItsDays() throws Exception {
		ITaskTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Tasks timed");
		ITask design = task(tool.getRootTask(), "Design", new Date(), 3);
		task(design, "Sketch", new Date(System.currentTimeMillis() + 10 * DAY), 2);
		Dialog dialog = dialogOf(ToolTests.openAlone(tool), design, "Time Line", "Project Time Line");
		Ui.sync(() -> {
			Canvas canvas = field(dialog, "canvas");
			// the root, Design and Sketch; 12 days (Sketch ends on day 12) plus a week, 16 pixels a day
			assertEquals(20 + 3 * 20 + 4, canvas.getSize().y);
			int width = canvas.getSize().x;
			Ui.click(dialog.getShell(), "+");
			assertEquals(2 * width - 200, canvas.getSize().x);
			dialog.close();
			return null;
		});
	}

	@Test
	void taskChangesReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("tasknet");
		try {
			ToolTests.Shared<ITaskTool> tools = ToolTests.sharedTool(s, "TaskTool", "Plan");
			ITaskTool toolA = tools.a(), toolB = tools.b();
			Date start = new Date(System.currentTimeMillis() + 2 * DAY);
			ITask a1 = task(toolA.getRootTask(), "A", start, 2);
			ITask b1 = task(toolA.getRootTask(), "B", start, 1);
			task(a1, "A1", start, 1);
			await("tasks at b", () -> toolB.getTask(a1.getID()) != null && toolB.getTask(b1.getID()) != null
					&& toolB.getTask(a1.getID()).getSubTasks().length == 1);
			assertEquals(day(start), day(toolB.getTask(a1.getID()).getStartDate()));
			a1.setName("Alpha"); // the detail pane's Save and Close
			a1.save();
			toolA.moveUp(b1);
			await("edit and move at b", () -> "Alpha".equals(toolB.getTask(a1.getID()).getName())
					&& Arrays.equals(new String[] { "B", "Alpha" }, names(toolB.getRootTask())));
			toolA.deleteTask(b1);
			await("delete at b", () -> toolB.getTask(b1.getID()) == null);
			assertArrayEquals(new String[] { "Alpha" }, names(toolB.getRootTask()));
		} finally {
			s.logoff();
		}
	}

	@Test
	void tasksSurviveRestart() throws Exception {
		ITaskTool tool = newTool(SharedSpace.signIn("taskkeeper"), "Kept tasks");
		ITask root = tool.getRootTask();
		Date start = new Date(System.currentTimeMillis() + 3 * DAY);
		ITask a = task(root, "A", start, 2);
		ITask b = task(root, "B", start, 1);
		task(a, "A1", start, 1);
		tool.moveUp(b);
		a.setName("Alpha");
		a.save(); // as the detail pane's Save and Close

		ITaskTool back = ToolTests.restarted(tool);
		assertArrayEquals(new String[] { "B", "Alpha" }, names(back.getRootTask()));
		ITask alpha = back.getRootTask().getSubTasks()[1];
		assertArrayEquals(new String[] { "A1" }, names(alpha));
		assertEquals(day(start), day(alpha.getStartDate()));
		assertEquals(2, alpha.getDuration());
		ToolTests.logoff(back);
	}
}
