/*
 * Print job for a single chord chart. makeDoc builds the chart from a cloned controller, and
 * PrintThread.run prints it and then closes it.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChartController;

class PrintChordChartThread extends PrintThread {
	private ChordChartController _controller;
	
	public PrintChordChartThread(XComponentLoader componentLoader, int numCopies, String pages, String printerName, ChordChartController controller) {
		super(componentLoader, numCopies, pages, printerName);
		// makeDoc reads this clone() result when the thread runs, not the instance the caller
		// passed in.
		_controller = (ChordChartController)controller.clone();
	}

	public XComponent makeDoc() throws Exception {
		return OOChordChart.makeChordChart(_officeComponentLoader, null, _controller);
	}
	
}
