package huss.john.chordchartwizard.office;

import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameContainer;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.style.XStyle;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

import huss.john.chordchartwizard.CCWUtil;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.util.StyleSheet;

public class OOLyrics {

	/**
	 * Passing null for aDoc makes a new empty document through OfficeHelper.load with an empty
	 * URL; otherwise the text goes at the end of aDoc. Both cases return that same document, so a
	 * caller can pass each result back in as aDoc for the next song.
	 */
	public static XComponent makeLyrics(XComponentLoader xComponentLoader, XComponent aDoc,
			ChordChartController _controller) throws Exception {

		StyleSheet _css = _controller.getLyricsStyleSheet();
		
		String title = _controller.getChart().getTitle();
		String paragraphs[] = _controller.getChart().getProcessedParagraphs(true,
				_controller.getLyricsUseCustomOrder(),
				_controller.getLyricsUsePlaceHolders());
		int paragraphOrder[] = _controller.getChart().getParagraphOrder(true);

		XTextDocument doc = null;
		// a later song of a set is appended to the document of the songs before it
		boolean isLaterSong = aDoc != null;
		
		if (aDoc == null)
		{
			aDoc = OfficeHelper.load(xComponentLoader, "");
		}
		doc = UnoRuntime.queryInterface(
				XTextDocument.class, aDoc);

		// pages after the first use a style that carries the title/number header; each song of a
		// set has a style of its own, so that its pages carry its own title
		XNameContainer xPageStyles = OfficeHelper.getPageStyles(doc);
		String followingPagesStyle = "PageWithHeader";
		// Picks the first free name: if "PageWithHeader" and "PageWithHeader2" already exist, the
		// loop stops at "PageWithHeader3", so the insert below cannot clash with an earlier song's
		// style.
		for (int n = 2; xPageStyles.hasByName(followingPagesStyle); n++)
			followingPagesStyle = "PageWithHeader" + n;
		XMultiServiceFactory mxDocFactory = UnoRuntime
				.queryInterface(XMultiServiceFactory.class, doc);
		XStyle xNewStyle = UnoRuntime.queryInterface(XStyle.class, mxDocFactory
				.createInstance("com.sun.star.style.PageStyle"));
		xNewStyle.setName(followingPagesStyle);

		xNewStyle.setParentStyle("Standard");

		String pageStyleName;
		XPropertySet xTextPropSet;

		// The new page style must be in the document's page styles before "FollowStyle" names it.
		xPageStyles.insertByName(followingPagesStyle, xNewStyle);

		xTextPropSet = OfficeHelper.getPageStyle(doc, "Standard");
		// Only the first song links Standard to the new style; a later song leaves Standard's
		// follow style as the first song set it.
		if (!isLaterSong)
			xTextPropSet.setPropertyValue("FollowStyle", followingPagesStyle);

		XText text = doc.getText();

		XTextCursor xModelCursor = text.createTextCursorByRange(text.getEnd());

		xTextPropSet = UnoRuntime.queryInterface(
				XPropertySet.class, xModelCursor);
		// A later song's pages all use its own style.
		if (isLaterSong)
			xTextPropSet.setPropertyValue("PageDescName", followingPagesStyle);

		// For the first song this is the style at the document's end before anything is written;
		// for a later song it is the style just set, so the margins at the end go onto that song's
		// own style.
		pageStyleName = xTextPropSet.getPropertyValue("PageStyleName")
				.toString();
		xTextPropSet = OfficeHelper.getPageStyle(doc, pageStyleName);

		// title
		XParagraphCursor xParagraphCursor = UnoRuntime
				.queryInterface(XParagraphCursor.class, xModelCursor);
		// setString fills the cursor's range, and gotoNextParagraph(true) widens the selection so
		// the title style covers the text. collapseToEnd then moves the cursor past it so the next
		// insert does not overwrite it.
		xParagraphCursor.setString(title);
		xParagraphCursor.gotoNextParagraph(true);
		xTextPropSet = UnoRuntime.queryInterface(
				XPropertySet.class, xParagraphCursor);
		OfficeHelper.stylizeText(xTextPropSet, _css, "div.title",false);
		xParagraphCursor.collapseToEnd();

		String author = _controller.getChart().getAuthor();

		// The author is written only when the controller asks for it and the chart's author is
		// non-empty; a line break separates it from the title.
		if (_controller.getContainsAuthor() && author.length() > 0) {
			text.insertControlCharacter(xParagraphCursor,
					com.sun.star.text.ControlCharacter.LINE_BREAK, false);
			xParagraphCursor.setString(author);
			xParagraphCursor.gotoNextParagraph(true);
			xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xParagraphCursor);

			OfficeHelper.stylizeText(xTextPropSet, _css, "div.author", false);

			xParagraphCursor.collapseToEnd();
		}

		for (int i = 0; i < paragraphs.length; i++) {
			// Each lyrics paragraph starts with a paragraph break and ends with a line break, so
			// three paragraphs add three of each after the title.
			text.insertControlCharacter(xParagraphCursor,
					com.sun.star.text.ControlCharacter.PARAGRAPH_BREAK, false);
			xParagraphCursor.collapseToEnd();
			
			String para = paragraphs[i];
			
			double leftMargin = _controller.getLyricsMargins().getLeftMargin();
			double rightMargin = _controller.getLyricsMargins().getRightMargin();
			// With left and right margins of 1.0 and 0.75, the width passed to formatParagraph is
			// 8.35 - 1.0 - 0.75 = 6.6.
			double width = 8.35-leftMargin-rightMargin;
			para = CCWUtil.formatParagraph(para, _css, ".lyrics", width );

			// The formatted text separates lines with OfficeController.lineSep; these are turned
			// into "\n" and the result trimmed, so no leading or trailing blank lines reach the
			// paragraph.
			para = para.replaceAll( OfficeController.lineSep, "\n" );
			para = para.trim();
			
			xParagraphCursor.setString(para);

			xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xParagraphCursor);

			OfficeHelper.stylizeText(xTextPropSet, _css, ".lyrics", false);

			text.insertControlCharacter(xParagraphCursor,
					com.sun.star.text.ControlCharacter.LINE_BREAK, false);
			xParagraphCursor.collapseToEnd();
		}


		String footer = "";
		if (_controller.getLyricsUseFooter())
			footer = _controller.getFooter();
		String copyright = _controller.getChart().getCopyright();
		if (copyright.length() > 0)
			footer = copyright + "  " + footer;
		
		// A chart with an empty paragraph order gets no footer, even when the footer text is
		// non-empty.
		if (footer.length() > 0
				&& paragraphOrder.length > 0) {
			// xTextPropSet is still the last range styled: the final lyrics paragraph, or the
			// title or author when there are no paragraphs. That range is kept together before the
			// footer is added after it.
			xTextPropSet.setPropertyValue("ParaKeepTogether", new Boolean(
					true));
			xParagraphCursor.collapseToEnd();
			text.insertControlCharacter(xParagraphCursor,
					com.sun.star.text.ControlCharacter.PARAGRAPH_BREAK, false);
			text.insertControlCharacter(xParagraphCursor,
					com.sun.star.text.ControlCharacter.LINE_BREAK, false);
			xParagraphCursor.setString(footer);
			xTextPropSet = UnoRuntime.queryInterface(
					XPropertySet.class, xParagraphCursor);

			OfficeHelper.stylizeText(xTextPropSet, _css, "div.footer", false);
			xTextPropSet.setPropertyValue("ParaKeepTogether", new Boolean(
					true));
		}

		// margins are in inches; the page style wants 1/100 mm
		xTextPropSet = OfficeHelper.getPageStyle(doc, pageStyleName);
		xTextPropSet.setPropertyValue("LeftMargin", new Integer(
				(int) Math.round(_controller.getLyricsMargins().getLeftMargin()*OfficeController.convert)));
		xTextPropSet.setPropertyValue("RightMargin", new Integer(
				(int) Math.round(_controller.getLyricsMargins().getRightMargin()*OfficeController.convert)));

		xTextPropSet.setPropertyValue("TopMargin", new Integer(
				(int) Math.round(_controller.getLyricsMargins().getTopMargin()*OfficeController.convert)));
		xTextPropSet.setPropertyValue("BottomMargin", new Integer(
				(int) Math.round(_controller.getLyricsMargins().getBottomMargin()*OfficeController.convert)));

		// The header is placed on the style chosen by name above, which for a later song is also
		// the style of its first page, and the top margin is passed along with the title.
		OfficeHelper.addTitleAndNumberHeader(doc, followingPagesStyle,
				title, _controller.getLyricsMargins().getTopMargin() );
		
		return doc;

	}

}
