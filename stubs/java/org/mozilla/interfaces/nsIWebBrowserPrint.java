/*
 * Stand-in for XULRunner's JavaXPCOM interface, which cannot be had here: only the members that
 * huss.john.util.swt.MozillaUtil calls, so that it compiles.  Under WebKit, Browser.getWebBrowser()
 * is null and MozillaUtil returns before any of these is used.
 */
package org.mozilla.interfaces;

public interface nsIWebBrowserPrint extends nsISupports {
	/**
	 * JavaXPCOM gives a UUID string here, not this name.
	 */
	String NS_IWEBBROWSERPRINT_IID = "nsIWebBrowserPrint";

	nsIPrintSettings getGlobalPrintSettings();

	/** The second argument is a progress listener, or null. */
	void print(nsIPrintSettings printSettings, Object progressListener);
}
