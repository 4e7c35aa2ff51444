/*
 * A dialog that collects a link name and an optional parent page from a tree of wiki pages, then
 * inserts an HTML link to that page into an HTMLEditor. The tree reads its root pages from the
 * IWikiTool given as input and walks child pages through IWikiPage. On OK, verifyFields checks the
 * name first, an empty parent selection needs the user's confirmation, and only then is the link
 * built, escaped into a script command and run in the editor before the dialog closes.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NewWikiLinkDialog extends Dialog {

    /**
     * Expects the viewer input to be an IWikiTool and every tree element to be an IWikiPage. Roots
     * come from getMainPages and children from getChildren.
     */
    class WikiLinkContentProvider implements ITreeContentProvider {

        private Viewer v;

        public Object[] getChildren(Object parentElement) {
            return ((IWikiPage) parentElement).getChildren();
        }

        public Object getParent(Object element) {
            return ((IWikiPage) element).getParentPage();
        }

        /**
         * A page counts as expandable only when its child array is non-empty, so the array is
         * fetched just to test its length.
         */
        public boolean hasChildren(Object element) {
            if (((IWikiPage) element).getChildren().length > 0) {
                return true;
            }
            return false;
        }

        public Object[] getElements(Object inputElement) {
            return ((IWikiTool) inputElement).getMainPages();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
            v = viewer;

        }

    }

    private TreeViewer treeViewer;
    private IWikiTool tool;

    class WikiLinkLabelProvider extends WorkbenchLabelProvider implements
            ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {

            return null;
        }

        /**
         * Only column 0 shows text, the page name. Other columns and a null element get an empty
         * string.
         */
        @Override
        public String getColumnText(Object element, int columnIndex) {
            IWikiPage page = (IWikiPage) element;
            if (page == null) {
                return "";
            }

            switch (columnIndex) {
            case 0:
                return page.getName();
            default:
                return "";
            }

        }
    }

    private HTMLEditor editor;
    private Text txtName;

    protected NewWikiLinkDialog(Shell parentShell, IWikiTool wikiTool,
            HTMLEditor pageEditor) {
        super(parentShell);
        tool = wikiTool;
        this.editor = pageEditor;
    }

    protected Control createDialogArea(Composite parent) {
        getShell().setText(Messages.getString("NewWikiLinkDialog.CreateLink"));
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label lbName = new Label(composite, SWT.NONE);
        lbName.setText(Messages.getString("NewWikiLinkDialog.Name"));
        lbName.setLayoutData(new GridData(SWT.LEFT, 0,
                false, false));

        txtName = new Text(composite, SWT.BORDER);
        txtName.setLayoutData(new GridData(SWT.FILL, 0, true, false));

        Label lbSelectParent = new Label(composite, SWT.NONE);
        lbSelectParent.setText(Messages
                .getString("NewWikiLinkDialog.SelectParent"));
        lbSelectParent.setLayoutData(new GridData(
                SWT.LEFT, 0, false, false, 2, 1));

        // The tree is fully expanded after the input is set, so every page is visible without
        // clicking.
        treeViewer = new TreeViewer(composite, SWT.BORDER
                | SWT.FULL_SELECTION);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.minimumHeight = 200;
        data.minimumWidth = 200;
        treeViewer.getControl().setLayoutData(data);
        treeViewer.setContentProvider(new WikiLinkContentProvider());
        treeViewer.setLabelProvider(new WikiLinkLabelProvider());
        treeViewer.setInput(tool);
        treeViewer.refresh();
        treeViewer.expandAll();

        return composite;
    }

    @Override
    protected void okPressed() {
        if (!verifyFields()) {
            return;
        }

        // Without a selected parent the user must confirm. If they agree, the link is built with
        // no parent path.
        if (treeViewer.getSelection().isEmpty()) {
            if (!MessageDialog.openConfirm(getShell(), Messages
                    .getString("NewWikiLinkDialog.ParentNotSelectedTitle"),
                    Messages
                            .getString("NewWikiLinkDialog.ParentNotSelectedMessage"))) {
                return;
            }
        }

        IWikiPage parent = null;
        parent = (IWikiPage) ((IStructuredSelection) treeViewer.getSelection())
                .getFirstElement();

        String name = txtName.getText();

        StringBuffer content = new StringBuffer();
        content.append("<a href=\"wiki://");
        if (parent != null) {
            content.append(parent.getPath());
        }
        content.append("/");
        content.append(name);
        content.append("\">" + name + "</a>");
        // escape for the single-quoted JavaScript string literal
        String escapedContent = content.toString().replace("\\", "\\\\")
                .replace("'", "\\'");
        String command = "javascript:tinyMCE.execInstanceCommand('mce_editor_0','mceInsertContent',false,'"
                + escapedContent + "');";
        editor.execute(command);

        // The dialog closes only after the editor has received the insert command.
        super.okPressed();
    }

    /**
     * A name made only of whitespace is rejected, but when accepted, the untrimmed text is what
     * goes into the link.
     */
    private boolean verifyFields() {
        if (txtName.getText().trim().equals("")) {
            MessageDialog.openError(getShell(), Messages
                    .getString("NewWikiLinkDialog.Error"), Messages
                    .getString("NewWikiLinkDialog.EnterWikiLinkMessage"));
            return false;
        }
        return true;
    }

}
