/*
 * Shows one address as read-only form text: a photo cell and a block with name, job title and
 * organization side by side, and business and personal contact sections below them in two equal
 * columns. setAddress first resets every text to an empty form. It then rebuilds each block from
 * escaped address properties, drops a section from the grid when it has nothing to show, and ends
 * with layout(). The scaled photo Image belongs to this control and is kept under the "photo" data
 * key of the top FormText, so setAddress, disposePhoto and deletePhoto can dispose it when it is
 * replaced. The shared placeholder image is disposed only in dispose().
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.workspace.addressbook.IAddress;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AddressBookViewerControl extends Composite {

	/**
	 * Placeholder shown when an address has no photo; it is created once in the constructor,
	 * disposed with the control and never stored under the "photo" data key.
	 */
	private Image defaultImage;
	/**
	 * Shows the photo through the image key "photo" used in its markup; its data slot under the
	 * same key holds the scaled Image that this control must dispose.
	 */
	private FormText top;
	private Composite composite;
	private FormText bussinessText;
	private FormText personalText;
	private Composite detailsSection;

	private FormText detailsText;

	private Section bussinesssection;

	private Section personalsection;

	public AddressBookViewerControl(Composite parent, int style) {
		super(parent, style);
		defaultImage = AddressBookUIImages.NO_PHOTO.createImage();
		initPartControl();
	}

	private void initPartControl() {
		FormToolkit toolKit = new FormToolkit(getDisplay());
		// The img tag names its image by the key "photo", which setImage fills later; until
		// setAddress runs, no image is registered for that key.
		String tDetails = "<form><p><a><img href=\"photo\" align=\"top\" indent=\"5\"></img></a></p></form>";

		// detailscontrol
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The photo cell takes the first of the two grid columns and the details composite takes
		// the second.
		top = toolKit.createFormText(this, true);
		top.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		top.setText(tDetails, true, false);
		detailsSection = toolKit.createComposite(this);
		detailsSection.setLayout(new GridLayout());
		detailsSection
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailsText = toolKit.createFormText(detailsSection, true);
		detailsText.setText("<form></form>", true, false);
		// composite
		composite = toolKit.createComposite(this);
		composite.setLayout(new GridLayout(2, true));
		// A horizontal span of 2 puts the business and personal area on its own row under the
		// photo and the name block.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,
				1));

		bussinesssection = toolKit.createSection(composite, Section.COMPACT);
		bussinesssection.clientVerticalSpacing = 4;
		bussinesssection.setText(""); //$NON-NLS-1$
		bussinesssection.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		bussinessText = toolKit.createFormText(bussinesssection, true);
		bussinessText.setText("<form></form>", true, false);
		// setClient makes the FormText the section body, laid out under the section title.
		bussinesssection.setClient(bussinessText);
		personalsection = toolKit.createSection(composite, Section.COMPACT);
		personalsection.clientVerticalSpacing = 4;
		personalsection.setText(""); //$NON-NLS-1$
		personalsection.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		personalText = toolKit.createFormText(personalsection, true);
		personalText.setText("<form></form>", true, false);
		personalsection.setClient(personalText);
	}

	public void setAddress(IAddress address) {
		// Every widget is cleared first, so a null address leaves a blank view and a new address
		// never shows leftovers from the previous one.
		top.setVisible(false);
		bussinesssection.setText("");
		personalsection.setText("");
		bussinessText.setText("<form></form>", true, false);
		personalText.setText("<form></form>", true, false);
		detailsText.setText("<form></form>", true, false);
		if (address != null) {
			top.setVisible(true);
			String details = "<form><p>";
			// Each property goes through escapeMarkup before it enters the markup, so characters
			// such as < or & show as text instead of being parsed as FormText tags.
			String fullName = escapeMarkup(address.getProperty(2));
			if (!fullName.equals("")) {
				details += "<b>" + fullName + "</b><br></br>";
			}
			String jobTitle = escapeMarkup(address
					.getProperty(6));
			if (!jobTitle.equals("")) {
				details += jobTitle + "<br></br>";
			}
			String organization = escapeMarkup(address
					.getProperty(5));
			if (!organization.equals("")) {
				details += organization + "<br></br>";
			}

			details += "</p></form>";
			detailsText.setText(details, true, false);
			IAttachment photo = address.getPhoto();
			// The previous scaled photo is read before the new one is installed and disposed only
			// afterwards, so the FormText never refers to a disposed Image.
			Image oldPhoto = (Image) top.getData("photo");
			if (photo != null) {
				Image photoImage = getImage(photo);
				top.setData("photo", photoImage);
				top.setImage("photo", photoImage);
			} else {
				// The data slot is cleared for the placeholder because only dispose() may dispose
				// defaultImage; the next address must not dispose it as an old photo.
				top.setData("photo", null);
				top.setImage("photo", defaultImage);
			}
			if (oldPhoto != null) {
				oldPhoto.dispose();
			}
			String bDetails = "";
			String email = escapeMarkup(address.getProperty(13));
			String phone = escapeMarkup(address.getProperty(14));
			String mobile = escapeMarkup(address.getProperty(15));
			String fax = escapeMarkup(address.getProperty(12));
			String webpage = escapeMarkup(address.getProperty(16));

			// Lines are added in the order phone, mobile, email, fax, webpage, each ended by a
			// line break; an empty value adds nothing.
			if (!phone.equals("")) {
				bDetails += Messages
						.getString("AddressBookViewerControl.Phone") + phone + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!mobile.equals("")) {
				bDetails += Messages
						.getString("AddressBookViewerControl.Mobile") + mobile + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!email.equals("")) {
				// The email is wrapped in an anchor so FormText renders it as a hyperlink; no href
				// is given.
				bDetails += "<a>" + email + "</a>" + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!fax.equals("")) {
				bDetails += Messages.getString("AddressBookViewerControl.Fax") //$NON-NLS-1$
						+ fax + "<br></br>"; //$NON-NLS-1$
			}
			if (!webpage.equals("")) {
				bDetails += Messages
						.getString("AddressBookViewerControl.Webpage") //$NON-NLS-1$
						+ webpage + "<br></br>"; //$NON-NLS-1$
			}
			String baddressDetails = "";
			String bStreet = escapeMarkup(address
					.getProperty(7));
			String bCity = escapeMarkup(address
					.getProperty(8));
			String bState = escapeMarkup(address
					.getProperty(9));
			if (!bStreet.equals("")) {
				baddressDetails += bStreet + "<br></br>";
			}
			if (!bCity.equals("")) {
				baddressDetails += bCity + "<br></br>";
			}
			if (!bState.equals("")) {
				baddressDetails += bState + "<br></br>";
			}
			// This last line is always appended, with a space joining the two properties, so
			// baddressDetails is at least " " even when every address field is empty.
			baddressDetails += escapeMarkup(address
					.getProperty(11))
					+ " "
					+ escapeMarkup(address.getProperty(10));
			// The trim turns that lone space into an empty string, which keeps the Address label
			// out when there is no address to show.
			if (!baddressDetails.trim().equals("")) {
				bDetails += Messages
						.getString("AddressBookViewerControl.Address") //$NON-NLS-1$
						+ "<br></br>" + baddressDetails; //$NON-NLS-1$
			}
			// Once trimmed, a block with no lines counts as empty; setting exclude on its GridData
			// leaves the section out of the grid at the next layout() instead of showing an empty
			// titled section.
			if (!bDetails.trim().equals("")) {
				bussinesssection.setText(Messages
						.getString("AddressBookViewerControl.BussinessDetails")); //$NON-NLS-1$
				String text = "<form><p>" + bDetails + "</p></form>"; //$NON-NLS-1$ //$NON-NLS-2$
				bussinessText.setText(text, true, false);
				((GridData) bussinesssection.getLayoutData()).exclude = false;
			} else {
				((GridData) bussinesssection.getLayoutData()).exclude = true;
			}

			// Mirrors the business block line for line, using its own set of property keys.
			String pDetails = "";
			String pemail = escapeMarkup(address.getProperty(23));
			String pphone = escapeMarkup(address.getProperty(24));
			String pmobile = escapeMarkup(address.getProperty(25));
			String pfax = escapeMarkup(address.getProperty(22));
			String pwebpage = escapeMarkup(address.getProperty(26));

			if (!pphone.equals("")) {
				pDetails += Messages
						.getString("AddressBookViewerControl.Phone") + pphone + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!pmobile.equals("")) {
				pDetails += Messages
						.getString("AddressBookViewerControl.Mobile") + pmobile + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!pemail.equals("")) {
				pDetails += "<a>" + pemail + "</a>" + "<br></br>"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!pfax.equals("")) {
				pDetails += Messages.getString("AddressBookViewerControl.Fax") //$NON-NLS-1$
						+ pfax + "<br></br>"; //$NON-NLS-1$
			}
			if (!pwebpage.equals("")) {
				pDetails += Messages
						.getString("AddressBookViewerControl.Webpage") //$NON-NLS-1$
						+ pwebpage + "<br></br>"; //$NON-NLS-1$
			}
			String paddressDetails = "";
			String pStreet = escapeMarkup(address
					.getProperty(17));
			String pCity = escapeMarkup(address
					.getProperty(18));
			String pState = escapeMarkup(address
					.getProperty(19));
			if (!pStreet.equals("")) {
				paddressDetails += pStreet + "<br></br>";
			}
			if (!pCity.equals("")) {
				paddressDetails += pCity + "<br></br>";
			}
			if (!pState.equals("")) {
				paddressDetails += pState + "<br></br>";
			}
			paddressDetails += escapeMarkup(address
					.getProperty(21))
					+ " "
					+ escapeMarkup(address.getProperty(20));
			if (!paddressDetails.trim().equals("")) {
				pDetails += Messages
						.getString("AddressBookViewerControl.Address") //$NON-NLS-1$
						+ "<br></br>" + paddressDetails; //$NON-NLS-1$
			}
			if (!pDetails.trim().equals("")) {
				personalsection
						.setText(Messages
								.getString("AddressBookViewerControl.PersonalDetails")); //$NON-NLS-1$
				String text = "<form><p>" + pDetails + "</p></form>"; //$NON-NLS-1$ //$NON-NLS-2$
				personalText.setText(text, true, false);
				((GridData) personalsection.getLayoutData()).exclude = false;
			} else {
				((GridData) personalsection.getLayoutData()).exclude = true;
			}
		}
		// Recomputes the grid so the visibility and exclude changes made above take effect.
		layout();
	}

	/**
	 * Returns null for null input. & is replaced first because doing it later would turn the &lt;
	 * made for < into &amp;lt;. Example: a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeMarkup(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Disposes the scaled photo, clears its data slot so a later setAddress cannot dispose it
	 * again, falls back to the placeholder and then lays out the photo cell again.
	 */
	public void disposePhoto() {
		Image img = (Image) top.getData("photo");
		top.setData("photo", null);
		top.setImage("photo", defaultImage);
		if (img != null) {
			img.dispose();
		}
		if (top != null) {
			top.layout();
		}

	}

	@Override
	public void dispose() {
		// The placeholder was created by this control, so it is disposed here before the widget
		// itself.
		defaultImage.dispose();
		super.dispose();
	}

	/**
	 * Decodes the attachment stream into a full-size Image, closes the stream, builds a second
	 * Image scaled by getSize from its ImageData and disposes the full-size one. Returns null when
	 * there is no attachment or no stream; the caller owns the Image returned.
	 */
	private Image getImage(IAttachment photo) {
		if (photo == null) {
			return null;
		}
		InputStream inStream = photo.getStream();
		if (inStream == null) {
			return null;
		}
		Image img = new Image(getDisplay(), inStream);
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		int[] size = getSize(img.getImageData().width, img.getImageData().height);
		Image tempImg = new Image(getDisplay(), img.getImageData()
				.scaledTo(size[0], size[1]));
		if (img != null) {
			img.dispose();
			img = null;
		}
		return tempImg;
	}

	// Fits the photo into a 60x70 box, keeping its aspect ratio
	private int[] getSize(int width, int height) {
		int availableWidth = 60;
		int availabelHeight = 70;
		int size[] = new int[2];
		size[1] = availabelHeight;
		// Height is set to 70 first and the width follows by integer division; only when that
		// width exceeds 60 is the width pinned to 60 and the height worked out again. Example:
		// 120x100 gives 84, which is too wide, so the result is 60x50; 50x100 gives 35x70.
		size[0] = availabelHeight * width / height;
		if (size[0] > availableWidth) {
			size[0] = availableWidth;
			size[1] = availableWidth * height / width;
		}
		return size;
	}

	/**
	 * Disposes the Image under the "photo" data key, shows the placeholder and lays out the photo
	 * cell again.
	 */
	public void deletePhoto() {
		Image img = (Image) top.getData("photo");
		if (img != null) {
			img.dispose();
		}
		top.setImage("photo", defaultImage);
		top.layout();
	}
}
