/*
 * Base class for background print jobs, where a subclass supplies makeDoc. run builds that
 * document, prints it with the stored copy count, page range and printer name, and then closes it.
 * On an exception it prints the stack trace, shows the message on the SWT display thread, and
 * closes any document that was already made.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.util.swt.Message;

import org.eclipse.swt.widgets.Display;

public abstract class PrintThread extends Thread {

	protected XComponentLoader _officeComponentLoader;
	private int _numCopies = 1;
	private String _pages = "";
	private String _printerName = "";
	
	public PrintThread(XComponentLoader componentLoader, int numCopies, String pages, String printerName) {
		_officeComponentLoader = componentLoader;
		_numCopies = numCopies;
		_pages = pages;
		_printerName = printerName;
	}

	public abstract XComponent makeDoc() throws Exception;

	public void run() {
		// Create a sheet from the given controller object, print it, and close it
		XComponent doc = null;
		try {
			doc = makeDoc();
			OfficeHelper.print(doc, _numCopies, _pages, _printerName);
			OfficeHelper.closeDocument(doc);
		} catch (Exception e) {
			e.printStackTrace();
			// syncExec blocks this thread until the message runnable has run on the UI thread.
			Display.getDefault().syncExec(new Message(e.getMessage()));
			
			if (doc != null) {
				OfficeHelper.closeDocument(doc);
			}
		}
	}
}
