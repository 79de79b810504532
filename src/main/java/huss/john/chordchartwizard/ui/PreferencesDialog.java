/*
 * Builds the application's preferences dialog and copies the chosen settings back into a
 * ChordChartController when the user presses OK. createDialogArea lays out a three-column grid
 * with the following parts: folder pickers, one checkbox per row, a footer text field, and a lower
 * panel holding editable theme and musical-style lists. Each control is filled from a controller
 * getter as it is built and kept in a field. okPressed then reads every field and calls the
 * matching controller setter. Build order matters: _composite and _lowerPanel must exist before
 * the methods that use them as parents run.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.util.Util;
import huss.john.util.swt.StringPromptEditor;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The controller is both where the initial values come from and where saved values go; nothing is
 * written to it until OK is pressed, so Cancel leaves it unchanged.
 */
public class PreferencesDialog extends Dialog {

	private Composite _composite;
	private StringButtonFieldEditor _dfeOpenOffice;
	private DirectoryFieldEditor _dfeDocuments;

	private ChordChartController _controller;
	private Button _chkUseOfficePrinting;
	private Button _chkKillOffice;
	private Button _chkContainsAuthor;
	private Button _chkUseOpenFileFormats;
	private Button _chkUnderlineSpellingErrors;
	private Button _chkAutoCapitalize;

	private Text _edtFooter;

	/**
	 * Both list editors are parented to _lowerPanel, and okPressed reads their items through the
	 * same panel, so they must be built after createLowerPanel.
	 */
	private StringPromptEditor _lstThemes;
	private StringPromptEditor _lstMusicalStyles;
	private Composite _lowerPanel;

	public PreferencesDialog(Shell parentShell, ChordChartController controller) {
		super(parentShell);
		_controller = controller;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Preferences");
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Only widens the shell: a dialog already 700 pixels or wider keeps its size, and the
		// height is never changed here.
		if(getShell().getSize().x < 700) getShell().setSize(700, getShell().getSize().y);

		// Centers the dialog over the parent shell, e.g. parent at x=100 and 1000 wide with a
		// 700-wide dialog gives x = 100 + (1000-700)/2 = 250; a dialog larger than its parent gets
		// a negative offset and overhangs the parent's left or top edge.
		getShell().setLocation(
				getParentShell().getLocation().x
						+ (getParentShell().getSize().x - getShell().getSize().x)/2,
				getParentShell().getLocation().y
						+ (getParentShell().getSize().y - getShell().getSize().y)/2
				);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Kept in a field because createMainPanel uses it as the parent of the grid panel, so this
		// assignment has to come first.
		_composite = (Composite) super.createDialogArea(parent);

		Composite panel = createMainPanel();

		// Rows appear in the grid in this call order, not in the order the create methods are
		// declared below.
		createSongFolder(panel);
		createOpenOfficeDir(panel);
		createUnderlineSpellingErrors(panel);
		createAutoCapitalize(panel);
		createKillOffice(panel);
		createUseOOPrinting(panel);
		createUseOOFileFormats(panel);
		createContainsAuthor(panel);
		createFooter(panel);

		// Must run before createThemes and createMusicalStyles, which parent their controls to
		// _lowerPanel and would otherwise get null.
		createLowerPanel(panel);

		createThemes();
		createMusicalStyles();

		return _composite;
	}

	private void createLowerPanel(Composite panel) {
		_lowerPanel = new Composite(panel, SWT.NONE);
		GridData lowerPanelData = new GridData(GridData.FILL_BOTH);
		// Spans all three columns of the main panel so the lists below use the full width and,
		// with FILL_BOTH, take any extra height.
		lowerPanelData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_lowerPanel.setLayoutData(lowerPanelData);
		GridLayout lowerPanelLayout = new GridLayout();
		lowerPanelLayout.makeColumnsEqualWidth = false;
		_lowerPanel.setLayout(lowerPanelLayout);
	}

	private void createThemes() {
		_lstThemes = new StringPromptEditor("", "Themes:", _lowerPanel, "Enter a new theme: ");
		GridData themesData = new GridData(GridData.FILL_BOTH);
		// Gives the themes list a taller default height (75) than the musical styles list (50).
		themesData.heightHint = 75;
		_lstThemes.getListControl(_lowerPanel).setLayoutData(themesData);
		// With no stored themes the list is left empty instead of being given a null item array.
		if(_controller.getThemes() != null) {
			_lstThemes.getListControl(_lowerPanel).setItems(_controller.getThemes());
		}
	}

	private void createMusicalStyles() {
		_lstMusicalStyles = new StringPromptEditor("", "Musical Styles:", _lowerPanel,
				"Enter a new musical style: ");
		GridData musicalStylesData = new GridData(GridData.FILL_BOTH);
		musicalStylesData.heightHint = 50;
		_lstMusicalStyles.getListControl(_lowerPanel).setLayoutData(musicalStylesData);
		if(_controller.getMusicalStyles() != null) {
			_lstMusicalStyles.getListControl(_lowerPanel).setItems(_controller.getMusicalStyles());
		}
	}

	private void createFooter(Composite panel) {
		Label lblFooter = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblFooter.setText("Footer ");
		_edtFooter = new Text(panel, SWT.BORDER);
		GridData edtFooterData = new GridData();
		// The label takes one column and the text spans the remaining two, so the footer row fills
		// the three-column grid exactly.
		edtFooterData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns - 1;
		edtFooterData.horizontalAlignment = SWT.FILL;
		edtFooterData.grabExcessHorizontalSpace = true;
		_edtFooter.setLayoutData(edtFooterData);
		_edtFooter.setText(_controller.getFooter());
		_edtFooter.setToolTipText("This is a good place to enter your CCLI number.");
	}

	private void createContainsAuthor(Composite panel) {
		_chkContainsAuthor = new Button(panel, SWT.CHECK);
		GridData chkContainsAuthorData = new GridData();
		// Each checkbox spans every column so it sits alone on its row; the other checkbox
		// builders below use the same layout.
		chkContainsAuthorData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkContainsAuthor.setLayoutData(chkContainsAuthorData);
		_chkContainsAuthor.setText("Files contain artist/author on second line");
		_chkContainsAuthor.setSelection(_controller.getContainsAuthor());
	}

	private void createUseOOPrinting(Composite panel) {
		_chkUseOfficePrinting = new Button(panel, SWT.CHECK);
		GridData chkUseOfficePrintingData = new GridData();
		chkUseOfficePrintingData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkUseOfficePrinting.setLayoutData(chkUseOfficePrintingData);
		_chkUseOfficePrinting.setText("Print everything using Office");
		_chkUseOfficePrinting
				.setSelection(_controller.getUseOfficePrinting());
	}

	private void createUseOOFileFormats(Composite panel) {
		_chkUseOpenFileFormats = new Button(panel, SWT.CHECK);
		GridData chkUseOpenFileFormatsData = new GridData();
		chkUseOpenFileFormatsData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkUseOpenFileFormats.setLayoutData(chkUseOpenFileFormatsData);
		_chkUseOpenFileFormats.setText("Use Open Office file formats");
		_chkUseOpenFileFormats.setToolTipText("Activating this will force files to be exported using " +
				"Open Document formats instead of Microsoft's formats.");
		_chkUseOpenFileFormats.setSelection(_controller.getUseOpenFileFormat());
	}

	private void createUnderlineSpellingErrors(Composite panel) {
		_chkUnderlineSpellingErrors = new Button(panel, SWT.CHECK);
		GridData data = new GridData();
		data.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkUnderlineSpellingErrors.setLayoutData(data);
		_chkUnderlineSpellingErrors.setText("Underline spelling errors");
		_chkUnderlineSpellingErrors.setSelection(_controller.getUnderlineSpellingErrors());
	}

	private void createAutoCapitalize(Composite panel) {
		_chkAutoCapitalize = new Button(panel, SWT.CHECK);
		GridData data = new GridData();
		data.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkAutoCapitalize.setLayoutData(data);
		_chkAutoCapitalize.setText("Automatically capitalize the beginning of each line");
		_chkAutoCapitalize.setSelection(_controller.getAutoCapitalize());
	}

	private void createKillOffice(Composite panel) {
		_chkKillOffice = new Button(panel, SWT.CHECK);
		GridData chkKillOfficeData = new GridData();
		chkKillOfficeData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		_chkKillOffice.setLayoutData(chkKillOfficeData);
		_chkKillOffice.setText("Terminate Office on program exit");
		_chkKillOffice.setSelection(_controller.getKillOffice());
	}

	private void createSongFolder(Composite panel) {
		_dfeDocuments = new DirectoryFieldEditor("Songs Folder",
				"Songs folder ", panel);
		_dfeDocuments.setStringValue(_controller.getChordChartsFolder());
		// Passes 3 so the label, path text and browse button line up with the panel's three
		// columns.
		_dfeDocuments.fillIntoGrid(panel, 3);
	}

	private void createOpenOfficeDir(Composite panel) {
		String caption = "";
		// On macOS the user picks the application itself, so a file chooser is used there and a
		// directory chooser elsewhere; both are StringButtonFieldEditor subtypes, which is why the
		// field has that type.
		if(Util.isMacOS()) caption = "LibreOffice or OpenOffice Application ";
		else caption = "LibreOffice or OpenOffice folder ";
		if(Util.isMacOS())
			_dfeOpenOffice = new FileFieldEditor("OfficeFolder", caption, panel);
		else _dfeOpenOffice = new DirectoryFieldEditor("OfficeFolder", caption, panel);

		if(_controller.getOfficePath() != "") _dfeOpenOffice.setStringValue(_controller.getOfficePath());
	}

	private Composite createMainPanel() {
		Composite panel = new Composite(_composite, SWT.NONE);
		GridData panelData = new GridData();
		panelData.horizontalAlignment = SWT.FILL;
		panelData.verticalAlignment = SWT.FILL;
		panelData.grabExcessHorizontalSpace = true;
		panelData.grabExcessVerticalSpace = true;
		// Sets the panel's preferred width; initializeBounds separately widens the whole shell to
		// at least 700.
		panelData.widthHint = 400;

		panel.setLayoutData(panelData);

		GridLayout layout = new GridLayout();
		// Three columns match the label, text field and browse button of each field editor; the
		// other rows span or split these columns.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		panel.setLayout(layout);
		return panel;
	}

	@Override
	protected void okPressed() {
		// Trimmed so a value of only spaces counts as empty, which leaves the stored office path
		// as it was.
		String officeDir = _dfeOpenOffice.getStringValue().trim();
		if(!officeDir.equals("")) {
			// Checks only the first directory returned by officeJarDirectories; if it does not
			// exist the path is not saved and a message is shown, but the dialog still saves every
			// other setting and closes.
			String testPath = ChordChartController.officeJarDirectories(officeDir)[0];
			if(new File(testPath).exists())	 _controller.setOfficePath(officeDir);
			else Main.showMessage("OpenOffice folder: The folder you " +
					"selected does not contain a valid OpenOffice installation.  " +
					"This will severely limit program functionality.");
		}
		_controller.setKillOffice(_chkKillOffice.getSelection());
		if(_chkUseOfficePrinting != null)
			_controller.setUseOfficePrinting(_chkUseOfficePrinting.getSelection());
		// Unlike the office path, the songs folder is stored as typed, without trimming or an
		// existence check.
		_controller.setChordChartsFolder(_dfeDocuments.getStringValue());
		_controller.setContainsAuthor(_chkContainsAuthor.getSelection());
		_controller.setFooter(_edtFooter.getText());
		// The stored theme and style lists are replaced by whatever the list controls hold now,
		// including any additions or removals made in the dialog.
		_controller.setThemes(_lstThemes.getListControl(_lowerPanel).getItems());
		_controller.setMusicalStyles(_lstMusicalStyles.getListControl(_lowerPanel).getItems());
		_controller.setUseOpenFileFormat(_chkUseOpenFileFormats.getSelection());
		_controller.setUnderlineSpellingErrors(_chkUnderlineSpellingErrors.getSelection());
		_controller.setAutoCapitalize(_chkAutoCapitalize.getSelection());

		// Called last so the inherited handler sets the OK return code and closes the dialog only
		// after all values are written.
		super.okPressed();
	}
}
