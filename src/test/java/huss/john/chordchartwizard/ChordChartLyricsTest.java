/*
 * Builds charts from text joined with ChordChart.lineSep. It checks how getParagraphs splits the
 * lyrics and how lyricsToHTML wraps a long line to the width the margins leave.
 */
package huss.john.chordchartwizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import huss.john.util.Margins;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;

import org.junit.Test;

/**
 * The lyrics as the previews and exports split and wrap them.
 */
public class ChordChartLyricsTest {

	@Test
	public void lastLineAfterBlankLineIsParagraphOfItsOwn() {
		String sep = ChordChart.lineSep;
		ChordChart chart = new ChordChart("Title" + sep + sep + "first line" + sep + "second line" + sep + sep + "Amen",
				"no-such-song.txt", false, false);

		// The first line is the title and is left out. Blank lines separate paragraphs, so Amen
		// forms one of its own.
		assertArrayEquals(new String[] { "first line" + sep + "second line", "Amen" }, chart.getParagraphs(true));
	}

	@Test
	public void lyricsPreviewWrapsLongLineToMargins() {
		String lyric = "and the words of this line go on and on well past the width of the page between the margins";
		ChordChart chart = new ChordChart("Title" + ChordChart.lineSep + ChordChart.lineSep + lyric,
				"no-such-song.txt", false, false);
		StyleSheet css = new StyleSheet();
		css.parseRules(".lyrics { font-size: 24pt; font-family: Arial; }");
		Margins margins = new Margins();
		margins.setMargins(1, 1, 1, 1);

		StringList html = chart.lyricsToHTML(false, css, margins, false, false, "");

		// Lyric lines end with a tab pair and <br/>; with 1in margins each fits 6.35in.
		String joined = "";
		int count = 0;
		for (int i = 0; i < html.count(); i++) {
			String line = html.lineAt(i);
			if (line.endsWith("\t\t<br/>")) {
				line = line.substring(0, line.length() - "\t\t<br/>".length());
				// 6.35 inches times 72 points per inch is 457.2 points, the width each wrapped
				// piece must stay within.
				assertTrue(line, CCWUtil.textWidth(css.getRule(".lyrics"), line) <= 6.35 * 72);
				// Pieces are joined with single spaces, so matching the original shows that
				// wrapping breaks only at spaces and drops no word.
				joined += (count++ > 0 ? " " : "") + line;
			}
		}
		assertTrue(count > 1);
		assertEquals(lyric, joined);
	}
}
