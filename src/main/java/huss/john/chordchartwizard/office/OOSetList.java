/*
 * Builds a word processor document listing a set's songs in a borderless two-column table, with
 * titles on the left and authors on the right, each cell styled from the set list style sheet. The
 * table is created, inserted at the start of a new document, filled row by row and then fitted to
 * optimal width. Last, the set list margins are written onto the page style at the document's
 * start.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextTable;
import com.sun.star.uno.UnoRuntime;

import huss.john.chordchartwizard.SetController;
import huss.john.util.Margins;
import huss.john.util.StyleSheet;

public class OOSetList {

	public static XComponent makeSetList(
		XComponentLoader xComponentLoader,
		SetController _setController) throws Exception
	{

		XTextDocument doc = null;

		XComponent aDoc = OfficeHelper.load(xComponentLoader, "");
		doc = UnoRuntime.queryInterface(
				XTextDocument.class, aDoc);
		
		XText text = doc.getText();

		XTextCursor xModelCursor = 
			text.createTextCursorByRange(text.getStart());

		XParagraphCursor xParagraphCursor = 
			UnoRuntime.queryInterface(
				XParagraphCursor.class, xModelCursor);

		XMultiServiceFactory xWriterFactory = UnoRuntime
				.queryInterface(XMultiServiceFactory.class, doc);
		XTextTable xTable = UnoRuntime.queryInterface(
				XTextTable.class, xWriterFactory
						.createInstance("com.sun.star.text.TextTable"));

		// The row count comes from the number of titles, and the loop below reads songs by row
		// index, so the set must hold one song per title.
		xTable.initialize(_setController.getSet().titles().length, 2); // title and author columns

		// The table is inserted before its cells are filled and before its width is fitted through
		// the dispatch helper.
		text.insertTextContent(xParagraphCursor, xTable, false);

		XCellRange xCellRange = UnoRuntime.queryInterface(
				XCellRange.class, xTable);

		for (int row = 0; row < xTable.getRows().getCount(); row++) {

			String title = _setController.getSet().getSongAtIndex(row).getTitle();

			// A title that is not already quoted is wrapped in quotes and padded with five
			// trailing spaces, so Amazing Grace becomes "Amazing Grace" followed by five spaces. A
			// title that begins or ends with a quote is left as it is.
			if (!title.startsWith("\"") && !title.endsWith("\""))
				title = "\"" + title + "\"     ";
			
			String author = _setController.getSet().getSongAtIndex(row).getAuthor();
			
			insertIntoCell(row, 0, title, xTable, _setController.getSetListCSS(), ".setlist");
			insertIntoCell(row, 1, author, xTable, _setController.getSetListCSS(), ".author");

		}
		
		OfficeHelper.removeTableBorder(xTable);		
		
		// Relies on the static dispatch helper kept on OfficeController.
		OfficeHelper.makeTableOptimalWidth(doc, xTable, OfficeController._xDispatchHelper);

		
		XPropertySet xTextPropSet = UnoRuntime
				.queryInterface(XPropertySet.class, xModelCursor);
		// The cursor still sits at the document start, so this is the style of the page holding
		// the table.
		String styleName = 
			(String) xTextPropSet.getPropertyValue("PageStyleName");
		
		XStyleFamiliesSupplier xStyleFamilies;
		Object xStyles;
		Object style;
		
		xStyleFamilies = UnoRuntime.queryInterface(
				XStyleFamiliesSupplier.class, aDoc);
		xStyles = xStyleFamilies.getStyleFamilies().getByName("PageStyles");

		XNameAccess xPageStyles = UnoRuntime.queryInterface(
				XNameAccess.class, xStyles);

		style = xPageStyles.getByName(styleName);
		xTextPropSet = UnoRuntime.queryInterface(
				XPropertySet.class, style);
		
		// margins are in inches; the page style wants 1/100 mm
		int convert = OfficeController.convert;
		Margins _margins = _setController.getSetListMargins();
		
		xTextPropSet.setPropertyValue("LeftMargin", new Integer((int) Math.round(_margins.getLeftMargin()*convert)));
		xTextPropSet.setPropertyValue("RightMargin", new Integer((int) Math.round(_margins.getRightMargin()*convert)));

		xTextPropSet.setPropertyValue("TopMargin", new Integer((int) Math.round(_margins.getTopMargin()*convert)));
		xTextPropSet.setPropertyValue("BottomMargin", new Integer((int) Math.round(_margins.getBottomMargin()*convert)));

		
		return doc;

	
	}

	
	/**
	 * Writes text into the cell at column col and row row (getCellByPosition takes the column
	 * first) and styles it with the given style sheet tag.
	 */
	static void insertIntoCell(int row, int col, String sText, XTextTable xTable, StyleSheet css, String tag) throws Exception
	{
		XCellRange xCellRange = UnoRuntime.queryInterface(
			XCellRange.class, xTable);

		XCell cell = xCellRange.getCellByPosition(col,
			row);
		XText xCellText = UnoRuntime.queryInterface(
				XText.class, cell);
		XTextCursor cellCursor = xCellText.createTextCursor();

		// An empty value, such as a song with no author, is written as a single space so the cell
		// still holds text for the style to apply to.
		if (sText.length() == 0) {
			sText = " ";
		}
	
		cellCursor.setString(sText);
		XPropertySet xTextPropSet = UnoRuntime
				.queryInterface(XPropertySet.class, cellCursor);

		OfficeHelper.stylizeText(xTextPropSet, css, tag, false);

	}
	
	
}
