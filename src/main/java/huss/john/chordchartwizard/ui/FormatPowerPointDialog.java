/*
 * Builds a PowerPoint formatting dialog. An eight-column grid holds rows for title, artist and
 * lyrics text (alignment, font, size, bold, italic, underline, color), then a footer row, a
 * margins row and a three-column slide options block for vertical alignment, background style,
 * color, image and blank slides. createDialogArea must build the widgets in a fixed order, because
 * later builders use fields set by earlier ones. setStyleSheet copies the rules for div.title,
 * div.author, .lyrics, div.footer and body into the widgets, and getStyleSheet writes the widgets
 * back into the same _css rules. okPressed passes both the style sheet and the slide options to
 * the controller.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.office.OfficeController;
import huss.john.util.CSSRule;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.jface.preference.FileFieldEditor;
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

public class FormatPowerPointDialog extends FormatDialog

{
	/**
	 * Title row widgets, laid out left to right in the eight grid columns in the order
	 * createLyricsTitle creates them and read back under the div.title rule.
	 */
	private Combo _cmbLyricsTitleAlignment;
	private Combo _cmbLyricsTitleFont;
	private Combo _cmbLyricsTitleSize;
	private Button _chkLyricsTitleBold;
	private Button _chkLyricsTitleItalics;
	private Button _chkLyricsTitleUnderline;
	private Combo _cmbLyricsTitleColor;
	
	/**
	 * Artist row widgets, saved to and loaded from the div.author rule.
	 */
	private Combo _cmbAuthorAlignment;
	private Combo _cmbAuthorFont;
	private Combo _cmbAuthorSize;
	private Button _chkAuthorBold;
	private Button _chkAuthorItalics;
	private Button _chkAuthorUnderline;
	private Combo _cmbAuthorColor;
	
	/**
	 * Lyrics row widgets, saved to and loaded from the .lyrics rule.
	 */
	private Combo _cmbLyricsAlignment;
	private Combo _cmbLyricsFont;
	private Combo _cmbLyricsSize;
	private Button _chkLyricsBold;
	private Button _chkLyricsItalics;
	private Button _chkLyricsUnderline;
	private Combo _cmbLyricsColor;
	
	/**
	 * Items are Top, Center and Bottom; the lowercased text is stored as the body rule's vertical
	 * alignment.
	 */
	private Combo _cmbVertAlignment;

	/**
	 * Background style, color and image, plus the blank-slides option, all placed in
	 * panelArrangement; the style and blank-slides values go to the controller rather than into
	 * the style sheet.
	 */
	private Combo _cmbBgType;
	private Combo _cmbBgColor;
	private Button _chkBlankSlides;
	private FileFieldEditor _ffeBgImage;
	
	/**
	 * Kept as a field so setEnabled can grey it out together with the color combo.
	 */
	private Label lblBgColor;
	/**
	 * Three-column container that the slide option builders add to, so createSlideOptions must run
	 * before any of them.
	 */
	private Composite panelArrangement;

	public FormatPowerPointDialog(Shell parentShell)
	{
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Format PowerPoint");
	}
	
	/**
	 * Centers the dialog over its parent: a parent at x=100 that is 800 wide with a 400-wide
	 * dialog gives 100+(800-400)/2 = 300; a dialog wider than its parent gets a smaller x than the
	 * parent's.
	 */
	@Override
	public void initializeBounds()
	{
		super.initializeBounds();
		
		this.getShell().setLocation
		(
			getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x)/2,
			getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y)/2
		);
	}
	
	/**
	 * Creates the eight-column grid that holds the text rows, with a bold "PowerPoint:" heading
	 * spanning all columns.
	 */
	private Composite createMainPanel()
	{
		Composite panel = new Composite(_composite, SWT.NONE);
		
		GridData dataLyrics = new GridData();
		dataLyrics.horizontalAlignment = SWT.FILL;
		dataLyrics.verticalAlignment   = SWT.FILL;
		dataLyrics.grabExcessHorizontalSpace = true;
		dataLyrics.grabExcessVerticalSpace   = true;
		panel.setLayoutData(dataLyrics);
		
		GridLayout layoutLyrics = new GridLayout(8, false); 
		panel.setLayout(layoutLyrics);
		
		Label lblLyrics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsData = new GridData();
		lblLyricsData.horizontalSpan = layoutLyrics.numColumns;
		lblLyrics.setLayoutData(lblLyricsData);
		lblLyrics.setText("PowerPoint: ");
		
		// Derives the bold font from the shell's own font data, so it keeps the system face and
		// size.
		FontData fd[] = this.getShell().getFont().getFontData();
		for (int j=0; j<fd.length; j++)
		{
			fd[j].setStyle(SWT.BOLD);
		}
		font = new Font(Display.getCurrent(), fd);
		// An SWT Font holds a native resource that garbage collection does not free, so it is
		// disposed explicitly when the shell goes away.
		this.getShell().addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				font.dispose();
			}
		});
		lblLyrics.setFont(font);
		
		return panel;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The superclass call must come first because the main panel is created inside _composite;
		// _sizes is filled before any text row is built.
		super.createDialogArea(parent);
		createSizesList();
		
		Composite panel = createMainPanel();
		
		createHeader(panel);
		
		createLyricsTitle(panel);
		createAuthor(panel);	
		createLyrics(panel);
		makeFooterRow(panel, true);
		// The footer checkbox starts from the controller's PowerPoint setting instead of the style
		// sheet.
		_chkUseFooter.setSelection(_controller.getPPTUseFooter());
		
		makeMarginsRow(panel);
	
		createSlideOptions(panel);
		// These run in this order: createBackgroundImage registers its listener on _cmbBgType, so
		// the type combo must exist first, and the listener's setEnabled touches lblBgColor and
		// _cmbBgColor.
		createVerticalAlignment();
		createBackgroundType();
		createBackgroundColor();
		createBackgroundImage();
		createBlankSlides();

		return _composite;
	}
	
	/**
	 * Adds a "Color" heading after the shared headers, lining up with the color combo at the end
	 * of each text row.
	 */
	@Override
	public void createHeader(Composite panel)
	{
		super.createHeader(panel);
		
		Label lblColor = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblColor.setText("Color");
	}

	/**
	 * Fills _sizes with 24 point sizes in rising order, from 8 to 72; the array length must match
	 * the number of assignments, or the last one throws ArrayIndexOutOfBoundsException (too few
	 * slots) or trailing entries stay 0 (too many).
	 */
	private void createSizesList()
	{
		int i = 0;
		_sizes = new int[24];
		_sizes[i++] = 8;
		_sizes[i++] = 9;
		_sizes[i++] = 10;
		_sizes[i++] = 11;
		_sizes[i++] = 12;
		_sizes[i++] = 14;
		_sizes[i++] = 16;
		_sizes[i++] = 18;
		_sizes[i++] = 20;
		_sizes[i++] = 22;
		_sizes[i++] = 24;
		_sizes[i++] = 26;
		_sizes[i++] = 28;
		_sizes[i++] = 30;
		_sizes[i++] = 32;
		_sizes[i++] = 34;
		_sizes[i++] = 36;
		_sizes[i++] = 40;
		_sizes[i++] = 44;
		_sizes[i++] = 48;
		_sizes[i++] = 54;
		_sizes[i++] = 60;
		_sizes[i++] = 66;
		_sizes[i++] = 72;
	}

	/**
	 * Adds the full-width slide options block under the margins row, with a three-column layout: a
	 * label, then a control spanning the other two columns.
	 */
	private void createSlideOptions(Composite panel)
	{
		panelArrangement = new Composite(panel, SWT.NONE);
		
		GridData dataArrangement = new GridData();
		dataArrangement.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		dataArrangement.horizontalAlignment = SWT.FILL;
		dataArrangement.verticalAlignment   = SWT.FILL;
		dataArrangement.grabExcessHorizontalSpace = true;
		dataArrangement.grabExcessVerticalSpace   = true;
		panelArrangement.setLayoutData(dataArrangement);
		
		GridLayout layoutArrangement = new GridLayout(3, false); 
		panelArrangement.setLayout(layoutArrangement);
		
		Label lblArrangement = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblArrangementData = new GridData();
		lblArrangementData.horizontalIndent = 15;
		lblArrangementData.horizontalSpan = layoutArrangement.numColumns;
		lblArrangement.setLayoutData(lblArrangementData);
		lblArrangement.setText("Slide Options: ");
	}

	/**
	 * The checkbox spans two of the three columns and is checked according to the controller's
	 * stored setting.
	 */
	private void createBlankSlides()
	{
		_chkBlankSlides = new Button(panelArrangement, SWT.CHECK);
		GridData chkBlankSlidesData = new GridData();
		chkBlankSlidesData.horizontalIndent = 40;
		chkBlankSlidesData.horizontalSpan = 2;
		_chkBlankSlides.setLayoutData(chkBlankSlidesData);
		_chkBlankSlides.setText("Add blank slides between songs");
		_chkBlankSlides.setSelection(_controller.getPPTAddBlankSlides());
	}

	/**
	 * The FileFieldEditor places its label, text field and browse button in panelArrangement; only
	 * the label gets an indent so it lines up with the background color label above.
	 */
	private void createBackgroundImage()
	{
		_ffeBgImage = new FileFieldEditor("Background Image: ", "Background Image: ", panelArrangement);
		GridData lblBgImageData = new GridData();
		lblBgImageData.horizontalIndent = 60;
		_ffeBgImage.getLabelControl(panelArrangement).setLayoutData(lblBgImageData);
		_ffeBgImage.setFileExtensions(new String[] {"*.bmp", "*.gif", "*.jpg", "*.png", "*.*"});
		
		// Changing the background style re-runs setEnabled so the color and image inputs follow
		// the chosen style.
		_cmbBgType.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				setEnabled();
			}
		});
	}

	/**
	 * Lists every name in Util.colorStrings and starts on the first one; setStyleSheet later
	 * selects the body rule's background color.
	 */
	private void createBackgroundColor()
	{
		lblBgColor = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblBgColorData = new GridData();
		lblBgColorData.horizontalIndent = 60;
		lblBgColor.setLayoutData(lblBgColorData);
		lblBgColor.setText("Background Color: ");
		
		_cmbBgColor = new Combo(panelArrangement, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		GridData bgColorData = new GridData();
		bgColorData.horizontalSpan = ((GridLayout)panelArrangement.getLayout()).numColumns-1;
		_cmbBgColor.setLayoutData(bgColorData);
		for (int j=0; j<Util.colorStrings.length; j++)
		{
			_cmbBgColor.add(Util.colorStrings[j]);
		}
		_cmbBgColor.select(0);
	}

	/**
	 * Each fill type gets two trailing spaces, so code that compares or stores the selected text
	 * (setEnabled, okPressed) trims it first.
	 */
	private void createBackgroundType()
	{
		Label lblBgType = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblBgTypeData = new GridData();
		lblBgTypeData.horizontalIndent = 40;
		lblBgType.setLayoutData(lblBgTypeData);
		lblBgType.setText("Background Style: ");
		
		_cmbBgType = new Combo(panelArrangement, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		GridData bgTypeData = new GridData();
		bgTypeData.horizontalSpan = ((GridLayout)panelArrangement.getLayout()).numColumns-1;
		_cmbBgType.setLayoutData(bgTypeData);
		for (int j=0; j<OfficeController.fillTypeStrings.length; j++)
		{
			_cmbBgType.add(OfficeController.fillTypeStrings[j] + "  ");
		}
		_cmbBgType.select(0);
	}

	/**
	 * Starts on Center (index 1) until setStyleSheet selects the body rule's stored alignment.
	 */
	private void createVerticalAlignment()
	{
		Label lblVertAlign = new Label(panelArrangement, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblVertAlignData = new GridData();
		lblVertAlignData.horizontalIndent = 40;
		lblVertAlign.setLayoutData(lblVertAlignData);
		lblVertAlign.setText("Vertical Alignment: ");
		
		_cmbVertAlignment = new Combo(panelArrangement, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		GridData vertAlignData = new GridData();
		vertAlignData.horizontalSpan = ((GridLayout)panelArrangement.getLayout()).numColumns-1;
		_cmbVertAlignment.setLayoutData(vertAlignData);
		_cmbVertAlignment.add("Top");
		_cmbVertAlignment.add("Center");
		_cmbVertAlignment.add("Bottom");
		_cmbVertAlignment.select(1);
	}

	private void createLyrics(Composite panel)
	{
		
		Label lblLyricsWords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsWordsData = new GridData();
		lblLyricsWordsData.horizontalIndent = 20;
		lblLyricsWords.setLayoutData(lblLyricsWordsData);
		lblLyricsWords.setText("Lyrics: ");
		
		// Alignment, font and size combos are filled by the shared fillCombos and start on their
		// first items; the three toggle buttons carry bold, italic and underline images.
		_cmbLyricsAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsAlignData = new GridData();
		_cmbLyricsAlignment.setLayoutData(cmbLyricsAlignData);
		
		_cmbLyricsFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsSizeData = new GridData();
		_cmbLyricsSize.setLayoutData(cmbLyricsSizeData);
		fillCombos(_cmbLyricsAlignment, _cmbLyricsFont, _cmbLyricsSize);
		_cmbLyricsSize.select(0);
		_cmbLyricsFont.select(0);
		_cmbLyricsAlignment.select(0);
		
		_chkLyricsBold = new Button(panel, SWT.TOGGLE);
		_chkLyricsBold.setImage(imgBold);
		
		_chkLyricsItalics = new Button(panel, SWT.TOGGLE);
		_chkLyricsItalics.setImage(imgItalics);
		
		_chkLyricsUnderline = new Button(panel, SWT.TOGGLE);
		_chkLyricsUnderline.setImage(imgUnderline);
		
		// Shows ten colors at a time in the drop-down list; the items come from Util.colorStrings,
		// the list getColor searches.
		_cmbLyricsColor = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsColorData = new GridData();
		_cmbLyricsColor.setLayoutData(cmbLyricsColorData);
		_cmbLyricsColor.setVisibleItemCount(10);
		for (int j=0; j<Util.colorStrings.length; j++)
		{
			_cmbLyricsColor.add(Util.colorStrings[j]);
		}
		_cmbLyricsColor.select(0);
	}

	/**
	 * Builds the artist row the same way as the lyrics row, in the column order the header labels
	 * expect.
	 */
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
		
		_cmbAuthorColor = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbAuthorColorData = new GridData();
		_cmbAuthorColor.setLayoutData(cmbAuthorColorData);
		_cmbAuthorColor.setVisibleItemCount(10);
		for (int j=0; j<Util.colorStrings.length; j++)
		{
			_cmbAuthorColor.add(Util.colorStrings[j]);
		}
		_cmbAuthorColor.select(0);
	}

	/**
	 * Builds the title row; it is the first text row, so it sits right under the header labels.
	 */
	protected void createLyricsTitle(Composite panel)
	{
		Label lblLyricsTitle = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLyricsTitleData = new GridData();
		lblLyricsTitleData.horizontalIndent = 20;
		lblLyricsTitle.setLayoutData(lblLyricsTitleData);
		lblLyricsTitle.setText("Title: ");
		
		_cmbLyricsTitleAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleAlignData = new GridData();
		_cmbLyricsTitleAlignment.setLayoutData(cmbLyricsTitleAlignData);
		
		_cmbLyricsTitleFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbLyricsTitleSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleSizeData = new GridData();
		_cmbLyricsTitleSize.setLayoutData(cmbLyricsTitleSizeData);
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
		
		_cmbLyricsTitleColor = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbLyricsTitleColorData = new GridData();
		_cmbLyricsTitleColor.setLayoutData(cmbLyricsTitleColorData);
		_cmbLyricsTitleColor.setVisibleItemCount(10);
		for (int j=0; j<Util.colorStrings.length; j++)
		{
			_cmbLyricsTitleColor.add(Util.colorStrings[j]);
		}
		_cmbLyricsTitleColor.select(0);
	}

	/**
	 * The color label and combo are enabled only when the trimmed style text equals "Color"
	 * ignoring case, and the image editor only for "Image"; for example "Color  " trims to "Color"
	 * and enables just the color inputs.
	 */
	private void setEnabled()
	{
		lblBgColor.setEnabled(_cmbBgType.getText().trim().equalsIgnoreCase("Color"));
		_cmbBgColor.setEnabled(_cmbBgType.getText().trim().equalsIgnoreCase("Color"));
		
		_ffeBgImage.setEnabled(_cmbBgType.getText().trim().equalsIgnoreCase("Image"), panelArrangement);
	}
	
	public void getColor(Combo cmb, String tag)
	{
		getColor(cmb, tag, true);
	}

	/**
	 * Looks up the lowercased combo text in Util.colorStrings and uses the value at the same index
	 * in Util.colorValues; a name not in the list leaves the value 0. The value is written as a
	 * hex string into the rule's foreground, or its background when useForeground is false.
	 */
	public void getColor(Combo cmb, String tag, boolean useForeground)
	{
		CSSRule rule = _css.getRule(tag);
		String colorName = cmb.getText().toLowerCase();
  		Integer color = new Integer(0);
  		int index = Util.find(colorName, Util.colorStrings);
  		if (index != -1) color = Util.colorValues[index];
  		if (useForeground)
  		{
  			rule.setForeground(Util.convertHexToColor(Integer.toHexString(color)));
  		}
  		else
  		{
  			rule.setBackgroundColor(Util.convertHexToColor(Integer.toHexString(color)));
  		}
	}
	
	/**
	 * Starts with the superclass's values, then overwrites the title, artist and lyrics font
	 * settings, the four text colors and the body rule's background, margins, vertical alignment
	 * and image.
	 */
	@Override
	public StyleSheet getStyleSheet()
	{
		super.getStyleSheet();
		
		// Get title
		saveValues(_css, "div.title", _cmbLyricsTitleFont, _cmbLyricsTitleSize, _cmbLyricsTitleAlignment,
				   _chkLyricsTitleBold, _chkLyricsTitleItalics, _chkLyricsTitleUnderline);

		// Get author
		saveValues(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
				   _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);

		// Get lyrics
		saveValues(_css, ".lyrics", _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				   _chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);

		// Get colors
		getColor(_cmbLyricsTitleColor, "div.title");
		getColor(_cmbAuthorColor, "div.author");
		getColor(_cmbLyricsColor, ".lyrics");
		getColor(_cmbFooterColor, "div.footer");

		// Get background
		getColor(_cmbBgColor, "body", false);
		
		// Margins are parsed with Double.parseDouble, so a margin field holding text that is not a
		// number throws NumberFormatException here and nothing after it is written to the body
		// rule.
		CSSRule rule = _css.getRule("body");
		rule.setMarginLeft(Double.parseDouble(_txtLeft.getText()));
		rule.setMarginRight(Double.parseDouble(_txtRight.getText()));
		rule.setMarginTop(Double.parseDouble(_txtTop.getText()));
		rule.setMarginBottom(Double.parseDouble(_txtBottom.getText()));
		// Lowercased so "Center" is stored as "center"; setStyleSheet matches it back ignoring
		// case.
		rule.setVerticalAlign(_cmbVertAlignment.getText().toLowerCase());
		rule.setBackgroundImage(_ffeBgImage.getStringValue());

		return _css;
	}
	
	public void setColor(Combo cmb, String tag)
	{
		setColor(cmb, tag, true);
	}
	
	/**
	 * Converts the rule's foreground, or background when useForeground is false, to an integer and
	 * selects the item at that value's index in Util.colorValues, which mirrors the name order
	 * used by getColor.
	 */
	public void setColor(Combo cmb, String tag, boolean useForeground)
	{
		CSSRule rule = _css.getRule(tag);
		Color color;
		if (useForeground)
		{
			color = rule.getForeground();
		}
		else
		{
			color = rule.getBackgroundColor();
		}
		Integer hex = Util.convertColorToHex(color);
		cmb.select(Util.find(hex, Util.colorValues));
	}
	
	/**
	 * Loads the superclass fields first, then the three text rows, the colors and the body rule
	 * settings, and finishes with setEnabled so the enabled state matches the restored background
	 * style.
	 */
	@Override
	public void setStyleSheet(StyleSheet css)
	{
		super.setStyleSheet(css);
		
		// Set title
		setFields(_css, "div.title", _cmbLyricsTitleFont, _cmbLyricsTitleSize, _cmbLyricsTitleAlignment,
				   _chkLyricsTitleBold, _chkLyricsTitleItalics, _chkLyricsTitleUnderline);

		// Set author
		setFields(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment,
				   _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);

		// Set lyrics
		setFields(_css, ".lyrics", _cmbLyricsFont, _cmbLyricsSize, _cmbLyricsAlignment,
				   _chkLyricsBold, _chkLyricsItalics, _chkLyricsUnderline);

		// Set colors
		setColor(_cmbLyricsTitleColor, "div.title");
		setColor(_cmbAuthorColor, "div.author");
		setColor(_cmbLyricsColor, ".lyrics");
		setColor(_cmbFooterColor, "div.footer");
		
		// Set background color
		setColor(_cmbBgColor, "body", false);

		CSSRule rule = _css.getRule("body");
		// Shows margins with two decimals, for example 1 becomes "1.00", with a point in every locale.
		DecimalFormat    df =  new DecimalFormat( "0.00", new DecimalFormatSymbols(Locale.US) );
		_txtLeft.setText(df.format(rule.getMarginLeft()));
		_txtRight.setText(df.format(rule.getMarginRight()));
		_txtTop.setText(df.format(rule.getMarginTop()));
		_txtBottom.setText(df.format(rule.getMarginBottom()));
		// Center is selected first so it stays selected when the stored alignment matches none of
		// the items, including when it is null.
		_cmbVertAlignment.select(1);
		String align = rule.getVerticalAlign();
		for (int i=0; i<_cmbVertAlignment.getItemCount(); i++)
		{
			if (_cmbVertAlignment.getItems()[i].equalsIgnoreCase(align))
			{
				_cmbVertAlignment.select(i);
				break;
			}
		}
		// The background style comes from the controller rather than from the style sheet, matched
		// against the combo's items.
		_cmbBgType.select(Util.find(_controller.getPPTBackgroundTypeString(), _cmbBgType.getItems()));
		String bgImage = rule.getBackgroundImage();
		_ffeBgImage.setStringValue(bgImage);
		
		setEnabled();
	}
	
	/**
	 * Reads every widget into the controller, then hands control to the superclass.
	 */
	@Override
	public void okPressed()
	{
		_controller.setPowerPointStyleSheet(getStyleSheet());
		_controller.setPPTBackgroundType(_cmbBgType.getText().trim());
		_controller.setPPTAddBlankSlides(_chkBlankSlides.getSelection());
		_controller.setPPTUseFooter(_chkUseFooter.getSelection());
		
		super.okPressed();
	}

}
