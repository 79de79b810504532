/*
 * Wraps the UNO calls that the office export code needs into static helpers, each taking a
 * document component and doing one job. Documents are loaded hidden through an XComponentLoader
 * and changed through property sets and dispatched commands. They are then stored, printed or
 * closed; closeDocument releases a loaded document, and the helpers that load a file call it in
 * finally. Text is styled by reading a CSSRule from a StyleSheet and setting the matching
 * character and paragraph properties. For presentations, addTextShape prepares a slide and a text
 * shape, addPortion appends styled pieces to it, and slides from another file are copied through
 * the clipboard in the slide sorter.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.awt.FontSlant;
import com.sun.star.awt.FontUnderline;
import com.sun.star.awt.FontWeight;
import com.sun.star.awt.Point;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.drawing.BitmapMode;
import com.sun.star.drawing.FillStyle;
import com.sun.star.drawing.TextVerticalAdjust;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XDrawView;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.style.ParagraphAdjust;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.table.BorderLine;
import com.sun.star.table.TableBorder;
import com.sun.star.table.XCellRange;
import com.sun.star.text.PageNumberType;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextField;
import com.sun.star.text.XTextTable;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;
import com.sun.star.view.XPrintable;
import com.sun.star.view.XSelectionSupplier;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.util.CSSRule;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.io.File;

/**
 * Static helpers for the office documents: loading, storing, printing and closing them, styling
 * text from the style sheets, table borders and widths, page styles, and the slides of
 * presentations.
 */
public class OfficeHelper {

	/**
	 * Splits "uno:connection;protocol;object" into its three parts. Returns null when the url does
	 * not have that form.
	 */
	public static String[] parseUnoUrl(String url) {
		// Example: "uno:a;b;c" gives {"a", "b", "c"}, while "uno:a;b" gives null.
		if (!url.startsWith("uno:")) {
			return null;
		}
		// split drops trailing empty strings, so "uno:a;b;" has only two parts and is rejected
		// too.
		String[] parts = url.substring(4).split(";");
		if (parts.length != 3) {
			return null;
		}
		return parts;
	}

	/**
	 * Loads a document hidden. An empty filename makes a new text document, and a "private:" URL
	 * such as "private:factory/simpress" is used as it stands.
	 */
	public static XComponent load(XComponentLoader loader, String filename) throws Exception {
		return load(loader, filename, true);
	}

	/**
	 * As load(loader, filename), but hidden chooses whether the document's window is shown.
	 */
	public static XComponent load(XComponentLoader loader, String filename, boolean hidden) throws Exception {
		String url;
		if (filename.length() == 0)
			url = "private:factory/swriter";
		else if (filename.startsWith("private:"))
			url = filename;
		else
			url = toUrl(filename);
		PropertyValue[] props = { property("Hidden", new Boolean(hidden)) };
		// The "_blank" target makes the office open the document in a new frame rather than reuse
		// one.
		return loader.loadComponentFromURL(url, "_blank", 0, props);
	}

	/**
	 * Stores the document under filename with the given filter name; a null filter name stores
	 * the office's own format (.odt, .odp). An existing file is overwritten.
	 */
	public static void storeDocComponent(XComponent doc, String filename, String filterName) throws Exception {
		XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, doc);
		PropertyValue[] props;
		if (filterName == null) {
			props = new PropertyValue[] { property("Overwrite", Boolean.TRUE) };
		} else {
			props = new PropertyValue[] { property("Overwrite", Boolean.TRUE),
					property("FilterName", filterName) };
		}
		// storeToURL writes a copy, and the document keeps its own location, unlike storeAsURL.
		xStorable.storeToURL(toUrl(filename), props);
	}

	/**
	 * Closes the document. A veto is ignored: the one who vetoed then owns the document and closes
	 * it.
	 */
	public static void closeDocument(XComponent doc) {
		// queryInterface returns null when the component lacks XCloseable; such a component is
		// disposed instead.
		XCloseable xCloseable = UnoRuntime.queryInterface(XCloseable.class, doc);
		if (xCloseable != null) {
			try {
				xCloseable.close(true);
			} catch (CloseVetoException e) {
			}
		} else {
			doc.dispose();
		}
	}

	/**
	 * Saves the text of a word processor document as a UTF-8 .txt file of the same name in folder,
	 * and returns the path of that file.
	 */
	public static String docToTxtFile(XComponentLoader loader, String filename, String folder) throws Exception {
		String txtFilename = new File(folder, Util.changeExt(new File(filename).getName(), ".txt")).getPath();
		XComponent doc = load(loader, filename);
		try {
			XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, doc);
			// "Text (encoded)" with these options writes UTF-8 with no byte-order mark, which
			// would otherwise end up in the song's title.
			PropertyValue[] props = { property("Overwrite", Boolean.TRUE),
					property("FilterName", "Text (encoded)"),
					property("FilterOptions", "UTF8,LF,,,false") };
			xStorable.storeToURL(toUrl(txtFilename), props);
		} finally {
			// Closed in finally, so a failed export still releases the hidden document.
			closeDocument(doc);
		}
		return txtFilename;
	}

	/**
	 * Prints the document on the named printer and waits until it is done. An empty pages string
	 * prints every page.
	 */
	public static void print(XComponent doc, int numCopies, String pages, String printerName) throws Exception {
		XPrintable xPrintable = UnoRuntime.queryInterface(XPrintable.class, doc);
		// The printer is chosen before print is called; the print properties then set the copies,
		// the pages and the waiting.
		xPrintable.setPrinter(new PropertyValue[] { property("Name", printerName) });
		// CopyCount must be a Short, so numCopies is cast down.
		PropertyValue[] props = { property("CopyCount", new Short((short) numCopies)),
				property("Pages", pages),
				property("Wait", Boolean.TRUE) };
		xPrintable.print(props);
	}

	/**
	 * Applies the font, size, bold, italic, underline and alignment of the style rule tag to the
	 * text. The colour is applied only when useColor is set (the presentations); the text
	 * documents keep the office's own black.
	 */
	public static void stylizeText(XPropertySet xTextPropSet, StyleSheet css, String tag, boolean useColor) throws Exception {
		CSSRule rule = css.getRule(tag);
		xTextPropSet.setPropertyValue("CharFontName", rule.getFontFamily());
		xTextPropSet.setPropertyValue("CharHeight", new Float(rule.getFontSize()));
		// CharWeight is a float property, so the FontWeight constants are boxed as Float.
		xTextPropSet.setPropertyValue("CharWeight", new Float(rule.isBold() ? FontWeight.BOLD : FontWeight.NORMAL));
		xTextPropSet.setPropertyValue("CharPosture", rule.isItalic() ? FontSlant.ITALIC : FontSlant.NONE);
		xTextPropSet.setPropertyValue("CharUnderline", new Short(rule.isUnderline() ? FontUnderline.SINGLE : FontUnderline.NONE));
		ParagraphAdjust adjust;
		// Any alignment value other than left or right centres the text.
		switch (rule.getAlignment()) {
			case CSSRule.ALIGN_LEFT:
				adjust = ParagraphAdjust.LEFT;
				break;
			case CSSRule.ALIGN_RIGHT:
				adjust = ParagraphAdjust.RIGHT;
				break;
			default:
				adjust = ParagraphAdjust.CENTER;
		}
		// ParaAdjust takes the enum's int value boxed as a Short.
		xTextPropSet.setPropertyValue("ParaAdjust", new Short((short) adjust.getValue()));
		if (useColor) {
			// Only the low 24 bits, the red, green and blue, are kept, which is the form CharColor
			// takes.
			xTextPropSet.setPropertyValue("CharColor", new Integer(rule.getForeground().getRGB() & 0xFFFFFF));
		}
	}

	/**
	 * Leaves only the line along the top of the table; every other border is removed.
	 */
	public static void tableOnlyTopBorder(XTextTable xTable) throws Exception {
		// 26 hundredths of a millimetre is about one pixel, the width of the HTML border-top.
		setTableBorder(xTable, new BorderLine(0, (short) 0, (short) 26, (short) 0));
	}

	/**
	 * Removes every border line of the table.
	 */
	public static void removeTableBorder(XTextTable xTable) throws Exception {
		// A default BorderLine has zero widths, so passing it as the top line leaves no line there
		// either.
		setTableBorder(xTable, new BorderLine());
	}

	/**
	 * Selects all cells of the table and dispatches the office's optimal column width to the
	 * document's frame. A table that spans the page keeps its width, shared out between the
	 * columns by the width of their text. The cursor then goes back to the start, since the
	 * office prints a selection alone.
	 */
	public static void makeTableOptimalWidth(XTextDocument doc, XTextTable xTable, XDispatchHelper xDispatchHelper) throws Exception {
		String[] cellNames = xTable.getCellNames();
		XCellRange xCellRange = UnoRuntime.queryInterface(XCellRange.class, xTable);
		// The first and last cell names are taken as the corners of the range: "A1" and "C4" make
		// "A1:C4".
		Object range = xCellRange.getCellRangeByName(cellNames[0] + ":" + cellNames[cellNames.length - 1]);
		XController xController = doc.getCurrentController();
		XSelectionSupplier xSelection = UnoRuntime.queryInterface(XSelectionSupplier.class, xController);
		// The dispatched command works on the view's selection, so the cells must be selected
		// before it is sent.
		xSelection.select(range);
		XDispatchProvider xDispatchProvider = UnoRuntime.queryInterface(
				XDispatchProvider.class, xController.getFrame());
		xDispatchHelper.executeDispatch(xDispatchProvider, ".uno:SetOptimalColumnWidth", "", 0, new PropertyValue[0]);
		xSelection.select(doc.getText().getStart());
	}

	public static XNameContainer getPageStyles(XTextDocument doc) throws Exception {
		XStyleFamiliesSupplier xStyleFamilies = UnoRuntime.queryInterface(
				XStyleFamiliesSupplier.class, doc);
		// Page styles are one of the document's style families, and each page style is then looked
		// up by its name.
		return UnoRuntime.queryInterface(XNameContainer.class,
				xStyleFamilies.getStyleFamilies().getByName("PageStyles"));
	}

	public static XPropertySet getPageStyle(XTextDocument doc, String styleName) throws Exception {
		XNameAccess xPageStyles = getPageStyles(doc);
		return UnoRuntime.queryInterface(XPropertySet.class, xPageStyles.getByName(styleName));
	}

	/**
	 * Turns on the header of the page style and writes the title and the page number in it. The
	 * header sits inside topMargin (inches): the page's top margin and the header take half of it
	 * each, so the text starts where it does on a page without the header.
	 */
	public static void addTitleAndNumberHeader(XTextDocument doc, String styleName, String title, double topMargin) throws Exception {
		XPropertySet xStyle = getPageStyle(doc, styleName);
		// TopMargin and HeaderHeight both get this half, so together they take up the whole
		// topMargin, give or take rounding.
		int half = (int) Math.round(topMargin * OfficeController.convert / 2);
		xStyle.setPropertyValue("HeaderIsOn", Boolean.TRUE);
		xStyle.setPropertyValue("TopMargin", new Integer(half));
		// A fixed header height keeps the body text from moving when the header text is taller or
		// shorter.
		xStyle.setPropertyValue("HeaderIsDynamicHeight", Boolean.FALSE);
		xStyle.setPropertyValue("HeaderHeight", new Integer(half));

		XText xHeaderText = UnoRuntime.queryInterface(XText.class,
				xStyle.getPropertyValue("HeaderText"));
		// setString replaces any earlier header text, so calling this again does not add a second
		// title.
		xHeaderText.setString(title + " - ");
		// The cursor at the end places the page number field right after " - ", giving "Title - 3"
		// on page 3.
		XTextCursor xCursor = xHeaderText.createTextCursorByRange(xHeaderText.getEnd());
		XMultiServiceFactory xDocFactory = UnoRuntime.queryInterface(
				XMultiServiceFactory.class, doc);
		XTextField xPageNumber = UnoRuntime.queryInterface(XTextField.class,
				xDocFactory.createInstance("com.sun.star.text.TextField.PageNumber"));
		XPropertySet xFieldProps = UnoRuntime.queryInterface(XPropertySet.class, xPageNumber);
		xFieldProps.setPropertyValue("NumberingType", new Short(com.sun.star.style.NumberingType.ARABIC));
		// CURRENT shows the number of the page the header is on.
		xFieldProps.setPropertyValue("SubType", PageNumberType.CURRENT);
		xHeaderText.insertTextContent(xCursor, xPageNumber, false);
	}

	/**
	 * Makes the title slide: the title, the author when the controller's songs carry one, and the
	 * first paragraph, in one text shape. It uses the document's only slide while that slide has
	 * no text, and adds a slide at the end otherwise. Returns the text shape.
	 */
	public static XShape doTitleSlide(XComponent doc, String title, String paragraph, ChordChartController controller) throws Exception {
		StyleSheet css = controller.getPowerPointStyleSheet();
		// A new presentation has one empty slide, which the title takes; in any other case a slide
		// is added.
		boolean insert = getDrawPageCount(doc) > 1 || getTextOnSlide(getDrawPageByIndex(doc, 0)).length() > 0;
		XShape xShape = addTextShape(doc, insert, css);

		// absorb replaces whatever text the new shape has; the later portions are appended after
		// it.
		XPropertySet xTextPropSet = addPortion(xShape, title, true);
		stylizeText(xTextPropSet, css, "div.title", true);

		String author = controller.getChart().getAuthor();
		// The author line appears only when the controller reports that songs contain authors and
		// this chart has one.
		if (controller.getContainsAuthor() && author.length() > 0) {
			addPortion(xShape, OfficeController.lineSep, false);
			xTextPropSet = addPortion(xShape, author, false);
			stylizeText(xTextPropSet, css, "div.author", true);
		}

		// Two separators leave a blank line between the title or author and the first paragraph.
		addPortion(xShape, OfficeController.lineSep, false);
		addPortion(xShape, OfficeController.lineSep, false);
		xTextPropSet = addPortion(xShape, paragraph, false);
		stylizeText(xTextPropSet, css, ".lyrics", true);
		return xShape;
	}

	/**
	 * Puts text on a slide in the ".lyrics" style. With insert a slide is added at the end;
	 * otherwise the last slide is used. Returns the text shape.
	 */
	public static XShape addTextSlide(XComponent doc, String text, boolean insert, StyleSheet css) throws Exception {
		XShape xShape = addTextShape(doc, insert, css);
		XPropertySet xTextPropSet = addPortion(xShape, text, true);
		stylizeText(xTextPropSet, css, ".lyrics", true);
		return xShape;
	}

	/**
	 * Adds text at the end of the shape's text, or in place of all of it when absorb is set.
	 * Returns the properties of the added text, for stylizeText.
	 */
	public static XPropertySet addPortion(XShape xShape, String text, boolean absorb) throws Exception {
		XText xText = UnoRuntime.queryInterface(XText.class, xShape);
		XTextCursor xCursor = xText.createTextCursor();
		if (absorb)
			xCursor.gotoStart(false);
		// gotoEnd(absorb) either selects from start to end, so that setString replaces the text,
		// or only moves to the end, so that it appends.
		xCursor.gotoEnd(absorb);
		// setString leaves the cursor over the text it put in.
		xCursor.setString(text);
		// Returned as a property set so that stylizeText changes only this portion and leaves
		// earlier ones alone.
		return UnoRuntime.queryInterface(XPropertySet.class, xCursor);
	}

	/**
	 * Gives every slide the background of the style sheet's "body" rule: its background colour
	 * for FillStyle.SOLID, or its background image stretched over the slide for FillStyle.BITMAP.
	 */
	public static void setDocBackground(XComponent doc, StyleSheet css, FillStyle fillStyle) throws Exception {
		CSSRule rule = css.getRule("body");
		XMultiServiceFactory xDocFactory = UnoRuntime.queryInterface(
				XMultiServiceFactory.class, doc);
		int count = getDrawPageCount(doc);
		// A new Background object is made for each slide rather than shared between them.
		for (int i = 0; i < count; i++) {
			XPropertySet xBackground = UnoRuntime.queryInterface(XPropertySet.class,
					xDocFactory.createInstance("com.sun.star.drawing.Background"));
			xBackground.setPropertyValue("FillStyle", fillStyle);
			if (fillStyle == FillStyle.BITMAP) {
				// FillBitmapURL needs a URL, so the rule's image path goes through toUrl.
				xBackground.setPropertyValue("FillBitmapURL", toUrl(rule.getBackgroundImage()));
				xBackground.setPropertyValue("FillBitmapMode", BitmapMode.STRETCH);
			} else {
				xBackground.setPropertyValue("FillColor", new Integer(rule.getBackgroundColor().getRGB() & 0xFFFFFF));
			}
			XPropertySet xPage = UnoRuntime.queryInterface(XPropertySet.class,
					getDrawPageByIndex(doc, i));
			xPage.setPropertyValue("Background", xBackground);
		}
	}

	/**
	 * Loads the presentation file hidden, copies its slides into outDoc as the other form does,
	 * and closes it again.
	 */
	public static void addSlidesFromPowerPoint(XComponentLoader loader, XComponent outDoc, String filename,
			boolean insert, XDispatchHelper xDispatchHelper) throws Exception {
		XComponent doc = load(loader, filename);
		try {
			addSlidesFromPowerPoint(loader, outDoc, doc, insert, xDispatchHelper);
		} finally {
			// Closing in finally releases the hidden source even when copying fails.
			closeDocument(doc);
		}
	}

	/**
	 * Copies all slides of doc to the end of outDoc through the clipboard, in the slide sorter of
	 * each. Without insert the pasted slides take the place of outDoc's first slide (the empty
	 * one of a new presentation).
	 */
	public static void addSlidesFromPowerPoint(XComponentLoader loader, XComponent outDoc, XComponent doc,
			boolean insert, XDispatchHelper xDispatchHelper) throws Exception {
		XDispatchProvider xSource = dispatchProvider(doc);
		showSlideSorter(doc, xDispatchHelper);
		xDispatchHelper.executeDispatch(xSource, ".uno:SelectAll", "", 0, new PropertyValue[0]);
		xDispatchHelper.executeDispatch(xSource, ".uno:Copy", "", 0, new PropertyValue[0]);

		// The first slide is fetched before pasting, so the one removed later is the original
		// first slide.
		XDrawPage xFirstPage = getDrawPageByIndex(outDoc, 0);
		// The slides are pasted after the current slide, so the last slide is made current.
		XModel xModel = UnoRuntime.queryInterface(XModel.class, outDoc);
		XDrawView xDrawView = UnoRuntime.queryInterface(XDrawView.class, xModel.getCurrentController());
		xDrawView.setCurrentPage(getDrawPageByIndex(outDoc, getDrawPageCount(outDoc) - 1));
		XDispatchProvider xTarget = dispatchProvider(outDoc);
		// The target must be in the slide sorter too, so that the paste inserts whole slides.
		showSlideSorter(outDoc, xDispatchHelper);
		xDispatchHelper.executeDispatch(xTarget, ".uno:Paste", "", 0, new PropertyValue[0]);

		if (!insert) {
			XDrawPagesSupplier xSupplier = UnoRuntime.queryInterface(
					XDrawPagesSupplier.class, outDoc);
			// Without insert the placeholder first slide is dropped, so the copied slides start
			// the presentation.
			xSupplier.getDrawPages().remove(xFirstPage);
		}
	}

	public static int getDrawPageCount(XComponent doc) {
		XDrawPagesSupplier xSupplier = UnoRuntime.queryInterface(
				XDrawPagesSupplier.class, doc);
		return xSupplier.getDrawPages().getCount();
	}

	public static XDrawPage getDrawPageByIndex(XComponent doc, int index) throws Exception {
		XDrawPagesSupplier xSupplier = UnoRuntime.queryInterface(
				XDrawPagesSupplier.class, doc);
		return UnoRuntime.queryInterface(XDrawPage.class, xSupplier.getDrawPages().getByIndex(index));
	}

	/**
	 * Returns the text of every shape on the slide that holds text, one shape after another on
	 * separate lines; "" when there is none.
	 */
	public static String getTextOnSlide(XDrawPage xPage) throws Exception {
		String result = "";
		// Shapes that are not text shapes give null from queryInterface and are skipped, as are
		// empty ones.
		for (int i = 0; i < xPage.getCount(); i++) {
			XText xText = UnoRuntime.queryInterface(XText.class, xPage.getByIndex(i));
			if (xText == null || xText.getString().length() == 0)
				continue;
			if (result.length() > 0)
				result += OfficeController.lineSep;
			result += xText.getString();
		}
		return result;
	}

	/**
	 * Makes a slide ready for text (added at the end with insert, otherwise the last slide, its
	 * shapes removed) and puts on it a text shape that fills the slide inside the margins of the
	 * "body" rule, its text placed by the rule's vertical-align.
	 */
	private static XShape addTextShape(XComponent doc, boolean insert, StyleSheet css) throws Exception {
		XDrawPagesSupplier xSupplier = UnoRuntime.queryInterface(
				XDrawPagesSupplier.class, doc);
		XDrawPages xPages = xSupplier.getDrawPages();
		XDrawPage xPage;
		// insertNewByIndex adds the new slide after the given index, so count - 1 puts it after
		// the last slide.
		if (insert)
			xPage = xPages.insertNewByIndex(xPages.getCount() - 1);
		else
			xPage = getDrawPageByIndex(doc, xPages.getCount() - 1);
		XPropertySet xPageProps = UnoRuntime.queryInterface(XPropertySet.class, xPage);
		// 20 is the blank layout, with no placeholders.
		xPageProps.setPropertyValue("Layout", new Short((short) 20));
		// Always removes index 0, since each removal shifts the rest down, until the slide is
		// empty.
		while (xPage.getCount() > 0) {
			xPage.remove(UnoRuntime.queryInterface(XShape.class, xPage.getByIndex(0)));
		}

		CSSRule body = css.getRule("body");
		int width = ((Integer) xPageProps.getPropertyValue("Width")).intValue();
		int height = ((Integer) xPageProps.getPropertyValue("Height")).intValue();
		// The body margins are scaled to page units with OfficeController.convert, the same factor
		// used for the header.
		int left = (int) Math.round(body.getMarginLeft() * OfficeController.convert);
		int right = (int) Math.round(body.getMarginRight() * OfficeController.convert);
		int top = (int) Math.round(body.getMarginTop() * OfficeController.convert);
		int bottom = (int) Math.round(body.getMarginBottom() * OfficeController.convert);

		XMultiServiceFactory xDocFactory = UnoRuntime.queryInterface(
				XMultiServiceFactory.class, doc);
		XShape xShape = UnoRuntime.queryInterface(XShape.class,
				xDocFactory.createInstance("com.sun.star.drawing.TextShape"));
		xPage.add(xShape);

		XPropertySet xShapeProps = UnoRuntime.queryInterface(XPropertySet.class, xShape);
		// Without this the shape shrinks to the height of its text, and the vertical alignment
		// has no room to work in.
		xShapeProps.setPropertyValue("TextAutoGrowHeight", Boolean.FALSE);
		xShape.setPosition(new Point(left, top));
		// A slide Width of 28000 with left and right margins of 1000 and 1500 gives a shape 25500
		// wide.
		xShape.setSize(new Size(width - left - right, height - top - bottom));
		// Any vertical-align other than top or bottom, such as middle or an empty value, centres
		// the text.
		TextVerticalAdjust vertical = TextVerticalAdjust.CENTER;
		if (body.getVerticalAlign().equalsIgnoreCase("top"))
			vertical = TextVerticalAdjust.TOP;
		else if (body.getVerticalAlign().equalsIgnoreCase("bottom"))
			vertical = TextVerticalAdjust.BOTTOM;
		xShapeProps.setPropertyValue("TextVerticalAdjust", vertical);
		return xShape;
	}

	/**
	 * Switches the presentation's frame to the slide sorter and waits until its view is the slide
	 * view. The office may finish the switch after the dispatch returns; Select All, Copy and
	 * Paste sent before then reach the other view, and only the current slide is copied.
	 */
	private static void showSlideSorter(XComponent doc, XDispatchHelper xDispatchHelper) throws Exception {
		xDispatchHelper.executeDispatch(dispatchProvider(doc), ".uno:DiaMode", "", 0, new PropertyValue[0]);
		XModel xModel = UnoRuntime.queryInterface(XModel.class, doc);
		XPropertySet xController = UnoRuntime.queryInterface(XPropertySet.class, xModel.getCurrentController());
		// Checks again every 100 ms until the sub controller is the slide sorter's SlideView.
		while (true) {
			XServiceInfo xView = UnoRuntime.queryInterface(XServiceInfo.class,
					xController.getPropertyValue("SubController"));
			// queryInterface can give null while the new view is not there yet.
			if (xView != null && xView.getImplementationName().endsWith("SlideView"))
				return;
			Thread.sleep(100);
		}
	}

	private static XDispatchProvider dispatchProvider(XComponent doc) {
		XModel xModel = UnoRuntime.queryInterface(XModel.class, doc);
		// Dispatches go to the frame of the document's current controller.
		return UnoRuntime.queryInterface(XDispatchProvider.class,
				xModel.getCurrentController().getFrame());
	}

	/**
	 * Gives the table top as its top line and removes every other line, inner and outer.
	 */
	private static void setTableBorder(XTextTable xTable, BorderLine top) throws Exception {
		BorderLine none = new BorderLine();
		// The booleans mark each line as valid; Distance is marked not valid, so the table's
		// distance stays as it was.
		TableBorder border = new TableBorder(top, true, none, true, none, true, none, true,
				none, true, none, true, (short) 0, false);
		XPropertySet xTableProps = UnoRuntime.queryInterface(XPropertySet.class, xTable);
		xTableProps.setPropertyValue("TableBorder", border);
	}

	/**
	 * Office wants URLs, not plain paths.
	 */
	private static String toUrl(String filename) {
		// A path with a space comes back as a file: URI with %20 in its place.
		return new File(filename).toURI().toString();
	}

	private static PropertyValue property(String name, Object value) {
		// Only Name and Value are set; the other PropertyValue fields keep their defaults.
		PropertyValue prop = new PropertyValue();
		prop.Name = name;
		prop.Value = value;
		return prop;
	}
}
