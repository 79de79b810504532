/*
 * Listens for the office's disposing event and, when it fires, tells the chord chart controller to
 * shut down its office connection.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.lang.EventObject;
import com.sun.star.lang.XEventListener;

import huss.john.chordchartwizard.ChordChartController;

public class OfficeListener implements XEventListener {

	private ChordChartController _controller;

	public OfficeListener(ChordChartController controller) {
		_controller = controller;
	}

	public void disposing(EventObject ev) {
		// bring down the office connection
		_controller.disposeOffice();
	}

}
