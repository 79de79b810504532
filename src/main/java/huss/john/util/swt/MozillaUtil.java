package huss.john.util.swt;

import huss.john.util.Margins;
import huss.john.util.PrintData;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsIPrintSettings;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserPrint;

public class MozillaUtil 
{
	/**
	 * Prints the browser's current page through XPCOM to the CUPS printer named in p, and returns
	 * without printing when the browser exposes no nsIWebBrowser.
	 */
	public static void mozillaPrint(Browser browser, PrintData p, Margins m) throws Exception
	{
		// get the web browser from the Browser control
		nsIWebBrowser webBrowser = (nsIWebBrowser)browser.getWebBrowser();
		if (webBrowser == null) return;

		// Processes pending paint requests before the DOM window is read.
		Display.getDefault().update();
		
	    // get the dom window from the web browser control
	    nsIDOMWindow domWindow = webBrowser.getContentDOMWindow();
	    
	    // ask the web browser's DOM for its interface requestor
	    nsIInterfaceRequestor requestor = (nsIInterfaceRequestor) 
	        domWindow.queryInterface(nsIInterfaceRequestor.NS_IINTERFACEREQUESTOR_IID);

	    // get an instance of the WebBrowserPrint interface via the interface requestor
	    nsIWebBrowserPrint webBrowserPrint = (nsIWebBrowserPrint)
	        requestor.getInterface(nsIWebBrowserPrint.NS_IWEBBROWSERPRINT_IID); 

	    // get an instance of the global PrintSettings object
	    nsIPrintSettings printSettings = webBrowserPrint.getGlobalPrintSettings();   

	    // setup the settings that we'd like to use
	    printSettings.setOrientation((short) nsIPrintSettings.kPortraitOrientation);
	    printSettings.setShrinkToFit(false);
	    printSettings.setShowPrintProgress(false);
	    printSettings.setPaperName("Letter");
	    printSettings.setMarginTop(m.getTopMargin());
	    printSettings.setMarginBottom(m.getBottomMargin());
	    printSettings.setMarginLeft(m.getLeftMargin());
	    printSettings.setMarginRight(m.getRightMargin());
	    // Empty strings blank all six header and footer slots.
	    printSettings.setHeaderStrCenter("");
	    printSettings.setHeaderStrLeft("");
	    printSettings.setHeaderStrRight("");
	    printSettings.setFooterStrCenter("");
	    printSettings.setFooterStrLeft("");
	    printSettings.setFooterStrRight("");

	    // Silent printing skips the print dialog, so the printer, copies and range set here are
	    // the ones used.
	    printSettings.setPrintSilent(true);
	    printSettings.setPrinterName("CUPS/" + p.name);
	    printSettings.setNumCopies(p.copyCount);
	    
	    // A null or empty page string leaves the range setting untouched.
	    if( p.pages != null && p.pages.length() > 0 )
	    {
	    	// only a single continuous range ("start-end") is supported
	    	if( p.pages.matches("^[0-9]+-[0-9]+$") )
	    	{
	    		// The regex ensures exactly two digit groups, e.g. "3-7" prints pages 3 through 7;
	    		// a digit run too long for an int makes parseInt throw.
	    		String[] range = p.pages.split("-");
	        	printSettings.setPrintRange( (short)nsIPrintSettings.kRangeSpecifiedPageRange );
	        	printSettings.setStartPageRange( Integer.parseInt( range[0] ) );
	        	printSettings.setEndPageRange( Integer.parseInt( range[1] ) );
	    	}
	    	else
	    		throw new Exception("Invalid page range - must be continuous");
	    }

	    // print the document using the given properties.
	    // The second argument is the nsIWebProgressListener instance.
	    // If given, it can be used to monitor printing progress, produce
	    // a progress meter, etc.  It can be null if we don't care.
	    webBrowserPrint.print(printSettings, null);
	}
}
