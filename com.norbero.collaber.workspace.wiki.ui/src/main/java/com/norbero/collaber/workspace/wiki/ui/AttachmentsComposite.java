package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.Util;
import com.norbero.collaber.workspace.wiki.IWikiPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AttachmentsComposite extends Composite implements
        SelectionListener, ISelectionChangedListener {

    private TableViewer viewer;

    private ArrayList<IAttachment> allFiles = new ArrayList<IAttachment>();

    private class AttachmentsContentProvider extends ArrayList<Object>
            implements IStructuredContentProvider {

        private static final long serialVersionUID = 1L;

        @Override
        public Object[] getElements(Object inputElement) {
            // The viewer input is ignored; rows always come from allFiles, so callers must mutate
            // allFiles and then refresh the viewer.
            return allFiles.toArray(new Object[0]);
        }

        @Override
        public void dispose() {

        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

    }

    public ImageRegistry imageRegistry;

    private class AttachmentsLabelProvider extends LabelProvider implements
            ITableLabelProvider, IFontProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            Image image = null;
            if (columnIndex == 0) {
                if (element instanceof File) {
                    File file = (File) element;

                    String extension = Util.getExtension(file.getName());
                    // The registry is created lazily on first icon request and is shared by both
                    // branches, keyed by file extension.
                    if (imageRegistry == null) {
                        imageRegistry = new ImageRegistry();
                    }
                    // Icons are cached per extension, so each extension costs at most one program
                    // lookup and one Image allocation.
                    image = imageRegistry.get(extension);
                    if (image != null) {
                        return image;
                    }
                    // When no program is associated with the extension, or it has no icon, null is
                    // returned and nothing is cached, so the lookup repeats on every paint.
                    Program program = Program.findProgram(extension);
                    ImageData imageData = program == null ? null : program
                            .getImageData();
                    if (imageData != null) {
                        // The Image is handed to the registry, which then owns it and disposes it
                        // with itself.
                        image = new Image(Display.getCurrent(), imageData);
                        imageRegistry.put(extension, image);
                    }
                } else if (element instanceof IAttachment) {
                    IAttachment attach = (IAttachment) element;

                    String extension = Util.getExtension(attach.getFileName());
                    if (imageRegistry == null) {
                        imageRegistry = new ImageRegistry();
                    }
                    image = imageRegistry.get(extension);
                    if (image != null) {
                        return image;
                    }
                    Program program = Program.findProgram(extension);
                    ImageData imageData = program == null ? null : program
                            .getImageData();
                    if (imageData != null) {
                        image = new Image(Display.getCurrent(), imageData);
                        imageRegistry.put(extension, image);
                    }
                }

            }
            return image;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Every row is assumed to be an IAttachment; any other element type fails here with a
            // ClassCastException.
            IAttachment attachment = (IAttachment) element;

            switch (columnIndex) {
            case 0:
                return attachment.getFileName();

            case 1:
                // Column 1 shows the size formatted for display, not the raw byte count.
                return Util.sizeToString(attachment.getFileSize(), true);

            default:
                return "";
            }

        }

        @Override
        public Font getFont(Object element) {
            return null;
        }

    }

    private Button btAdd, btRemove, btOpen, btSave, btSaveAll;

    private IWikiPage wikiPage;

    private WikiEditor editor;
    private FileOpener opener = new FileOpener();

    /**
     * The page selected in the editor at construction time seeds the list; if none is selected the
     * table starts empty.
     */
    public AttachmentsComposite(WikiEditor editor, Composite parent, int style) {
        super(parent, style);

        this.editor = editor;
        wikiPage = editor.getSelectedPage();
        if (wikiPage != null) {
            IAttachment[] allAttachments = wikiPage.getAttachments();
            for (IAttachment attach : allAttachments) {
                allFiles.add(attach);
            }
        }
        initComponents();
    }

    public void setWikiPage(IWikiPage wiki) {
        this.wikiPage = wiki;
        // A null page leaves the previous rows in place; only a non-null page replaces them.
        if (wiki != null) {
            allFiles.clear();
            for (IAttachment attach : wikiPage.getAttachments()) {
                allFiles.add(attach);
            }
        }
        // The viewer is null until initComponents runs, so the refresh is skipped in that window.
        if (viewer != null) {
            viewer.refresh();
        }
    }

    private void initComponents() {
        FormToolkit toolKit = new FormToolkit(getDisplay());

        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label lbTitle = toolKit.createLabel(this, Messages.getString("AttachmentsComposite.Attachments"));//$NON-NLS-1$
        lbTitle.setLayoutData(new GridData(SWT.LEFT, 0,
                false, false, 2, 1));

        Table table = toolKit.createTable(this, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.MULTI);
        viewer = new TableViewer(table);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false);
        table.setLayoutData(tableData);

        TableColumn tcName = new TableColumn(table, SWT.LEFT);
        tcName.setText(Messages.getString("AttachmentsComposite.Name"));//$NON-NLS-1$
        tcName.setWidth(300);
        TableColumn tcSize = new TableColumn(table, SWT.LEFT);
        tcSize.setText(Messages.getString("AttachmentsComposite.Size"));//$NON-NLS-1$
        tcSize.setWidth(150);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        viewer.setContentProvider(new AttachmentsContentProvider());
        viewer.setLabelProvider(new AttachmentsLabelProvider());
        // allFiles is passed only as input; the content provider reads the field directly, not
        // this argument.
        viewer.setInput(allFiles);
        viewer.addSelectionChangedListener(this);
        viewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event
                        .getSelection();
                Object obj = sel.getFirstElement();
                if (obj != null) {
                    open(obj);
                }

            }
        });

        Composite buttonComposite = toolKit.createComposite(this, SWT.NONE);
        buttonComposite
                .setLayout(new GridLayout(1, false));
        buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL,
                false, true));

        btAdd = toolKit.createButton(buttonComposite, Messages.getString("AttachmentsComposite.Add"), SWT.PUSH);//$NON-NLS-1$
        btAdd.setLayoutData(new GridData(SWT.FILL, 0, true, false));
        btAdd.addSelectionListener(this);
        btRemove = toolKit.createButton(buttonComposite, Messages.getString("AttachmentsComposite.Remove"), SWT.PUSH); //$NON-NLS-1$
        btRemove.setLayoutData(new GridData(SWT.FILL, 0, true, false));
        btRemove.addSelectionListener(this);
        btOpen = toolKit.createButton(buttonComposite, Messages.getString("AttachmentsComposite.Open"), SWT.PUSH); //$NON-NLS-1$
        btOpen.setLayoutData(new GridData(SWT.FILL, 0, true, false));
        btOpen.addSelectionListener(this);
        btSave = toolKit.createButton(buttonComposite, Messages.getString("AttachmentsComposite.Save"), SWT.PUSH); //$NON-NLS-1$
        btSave.setLayoutData(new GridData(SWT.FILL, 0, true, false));
        btSave.addSelectionListener(this);
        btSaveAll = toolKit.createButton(buttonComposite, Messages.getString("AttachmentsComposite.SaveAll"), SWT.PUSH); //$NON-NLS-1$
        btSaveAll.setLayoutData(new GridData(SWT.FILL, 0, true, false));
        btSaveAll.addSelectionListener(this);

        // Open, Save and Remove start disabled because nothing is selected yet; selectionChanged
        // toggles them afterwards.
        btOpen.setEnabled(false);
        btSave.setEnabled(false);
        btRemove.setEnabled(false);

        toolKit.adapt(this);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The page is re-read on every button press so actions apply to the page currently
        // selected in the editor, not the one captured earlier.
        wikiPage = editor.getSelectedPage();
        if (e.widget == btAdd) {
            if (wikiPage == null) {
                return;
            }
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);

            if (dialog.open() == null) {
                return;
            }
            String[] list = dialog.getFileNames();
            String directoryPath = dialog.getFilterPath();
            // Each file is added to the page one by one; a null result leaves that file out of the
            // table without stopping the rest.
            for (String next : list) {
                File f = new File(directoryPath, next);
                IAttachment attachment = wikiPage.addAttachment(f
                        .getAbsolutePath());
                if (attachment != null) {
                    allFiles.add(attachment);
                    viewer.refresh();
                }
            }

        } else if (e.widget == btRemove) {
            IStructuredSelection sel = (IStructuredSelection) viewer
                    .getSelection();
            Object[] objects = sel.toArray();
            for (Object obj : objects) {
                // The row is removed from the local list before the page deletes the attachment;
                // the table is refreshed once after the whole batch.
                allFiles.remove(obj);
                wikiPage.deleteAttachment((IAttachment) obj);
            }
            viewer.refresh();
        } else if (e.widget == btOpen) {
            IStructuredSelection sel = (IStructuredSelection) viewer
                    .getSelection();
            Object object = sel.getFirstElement();
            // With an empty selection this passes null, which open ignores because null is not an
            // IAttachment.
            open(object);
        } else if (e.widget == btSave) {
            saveWidgetSelected();
        } else if (e.widget == btSaveAll) {
            saveSelectedFiles(allFiles.toArray());
        }

    }

    /**
     * Only IAttachment elements are opened; anything else, including null, is ignored.
     */
    public void open(Object obj) {
        if (obj instanceof IAttachment) {
            IAttachment file = (IAttachment) obj;
            InputStream inStream = file.getStream();
            opener.openFile(inStream, file.getFileName(), file);
        }
    }

    protected void saveWidgetSelected() {
        IStructuredSelection selection = (IStructuredSelection) viewer
                .getSelection();
        Object[] selectedFiles = selection.toArray();
        // A single selection gets a save-as dialog pre-filled with its name; several selections go
        // to the directory-based save instead.
        if (selectedFiles.length == 1) {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("save Attachments as");
            for (int x = 0; x < selectedFiles.length; x++) {
                try {
                    Object obj = selectedFiles[x];
                    if (obj instanceof IAttachment) {
                        IAttachment attachment = (IAttachment) obj;
                        InputStream in = attachment.getStream();
                        String fileName = attachment.getFileName();
                        dialog.setFileName(fileName);
                        String outputPath = dialog.open();
                        if (outputPath != null) {
                            FileOutputStream out = new FileOutputStream(
                                    outputPath);
                            int size = 0;
                            byte[] b = new byte[4096];
                            int read = 0;
                            do {
                                read = in.read(b);
                                if (read != -1) {
                                    out.write(b, 0, read);
                                    size += read;
                                }
                            } while (read != -1);
                            out.close();
                            in.close();
                        } else {
                            // Cancelling the dialog ends the save without writing anything.
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (selectedFiles.length > 1) {
            saveAllWidgetSelected();
        }

    }

    private void saveSelectedFiles(Object[] selectedFiles) {
        // Every selected attachment is written under one chosen directory, keeping its own file
        // name.
        DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
        dialog.setText("Save all files");
        String path = dialog.open();
        // Cancelling the directory dialog writes nothing.
        if (path == null) {
            return;
        }
        for (int i = 0; i < selectedFiles.length; i++) {
            try {
                Object obj = selectedFiles[i];
                if (obj instanceof IAttachment) {
                    IAttachment attachment = (IAttachment) obj;
                    String outputPath = path + File.separator
                            + attachment.getFileName();
                    // A name such as "../x" canonicalizes outside the chosen directory; such
                    // attachments are skipped silently rather than written elsewhere.
                    if (!isInsideDirectory(new File(path), new File(outputPath))) {
                        continue;
                    }
                    FileOutputStream out = new FileOutputStream(outputPath);
                    InputStream in = attachment.getStream();
                    int size = 0;
                    byte[] b = new byte[4096];
                    int read = 0;
                    do {
                        read = in.read(b);
                        if (read != -1) {
                            out.write(b, 0, read);
                            size += read;
                        }
                    } while (read != -1);
                    out.close();
                    in.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private static boolean isInsideDirectory(File dir, File file)
            throws IOException {
        // The trailing separator stops a sibling like "/tmp/ab" from matching base "/tmp/a" as a
        // plain string prefix.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // Canonical paths resolve "..", "." and symbolic links, so the check compares real
        // locations rather than the spelled-out strings.
        return file.getCanonicalPath().startsWith(base);
    }

    protected void saveAllWidgetSelected() {
        IStructuredSelection selection = (IStructuredSelection) viewer
                .getSelection();
        // With nothing selected no directory dialog is shown; only the selected rows are saved.
        if (selection.isEmpty()) {
            return;
        }
        Object[] selectedFiles = selection.toArray();
        saveSelectedFiles(selectedFiles);

    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The button states change only for structured selections; other selection types leave
        // them as they were.
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event
                    .getSelection();
            if (selection.isEmpty()) {
                btOpen.setEnabled(false);
                btSave.setEnabled(false);
                btRemove.setEnabled(false);
            } else {
                btOpen.setEnabled(true);
                btSave.setEnabled(true);
                btRemove.setEnabled(true);
            }
        }
    }

}
