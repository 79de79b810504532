/*
 * Builds a dialog for formatting a printed set list on top of FormatDialog. createDialogArea lays
 * out a seven-column grid: a bold heading, the inherited header row, two style rows of alignment,
 * font and size drop-downs plus bold, italic and underline toggles, and then the margins row.
 * getStyleSheet copies the widget choices into the shared _css under the .setlist and .author
 * selectors. setStyleSheet pushes stored values back into the same widgets, so both assume
 * createDialogArea has already built them. On OK the style sheet is handed to the SetController
 * before the base OK handling runs.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.SetController;
import huss.john.util.StyleSheet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

public class FormatSetListDialog extends FormatDialog {

	/**
	 * Receives the finished set-list style sheet in okPressed; its chord controller and set-list
	 * margins object are also passed to the base class in the constructor.
	 */
	private SetController _controller;
	
	
	// Set List Tags
	// Fonts
	private Combo _cmbLyricsTitleAlignment;
	private Combo _cmbLyricsTitleFont;
	private Combo _cmbLyricsTitleSize;
	private Button _chkLyricsTitleBold;
	private Button _chkLyricsTitleItalics;
	private Button _chkLyricsTitleUnderline;
	
	
	// lyrics words fonts
	private Combo _cmbLyricsAlignment;
	/**
	 * Widgets for the row labelled Song Title; getStyleSheet and setStyleSheet map them to the
	 * .setlist selector.
	 */
	private Combo _cmbLyricsFont;
	private Combo _cmbLyricsSize;
	private Button _chkLyricsBold;
	private Button _chkLyricsItalics;
	private Button _chkLyricsUnderline;
	
	
	// author words fonts
	private Combo _cmbAuthorAlignment;
	/**
	 * Widgets for the Song Author row, mapped to the .author selector.
	 */
	private Combo _cmbAuthorFont;
	private Combo _cmbAuthorSize;
	private Button _chkAuthorBold;
	private Button _chkAuthorItalics;
	private Button _chkAuthorUnderline;


	
	public FormatSetListDialog(Shell parentShell, SetController controller) {
		super(parentShell);

		_controller = controller;
		// The base dialog is given the chord controller and the set-list margins object here,
		// before any widgets exist.
		setController(controller.getChordController());
		setRenderer(controller.getSetListMargins());
	}
	
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Format Set List");
	}

	
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);
		
		// Derives a bold variant of the shell font: each FontData entry gets its style set to
		// BOLD, which replaces any other style bits it had.
		FontData[] fd = getShell().getFont().getFontData();
		for (int j = 0; j < fd.length; ++j) {
			fd[j].setStyle(SWT.BOLD);
		}
		// The Font holds a native resource that is not freed with the widgets using it, so a
		// dispose listener on the shell releases it when the dialog closes.
		font = new Font(Display.getCurrent(), fd);
		getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		// The order matters because the grid places children left to right and wraps every seven
		// cells; each style row fills exactly seven (label, alignment, font, size and three
		// toggles).
		Composite panel = createMainPanel(font);
		createHeader(panel);
		createLyrics(panel);
		createAuthor(panel);
		makeMarginsRow(panel);

		
		// Returns _composite, the parent of the main panel, rather than the panel itself.
		return _composite; 
	}
	
	
	private void createAuthor(Composite panel)
	{
		Label lblAuthorWords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblAuthorWordsData = new GridData();
		// The 20-pixel indent sets row labels in from the bold heading, which has no indent.
		lblAuthorWordsData.horizontalIndent = 20;
		lblAuthorWords.setLayoutData(lblAuthorWordsData);
		lblAuthorWords.setText("Song Author: ");
		
		
		_cmbAuthorAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbAuthorAlignData = new GridData();
		_cmbAuthorAlignment.setLayoutData(cmbAuthorAlignData);
		
		
		_cmbAuthorFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbAuthorSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbAuthorData = new GridData();
		_cmbAuthorSize.setLayoutData(cmbAuthorData);

		// fillCombos populates all three drop-downs; selecting index 0 afterwards gives each a
		// visible default until setStyleSheet overwrites it.
		fillCombos(_cmbAuthorAlignment, _cmbAuthorFont, _cmbAuthorSize);
		_cmbAuthorAlignment.select(0);
		_cmbAuthorFont.select(0);
		_cmbAuthorSize.select(0);
		
		// SWT.TOGGLE buttons keep a pressed state between clicks, so each acts as an on/off switch
		// shown by an icon instead of text.
		_chkAuthorBold = new Button(panel, SWT.TOGGLE);
		_chkAuthorBold.setImage(imgBold);
		_chkAuthorItalics = new Button(panel, SWT.TOGGLE);
		_chkAuthorItalics.setImage(imgItalics);
		_chkAuthorUnderline = new Button(panel, SWT.TOGGLE);
		_chkAuthorUnderline.setImage(imgUnderline);
		
	}
	
	
	private void createLyrics(Composite panel)
	{
		Label lblLyricsWords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsWordsData = new GridData();
		lblLyricsWordsData.horizontalIndent = 20;
		lblLyricsWords.setLayoutData(lblLyricsWordsData);
		lblLyricsWords.setText("Song Title: ");
		
		
		_cmbLyricsAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsAlignData = new GridData();
		_cmbLyricsAlignment.setLayoutData(cmbLyricsAlignData);
		
		
		_cmbLyricsFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsData = new GridData();
		_cmbLyricsSize.setLayoutData(cmbLyricsData);

		fillCombos(_cmbLyricsAlignment, _cmbLyricsFont, _cmbLyricsSize );
		_cmbLyricsAlignment.select(0);
		_cmbLyricsSize.select(0);
		_cmbLyricsFont.select(0);
		
		_chkLyricsBold = new Button(panel, SWT.TOGGLE);
		_chkLyricsBold.setImage(imgBold);
		_chkLyricsItalics = new Button(panel, SWT.TOGGLE);
		_chkLyricsItalics.setImage(imgItalics);
		_chkLyricsUnderline = new Button(panel, SWT.TOGGLE);
		_chkLyricsUnderline.setImage(imgUnderline);
		
	}


	
	/**
	 * Builds the Set Title row in the same seven-cell shape as the other style rows.
	 */
	private void createTitle(Composite panel)
	{
		Label lblLyricsTitle = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsTitleData = new GridData();
		lblLyricsTitleData.horizontalIndent = 20;
		lblLyricsTitle.setLayoutData(lblLyricsTitleData);
		lblLyricsTitle.setText("Set Title: ");
		
		
		_cmbLyricsTitleAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleAlignData = new GridData();
		_cmbLyricsTitleAlignment.setLayoutData(cmbLyricsTitleAlignData);
		
		
		_cmbLyricsTitleFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsTitleSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleSizeData = new GridData();
		_cmbLyricsTitleSize.setLayoutData(cmbLyricsTitleSizeData);

		fillCombos(_cmbLyricsTitleAlignment, _cmbLyricsTitleFont, _cmbLyricsTitleSize );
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
	

	
	private Composite createMainPanel(Font font)
	{
		Composite panel = new Composite(_composite, SWT.NONE);
		GridData dataLyrics = new GridData();
		dataLyrics.horizontalAlignment = GridData.FILL;
		dataLyrics.verticalAlignment = GridData.FILL;
		dataLyrics.grabExcessHorizontalSpace = true;
		dataLyrics.grabExcessVerticalSpace = true;
		panel.setLayoutData(dataLyrics);
		// Seven columns of unequal width, matching the seven cells each style row adds.
		GridLayout layoutLyrics = new GridLayout(7, false);
		panel.setLayout(layoutLyrics);

		Label lblLyrics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsData = new GridData();
		// Spanning numColumns makes the heading fill a whole row, so the first style row starts on
		// a fresh line.
		lblLyricsData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		lblLyrics.setLayoutData(lblLyricsData);
		lblLyrics.setText("Set List: ");
		// the font is disposed together with the shell
		lblLyrics.setFont(font);
		return panel;
	}
	

	
	public StyleSheet getStyleSheet()
	{
		// The base call runs first and its return value is dropped; _css, after saveValues writes
		// the .setlist and .author entries from the widgets, is what gets returned.
		super.getStyleSheet();
		
		saveValues(_css, ".setlist",  _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				_chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);		
		saveValues(_css, ".author",  _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
				_chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
		return _css;
	}
	
	
	public void setStyleSheet(StyleSheet css)
	{
		super.setStyleSheet(css);
		// setFields reads from _css, not from the css argument, so it sees whatever the base call
		// left in that field.
		setFields(_css, ".setlist",  _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				_chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);
		setFields(_css, ".author",  _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
				_chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
	}


	
	
	
	@Override
	public void okPressed()
	{
		// The style sheet is built from the widgets before super.okPressed runs, while they are
		// still alive.
		_controller.setSetListCSS(getStyleSheet());
		super.okPressed();
	}
}
