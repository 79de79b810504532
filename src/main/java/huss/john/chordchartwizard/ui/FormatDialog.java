package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.util.CSSRule;
import huss.john.util.Margins;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The base class of 'Chord Chart Options' dialog
 */
public abstract class FormatDialog extends Dialog
{
	protected Composite _composite;
	protected ChordChartController _controller = null;
	protected Margins _renderer = null; // used for margins
	
	protected Image imgBold;
	protected Image imgItalics;
	protected Image imgUnderline;
	
	protected Combo _cmbFooterAlignment;
	protected Combo _cmbFooterFont;
	protected Combo _cmbFooterSize;
	
	protected Button _chkFooterBold;
	protected Button _chkFooterItalics;
	protected Button _chkFooterUnderline;

	protected Combo _cmbFooterColor;
	
	protected Button _chkUseFooter;

	protected Text _txtLeft;
	protected Text _txtRight;
	protected Text _txtTop;
	protected Text _txtBottom;

	protected String[] _uniqueFonts;  // sorted list of unique font names
	/**
	 * Shared by all dialogs and rebuilt by each constructor.
	 */
	protected static int[] _sizes;
	
	protected StyleSheet _css;
	
	protected Font font;
	
	public FormatDialog(final Shell parentShell)
	{
		super(parentShell);		
		createSizesList();

		// create a list of the unique font names

		FontData fontData[] = Display.getCurrent().getFontList(null, true);

		// The font list can name the same family more than once, which is why duplicates are
		// removed below.
		String temp[] = new String[fontData.length];

		// first, get the list we wish to add to
		
		for (int j = 0; j < fontData.length; j++)
		{
			temp[j] = fontData[j].getName();
			
			// mac names can contain "0x00" characters, which are stripped
			
			if (Util.isMacOS())
			{
				String basicString = "";
				
				for (int charIdx = 0; charIdx < temp[j].length(); charIdx++)
				{
					// NUL characters are dropped one by one, so the name keeps only its visible
					// characters.
					int value = (int)temp[j].charAt(charIdx);
					
					if (value != 0x00)
						basicString += temp[j].charAt(charIdx);
				}
				
				temp[j] = basicString;
			}
		}
		
		// sort and get rid of duplicates
		
		Arrays.sort(temp);
		
		// The sort puts equal names next to each other. Kept names are compacted into the front of
		// temp, and index counts how many were kept.
		String previousFont = "";
		int index = 0;
		
		for (int j = 0; j < temp.length; j++)
		{
			if (!temp[j].equalsIgnoreCase(previousFont))
			{
				previousFont = temp[j];
				temp[index] = temp[j];
				index++;
			}
		}
		
		// create the final array of unique fonts
		
		_uniqueFonts = new String[index];
		System.arraycopy(temp, 0, _uniqueFonts, 0, index);		
		Arrays.sort(_uniqueFonts);
	}
	
	private void createSizesList()
	{
		int i = 0;
		
		// The size combo lists these in this order, so there must be exactly 20 assignments for
		// the array length. The field is static, so every dialog rebuilds the same shared array.
		_sizes = new int[20];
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
	}
	
	/** Sets the controller object. */
	public void setController(final ChordChartController controller)
	{
		_controller = controller;
	}
	
	/** Sets the Margins renderer object.
	 * @param renderer which takes advantage of the Margins rendering class
	 */
	public void setRenderer(Margins renderer)
	{
		_renderer = renderer;
	}
	
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
	}

	protected Control createDialogArea(Composite parent)
	{
		// set up the working area
		
		_composite = (Composite)super.createDialogArea(parent);
		
		// get the images of the "bold", "italics" and "underline" images
		// which are used in more than one method
	
		Class clazz = getClass();
		// These images belong to this dialog and are disposed in close. They must
		// exist before makeFooterRow, which puts them on the toggle buttons.
		imgBold = new Image(Display.getCurrent(), clazz.getResourceAsStream("/resources/Bold16.gif"));
		imgItalics = new Image(Display.getCurrent(), clazz.getResourceAsStream("/resources/Italic16.gif"));
		imgUnderline = new Image(Display.getCurrent(), clazz.getResourceAsStream("/resources/Underline16.gif"));

		// return our composite
		
		return _composite;
	}
	
	public void initializeBounds() {
		super.initializeBounds();
		
		// Centers the dialog over its parent. For example, a parent at x=100 that is 800 wide and
		// a dialog 400 wide gives 100 + (800 - 400) / 2 = 300. A dialog larger than its parent
		// gets a position left of or above the parent.
		getShell().setLocation(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2,
				getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y)/2);
	}
	
	/** Creates the top heading row with the column labels */
	public void createHeader(Composite panel)
	{
		Label lblSection = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblSectionData = new GridData();
		lblSectionData.horizontalIndent = 20;
		lblSection.setLayoutData(lblSectionData);
		lblSection.setText(""); // prefix to Alignment, Font, etc.

		Label lblAlignment = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblAlignment.setText("Alignment");

		Label lblFont = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblFont.setText("Font");

		Label lblSize = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblSize.setText("Size");

		Label lblBold = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblBold.setText("Bold");

		Label lblItalics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblItalics.setText("Italics");

		Label lblUnderline = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblUnderline.setText("Underline");
	}

	/**
	 * Creates one row with alignment, font, size, bold, italics and underline options, and returns
	 * its widgets in the order of the parameters, since assigning a parameter never reaches the
	 * caller's field.
	 */
	protected Control[] makeFormatRow(Composite panel,
			Combo comboAlign, Combo comboFont, Combo comboSize, 
			Button chkBold, Button chkItalics, Button chkUnderline)
	{
		comboAlign = new Combo(panel, SWT.DROP_DOWN);
		comboFont = new Combo(panel, SWT.DROP_DOWN);
		comboSize = new Combo(panel, SWT.DROP_DOWN);

		fillCombos(comboAlign, comboFont, comboSize);		
		comboAlign.select(0);
		comboFont.select(0);
		comboSize.select(0);
		
		chkBold = new Button(panel, SWT.CHECK);
		chkBold.setText("Bold");
		
		chkItalics = new Button(panel, SWT.CHECK);
		chkItalics.setText("Italics");
		
		chkUnderline = new Button(panel, SWT.CHECK);
		chkUnderline.setText("Underline");
		return new Control[] { comboAlign, comboFont, comboSize, chkBold, chkItalics, chkUnderline };
	}
	
	/** Fills a row of combo boxes with the alignment, font and size */
	protected void fillCombos(Combo comboAlign, Combo comboFont, Combo comboSize)
	{
		// add the items to the alignment combo
		
		comboAlign.add("Left");
		// saveValues reads alignment by index, not by text, so the padding does not affect saving.
		comboAlign.add("Center   ");  // extra space added for readability
		comboAlign.add("Right");

		// add the unique fonts
		
		comboFont.setItems(_uniqueFonts);
		comboFont.setVisibleItemCount(12);
		
		// add the individual sizes
		
		for (int i = 0; i < _sizes.length; i++)
			comboSize.add("   " + Integer.toString(_sizes[i])); // extra spaces for readability
		
		comboSize.setVisibleItemCount(12);
	}
	
	/** Gets the main style sheet object that was applied to this dialog */
	public StyleSheet getStyleSheet()
	{
		// save the style sheet attributes

		if (_cmbFooterAlignment != null)
			saveValues(_css, "div.footer", _cmbFooterFont, _cmbFooterSize, _cmbFooterAlignment, 
					_chkFooterBold, _chkFooterItalics, _chkFooterUnderline);
		
		// save the margin renderer attributes
		
		if (_renderer != null)
			saveMargins(_renderer);
		
		// return the style sheet object
		
		return _css;
	}

	/** Saves all values for the given CSS attribute, specified in the tag parameter */
	protected void saveValues(StyleSheet css,
			String tag,
			Combo cmbFont,
			Combo cmbSize,
			Combo cmbAlignment,
			Button chkBold,
			Button chkItalics,
			Button chkUnderline)
	{
		// get the attributes
		
		CSSRule rule = css.getRule(tag);
		
		if (rule == null)
		{
			Main.showMessage("Error: " + tag + " does not exist.");
			return;
		}
		
		// fill the attributes
		
		rule.setFontFamily(cmbFont.getText());	
		// The alignment is stored as the combo index: 0 Left, 1 Center, 2 Right. setFields selects
		// by the same index, so the item order in fillCombos must not change.
		rule.setAlignment(cmbAlignment.getSelectionIndex());
		rule.setBold(chkBold.getSelection());
		rule.setItalic(chkItalics.getSelection());
		rule.setUnderline(chkUnderline.getSelection());
		
		// get the size
		
		String text = cmbSize.getText();		
		// The size items are padded with spaces, so the text is trimmed before parsing. Text that
		// is not a whole number throws NumberFormatException to the caller. The footer size combo
		// is read-only, so its text is always a listed size.
		rule.setFontSize(Integer.parseInt(text.trim()));
	}
	
	/** Saves values for the margins renderer. */
	protected void saveMargins(Margins renderer)
	{
		// Each field must hold a decimal number. An empty or non-numeric field throws
		// NumberFormatException out of getStyleSheet.
		renderer.setMargins(Double.parseDouble(_txtLeft.getText()),
						Double.parseDouble(_txtRight.getText()),
						Double.parseDouble(_txtTop.getText()),
						Double.parseDouble(_txtBottom.getText()));
	}	
	
	/** Sets the main style sheet object to be modified by this dialog */
	public void setStyleSheet(StyleSheet css)
	{
		_css = css;
		
		// Fields are filled only when the footer row already exists. Called earlier, this just
		// stores the style sheet.
		if (_cmbFooterAlignment != null)
		{
			setFields(_css, "div.footer", _cmbFooterFont, _cmbFooterSize, _cmbFooterAlignment, 
					_chkFooterBold, _chkFooterItalics, _chkFooterUnderline);
		}
	}
	
	/** Sets all values for the given CSS attribute, specified in the tag parameter */
	protected void setFields(StyleSheet css,
			String tag,
			Combo cmbFont,
			Combo cmbSize,
			Combo cmbAlignment,
			Button chkBold,
			Button chkItalics,
			Button chkUnderline)
	{
		// get the attributes for the selected tag
		
		CSSRule attrs = css.getRule(tag);
		
		if (attrs == null)
		{
			Main.showMessage("Error: Tag \"" + tag + "\" does not exist.");
			return;
		}
		
		// set the font text in the combo
	
		String[] fonts = cmbFont.getItems();
		String font = attrs.getFontFamily();

		int index = Util.find(font, fonts);
		
		// When the family is not listed, the combo keeps its current selection.
		if (index != -1)
			cmbFont.select(index);
	
		// set the font size
        
		index = Util.find(Integer.toString(attrs.getFontSize()), cmbSize.getItems());
		
		if (index != -1)
			cmbSize.select(index);
    	
		// set the other attributes

		chkBold.setSelection(attrs.isBold());
		chkItalics.setSelection(attrs.isItalic());
		chkUnderline.setSelection(attrs.isUnderline());
		// The alignment index picks Left, Center or Right in that order. An index outside 0..2
		// leaves the selection unchanged, because SWT ignores out-of-range indices.
		cmbAlignment.select(attrs.getAlignment());
	}
	
	protected void okPressed()
	{
		// Some parsing occurs, could cause exception
		
		try
		{
			// A failure here is only reported; the dialog still closes below.
			_controller.saveAllPrefs();
		}
		catch (Exception e)
		{
			Main.showMessage(e.getMessage());
		}
		
		// close the dialog
		
		super.okPressed();
	}
	
	public boolean close()
	{
		// The images are released before the shell closes, since this dialog created them. Every
		// way of closing, OK, Cancel or the close box, comes here.
		imgBold.dispose();
		imgItalics.dispose();
		imgUnderline.dispose();
		return super.close();
	}
	
	// Creates the panel for the footer
	
	public void makeFooterRow(Composite panel)
	{
		makeFooterRow(panel, false);
	}
	
	public void makeFooterRow(Composite panel, boolean color)
	{
		// create label

		Label lblFooter = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblFooterData = new GridData();
		lblFooterData.horizontalIndent = 20; // indent the prefix
		lblFooter.setLayoutData(lblFooterData);
		lblFooter.setText("Footer: ");
				
		// create the combos and add text
		
		_cmbFooterAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbFooterAlignData = new GridData();
		_cmbFooterAlignment.setLayoutData(cmbFooterAlignData);
		
		_cmbFooterFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		_cmbFooterSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cmbFooterSizeData = new GridData();
		_cmbFooterSize.setLayoutData(cmbFooterSizeData);
		
		fillCombos(_cmbFooterAlignment, _cmbFooterFont, _cmbFooterSize);
				
		// Select the first item so that each read-only combo has text to save.
		_cmbFooterAlignment.select(0);
				
		_cmbFooterFont.select(0);
		
		_cmbFooterSize.select(0);
		
		// create toggle buttons and add images
		
		_chkFooterBold = new Button(panel, SWT.TOGGLE);
		_chkFooterBold.setImage(imgBold);
		
		_chkFooterItalics = new Button(panel, SWT.TOGGLE);
		_chkFooterItalics.setImage(imgItalics);
		
		_chkFooterUnderline = new Button(panel, SWT.TOGGLE);
		_chkFooterUnderline.setImage(imgUnderline);
		
		// create space for footer color, if necessary
		
		int numControls = 7;
		
		if (color)
		{
			// create the combo
			
			_cmbFooterColor = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridData cmbFooterColorData = new GridData();
			_cmbFooterColor.setLayoutData(cmbFooterColorData);
			_cmbFooterColor.setVisibleItemCount(10);
			
			// add the colors
			
			for (int j = 0; j < Util.colorStrings.length; j++)
				_cmbFooterColor.add(Util.colorStrings[j]);
			
			// Starts on the first entry of Util.colorStrings.
			_cmbFooterColor.select(0);
			numControls++;
		}
		
		// add blanks up to the last position in the row
		
		for (int i = numControls; i < ((GridLayout)panel.getLayout()).numColumns; i++)
			new Label(panel, SWT.LEFT | SWT.HORIZONTAL).setText(" ");
		
		// add actually label blank since last position reserved for checkbox
		
		Label lblBlank2 = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
		lblBlank2.setText(" ");
		
		// add the "use footer" checkbox
		
		_chkUseFooter = new Button(panel, SWT.CHECK);
		GridData chkUseFooterData = new GridData();
		// The checkbox plus the blank label before it take exactly one full grid row. For example,
		// with 9 columns and no color combo, two blanks finish the first row, then one blank and a
		// checkbox spanning 8 make the second.
		chkUseFooterData.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns - 1; // one less since adding extra column
		_chkUseFooter.setLayoutData(chkUseFooterData);
		_chkUseFooter.setText("Add footer to document");
	}
	
	// Creates the panel for the margins

	public void makeMarginsRow(Composite panel)
	{
		// create panel for margins
		
		Composite panelMargins = createMarginsPanel(panel);

		// label for all margins
		
		createMarginsLabel(panelMargins);

		// create text boxes for data using some defaults. If a renderer
		// is set, its current margins are used instead
		
		String leftValue = "1.00";
		String rightValue = "1.00";
		String topValue = "1.00";		
		String bottomValue = "1.00";
		
		// Two decimals keep a margin below 10 within the four-character text limit, for example
		// 1.5 becomes "1.50". The point is used in every locale, as saveMargins parses it.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		
		if (_renderer != null)
		{
			leftValue = df.format(_renderer.getLeftMargin());
			rightValue = df.format(_renderer.getRightMargin());
			topValue = df.format(_renderer.getTopMargin());
			bottomValue = df.format(_renderer.getBottomMargin());
		}
		
		// create all margins
		
		createLeftMargin(panelMargins, leftValue);
		createRightMargin(panelMargins, rightValue);
		createTopMargin(panelMargins, topValue);
		createBottomMargin(panelMargins, bottomValue);
		
		addMarginListener(_txtBottom);
	}
	
	private void createMarginsLabel(Composite panelMargins)
	{
		Label lblMargins = new Label(panelMargins, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblMarginsData = new GridData();
		// Spans all 8 columns of the margins grid, so the label sits on its own row. The four
		// label and text pairs then fill the next row of 8.
		lblMarginsData.horizontalSpan = 8;
		lblMarginsData.horizontalIndent = 15; // push away from left side a little
		lblMargins.setLayoutData(lblMarginsData);
		lblMargins.setText("Margins: ");
	}

	private Composite createMarginsPanel(Composite panel)
	{
		Composite panelMargins = new Composite(panel, SWT.NONE);
		GridData dataMargins = new GridData();
		// The margins panel spans every column of the parent grid, so it takes a whole row.
		dataMargins.horizontalSpan = ((GridLayout)panel.getLayout()).numColumns;
		dataMargins.horizontalAlignment = SWT.FILL;
		dataMargins.verticalAlignment = SWT.FILL;
		dataMargins.grabExcessHorizontalSpace = true;
		dataMargins.grabExcessVerticalSpace = true;
		panelMargins.setLayoutData(dataMargins);
		GridLayout layoutMargins = new GridLayout(8, false);
		panelMargins.setLayout(layoutMargins);
		return panelMargins;
	}
	
	@SuppressWarnings("unused")  // false warning
	private void createBottomMargin(Composite panelMargins, String bottomValue)
	{
		// label and box

		Label lblBottom = new Label(panelMargins, SWT.LEFT | SWT.HORIZONTAL);
		lblBottom.setText("    Bottom: ");
		_txtBottom = new Text(panelMargins, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		GridData txtBottomData = new GridData();
		txtBottomData.widthHint = 40;
		_txtBottom.setLayoutData(txtBottomData);
		_txtBottom.setText(bottomValue);
		_txtBottom.setTextLimit(4);		
	}	
	
	@SuppressWarnings("unused")  // false warning
	private void createTopMargin(Composite panelMargins, String topValue)
	{
		// label and box

		Label lblTop = new Label(panelMargins, SWT.LEFT | SWT.HORIZONTAL);
		lblTop.setText("    Top: ");
		_txtTop = new Text(panelMargins, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		GridData txtTopData = new GridData();
		txtTopData.widthHint = 40;
		_txtTop.setLayoutData(txtTopData);
		_txtTop.setText(topValue);
		_txtTop.setTextLimit(4);
		addMarginListener(_txtTop);
	}	
	
	@SuppressWarnings("unused")  // false warning
	private void createRightMargin(Composite panelMargins, String rightValue)
	{
		// label and box

		Label lblRight = new Label(panelMargins, SWT.LEFT | SWT.HORIZONTAL);
		lblRight.setText("    Right: ");
		_txtRight = new Text(panelMargins, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		GridData txtRightData = new GridData();
		txtRightData.widthHint = 40;
		_txtRight.setLayoutData(txtRightData);
		_txtRight.setText(rightValue);
		_txtRight.setTextLimit(4);
		addMarginListener(_txtRight);
	}	
	
	@SuppressWarnings("unused")  // false warning
	private void createLeftMargin(Composite panelMargins, String leftValue)
	{
		// label and box

		Label lblLeft = new Label(panelMargins, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblLeftData = new GridData();
		lblLeftData.horizontalIndent = 45; // push right a bit to fit in box
		lblLeft.setLayoutData(lblLeftData);
		lblLeft.setText("Left: ");
		_txtLeft = new Text(panelMargins, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		GridData txtLeftData = new GridData();
		txtLeftData.widthHint = 40;
		_txtLeft.setLayoutData(txtLeftData);
		_txtLeft.setText(leftValue);
		_txtLeft.setTextLimit(4);
		addMarginListener(_txtLeft);
	}
	
	private void addMarginListener(Text text)
	{
	}	
	
	/** Sets the values for the current margins. */
	public void setMargins(String left, String right, String top, String bottom)
	{
		// makeMarginsRow must have run first; otherwise these text fields are null.
		_txtLeft.setText(left);
		_txtRight.setText(right);
		_txtTop.setText(top);
		_txtBottom.setText(bottom);		
	}
	
}
