/*
 * Print job for a song sheet, which OOSongSheet builds from a cloned set controller when the
 * thread runs. PrintThread.run then prints it and closes it.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.SetController;

class PrintSongSheetThread extends PrintThread {
	private SetController _setController;
	
	public PrintSongSheetThread(XComponentLoader componentLoader, int numCopies, String pages, String printerName, SetController controller) {
		super(componentLoader, numCopies, pages, printerName);
		// Holds the clone() result, so makeDoc does not read the caller's instance.
		_setController = (SetController)controller.clone();
	}

	public XComponent makeDoc() throws Exception {
		return OOSongSheet.makeSongSheet(_officeComponentLoader, _setController);
	}
	
}
