/*
 * Measures the pixel width of a string drawn in the font that a CSSRule describes. run builds a
 * temporary GC and font, stores the text's width in the public width field, then disposes both.
 * getSWTFont uses Display.getCurrent, which is null off the UI thread, so run is meant to execute
 * on the display thread (for example through Display.syncExec) before width is read.
 */
package huss.john.util.swt;

import huss.john.util.CSSRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class FontWidthCalculator implements Runnable {
	CSSRule rule;
	String text;
	/**
	 * Stays null until run has completed.
	 */
	public Integer width;
	
	public FontWidthCalculator(CSSRule rule, String text) {
		this.rule = rule;
		this.text = text;
	}
	
	public void run() {
		GC gc = new GC(Display.getDefault());
		Font font = getSWTFont(rule);
		try {
			gc.setFont(font);
			width = new Integer(gc.textExtent(text).x);			
		} finally {
			// GC and Font hold operating-system resources, so both are disposed even when
			// measuring throws.
			font.dispose();
			gc.dispose();
		}
	}
	
	/**
	 * create an SWT font from the rule's family, size, bold and italic settings
	 */
	public static Font getSWTFont(CSSRule rule)	{
		int style = 0;
		if (rule.isBold())	{
			style |= SWT.BOLD;
		}
		if (rule.isItalic()) {
			style |= SWT.ITALIC;
		}
		return new Font(Display.getCurrent(), rule.getFontFamily(), 
								rule.getFontSize(), style);
	}

}
