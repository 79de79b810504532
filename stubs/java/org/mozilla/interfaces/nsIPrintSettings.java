/*
 * Stand-in for XULRunner's JavaXPCOM interface, which cannot be had here: only the members that
 * huss.john.util.swt.MozillaUtil calls, so that it compiles.  Under WebKit, Browser.getWebBrowser()
 * is null and MozillaUtil returns before any of these is used.
 */
package org.mozilla.interfaces;

public interface nsIPrintSettings extends nsISupports {
	int kPortraitOrientation = 0;
	int kRangeSpecifiedPageRange = 1;

	void setOrientation(short orientation);
	void setShrinkToFit(boolean shrinkToFit);
	void setShowPrintProgress(boolean show);
	void setPaperName(String name);
	void setMarginTop(double inches);
	void setMarginBottom(double inches);
	void setMarginLeft(double inches);
	void setMarginRight(double inches);
	void setHeaderStrCenter(String text);
	void setHeaderStrLeft(String text);
	void setHeaderStrRight(String text);
	void setFooterStrCenter(String text);
	void setFooterStrLeft(String text);
	void setFooterStrRight(String text);
	void setPrintSilent(boolean silent);
	void setPrinterName(String name);
	void setNumCopies(int copies);
	void setPrintRange(short range);
	void setStartPageRange(int page);
	void setEndPageRange(int page);
}
