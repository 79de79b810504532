/*
 * Shows a dialog where the user picks alignment, font, size and bold, italic and underline
 * settings for three parts of a lyrics sheet: the title, the artist and the lyrics body. It also
 * offers footer, margin and arrangement options. createDialogArea builds the form row by row in a
 * seven-column grid. getStyleSheet and setStyleSheet map each row's controls to the CSS selectors
 * "div.title", "div.author" and ".lyrics" in the inherited _css. okPressed pushes the style sheet
 * and the check box states to _controller before the dialog closes.
 */
package huss.john.chordchartwizard.ui;

import huss.john.util.StyleSheet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * _controller, _css, _composite, font, _chkUseFooter, the toggle images and the helpers
 * fillCombos, saveValues, setFields, makeFooterRow and makeMarginsRow are not declared here, so
 * they come from FormatDialog.
 */
public class FormatLyricsDialog extends FormatDialog {

	private Combo _cmbLyricsTitleAlignment;
	private Combo _cmbLyricsTitleFont;
	private Combo _cmbLyricsTitleSize;
	private Button _chkLyricsTitleBold;
	private Button _chkLyricsTitleItalics;
	private Button _chkLyricsTitleUnderline;

	private Combo _cmbAuthorAlignment;
	private Combo _cmbAuthorFont;
	private Combo _cmbAuthorSize;
	private Button _chkAuthorBold;
	private Button _chkAuthorItalics;
	private Button _chkAuthorUnderline;

	private Combo _cmbLyricsAlignment;
	private Combo _cmbLyricsFont;
	private Combo _cmbLyricsSize;
	private Button _chkLyricsBold;
	private Button _chkLyricsItalics;
	private Button _chkLyricsUnderline;

	/**
	 * The state of this check box decides whether _chkUsePlaceHolders is enabled.
	 */
	private Button _chkArrangement;
	private Button _chkUsePlaceHolders;
	
	public FormatLyricsDialog(Shell parentShell) {		
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Format Lyrics");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The Control returned by the superclass is not used; _composite is returned instead.
		super.createDialogArea(parent);

		// createMainPanel has to run first because it creates the bold header font and the
		// seven-column panel that every later row fills.
		Composite panel = createMainPanel();
		createHeader(panel);
		createTitle(panel);
		createAuthor(panel);
		createLyrics(panel);
		makeFooterRow(panel);
		// The footer check box is created by makeFooterRow, so its stored state can only be
		// applied after that call.
		_chkUseFooter.setSelection(_controller.getLyricsUseFooter());
		makeMarginsRow(panel);
		Composite panelArrangement = createOptionsPanel(panel);
		// createUseArrangement must come before createUsePlaceholders, because the latter reads
		// _chkArrangement to set its own enabled state.
		createUseArrangement(panelArrangement);
		createUsePlaceholders(panelArrangement);		
				
		return _composite;
	}
	
	private Composite createOptionsPanel(Composite panel) {
		Composite panelArrangement = new Composite(panel, SWT.NONE);
		GridData dataArrangement = new GridData();
		// Spanning every column of the parent grid (seven) puts the options panel on a row of its
		// own, below the style rows.
		dataArrangement.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
		dataArrangement.horizontalAlignment = SWT.FILL;
		dataArrangement.verticalAlignment = SWT.FILL;
		dataArrangement.grabExcessHorizontalSpace = true;
		dataArrangement.grabExcessVerticalSpace = true;
		panelArrangement.setLayoutData(dataArrangement);
		// With a single column, the label and each check box stack vertically.
		GridLayout layoutArrangement = new GridLayout(1, false);
		panelArrangement.setLayout(layoutArrangement);
		Label lblArrangement = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblArrangementData = new GridData();
		lblArrangementData.horizontalIndent = 15;
		lblArrangement.setLayoutData(lblArrangementData);
		lblArrangement.setText("Arrangement Options: ");
		return panelArrangement;
	}
	
	private void createUseArrangement(Composite panel) {
		_chkArrangement = new Button(panel, SWT.CHECK);
		GridData chkArrangementData = new GridData();
		chkArrangementData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
		chkArrangementData.horizontalIndent = 40;
		_chkArrangement.setLayoutData(chkArrangementData);
		_chkArrangement.setText("Generate lyrics with the user-defined arrangement/order");
		// SWT sends selection events only for user clicks, not for setSelection calls. Because of
		// that, the initial enabled state is set separately in createUsePlaceholders.
		_chkArrangement.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_chkUsePlaceHolders.setEnabled(_chkArrangement.getSelection());
			}
		});
		_chkArrangement.setSelection(_controller.getLyricsUseCustomOrder());
	}
	
	private void createUsePlaceholders(Composite panel) {
		_chkUsePlaceHolders = new Button(panel, SWT.CHECK);
		GridData chkUsePlaceHoldersData = new GridData();
		chkUsePlaceHoldersData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
		chkUsePlaceHoldersData.horizontalIndent = 40;
		_chkUsePlaceHolders.setLayoutData(chkUsePlaceHoldersData);
		_chkUsePlaceHolders.setText("Use sections tags (like Chorus) rather than the full text for repeated sections");
		_chkUsePlaceHolders.setSelection(_controller.getLyricsUsePlaceHolders());
		// Placeholders only make sense with a custom order. For example, if the stored custom
		// order is false, this box starts out disabled even when its own stored value is true.
		_chkUsePlaceHolders.setEnabled(_chkArrangement.getSelection());		
	}
	
	private void createLyrics(Composite panel) {
		// Each style row adds exactly seven controls to match the seven grid columns: label,
		// alignment combo, font combo, size combo, then bold, italic and underline toggles. The
		// font combo gets no layout data and uses the default.
		Label lblLyricsWords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsWordsData = new GridData();
		lblLyricsWordsData.horizontalIndent = 20;
		lblLyricsWords.setLayoutData(lblLyricsWordsData);
		lblLyricsWords.setText("Lyrics: ");
		_cmbLyricsAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsAlignData = new GridData();
		_cmbLyricsAlignment.setLayoutData(cmbLyricsAlignData);
		_cmbLyricsFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsData = new GridData();
		_cmbLyricsSize.setLayoutData(cmbLyricsData);
		// Index 0 of each filled combo is the default. setStyleSheet may replace it later with
		// stored values.
		fillCombos(_cmbLyricsAlignment, _cmbLyricsFont, _cmbLyricsSize);
		_cmbLyricsSize.select(0);
		_cmbLyricsFont.select(0);
		_cmbLyricsAlignment.select(0);
		// TOGGLE buttons stay pressed after a click, and saveValues can read that pressed state
		// through getSelection.
		_chkLyricsBold = new Button(panel, SWT.TOGGLE);
		_chkLyricsBold.setImage(imgBold);
		_chkLyricsItalics = new Button(panel, SWT.TOGGLE);
		_chkLyricsItalics.setImage(imgItalics);
		_chkLyricsUnderline = new Button(panel, SWT.TOGGLE);
		_chkLyricsUnderline.setImage(imgUnderline);
	}

	private void createAuthor(Composite panel) {
		Label lblAuthor = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblAuthorData = new GridData();
		lblAuthorData.horizontalIndent = 20;
		lblAuthor.setLayoutData(lblAuthorData);
		lblAuthor.setText("Artist: ");
		// The control order and the layout match createLyrics, so this row lines up column by
		// column with the title and lyrics rows.
		_cmbAuthorAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbAuthorAlignData = new GridData();
		_cmbAuthorAlignment.setLayoutData(cmbAuthorAlignData);
		_cmbAuthorFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbAuthorSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbAuthorSizeData = new GridData();
		_cmbAuthorSize.setLayoutData(cmbAuthorSizeData);
		fillCombos(_cmbAuthorAlignment, _cmbAuthorFont, _cmbAuthorSize);
		_cmbAuthorAlignment.select(0);
		_cmbAuthorFont.select(0);
		_cmbAuthorSize.select(0);
		_chkAuthorBold = new Button(panel, SWT.TOGGLE);
		_chkAuthorBold.setImage(imgBold);
		_chkAuthorItalics = new Button(panel, SWT.TOGGLE);
		_chkAuthorItalics.setImage(imgItalics);
		_chkAuthorUnderline = new Button(panel, SWT.TOGGLE);
		_chkAuthorUnderline.setImage(imgUnderline);
	}

	
	private void createTitle(Composite panel) {
		Label lblLyricsTitle = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsTitleData = new GridData();
		lblLyricsTitleData.horizontalIndent = 20;
		lblLyricsTitle.setLayoutData(lblLyricsTitleData);
		lblLyricsTitle.setText("Title: ");
		// The title row is built the same way as the artist and lyrics rows. Whatever is selected
		// here is saved under "div.title".
		_cmbLyricsTitleAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleAlignData = new GridData();
		_cmbLyricsTitleAlignment.setLayoutData(cmbLyricsTitleAlignData);
		_cmbLyricsTitleFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsTitleSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleData = new GridData();
		_cmbLyricsTitleSize.setLayoutData(cmbLyricsTitleData);
		fillCombos(_cmbLyricsTitleAlignment, _cmbLyricsTitleFont, _cmbLyricsTitleSize);
		_cmbLyricsTitleAlignment.select(0);
		_cmbLyricsTitleFont.select(0);
		_cmbLyricsTitleSize.select(0);
		_chkLyricsTitleBold = new Button(panel, SWT.TOGGLE);
		_chkLyricsTitleBold.setImage(imgBold);		
		_chkLyricsTitleItalics = new Button(panel, SWT.TOGGLE);
		_chkLyricsTitleItalics.setImage(imgItalics);
		_chkLyricsTitleUnderline = new Button(panel, SWT.TOGGLE);
		_chkLyricsTitleUnderline.setImage(imgUnderline);
	}
	
	private Composite createMainPanel () {
		// The shell's font data is copied and every entry is set to BOLD. A single font can have
		// several data entries, so all of them are changed.
		FontData [] fd = (getShell().getFont()).getFontData ();
	    for (int j=0; j<fd.length; j++) fd[j].setStyle (SWT.BOLD);
	    font = new Font (Display.getCurrent(), fd);
		// A Font holds a native resource. It is released when the shell is disposed, because the
		// header label uses it for the whole life of the dialog.
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();				
			}
		});		
		// The panel is placed in the inherited _composite and is set to take all spare space in
		// both directions.
		Composite panel = new Composite(_composite, SWT.NONE);
		GridData dataLyrics = new GridData();
		dataLyrics.horizontalAlignment = SWT.FILL;
		dataLyrics.verticalAlignment = SWT.FILL;
		dataLyrics.grabExcessHorizontalSpace = true;
		dataLyrics.grabExcessVerticalSpace = true;
		panel.setLayoutData(dataLyrics);		
		GridLayout layoutLyrics = new GridLayout(7, false);
		panel.setLayout(layoutLyrics);
		Label lblLyrics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsData = new GridData();
		// The bold header spans all seven columns, so the first style row starts on a fresh grid
		// row.
		lblLyricsData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
		lblLyrics.setLayoutData(lblLyricsData);
		lblLyrics.setText("Lyrics: ");
		lblLyrics.setFont(font);
		return panel;
	}
	
	@Override
	public StyleSheet getStyleSheet() {
		// The superclass result is not used. The three sections below are written into the same
		// _css object, and that object is returned.
		super.getStyleSheet();
		// Each call passes the controls in the order font, size, alignment, bold, italic,
		// underline. This order differs from the order on screen and must match the order in
		// setFields.
		saveValues(_css, "div.title", _cmbLyricsTitleFont, _cmbLyricsTitleSize, _cmbLyricsTitleAlignment, _chkLyricsTitleBold, _chkLyricsTitleItalics, _chkLyricsTitleUnderline);
		saveValues(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment, _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
		saveValues(_css, ".lyrics", _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment, _chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);
		return _css;
	}
	
	@Override
	public void setStyleSheet(StyleSheet css) {
		// setFields reads from _css rather than from css directly. It relies on the superclass
		// call having set _css, and on createDialogArea having already created the controls.
		super.setStyleSheet(css);
		setFields(_css, "div.title", _cmbLyricsTitleFont, _cmbLyricsTitleSize, _cmbLyricsTitleAlignment, _chkLyricsTitleBold, _chkLyricsTitleItalics, _chkLyricsTitleUnderline);		
		setFields(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment, _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
		setFields(_css, ".lyrics", _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment, _chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);		
	}


	@Override
	public void okPressed() {
		// All values are read here, before super.okPressed. JFace closes the dialog in okPressed,
		// and the widgets are disposed after that.
		_controller.setLyricsStyleSheet(getStyleSheet());
		_controller.setLyricsUseCustomOrder(_chkArrangement.getSelection());
		_controller.setLyricsUsePlaceHolders(_chkUsePlaceHolders.getSelection());
		_controller.setLyricsUseFooter(_chkUseFooter.getSelection());
		super.okPressed();
	}
}
