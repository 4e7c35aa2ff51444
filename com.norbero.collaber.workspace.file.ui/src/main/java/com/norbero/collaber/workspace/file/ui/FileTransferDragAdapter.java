package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.workspace.file.IFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drags files and folders of the file tool out of the workbench: when the drop target asks for
 * the data, they are exported into a new temporary folder and handed over as file paths.
 */
public class FileTransferDragAdapter extends DragSourceAdapter implements
		TransferDragSourceListener {

	private final StructuredViewer viewer;
	private String[] paths;

	public FileTransferDragAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public Transfer getTransfer() {
		return FileTransfer.getInstance();
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Clear the exported paths from the previous drag so that this drag exports the current
		// selection again.
		paths = null;
		// The editor gives the listeners of both viewers to each viewer, so only a drag from this
		// listener's own viewer is taken.
		event.doit = ((DragSource) event.widget).getControl() == viewer
				.getControl() && !getFiles().isEmpty();
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// Export only once per drag. If the drop target asks for the data several times, each
		// request reuses the same paths rather than making another temporary folder.
		if (paths == null) {
			List<IFile> files = getFiles();
			try {
				File dir = Files.createTempDirectory("collaber").toFile();
				String[] exported = new String[files.size()];
				for (int i = 0; i < exported.length; i++) {
					File target = new File(dir, files.get(i).getName());
					files.get(i).exportToFile(target);
					exported[i] = target.getAbsolutePath();
				}
				// The paths are kept only after every file has exported, so a partial export is
				// never handed over.
				paths = exported;
			} catch (IOException e) {
				e.printStackTrace();
				// On failure, event.data stays unset and paths stays null, so the next request
				// tries the whole export again.
				return;
			}
		}
		event.data = paths;
	}

	/**
	 * Elements of the selection that are not IFile are skipped. If the list comes back empty,
	 * dragStart refuses the drag.
	 */
	private List<IFile> getFiles() {
		List<IFile> files = new ArrayList<IFile>();
		for (Object each : ((IStructuredSelection) viewer.getSelection())
				.toList()) {
			if (each instanceof IFile) {
				files.add((IFile) each);
			}
		}
		return files;
	}
}
