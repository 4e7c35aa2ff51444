/*
 * Eclipse editor part that browses and edits the pages of one wiki tool. init takes the tool from
 * the editor input and subscribes to its removal and page events. createPartControl builds a
 * vertical split: the top holds either the page view (address bar, HTML viewer, link row) or the
 * edit composite, swapped by a stack layout, and the bottom stacks attachments and revisions and
 * starts collapsed. selectedPage is the shared state: navigation handlers set it, then
 * displayViewMode or setPage redraws the viewer, path label and bottom composites from it. Visited
 * paths are kept in two lists that act as back and forward stacks, and dispose undoes the
 * subscriptions made in init and createPartControl.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.ui.widgets.IResolver;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;
import com.norbero.collaber.workspace.wiki.IPageRevision;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;
import com.norbero.collaber.workspace.wiki.IWikiToolListener;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * One object handles button selection, hyperlink clicks, wiki link resolution, highlight requests
 * and tool events; the shared callbacks tell their source apart by comparing e.widget with the
 * stored controls.
 */
public class WikiEditor extends BasicToolEditor implements IHighlighter,
		IToolRemoveListener, ISpacePart, IWikiToolListener,
		IHyperlinkListener, IResolver, SelectionListener {

	public static final String ID = "com.norbero.collaber.workspace.wiki.ui.wikieditor";
	private SashForm sashForm;
	private IWikiTool tool;
	private Label lbWikiPath;
	private Hyperlink btAttachments;
	private Hyperlink btRevisions;
	private Hyperlink btViewChildren;
	private Hyperlink btViewIndex;
	private HTMLViewer pageViewer;
	/**
	 * True while the bottom pane has a non-zero weight; it is kept in step with the setWeights
	 * calls so the hide button and the link handlers know whether to expand or collapse.
	 */
	private boolean isListVisible = false;
	/**
	 * Chooses which of attachmentsComposite and revisionsComposite fills the bottom pane.
	 */
	private StackLayout bottomStackLayout;
	private AttachmentsComposite attachmentsComposite;
	private RevisionsComposite revisionsComposite;
	private Composite bottomComposite;
	/**
	 * Switches the top area between displayComposite for viewing and editComposite for editing;
	 * controlComposite must be laid out again after topControl changes for the switch to show.
	 */
	private StackLayout editorStack;
	private Composite controlComposite;
	private Composite displayComposite;
	private NewWikiPageComposite editComposite;
	/**
	 * The page that the view, path label and bottom lists are built from; setPage accepts null and
	 * then clears the display.
	 */
	private IWikiPage selectedPage;
	private Button btPrev;
	private Button btNext;
	private Button btHome;
	private Button btUp;
	/**
	 * Back history as page paths, newest at the end; resolve, Home and Up push the current path
	 * here, and Back pops from it.
	 */
	private LinkedList<String> previous = new LinkedList<String>();
	/**
	 * Forward history, filled only when Back is pressed; Forward pops its newest entry and pushes
	 * the current path back onto previous.
	 */
	private LinkedList<String> next = new LinkedList<String>();
	/**
	 * Images for the show/hide button, created once in createPartControl and swapped by
	 * upWidgetSelected.
	 */
	private Image showImage = null;
	private Image hideImage = null;
	private Button btHide;
	private Button btDelete;
	private Hyperlink btLatestVersion;

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * The input must be a WikiEditorInput or the cast throws; the two listeners registered here
	 * are removed again in dispose.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (IWikiTool) ((WikiEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addWikipageListener(this);
		setPartName(tool.getName());
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Widget creation order matters: setPage near the end writes to pageViewer, lbWikiPath, btUp
	 * and both bottom composites, so all of them must exist before it runs.
	 */
	public void createPartControl(Composite parent) {
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		// Activates the wiki editor context so that bindings declared for that context apply while
		// this part is active.
		contextService
				.activateContext("com.norbero.collaber.workspace.wiki.wikiEditorContext");
		showImage = WikiToolUIImages.SHOW.createImage();
		hideImage = WikiToolUIImages.HIDE.createImage();
		sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setSize(-1, -1);
		// A zero sash width leaves no visible divider, so the split between the panes is driven by
		// the setWeights calls below.
		sashForm.SASH_WIDTH = 0;
		IWikiPage homePage = tool.getHomePage();
		this.selectedPage = homePage;
		Composite top = formToolkit.createComposite(sashForm);
		GridLayout topLayout = new GridLayout();
		topLayout.marginHeight = 0;
		topLayout.marginWidth = 0;
		top.setLayout(topLayout);
		top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editorStack = new StackLayout();
		controlComposite = formToolkit.createComposite(top);
		controlComposite.setLayout(editorStack);
		controlComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		displayComposite = formToolkit.createComposite(controlComposite);
		GridLayout dl = new GridLayout();
		dl.marginHeight = 0;
		dl.marginWidth = 0;
		dl.verticalSpacing = 0;
		displayComposite.setLayout(dl);
		displayComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite addressBarComposite = formToolkit.createComposite(
				displayComposite, SWT.NONE);
		GridLayout al = new GridLayout(9, false);
		addressBarComposite.setLayout(al);
		addressBarComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label lbPath = formToolkit.createLabel(addressBarComposite,
				Messages.getString("WikiEditor.Path"));
		lbPath.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		lbWikiPath = formToolkit.createLabel(addressBarComposite, "");
		lbWikiPath.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		btPrev = formToolkit.createButton(addressBarComposite, "",
				SWT.PUSH);
		btPrev.setToolTipText(Messages.getString("WikiEditor.PreviousTooltip"));
		btPrev.setImage(WikiToolUIImages.PREVIOUS.createImage());
		btPrev.addSelectionListener(this);
		btNext = formToolkit.createButton(addressBarComposite, "",
				SWT.PUSH);
		btNext.setImage(WikiToolUIImages.NEXT.createImage());
		btNext.setToolTipText(Messages.getString("WikiEditor.NextTooltip"));
		btNext.addSelectionListener(this);
		// Back and Forward start disabled because both history lists are empty; displayViewMode
		// enables them as the lists fill.
		btPrev.setEnabled(false);
		btNext.setEnabled(false);
		btUp = formToolkit
				.createButton(addressBarComposite, "", SWT.PUSH);
		btUp.addSelectionListener(this);
		btUp.setToolTipText(Messages.getString("WikiEditor.UpTooltip"));
		btUp.setImage(WikiToolUIImages.UP.createImage());
		btHome = formToolkit.createButton(addressBarComposite, "", SWT.PUSH);
		btHome.addSelectionListener(this);
		btHome.setToolTipText(Messages.getString("WikiEditor.HomeTooltip"));
		btHome.setImage(WikiToolUIImages.HOME.createImage());
		btDelete = formToolkit.createButton(addressBarComposite, "", SWT.PUSH);
		btDelete.addSelectionListener(this);
		btDelete.setToolTipText(Messages.getString("WikiEditor.DeleteTooltip"));
		btDelete.setImage(WikiToolUIImages.DELETE.createImage());
		Button btEdit = formToolkit.createButton(addressBarComposite,
				Messages.getString("WikiEditor.Edit"), SWT.PUSH);
		btEdit.setToolTipText(Messages.getString("WikiEditor.EditTooltip"));
		btEdit.setImage(WikiToolUIImages.EDIT.createImage());
		btEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editWidgetSelected();
			}

		});
		pageViewer = new HTMLViewer(displayComposite, 0, 0);
		pageViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Links with the wiki scheme in the viewer, such as those built by View Children and View
		// Index, are passed to resolve.
		pageViewer.addResolver("wiki", this);
		editComposite = new NewWikiPageComposite(this, tool, controlComposite,
				SWT.NONE);
		// Viewing mode is shown first; editComposite stays hidden under the stack until Edit is
		// pressed or an unknown page link is followed.
		editorStack.topControl = displayComposite;
		Composite buttonComposite = formToolkit.createComposite(top);
		// Six equal columns, one for each of the five hyperlinks and one for the show/hide button.
		buttonComposite.setLayout(new GridLayout(6, true));
		buttonComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		btAttachments = formToolkit.createHyperlink(buttonComposite,
				Messages.getString("WikiEditor.Attachments"), SWT.NONE);
		btAttachments.setToolTipText(Messages
				.getString("WikiEditor.AttachmentsTooltip"));
		btAttachments.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		btAttachments.addHyperlinkListener(this);
		btRevisions = formToolkit.createHyperlink(buttonComposite,
				Messages.getString("WikiEditor.Revisions"), SWT.NONE);
		btRevisions.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		btRevisions.addHyperlinkListener(this);
		btRevisions.setToolTipText(Messages
				.getString("WikiEditor.RevisionsTooltip"));
		btLatestVersion = formToolkit.createHyperlink(buttonComposite,
				Messages.getString("WikiEditor.LatestVersion"), SWT.NONE);
		btLatestVersion.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		btLatestVersion.addHyperlinkListener(this);
		btLatestVersion.setToolTipText(Messages
				.getString("WikiEditor.LatestVersionTooltip"));
		btViewChildren = formToolkit.createHyperlink(buttonComposite,
				Messages.getString("WikiEditor.ViewChildren"), SWT.NONE);
		btViewChildren.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		btViewChildren.setToolTipText(Messages
				.getString("WikiEditor.ViewChildrenTooltip"));
		btViewChildren.addHyperlinkListener(this);
		btViewIndex = formToolkit.createHyperlink(buttonComposite,
				Messages.getString("WikiEditor.ViewIndex"), SWT.NONE);
		btViewIndex.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
		btViewIndex.addHyperlinkListener(this);
		btViewIndex.setToolTipText(Messages
				.getString("WikiEditor.ViewIndexTooltip"));
		btHide = formToolkit.createButton(buttonComposite, "", SWT.PUSH);
		btHide.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		btHide.setToolTipText(Messages.getString("WikiEditor.ShowTooltip"));
		btHide.setImage(showImage);
		btHide.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The show/hide button toggles the bottom pane without changing which composite
				// the pane shows.
				upWidgetSelected();
			}
		});
		bottomStackLayout = new StackLayout();
		bottomComposite = formToolkit.createComposite(sashForm);
		bottomComposite.setLayout(bottomStackLayout);
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// bottom list starts collapsed
		sashForm.setWeights(new int[] { 1, 0 });
		attachmentsComposite = new AttachmentsComposite(this, bottomComposite,
				SWT.NONE);
		revisionsComposite = new RevisionsComposite(this, bottomComposite,
				SWT.NONE, tool);
		// Attachments are the default bottom view until the Revisions link switches it.
		bottomStackLayout.topControl = attachmentsComposite;
		bottomComposite.layout();
		// The home page is shown through setPage only now, once every widget it updates has been
		// created.
		setPage(homePage);
		this.createActions();
		// Registers for highlight requests under the prefix SPACES/<space ID>/TOOLS/<tool
		// ID>/WIKIPAGES/; dispose rebuilds the same string to unregister, so the two must stay
		// identical.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/WIKIPAGES/", this);
	}

	/**
	 * Returns to the viewer, sets Back and Forward enabled only when their history list is
	 * non-empty, and redraws selectedPage; navigation handlers set selectedPage first and then
	 * call this.
	 */
	public void displayViewMode() {
		editorStack.topControl = displayComposite;
		if (previous.isEmpty()) {
			btPrev.setEnabled(false);
		} else {
			btPrev.setEnabled(true);
		}
		if (next.isEmpty()) {
			btNext.setEnabled(false);
		} else {
			btNext.setEnabled(true);
		}
		setPage(selectedPage);
	}

	/**
	 * Shows the edit composite without handing it a page, unlike editWidgetSelected, which passes
	 * selectedPage along.
	 */
	public void displayEditMode() {
		editorStack.topControl = editComposite;
		controlComposite.layout();
	}

	/**
	 * Makes page the selection and redraws the path label, page HTML, Up button and both bottom
	 * lists from it; a null page, or a page whose data is null, leaves the viewer empty.
	 */
	private void setPage(IWikiPage page) {
		this.selectedPage = page;
		pageViewer.setHTML("");
		if (page != null) {
			lbWikiPath.setText(page.getPath());
			String pageDate = page.getData();
			if (pageDate != null) {
				pageViewer.setHTML(pageDate);
			} else {
				pageViewer.setHTML("");
			}
			// Up is enabled only for pages with a parent, which the Up branch of widgetSelected
			// depends on.
			if (page.getParentPage() == null) {
				btUp.setEnabled(false);
			} else {
				btUp.setEnabled(true);
			}
			attachmentsComposite.setWikiPage(page);
			revisionsComposite.setWikiPage(page);

		} else {
			lbWikiPath.setText("");
			pageViewer.setHTML("");
			attachmentsComposite.setWikiPage(null);
			revisionsComposite.setWikiPage(null);
		}
		controlComposite.layout();
	}

	public IWikiPage getSelectedPage() {
		return selectedPage;
	}

	/**
	 * Toggles the bottom pane: weights {10, 8} give the top about 10/18 of the height and the
	 * bottom 8/18, while {1, 0} collapse the bottom entirely. The button image and tooltip then
	 * flip to offer the opposite action.
	 */
	protected void upWidgetSelected() {
		if (!isListVisible) {
			sashForm.setWeights(new int[] { 10, 8 });
			isListVisible = true;
			btHide.setImage(hideImage);
			btHide.setToolTipText(Messages.getString("WikiEditor.HideTooltip"));
		} else {
			sashForm.setWeights(new int[] { 1, 0 });
			isListVisible = false;
			btHide.setImage(showImage);
			btHide.setToolTipText(Messages.getString("WikiEditor.ShowTooltip"));
		}

		sashForm.layout();
	}

	/**
	 * Opens the edit composite loaded with the selected page.
	 */
	protected void editWidgetSelected() {
		editorStack.topControl = editComposite;
		editComposite.setWikiPage(selectedPage);
		controlComposite.layout();
	}

	public void setFocus() {

	}

	/**
	 * Undoes the listener registrations from init and the highlight registration from
	 * createPartControl; tool must still be set because the highlight key is rebuilt from its
	 * space and ID.
	 */
	@Override
	public void dispose() {
		tool.removeRemoveListener(this);
		tool.removeWikipageListener(this);
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/WIKIPAGES/");
		super.dispose();
	}

	public void menuAboutToShow(IMenuManager manager) {

	}

	/**
	 * Joins the non-blank id segments, each with a leading slash, and looks the result up as a
	 * page path; for example {"Home", " ", "Sub"} gives "/Home/Sub". A found page is shown without
	 * touching the back history, and if nothing matches, null is returned and the view is left
	 * alone.
	 */
	public Object highlight(String[] id) {
		StringBuffer buff = new StringBuffer();
		for (String each : id) {
			if (!each.trim().equals("")) {
				buff.append("/");
				buff.append(each);
			}
		}
		IWikiPage page = tool.getWikiPage(buff.toString());
		if (page != null) {
			this.selectedPage = page;
			displayViewMode();
		}
		return page;
	}

	/**
	 * Closes this editor without saving when its tool is removed; the close is posted with
	 * asyncExec because SWT widgets may only be touched on the display thread.
	 */
	@Override
	public void toolRemoved(ITool tool, IMember member) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getSite().getPage().closeEditor(
						(IEditorPart) getSite().getPart(), false);
			}
		});
	}

	@Override
	public void pageModified(final IWikiPage page, String property,
			IContact contact) {
		// Only a change to the page currently shown is redrawn; the check compares references, so
		// an equal but distinct page object does not trigger a redraw.
		if (selectedPage == page) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					pageViewer.setHTML(page.getData());
					attachmentsComposite.setWikiPage(page);
					revisionsComposite.setWikiPage(page);
				}
			});

		}

	}

	@Override
	public void pageAdded(IWikiPage page, IContact by) {

	}

	@Override
	public void pageDeleted(IWikiPage page, IContact by) {

	}

	@Override
	public void toolModified(IWikiTool wikiTool, String property) {
		System.out.println();
	}

	/**
	 * Dispatches clicks on the five bottom links by comparing e.widget with each stored hyperlink.
	 */
	@Override
	public void linkActivated(HyperlinkEvent e) {
		// Attachments and Revisions both expand the bottom pane if it is collapsed, then bring
		// their composite to the top of the bottom stack.
		if (e.widget == btAttachments) {
			if (!isListVisible) {
				sashForm.setWeights(new int[] { 10, 8 });
				isListVisible = true;
			}
			bottomStackLayout.topControl = attachmentsComposite;
			bottomComposite.layout();
			sashForm.layout();
		} else if (e.widget == btRevisions) {
			if (!isListVisible) {
				sashForm.setWeights(new int[] { 10, 8 });
				isListVisible = true;
			}
			bottomStackLayout.topControl = revisionsComposite;
			bottomComposite.layout();
			sashForm.layout();
		} else if (e.widget == btLatestVersion) {
			displayViewMode();
		} else if (e.widget == btViewChildren) {
			if (isListVisible) {
				sashForm.setWeights(new int[] { 1, 0 });
				isListVisible = false;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html><body>");
			IWikiPage[] children = selectedPage.getChildren();
			if (children != null && children.length != 0) {
				buffer.append("<ul>");
				for (IWikiPage page : children) {
					StringBuffer content = new StringBuffer();
					content.append("<a href=\"wiki://");
					content.append(escapeHtml(selectedPage.getPath()));
					content.append("/");
					content.append(escapeHtml(page.getName()));
					content.append("\">").append(escapeHtml(page.getName())).append("</a>");
					buffer.append("<li>");
					buffer.append(content);
					buffer.append("</li>");
				}
				buffer.append("</ul>");
			} else {
				// A page with a null or empty child array shows a localized message instead of an
				// empty list.
				buffer.append(Messages.getString("WikiEditor.NoChildrenMessage"));
			}
			buffer.append("</body></html>");
			pageViewer.setHTML(buffer.toString());
		} else if (e.widget == btViewIndex) {
			// View Index collapses the bottom pane and renders every main page, with its whole
			// subtree, through getPageDetails.
			sashForm.setWeights(new int[] { 1, 0 });
			isListVisible = false;
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html><body>");
			for (IWikiPage page : tool.getMainPages()) {
				buffer.append(this.getPageDetails(page));
			}
			buffer.append("</body></html>");
			pageViewer.setHTML(buffer.toString());
		}

	}

	/**
	 * Renders page as a one-item list holding its link, followed by each child's rendering wrapped
	 * in an extra ul. Nesting therefore deepens by one list per tree level (root 1, child 2,
	 * grandchild 3), and the recursion is as deep as the page tree.
	 */
	private String getPageDetails(IWikiPage page) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<ul>");
		StringBuffer content = new StringBuffer();
		content.append("<a href=\"wiki://");
		content.append(escapeHtml(page.getPath()));
		content.append("\">").append(escapeHtml(page.getName())).append("</a>");
		buffer.append("<li>");
		buffer.append(content);
		buffer.append("</li>");
		buffer.append("</ul>");
		for (IWikiPage each : page.getChildren()) {
			buffer.append("<ul>");
			buffer.append(this.getPageDetails(each));
			buffer.append("</ul>");
		}
		return buffer.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities so names and paths can sit in
	 * element text and double-quoted attributes, and turns null into an empty string; for example,
	 * Tom's "A<B" becomes Tom&#39;s &quot;A&lt;B&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void linkEntered(HyperlinkEvent e) {

	}

	@Override
	public void linkExited(HyperlinkEvent e) {

	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	@Override
	public Object resolve(String link) {
		// strip the "wiki://" prefix
		String path = link.substring(7);
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.contains("%20")) {
			path = path.replace("%20", " ");
		}
		IWikiPage page = tool.getWikiPage(path);
		if (page != null) {
			previous.addLast(selectedPage.getPath());
			selectedPage = page;
			displayViewMode();
		} else {
			editorStack.topControl = editComposite;
			editComposite.createWikiPage(path);
			controlComposite.layout();
		}
		return page;
	}

	/**
	 * Changes the selection without redrawing; a later displayViewMode or setPage shows it.
	 */
	public void setSelectedPage(IWikiPage page) {
		this.selectedPage = page;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * Handles the address bar buttons; each branch only updates selectedPage and the history, and
	 * the shared displayViewMode call at the end redraws.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {

		if (e.widget == btPrev) {
			// removeLast throws NoSuchElementException on an empty back list, which is caught so
			// the view stays as it is; a path that no longer resolves also keeps the current page.
			try {
				String path = previous.removeLast();
				next.addLast(selectedPage.getPath());
				IWikiPage page = tool.getWikiPage(path);
				if (page != null) {
					this.selectedPage = page;
				}
				displayViewMode();
			} catch (NoSuchElementException e1) {

			}
		} else if (e.widget == btNext) {
			// btNext is enabled by displayViewMode only when next is non-empty, so Forward
			// normally has an entry to pop.
			String path = next.removeLast();
			previous.addLast(selectedPage.getPath());
			IWikiPage page = tool.getWikiPage(path);
			if (page != null) {
				this.selectedPage = page;
			}
			displayViewMode();
		} else if (e.widget == btHome) {
			IWikiPage homePage = tool.getHomePage();
			previous.addLast(selectedPage.getPath());
			this.selectedPage = homePage;
		} else if (e.widget == btUp) {
			IWikiPage parent = selectedPage.getParentPage();
			previous.addLast(selectedPage.getPath());
			this.selectedPage = parent;
		} else if (e.widget == btDelete) {
			// Delete does nothing on the home page; after another page is deleted, the view falls
			// back to its parent, or to the home page for a top-level page.
			if (selectedPage != tool.getHomePage()) {
				IWikiPage parent = selectedPage.getParentPage();
				tool.deleteWikiPages(selectedPage);
				if (parent != null) {
					selectedPage = parent;
				} else {
					selectedPage = tool.getHomePage();
				}
			}
		}
		displayViewMode();
	}

	/**
	 * Shows a revision's content in the viewer without changing selectedPage, so Latest Version or
	 * any navigation brings back the current content.
	 */
	protected void showRevision(IPageRevision rev) {
		String content = rev.getData();
		pageViewer.setHTML(content);
	}

}
