package huss.john.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/*
 * This class deals with AWT objects.
 */

public class AWTUtil {
	/** 
	 * Returns an AWT Font object matching the given style rule.
	 * 
	 * @param rule The rule to convert to a font
	 * @return An AWT font object similar to the rule
	 */
	public static Font getAWTFont(CSSRule rule) {
		// Bold and italic are independent bit flags, so a rule with both gives Font.BOLD |
		// Font.ITALIC.
		int fontStyle = (rule.isBold() ? Font.BOLD : Font.PLAIN);
		if (rule.isItalic()) {
			fontStyle |= Font.ITALIC;
		}		
		return new Font(rule.getFontFamily(), fontStyle, rule.getFontSize());
	}
	
	/** Returns the width of a string for a given style.  
	 * The style is needed to get the font size and typeface.
	 * 
	 * @param rule The style rule
	 * @param text The text to measure
	 * @return The width of the text
	 */
	public static int textWidth(CSSRule rule, String text)  {
		// The width comes from the default toolkit's metrics for the rule's family, style and
		// size, measured in pixels.
		FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getAWTFont(rule));		
		return fontMetrics.stringWidth(text);
	}
}
