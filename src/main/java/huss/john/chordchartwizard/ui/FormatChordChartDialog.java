/*
 * Builds the SWT dialog that edits a chord chart's format: the text style of five elements (title,
 * artist, chords, lyrics and song info), the footer and song info flags, and whether and how a
 * chord dictionary is drawn. createDialogArea lays the controls out row by row on a seven-column
 * grid, then reads the non-style flags from _controller. setStyleSheet copies a StyleSheet into
 * the controls, and getStyleSheet copies them back into _css under one CSS selector per element.
 * okPressed pushes the style sheet and every flag to _controller before the base dialog finishes.
 * Every widget field is assigned only while createDialogArea runs, so the methods that fill or
 * read the widgets depend on that having happened first.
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
 * Dialog for chord charts; the widgets, images, _css, _controller and _composite it uses come from
 * FormatDialog or are created in createDialogArea.
 */
public class FormatChordChartDialog extends FormatDialog {
  /**
   * Each of the five elements has the same six controls: alignment, font and size combos, then
   * bold, italics and underline toggles, kept in that order for every group.
   */
  private Combo _cmbChordTitleAlignment;
  private Combo _cmbChordTitleFont;
  private Combo _cmbChordTitleSize;
  private Button _chkChordTitleBold;
  private Button _chkChordTitleItalics;
  private Button _chkChordTitleUnderline;
  private Combo _cmbAuthorAlignment;
  private Combo _cmbAuthorFont;
  private Combo _cmbAuthorSize;
  private Button _chkAuthorBold;
  private Button _chkAuthorItalics;
  private Button _chkAuthorUnderline;
  private Combo _cmbChordAlignment;
  private Combo _cmbChordFont;
  private Combo _cmbChordSize;
  private Button _chkChordBold;
  private Button _chkChordItalics;
  private Button _chkChordUnderline;
  private Combo _cmbChordLyricsAlignment;
  private Combo _cmbChordLyricsFont;
  private Combo _cmbChordLyricsSize;
  private Button _chkChordLyricsBold;
  private Button _chkChordLyricsItalics;
  private Button _chkChordLyricsUnderline;
  private Combo _cmbInfoAlignment;
  private Combo _cmbInfoFont;
  private Combo _cmbInfoSize;
  private Button _chkInfoBold;
  private Button _chkInfoItalics;
  private Button _chkInfoUnderline;
  /**
   * Flags outside the style sheet; okPressed writes them to _controller one by one.
   */
  private Button _chkShowSongInfo;
  private Button _chkShowChordDiagrams;
  /**
   * Radio pair choosing the diagram style, enabled only while _chkShowChordDiagrams is checked.
   */
  private Button _radUsePlainTextDiagrams;
  private Button _radUseVisualDiagrams;

  /**
   * Creates a new <code>FormatChordChartDialog</code> object for setting the
   * chord chart format.
   * 
   * @param parentShell
   *          The parent shell.
   */
  public FormatChordChartDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Format Chord Chart");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    super.createDialogArea(parent);

    // createMainPanel also adds the bold heading row; everything after it goes into the panel's
    // seven-column grid.
    Composite panel = createMainPanel();

    // GridLayout places children in creation order, left to right and then top to bottom, so the
    // order of these calls is the order of the rows. A row that does not fill exactly seven cells
    // shifts every later control.
    createHeader(panel);
    createTitle(panel);
    createAuthor(panel);

    createChords(panel);
    createLyrics(panel);

    makeFooterRow(panel);
    createInfo(panel);
    createDiagrams(panel);

    // Flags are read only after all controls exist; the style controls keep their index-0 defaults
    // until setStyleSheet is called.
    _chkUseFooter.setSelection(_controller.getChordsUseFooter());
    _chkShowSongInfo.setSelection(_controller.getChordsShowSongInfo());
    _chkShowChordDiagrams.setSelection(_controller.getShowChordDiagrams());
    // The two radios are set as complements so exactly one is chosen: plain text when the
    // controller says so, otherwise graphical.
    _radUsePlainTextDiagrams.setSelection(_controller.getUsePlainTextDiagrams());
    _radUseVisualDiagrams.setSelection(!_controller.getUsePlainTextDiagrams());
    // A programmatic setSelection does not fire a selection event in SWT, so the checkbox
    // listener's enable rule is applied once by hand here. Without it the radios would stay
    // enabled when diagrams start unchecked.
    _radUsePlainTextDiagrams.setEnabled(_chkShowChordDiagrams.getSelection());
    _radUseVisualDiagrams.setEnabled(_chkShowChordDiagrams.getSelection());

    makeMarginsRow(panel);

    // The new panel sits inside _composite, so that composite is returned as the dialog area.
    return _composite;
  }

  /**
   * Adds one seven-cell row: an indented label, the alignment, font and size combos, then the
   * bold, italics and underline toggles. createChords, createAuthor, createTitle and createInfo
   * build the same shape.
   */
  private void createLyrics(Composite panel) {
    Label lblChordLyrics = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblChordLyricsData = new GridData();
    lblChordLyricsData.horizontalIndent = 20;
    lblChordLyrics.setLayoutData(lblChordLyricsData);
    lblChordLyrics.setText("Lyrics: ");

    // This combo is created and filled even though it is hidden at the end of the method.
    // GridLayout still reserves a cell for an invisible control, so the row keeps seven columns,
    // and the combo is still passed to saveValues and setFields.
    _cmbChordLyricsAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbChordLyricsAlignData = new GridData();
    _cmbChordLyricsAlignment.setLayoutData(cmbChordLyricsAlignData);

    _cmbChordLyricsFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    _cmbChordLyricsSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);

    GridData cmbChordLyricsSizeData = new GridData();
    _cmbChordLyricsSize.setLayoutData(cmbChordLyricsSizeData);

    // The select(0) calls after this make the first entry the default, so no combo starts with
    // nothing selected.
    fillCombos(_cmbChordLyricsAlignment, _cmbChordLyricsFont, _cmbChordLyricsSize);

    _cmbChordLyricsAlignment.select(0);
    _cmbChordLyricsFont.select(0);
    _cmbChordLyricsSize.select(0);

    // SWT.TOGGLE buttons stay pressed or released, and that state is the on/off value for each
    // style.
    _chkChordLyricsBold = new Button(panel, SWT.TOGGLE);
    _chkChordLyricsBold.setImage(imgBold);
    _chkChordLyricsItalics = new Button(panel, SWT.TOGGLE);
    _chkChordLyricsItalics.setImage(imgItalics);
    _chkChordLyricsUnderline = new Button(panel, SWT.TOGGLE);
    _chkChordLyricsUnderline.setImage(imgUnderline);

    // This one doesn't get used for chord charts.
    _cmbChordLyricsAlignment.setVisible(false);
  }

  /**
   * Same seven-cell row for chord symbols, stored under the .chords selector; like the lyrics row,
   * its alignment combo is hidden.
   */
  private void createChords(Composite panel) {
    Label lblChords = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblChordsData = new GridData();
    lblChordsData.horizontalIndent = 20;
    lblChords.setLayoutData(lblChordsData);
    lblChords.setText("Chords: ");

    _cmbChordAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbChordAlignData = new GridData();
    _cmbChordAlignment.setLayoutData(cmbChordAlignData);

    _cmbChordFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    _cmbChordSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbChordSizeData = new GridData();
    _cmbChordSize.setLayoutData(cmbChordSizeData);

    fillCombos(_cmbChordAlignment, _cmbChordFont, _cmbChordSize);

    _cmbChordAlignment.select(0);
    _cmbChordFont.select(0);
    _cmbChordSize.select(0);

    _chkChordBold = new Button(panel, SWT.TOGGLE);
    _chkChordBold.setImage(imgBold);
    _chkChordItalics = new Button(panel, SWT.TOGGLE);
    _chkChordItalics.setImage(imgItalics);
    _chkChordUnderline = new Button(panel, SWT.TOGGLE);
    _chkChordUnderline.setImage(imgUnderline);

    // This one doesn't get used for chord charts.
    _cmbChordAlignment.setVisible(false);
  }

  /**
   * Row for the artist line, stored under div.author; unlike the chords and lyrics rows, its
   * alignment combo stays visible.
   */
  private void createAuthor(Composite panel) {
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

  /**
   * Row for the song title, stored under div.title, with a visible alignment combo.
   */
  private void createTitle(Composite panel) {
    Label lblChordTitle = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblChordTitleData = new GridData();
    lblChordTitleData.horizontalIndent = 20;
    lblChordTitle.setLayoutData(lblChordTitleData);
    lblChordTitle.setText("Title: ");

    _cmbChordTitleAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbChordTitleAlignData = new GridData();
    _cmbChordTitleAlignment.setLayoutData(cmbChordTitleAlignData);

    _cmbChordTitleFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    _cmbChordTitleSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbChordTitleSizeData = new GridData();
    _cmbChordTitleSize.setLayoutData(cmbChordTitleSizeData);

    fillCombos(_cmbChordTitleAlignment, _cmbChordTitleFont, _cmbChordTitleSize);

    _cmbChordTitleAlignment.select(0);
    _cmbChordTitleFont.select(0);
    _cmbChordTitleSize.select(0);

    _chkChordTitleBold = new Button(panel, SWT.TOGGLE);
    _chkChordTitleBold.setImage(imgBold);
    _chkChordTitleItalics = new Button(panel, SWT.TOGGLE);
    _chkChordTitleItalics.setImage(imgItalics);
    _chkChordTitleUnderline = new Button(panel, SWT.TOGGLE);
    _chkChordTitleUnderline.setImage(imgUnderline);
  }

  /**
   * Builds the song info style row (selector div.info, alignment hidden), then a second row
   * holding the show-song-info checkbox.
   */
  private void createInfo(Composite panel) {
    Label lblInfos = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblInfosData = new GridData();
    lblInfosData.horizontalIndent = 20;
    lblInfos.setLayoutData(lblInfosData);
    lblInfos.setText("Song Info: ");

    _cmbInfoAlignment = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbInfoAlignData = new GridData();
    _cmbInfoAlignment.setLayoutData(cmbInfoAlignData);

    _cmbInfoFont = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    _cmbInfoSize = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData cmbInfoSizeData = new GridData();
    _cmbInfoSize.setLayoutData(cmbInfoSizeData);

    fillCombos(_cmbInfoAlignment, _cmbInfoFont, _cmbInfoSize);

    _cmbInfoAlignment.select(0);
    _cmbInfoFont.select(0);
    _cmbInfoSize.select(0);

    _chkInfoBold = new Button(panel, SWT.TOGGLE);
    _chkInfoBold.setImage(imgBold);
    _chkInfoItalics = new Button(panel, SWT.TOGGLE);
    _chkInfoItalics.setImage(imgItalics);
    _chkInfoUnderline = new Button(panel, SWT.TOGGLE);
    _chkInfoUnderline.setImage(imgUnderline);

    // The blank first cell indents the checkbox under the style controls. The checkbox then spans
    // numColumns - 1 = 6 cells, so the two fill a full seven-cell row.
    Label lblBlank2 = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    lblBlank2.setText(" ");

    _chkShowSongInfo = new Button(panel, SWT.CHECK);
    GridData chkShowSongInfoData = new GridData();
    chkShowSongInfoData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns - 1;
    _chkShowSongInfo.setLayoutData(chkShowSongInfoData);
    _chkShowSongInfo.setText("Show song info (Arrangement, Key, etc) on right side");

    // This one doesn't get used for chord charts.
    _cmbInfoAlignment.setVisible(false);
  }

  /**
   * Adds three rows: a heading spanning all seven cells; a blank cell plus the show-diagrams
   * checkbox over six; and a blank cell plus the two radios. In the last row the plain-text radio
   * takes one cell and the graphical one spans 7 - 2 = 5.
   */
  private void createDiagrams(Composite panel) {
    Label lbl = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblData = new GridData();
    lblData.horizontalIndent = 20;
    lblData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
    lbl.setLayoutData(lblData);
    lbl.setText("Chord Dictionary: ");

    Label lblBlank2 = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    lblBlank2.setText(" ");

    _chkShowChordDiagrams = new Button(panel, SWT.CHECK);
    GridData chkData = new GridData();
    chkData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns - 1;
    _chkShowChordDiagrams.setLayoutData(chkData);
    _chkShowChordDiagrams.setText("Show chord dictionary with chord diagrams");
    // Keeps the radios enabled only while the checkbox is checked. A disabled radio keeps its
    // selection, so okPressed still stores the last style chosen.
    _chkShowChordDiagrams.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        _radUsePlainTextDiagrams.setEnabled(_chkShowChordDiagrams.getSelection());
        _radUseVisualDiagrams.setEnabled(_chkShowChordDiagrams.getSelection());
      }
    });

    Label lblBlank = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    lblBlank.setText(" ");
    
    // Both radios have the panel as parent, so SWT treats them as one exclusive group; any other
    // radio added to this panel would join that group.
    _radUsePlainTextDiagrams = new Button(panel, SWT.RADIO);
    _radUsePlainTextDiagrams.setText("Text-only diagrams");
    _radUseVisualDiagrams = new Button(panel, SWT.RADIO);
    GridData radData2 = new GridData();
    radData2.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns - 2;
    _radUseVisualDiagrams.setLayoutData(radData2);
    _radUseVisualDiagrams.setText("Graphical diagrams");
    
  }

  /**
   * Creates the grid panel inside _composite and its bold "Chord Chart" heading, along with the
   * bold font the heading uses.
   */
  private Composite createMainPanel() {
    // Each FontData entry of the shell font is switched to bold and used to build a new Font.
    FontData[] fd = getShell().getFont().getFontData();
    for (int i = 0; i < fd.length; i++)
      fd[i].setStyle(SWT.BOLD);
    font = new Font(Display.getCurrent(), fd);
    // A Font created with new holds a system resource that must be disposed explicitly, so it is
    // released together with the shell.
    getShell().addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        font.dispose();
      }
    });

    Composite panel = new Composite(_composite, SWT.NONE);
    GridData dataChords = new GridData();
    dataChords.horizontalAlignment = SWT.FILL;
    dataChords.verticalAlignment = SWT.FILL;
    dataChords.grabExcessHorizontalSpace = true;
    dataChords.grabExcessVerticalSpace = true;
    panel.setLayoutData(dataChords);
    // Seven columns fit a style row: one label, three combos and three toggle buttons. Every other
    // row is made to span the same total.
    GridLayout layout = new GridLayout(7, false);
    panel.setLayout(layout);

    Label lblChordChart = new Label(panel, SWT.LEFT | SWT.HORIZONTAL);
    GridData lblChordChartData = new GridData();
    // The span is read from the layout, so the heading still covers the whole row if the column
    // count changes.
    lblChordChartData.horizontalSpan = ((GridLayout) panel.getLayout()).numColumns;
    lblChordChart.setLayoutData(lblChordChartData);
    lblChordChart.setText("Chord Chart: ");
    lblChordChart.setFont(font);
    return panel;
  }

  /**
   * Chord charts offer no spacing control, so this is fixed at false and okPressed passes it to
   * _controller.
   */
  public boolean getSpaceOutChords() {
    return false;
  }

  /**
   * Fixed at 1; okPressed sends it only when the controller reports that spacing is on.
   */
  public double getSpaceMultiplier() {
    return 1;
  }

  /**
   * The base class handles _css first. Each saveValues call then writes one element's controls
   * under its selector, and the same object is returned. Arguments go font, size, alignment, bold,
   * italics, underline, which differs from the on-screen column order.
   */
  @Override
  public StyleSheet getStyleSheet() {
    super.getStyleSheet();
    saveValues(_css, "div.title", _cmbChordTitleFont, _cmbChordTitleSize, _cmbChordTitleAlignment, _chkChordTitleBold, _chkChordTitleItalics,
        _chkChordTitleUnderline);
    saveValues(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment, _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
    saveValues(_css, ".chords", _cmbChordFont, _cmbChordSize, _cmbChordAlignment, _chkChordBold, _chkChordItalics, _chkChordUnderline);
    saveValues(_css, ".lyrics", _cmbChordLyricsFont, _cmbChordLyricsSize, _cmbChordLyricsAlignment, _chkChordLyricsBold, _chkChordLyricsItalics,
        _chkChordLyricsUnderline);
    saveValues(_css, "div.info", _cmbInfoFont, _cmbInfoSize, _cmbInfoAlignment, _chkInfoBold, _chkInfoItalics, _chkInfoUnderline);
    return _css;
  }

  /**
   * Reverse of getStyleSheet: after the base call, each setFields loads one selector from _css
   * into its controls, using the same selectors and argument order.
   */
  @Override
  public void setStyleSheet(StyleSheet css) {
    super.setStyleSheet(css);
    setFields(_css, "div.title", _cmbChordTitleFont, _cmbChordTitleSize, _cmbChordTitleAlignment, _chkChordTitleBold, _chkChordTitleItalics,
        _chkChordTitleUnderline);
    setFields(_css, "div.author", _cmbAuthorFont, _cmbAuthorSize, _cmbAuthorAlignment, _chkAuthorBold, _chkAuthorItalics, _chkAuthorUnderline);
    setFields(_css, ".chords", _cmbChordFont, _cmbChordSize, _cmbChordAlignment, _chkChordBold, _chkChordItalics, _chkChordUnderline);
    setFields(_css, ".lyrics", _cmbChordLyricsFont, _cmbChordLyricsSize, _cmbChordLyricsAlignment, _chkChordLyricsBold, _chkChordLyricsItalics,
        _chkChordLyricsUnderline);
    setFields(_css, "div.info", _cmbInfoFont, _cmbInfoSize, _cmbInfoAlignment, _chkInfoBold, _chkInfoItalics, _chkInfoUnderline);
  }

  public void setStyleSheet(StyleSheet css, boolean spaceOutChords, double spaceMultiplier) {
    setStyleSheet(css);
  }

  /**
   * Everything is saved to _controller before super.okPressed ends the dialog, because the
   * controls are disposed with it. The style sheet is rebuilt from the controls through
   * getStyleSheet.
   */
  @Override
  public void okPressed() {
    _controller.setChordChartStyleSheet(getStyleSheet());
    _controller.setSpaceOutChords(getSpaceOutChords());
    // The multiplier is written only when the controller reports spacing as on.
    if (_controller.getSpaceOutChords())
      _controller.setSpaceMultiplier(getSpaceMultiplier());

    _controller.setChordsUseFooter(_chkUseFooter.getSelection());
    _controller.setChordsShowSongInfo(_chkShowSongInfo.getSelection());
    _controller.setShowChordDiagrams(_chkShowChordDiagrams.getSelection());
    // Only the plain-text radio is stored; false means graphical, matching how createDialogArea
    // sets the pair as complements.
    _controller.setUsePlainTextDiagrams(_radUsePlainTextDiagrams.getSelection());
    
    super.okPressed();
  }
}
