package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.IPictureToolListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class helps to display all the pictures in Tumbnail View.
 */

public class PictureToolTumbnailViewPage extends FormPage implements
		ControlListener, IPictureToolListener, IFilterSupportedEditor,
		ISelectionProvider {

	public static final String ID = "com.norbero.collaber.ui.internal.editors.PictureToolTumbnailViewPage";
	private static String FS = System.getProperty("file.separator");

	/**
	 * Instance of IPictureTool
	 */

	private IPictureTool tool;

	/**
	 * Form page main composite
	 */
	private Composite top;

	/**
	 * Label used to display file name
	 */
	private Label fileNameL;

	/**
	 * A button to increase the scaling of picture.
	 */
	private Button zoomPlus;

	/**
	 * A button to reduce the scaling of picture.
	 */
	private Button zoomMinus;

	/**
	 * Current zoom level of the thumbnails.
	 */
	private int zoomLevel = 1;

	/**
	 * a button to switch the view to table view page
	 */
	private Button showPictureList;

	/**
	 * A composite used to display Picture in Tumbnail View.
	 */
	private ScrolledComposite pictureScrolledComposite;

	/**
	 * A label to draw Picture.
	 */
	private Label pictureC;

	/**
	 * Menu provider of TumbnailViewer
	 */
	private Menu fContextMenu;

	/**
	 * Array of Pictures
	 */
	private IPicture[] pictures;

	private ArrayList<ViewerFilter> filters = new ArrayList<ViewerFilter>();

	/**
	 * Array of Listeners which is used when the selection of Picture will be
	 * changed in the editor.
	 */
	private ListenerList listeners = new ListenerList();

	private int rows = 0;

	private int index = 0;

	private Canvas canvas;

	/**
	 * Constructor with parameters.
	 * 
	 * @param editor
	 *            Parent Editor object.
	 * @param id
	 *            Id of the page
	 * @param title
	 *            Title of the page
	 * @param tool
	 *            IPictureTool object
	 */
	public PictureToolTumbnailViewPage(FormEditor editor, String id,
			String title, IPictureTool tool) {
		// The page registers itself with the tool so that added, deleted and modified pictures
		// refresh the cached array.
		super(editor, id, title);
		this.tool = tool;
		tool.addPictureListener(this);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Id of the page
	 * @param title
	 *            Title of the page
	 */
	public PictureToolTumbnailViewPage(String id, String title) {
		// This constructor has no tool, so createFormContent and getEditorObject cannot be used on
		// a page built with it.
		super(id, title);
	}

	@Override
	protected void createFormContent(final IManagedForm managedForm) {
		top = managedForm.getForm().getBody();

		managedForm.getForm().setDelayedReflow(true);
		managedForm.getForm().setExpandHorizontal(true);
		managedForm.getForm().setExpandVertical(true);
		managedForm.getForm().setMinSize(300, 300);

		// Create a form toolKit. Widgets will be created from this tool kit.
		FormToolkit kit = managedForm.getToolkit();

		try {

			GridLayout thisLayout = new GridLayout(4, true);
			thisLayout.numColumns = 4;
			top.setLayout(thisLayout);
			top.setSize(497, 383);

			GridData fileNameLLData = new GridData();
			fileNameLLData.widthHint = 100;
			fileNameL = kit.createLabel(top, "", SWT.NONE);
			fileNameL.setLayoutData(fileNameLLData);

			// create button to zoom in

			zoomPlus = kit.createButton(top, Messages
					.getString("PictureToolTumbnailViewPage.ZoomPlus"),
					SWT.PUSH | SWT.CENTER);
			GridData zoomPlusData = new GridData(SWT.CENTER, SWT.CENTER, false,
					false);
			zoomPlus.setData(zoomPlusData);
			zoomPlus.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					incrementZoomLevel();
				}
			});
			kit.adapt(zoomPlus, true, false);

			// create button to switch to the picture list

			showPictureList = kit
					.createButton(
							top,
							Messages.getString("PictureToolTumbnailViewPage.ShowPictureList"), SWT.PUSH | SWT.CENTER);
			GridData pictureListData = new GridData(SWT.CENTER, SWT.CENTER, false,
					false);
			showPictureList.setData(pictureListData);
			showPictureList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					showPictureListButtonSelected();
				}
			});

			kit.adapt(showPictureList, true, false);

			// create button to zoom out

			zoomMinus = kit.createButton(top, Messages
					.getString("PictureToolTumbnailViewPage.ZoomMinus"),
					SWT.PUSH | SWT.CENTER);
			GridData zoomMinusData = new GridData(SWT.CENTER, SWT.CENTER, false,
					false);
			zoomMinus.setData(zoomMinusData);
			zoomMinus.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					decrementZoomLevel();
				}
			});
			kit.adapt(zoomMinus, true, false);

			// Composite which is used to show pictures in Tumbnail View.
			GridData pictureScrollCompositeLData = new GridData(SWT.FILL,
					SWT.FILL, true, true);
			pictureScrollCompositeLData.horizontalSpan = 4;

			pictureScrolledComposite = new ScrolledComposite(top, SWT.BORDER
					| SWT.V_SCROLL | SWT.SINGLE);
			pictureScrolledComposite.setLayoutData(pictureScrollCompositeLData);
			pictureScrolledComposite.setBounds(0, 0, top.getBounds().width - 20,
					top.getBounds().height - 100);
			kit.adapt(pictureScrolledComposite);

			canvas = new Canvas(pictureScrolledComposite, SWT.NONE);
			pictureScrolledComposite.setContent(canvas);
			Rectangle rect = pictureScrolledComposite.getBounds();
			canvas.setBounds(0, 0, rect.width, rect.height);

			canvas.setBackground(pictureScrolledComposite.getDisplay()
					.getSystemColor(SWT.COLOR_WHITE));

			canvas.addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent e) {

					Rectangle rect = pictureScrolledComposite.getBounds();
					// Every paint sets the canvas width to the scrolled area minus a margin, keeping
					// any growth added while drawing the previous pass.
					canvas.setSize(rect.width - 50, Math.max(canvas.getSize().y, rect.height - 100));
					int x = 0, y = 0;

					// pictures is assigned only near the end of createFormContent, so a paint that
					// arrives before then would find it null.
					if (pictures.length > 0) {
						Image img[] = new Image[pictures.length];

						// Scale the image.

						for (int i = 0; i < pictures.length; i++) {
							try {
								InputStream inStream = pictures[i].getData();

								// Images are decoded and scaled again on every paint; the decoded
								// and scaled images are disposed once used.
								img[i] = new Image(getManagedForm().getForm()
										.getDisplay(), inStream);
								inStream.close();
								ImageData imd = img[i].getImageData();
								img[i].dispose();
								Image temp = new Image(getManagedForm()
										.getForm().getDisplay(),
										imd.scaledTo(50 * zoomLevel, 50
												* zoomLevel));
								// Wrap to a new row when the next thumbnail would reach the right
								// edge; the gap is 10 pixels per zoom level, so at zoom 2 a row
								// step is 100 + 20 = 120.
								if ((x + temp.getBounds().width) >= canvas
										.getClientArea().width) {
									x = 0;
									y += temp.getBounds().height + (10 * zoomLevel);
									// rows is never reset, so it keeps growing across repaints and
									// is used by incrementZoomLevel to decide when to grow the
									// canvas.
									rows++;
								}
								e.gc.drawImage(temp, x, y);
								x += temp.getBounds().width + (10 * zoomLevel);

								// When the current row reaches the bottom, the canvas is made one
								// row taller so the scrolled composite can scroll to it.
								if ((y + temp.getBounds().height) >= canvas
										.getBounds().height) {
									rect = canvas.getBounds();
									canvas.setSize(rect.width, rect.height
											+ temp.getBounds().height
											+ (10 * zoomLevel));
								}
								temp.dispose();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			});
			top.layout();

			/** Applying a Context Menu for tumbnail view. */
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			menuMgr.setRemoveAllWhenShown(true);
			// The context menu is filled by the owning editor, so this page must be hosted by a
			// PictureToolEditor or the cast fails.
			menuMgr.addMenuListener((PictureToolEditor) getEditor());
			fContextMenu = menuMgr.createContextMenu(canvas);

			canvas.setMenu(fContextMenu);

			// Pictures are read after the paint listener is installed; the listener relies on this
			// field being set before it runs.
			pictures = tool.getPictures();

			top.addControlListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns every picture scaled to the current thumbnail size; an entry whose read throws
	 * InsufficientPermissionException stays null.
	 */
	public Image[] getAllImages() {
		Image img[] = new Image[pictures.length];

		for (int i = 0; i < pictures.length; i++) {
			try {

				InputStream inStream = pictures[i].getData();
				img[i] = new Image(getManagedForm().getForm().getDisplay(),
						inStream);
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (img[i] == null) {
					// Create a default image
					img[i] = new Image(getManagedForm().getForm().getDisplay(),
							"c:" + FS + "test.jpg");
				}

				// Scale the image.
				ImageData imd = img[i].getImageData();
				img[i].dispose();
				Image temp = new Image(getManagedForm().getForm().getDisplay(),
						imd.scaledTo(50 * zoomLevel, 50 * zoomLevel));
				img[i] = temp;
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
		return img;
	}

	/**
	 * Zoom level stays within 1 to 4; these bounds match the checks in incrementZoomLevel.
	 */
	protected void decrementZoomLevel() {

		if (zoomLevel > 1) {
			zoomLevel--;
			canvas.redraw();
		}

	}

	protected void incrementZoomLevel() {
		if (zoomLevel < 4) {
			zoomLevel++;
			canvas.redraw();
		}
		// Grows the canvas by one row at the new size when the counted rows would overflow it; 60
		// is the 50 pixel thumbnail plus a 10 pixel gap.
		if ((rows * (60 * zoomLevel)) >= canvas.getBounds().height) {
			Rectangle rect = canvas.getBounds();
			canvas.setSize(rect.width, rect.height + (60 * zoomLevel));
		}

	}

	/**
	 * Helps to switch view to table view page.
	 */
	protected void showPictureListButtonSelected() {
		// The id must match the table view page id registered with the editor.
		getEditor().setActivePage(
				"com.norbero.collaber.ui.internal.editors.PictureToolTableViewPage");

	}

	@Override
	public void pictureDeleted(IPicture file, IContact contact) {
		// The listener callbacks reload the unfiltered list, so filters set through addFilter are
		// only applied again on refresh.
		pictures = tool.getPictures();
	}

	@Override
	public void pictureAdded(IPicture file, IContact contact) {
		pictures = tool.getPictures();
	}

	@Override
	public void pictureModified(IPicture file, String property, IContact contact) {
		pictures = tool.getPictures();
	}

	@Override
	public void toolModified(IPictureTool tool, String property) {

	}

	@Override
	public void controlMoved(ControlEvent e) {

	}

	@Override
	public void controlResized(ControlEvent e) {

	}

	@Override
	public void addFilter(ViewerFilter filter) {
		// Filters take effect only at the next refresh.
		this.filters.add(filter);

	}

	@Override
	public Object getEditorObject() {
		return tool;
	}

	@Override
	public String getID() {
		return PictureToolTumbnailViewPage.ID;
	}

	public void refresh() {
		setPictures();
	}

	/**
	 * Keeps a picture only if every filter selects it; with no filters every picture is kept.
	 */
	private void setPictures() {
		ArrayList<IPicture> temp = new ArrayList<IPicture>();
		boolean check = true;
		for (IPicture p : tool.getPictures()) {
			for (ViewerFilter f : filters) {
				// The filters are called without a viewer or parent element, so they must judge
				// the picture alone.
				check = f.select(null, null, p);
				if (!check) {
					break;
				}
			}
			if (check) {
				temp.add(p);
			}
			check = true;
		}
		pictures = temp.toArray(new IPicture[0]);
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		this.filters.remove(filter);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);

	}

	@Override
	public ISelection getSelection() {
		// Returns null rather than an empty selection when there are no pictures.
		if (pictures.length > 0) {
			return new StructuredSelection(pictures[Math.min(index, pictures.length - 1)]);
		} else {
			return null;
		}
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		listeners.remove(listener);

	}

	@Override
	public void setSelection(ISelection selection) {
		// Only the first element is used; a selection that is not structured causes a
		// ClassCastException.
		IPicture pic = (IPicture) ((IStructuredSelection) selection)
				.getFirstElement();
		int i = 0;
		for (IPicture p : pictures) {
			// If the picture is not in the current array the index stays unchanged.
			if (p.equals(pic)) {
				index = i;
				top.redraw();
			}
			i++;
		}
	}

	public ISelectionProvider getSelectionProvider() {
		return this;
	}
}
