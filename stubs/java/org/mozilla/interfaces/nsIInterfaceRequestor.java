/*
 * Stand-in for XULRunner's JavaXPCOM interface, which cannot be had here: only the members that
 * huss.john.util.swt.MozillaUtil calls, so that it compiles.  Under WebKit, Browser.getWebBrowser()
 * is null and MozillaUtil returns before any of these is used.
 */
package org.mozilla.interfaces;

public interface nsIInterfaceRequestor extends nsISupports {
	/**
	 * JavaXPCOM gives a UUID string here, not the name.
	 */
	String NS_IINTERFACEREQUESTOR_IID = "nsIInterfaceRequestor";

	nsISupports getInterface(String iid);
}
