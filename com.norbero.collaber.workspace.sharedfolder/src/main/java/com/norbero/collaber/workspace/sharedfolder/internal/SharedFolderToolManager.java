/*
 * Creates, loads and removes shared folder tools, and runs each tool's synchronization task on one
 * Timer owned by the manager. Every creation path builds a SharedFolderTool and passes it to
 * synchronizeTaskCaller, so its task starts 30 seconds later and repeats every 60 seconds.
 * removeTool cancels that task before the tool's own removal, and finalize cancels the whole
 * timer.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import java.util.Timer;

import org.eclipse.core.runtime.PlatformObject;

public class SharedFolderToolManager extends PlatformObject implements
		IToolManager {

	public static String name = "Shared folder";
	private static String desc = Messages.getString("SharedFolderToolManager.SharedFolderToolDescription");
	public static String templateId = "SharedFolderTool";
	private static String version = "0.0.1";
	private static final String author = "Example Software Inc";
	/**
	 * A java.util.Timer runs all its tasks on one background thread, so a slow synchronization
	 * delays the other tools' runs.
	 */
	private Timer timer = new Timer();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getID() {
		return templateId;
	}

	/**
	 * Called when the tool is created/loaded. Schedules the tool's
	 * synchronization task to run every minute, starting 30 seconds later.
	 */
	public void synchronizeTaskCaller(SharedFolderTool ws) {
		// Uses fixed-delay scheduling. Timer.schedule throws IllegalStateException if the returned
		// task was already scheduled or cancelled, so each tool's task must be scheduled only
		// once.
		this.timer.schedule(ws.getTimerTask(), 30000, 60000);
	}

	@Override
	public String toString() {
		return name;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		this.timer.cancel();
		super.finalize();
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public ICollaberTool createTool(String Id, String name,
			ICollaberWorkSpace space) {
		SharedFolderTool ws = new SharedFolderTool(Id, name, space, this);
		synchronizeTaskCaller(ws);
		return ws;
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		SharedFolderTool tool = new SharedFolderTool(irmd, space, this);
		synchronizeTaskCaller(tool);
		return tool;
	}

	@Override
	public String getToolClass() {
		return SharedFolderTool.class.getName();
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		SharedFolderTool tool = new SharedFolderTool(space, this);
		synchronizeTaskCaller(tool);
		return tool;
	}

	@Override
	public void removeTool(ITool tool, IMember removedBy) {
		// The cast requires a tool created by this manager.
		SharedFolderTool sft = (SharedFolderTool) tool;
		sft.getTimerTask().cancel();
		// tells the remove listeners, so open editors close
		sft.removeTool(removedBy);
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

}
