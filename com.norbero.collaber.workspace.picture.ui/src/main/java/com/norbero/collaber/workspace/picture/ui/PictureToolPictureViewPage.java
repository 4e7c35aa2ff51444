/*
 * Shows one picture at a time from an IPictureTool in a form editor page, with a zoom combo, a
 * caption giving the picture's name and position, and a scrolled label holding the image. The
 * constructor registers the page as the tool's picture listener, and each add, modify or delete
 * notice re-reads the picture array and queues setImage or deleteImage on the UI thread. first,
 * last, next, previous and setSelection move `index`, then re-render through setImage. setImage
 * decodes the current picture, scales it by the combo choice, swaps the label image and notifies
 * selection listeners. setImage relies on the widgets and the `pictures` array that
 * createFormContent sets up.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.IPictureToolListener;

import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PictureToolPictureViewPage extends FormPage implements
		ControlListener, IPictureToolListener, ISelectionProvider,
		IFilterSupportedEditor {

	public static final String ID = "com.norbero.collaber.ui.internal.editors.PictureToolPictureViewPage";

	/**
	 * Position of the shown picture in `pictures`; it is reset to 0 whenever the array is empty.
	 */
	private int index = 0;
	private ScrolledComposite pictureScrolledComposite;
	private ArrayList<ViewerFilter> filters = new ArrayList<ViewerFilter>();

	private Text noOfFiles;
	/**
	 * Image currently handed to the label; after any scaling it refers to the same object as
	 * tempImage.
	 */
	private Image img;
	private Image tempImage;
	private Combo viewSettingsC;
	private IPicture[] pictures;
	private Label pictureC;
	private boolean fitToScreen;
	private IPictureTool tool;
	private Composite top;
	private Menu fContextMenu;
	/**
	 * Selection listeners registered through the ISelectionProvider methods and notified by
	 * firePictureSelected.
	 */
	private ListenerList listeners = new ListenerList();

	public PictureToolPictureViewPage(FormEditor editor, String id,
			String title, IPictureTool tool) {
		super(editor, id, title);
		this.tool = tool;
		// Registering here routes the tool's add, modify and delete notices to pictureAdded,
		// pictureModified and pictureDeleted.
		tool.addPictureListener(this);
	}

	public PictureToolPictureViewPage(String id, String title) {
		super(id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		top = managedForm.getForm().getBody();
		managedForm.getForm().setDelayedReflow(true);
		managedForm.getForm().setExpandHorizontal(true);
		managedForm.getForm().setExpandVertical(true);
		managedForm.getForm().setMinSize(300, 300);
		FormToolkit kit = managedForm.getToolkit();
		kit.paintBordersFor(top);
		GridLayout thisLayout = new GridLayout();
		// Ten columns match the ten-column span given to the scrolled picture area below.
		thisLayout.numColumns = 10;
		top.setLayout(thisLayout);

		{
			viewSettingsC = new Combo(top, SWT.READ_ONLY);
			GridData combo1LData = new GridData();
			combo1LData.horizontalAlignment = GridData.CENTER;
			combo1LData.verticalSpan = 3;
			combo1LData.verticalAlignment = GridData.BEGINNING;
			viewSettingsC.setLayoutData(combo1LData);
			viewSettingsC.add(Messages
					.getString("PictureToolPictureViewPage.FitToPicture"));
			viewSettingsC.add(Messages
					.getString("PictureToolPictureViewPage.DefaultSize"));
			viewSettingsC.add(Messages
					.getString("PictureToolPictureViewPage.FitToView"));
			viewSettingsC.add(Messages
					.getString("PictureToolPictureViewPage.ZoomTwoHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomThreeHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomFourHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomFiveHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomSixHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomSevenHundredPercent"));
			viewSettingsC
					.add(Messages
							.getString("PictureToolPictureViewPage.ZoomEightHundredPercent"));
			viewSettingsC.setVisibleItemCount(5);
			// Index 1 is the native size, so a picture first opens unscaled.
			viewSettingsC.select(1);
			viewSettingsC.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					viewSettingsCWidgetSelected(evt);
				}
			});
			kit.adapt(viewSettingsC);
		}
		{
			GridData label1LData = new GridData(GridData.FILL_HORIZONTAL);
			// Read-only caption showing the picture name with its position, or the count alone
			// when the list is empty.
			noOfFiles = kit.createText(top, "", SWT.CENTER | SWT.READ_ONLY);
			noOfFiles.setLayoutData(label1LData);
		}
		{
			pictureScrolledComposite = new ScrolledComposite(top,
					SWT.H_SCROLL | SWT.V_SCROLL);
			pictureScrolledComposite.getHorizontalBar().setIncrement(10);
			pictureScrolledComposite.getVerticalBar().setIncrement(10);
			GridData label2LData = new GridData(SWT.FILL, SWT.FILL, true,
					true, 10, 0);
			pictureScrolledComposite.setLayoutData(label2LData);
			kit.adapt(pictureScrolledComposite);
			{
				// The label is the scroll content and carries either the image or the hint text
				// shown when there are no pictures.
				pictureC = kit.createLabel(
						pictureScrolledComposite,
						"",
						SWT.CENTER | SWT.NO_BACKGROUND
								| SWT.DOUBLE_BUFFERED);
			}
			// With both expand flags set, the minimum size set in setImage decides when scrollbars
			// appear.
			pictureScrolledComposite.setExpandHorizontal(true);
			pictureScrolledComposite.setExpandVertical(true);
			pictureScrolledComposite.setContent(pictureC);

		}
		top.layout();
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		// The editor must be a PictureToolEditor; because remove-all-when-shown is on, it refills
		// the menu each time the menu opens.
		menuMgr.addMenuListener((PictureToolEditor) getEditor());
		fContextMenu = menuMgr.createContextMenu(pictureC);
		pictureC.setMenu(fContextMenu);
		pictures = tool.getPictures();
		setImage();
		// Added last, so the initial render is not repeated by the listener; later resizes queue
		// setImage again.
		top.addControlListener(this);

	}

	/**
	 * Runs after a delete and steps back one picture, wrapping to the last. With 3 pictures at
	 * index 0, deleting one leaves 2 and index becomes 1. On an empty array the wrap gives -1,
	 * which is clamped to 0.
	 */
	private void deleteImage() {
		index = index - 1 >= 0 ? index - 1 : (pictures.length) - 1;
		if (index < 0) {
			index = 0;
		}
		// With no pictures left, the images are released and the hint and zero count are shown
		// instead of rendering.
		if (pictures.length == 0) {
			disposeImage(img);
			disposeImage(tempImage);
			pictureC.setText(Messages
					.getString("PictureToolPictureViewPage.AddPictures"));
			noOfFiles.setText(" (" + index
					+ Messages.getString("PictureToolPictureViewPage.Of")
					+ pictures.length + ")");
		} else {
			setImage();
		}
	}

	private void setImage() {
		try {
			if (pictures.length > 0) {
				pictureC.setText("");
				viewSettingsC.setEnabled(true);
				int zoom = viewSettingsC.getSelectionIndex();
				// If the array shrank so that index is beyond its end, the label image is cleared
				// and no listener is notified.
				if ((index + 1) > pictures.length) {
					if (pictureC.getImage() != null) {
						pictureC.getImage().dispose();
					}
					pictureC.setImage(null);
					return;
				}
				// The previous images are released before decoding so each render holds only the
				// current picture's images.
				disposeImage(img);
				disposeImage(tempImage);
				InputStream inStream = pictures[index].getData();
				img = new Image(getManagedForm().getForm().getDisplay(),
						inStream);
				inStream.close();
				// Zoom is the combo index: 0 fits with aspect ratio, 1 is the native size, 2
				// stretches to the view, and 3..9 multiply both sides by the index minus one, so
				// "200%" at index 3 scales by 2.
				if (zoom == 0) {
					// Fit mode keeps the aspect ratio inside the viewport, minus a 10-pixel margin
					// on each axis.
					ImageData data = img.getImageData();
					int[] size = getSize(pictureScrolledComposite.getSize().x - 10,
							pictureScrolledComposite.getSize().y - 10,
							data.width, data.height);
					tempImage = new Image(getManagedForm().getForm()
							.getDisplay(), data.scaledTo(size[0], size[1]));
					disposeImage(img);
					img = tempImage;
					pictureC.setSize(0, 0);
					noOfFiles.setText((pictures[index].getName())
							+ " ("
							+ (index + 1)
							+ Messages.getString("PictureToolPictureViewPage.Of")
							+ pictures.length + ")");
				} else if (zoom == 1) {
					noOfFiles.setText((pictures[index].getName())
							+ " ("
							+ (index + 1)
							+ Messages.getString("PictureToolPictureViewPage.Of")
							+ pictures.length + ")");
				} else if (zoom == 2) {
					// Stretch mode scales to the viewport minus 10 pixels on each axis, ignoring
					// the aspect ratio.
					ImageData data = img.getImageData();
					tempImage = new Image(getManagedForm().getForm()
							.getDisplay(), data.scaledTo(
							pictureScrolledComposite.getSize().x - 10,
							pictureScrolledComposite.getSize().y - 10));
					disposeImage(img);
					img = tempImage;
					noOfFiles.setText((pictures[index].getName())
							+ " ("
							+ (index + 1)
							+ Messages.getString("PictureToolPictureViewPage.Of")
							+ pictures.length + ")");
				} else {
					ImageData data = img.getImageData();
					tempImage = new Image(getManagedForm().getForm()
							.getDisplay(), data.scaledTo(data.width * (zoom - 1),
							data.height * (zoom - 1)));
					disposeImage(img);
					img = tempImage;
				}

				// The label's previous image is released before the new one is set.
				if (pictureC.getImage() != null) {
					pictureC.getImage().dispose();
					pictureC.setImage(null);
				}
				pictureC.setImage(img);

				// The label's preferred size becomes the scroll minimum. For example, a 400x300
				// picture at 200% scales to 800x600, and the view scrolls over that whole area.
				pictureScrolledComposite.setMinSize(pictureC.computeSize(-1, -1));
			} else {
				// Empty list: the index resets, the hint text shows, and the zoom combo is
				// disabled until pictures exist.
				index = 0;
				pictureC.setText(Messages
						.getString("PictureToolPictureViewPage.AddPictures"));
				noOfFiles.setText(" (" + index
						+ Messages.getString("PictureToolPictureViewPage.Of")
						+ pictures.length + ")");
				viewSettingsC.setEnabled(false);
			}
			// Listeners are notified only when a picture exists, because the event carries
			// pictures[index].
			if (pictures.length > 0) {
				firePictureSelected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigning null changes only the parameter; the caller's field still points to the disposed
	 * Image until the caller reassigns it.
	 */
	private void disposeImage(Image image) {
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	// Fits width x height into the available area, keeping the aspect ratio.
	private int[] getSize(int availableWidth, int availableHeight, int width,
			int height) {
		int[] size = new int[2];
		size[1] = availableHeight;
		size[0] = (availableHeight * width) / height;
		if (size[0] > availableWidth) {
			size[0] = availableWidth;
			size[1] = (availableWidth * height) / width;
		}
		return size;
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * asyncExec defers the re-render until the resize event has finished, so fit modes read the
	 * composite's updated size.
	 */
	public void controlResized(ControlEvent e) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				setImage();
			}
		});
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Every navigation method resets any zoom other than native size to fit-to-picture before
	 * moving.
	 */
	protected void first() {
		index = 0;
		if (viewSettingsC.getSelectionIndex() != 1) {
			viewSettingsC.select(0);
		}
		setImage();
	}

	protected void last() {
		if (viewSettingsC.getSelectionIndex() != 1) {
			viewSettingsC.select(0);
		}
		// On an empty array this sets -1, which setImage's empty branch resets to 0.
		index = pictures.length - 1;
		setImage();
	}

	protected void next() {
		if (viewSettingsC.getSelectionIndex() != 1) {
			viewSettingsC.select(0);
		}
		// Wraps from the last picture to the first.
		index = (index + 1) < pictures.length ? index + 1 : 0;
		setImage();
	}

	protected void previous() {
		if (viewSettingsC.getSelectionIndex() != 1) {
			viewSettingsC.select(0);
		}
		// Wraps from the first picture to the last.
		index = (index - 1) >= 0 ? index - 1 : (pictures.length) - 1;
		setImage();
	}

	private void viewSettingsCWidgetSelected(SelectionEvent evt) {
		if (viewSettingsC.getSelectionIndex() == 0) {
			fitToScreen = true;
		} else {
			fitToScreen = false;
		}
		setImage();
	}

	@Override
	public void pictureDeleted(IPicture file, IContact contact) {
		// The array is replaced on the notifying thread, while the widget work is queued to the UI
		// thread.
		pictures = tool.getPictures();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				deleteImage();
			}
		});
	}

	@Override
	public void pictureAdded(IPicture file, IContact contact) {
		pictures = tool.getPictures();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setImage();
			}
		});
	}

	@Override
	public void pictureModified(IPicture file, String property, IContact contact) {
		pictures = tool.getPictures();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setImage();
			}
		});
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public ISelection getSelection() {
		// Clamps a stale index after the array shrank; returns null when there are no pictures.
		if (pictures.length > 0) {
			if (index >= pictures.length) {
				index = pictures.length - 1;
			}
			StructuredSelection sel = new StructuredSelection(
					pictures[index]);
			return sel;
		}
		return null;
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		// Expects a structured selection whose first element is an IPicture; matching uses equals.
		// With no match the index is unchanged, and with duplicates the last match wins.
		IPicture pic = (IPicture) ((IStructuredSelection) selection)
				.getFirstElement();
		int i = 0;
		for (IPicture p : pictures) {
			if (p.equals(pic)) {
				index = i;
				top.redraw();
				refresh();
			}
			i++;
		}
	}

	/**
	 * Each listener gets its own event carrying the current picture.
	 */
	private void firePictureSelected() {
		Object[] sel = listeners.getListeners();
		for (Object listener : sel) {
			((ISelectionChangedListener) listener)
					.selectionChanged(new SelectionChangedEvent(
							this,
							new StructuredSelection(
									pictures[index])));
		}
	}

	@Override
	public void toolModified(IPictureTool tool, String property) {
	}

	@Override
	public void addFilter(ViewerFilter filter) {
		filters.add(filter);
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		filters.remove(filter);
	}

	@Override
	public void refresh() {
		// Re-rendering is queued on the UI thread, so callers off that thread can use it.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setImage();
			}
		});
	}

	@Override
	public Object getEditorObject() {
		return tool;
	}

	@Override
	public String getID() {
		return ID;
	}

	public ISelectionProvider getSelectionProvider() {
		return this;
	}



}
