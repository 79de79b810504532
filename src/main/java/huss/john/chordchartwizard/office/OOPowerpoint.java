/*
 * Builds presentation documents: one from a single song's chart, one for a whole set of songs, and
 * one joined from several input files. Each song's ordered paragraphs become slides, with the
 * first paired with the title on a title slide and the rest as plain text slides, styled from the
 * controller's presentation style sheet. Set and join building create a fresh presentation and
 * copy slides into it from generated or loaded documents, closing each temporary document
 * afterwards. The background is applied last, after the slides exist.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.beans.XPropertySet;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.SetController;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.util.Vector;

public class OOPowerpoint {

	/**
	 * The file is read and parsed into a new chart using the controller's author and
	 * capitalization settings, apart from the chart the controller currently holds.
	 */
	public static void addSlidesFromTextFile(XComponent doc,
			String filename, ChordChartController _controller) throws Exception{

		ChordChart chart = null;
		
		String paragraphs[] = null;
		String title = "";
		int[] paragraphOrder;
		
		StringList file = new StringList();

		file.loadFromFile(filename);
		chart = new ChordChart(file.toString(), filename, 
				_controller.getContainsAuthor(),
				_controller.getAutoCapitalize());

		
		title = chart.getTitle();
		paragraphs = chart.getParagraphs(true);
		paragraphOrder = chart.getParagraphOrder(true);
		
		// Slides follow getParagraphOrder, so a paragraph listed twice gives two slides. An empty
		// order adds no slides, not even a title slide.
		for( int paraIndex = 0; paraIndex < paragraphOrder.length; paraIndex++ )
		{
			if( paraIndex == 0 )
				OfficeHelper.doTitleSlide( doc, title, paragraphs[paragraphOrder[paraIndex]], _controller );
			else
				OfficeHelper.addTextSlide( doc, paragraphs[paragraphOrder[paraIndex]], true, _controller.getPowerPointStyleSheet() );
		}
	}

	
	/**
	 * Gathers the non-empty slide texts from the loaded file first, then turns them into slides in
	 * the target document.
	 */
	public static void addTextFromPowerPoint(
			XComponentLoader xComponentLoader, XComponent doc, String filename,
			boolean insert, ChordChartController controller) throws Exception {

		XDrawPage xPage = null;

		XComponent inDoc = OfficeHelper.load(xComponentLoader,
				filename);

		try {
			Vector paragraphs = new Vector();
			int pageCount = OfficeHelper.getDrawPageCount(inDoc);
			for (int j = 0; j < pageCount; j++ ) {
				xPage = OfficeHelper.getDrawPageByIndex(inDoc, j);

				String text = OfficeHelper.getTextOnSlide(xPage);

				// Slides with no text are dropped, so they cannot change which texts form the
				// title slide.
				if (text.length() > 0)
					paragraphs.add(text);
			}
			for (int i = 0; i < paragraphs.size(); i++) {
				
				// With at least two texts, the first two form one title slide and i skips past the
				// second; texts A, B, C give a title slide from A and B and one text slide from C.
				// A single text becomes an ordinary text slide using the caller's insert flag.
				if (i == 0 && paragraphs.size() >= 2) {
					
					OfficeHelper.doTitleSlide(doc, (String)paragraphs.elementAt(i), (String)paragraphs.elementAt(i+1), controller);

					i++;
				} else
					OfficeHelper.addTextSlide(doc, (String)paragraphs.elementAt(i),
							insert || i > 0, 
							controller.getPowerPointStyleSheet());

			}

		} finally {
			// The loaded input is closed whether or not building the slides throws.
			OfficeHelper.closeDocument(inDoc);
		}

	}

	public static XComponent makePresentation(
		XComponentLoader _officeComponentLoader,
		ChordChartController _controller) throws Exception
	{
	
		StyleSheet _css = _controller.getPowerPointStyleSheet();
		String _title = _controller.getChart().getTitle();
		String[] _paragraphs = _controller.getChart().getParagraphs(true);
		int[] _paragraphOrder = _controller.getChart().getParagraphOrder(true);
		
		XComponent doc = null;
		XPropertySet xTextPropSet = null;

		doc = OfficeHelper.load(_officeComponentLoader,
				"private:factory/simpress");


		// xShape ends up holding the shape returned for the last slide built, and that is where
		// the footer goes.
		XShape xShape = null;
		
		for( int i = 0; i < _paragraphOrder.length; i++ )
		{
			if( i == 0 )
				xShape = OfficeHelper.doTitleSlide( doc, _title, _paragraphs[_paragraphOrder[i]], _controller );
			else
				xShape = OfficeHelper.addTextSlide( doc, _paragraphs[_paragraphOrder[i]], true, _css );


		}

		
		String footer = "";
		if (_controller.getPPTUseFooter())
			footer = _controller.getFooter();
		String copyright = _controller.getChart().getCopyright();
		if (copyright.length() > 0)
			footer = copyright + "  " + footer;
		
		// the footer is appended to the text of the last slide
		if (footer.length() > 0
				&& _paragraphOrder.length > 0) 
		{

			// The footer is wrapped in lineSep on both sides and styled as div.footer. The
			// order-length check means the loop ran and assigned xShape.
			xTextPropSet = OfficeHelper.addPortion(xShape,
					OfficeController.lineSep + footer + OfficeController.lineSep, false);
			OfficeHelper.stylizeText(xTextPropSet, _css, "div.footer", true);
		}
		
		OfficeHelper.setDocBackground( doc, _css, _controller.getPPTBackgroundType() );
		
		return doc;
		
	}
	
	
	/**
	 * Opens each song of the set in the set's shared chord controller, builds it as its own
	 * presentation and copies its slides into one new presentation. The first song is copied with
	 * the flag false and later ones with true. The background type and style sheet are read from
	 * the controller after the loop.
	 */
	public static XComponent makeSetPresentation(
			XComponentLoader xComponentLoader, SetController _setController, String filename,
			XDispatchHelper xDispatchHelper) throws Exception{

		XComponent outDoc = OfficeHelper.load(xComponentLoader,
				"private:factory/simpress");
		

		for( int i = 0; i < _setController.getSet().count(); i++ )
		{

			_setController.getChordController().open( _setController.getSet().getSongAtIndex(i) );
			
			XComponent doc = makePresentation( xComponentLoader, _setController.getChordController() );

			try
			{
				OfficeHelper.addSlidesFromPowerPoint(xComponentLoader, outDoc, doc, i != 0, xDispatchHelper);
				
				// An optional empty slide follows each song, the last one included.
				if( _setController.getChordController().getPPTAddBlankSlides() )
					OfficeHelper.addTextSlide( outDoc, "", true, _setController.getChordController().getPowerPointStyleSheet() );
				
				
			}
			finally
			{
				// Each per-song presentation is closed even if copying its slides fails.
				OfficeHelper.closeDocument( doc );
			}
			
		}

		OfficeHelper.setDocBackground( outDoc, _setController.getChordController().getPowerPointStyleSheet(),
				_setController.getChordController().getPPTBackgroundType() );

		return outDoc;
	}

	/**
	 * Builds one presentation from text charts, word processor documents
	 * and PowerPoint files, in the given order.
	 */
	public static XComponent joinPresentations(
			XComponentLoader _officeComponentLoader,
			String[] _inFilenames, String _outFilename,
			ChordChartController _controller,
			XDispatchHelper xDispatchHelper) throws Exception {
		if (ChordChartController.debug) {
			System.out.println("Starting JoinPresentationsThread.run...");
		}

		XComponent outCDoc = OfficeHelper.load(_officeComponentLoader,
				"private:factory/simpress");

		for (int i = 0; i < _inFilenames.length; i++) {
			String in = _inFilenames[i];

			// The lowercased extension picks the handler, so "TXT" and "txt" are treated alike. A
			// file with any other extension adds no slides but can still get the blank slide
			// below.
			String ext = Util.fileExt(in).toLowerCase();

			if (ext.equals("txt")) {
				addSlidesFromTextFile(outCDoc, in, _controller);
			} else if (ext.equals("doc")) {
				// documents are converted to a text file first
				addSlidesFromTextFile(outCDoc, OfficeHelper.docToTxtFile(
						_officeComponentLoader, in, _controller
								.getChordChartsFolder()), _controller);
			} else if (ext.equals("sxw")) {
				// sxw and odt files go through the same conversion as doc, with the controller's
				// chord charts folder passed to it.
				addSlidesFromTextFile(outCDoc, OfficeHelper.docToTxtFile(
						_officeComponentLoader, in, _controller.getChordChartsFolder()), _controller);
			} else if (ext.equals("odt")) {
				addSlidesFromTextFile(outCDoc, OfficeHelper.docToTxtFile(
						_officeComponentLoader, in, _controller.getChordChartsFolder()), _controller);
			} else if (ext.equals("ppt")) {
				// PowerPoint files are copied slide by slide; only the first input passes false
				// for the flag, as the set builder does with i != 0.
				OfficeHelper.addSlidesFromPowerPoint(
					_officeComponentLoader, outCDoc, in, i > 0, xDispatchHelper);
			} 

			if (_controller.getPPTAddBlankSlides())
				OfficeHelper.addTextSlide( outCDoc, "", true, _controller.getPowerPointStyleSheet() );
		}
		
		OfficeHelper.setDocBackground( outCDoc, _controller.getPowerPointStyleSheet(), _controller.getPPTBackgroundType() );

		return outCDoc;
	}

}
