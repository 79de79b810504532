package huss.john.chordchartwizard;

import huss.john.util.Margins;
import huss.john.util.ObjectEx;
import huss.john.util.RomanNumeral;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

public class ChordChart extends ObjectEx implements Comparable {

	/**
	 * Used to join paragraph lines and rebuild text in getText, so output uses the platform's line
	 * endings.
	 */
	public static final String lineSep = System.getProperty("line.separator");
	public static final String fileSep = System.getProperty("file.separator");

	/**
	 * Greedy, so on a line like "(a) x (b)" everything from the first "(" to the last ")" is
	 * removed, including the " x ".
	 */
	public static final Matcher parenMatcher = Pattern.compile("\\(.*\\)").matcher("");
	public static final Matcher bracketMatcher = Pattern.compile("\\[.*\\]").matcher("");
	public static final Matcher bracesMatcher = Pattern.compile("\\{.*\\}").matcher("");
	/**
	 * Two or more spaces; getLyrics collapses such runs to a single space.
	 */
	public static final Matcher spaceMatcher = Pattern.compile("  +").matcher("");
	/**
	 * Lets getProcessedParagraphs put a comma before a repeat count when the label already ends in
	 * a digit, giving "(Verse 2, 3x)" instead of "(Verse 2 3x)".
	 */
	public static final Matcher endsWithNumberMatcher = Pattern.compile(".+[0-9]$").matcher("");
	public static final Matcher chordMatcher = Pattern.compile("[A-G].*").matcher("");
	/**
	 * Whole-token match of a root letter followed only by accidentals and digits, so "G", "F#" and
	 * "D7" match but "Am" does not; firstMajorChord relies on this.
	 */
	public static final Matcher majorChordMatcher = Pattern.compile("[A-G][b,#]*[1-9]*").matcher("");
	/**
	 * Anchored pattern for one chord token: root, optional accidental, m/M, digits, a quality
	 * word, more digits and accidentals, then an optional slash bass; main checks samples such as
	 * "Abm7sus4/C#" and "F#m7b5".
	 */
	public static final Matcher seriousChordMatcher = Pattern.compile("^[A-G][b,#]?m?M?[1-9]?(m|maj|sus|min|dim|aug|add|no)?[1-9]?[b,#]?[1-9]?(/[A-G]?[b,#]?)?$").matcher("");

	/**
	 * Each CSS selector is paired with the opening tag that uses the same class, so styles in the
	 * StyleSheet apply to the generated markup.
	 */
	public static final String titleTagCSS = "div.title";
	public static final String titleTagHTML = "<div class=\"title\">";
	public static final String authorTagCSS = "div.author";
	public static final String authorTagHTML = "<div class=\"author\">";
	public static final String chordTagCSS = ".chords";
	public static final String chordTagHTML = "<div class=\"chords\">";
	public static final String lyricsTagCSS = ".lyrics";
	public static final String lyricsTagHTML = "<div class=\"lyrics\">";
	public static final String footerTagCSS = "div.footer";
	public static final String footerTagHTML = "<div class=\"footer\">";
	public static final String infoTagCSS = "div.info";
	public static final String infoTagHTML = "<div class=\"info\">";
	public static final String songBodyTagCSS = ".songbody";
	public static final String songBodyTagHTML = "<div class=\"songbody\">";
	public static final String chordDictionaryTagCSS = ".chord-dictionary";

	/**
	 * Each constructor builds the static appDataDir from this per-instance home path.
	 */
	public String home = System.getProperty("user.home") + fileSep;
	/**
	 * Set only by the constructor; bodyTag reads it for the tooltip script path and the
	 * constructor derives ChordChartInfo.metadataDir from it.
	 */
	public static String appDataDir;

	private StringList inputLines;

	private String _title = "";
	private String _author = "";
	private String _copyright = "";
	private String filename;
	private boolean _containsAuthor;
	private long _lastModified;
	/**
	 * Records whether exactly one blank line followed the header; getText writes it back and
	 * absoluteLineNum counts it as a line.
	 */
	private boolean _hasLeadingBlankLine = true;
	private ChordDiagram diagrammer = new ChordDiagram();
	private boolean _autoCapitalize = true;
	/**
	 * Holds the metadata for this file (key, labels, order, annotations), loaded from the metadata
	 * directory by filename.
	 */
	private ChordChartInfo _info;

	/**
	 * Order matters here: metadataDir must be set before loadMetadata looks up the file, and _info
	 * must exist before setText, which shifts annotations and validates saved labels against the
	 * parsed paragraphs.
	 */
	public ChordChart(String text, String filename, boolean containsAuthor, boolean autoCapitalize) {
		this.filename = filename;

		File file = new File(filename);
		if (file.exists()) {
			_lastModified = file.lastModified();
		}
		_containsAuthor = containsAuthor;
		_autoCapitalize = autoCapitalize;

		if (Util.isWindows()) {
			appDataDir = home + "Application Data" + fileSep + "ChordChartWizard" + fileSep;

		} else if (Util.isMacOS()) {
			appDataDir = home + "Library" + fileSep + "ChordChartWizard" + fileSep;

		} else {
			appDataDir = home + ".chordChartWizard" + fileSep;
		}
		ChordChartInfo.metadataDir = appDataDir + "metadata" + fileSep;

		_info = new ChordChartInfo();
		_info.loadMetadata(filename);
		setText(text);

	}

	/**
	 * The copy is rebuilt by re-parsing getText, which also reloads metadata from disk; the
	 * reloaded info is then replaced with a clone of this instance's info so unsaved metadata
	 * changes carry over.
	 */
	public Object clone() {
		ChordChart clone = new ChordChart(getText(), getFilename(), _containsAuthor, _autoCapitalize);
		clone._info = (ChordChartInfo) _info.clone();
		return clone;
	}

	/**
	 * Returns true only when the file exists and its timestamp is newer than the one stored at
	 * construction or the last refresh; a missing file gives false.
	 */
	public boolean needRefresh() {

		File file = new File(filename);
		if (!file.exists()) {
			return false;
		}

		long time = file.lastModified();
		long storedTime = getLastModified(); // stored last-modified value
		if (time > storedTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The timestamp and metadata are updated before the file is read, so if loading fails the
	 * stack trace is printed and the old text stays paired with the new timestamp and metadata.
	 */
	public void refresh() {
		File file = new File(filename);
		if (file.exists()) {
			_lastModified = file.lastModified();
		}
		_info.loadMetadata(filename);

		StringList lines = new StringList();
		try {
			lines.loadFromFile(filename);
			setText(lines.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(String text) {

		inputLines = new StringList(text.trim());

		_title = "";
		_author = "";
		_copyright = "";

		// Remove blank lines at beginning (but remember if there was one)
		int numLinesRemoved = inputLines.removeLeadingBlankLines();
		inputLines.removeTrailingBlankLines();

		// The first remaining line is always taken as the title, proper-cased when
		// auto-capitalisation is on.
		if (inputLines.count() > 0) {
			_title = inputLines.lineAt(0);

			if (_autoCapitalize) {
				_title = Util.properCase(_title);
			}
			inputLines.removeLineAt(0);

			// An author is taken only when enabled and the line right after the title is
			// non-blank, so a blank line there means no author.
			if (_containsAuthor && inputLines.count() > 0 && inputLines.lineAt(0).trim().length() > 0) {
				_author = inputLines.lineAt(0);
				inputLines.removeLineAt(0);
			}

			// Only one blank line is kept as the header separator; any further blank lines are
			// removed below and counted.
			if (inputLines.count() > 0 && inputLines.lineAt(0).trim().length() == 0) {
				_hasLeadingBlankLine = true;
				inputLines.removeLineAt(0);
			} else {
				_hasLeadingBlankLine = false;
			}

			numLinesRemoved += inputLines.removeLeadingBlankLines();
			// Annotation keys are shifted down by the number of blank lines removed; for example
			// with two extra blank lines removed, an annotation on key 7 moves to key 5.
			adjustAnnotations(numLinesRemoved);

			if (inputLines.count() > 0) {
				String lastLine = inputLines.lineAt(inputLines.count() - 1);
				if (lastLine.indexOf('\u00A9') != -1 || lastLine.toUpperCase().indexOf("COPYRIGHT") != -1
						|| lastLine.toUpperCase().indexOf("PUBLIC DOMAIN") != -1) {
					_copyright = lastLine.trim();
					inputLines.removeLineAt(inputLines.count() - 1);
					inputLines.removeTrailingBlankLines();
				}
			}

		}
		// Clean up all input lines (remove tabs, spaces at end).
		for (int i = 0; i < inputLines.count(); i++) {
			String line = inputLines.lineAt(i);
			if (_autoCapitalize) {
				line = Util.capitalizeFirstLetter(line);
			}

			// All tabs become four spaces, then the first four spaces are turned back into a tab,
			// so only the leading tab survives; "\tA\tB" becomes "\tA    B".
			if (line.startsWith("\t")) {
				line = line.replaceAll("\t", "    ");
				line = line.replaceFirst("    ", "\t");
			} else {
				// Tabs in chord lines are real pains in the ass, since they
				// appear as variable numbers of spaces
				// when they appear in a text document, depending on their
				// position. There is simply no reliable
				// way of determining how many spaces in length the tab is. So,
				// just to be on the safe side, change
				// them from "\t" to spaces.
				line = line.replaceAll("\t", "    ");
			}

			line = Util.rtrim(line);
			inputLines.setLineAt(i, line);

		}

		// Must run after adjustAnnotations, since getParagraphs(true) goes through getLyrics,
		// which reads the annotations to sort chord lines from lyric lines.
		validateLabelsAndOrder(getParagraphs(true));

	}

	/**
	 * Orders charts by title ignoring case; the argument is cast to ChordChart, so any other type
	 * throws ClassCastException.
	 */
	public int compareTo(Object arg0) {
		return getTitle().toLowerCase().compareTo(((ChordChart) arg0).getTitle().toLowerCase());
	}

	/**
	 * Keeps blank lines, drops chord lines, and drops capo lines and exact section labels unless
	 * the line has an annotation. Annotated lines still go through isChordLine, so an annotation
	 * of "C" removes a line and any other annotation keeps it. Kept lines are trimmed, space runs
	 * are collapsed, and leading and trailing blank lines are removed at the end.
	 */
	public StringList getLyrics(boolean withTitle) {
		StringList outputLines = new StringList(100);

		if (withTitle) {
			outputLines.add(getTitle());
			outputLines.add("");
		}

		for (int i = 0; i < inputLines.count(); i++) {
			String temp = inputLines.lineAt(i);
			temp = temp.trim();
			if (temp.length() == 0) {
				outputLines.add(temp);
			} else if ((isExplicitlyChordOrLyricsLine(i)
					|| (temp.toUpperCase().indexOf("CAPO") == -1 && !isSectionLabel(temp))) &&
					!isChordLine(temp, i)) {
				temp = spaceMatcher.reset(temp).replaceAll(" "); // replace
				// multiple spaces with one
				// space
				if (_autoCapitalize) {
					temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);
				}
				outputLines.add(temp);
			}

		}

		outputLines.removeLeadingBlankLines();
		outputLines.removeTrailingBlankLines();

		return outputLines;
	}

	/**
	 * Only exact matches of this fixed list pass, ignoring case; "Verse 6:" or "Chorus" without
	 * the colon are not labels.
	 */
	private static boolean isSectionLabel(String text) {
		String[] labels = { "VERSE:", "CHORUS:", "VERSE 1:", "VERSE 2:", "VERSE 3:", "VERSE 4:", "VERSE 5:", "INTRO:",
				"BRIDGE:", "TAG:", "PRE-CHORUS:", "PRECHORUS:", "CHORUS 2:", "OUTRO:" };
		String temp = text.toUpperCase();
		for (int i = 0; i < labels.length; i++) {
			if (temp.equals(labels[i]) && temp.replaceAll(labels[i], "").trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits at blank lines. Blank lines are first appended to the current paragraph, and when the
	 * next non-blank line arrives one trailing separator is stripped before the paragraph is
	 * stored. For example "a","b","","c" gives "a\nb" and "c". An empty list gives an empty array.
	 * In lyrics mode paragraphs are trimmed and empty ones dropped.
	 */
	public String[] getParagraphs(boolean justLyrics) {
		StringList list;

		if (justLyrics) {
			list = getLyrics(false);
		} else {
			list = inputLines;
		}

		boolean blank = false;
		boolean lastAlone = false;
		String para = new String();
		ArrayList lstParas = new ArrayList();

		String line;
		for (int i = 0; i < list.count(); i++) {
			line = list.lineAt(i);

			if (line.trim().length() == 0) {
				blank = true;
			} else if (blank || i == list.count() - 1) {
				// A last line after a blank line is a paragraph of its own, added after the loop.
				lastAlone = blank && i == list.count() - 1;
				blank = false;

				// A last line that directly follows text joins the current paragraph before it is
				// stored; a last line after a blank is handled by lastAlone instead.
				if (i == list.count() - 1 && !lastAlone) { // Last line
					if (para.length() > 0) {
						para += lineSep;
					}
					para += line;
				}

				if (para.endsWith(lineSep)) {
					para = Util.substringSafe(para, 0, para.length() - lineSep.length());
				}

				if (justLyrics) {
					para = para.trim();
					if (para.length() > 0) {
						lstParas.add(para);
					}
				} else {
					lstParas.add(para);
				}

				para = new String();
			}

			if (para.length() > 0) {
				para += lineSep;
			}

			para += line;
		}
		if (lastAlone) {
			lstParas.add(justLyrics ? para.trim() : para);
		}

		return (String[]) lstParas.toArray(new String[lstParas.size()]);
	}

	/**
	 * The count comes from lyric paragraphs, the same count that validateLabelsAndOrder checks
	 * saved labels against.
	 */
	private int[] getDefaultParagraphOrder() {
		return _info.defaultParagraphOrder(getParagraphs(true).length);
	}

	public int[] getParagraphOrder(boolean useCustomOrder) {
		return _info._getParagraphOrder(getParagraphs(true).length, useCustomOrder);
	}

	/**
	 * Falls back to the default order when there is no "Chorus" label or there is a "Pre-Chorus".
	 * Otherwise it inserts the first chorus after each Verse or Bridge that is not already
	 * followed by a Chorus, and after a final Verse or Bridge. For example, labels Verse, Chorus,
	 * Verse, Bridge give 0, 1, 2, 1, 3, 1.
	 */
	public int[] smartOrder() {
		int[] result = new int[] {};

		String[] labels;
		int chorus;
		int preChorus;

		labels = getParagraphLabels();
		chorus = ArrayUtils.indexOf(labels, "Chorus");
		preChorus = ArrayUtils.indexOf(labels, "Pre-Chorus");

		if (chorus == -1 || preChorus != -1) {
			return getDefaultParagraphOrder();
		}
		// else do sensible ordering

		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];

			result = ArrayUtils.add(result, i);
			// Java's && binds tighter than ||, so the test reads: label is Verse or Bridge, and
			// (the next label is not Chorus, or this is the last label).
			if ((label.equals("Verse") || label.equals("Bridge")) &&
					(i + 1 < labels.length && !labels[i + 1].equals("Chorus") ||
					i == labels.length - 1)) {
				result = ArrayUtils.add(result, chorus);
			}

		}

		return result;
	}

	/**
	 * Lyrics mode uses the saved or custom order; full-text mode always uses the default order.
	 * With placeholders, a repeated section is replaced by its numbered label in parentheses. A
	 * placeholder that follows another repeat is merged into the previous output entry, so
	 * consecutive placeholders form one paragraph. No paragraphs at all give a single empty
	 * string.
	 */
	public String[] getProcessedParagraphs(boolean justLyrics, boolean useCustomOrder, boolean usePlaceHolders) {
		String[] paras = getParagraphs(justLyrics);

		if (paras.length == 0) {
			return new String[] { "" };
		}

		int[] order;
		int precedingItemCount;

		if (justLyrics) {
			order = getParagraphOrder(useCustomOrder);
		} else {
			order = getInfo().defaultParagraphOrder(paras.length);
		}

		Vector result = new Vector();
		precedingItemCount = 0;
		// Labels are indexed by paragraph number through order[i], so they must cover every
		// paragraph index that appears in the order.
		String[] labels = getNumberedLabels();

		for (int i = 0; i < order.length; i++) {
			if (i > 0) {
				precedingItemCount = Util.prevItemCount(order, order[i - 1], i - 1);
			}
			String str;

			// A section shown before becomes a placeholder, and a run of repeats collapses into one
			// as i skips past it. For example a chorus then three more in a row give "(Chorus 3x)".
			if (usePlaceHolders && Util.prevItemCount(order, order[i], i) > 0) {
				int count = 1;
				for (int j = i + 1; j < order.length && order[j] == order[i]; j++) {
					count++;
				}
				// Moves i to the last entry of the run, so the loop's i++ continues after the
				// collapsed repeats.
				i = i + count - 1;
				if (count == 1) {
					str = '(' + labels[order[i]] + ')';
				} else {
					str = '(' + labels[order[i]];
					if (endsWithNumberMatcher.reset(str).matches()) {
						str += ',';
					}
					str += " " + count + "x)";
				}

				if (precedingItemCount > 0) {
					// Merge str with previous element
					str = result.remove(result.size() - 1) + lineSep + str;
				}
			} else { // include actual lyrics
				str = paras[order[i]];
			}

			result.add(str);
		}

		String[] resultArray = new String[result.size()];
		result.toArray(resultArray);
		return resultArray;
	}

	/**
	 * Uses the same search as getCapo, so both methods agree on which line holds the capo. A line
	 * counts only when a whitespace-separated word equals CAPO and has another token after it.
	 */
	public int getCapoLineIndex() {
		for (int i = 0; i < inputLines.count(); i++) {
			String line = inputLines.lineAt(i).toUpperCase();
			if (line.indexOf("CAPO") != -1) {
				String[] words = line.split("\\s");
				for (int j = 0; j < words.length; j++) {
					String word = words[j];
					if (word.equals("CAPO") && j + 1 < words.length) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Reads the token after the first qualifying CAPO word as a decimal number or, failing that,
	 * through RomanNumeral. An unparseable value or one outside 0..24 gives 0, and later capo
	 * lines are not searched.
	 */
	public int getCapo() {
		for (int i = 0; i < inputLines.count(); i++) {
			String line = inputLines.lineAt(i).toUpperCase();
			if (line.indexOf("CAPO") != -1) {
				String[] words = line.split("\\s");
				for (int j = 0; j < words.length; j++) {
					String word = words[j];
					if (word.equals("CAPO") && j + 1 < words.length) {
						String capo = words[j + 1];
						int result = 0;
						if (Util.isNumber(capo)) {
							result = Integer.parseInt(capo);
						}
						else {
							try {
								result = new RomanNumeral(capo).toInt();
							} catch (NumberFormatException e) {
								result = 0;
							}
						}
						if (result <= 24 && result >= 0) {
							return result;
						} 
						else {
							return 0;
						}
					}
				}
			}
		}
		
		return 0;
	}
	
	/* 
	 * Undoes the first capo encountered in the chord chart.
	 */
	public void unCapo() {

		int capo = getCapo();
		if (capo == 0) {
			return;
		}
		
		// Wraps the capo into the range of Chord.notes indexes so the key arithmetic below stays
		// inside the table.
		capo %= Chord.notes.length;
		
		// Transpose
		String oldKey = getKey();
		int oldKeyValue = Util.find(getKey(), Chord.notes);
		
		String newKey;
		// Both branches make newKey lie capo positions above oldKey in Chord.notes. They differ in
		// which end equals the current key: for an easy guitar key the current key is the starting
		// point and the stored key moves up; otherwise the current key is the target and the start
		// is computed below it.
		if (!Chord.isEasyGuitarKey(oldKey)) {
			newKey = oldKey;
			int newKeyValue = Util.find(oldKey, Chord.notes);
			oldKeyValue = (newKeyValue - capo) % Chord.notes.length;
			// Java's % keeps the sign of the dividend, so a negative difference is wrapped by
			// adding the table length.
			if (oldKeyValue < 0) {
				oldKeyValue = Chord.notes.length - Math.abs(oldKeyValue);
			}
			oldKey = Chord.notes[oldKeyValue];
		}
		else {
			int newKeyValue = (oldKeyValue + capo) % Chord.notes.length;
			newKey = Chord.notes[newKeyValue];
		}
		
		transpose(oldKey, newKey);
		
		// Now remove capo line
		int idx = getCapoLineIndex();
		// First removes "Capo", its value and the whitespace after it, keeping the rest of the
		// line, as in "Capo 2 (orig)" becoming "(orig)". If nothing matched because the value ends
		// the line, the second pattern removes everything from "Capo" to the end.
		Pattern capoPattern = Pattern.compile("Capo\\s+.+?\\s+", Pattern.CASE_INSENSITIVE);
		String line = capoPattern.matcher(inputLines.lineAt(idx)).replaceFirst("");
		if (line.equals(inputLines.lineAt(idx))) {
			capoPattern = Pattern.compile("Capo\\s+.+", Pattern.CASE_INSENSITIVE);
			line = capoPattern.matcher(inputLines.lineAt(idx)).replaceFirst("");
		}

		if (line.trim().length() > 0) {
			inputLines.setLineAt(idx, line);
		}
		else {
			inputLines.removeLineAt(idx);
			// The removed capo line plus any leading blank lines exposed by its removal are
			// counted, and all annotation keys shift down by that total.
			int numLinesRemoved = inputLines.removeLeadingBlankLines() + 1;
			adjustAnnotations(numLinesRemoved);
		}		
	}

	/**
	 * Every line has its tabs expanded to five spaces; only chord lines (annotated or detected)
	 * are transposed. The new key is then saved in the info.
	 */
	public void transpose(String oldKey, String newKey) {
		StringList outputLines = new StringList();

		for (int i = 0; i < inputLines.count(); i++) {
			String temp = inputLines.lineAt(i).replaceAll("\t", "     ");
			if (isChordLine(temp, i)) {
				temp = transposeLine(temp, oldKey, newKey);
			}
			outputLines.add(temp);
		}

		inputLines = outputLines;
		getInfo().setKey(newKey);
	}

	/**
	 * Splitting on single spaces turns each extra space into an empty token that is rejoined with
	 * one space, so column positions survive; each token gets a trailing space, so the result is
	 * one character longer.
	 */
	protected static String transposeLine(String line, String oldKey, String newKey) {
		String chordLine[] = line.split(" ");
		String result = new String();

		for (int i = 0; i < chordLine.length; i++) {
			String token = chordLine[i].replaceAll("\t", "     ");
			if (token.trim().length() != 0 && seriousChordMatcher.reset(token).matches()) {
				token = transposeChord(token, oldKey, newKey);
			}
			result += token + " ";
		}

		// A backtick followed by at least two spaces is removed together with one space,
		// shortening the gap by one; otherwise the first backtick in the line is dropped. For
		// example "C#`   G" becomes "C#  G". Each pass removes a backtick, so the loop ends.
		int index = result.indexOf("` ");
		while (index != -1) {
			if (result.length() > index + 2 && String.valueOf(result.charAt(index + 1)).equals(" ") &&
					String.valueOf(result.charAt(index + 2)).equals(" ")) {
				result = result.substring(0, index) + result.substring(index + 2);
			} else {
				result = result.replaceFirst("`", "");
			}
			index = result.indexOf("` ");
		}

		return result;
	}

	/**
	 * Returns the first token on a chord line, top to bottom, that matches majorChordMatcher, or
	 * "" when none does; getKey uses it when no key is saved.
	 */
	public String firstMajorChord() {
		for (int i = 0; i < inputLines.count(); i++) {
			String temp = inputLines.lineAt(i);
			if (isChordLine(temp, i)) {
				String chordLine[] = temp.split(" ");
				for (int j = 0; j < chordLine.length; j++) {
					String token = chordLine[j].replaceAll("\t", "     ");
					if (majorChordMatcher.reset(token).matches()) {
						return token;
					}
				}
			}
		}

		return "";
	}

	public String getKey() {
		String key = _info.getKey();
		if (!key.equals("")) {
			return key;
		} else {
			return firstMajorChord();
		}
	}

	private String[] getDefaultParagraphLabels() {
		int count = getParagraphs(true).length;
		return _info.defaultParagraphLabels(count);
	}

	/**
	 * A result with no entries falls back to one default label per lyric paragraph.
	 */
	public String[] getParagraphLabels() {
		String[] result = _info._getParagraphLabels();

		if (result.length == 0) { // no saved labels, or arr. out of date
			result = getDefaultParagraphLabels();
		}
		return result;
	}

	/**
	 * True when either the labels or the custom order differ from what the defaults would give for
	 * the current paragraph count.
	 */
	public boolean isArranged() {
		return !Arrays.equals(getParagraphLabels(), getDefaultParagraphLabels()) ||
				!Arrays.equals(getParagraphOrder(true), getDefaultParagraphOrder());
	}

	/**
	 * A label stays bare only when prevItemCount finds no earlier copy and laterItemDup finds no
	 * later one; otherwise it gets the suffix prevItemCount + 1.
	 */
	public String[] getNumberedLabels() {
		String[] labels = getParagraphLabels();

		Vector vLabels = new Vector();
		Vector resultVector = new Vector();

		for (int i = 0; i < labels.length; i++) {
			vLabels.add(labels[i]);
		}

		for (int i = 0; i < vLabels.size(); i++) {
			String tag = (String) vLabels.get(i);
			int prevCount = Util.prevItemCount(vLabels, tag, i);
			if (prevCount == 0 && !Util.laterItemDup(vLabels, tag, i)) {
				resultVector.add(tag);
			} else {
				resultVector.add(tag + ' ' + (prevCount + 1));
			}
		}
		
		String[] result = new String[resultVector.size()];
		for (int i = 0; i < resultVector.size(); i++) {
			result[i] = (String) resultVector.get(i);
		}

		return result;
	}

	/**
	 * Saved labels must match the number of paragraphs given; on a mismatch both saved labels and
	 * order are cleared so the defaults apply. Returns whether they matched.
	 */
	public boolean validateLabelsAndOrder(String[] paragraphs) {

		String[] labels = getParagraphLabels();
		if (labels == null || paragraphs.length == labels.length) {
			return true;
		} else {
			_info.setParagraphOrder(null);
			_info.setParagraphLabels(null);
			return false;
		}
	}

	/**
	 * Builds a comma-separated summary in custom order, skipping labels that start with "Ignore"
	 * or are empty. Every other label must start with one of ChordChartInfo.tags, because j
	 * indexes both tag arrays after the search. Its first tag prefix is swapped for the short form
	 * and spaces are removed.
	 */
	public String getArrangement() {
		String result = "";

		int[] order = getParagraphOrder(true);
		String[] labels = getNumberedLabels();

		for (int i = 0; i < order.length; i++) {
			String label = labels[order[i]];
			if (label.startsWith("Ignore") || label.length() == 0) {
				continue;
			}
			int j;
			for (j = 0; j < ChordChartInfo.tags.length; j++) {
				if (label.startsWith(ChordChartInfo.tags[j])) {
					break;
				}
			}
			label = label.replaceFirst(ChordChartInfo.tags[j], ChordChartInfo.shortTags[j]);
			label = label.replace(" ", "");
			result += label;
			if (i != order.length - 1) {
				result += ", ";
			}
		}
		return result;
	}

	/**
	 * The shift is the difference between the two keys as computed by Chord; the chord is read in
	 * the context of the old key, moved by that shift and spelled for the new key.
	 */
	protected static String transposeChord(String chordString, String oldKey, String newKey) {
		Chord oldChord = new Chord(oldKey, oldKey);
		Chord newChord = new Chord(newKey, newKey);
		int delta = newChord.difference(oldChord);

		Chord chord = new Chord(chordString, oldKey);
		chord.plus(delta, newKey);
		return chord.toAdjustedString();
	}

	/**
	 * Counts tokens that are CAPO in any case, or chord tokens other than "A" and "Am". So "Capo
	 * 2" counts 1, and "A  G" counts 1 because the empty token between the spaces matches nothing.
	 */
	public static int chordCount(String line) {
		int result = 0;

		String[] tokens = line.split("\\s");

		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// Don't let the chord "A" be the only chord on a line.
			if ("CAPO".equalsIgnoreCase(token) || seriousChordMatcher.reset(token).matches() &&
					!token.equals("A") && !token.equals("Am")) {
				result++;
			}
		}

		return result;
	}

	/**
	 * True for any annotation on the line, whether it marks a chord line or a lyric line.
	 */
	private boolean isExplicitlyChordOrLyricsLine(int relativeLineNum) {
		return getInfo().getAnnotations().containsKey(new Integer(absoluteLineNum(relativeLineNum)));
	}

	/**
	 * An annotation of "C" forces a chord line and any other annotation forces a lyric line; only
	 * unannotated lines use the text heuristic.
	 */
	public boolean isChordLineWithAbsoluteLineNum(String line, int absoluteLineNum) {
		if (getInfo().getAnnotations().containsKey(new Integer(absoluteLineNum))) {
			Object value = getInfo().getAnnotations().get(new Integer(absoluteLineNum));
			return value.equals("C");
		} else {
			return isChordLine(line);
		}
	}

	/**
	 * lineNum is an index into inputLines; annotations are keyed by absolute line number.
	 */
	public boolean isChordLine(String line, int lineNum) {
		int absoluteLineNum = absoluteLineNum(lineNum);
		return isChordLineWithAbsoluteLineNum(line, absoluteLineNum);
	}

	/**
	 * A line with a counted chord is a chord line. Otherwise it still is one if nothing remains
	 * after removing every "Am" and then every "A": "A Am" qualifies, but "A man" leaves "man" and
	 * "Amen" leaves "en".
	 */
	public static boolean isChordLine(String line) {
		String temp = line.trim();

		if (temp.length() == 0) {
			return false;
		} else if (chordCount(temp) > 0) {
			return true;
		} else {
			temp = temp.replace("Am", "").replace("A", "").trim();
			if (temp.length() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The greedy matchers run in turn, so "G (x2) C [rit]" becomes "G  C " with the surrounding
	 * spaces kept.
	 */
	public static String removeEnclosedText(String line) {
		String result = parenMatcher.reset(line).replaceAll("");
		result = bracketMatcher.reset(result).replaceAll("");
		result = bracesMatcher.reset(result).replaceAll("");
		return result;
	}

	public String toString() {
		return getText();
	}

	public String getText() {
		StringBuffer result = new StringBuffer();

		result.append(getTitle());
		result.append(lineSep);

		if (_containsAuthor && _author.length() > 0) {
			result.append(getAuthor());
			result.append(lineSep);
		}

		if (_hasLeadingBlankLine) {
			result.append(lineSep);
		}

		result.append(inputLines.toString());

		if (_copyright.length() > 0) {
			result.append(lineSep);
			result.append(lineSep);
			result.append(getCopyright());
		}

		return result.toString();
	}

	public String getTitle() {
		return _title;
	}

	public String getAuthor() {
		return _author;
	}

	public String getCopyright() {
		return _copyright;
	}

	public long getLastModified() {
		return _lastModified;
	}

	/**
	 * Tabs become eight spaces, and every space becomes &nbsp; so the browser keeps chord columns
	 * instead of collapsing them.
	 */
	private static String prepLine(String line) {
		line = line.replaceAll("\t", "        ");
		line = line.replaceAll(" ", "&nbsp;");
		return line;
	}

	public StringList chordChartToHTML(boolean toFile, StyleSheet styleSheet, boolean useCustomOrder, String footer,
			boolean showSongInfo, boolean showChordDiagrams, boolean usePlainTextDiagrams) {
		// Same as the full overload with print off and no margins.
		return chordChartToHTML(toFile, styleSheet, useCustomOrder, footer, showSongInfo, false, null, showChordDiagrams,
				usePlainTextDiagrams);
	}

	public StringList chordChartToHTML(boolean toFile, StyleSheet styleSheet, boolean useCustomOrder, String footer,
			boolean showSongInfo, boolean print, Margins margins, boolean showChordDiagrams,
			boolean usePlainTextDiagrams) {
		StringList outputLines = new StringList(300);

		// The title is HTML-escaped before being placed in the title element.
		htmlHeader(true, toFile, styleSheet, print, Util.escapeHTML(getTitle()), outputLines, margins);
		chordChartHTMLContent(styleSheet, useCustomOrder, footer, showSongInfo, outputLines, showChordDiagrams,
				usePlainTextDiagrams);
		htmlFooter(outputLines);

		return outputLines;
	}

	/**
	 * Renders the full text (chords and lyrics) in default order, with repeats shown as
	 * placeholders. Paragraphs are HTML-escaped before chord detection, and lineNumInFile maps
	 * each paragraph line back to an inputLines index for the annotation lookup.
	 */
	public void chordChartHTMLContent(StyleSheet styleSheet, boolean useCustomOrder, String footer,
			boolean showSongInfo,
			StringList outputLines, boolean showChordDiagrams, boolean usePlainTextDiagrams) {

		String chordPrefix = new String();
		String lyricsPrefix = new String();
		String suffix = new String();

		String[] paragraphs;

		String title = Util.escapeHTML(getTitle());
		outputLines.add("<div class=\"song\">");
		outputLines.add(titleTagHTML + title + " </div>");
		if (_containsAuthor && getAuthor().length() > 0) {
			String author = Util.escapeHTML(getAuthor());
			outputLines.add(authorTagHTML + author + " </div>");
		}
		// An author div holding a line break is always added, whether or not an author was shown.
		outputLines.add(authorTagHTML + "<br/> </div>");

		songInfoHTML(showSongInfo, outputLines);

		outputLines.add(songBodyTagHTML);

		chordPrefix = chordTagHTML;
		lyricsPrefix = lyricsTagHTML;
		suffix = "</div>";

		paragraphs = getProcessedParagraphs(false, useCustomOrder, true);
		paragraphs = Util.escapeHTML(paragraphs);

		for (int i = 0; i < paragraphs.length; i++) {
			StringList lines = new StringList(paragraphs[i]);

			for (int j = 0; j < lines.count(); j++) {
				String line = lines.lineAt(j);

				// Table layout pairs a chord line with the lyric line directly below it. It
				// applies only when the style sheet asks for tables, the chord line is not last in
				// its paragraph, and the next line is not also a chord line.
				if (ChordChartController.useTables(styleSheet) && j < lines.count() - 1 &&
						isChordLine(line, lineNumInFile(paragraphs, i, j)) &&
						!isChordLine(lines.lineAt(j + 1), lineNumInFile(paragraphs, i, j + 1))) {
					String lyricsLine = lines.lineAt(j + 1);
					String[][] set = chordLyricSet(line, lyricsLine);
					String[] chords = set[0];
					String[] lyricsParts = set[1];
					outputLines.add("<table cellpadding=0 cellspacing=0>");

					String word;

					// Row 0 holds the chord cells and row 1 the lyric slices cut at the same
					// character offsets, so both rows have the same column count.
					for (int xRows = 0; xRows < 2; xRows++) {
						if (xRows == 0) {
							outputLines.add("\t<tr class=\"chords\">");
						} else {
							outputLines.add("\t<tr class=\"lyrics\">");
						}

						for (int xCols = 0; xCols < chords.length; xCols++) {
							if (xRows == 0) {
								word = chords[xCols];
								word = chordHTML(word);
							} else {
								word = prepLine(lyricsParts[xCols]);
							}
							outputLines.add("\t\t<td>" + word + "</td>");
						}

						outputLines.add("\t</tr>");
					}
					outputLines.add("</table>");
					// The lyric line was consumed by the table and is skipped.
					j++;
				} else if (line.trim().length() == 0) {
					outputLines.add(chordPrefix + "<br/>" + suffix);
				} else {
					if (isChordLine(line, lineNumInFile(paragraphs, i, j))) {

						if (ChordChartController.useTables(styleSheet)) {
							line = Util.multiplySpaces(line, 2.0);
						}

						// Whitespace runs are kept as separate parts so chord columns stay aligned
						// once chordHTML converts spaces to &nbsp;.
						String[] parts = Util.splitPreserveSeparators(line);
						String word;

						line = "";

						for (int partIdx = 0; partIdx < parts.length; partIdx++) {
							word = parts[partIdx];
							word = chordHTML(word);
							line += word;
						}

						outputLines.add(chordPrefix + line + suffix);
					} else {
						line = prepLine(line);
						outputLines.add(lyricsPrefix + line + suffix);
					}
				}
			}

			// A blank lyric div separates paragraphs; none follows the last one.
			if (i < paragraphs.length - 1) {
				outputLines.add(lyricsPrefix + "<br/>" + suffix);
			}
		}

		String footerLine = footer;

		if (_copyright.length() > 0) {
			footerLine = _copyright + "  " + footerLine;
		}

		if (footerLine.length() > 0) {
			footerLine = Util.escapeHTML(footerLine);

			outputLines.add(footerTagHTML + "<br/>" + suffix);
			outputLines.add(footerTagHTML + footerLine + suffix);
		}

		if (showChordDiagrams) {
			if (usePlainTextDiagrams) {
				chordDictionaryHTML(outputLines);
			} else {
				chordDictionaryVisualHTML(outputLines);
			}
		}

		// Closes the songbody and song divs opened above.
		outputLines.add("");
		outputLines.add(suffix + "<!-- songbody -->");
		outputLines.add("</div><!-- song -->");

	}

	/**
	 * Emits each metadata field only when it is non-empty. Verses are split on ";" into one line
	 * each, and themes are listed when the array is non-null.
	 */
	private void songInfoHTML(boolean showSongInfo, StringList outputLines) {
		if (showSongInfo) {
			outputLines.add(infoTagHTML);
			if (getArrangement().length() > 0) {
				outputLines.add("<b>Arrangement</b><br/>" + Util.escapeHTML(getArrangement()) + "<br/>");
			}
			if (getInfo().getKey().length() > 0) {
				outputLines.add("<b>Key</b><br/>" + Util.escapeHTML(getInfo().getKey()) + "<br/>");
			}
			if (getInfo().getTimeSignature().length() > 0) {
				outputLines.add("<b>Meter</b><br/>" +
						Util.escapeHTML(getInfo().getTimeSignature()) + "<br/>");
			}
			if (getInfo().getSpeed().length() > 0) {
				outputLines.add("<b>Speed</b><br/>" + Util.escapeHTML(getInfo().getSpeed()) + "<br/>");
			}
			if (getInfo().getTempo().length() > 0) {
				outputLines.add("<b>Tempo</b><br/>" + Util.escapeHTML(getInfo().getTempo()) + "<br/>");
			}
			if (getInfo().getType().length() > 0) {
				outputLines.add("<b>Style</b><br/>" + Util.escapeHTML(getInfo().getType()) + "<br/>");
			}
			if (getInfo().getRelation().length() > 0) {
				outputLines.add("<b>Relation to God</b><br/>" +
						Util.escapeHTML(getInfo().getRelation()) + "<br/>");
			}
			if (getInfo().getVerses().length() > 0) {
				String[] verses = getInfo().getVerses().split(";");
				verses = Util.escapeHTML(verses);
				outputLines.add("<b>Verses</b><br/>");
				for (int i = 0; i < verses.length; i++) {
					outputLines.add(verses[i] + "<br/>");
				}
			}
			if (getInfo().getThemes() != null) {
				String[] themes = getInfo().getThemes();
				themes = Util.escapeHTML(themes);
				outputLines.add("<b>Themes</b><br/>");
				for (int i = 0; i < themes.length; i++) {
					outputLines.add(themes[i] + "<br/>");
				}
			}
			outputLines.add("</div>");
		}
	}

	/**
	 * Takes the first fingering of each distinct chord, keeping first-appearance order, and deals
	 * them into three columns, earlier columns taking the remainder. Row counts come from the
	 * number of distinct chords, including those without a fingering. With 7 chords that all have
	 * fingerings the columns get 3, 2 and 2.
	 */
	public List[] chordDictionaryColumns() {

		Set chords = distinctChords();
		List diagrams = new ArrayList();
		for (Iterator iterator = chords.iterator(); iterator.hasNext();) {
			String chord = (String) iterator.next();
			List fingerings = diagrammer.findvoice(chord);
			if (!fingerings.isEmpty()) {
				ChordDiagram.Fingering diagram = (ChordDiagram.Fingering) fingerings.get(0);
				diagrams.add(diagram);
			}
		}

		Object[] crds = diagrams.toArray();

		int numColumns = 3;
		List col1 = new ArrayList();
		List col2 = new ArrayList();
		List col3 = new ArrayList();

		int rows = chords.size() / numColumns;
		int countInLastRow = chords.size() % numColumns;
		int rows1, rows2;
		rows1 = rows2 = rows;
		if (countInLastRow == 1) {
			rows1++;
		} else if (countInLastRow == 2) {
			rows1++;
			rows2++;
		}

		for (int i = 0; i < crds.length; i++) {
			if (col1.size() < rows1) {
				col1.add(crds[i]);
			} else if (col2.size() < rows2) {
				col2.add(crds[i]);
			} else {
				col3.add(crds[i]);
			}
		}

		return new List[] { col1, col2, col3 };
	}

	/**
	 * Returns three strings, one per column, each line being a text diagram plus its spelling in
	 * parentheses with spaces removed; an empty column yields "".
	 */
	public String[] chordDictionaryColumnsString() {
		List result = new ArrayList();

		List[] columns = chordDictionaryColumns();
		for (int col = 0; col < columns.length; col++) {
			List column = columns[col];
			StringBuffer str = new StringBuffer();

			ChordDiagram.Fingering diagram;
			for (int i = 0; i < column.size(); i++) {
				diagram = (ChordDiagram.Fingering) column.get(i);
				str.append(diagram.toTextDiagram());
				str.append(" (");
				str.append(diagram.spellingString().replace(" ", ""));
				str.append(")");
				if (i < column.size() - 1) {
					str.append(lineSep);
				}
			}

			result.add(str.toString());
		}

		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * Lays out the first fingering of each distinct chord as a five-column table. A row opens at
	 * each multiple of five and closes after every fifth cell. Chords with no fingering take no
	 * cell, and nothing is emitted when the chart has no chords.
	 */
	private void chordDictionaryVisualHTML(StringList outputLines) {
		
		Set chords = distinctChords();
		if (chords.isEmpty()) {
			return;
		}
		
		outputLines.add("<table class=\"chord-dictionary\" cellspacing=\"0\" cellpadding=\"0\" >");
		int numColumns = 5;
		
		int index = 0;
		
		for (Iterator iterator = chords.iterator(); iterator.hasNext();) {
			String chord = (String) iterator.next();
			List fingerings = diagrammer.findvoice(chord);
			if (!fingerings.isEmpty()) {
				ChordDiagram.Fingering diagram = (ChordDiagram.Fingering) fingerings.get(0);
				if (index % numColumns == 0) {
					outputLines.add("<tr>");
				}
				outputLines.add("<td>");
				outputLines.add(diagram.toHTML(true, true));
				outputLines.add("</td>");
				if ((index + 1) % numColumns == 0) {
					outputLines.add("</tr>");
				}
				index++;
			}
		}

		// A row left open is filled with empty cells and closed.
		while (index % numColumns != 0) {
			outputLines.add("<td></td>");
			index++;
			if (index % numColumns == 0) {
				outputLines.add("</tr>");
			}
		}
		
		outputLines.add("</table><!-- chord-dictionary -->");
	}

	/**
	 * Spaces become &nbsp; and line breaks gain <br /> so the text diagrams keep their shape. The
	 * columns are written left, right, then centre, so the two floated divs come before the
	 * centred table.
	 */
	private void chordDictionaryHTML(StringList outputLines) {

		outputLines.add("<div class=\"chord-dictionary\">");

		String[] columns = chordDictionaryColumnsString();

		for (int i = 0; i < columns.length; i++) {
			String columnText = columns[i];
			columnText = columnText.replace(" ", "&nbsp;").replace(lineSep, "<br />" + lineSep);
			columns[i] = columnText;
		}
		outputLines.add("<div style=\"float: left;\">");
		outputLines.add(columns[0]);
		outputLines.add("</div>");

		outputLines.add("<div style=\"float: right;\">");
		outputLines.add(columns[2]);
		outputLines.add("</div>");

		outputLines.add("<table align=\"center\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
		outputLines.add(columns[1]);
		outputLines.add("</td></tr></table>");

		outputLines.add("</div><!-- chord-dictionary -->");

	}

	/**
	 * For a chord with known fingerings, wraps it in a span whose mouse-over calls Tip, from the
	 * wz_tooltip.js script that bodyTag includes, with up to five diagrams and the spelling of the
	 * first. Double quotes become \' so the markup fits in a single-quoted script string inside
	 * the double-quoted attribute. Unknown words only get &nbsp; conversion. On an exception the
	 * word is returned as it stood at that point.
	 */
	private String chordHTML(String word) {
		String temp;

		try {
			List fingerings = diagrammer.findvoice(word.trim());
			if (!fingerings.isEmpty()) {
				String leadingSpace = Util.leadingWhitespace(word);
				String trailingSpace = Util.trailingWhitespace(word);
				word = word.trim();
				String diagrams = "<div>";
				for (int i = 0; i < fingerings.size(); i++) {
					diagrams += ((ChordDiagram.Fingering) fingerings.get(i)).toHTML();
					// Breaking after index 4 caps the tooltip at five diagrams.
					if (i == 4) {
						break;
					}
				}
				diagrams += "</div>";

				// Spelling tag with separate div
				diagrams += "<div style=\"clear: both;\">";
				diagrams += "&nbsp;&nbsp;&nbsp;Spelling:&nbsp;&nbsp;&nbsp;";
				diagrams += ((ChordDiagram.Fingering) fingerings.get(0)).spellingString();
				diagrams += "</div>";

				String title = "<div align=\"center\">" + word + "</div>";
				title = title.replace("\"", "\\'");
				temp = "<span class=\"chord\" onmouseover=\"Tip('" + diagrams.replace("\"", "\\'") +
						"', ABOVE, true, TITLE, '" + title + "', OFFSETY, 20, CENTERMOUSE, true, " +
						"BORDERCOLOR, '#000000', FONTCOLOR, '#000000')\">" +
						word +
						"</span>";
				// Whitespace stays outside the span as &nbsp; so the hover target is only the
				// chord and the columns still line up.
				word = prepLine(leadingSpace) + temp + prepLine(trailingSpace);
			} else {
				word = prepLine(word);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}

	/**
	 * Closes the body opened by bodyTag in htmlHeader.
	 */
	public static void htmlFooter(StringList outputLines) {
		outputLines.add("</body>");
		outputLines.add("</html>");
	}

	/**
	 * Writes an XHTML Strict prologue and a loaded() function that prints and closes the window
	 * after 100 ms; only the print body tag calls it. Output to a file links chordCharts.css or
	 * lyrics.css from the working directory, adding no link if the URL cannot be formed. Otherwise
	 * the given style sheet is inlined.
	 */
	public static void htmlHeader(boolean isChordChart, boolean toFile, StyleSheet styleSheet, boolean print,
			String title, StringList outputLines, Margins margins) {
		outputLines.add("<!DOCTYPE html ");
		outputLines.add("     PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" ");
		outputLines.add("     \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		outputLines.add("");
		outputLines.add("<html ");
		outputLines.add("   xmlns=\"http://www.w3.org/1999/xhtml\" ");
		outputLines.add("   xml:lang=\"en\" lang=\"en\"> ");
		outputLines.add("<head>");
		outputLines.add("<script type=\"text/javascript\">");
		outputLines.add("function loaded() {");
		outputLines.add("  setTimeout(function () {");
		outputLines.add("    window.print();");
		outputLines.add("    window.close();");
		outputLines.add("  }, 100);");
		outputLines.add("}");
		outputLines.add("</script>");

		if (toFile) {
			try {
				String cssFileName;

				if (isChordChart) {
					cssFileName = "chordCharts.css";
				} else {
					cssFileName = "lyrics.css";
				}

				String rootAppDir = System.getProperty("user.dir") + System.getProperty("file.separator");
				File stylesheet = new File(rootAppDir + cssFileName);
				URL url = stylesheet.toURL();

				outputLines.add("<link rel=\"stylesheet\" href=\"" + url.toString() + "\" />");
			} catch (MalformedURLException e) {
			}

		} else if (styleSheet != null) {
			outputLines.add("<style type=\"text/css\">");
			outputLines.add(styleSheet.toString());
			outputLines.add("");

			// Add rule for <hr> tag
			outputLines.add("hr {");
			outputLines.add("\tclear: both;");
			outputLines.add("\tmargin-bottom: 0.5in");
			outputLines.add("}");

			// Add margins and prevent <hr> from being displayed
			if (print && margins != null) {
				if (Util.isMacOS()) {
					outputLines.add("");
					outputLines.add("@media print {");
					outputLines.add("\t.song {");
					outputLines.add("\t\tmargin: " +
							String.format(
									"%.2fin %.2fin %.2fin %.2fin;", new Double(
											Math.max(margins.getTopMargin() - 0.3, 0.0)),
									new Double(Math.max(margins.getRightMargin() - 0.3, 0.0)),
									new Double(Math.max(margins.getBottomMargin() - 0.3, 0.0)),
									new Double(Math.max(margins.getLeftMargin() - 0.3, 0.0))));
					outputLines.add("");
					outputLines.add("\t}");
					outputLines.add("\thr {");
					outputLines.add("\t\tdisplay: none;");
					outputLines.add("\t}");
					outputLines.add("}");
				}
			}

			outputLines.add("</style>");
		}

		outputLines.add("<title> " + title + " </title>");
		outputLines.add("</head>");
		outputLines.add("");
		outputLines.add(bodyTag(print));

	}

	public StringList lyricsToHTML(boolean toFile, StyleSheet styleSheet, Margins margins, boolean useCustomOrder, boolean usePlaceHolders,
			String footer) {
		// Same as the full overload with print off.
		return lyricsToHTML(toFile, styleSheet, margins, useCustomOrder, usePlaceHolders, footer, false);
	}
	
	public StringList lyricsToHTML(boolean toFile, StyleSheet styleSheet, Margins margins, boolean useCustomOrder, boolean usePlaceHolders,
			String footer, boolean print) {

		StringList outputLines = new StringList(200);

		htmlHeader(false, toFile, styleSheet, print, Util.escapeHTML(getTitle()), outputLines, margins);
		lyricsHTMLContent(styleSheet, margins, useCustomOrder, usePlaceHolders, footer, outputLines);
		htmlFooter(outputLines);

		return outputLines;
	}

	/**
	 * Renders lyrics only, in saved or custom order, with optional placeholders. Each paragraph is
	 * formatted to the usable width and wrapped in a paragraph that avoids page breaks inside it.
	 * margins must be non-null because it is read for every paragraph.
	 */
	public void lyricsHTMLContent(StyleSheet styleSheet, Margins margins, boolean useCustomOrder,
			boolean usePlaceHolders, String footer, StringList outputLines) {
		outputLines.add("<div class=\"song\">");
		
		String title = Util.escapeHTML(getTitle());
		outputLines.add(titleTagHTML + title + " </div>");

		if (_containsAuthor && getAuthor().length() > 0) {
			String author = Util.escapeHTML(getAuthor());
			outputLines.add(authorTagHTML + author + " </div>");
		}

		outputLines.add(lyricsTagHTML);

		String[] paragraphs = getProcessedParagraphs(true, useCustomOrder, usePlaceHolders);
		paragraphs = Util.escapeHTML(paragraphs);

		for (int i = 0; i < paragraphs.length; i++) {
			// With 1.0in left and right margins, the width passed on is 8.35 - 1.0 - 1.0 = 6.35.
			double leftMargin = margins.getLeftMargin();
			double rightMargin = margins.getRightMargin();
			// Usable text width in inches, less the side margins.
			double width = 8.35 - leftMargin - rightMargin;

			String para = paragraphs[i];
			para = CCWUtil.formatParagraph(para, styleSheet, lyricsTagCSS, width);
			StringList lines = new StringList(para);

			outputLines.add("<p style=\"page-break-inside: avoid;\">");

			for (int j = 0; j < lines.count(); j++) {
				outputLines.add(lines.lineAt(j) + "\t\t<br/>");
			}

			outputLines.add("</p>");
		}

		outputLines.add("</div>");

		/* Add footer */
		if (_copyright.length() > 0) {
			footer = _copyright + "  " + footer;
		}

		if (footer.length() > 0) {
			footer = Util.escapeHTML(footer);
			outputLines.add(footerTagHTML + footer + "</div>");
		}

		outputLines.add("");

		// Closes the song div opened at the start.
		outputLines.add("</div>");
	}

	/**
	 * Print mode adds onload so the page prints itself via loaded(). The tooltip script path
	 * relies on appDataDir, which only the constructor sets.
	 */
	public static String bodyTag(boolean print) {
		String result;

		if (!print) {
			result = "<body>";
		} else {
			result = "<body onload=\"loaded();\">";
		}

		result += "\n<script type=\"text/javascript\" src=\"" +
				Util.toURL("file://" + appDataDir + "wz_tooltip.js") +
				"\"></script>";

		return result;
	}

	/**
	 * Cuts the chord line into cells, each starting at a chord token and running to the next. The
	 * lyric line is cut at the same offsets. For "G    C" over "Hello world", cell 0 is "G    "
	 * over "Hello" and cell 1 starts at offset 5. Leading spaces on the chord line produce an
	 * empty first token, so they become their own cell.
	 */
	public static String[][] chordLyricSet(String line, String lyricsLine) {
		int start = 0;
		String[] chords = line.split("\\s+");
		String[] lyricsParts = new String[chords.length];

		for (int wordIdx = 0; wordIdx < chords.length; wordIdx++) {
			if (wordIdx < chords.length - 1) {
				String nextWord = chords[wordIdx + 1];
				// Searching after the current token keeps a repeated chord name, as in "G G", from
				// matching its own position.
				int end = line.indexOf(nextWord, start + chords[wordIdx].length());
				chords[wordIdx] = line.substring(start, end);
				lyricsParts[wordIdx] = Util.substringSafe(lyricsLine, start, end);
				start = end;
			} else {
				chords[wordIdx] = line.substring(start);
				lyricsParts[wordIdx] = Util.substringSafe(lyricsLine, start, -1);
			}

			// chord looks like a tag. Make it appear in its own table cell
			if (chords[wordIdx].trim().length() > 0 && lyricsParts[wordIdx].trim().length() == 0) {
				chords[wordIdx] = Util.multiplySpaces(chords[wordIdx], 2.0);
			}
		}

		return new String[][] { chords, lyricsParts };
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public ChordChartInfo getInfo() {
		return _info;
	}

	// absoluteLineNum corresponds to line number as specified by captions
	// in the UI: in other words, it includes the lines in a chord chart for
	// the song title, author, etc., whereas ChordChartInfo's notion of a
	// line number does not include them.
	private int absoluteLineNum(int inputLinesLineNum) {
		int result = inputLinesLineNum;
		if (getAuthor().length() > 0) {
			result++;
		}
		if (_hasLeadingBlankLine) {
			result++;
		}

		result++; // for the title line

		return result;
	}

	public int lineNumInFile(String[] paragraphs, int paraNum, int relativeLineNum) {
		int result = 0;

		for (int i = 0; i < paragraphs.length && i != paraNum; i++) {
			result += Util.lineCount(paragraphs[i]) + 1; // 1 for the blank
			// line between
			// paragraphs
		}

		result += relativeLineNum;
		return result;
	}

	/**
	 * Every key is shifted down by the same amount into a new map, which replaces the old one;
	 * keys can reach zero or below, and a count of zero or less leaves the map untouched.
	 */
	private void adjustAnnotations(int numLinesRemoved) {
		if (numLinesRemoved > 0) {
			Map adjusted = new HashMap();
			Map annotations = getInfo().getAnnotations();
			Iterator iter = annotations.keySet().iterator();
			while (iter.hasNext()) {
				Integer element = (Integer) iter.next();
				int newLineNum = element.intValue() - numLinesRemoved;
				adjusted.put(new Integer(newLineNum), annotations.get(element));
			}
			getInfo().setAnnotations(adjusted);
		}
	}

	/**
	 * Checks seriousChordMatcher against sample chord spellings and chordCount on a two-chord
	 * line, printing a stack trace at the first mismatch.
	 */
	public static void main(String args[]) {

		try {
			if (!seriousChordMatcher.reset("A").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Ab").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Am").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Abm7").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Asus4").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Abm7sus4").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("A/C#").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Abm7sus4/C#").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("Abmaj7/C#").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("A2/C#").matches()) {
				throw new Exception("Match failed");
			}
			if (!seriousChordMatcher.reset("F#m7b5").matches()) {
				throw new Exception("Match failed");
			}

			if (chordCount("Abm7sus4   F#m7b5") != 2) {
				throw new Exception("Match failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses every chord token in order, repeats included, with the first fingering of each rendered
	 * for the current capo; chords without a fingering are skipped.
	 */
	public String jfugueSong() {
		String result = "";
		List chords = allChords();
		for (int i = 0; i < chords.size(); i++) {
			List fingerings = diagrammer.findvoice((String) chords.get(i));
			if (!fingerings.isEmpty()) { // There is a known way of playing this
				ChordDiagram.Fingering f = (ChordDiagram.Fingering) fingerings.get(0);
				result += f.jfugueString(getCapo());
			}
		}
		return result;
	}

	/**
	 * Same scan as distinctChords, but keeps duplicates in order of appearance; empty tokens from
	 * repeated spaces never match the chord pattern.
	 */
	public List allChords() {
		List chords = new ArrayList();

		for (int i = 0; i < inputLines.count(); i++) {

			if (isChordLine(inputLines.lineAt(i), i)) {
				String[] tokens = inputLines.lineAt(i).split("\\s");
				for (int j = 0; j < tokens.length; j++) {
					if (seriousChordMatcher.reset(tokens[j]).matches()) {
						chords.add(tokens[j]);
					}
				}
			}
		}
		return chords;
	}

	public Set distinctChords() {
		// A LinkedHashSet drops repeats while keeping first-appearance order, which the chord
		// dictionaries follow.
		Set chords = new LinkedHashSet();

		for (int i = 0; i < inputLines.count(); i++) {

			if (isChordLine(inputLines.lineAt(i), i)) {
				String[] tokens = inputLines.lineAt(i).split("\\s");
				for (int j = 0; j < tokens.length; j++) {
					if (seriousChordMatcher.reset(tokens[j]).matches()) {
						chords.add(tokens[j]);
					}
				}
			}
		}
		return chords;
	}

	/**
	 * Takes effect on later setText and getLyrics calls; the title and lines already parsed keep
	 * their capitalisation.
	 */
	public void setAutoCapitalize(boolean autoCapitalize) {
		_autoCapitalize = autoCapitalize;
	}

	public boolean getAutoCapitalize() {
		return _autoCapitalize;
	}
}
