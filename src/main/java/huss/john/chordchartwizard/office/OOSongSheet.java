/*
 * Builds one new text document that lists every song in a set as a song sheet, then sets that
 * document's page size, margins and columns. For each song the shared chord controller is switched
 * to that song, and the title, an optional author, each processed body paragraph and an optional
 * footer are written at the end of the text in that order. Each piece is typed into a single
 * paragraph cursor, selected and then styled from the song sheet CSS. After all songs are written,
 * the page style used at the start of the text gets margins in office units, the orientation, and
 * a column count that matches the one assumed when body text is wrapped.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.TextColumn;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextColumns;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

import huss.john.chordchartwizard.CCWUtil;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.SetController;
import huss.john.util.Margins;

public class OOSongSheet {

	/**
	 * Returns the new document. Any UNO or property failure propagates to the caller, and the
	 * partly built document is not closed here. An empty set still returns a document, with no
	 * song text and with the page style configured.
	 */
	public static XComponent makeSongSheet(XComponentLoader xComponentLoader, SetController _setController) throws Exception  {
		XComponent xComponent = null;
		XTextDocument doc = null;
		
		xComponent = OfficeHelper.load( xComponentLoader, "" );
		doc = UnoRuntime.queryInterface(XTextDocument.class, xComponent);

		XText text = doc.getText();
		// This cursor stays at the start of the text, so after the loop it still reads the page
		// style of the first page. Writing goes through the paragraph cursor view of the same
		// cursor.
		XTextCursor xModelCursor = text.createTextCursorByRange( text.getStart() );
		XParagraphCursor xParagraphCursor =
			UnoRuntime.queryInterface(
				XParagraphCursor.class, xModelCursor );

		// open replaces the controller's current chart, so every getChart call below reads the
		// song at index c until the next iteration.
		ChordChartController controller = _setController.getChordController();
		for (int c=0; c<_setController.getSet().count(); c++) {
			controller.open(_setController.getSet().getSongAtIndex(c));
			String title = controller.getChart().getTitle();
			String[] paragraphs = controller.getChart().getProcessedParagraphs(true, _setController.getSongSheetUseCustomOrder(), _setController.getSongSheetUsePlaceHolders());
			// The paragraph order is used only to decide whether a footer is written.
			int[] pOrder = controller.getChart().getParagraphOrder(true);
			
			xParagraphCursor.setString(title);
			// Passing true extends the selection from the inserted text to the next paragraph
			// start, so the style below applies to the text just written.
			xParagraphCursor.gotoNextParagraph ( true );
			XPropertySet xTextPropSet =
				UnoRuntime.queryInterface(
					XPropertySet.class, xParagraphCursor );
			OfficeHelper.stylizeText( xTextPropSet, _setController.getSongSheetCSS(), "div.songtitle", false  );
			// Keeping the title paragraph together with what follows is meant to stop a title
			// being stranded at a column or page end.
			xTextPropSet.setPropertyValue( "ParaKeepTogether", new Boolean(true) );
						
			String author = controller.getChart().getAuthor();
			if (controller.getContainsAuthor() && author.length() > 0) {
				// Collapsing to the end makes the break go after the selected text instead of
				// replacing it.
				xParagraphCursor.collapseToEnd();
				text.insertControlCharacter(xParagraphCursor, ControlCharacter.PARAGRAPH_BREAK, false); 
				xParagraphCursor.setString(author);
				xParagraphCursor.gotoNextParagraph ( true );
				xTextPropSet =
					UnoRuntime.queryInterface(
						XPropertySet.class, xParagraphCursor );
				OfficeHelper.stylizeText( xTextPropSet, _setController.getSongSheetCSS(), "div.author", false  );
				xTextPropSet.setPropertyValue( "ParaKeepTogether", new Boolean(true) );
			}			

			for (int i=0; i<paragraphs.length; i++) {
				xParagraphCursor.collapseToEnd();
				text.insertControlCharacter(xParagraphCursor, ControlCharacter.LINE_BREAK, false); 
				text.insertControlCharacter(xParagraphCursor, ControlCharacter.PARAGRAPH_BREAK, false); 
				String para = paragraphs[i];
				// The margins in inches feed the column width used to wrap each paragraph. The
				// column count must match the one set on the page style near the end of the
				// method.
				double leftMargin = _setController.getSongSheetMargins().getLeftMargin();
				double rightMargin = _setController.getSongSheetMargins().getRightMargin();
				int numColumns;
				if (_setController.getSongSheetLandscape())
					numColumns = 3;
				else
					numColumns = 2;
				// This is the column width in inches on an 8.5 inch page, or 11 inches in landscape,
				// after 0.15 and 0.2 inch per column gap. With portrait and 1 inch side margins:
				// (8.5-0.15-1-1-0.2)/2 = 3.075.
				double width = ((_setController.getSongSheetLandscape() ? 11 : 8.5)-.15-leftMargin-rightMargin-0.2*(numColumns-1))/numColumns;
				para = CCWUtil.formatParagraph(para, _setController.getSongSheetCSS(), "div.songbody", width);
				// Platform line separators produced by formatting are converted to "\n" before the
				// text is inserted.
				xParagraphCursor.setString(para.replaceAll(OfficeController.lineSep, "\n"));
				xParagraphCursor.gotoNextParagraph ( true );
				xTextPropSet =
					UnoRuntime.queryInterface(
						XPropertySet.class, xParagraphCursor );
				OfficeHelper.stylizeText( xTextPropSet, _setController.getSongSheetCSS(), "div.songbody", false  );
				// Body paragraphs may split across columns, unlike the title and author.
				xTextPropSet.setPropertyValue( "ParaKeepTogether", new Boolean(false) );
			}
			
			String footer = "";
			if (_setController.getSongSheetUseFooter()) {
				footer = controller.getFooter();
			}
			String copyright = controller.getChart().getCopyright();
			if (copyright.length() > 0)
				footer = copyright + "  " + footer;
			
			if (footer.length() > 0 && pOrder.length > 0) {
				// Here xTextPropSet still points at the last styled selection: the last body
				// paragraph, or the author or title if there were none. This ties it to the footer
				// that follows.
				xTextPropSet.setPropertyValue( "ParaKeepTogether", new Boolean(true) );
				xParagraphCursor.collapseToEnd();
				text.insertControlCharacter(xParagraphCursor, ControlCharacter.LINE_BREAK, false); 
				text.insertControlCharacter(xParagraphCursor, ControlCharacter.PARAGRAPH_BREAK, false); 
				xParagraphCursor.setString(footer);
				xParagraphCursor.gotoNextParagraph ( true );
				xTextPropSet =
					UnoRuntime.queryInterface(
						XPropertySet.class, xParagraphCursor );
				OfficeHelper.stylizeText( xTextPropSet, _setController.getSongSheetCSS(), "div.footer", false  );
				xTextPropSet.setPropertyValue( "ParaKeepTogether", new Boolean(false) );
			}


			// Two line breaks and a paragraph break separate one song from the next song's title.
			xParagraphCursor.collapseToEnd();
			text.insertControlCharacter(xParagraphCursor, ControlCharacter.LINE_BREAK, false); 
			text.insertControlCharacter(xParagraphCursor, ControlCharacter.LINE_BREAK, false); 
			text.insertControlCharacter(xParagraphCursor, ControlCharacter.PARAGRAPH_BREAK, false); 
		}

		XPropertySet xTextPropSet =
		UnoRuntime.queryInterface(
				XPropertySet.class, xModelCursor );
		String styleName = ( String )xTextPropSet.getPropertyValue( "PageStyleName" );

		XStyleFamiliesSupplier xStyleFamilies =
			UnoRuntime.queryInterface( XStyleFamiliesSupplier.class, xComponent );
		// The page style is looked up by the name read from the first paragraph, so only that
		// style is changed.
		Object pageStyles = xStyleFamilies.getStyleFamilies().getByName( "PageStyles" );
		XNameAccess xPageStyles = UnoRuntime.queryInterface( XNameAccess.class, pageStyles );
		Object pageStyle = xPageStyles.getByName( styleName );

		xTextPropSet =
		UnoRuntime.queryInterface(
				XPropertySet.class, pageStyle );

		
		Margins _Margins = _setController.getSongSheetMargins();
		int convert = OfficeController.convert;
		// Margins are in inches and are multiplied by 2540 hundredths of a millimetre per inch.
		// For example, 1 inch becomes 2540 and 0.75 inch becomes 1905.
		xTextPropSet.setPropertyValue( "LeftMargin", new Integer ((int)Math.round(_Margins.getLeftMargin() * convert ))); 
		xTextPropSet.setPropertyValue( "RightMargin", new Integer ((int)Math.round(_Margins.getRightMargin() * convert ))); 
		xTextPropSet.setPropertyValue( "TopMargin", new Integer ((int)Math.round(_Margins.getTopMargin() * convert ))); 
		xTextPropSet.setPropertyValue( "BottomMargin", new Integer ((int)Math.round(_Margins.getBottomMargin() * convert ))); 
		
		

		
		
		// Set columns of text
		Object oColumnProps = xTextPropSet.getPropertyValue("TextColumns");
		XTextColumns xTextColumns = UnoRuntime.queryInterface(
				XTextColumns.class, oColumnProps);
		boolean landscape = _setController.getSongSheetLandscape();
		xTextPropSet.setPropertyValue( "IsLandscape", new Boolean(landscape) );
		// Landscape sets 3 columns on an 11 by 8.5 inch page, so Width is 27940 and Height is
		// 21590. Portrait sets 2 columns with the two values swapped.
		if (landscape) {
			xTextColumns.setColumnCount((short)3);
			xTextPropSet.setPropertyValue("Width", new Integer(11*convert));
			xTextPropSet.setPropertyValue("Height", new Integer((int)(8.5*convert)));
		} else {
			xTextColumns.setColumnCount((short)2);
			xTextPropSet.setPropertyValue("Width", new Integer((int)(8.5*convert)));
			xTextPropSet.setPropertyValue("Height", new Integer(11*convert));
		}
		TextColumn[] columns = xTextColumns.getColumns();
		for (int i=0; i<columns.length; i++) {
			// 500 hundredths of a millimetre is about 0.197 inch, close to the 0.2 inch gap per
			// column used in the width calculation above.
			columns[i].RightMargin = 500;
		}
		xTextColumns.setColumns(columns);
		// The changed columns object is written back to the page style's TextColumns property.
		xTextPropSet.setPropertyValue("TextColumns", xTextColumns);
		
		
		
		return doc;
	}

}
