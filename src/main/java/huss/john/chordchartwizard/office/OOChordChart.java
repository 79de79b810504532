package huss.john.chordchartwizard.office;

import com.sun.star.awt.FontWeight;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableRows;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.HoriOrientation;
import com.sun.star.text.ParagraphVertAlign;
import com.sun.star.text.RelOrientation;
import com.sun.star.text.SizeType;
import com.sun.star.text.TableColumnSeparator;
import com.sun.star.text.TextContentAnchorType;
import com.sun.star.text.WrapTextMode;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XSentenceCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextFrame;
import com.sun.star.text.XTextTable;
import com.sun.star.uno.UnoRuntime;

import huss.john.chordchartwizard.CCWUtil;
import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.ChordDiagram;
import huss.john.util.CSSRule;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Routines which set up openoffice.org to view a chart

public class OOChordChart {

	
	// Remember the sets of info we have already included, so that if none
	// of them are set we can suppress the label.
	private static ArrayList frameLines;
	




	/**
	 * Adds a visual diagram of all the chords used in the chord chart. Only
	 * shows the first fingering found for each chord.
	 * 
	 * @param aText
	 *            Reference to a com.sun.star.text.text
	 * @throws Exception
	 */
	private static void addChordDictionaryVisual(ChordChartController controller, StyleSheet css, XText aText, XParagraphCursor aCursor, XMultiServiceFactory aDocFac) throws Exception {
		
		Set chords = controller.getChart().distinctChords();
		if (chords.isEmpty()) {
			return;
		}
		
		// The dictionary tweaks go on the clone rather than on css, which is also used for the
		// chart body.
		StyleSheet tweakedCSS = (StyleSheet)css.clone();
		// The only thing which should differ between chords and their spelling
		// in chordDictionary is that chordDictionary should be bold and realigned
		CSSRule rule = tweakedCSS.getRule(".chord-dictionary");
		rule.setAlignment(CSSRule.ALIGN_CENTER);
		rule.setBold(true);

		aCursor.collapseToEnd();

		// To surround the dictionary (paragraph breaks)
		aText.insertControlCharacter(aCursor, ControlCharacter.PARAGRAPH_BREAK,
				false);
		// Two paragraph breaks put an empty paragraph before the dictionary.
		aText.insertControlCharacter(aCursor, ControlCharacter.PARAGRAPH_BREAK,
				false);

		XTextTable xTable = UnoRuntime.queryInterface(
				XTextTable.class, aDocFac.createInstance("com.sun.star.text.TextTable")
						);		
		int columns = 5;
		// Rows are the chord count divided by five, rounded up: 7 chords give (7 + 4) / 5 = 2
		// rows, 10 give 2, and 11 give 3. Rows are sized for every distinct chord, so a chord
		// skipped for having no fingering leaves an empty cell at the end.
		int rows = (chords.size() + columns - 1) / columns;
		xTable.initialize(rows, columns);
		// The table must be initialized before it is inserted into the text.
		aText.insertTextContent(aCursor, xTable, false);

		// This block makes each row have exactly a certain height. The only
		// reason is so that they don't look uglier when on separate pages,
		// and even at that, I'm not sure it's worth it.
		XTableRows tRows = xTable.getRows();
		for (int i = 0; i < tRows.getCount(); i++) {
			Object tRow = tRows.getByIndex(i);
			XPropertySet xTPSetRow = UnoRuntime.queryInterface(
					XPropertySet.class, tRow);
			xTPSetRow.setPropertyValue("IsSplitAllowed", Boolean.FALSE);
			// The fixed Height below only takes effect with auto height off. With IsSplitAllowed
			// off, a row is never split across pages.
			xTPSetRow.setPropertyValue("IsAutoHeight", Boolean.FALSE);
			// kludge: Row Height is specified in 0.01mm
			xTPSetRow.setPropertyValue("Height", new Integer((int)Math.round(1.2*OfficeController.convert)));
		}

		// Cell borders: only the top border on the entire table is visible.
		OfficeHelper.tableOnlyTopBorder(xTable);

		XCellRange xCellRange = UnoRuntime.queryInterface(
				XCellRange.class, xTable);

		ChordDiagram diagrammer = new ChordDiagram();

		// Iterate over the chords we found, putting in a diagram for each one.
		int chordCounter = 0;
		Iterator chordIter = chords.iterator();

		while (chordIter.hasNext()) {
			String chord = (String) chordIter.next();

			int row = chordCounter / columns;
			int col = chordCounter % columns;

			XCell xCell = xCellRange.getCellByPosition(col, row);
			XText xCellText = UnoRuntime.queryInterface(
			        XText.class, xCell);
			XTextCursor cursor = xCellText.createTextCursor();

			List fingerings = diagrammer.findvoice(chord);
			if (fingerings.isEmpty()) {
				// Skipping here leaves chordCounter unchanged, so the next chord fills this cell.
				continue;
			}

			cursor.collapseToEnd();
			cursor.setString(chord);
			XPropertySet xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, cursor);
			OfficeHelper.stylizeText(xTextPropSet, tweakedCSS, ".chord-dictionary", false);
			cursor.collapseToEnd();

			// Line break
			xCellText.insertControlCharacter(cursor,
					ControlCharacter.LINE_BREAK, false);

			// findvoice returned at least one fingering (checked above), and only the first is
			// drawn.
			ChordDiagram.Fingering voicing = (ChordDiagram.Fingering)(fingerings.get(0));
			
			if (voicing.showLeadingFretNumber()) {
				cursor.collapseToEnd();
				cursor.setString(new Integer(voicing.minFret()).toString());
				xTextPropSet = UnoRuntime.queryInterface(
						XPropertySet.class, cursor);
				xTextPropSet.setPropertyValue("ParaVertAlignment",
						new Short(ParagraphVertAlign.TOP));
			}
			
			// Try to insert the graphic object. Hopefully the
			// TextGraphicObject class is available. If not, fall back
			// to the GraphicObject.
			
			String graphicClassName = "com.sun.star.text.TextGraphicObject";
			// The document's factory names the services it can create.
			boolean textGO_isAvailable = java.util.Arrays.asList(aDocFac.getAvailableServiceNames()).contains(graphicClassName);
			if (!textGO_isAvailable) {
				graphicClassName = "com.sun.star.text.GraphicObject";
			}
			
			String[] imageURLs = voicing.imageUrls();
			for (int img = 0; img < imageURLs.length; img++) {

				// Each image URL becomes its own graphic, anchored as a character, so the images
				// line up side by side in the cell.
				Object xI = aDocFac.createInstance(graphicClassName);
				XTextContent xGraphic = UnoRuntime.queryInterface(
						XTextContent.class, xI);
				XPropertySet xI_Props = UnoRuntime.queryInterface(
						XPropertySet.class, xI);
				
				xI_Props.setPropertyValue("GraphicURL", imageURLs[img]);
				
				xI_Props.setPropertyValue("AnchorType", TextContentAnchorType.AS_CHARACTER);
				
				Size xS = new Size();
				// 0.015 * 25400 = 381 wide and 0.079 * 25400 = 2007 high. SizeProtected then keeps
				// that size fixed.
				xS.Width = (int) Math.round(0.015 * 25400.0);
				xS.Height = (int) Math.round(0.079 * 25400.0);
				xI_Props.setPropertyValue("Size", xS);
				xI_Props.setPropertyValue("SizeProtected", Boolean.TRUE);
				
				cursor.getText().insertTextContent(cursor.getEnd(), xGraphic,
						false);
			}
			cursor.collapseToEnd();

			xCellText.insertControlCharacter(cursor,
					ControlCharacter.LINE_BREAK, false);
			// The spelling goes in parentheses on its own line below the diagram, with the same
			// bold, realigned style as the chord name.
			cursor.setString("(" + voicing.spellingString() + ")");
			xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, cursor);

			OfficeHelper.stylizeText(xTextPropSet, tweakedCSS, ".chord-dictionary", false);
			cursor.collapseToEnd();

			// Only chords that got a diagram take up a cell
			++chordCounter;
		}

	}

	/**
	 * Comes up with a table that represents an ASCII representation of the
	 * fingering.
	 * 
	 * @param aText
	 *            Text body which the chord dictionary is to be added to
	 * @throws Exception
	 * @throws IllegalArgumentException
	 * @throws UnknownPropertyException
	 */
	private static void addChordDictionary(ChordChartController controller, StyleSheet css, XText aText, XParagraphCursor aCursor, XMultiServiceFactory aDocFac)
			throws Exception, com.sun.star.lang.IllegalArgumentException,

			UnknownPropertyException, PropertyVetoException,
			WrappedTargetException, Exception {
		
		XTextTable xTable = UnoRuntime.queryInterface(
				XTextTable.class, aDocFac.createInstance("com.sun.star.text.TextTable")
						);		
		// All dictionary text goes into a single row, one string per column.
		int rows = 1;
		int columns = 3;

		xTable.initialize(rows, columns);

		// Place the table at the current point in the text body.
		aCursor.collapseToEnd();
		aText.insertControlCharacter(aCursor, ControlCharacter.PARAGRAPH_BREAK,
				false);
		aText.insertControlCharacter(aCursor, ControlCharacter.PARAGRAPH_BREAK,
				false);
		aText.insertTextContent(aCursor, xTable, false);

	
		XPropertySet xTPSet = UnoRuntime.queryInterface(
				XPropertySet.class, xTable);

		// Don't let the table split across pages
		xTPSet.setPropertyValue( "Split", new Boolean(false));

		// Cell borders: only the top border on the entire table is visible.
		OfficeHelper.tableOnlyTopBorder(xTable);

		// insertIntoCell gets each cell from the table
		int row = 0;
		
		// Set up the format correctly
		String[] cols = controller.getChart().chordDictionaryColumnsString();
		// The table was built with three columns, so this needs at most three entries from
		// chordDictionaryColumnsString. With fewer, the remaining cells stay empty.
		for (int c = 0; c < cols.length; c++) {
			insertIntoCell(row, c, cols[c], xTable, css, ".chord-dictionary");
		}

		// We want to change the column separator positions, but first we need to
		// get a copy of the old ones.
		TableColumnSeparator[] asep = (TableColumnSeparator[]) xTPSet
				.getPropertyValue( "TableColumnSeparators");
		// Now we can put separator 1 at 0.37 of the total, and separator
		// 2 at 0.72 of the total. Position 10000 is the end of the table,
		// so positions 3700 and 7200 give us widths of 0.37, 0.35, and 0.28.
		TableColumnSeparator sep = asep[0];
		// Index 0 and 1 exist only because the table has three columns, which gives two
		// separators. Changing the column count means changing these positions. 100 * 37 = 3700
		// and 100 * 72 = 7200.
		sep.Position = (short) Math.round(100.0 * 37.0);
		sep = asep[1];
		sep.Position = (short) Math.round(100.0 * 72.0);
		// Now we set the new values into the table.
		xTPSet.setPropertyValue("TableColumnSeparators",
				asep);
	}

	/**
	 * Add some information about the song in a frame in the top-right of the
	 * current position of doc.
	 * 
	 * @param doc
	 *            Document to add to
	 * @param text
	 *            A text body which will hold the frame (e.g.
	 *            xTxtDoc.getText())
	 * @param cursor
	 * @throws Exception
	 */
	static void addSongInfo(ChordChartController controller, XTextDocument doc, XText text, XTextCursor cursor)
			throws Exception {
		
		if (!controller.getChordsShowSongInfo()) {
			return;
		}
		
		XMultiServiceFactory xDocMFactory = UnoRuntime
		.queryInterface(XMultiServiceFactory.class, doc);
		
		// Make a TextFrame object
		XTextFrame xFrame = UnoRuntime.queryInterface(
				XTextFrame.class, xDocMFactory.createInstance("com.sun.star.text.TextFrame"));

		// Ascertain the current position and insert the TextFrame
		// there. (Not sure if this is necessary.)
		cursor.gotoEnd(false);
		// The frame is inserted before its properties are set, so it is placed at the end of the
		// given text.
		text.insertTextContent(cursor, xFrame, false);

		// Set properties of the frame********************************
		XPropertySet xTFrameSet = UnoRuntime.queryInterface(
				XPropertySet.class, xFrame);

		xTFrameSet.setPropertyValue("AnchorType", TextContentAnchorType.AT_PARAGRAPH);

		xTFrameSet.setPropertyValue("WidthType", new Short(SizeType.MIN));
	               // 3810 / 2540 is 1.5 inches.
	               xTFrameSet.setPropertyValue( "Width", new Integer(3810) ); //
		// Initial width; recomputed below
		// from the content.
		xTFrameSet.setPropertyValue("HoriOrientRelation", new Short(RelOrientation.PAGE_PRINT_AREA));
		xTFrameSet.setPropertyValue("HoriOrient", new Short(HoriOrientation.RIGHT));

		xTFrameSet.setPropertyValue("TopBorderDistance", new Integer(0));
		xTFrameSet.setPropertyValue("BottomBorderDistance", new Integer(0));

		// Put nothing between the 'info' text and the text to the right
		xTFrameSet.setPropertyValue("TopMargin", new Integer(0));
		xTFrameSet.setPropertyValue("RightMargin", new Integer(0));

		// Let the text flow through the frame
		xTFrameSet.setPropertyValue("TextWrap", WrapTextMode.THROUGHT);

		xTFrameSet.setPropertyValue("Opaque", Boolean.FALSE);

	

		XText xFText = xFrame.getText();
		XSentenceCursor xFTCurs = UnoRuntime.queryInterface(
				XSentenceCursor.class, xFText.createTextCursor());

		XPropertySet xTPropSet = UnoRuntime.queryInterface(
				XPropertySet.class, xFTCurs);
		OfficeHelper.stylizeText(xTPropSet, controller.getChordChartStyleSheet(), "div.info", false);
		
		// This must be reset before the first addSongInfoLine call. That method reads the list to
		// decide on a leading line break, and the width below is computed from it. Stale lines
		// from a previous chart would add a break and widen the frame.
		frameLines = new ArrayList();

		// Now let's insert at least something. Start with the arrangement, which
		// is probably the top thing to be interesting.
		addSongInfoSet(xFText, "Arrangement",
				controller.getChart().getArrangement());
		addSongInfoSet(xFText, "Key", controller.getChart().getInfo()
				.getKey());
		addSongInfoSet(xFText, "Meter", controller.getChart().getInfo()
				.getTimeSignature());
		addSongInfoSet(xFText, "Speed", controller.getChart().getInfo().getSpeed());
		addSongInfoSet(xFText, "Tempo", controller.getChart().getInfo().getTempo());
		addSongInfoSet(xFText, "Style", controller.getChart().getInfo().getType());
		addSongInfoSet(xFText, "Relation to God", controller.getChart().getInfo()
				.getRelation());

		// getVerses must not be null. "A; B;" splits into "A", " B" and the trimmed entries are
		// shown one per line. An empty piece adds nothing because addSongInfoLine ignores empty
		// strings.
		if (controller.getChart().getInfo().getVerses().length() > 0) {
			String[] verses = controller.getChart().getInfo().getVerses()
					.split(";");
			addSongInfoLine(xFText, "Verses", true);
			for (int i = 0; i < verses.length; i++) {
				addSongInfoLine(xFText, verses[i].trim(), false);
			}
		}

		// Unlike verses, themes may be null, which simply omits the Themes block.
		if (controller.getChart().getInfo().getThemes() != null) {
			addSongInfoLine(xFText, "Themes", true);
			for (int i = 0; i < controller.getChart().getInfo().getThemes().length; i++) {
				addSongInfoLine(xFText, controller.getChart().getInfo().getThemes()[i], false);
			}
		}


		double w = 0;
		// Compute the actual distance
		for (int i = 0; i < frameLines.size(); i++) {
			String line = (String) frameLines.get(i);
			w = Math.max(w,
					CCWUtil.textWidth(
							controller.getChordChartStyleSheet().getRule("div.info"), line));
		}
		double inchesConversionFactor = 69.0; // Surely there must be a better way?!!
		
		// Example: a widest line of 138 gives 138 / 69 = 2.0 inches, plus 0.2 gives 2.2, and 2.2 *
		// 2540 = 5588 hundredths of a mm. With no lines at all the frame is 0.2 inch, or 508.
		w /= inchesConversionFactor;
		w += 0.2; // allow a little extra.

		xTFrameSet.setPropertyValue( "Width", new Integer((int) Math.round(w * OfficeController.convert)));

	}

		/**
		 * Adds a single line of Song info to frameText. Adds a line break before
		 * beginning if the segment already contains data. This could be more
		 * efficient.
		 * 
		 * @param frameText
		 * @param info
		 * @param bold
		 *            Whether the line is shown bold (as a label)
		 * @throws Exception
		 */
		static void addSongInfoLine(XText frameText, String info, boolean bold)
				throws Exception {
			// Null and empty strings are dropped before they reach frameLines, so they add no
			// break and no width.
			if (info == null || info.length() == 0) {
				return;
			}

			XSentenceCursor xCursor = UnoRuntime.queryInterface(
					XSentenceCursor.class, frameText.createTextCursor());

			xCursor.gotoEnd(false);
			// A line break goes in only once something has been written, so the frame never starts
			// with an empty line.
			if (!frameLines.isEmpty()) {
				// Line break
				frameText.insertControlCharacter(xCursor,
						ControlCharacter.LINE_BREAK, false);
			}
			xCursor.gotoEnd(false);
			XPropertySet xTPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xCursor);
			if (info != null) {
				xCursor.setString(info);
				if (bold) {
					// Both branches set the weight, so a value line is not left with the label's
					// bold.
					xTPropSet.setPropertyValue("CharWeight", new Double(FontWeight.BOLD));
				} else {
					xTPropSet.setPropertyValue("CharWeight", new Double(FontWeight.NORMAL));
				}
				xCursor.collapseToEnd();
				frameLines.add(info);
			}
		}

		/**
		 * Adds a series of song info objects which typically look like this:<br/>
		 * label1<br/> info1<br/> label2<br/> info2<br/> Once again, this could
		 * be made more efficient. Line breaks are added before content only when
		 * pre-existing content in a paragraph.
		 * 
		 * @param frameText
		 *            A text body to add to
		 * @param label
		 * @param info
		 * @throws Exception
		 */

		static void addSongInfoSet(XText frameText, String label, String info)
				throws Exception {
			// When there is no value, the label is skipped too, so a label never appears on its
			// own.
			if (info == null || info.length() == 0) {
				return;
			}
			addSongInfoLine(frameText, label, true);
			addSongInfoLine(frameText, info, false);
		}

		/**
		 * Insert text into a cell and apply the needed formatting.
		 * 
		 * @param row
		 * @param column
		 * @param s
		 *            Text to insert
		 * @param xTable
		 * @param css
		 * @param cssRuleName
		 *            Rule used to style the text
		 * @throws Exception
		 */
		static void insertIntoCell(int row, int column, String s, XTextTable xTable, StyleSheet css, String cssRuleName)
				throws Exception {
			XCellRange xCellRange = UnoRuntime.queryInterface(
					XCellRange.class, xTable);
			XCell xCell = xCellRange.getCellByPosition(column, row);
			XText xCellText = UnoRuntime.queryInterface(XText.class,
					xCell);
			XTextCursor cursor = xCellText.createTextCursor();
			// s must not be null, since its length is read.
			if (s.length() ==0) {
				s = " "; // Never leave the cell text empty.
			}
			cursor.setString(s);
			XPropertySet xTPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, cursor);
			OfficeHelper.stylizeText(xTPropSet, css, cssRuleName, false);
		}

		public static XComponent makeChordChart(XComponentLoader xComponentLoader, XComponent aDoc, ChordChartController controller) throws Exception {
		
			StyleSheet css = controller.getChordChartStyleSheet();

			String title = controller.getChart().getTitle();
			String author = controller.getChart().getAuthor();
			String[] paragraphs = controller.getChart().getProcessedParagraphs(
					false, controller.getChordsUseCustomOrder(), true);
			
			XTextDocument xTextDocument = null;
			if (aDoc == null) {
				aDoc = OfficeHelper.load(xComponentLoader, "");
			}
			xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, aDoc);
			XText xText = xTextDocument.getText();
			// Writing starts at the end of the body, so any text already in a passed-in document
			// stays ahead of the chart.
			XTextCursor xTextCursor = xText.createTextCursorByRange(xText.getEnd());
			XParagraphCursor xParCursor = UnoRuntime.queryInterface(
				XParagraphCursor.class, xTextCursor);
			xParCursor.setString(title);
			// Selects the title just written so the style covers all of it. It is then collapsed
			// before the break.
			xParCursor.gotoNextParagraph(true);
			XPropertySet xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xParCursor);
			OfficeHelper.stylizeText(xTextPropSet, css, "div.title", false);
			xParCursor.collapseToEnd();
			// Paragraph break
			xText.insertControlCharacter(xParCursor,
					ControlCharacter.PARAGRAPH_BREAK, false);
			// author is only read when the author option is on, and the empty check keeps a blank
			// author paragraph out.
			if (controller.getContainsAuthor() && author.length() > 0) {
				xParCursor.setString(author);
				xParCursor.gotoNextParagraph(true);
				xTextPropSet = UnoRuntime.queryInterface(
						XPropertySet.class, xParCursor);
				OfficeHelper.stylizeText(xTextPropSet, css, "div.author", false);
				xParCursor.collapseToEnd();
				xText.insertControlCharacter(xParCursor,
						ControlCharacter.PARAGRAPH_BREAK, false);
			}
			
			XMultiServiceFactory xDocMFactory = UnoRuntime
			.queryInterface(XMultiServiceFactory.class, xTextDocument);
			
			// Every stanza opens with a paragraph break, which separates it from the title, author
			// or previous stanza.
			for (int p = 0; p < paragraphs.length; p++) {
				xText.insertControlCharacter(xParCursor, ControlCharacter.PARAGRAPH_BREAK,
						false);
				xParCursor.collapseToEnd();
				String paragraph = paragraphs[p];
				// The -1 limit keeps trailing empty strings, so blank lines at the end of a
				// paragraph are still emitted.
				String[] lines = paragraph.split(OfficeController.lineSep, -1);
				XSentenceCursor xSentCursor = UnoRuntime
						.queryInterface(XSentenceCursor.class, xParCursor);

				boolean didTable = false;
				for (int x = 0; x < lines.length; x++) {
					String line = lines[x];
					// The table path needs a chord line directly followed by a lyric line. The x <
					// lines.length - 1 test keeps lines[x + 1] inside the array.
					if (ChordChartController.useTables(css) && x < lines.length - 1
							&& controller.getChart().isChordLine(line, controller.getChart().lineNumInFile(paragraphs, p, x))
							&& !controller.getChart().isChordLine(lines[x + 1],
									controller.getChart().lineNumInFile(paragraphs, p, x + 1))) {

						// If we are using tables, then condense the chords into a 2-row
						// table, and allow the lyrics to take the entire next line
						String lyricsLine = lines[x + 1];
						// put into a table lines "line" and "lyricsLine"

						XTextTable xTable = UnoRuntime.queryInterface(
								XTextTable.class, xDocMFactory
										.createInstance("com.sun.star.text.TextTable")
								);

						String[][] chordTextSet = ChordChart.chordLyricSet(line, lyricsLine);
						String[] chords = chordTextSet[0], lyricSet = chordTextSet[1];

						xTable.initialize(2, chords.length);

						// Place the table at the current point in the text body.
						xText.insertTextContent(xSentCursor, xTable, false);

						XCellRange xCellRange = UnoRuntime.queryInterface(
								XCellRange.class, xTable);

						
						// Populate the cells with text********************************
						
						for (int i = 0; i < xTable.getRows().getCount(); i++) {
							for (int j = 0; j < xTable.getColumns().getCount(); j++) {
								if (i == 0) {
									insertIntoCell(i, j, chords[j], xTable, css, ".chords");
								} else {
									// This assumes lyricSet from chordLyricSet has at least as
									// many entries as chords, since columns are counted from
									// chords.
									insertIntoCell(i, j, lyricSet[j], xTable, css, ".lyrics");
								}
							}
						}

						XPropertySet xTPSet = UnoRuntime
								.queryInterface(XPropertySet.class, xTable);

						// Don't let this table cross pages.
						xTPSet.setPropertyValue( "Split", new Boolean(false));

						// Cell borders: none.
						OfficeHelper.removeTableBorder(xTable);

						// Set width to optimal width
						OfficeHelper.makeTableOptimalWidth(xTextDocument, xTable, OfficeController._xDispatchHelper);

						// If it's the first chord...
						if (p == 0 && x == 0) {
							// Get the right end of the chords
							XCell xCell = xCellRange.getCellByPosition(xTable
									.getColumns().getCount() - 1, 0);
							XText xCellText = UnoRuntime.queryInterface(
									XText.class, xCell);
							// There's only the one cursor
							XTextCursor curs = xCellText.createTextCursor();
							addSongInfo(controller, xTextDocument, xCellText, curs);
						}

						didTable = true;
						// The lyric line was consumed by the table's second row, so it is skipped
						// here.
						x++;
					} else {
						// This neither sticks words into HTML tables, nor OO tables
						// if we are not using those formats.
						if (controller.getChart().isChordLine(line, controller.getChart().lineNumInFile(paragraphs, p, x)) && ChordChartController.useTables(css)) {
							line = Util.multiplySpaces(line, 2.0);
						}
						// No line break after a table, because the table already separates this
						// line from the one above. The first line of a paragraph needs none
						// either.
						if (x > 0 && !didTable) {
							xSentCursor.collapseToEnd();
							// Line break
							xText.insertControlCharacter(xSentCursor,
									ControlCharacter.LINE_BREAK, false);
						}
						didTable = false;
						xSentCursor.setString(line);

						xTextPropSet = UnoRuntime.queryInterface(
								XPropertySet.class, xSentCursor);

						if (controller.getChart().isChordLine(line, controller.getChart().lineNumInFile(paragraphs, p, x))) {
							OfficeHelper.stylizeText(xTextPropSet, css, ".chords", false);
						} else {
							OfficeHelper.stylizeText(xTextPropSet, css, ".lyrics", false);
						}

						xTextPropSet.setPropertyValue("ParaKeepTogether",
								new Boolean(true));

						xSentCursor.collapseToEnd();

						//if this is the first line, insert a box with some info
						// about the song.
						if (p == 0 && x == 0) {
							addSongInfo(controller, xTextDocument, xText, xSentCursor);
						}

						// Each paragraph ends with a line break after its last text line.
						if (x == lines.length - 1) {
							xText.insertControlCharacter(xSentCursor,
									ControlCharacter.LINE_BREAK, false);
							xSentCursor.collapseToEnd();
						}
					} // end if/else (this line is a chord line to be displayed in a
					// table, or not)
				} // end each line loop
				xTextPropSet.setPropertyValue("ParaKeepTogether",
						new Boolean(false));
				
				// end paragraph loop
			}

			String footer = "";
			if (controller.getChordsUseFooter()) {
				footer = controller.getFooter();
			}
			String copyright = controller.getChart().getCopyright();
			if (copyright.length() > 0) {
				footer = copyright + "  " + footer;
			}
			// A footer is only added when the chart has at least one paragraph.
			if (footer.length() > 0 && paragraphs.length > 0) {
				xParCursor.collapseToEnd();
				xText.insertControlCharacter(xParCursor,
						ControlCharacter.PARAGRAPH_BREAK, false);
				xParCursor.setString(footer);
				xParCursor.gotoNextParagraph(true);
				xTextPropSet = UnoRuntime.queryInterface(
						XPropertySet.class, xParCursor);
				OfficeHelper.stylizeText(xTextPropSet, css, "div.footer", false);
			}

			if (controller.getShowChordDiagrams()) {
				if (controller.getUsePlainTextDiagrams()) {
					addChordDictionary(controller, css, xText, xParCursor, xDocMFactory);
				} else {
					addChordDictionaryVisual(controller, css, xText, xParCursor, xDocMFactory);
				}
			}

			  // Transmit the new margins to OpenOffice.org. Convert from inches to the 1/100th
		    // mm measure accepted by OpenOffice.org
			
			// Get the current page style
			String strPageStyle  = (String) xTextPropSet.getPropertyValue("PageStyleName");
			// obtain set of page styles
			XStyleFamiliesSupplier xStyleFamiliesSupplier =
		            UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, aDoc );
		    XNameAccess oStyleFamilies = xStyleFamiliesSupplier.getStyleFamilies();
		    XNameAccess xPageStyleNamesAccess = UnoRuntime.queryInterface(XNameAccess.class, oStyleFamilies.getByName("PageStyles"));
		    Object oPageStyle = xPageStyleNamesAccess.getByName(strPageStyle);
		    // The page style is looked up by the name read from the last text property set. Only
		    // that page style gets the new margins.
		    xTextPropSet = UnoRuntime.queryInterface(XPropertySet.class, oPageStyle);

			// Margins are given in inches and converted at 2540 per inch: 0.75 inch becomes 1905.
			xTextPropSet.setPropertyValue("LeftMargin", new Integer((int) Math.round(controller.getChordMargins().getLeftMargin() * OfficeController.convert)));
			xTextPropSet.setPropertyValue("RightMargin", new Integer((int) Math.round(controller.getChordMargins().getRightMargin() * OfficeController.convert)));
			xTextPropSet.setPropertyValue("TopMargin", new Integer((int) Math.round(controller.getChordMargins().getTopMargin() * OfficeController.convert)));
			xTextPropSet.setPropertyValue("BottomMargin", new Integer((int) Math.round(controller.getChordMargins().getBottomMargin() * OfficeController.convert)));
		return xTextDocument;
			
	}

}
