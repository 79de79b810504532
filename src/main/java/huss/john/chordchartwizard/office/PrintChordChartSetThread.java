/*
 * Print job for a set. makeDoc builds either a chord chart or a lyrics document from the stored
 * set controller, and the inherited run prints and closes it on this thread.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.SetController;

class PrintChordChartSetThread extends PrintThread {
	private SetController _setController;
	/**
	 * Passed unchanged to makeChordChartOrLyricsForSet, which uses it to choose the kind of
	 * document to build.
	 */
	private boolean _isChordChart;
	
	public PrintChordChartSetThread(XComponentLoader componentLoader, int numCopies, String pages, String printerName, SetController controller, boolean isChordChart) {
		super(componentLoader, numCopies, pages, printerName);
		// Stores the clone() result rather than the caller's instance, and makeDoc reads it later
		// on the print thread.
		_setController = (SetController)controller.clone();
		_isChordChart = isChordChart;
	}

	public XComponent makeDoc() throws Exception {
		return OfficeController.makeChordChartOrLyricsForSet(_officeComponentLoader, _setController, _isChordChart);
	}
	
}
