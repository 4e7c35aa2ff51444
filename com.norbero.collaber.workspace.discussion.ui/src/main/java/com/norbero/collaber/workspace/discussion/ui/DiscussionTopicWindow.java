/*
 * Shows one discussion topic in a window with a subject field, an author/date line, an HTML
 * content editor, an attachment list and a row of buttons. The constructor stores the topic and
 * the viewer that lists it, and works out whether the current space identity created the topic.
 * createContents builds every control read-only or disabled. fillControls then loads the topic's
 * data, so it can only run after the controls exist. For the creator, the edit button unlocks the
 * subject and content, and the attachment controls when the list has items, and it reveals the
 * save-and-close button, whose handler writes subject and HTML back to the topic, refreshes the
 * viewer and closes.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclass of the JFace ApplicationWindow: the inherited create or open builds the shell and calls
 * createContents, and only after that may fillControls be called.
 */
public class DiscussionTopicWindow extends ApplicationWindow implements
        FocusListener {
    private Text subjectT;
    private HTMLEditor contentT;
    private Label attachmentL;
    private Button removeSelB;
    private Label byL;
    private Button removeAllB;
    private Button saveB;
    private Button saveAB;
    private Label subjectL;
    private Button saveSB;
    private Button editResponseB;
    /**
     * Viewer over the topic's attachments; its input is the topic itself, set in fillControls.
     */
    private ListViewer attachmentList;
    /**
     * The topic shown; read by fillControls and written by saveAndCloseB.
     */
    private IDiscussionTopic topic;
    /**
     * Viewer that lists topics; it is refreshed after a save so it shows the new subject.
     */
    private Viewer viewer;
    /**
     * True only when the current space identity's ID equals the topic creator's ID; it decides the
     * edit button's label and whether the button does anything.
     */
    private boolean creater;

    class AttachmentListContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            // The input must be an IDiscussionTopic or the cast throws; each element returned is
            // later passed to the label provider as an IAttachment.
            return ((IDiscussionTopic) inputElement).getAttachments();
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

    class AttachmentListLabelProvider extends LabelProvider {

        @Override
        public Image getImage(Object element) {
            // Delegates to the JFace LabelProvider default, which returns null, so list rows have
            // no icon.
            return super.getImage(element);
        }

        @Override
        public String getText(Object element) {
            // Rows show only the attachment's file name, so two attachments with the same name
            // look identical.
            IAttachment attach = (IAttachment) element;
            return attach.getFileName();
        }

    }

    public DiscussionTopicWindow(Shell parentShell, IDiscussionTopic topic,
            Viewer viewer) {
        super(parentShell);
        this.topic = topic;
        this.viewer = viewer;
        // IDs are compared with equals. When they differ, creater keeps its default false.
        if (topic.getTool().getSpace().getIdentity().getID()
                .equals(topic.getCreator().getID())) {
            creater = true;
        }
    }

    /**
     * Returns the parent composite itself as the contents control rather than the composite built
     * inside it.
     */
    protected Control createContents(Composite parent) {
        initGUI(parent);
        return parent;
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI(Composite parent) {
        // Any exception while building is printed and swallowed, so the window still opens with
        // whichever controls were created before the failure.
        try {
            Composite top = new Composite(parent, SWT.NONE);
            FormLayout thisLayout = new FormLayout();
            top.setLayout(thisLayout);
            // Initial size only: the FormAttachments below mostly scale with the composite, so
            // controls move and stretch when it is resized.
            top.setSize(505, 373);

            saveB = new Button(top, SWT.PUSH | SWT.CENTER);
            saveB.setText(Messages.getString("DiscussionTopicWindow.SaveAndClose")); //$NON-NLS-1$
            FormData saveBLData = new FormData();
            saveBLData.width = 83;
            saveBLData.height = 23;
            // A zero numerator makes the position a fixed pixel offset, so this button sits 298 px
            // from the left and 5 px from the top whatever the width.
            saveBLData.left = new FormAttachment(0, 1000, 298);
            saveBLData.top = new FormAttachment(0, 1000, 5);
            saveB.setLayoutData(saveBLData);
            // Hidden until button1WidgetSelected shows it for the creator, so non-creators can
            // never save.
            saveB.setVisible(false);
            saveB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    saveAndCloseB();
                }
            });

            attachmentList = new ListViewer(top, SWT.BORDER | SWT.V_SCROLL);

            FormData attachmentListLData1 = new FormData();
            attachmentListLData1.width = 449;
            attachmentListLData1.height = 22;
            // Numerators over 1000 place edges as fractions of the composite: at 505 by 373, top
            // 878/1000 gives about 327 px, bottom 947/1000 about 353 px, left 24/1000 about 12 px
            // and right 961/1000 about 485 px.
            attachmentListLData1.top = new FormAttachment(878, 1000, 0);
            attachmentListLData1.right = new FormAttachment(961, 1000, 0);
            attachmentListLData1.bottom = new FormAttachment(947, 1000, 0);
            attachmentListLData1.left = new FormAttachment(24, 1000, 0);
            attachmentList.getControl().setLayoutData(attachmentListLData1);
            attachmentList
                    .addSelectionChangedListener(new ISelectionChangedListener() {

                        @Override
                        public void selectionChanged(SelectionChangedEvent event) {
                            attachmentListWidgetSelected(event);
                        }
                    });

            FormData attachmentListLData = new FormData();
            attachmentListLData.width = 460;
            attachmentListLData.height = 43;
            attachmentListLData.left = new FormAttachment(0, 1000, 20);
            attachmentListLData.top = new FormAttachment(0, 1000, 315);
            // Disabled until the creator presses edit while at least one attachment is listed.
            attachmentList.getControl().setEnabled(false);

            // Both providers must be set before setInput in fillControls, because setting the
            // input makes the viewer ask the content provider for elements.
            attachmentList.setLabelProvider(new AttachmentListLabelProvider());
            attachmentList
                    .setContentProvider(new AttachmentListContentProvider());

            // The four attachment buttons share the 781/1000 row and span these fractions of the
            // width: saveSB 298 to 464, saveAB 482 to 583, removeSelB 600 to 795 and removeAllB
            // 806 to 937.
            removeSelB = new Button(top, SWT.PUSH | SWT.CENTER);
            removeSelB
                    .setText(Messages.getString("DiscussionTopicWindow.RemoveSelected")); //$NON-NLS-1$
            FormData editResponceBLData1 = new FormData();
            editResponceBLData1.width = 98;
            editResponceBLData1.height = 23;
            editResponceBLData1.left = new FormAttachment(600, 1000, 0);
            editResponceBLData1.top = new FormAttachment(781, 1000, 0);
            editResponceBLData1.right = new FormAttachment(795, 1000, 0);
            removeSelB.setLayoutData(editResponceBLData1);
            removeSelB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    button3WidgetSelected(evt);
                }
            });

            FormData editResponceBLData = new FormData();
            editResponceBLData.width = 92;
            editResponceBLData.height = 22;
            editResponceBLData.left = new FormAttachment(0, 1000, 311);
            editResponceBLData.top = new FormAttachment(0, 1000, 284);
            removeSelB.setEnabled(false);
            // The editor keeps its content as HTML, read with getHTML and written with setHTML.
            contentT = new HTMLEditor(top, SWT.NONE, 1);

            FormData contentTLData1 = new FormData();
            contentTLData1.width = 444;
            contentTLData1.height = 179;
            contentTLData1.left = new FormAttachment(0, 1000, 9);
            // A 1000/1000 numerator with offset -23 pins the right edge 23 px from the right side,
            // so the editor widens with the window.
            contentTLData1.right = new FormAttachment(1000, 1000, -23);
            contentTLData1.top = new FormAttachment(0, 1000, 97);
            // The bottom edge at 757/1000 is about 282 px for a 373 px composite, just above the
            // attachment button row at 781/1000.
            contentTLData1.bottom = new FormAttachment(757, 1000, 0);
            contentT.setLayoutData(contentTLData1);

            FormData contentTLData = new FormData();
            contentTLData.width = 455;
            contentTLData.height = 152;
            contentTLData.left = new FormAttachment(0, 1000, 20);
            contentTLData.top = new FormAttachment(0, 1000, 117);
            // The editor is disabled rather than read-only, and button1WidgetSelected re-enables
            // it for the creator.
            contentT.setEnabled(false);

            byL = new Label(top, SWT.NONE);

            FormData byLLData1 = new FormData();
            byLLData1.width = 471;
            byLLData1.height = 18;
            byLLData1.left = new FormAttachment(0, 1000, 8);
            byLLData1.top = new FormAttachment(0, 1000, 69);
            byLLData1.right = new FormAttachment(1000, 1000, -24);
            // The author line uses the same 23 to 24 px right inset as the subject and content, so
            // all three stretch together.
            byL.setLayoutData(byLLData1);

            FormData byLLData = new FormData();
            byLLData.width = 479;
            byLLData.height = 15;
            byLLData.left = new FormAttachment(0, 1000, 24);
            byLLData.top = new FormAttachment(0, 1000, 89);
            subjectT = new Text(top, SWT.LEFT | SWT.BORDER);

            FormData subjectTLData1 = new FormData();
            subjectTLData1.width = 461;
            subjectTLData1.height = 13;
            subjectTLData1.left = new FormAttachment(0, 1000, 9);
            subjectTLData1.top = new FormAttachment(0, 1000, 40);
            subjectTLData1.right = new FormAttachment(1000, 1000, -23);
            subjectT.setLayoutData(subjectTLData1);

            FormData subjectTLData = new FormData();
            subjectTLData.width = 472;
            subjectTLData.height = 13;
            subjectTLData.left = new FormAttachment(0, 1000, 20);
            subjectTLData.top = new FormAttachment(0, 1000, 57);
            // setEditable(false) keeps the text readable and selectable while blocking typing,
            // unlike the disabled controls around it.
            subjectT.setEditable(false);

            subjectL = new Label(top, SWT.NONE);
            subjectL.setText(Messages.getString("DiscussionTopicWindow.Subject")); //$NON-NLS-1$
            FormData subjectLLData1 = new FormData();
            subjectLLData1.width = 63;
            subjectLLData1.height = 17;
            subjectLLData1.left = new FormAttachment(16, 1000, 0);
            subjectLLData1.top = new FormAttachment(30, 1000, 0);
            subjectL.setLayoutData(subjectLLData1);

            FormData subjectLLData = new FormData();
            subjectLLData.width = 61;
            subjectLLData.height = 17;
            subjectLLData.left = new FormAttachment(0, 1000, 23);
            subjectLLData.top = new FormAttachment(0, 1000, 28);
            // The label set here is replaced in fillControls with Edit or Respond depending on
            // creater.
            editResponseB = new Button(top, SWT.PUSH | SWT.CENTER);
            editResponseB.setText(Messages.getString("DiscussionTopicWindow.Edit")); //$NON-NLS-1$
            FormData button1LData1 = new FormData();
            button1LData1.width = 75;
            button1LData1.height = 23;
            // About 5 px from the top and 404 px from the left at the initial 505 px width.
            button1LData1.top = new FormAttachment(14, 1000, 0);
            button1LData1.left = new FormAttachment(800, 1000, 0);
            editResponseB.setLayoutData(button1LData1);
            editResponseB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    button1WidgetSelected(evt);
                }
            });

            FormData button1LData = new FormData();
            button1LData.width = 86;
            button1LData.height = 22;
            button1LData.left = new FormAttachment(0, 1000, 420);
            button1LData.top = new FormAttachment(0, 1000, 27);
            removeAllB = new Button(top, SWT.PUSH | SWT.CENTER);
            removeAllB
                    .setText(Messages.getString("DiscussionTopicWindow.RemoveAll")); //$NON-NLS-1$
            FormData button2LData1 = new FormData();
            button2LData1.width = 66;
            button2LData1.height = 23;
            button2LData1.left = new FormAttachment(806, 1000, 0);
            button2LData1.top = new FormAttachment(781, 1000, 0);
            button2LData1.right = new FormAttachment(937, 1000, 0);
            removeAllB.setLayoutData(button2LData1);
            removeAllB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    button3WidgetSelected(evt);
                }
            });

            FormData button2LData = new FormData();
            button2LData.width = 86;
            button2LData.height = 22;
            button2LData.left = new FormAttachment(0, 1000, 412);
            button2LData.top = new FormAttachment(0, 1000, 285);
            // The remove and save attachment buttons start disabled and are enabled together only
            // in button1WidgetSelected.
            removeAllB.setEnabled(false);
            saveSB = new Button(top, SWT.PUSH | SWT.CENTER);
            saveSB.setText(Messages.getString("DiscussionTopicWindow.SaveSelected")); //$NON-NLS-1$
            FormData button3LData1 = new FormData();
            button3LData1.width = 84;
            button3LData1.height = 23;
            button3LData1.left = new FormAttachment(298, 1000, 0);
            button3LData1.top = new FormAttachment(781, 1000, 0);
            button3LData1.right = new FormAttachment(464, 1000, 0);
            saveSB.setLayoutData(button3LData1);
            saveSB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    button3WidgetSelected(evt);
                }
            });

            FormData button3LData = new FormData();
            button3LData.width = 86;
            button3LData.height = 22;
            button3LData.left = new FormAttachment(0, 1000, 123);
            button3LData.top = new FormAttachment(0, 1000, 283);
            saveSB.setEnabled(false);
            saveAB = new Button(top, SWT.PUSH | SWT.CENTER);
            saveAB.setText(Messages.getString("DiscussionTopicWindow.SaveAll")); //$NON-NLS-1$
            FormData button4LData1 = new FormData();
            button4LData1.width = 51;
            button4LData1.height = 23;
            button4LData1.left = new FormAttachment(482, 1000, 0);
            button4LData1.top = new FormAttachment(781, 1000, 0);
            button4LData1.right = new FormAttachment(583, 1000, 0);
            saveAB.setLayoutData(button4LData1);
            saveAB.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    button3WidgetSelected(evt);
                }
            });

            FormData button4LData = new FormData();
            button4LData.width = 86;
            button4LData.height = 22;
            button4LData.left = new FormAttachment(0, 1000, 217);
            button4LData.top = new FormAttachment(0, 1000, 284);
            saveAB.setEnabled(false);
            attachmentL = new Label(top, SWT.NONE);
            attachmentL
                    .setText(Messages.getString("DiscussionTopicWindow.Attachments")); //$NON-NLS-1$
            FormData attachmentLLData = new FormData();
            attachmentLLData.width = 76;
            attachmentLLData.height = 23;
            attachmentLLData.left = new FormAttachment(22, 1000, 0);
            attachmentLLData.top = new FormAttachment(784, 1000, 0);
            attachmentLLData.right = new FormAttachment(177, 1000, 0);
            attachmentL.setLayoutData(attachmentLLData);
            // The attachments caption stays enabled even while the list beside it is disabled.
            attachmentL.setEnabled(true);
            // Applies all the FormData set above now rather than waiting for the next resize.
            top.layout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the modified content and subject, refreshes the viewer and
     * closes this window
     */
    protected void saveAndCloseB() {
        // Both values are read before close() because close disposes the widgets, after which they
        // can no longer be read.
        topic.setSubject(subjectT.getText());
        topic.setMessageContent(contentT.getHTML());
        // The refresh comes before close so the list of topics shows the new subject as soon as
        // the window goes away.
        viewer.refresh();
        close();
    }

    /**
     * Fills the controls with the data of the topic
     */
    public void fillControls() {
        // Non-creators see Respond, but button1WidgetSelected ignores clicks from them.
        if (creater) {
            editResponseB.setText(Messages.getString("DiscussionTopicWindow.Edit")); //$NON-NLS-1$
        } else {
            editResponseB.setText(Messages.getString("DiscussionTopicWindow.Respond")); //$NON-NLS-1$
        }
        subjectT.setText(topic.getSubject());
        // Combines the localized prefixes with the creator's getAlaise value and the created date
        // in its string form, for example the By text plus the alias plus the On text plus the
        // date.
        byL.setText(Messages.getString("DiscussionTopicWindow.By") + topic.getCreator().getAlaise() //$NON-NLS-1$
                + Messages.getString("DiscussionTopicWindow.On") + topic.getCreatedDate()); //$NON-NLS-1$
        // Setting the topic as input makes the content provider return its attachments, which the
        // list then shows by file name.
        attachmentList.setInput(topic);
        contentT.setHTML(topic.getMessageContent());
    }

    /**
     * Makes the controls editable when the edit button is selected
     * 
     * @param evt
     *            the selection event of the button
     */
    private void button1WidgetSelected(SelectionEvent evt) {
        // For non-creators the handler returns at once, so nothing is unlocked.
        if (!creater) {
            return;
        }
        saveB.setVisible(true);
        // Disabling the button stops the unlock from running twice. It stays disabled because the
        // window closes on save.
        editResponseB.setEnabled(false);
        // With an empty attachment list, all the attachment buttons and the list stay disabled and
        // only the subject and content become editable.
        if (attachmentList.getList().getItemCount() > 0) {
            attachmentL.setEnabled(true);
            saveAB.setEnabled(true);
            saveSB.setEnabled(true);
            removeAllB.setEnabled(true);
            removeSelB.setEnabled(true);
            attachmentList.getControl().setEnabled(true);
        }
        // The subject and content unlocked here are what saveAndCloseB writes back.
        subjectT.setEditable(true);
        contentT.setEnabled(true);
    }

    /**
     * Temporary stub method
     * 
     * @param evt
     */
    private void button3WidgetSelected(SelectionEvent evt) {
        System.out.println("button3.widgetSelected, event=" + evt); //$NON-NLS-1$
    }

    private void attachmentListWidgetSelected(SelectionChangedEvent event) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
