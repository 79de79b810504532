/*
 * Parses a chord name into note values by position in its text, so it can be moved up or down and
 * spelled back out with flats or sharps. The constructor finds the root, the end of its name and
 * any slash bass, and picks the spelling from the key or from the chord's own accidental. plus
 * shifts the values and may change the spelling for a new key. toAdjustedString rebuilds the text
 * from the values and the untouched suffix, keeping the column width. difference gives the shift
 * between two chords, and the static helpers parse note names.
 */
package huss.john.chordchartwizard;

import huss.john.util.Util;

/**
 * One chord name from a chord line, such as "Em7" or "D/F#": a root, the text after it and an
 * optional slash bass. It can be moved by half steps and spelled again in a new key. Also holds
 * the key names shown in the key combos.
 */
public class Chord {

	/** The key names, one per half step, rising from C. */
	public static final String[] notes = {"C", "Db", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B"};

	/**
	 * The original chord text; the parts between and after the note names are copied from it
	 * unchanged.
	 */
	private String text;
	/** Half steps above C, or -1 when the text does not start with a note name. */
	private int root = -1;
	/**
	 * Index just past the root's name: 1 for "E", 2 for "Eb".
	 */
	private int rootEnd;
	/**
	 * Half steps above C of the note after the first slash, or -1 without a slash or when no note
	 * name follows it; bassStart and bassEnd bound that name in text.
	 */
	private int bass = -1;
	private int bassStart;
	private int bassEnd;
	/**
	 * True to spell notes with flats, false for sharps.
	 */
	private boolean flat;

	/**
	 * The key only decides the spelling, and only when the chord itself has no sharp or flat.
	 */
	public Chord(String chord, String key) {
		text = chord;
		flat = spelling(key) < 0;

		root = noteValue(chord, 0);
		if (root == -1) {
			return;
		}
		rootEnd = noteLength(chord, 0);
		// The slash is searched only after the root, and only the first one counts.
		int slash = chord.indexOf('/', rootEnd);
		if (slash != -1) {
			bassStart = slash + 1;
			bass = noteValue(chord, bassStart);
			bassEnd = bassStart + noteLength(chord, bassStart);
		}

		// The chord's own accidental wins over the key: "Bb" spells with flats and "D/F#" with
		// sharps even in a flat key. A root accidental is checked before a bass one.
		if (rootEnd == 2) {
			flat = chord.charAt(1) == 'b';
		} else if (bassEnd - bassStart == 2) {
			flat = chord.charAt(bassStart + 1) == 'b';
		}
	}

	/**
	 * Returns the index of text in items, or -1. A text not listed, such as the key "G7" that
	 * ChordChart.getKey takes from the first chord, is looked up by its root.
	 */
	public static int find(String text, String[] items) {
		int index = Util.find(text, items);
		if (index == -1) {
			int value = noteValue(text, 0);
			if (value != -1) {
				index = Util.find(notes[value], items);
			}
		}
		return index;
	}

	/**
	 * C, D, E, G and A can be played in open position. A key with a sharp or flat, F or B cannot.
	 */
	public static boolean isEasyGuitarKey(String key) {
		return noteLength(key, 0) == 1 && "CDEGA".indexOf(key.charAt(0)) != -1;
	}

	/**
	 * Half steps (0 to 11) to move the other chord's root up to this one's. 0 when either root is
	 * unknown.
	 */
	public int difference(Chord other) {
		if (root == -1 || other.root == -1) {
			return 0;
		}
		// Adding 12 keeps the result from going negative: root 2 against other root 7 gives (2 - 7
		// + 12) % 12 = 7.
		return (root - other.root + 12) % 12;
	}

	/**
	 * Moves the root and bass up by delta half steps. Flat keys (F and those with a flat) spell
	 * with flats, the other keys with sharps, and C keeps the spelling the chord had.
	 */
	public void plus(int delta, String newKey) {
		if (root == -1) {
			return;
		}
		// Java's % keeps the sign of the left side, so the second +12 and % bring a downward shift
		// back into 0 to 11: root 2 with delta -5 gives (-3 % 12 + 12) % 12 = 9.
		root = ((root + delta) % 12 + 12) % 12;
		if (bass != -1) {
			bass = ((bass + delta) % 12 + 12) % 12;
		}
		if (spelling(newKey) != 0) {
			flat = spelling(newKey) < 0;
		}
	}

	/**
	 * The chord spelled for its key, as wide as the original text: a shorter name is padded with
	 * spaces, and a longer one gets a backtick per extra character for ChordChart.transposeLine to
	 * take out of the following spaces. Text that is not a chord comes back unchanged.
	 */
	public String toAdjustedString() {
		if (root == -1) {
			return text;
		}
		String result = name(root);
		if (bass == -1) {
			result += text.substring(rootEnd);
		} else {
			result += text.substring(rootEnd, bassStart) + name(bass) + text.substring(bassEnd);
		}

		// A one-letter root respelled with an accidental adds one character and gets one backtick;
		// the reverse adds one space.
		if (result.length() < text.length()) {
			result += Util.repeat(" ", text.length() - result.length());
		} else {
			result += Util.repeat("`", result.length() - text.length());
		}
		return result;
	}

	private String name(int value) {
		return flat ? ChordDiagram.flatTones[value] : ChordDiagram.sharpTones[value];
	}

	/**
	 * Length of the note name (a letter and an optional # or b) at index, or 0 when none starts
	 * there.
	 */
	private static int noteLength(String text, int index) {
		// Only capital letters count, so a lower-case word in a chord line is never taken as a
		// chord.
		if (index >= text.length() || "ABCDEFG".indexOf(text.charAt(index)) == -1) {
			return 0;
		}
		if (index + 1 < text.length() && (text.charAt(index + 1) == '#' || text.charAt(index + 1) == 'b')) {
			return 2;
		}
		return 1;
	}

	/**
	 * Half steps above C of the note name at index, or -1 when none starts there.
	 */
	private static int noteValue(String text, int index) {
		int length = noteLength(text, index);
		if (length == 0) {
			return -1;
		}
		// The letter's value comes from its place in ChordDiagram.sharpTones, and then the
		// accidental moves it by one.
		int value = Util.find(text.substring(index, index + 1), ChordDiagram.sharpTones);
		if (length == 2) {
			value += text.charAt(index + 1) == '#' ? 1 : -1;
		}
		// Adding 12 and taking % 12 wraps a result of -1 or 12 back into 0 to 11.
		return (value + 12) % 12;
	}

	/**
	 * -1 for a flat key, 1 for a sharp key, 0 for C or text that is not a key.
	 */
	private static int spelling(String key) {
		// Examples: "Eb" and "F" give -1, "F#" and "G" give 1, "C" and "Cm" give 0.
		int length = noteLength(key, 0);
		if (length == 2) {
			return key.charAt(1) == 'b' ? -1 : 1;
		}
		if (length == 0 || key.charAt(0) == 'C') {
			return 0;
		}
		return key.charAt(0) == 'F' ? -1 : 1;
	}
}
