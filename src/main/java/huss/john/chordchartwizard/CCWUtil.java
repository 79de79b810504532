/*
 * Wraps paragraph text to a width given in inches by measuring candidate lines in a style rule's
 * font. formatParagraph turns the inches into points and splits the paragraph into lines, then
 * each line into alternating word and whitespace parts. It keeps adding parts until the next word
 * would overflow. textWidth hands the measuring to AWTUtil.
 */
package huss.john.chordchartwizard;

import huss.john.util.AWTUtil;
import huss.john.util.CSSRule;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

/*
 * Text measuring helpers for the song body: word wrapping to a width in inches and the width of a
 * line in a style rule's font. Measuring goes through AWT, so it works off the UI thread.
 */

public class CCWUtil {
	/** Points per inch. AWT measures a font of N points as N units, so widths come in points. */
	private static final double pointsPerInch = 72.0;

	/**
	 * Word-wraps each line of a paragraph so that it fits the given width in the font of the
	 * named rule. A word wider than the width is left whole on a line of its own.
	 * 
	 * @param para The paragraph, lines separated by the OS line separator
	 * @param css The style sheet holding the rule
	 * @param ruleName The name of the rule whose font is used (e.g., ".lyrics")
	 * @param widthInches The width to fit, in inches
	 * @return The wrapped lines joined with the OS line separator, without a trailing one
	 */
	public static String formatParagraph(String para, StyleSheet css, String ruleName, double widthInches) {
		CSSRule rule = css.getRule(ruleName);
		// The rule's font is measured in points, so inches are scaled by 72: a width of 3.5 inches
		// allows 252 points.
		double maxWidth = widthInches * pointsPerInch;
		StringList lines = new StringList(para);
		StringList result = new StringList(lines.count());
		for (int i = 0; i < lines.count(); i++) {
			// Each part is a run of whitespace or a word, so the parts joined give the line back.
			String[] parts = Util.splitPreserveSeparators(lines.lineAt(i));
			String line = "";
			for (int j = 0; j < parts.length; j++) {
				String part = parts[j];
				// A word that would pass the width starts a new line, unless the line holds no
				// word yet. The whitespace before it is dropped.
				if (part.trim().length() > 0 && line.trim().length() > 0
						&& textWidth(rule, line + part) > maxWidth) {
					result.add(Util.rtrim(line));
					line = "";
				}
				// Whitespace parts are always appended, even past the width, since only words are
				// tested; spaces alone never force a wrap.
				line += part;
			}
			// The last piece of each input line is added without rtrim, and every input line adds
			// at least one output line, so blank lines survive wrapping.
			result.add(line);
		}
		return result.toString();
	}

	/**
	 * Returns the width of the text in the rule's font, in points (72 to the inch).
	 * 
	 * @param rule The style rule giving the font
	 * @param text The text to measure
	 * @return The width of the text
	 */
	public static int textWidth(CSSRule rule, String text) {
		// The width comes back from AWTUtil as a whole number of points, which is what
		// formatParagraph compares with maxWidth.
		return AWTUtil.textWidth(rule, text);
	}
}
