/*
 * Runs transpose and unCapo on charts built from text and compares the chord line afterwards. Each
 * chord must still start in its old column, and the key and capo must follow.
 */
package huss.john.chordchartwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import huss.john.util.Util;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transpose and Un-Capo as the editor runs them: through ChordChart, which uses Chord for each
 * chord token.
 */
public class ChordChartTransposeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ChordChart chart(String text) {
		return new ChordChart(text, new File(folder.getRoot(), "song.txt").getPath(), false, false);
	}

	/** The line at index of the chart's text, without the trailing space transposing adds. */
	private String line(ChordChart chart, int index) {
		// Splitting on an optional carriage return reads lines written with either separator.
		return Util.rtrim(chart.getText().split("\r?\n")[index]);
	}

	@Test
	public void transposeKeepsColumns() {
		ChordChart chart = chart("Song\n\nG    C    D/F#  Em7\nAmazing grace\n");
		assertEquals("G", chart.getKey());
		chart.transpose("G", "A");
		// G to A is two semitones up, so D/F# becomes E/G# and Em7 grows to F#m7 at the end of the
		// line.
		assertEquals("A    D    E/G#  F#m7", line(chart, 2));
		assertEquals("Amazing grace", line(chart, 3));
		assertEquals("A", chart.getKey());
	}

	@Test
	public void unCapoMovesChordsUpByTheCapo() {
		ChordChart chart = chart("Song\n\nCapo 2\n\nG    C    D/F#  Em7\nAmazing grace\n");
		chart.unCapo();
		// The Capo line and its blank line are gone, so the chords move up to index 2.
		assertEquals("A    D    E/G#  F#m7", line(chart, 2));
		assertEquals(0, chart.getCapo());
		assertTrue(chart.getText().toUpperCase().indexOf("CAPO") == -1);
		assertEquals("A", chart.getKey());
	}

	/** The capo may be written in Roman numerals; another word is no capo. */
	@Test
	public void capoInRomanNumerals() {
		assertEquals(4, chart("Song\n\nCapo IV\n\nG C\nAmazing grace\n").getCapo());
		assertEquals(0, chart("Song\n\nCapo here\n\nG C\nAmazing grace\n").getCapo());
	}

	/** A flat key spells with flats; a shorter chord is padded and a longer one takes a space. */
	@Test
	public void transposeToFlatKey() {
		ChordChart chart = chart("Song\n\nD   F#m7  G/B  A\nAmazing grace\n");
		chart.transpose("D", "Eb");
		// D to Eb is one semitone up. F#m7 shrinks to Gm7 and is padded, G/B grows to Ab/C, and Bb
		// still starts at column 15.
		assertEquals("Eb  Gm7   Ab/C Bb", line(chart, 2));
	}
}
