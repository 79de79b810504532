/*
 * Builds the song-sheet formatting dialog on FormatDialog. createDialogArea fills a seven-column
 * grid with a bold heading, the inherited header row, style rows for song titles, artist and song
 * text, the footer row, a portrait/landscape choice and margins, then adds a one-column panel of
 * arrangement check boxes. The initial footer, orientation, custom-order and placeholder states
 * are read from the SetController as the widgets are made. getStyleSheet and setStyleSheet map the
 * three style rows to the div.songtitle, div.author and div.songbody selectors in the shared _css.
 * okPressed writes the style sheet and every option back to the controller before the base OK
 * handling.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.SetController;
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

public class FormatSongSheetDialog extends FormatDialog {

	/**
	 * Source of the initial option states and target of every value written in okPressed.
	 */
	private SetController _controller;
	private Combo _cmbSongTitleAlignment;
	private Combo _cmbSongTitleFont;
	private Combo _cmbSongTitleSize;
	private Button _chkSongTitleBold;
	private Button _chkSongTitleItalics;
	private Button _chkSongTitleUnderline;
	
	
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
	 * The two radios share a parent, so SWT keeps at most one of them selected; only the landscape
	 * state is saved.
	 */
	private Button _rdoPortrait;
	private Button _rdoLandscape;
	
	
	/**
	 * _chkUsePlaceHolders is enabled only while _chkArrangement is ticked, both when created and
	 * after each click.
	 */
	private Button _chkArrangement;
	private Button _chkUsePlaceHolders;


	
	public FormatSongSheetDialog(Shell parentShell, SetController controller) {
		super(parentShell);

		_controller = controller;
		setController(controller.getChordController());
		// The base dialog gets the chord controller and the song-sheet margins object before any
		// widgets are built.
		setRenderer(controller.getSongSheetMargins());
	}
	
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Format Song Sheet");
	}

	

	
	private void createMainTitle(Composite panel)
	{
		
	}
	
	
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);

		Composite panel = createMainPanel();
		createHeader(panel);
		createSongTitle(panel);
		createAuthor(panel);
		createLyrics(panel);
		makeFooterRow(panel);
		// Set right after makeFooterRow builds the footer row, from the stored song-sheet footer
		// flag.
		_chkUseFooter.setSelection(_controller.getSongSheetUseFooter());
		createOrientation(panel);
		makeMarginsRow(panel);
		

		
		// createUseArrangement must run before createPlaceholders, which reads _chkArrangement's
		// selection to set its own enabled state.
		Composite panelArrangement = createOptionsPanel(panel);
		createUseArrangement(panelArrangement);
		createPlaceholders(panelArrangement);
		
		return _composite; 
	}
	
	
	
	private Composite createOptionsPanel(Composite panel)
	{
		Composite panelArrangement = new Composite(panel, SWT.NONE);
		GridData dataArrangement = new GridData();
		// Spans all seven columns of the main grid, so the options panel sits on its own row below
		// the style rows.
		dataArrangement.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		dataArrangement.horizontalAlignment = GridData.FILL;
		dataArrangement.verticalAlignment = GridData.FILL;
		dataArrangement.grabExcessHorizontalSpace = true;
		dataArrangement.grabExcessVerticalSpace = true;
		panelArrangement.setLayoutData(dataArrangement);
		// Its own single-column layout stacks the heading and both check boxes vertically.
		GridLayout layoutArrangement = new GridLayout(1, false);
		panelArrangement.setLayout(layoutArrangement);

		Label lblArrangement = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblArrangementData = new GridData();
		lblArrangementData.horizontalIndent = 15;
		lblArrangement.setLayoutData(lblArrangementData);
		lblArrangement.setText("Arrangement Options: ");
		
		return panelArrangement;
	}
	
	
	
	
	
	private void createUseArrangement(Composite panel)
	{
		_chkArrangement = new Button(panel, SWT.CHECK);
		GridData chkArrangementData = new GridData();
		// The options panel has one column, so this span is 1.
		chkArrangementData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;

		chkArrangementData.horizontalIndent = 40;
		_chkArrangement.setLayoutData(chkArrangementData);
		_chkArrangement.setText("Generate lyrics with the user-defined arrangement/order");
		// The listener touches _chkUsePlaceHolders only on a click, by which time
		// createPlaceholders has assigned it.
		_chkArrangement.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				_chkUsePlaceHolders.setEnabled(_chkArrangement.getSelection());
			}
		});
		
		// setSelection here does not fire the selection listener, so the placeholder box's first
		// enabled state is set separately in createPlaceholders.
		_chkArrangement.setSelection(_controller.getSongSheetUseCustomOrder());
	}
	
	
	
	
	
	private void createPlaceholders(Composite panel)
	{
		_chkUsePlaceHolders = new Button(panel, SWT.CHECK);
		GridData chkUsePlaceHoldersData = new GridData();
		chkUsePlaceHoldersData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;

		chkUsePlaceHoldersData.horizontalIndent = 40;
		_chkUsePlaceHolders.setLayoutData(chkUsePlaceHoldersData);
		_chkUsePlaceHolders.setText("Use sections tags (like Chorus) rather than the full text for repeated sections");
		
		_chkUsePlaceHolders.setSelection(_controller.getSongSheetUsePlaceHolders());
		// Mirrors the listener for the starting state: unticked arrangement leaves the placeholder
		// box greyed out, though its stored selection is still kept and saved.
		_chkUsePlaceHolders.setEnabled(_chkArrangement.getSelection());
	}
	

	
	private void createOrientation(Composite panel)
	{
		// Uses three of the grid's seven cells (label and two radios); the next control added goes
		// into the fourth cell of the same row.
		Label lblOrientation = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblOrientationData = new GridData();
		lblOrientationData.horizontalIndent = 20;
		lblOrientation.setLayoutData(lblOrientationData);
		lblOrientation.setText("Orientation: ");
		
		_rdoPortrait = new Button(panel, SWT.RADIO);
		_rdoPortrait.setText("Portrait");
		// Both radios are seeded from one landscape flag, so exactly one starts selected: false
		// selects Portrait, true selects Landscape.
		_rdoPortrait.setSelection(!_controller.getSongSheetLandscape());
		
		_rdoLandscape = new Button(panel, SWT.RADIO);
		_rdoLandscape.setText("Landscape");
		_rdoLandscape.setSelection(_controller.getSongSheetLandscape());
	}
	
	
	
	private void createLyrics(Composite panel)
	{
		Label lblLyricsWords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsWordsData = new GridData();
		lblLyricsWordsData.horizontalIndent = 20;
		lblLyricsWords.setLayoutData(lblLyricsWordsData);
		lblLyricsWords.setText("Song Text: ");
		
		_cmbLyricsAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsAlignData = new GridData();
		_cmbLyricsAlignment.setLayoutData(cmbLyricsAlignData);
		
		_cmbLyricsFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsData = new GridData();
		_cmbLyricsSize.setLayoutData(cmbLyricsData);

		// As in the other style rows, index 0 is a default until setStyleSheet loads stored
		// values.
		fillCombos(_cmbLyricsAlignment, _cmbLyricsFont, _cmbLyricsSize );
		_cmbLyricsAlignment.select(0);
		_cmbLyricsFont.select(0);
		_cmbLyricsSize.select(0);
		
		_chkLyricsBold = new Button(panel, SWT.TOGGLE);
		_chkLyricsBold.setImage(imgBold);
		_chkLyricsItalics = new Button(panel, SWT.TOGGLE);
		_chkLyricsItalics.setImage(imgItalics);
		_chkLyricsUnderline = new Button(panel, SWT.TOGGLE);
		_chkLyricsUnderline.setImage(imgUnderline);
	}

	
	
	
	private void createAuthor(Composite panel)
	{
		Label lblAuthor = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblAuthorData = new GridData();
		lblAuthorData.horizontalIndent = 20;
		lblAuthor.setLayoutData(lblAuthorData);
		lblAuthor.setText("Artist: ");
		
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
	
	
	
	
	private void createSongTitle(Composite panel)
	{
		Label lblSongTitle = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblSongTitleData = new GridData();
		lblSongTitleData.horizontalIndent = 20;
		lblSongTitle.setLayoutData(lblSongTitleData);
		lblSongTitle.setText("Song Titles: ");
		
		
		_cmbSongTitleAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbSongTitleAlignData = new GridData();
		_cmbSongTitleAlignment.setLayoutData(cmbSongTitleAlignData);
		
		
		_cmbSongTitleFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbSongTitleSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbSongTitleSizeData = new GridData();
		_cmbSongTitleSize.setLayoutData(cmbSongTitleSizeData);

		fillCombos(_cmbSongTitleAlignment, _cmbSongTitleFont, _cmbSongTitleSize );
		_cmbSongTitleAlignment.select(0);
		_cmbSongTitleFont.select(0);
		_cmbSongTitleSize.select(0);
		
		_chkSongTitleBold = new Button(panel, SWT.TOGGLE);
		_chkSongTitleBold.setImage(imgBold);
		_chkSongTitleItalics = new Button(panel, SWT.TOGGLE);
		_chkSongTitleItalics.setImage(imgItalics);
		_chkSongTitleUnderline = new Button(panel, SWT.TOGGLE);
		_chkSongTitleUnderline.setImage(imgUnderline);
		
	}

	
	private Composite createMainPanel()
	{
		// Bold copy of the shell font for the heading; the same listener pattern frees it when the
		// shell is disposed.
		FontData[] fd = getShell().getFont().getFontData();
		for (int j = 0; j < fd.length; ++j) {
			fd[j].setStyle(SWT.BOLD);
		}
		font = new Font(Display.getCurrent(), fd);
		getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		Composite panel = new Composite(_composite, SWT.NONE);
		GridData dataLyrics = new GridData();
		dataLyrics.horizontalAlignment = GridData.FILL;
		dataLyrics.verticalAlignment = GridData.FILL;
		dataLyrics.grabExcessHorizontalSpace = true;
		dataLyrics.grabExcessVerticalSpace = true;
		panel.setLayoutData(dataLyrics);
		// Seven columns, matching the seven cells each style row adds.
		GridLayout layoutLyrics = new GridLayout(7, false);
		panel.setLayout(layoutLyrics);

		Label lblLyrics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsData = new GridData();
		// The heading spans the full width, so style rows start on the next line.
		lblLyricsData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		lblLyrics.setLayoutData(lblLyricsData);
		lblLyrics.setText("Song Sheet: ");
		// the font is disposed together with the shell
		lblLyrics.setFont(font);
		return panel;
	}
	
	
	
	public StyleSheet getStyleSheet()
	{
		// The base call runs first and its return value is dropped; three selector entries are
		// then written into _css, which is returned.
		super.getStyleSheet();
		saveValues(_css, "div.songtitle",  _cmbSongTitleFont, _cmbSongTitleSize, _cmbSongTitleAlignment,
				_chkSongTitleBold, _chkSongTitleItalics, _chkSongTitleUnderline);		
		saveValues(_css, "div.author",  _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
								_chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);	
		saveValues(_css, "div.songbody",  _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				_chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);		
		return _css;
	}
	
	
	public void setStyleSheet(StyleSheet css)
	{
		// setFields reads _css rather than the css argument, so it relies on what the base call
		// left in that field.
		super.setStyleSheet(css);
		setFields(_css, "div.songtitle",  _cmbSongTitleFont, _cmbSongTitleSize, _cmbSongTitleAlignment,
				_chkSongTitleBold, _chkSongTitleItalics, _chkSongTitleUnderline);
		setFields(_css, "div.author",  _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
				_chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
		setFields(_css, "div.songbody",  _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				_chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);
	}



	@Override
	public void okPressed()
	{
		// Every widget is read before super.okPressed runs. Orientation is saved from the
		// landscape radio alone, since portrait is its complement.
		_controller.setSongSheetCSS(getStyleSheet());
		_controller.setSongSheetUseCustomOrder(_chkArrangement.getSelection());
		_controller.setSongSheetUsePlaceHolders(_chkUsePlaceHolders.getSelection());
		_controller.setSongSheetUseFooter(_chkUseFooter.getSelection());
		_controller.setSongSheetLandscape(_rdoLandscape.getSelection());

		super.okPressed();
	}
}
