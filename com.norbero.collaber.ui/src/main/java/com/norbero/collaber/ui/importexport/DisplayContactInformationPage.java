/*
 * Wizard page that loads a comma-separated contacts file into an editable table. createControl
 * must build the viewer, and setCvsFilePath must be called, before init reparses the file. init
 * drops the header row and sets the rows as the viewer input. Each row is a String[] with one slot
 * per column label. The cell modifier edits these arrays in place, finding the column index from
 * its label. The page becomes complete once the checkbox is ticked.
 */
package com.norbero.collaber.ui.importexport;

import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DisplayContactInformationPage extends WizardPage implements SelectionListener{

	/**
	 * These localized labels also serve as the viewer's column properties, and their order fixes
	 * the index of every field in a row array.
	 */
	final String[] columnEntries = { Messages.getString("DisplayContactInformationPage.ColumnFullNameLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbEmailLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnCompanyNameLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnLastNameLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnFirstNameLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnJobTitleLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpMobileLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpEmailLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpFaxLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpPhoneLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpCountryLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpZipLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpStateLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpCityLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnpStreetLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbWebPageLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbMobileLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbFaxLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbPhoneLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbCountry"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbZipLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbStateLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbCityLbl"), //$NON-NLS-1$
			Messages.getString("DisplayContactInformationPage.ColumnbStreetLbl") //$NON-NLS-1$
	  };
	private TableViewer tableViewer;
	
	private Label importContactsLabel;
	private Composite group;

	private Table contactInformationTable;
	private String szCvsFilePath;
	private Button checkBox;
	
	/**
	 * Every cell is editable. modify unwraps the table item to its row array and writes the new
	 * text straight into it.
	 */
	class TableCellModifier implements ICellModifier{

		@Override
		public boolean canModify(Object element, String property) {
			return true;
		}

		@Override
		public Object getValue(Object element, String property) {
			String[] data = (String[])element;
			return data[getPropertyIndex(property)];
		}

		@Override
		public void modify(Object element, String property, Object value) {
			if(element instanceof Item){
				element = ((Item)element).getData();
			}
			String[] data = (String[])element;
			data[getPropertyIndex(property)] = (String)value;
		}
		
	}
	
	/**
	 * One String[] per parsed line, with the header line removed; init refills it on each call.
	 */
	private ArrayList<String[]> contactInfoDetails = new ArrayList<String[]>();

	/**
	 * Gets the property index.
	 *
	 * @param property the property
	 * @return the property index
	 */
	public int getPropertyIndex(String property) {
		// Linear search by label; an unknown property falls back to index 0, the first column.
		for (int x = 0; x < columnEntries.length; x++) {
			if (columnEntries[x].equals(property)) {
				return x;
			}
		}
		return 0;
	}
	
	/**
	 * Instantiates a new display the contacts information page.
	 *
	 * @param pageName the page name
	 */
	public DisplayContactInformationPage(String pageName) {
		super(pageName);
		setTitle(pageName);
		setImageDescriptor(CollaberUiImages.CONTACT);
	}
	
	public DisplayContactInformationPage(String pageName, String title,
		      ImageDescriptor titleImage) {
		    super(pageName, title, titleImage);
	}
	 
	/**
	 * The path is read by the next init call; without it no file can be opened.
	 */
	public void setCvsFilePath(String filePath)  {
		szCvsFilePath = filePath;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {	
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {		
	}
	
	public void init(){
		
	    FileInputStream inFile;
	    String line = new String();
	    BufferedReader br;
	    // prevIndex and curIndex carry over between lines and are reset after each row is stored.
	    int prevIndex = 0;
	    int curIndex = 0;
	    int i;
	    int lastIndex = 0;
	    contactInfoDetails.clear();
		try {
			inFile = new FileInputStream(szCvsFilePath);
			br = new BufferedReader(new InputStreamReader(inFile));
			
			try{
				while ( (line = br.readLine()) != null) { 
				    // Fields are cut only up to the last comma. Example: "a,b,c" gives lastIndex
				    // 3; the loop stores "a" (curIndex 1) and "b" (curIndex 3), then stops, so "c"
				    // is not stored.
				    lastIndex = line.lastIndexOf(",");
				    i = 0;
				    // Slots that no field fills stay null.
				    String[] fieldData = new String[columnEntries.length];
				    while(curIndex < lastIndex) {
				    	//Get the index of the commas          	
				    	curIndex = line.indexOf(",",prevIndex);
				    	//A comma at the start of the line means an empty first field
				    	if(curIndex == 0) {
				    		fieldData[i] = "";
				    		i++;
				    		prevIndex = curIndex + 1;//Skip this comma
				    		continue;
				    	}

				    	// Adjacent commas later in the line give an empty string here, since
				    	// prevIndex equals curIndex.
				    	fieldData[i] = line.substring(prevIndex,curIndex);
						prevIndex = curIndex + 1;//Skip this comma
						i++;
				    }
				    // Every line adds a row, including one without commas, where lastIndex is -1
				    // and the row stays all null.
				    contactInfoDetails.add(fieldData);
					prevIndex = 0;
					curIndex = 0;
		        }
			}catch (IOException e) {
				
				// Read errors are only printed; rows read before the failure are kept.
				e.printStackTrace();
			}
			
			
		} catch (FileNotFoundException e1) {
			// A missing file is only printed, and the table then shows no rows, because the list
			// was cleared above.
			e1.printStackTrace();
		}
		// The first line holds the column headers
		if (!contactInfoDetails.isEmpty()) {
			contactInfoDetails.remove(0);
		}
		// The list becomes an Object[] whose elements are the same row arrays, so cell edits
		// change contactInfoDetails too.
		tableViewer.setInput(contactInfoDetails.toArray());
		tableViewer.refresh(true);			
	}
	
	/**
	 * Creates the control.
	 *
	 * @param parent the parent
	 */
	public void createControl(Composite parent){	
		
		String importContactDescription =  Messages.getString("DisplayContactInformationPage.ImportOutlookContactsTxt"); //$NON-NLS-1$
		
		group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL));
		group.setFont(parent.getFont());
		
		importContactsLabel = new Label(group, SWT.LEFT|SWT.WRAP);
		importContactsLabel.setText(importContactDescription);
		importContactsLabel.setLayoutData(new GridData());
		
		// These sizing hints are for the table, created further down.
		GridData gd = new GridData(GridData.FILL_BOTH);

		gd.grabExcessHorizontalSpace = true;
		gd.widthHint=400;		
		gd.heightHint=200;
		
		checkBox = new Button(group, SWT.CHECK | SWT.LEFT);
		checkBox.setText(Messages.getString("DisplayContactInformationPage.ClickToImportOutLookContactsTxt")); //$NON-NLS-1$
		checkBox.setLayoutData(new GridData(SWT.LEFT, SWT.RIGHT, false, false));
	
		checkBox.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only ticking sets the page complete; unticking leaves the completion state
				// unchanged.
				if(checkBox.getSelection() == true) {
					setPageComplete(true);
				}					
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
				
		
		contactInformationTable = new Table (group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contactInformationTable.setLayoutData(gd);
		contactInformationTable.setLinesVisible(true);
		contactInformationTable.setHeaderVisible(true);
			
		tableViewer = new TableViewer(contactInformationTable);
		
		// One text editor per column. With the labels as column properties, the cell modifier
		// receives a label and maps it back through getPropertyIndex.
		CellEditor[] editors = new CellEditor[columnEntries.length];
		for (int i = 0; i < columnEntries.length; i++) {
			editors[i] = new TextCellEditor(contactInformationTable);
		}
		
		tableViewer.setColumnProperties(columnEntries);
		tableViewer.setCellModifier(new TableCellModifier());
		tableViewer.setCellEditors(editors);
		
		tableViewer.setLabelProvider(new ITableLabelProvider(){

			@Override
			public void addListener(ILabelProviderListener listener) {
				
			}

			@Override
			public void dispose() {
				
				
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {				
				return true;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {				
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			// Only columns 0, 1, 2, 5 and 7 show text, taken from row indexes 0, 1, 7, 8 and 3.
			// For example, column 2 shows data[7]. All other columns are blank.
			@Override
			public String getColumnText(Object element, int columnIndex) {
				
				String[] data = (String[])element;
				if(columnIndex >= data.length){
					return "";
				}
				switch (columnIndex) {
				case 0:
					return data[0];
				case 1:
					return data[1];
				case 2: 
					return data[7];
				case 5: 
					return data[8];
				case 7:
					return data[3];
				default:
					return "";
				}
			}
			
			
		});
		
		tableViewer.setContentProvider(new IStructuredContentProvider(){

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the Object[] set by init, so each element is one row array.
				return (Object[])inputElement;
			}

			@Override
			public void dispose() {
				
				
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}
			
		});
		
		
		

		// Table columns follow the label order, each 150 pixels wide.
		TableColumn fields[] = new TableColumn[columnEntries.length];
		for (int i = 0; i < columnEntries.length; i++) {
			fields[i] = new TableColumn(contactInformationTable, SWT.LEFT);
			fields[i].setText(columnEntries[i]);
			fields[i].setWidth(150);
		}
			
		// The layout set at the top is replaced by a one-column grid with default margins, so its
		// 10 and 5 pixel margins no longer apply.
		group.setSize(group.computeSize(-1, -1));
		GridLayout gl = new GridLayout();		
		gl.numColumns = 1;
		gl.verticalSpacing = 10;
		group.setLayout (gl);		
		group.layout();
		// The page starts incomplete until the checkbox is ticked.
		setPageComplete(false);
		setControl(group);
		
		
	}
	
	
}
