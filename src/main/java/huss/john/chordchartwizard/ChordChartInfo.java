/*
 * Stores a song's descriptive info as string properties, with one metadata file per chart, and
 * tests it against search criteria. Every setter goes through setValue, which keeps only non-empty
 * values and tracks whether anything changed. List values are stored as comma-joined text and map
 * values as sorted map text. loadMetadata or setFilename must run before saveMetadata, because the
 * file name decides where the info is written. The same class holds search criteria, and matches
 * compares a criteria object against a song's info.
 */
package huss.john.chordchartwizard;

import huss.john.util.ObjectEx;
import huss.john.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The song info kept apart from the chord chart text: key, time signature, tempo, speed, musical
 * style, relation to God, verses, themes, the section labels and order, and the C/L line marks.
 * The values live in a Properties object that is saved in metadataDir as one file per chart,
 * named after the chart file.
 */
public class ChordChartInfo extends ObjectEx {

	/** The metadata folder. ChordChart sets it before loading. */
	public static String metadataDir;

	// The blank first entry of each list stands for "not set", so a song without a value shows an
	// empty combo.
	public static final String[] speeds = { "", "Slow", "Medium", "Fast" };
	public static final String[] relations = { "", "To God", "About God", "From God", "To Each Other" };
	public static final String[] timeSignatures = { "", "2/4", "3/4", "4/4", "6/8", "12/8" };

	/** Section names. The first is the default label, and labels starting with "Ignore" are left out. */
	public static final String[] tags = { "Verse", "Chorus", "Pre-Chorus", "Bridge", "Ignore" };
	/** The short form of each tag, used in the arrangement text. */
	public static final String[] shortTags = { "V", "C", "PC", "B", "I" };

	/**
	 * Holds only non-empty values: setValue removes a key instead of storing "", and getValue
	 * reads a missing key as "".
	 */
	private Properties _data = new Properties();
	/**
	 * The chart file whose last name part picks the metadata file.
	 */
	private String _filename = "";
	/**
	 * Set by setValue on any real change; cleared by loadMetadata and by a successful
	 * saveMetadata.
	 */
	private boolean _modified = false;

	/**
	 * An empty value removes the entry. Only a value that differs from the stored one marks the
	 * info as modified.
	 */
	private void setValue(String name, String value) {
		// Because a missing entry reads as "", setting "" on an unset value, or setting the same
		// text again, returns here and leaves the modified flag alone.
		if (value.equals(getValue(name))) {
			return;
		}
		if (value.length() == 0) {
			_data.remove(name);
		} else {
			_data.setProperty(name, value);
		}
		_modified = true;
	}

	private String getValue(String name) {
		return _data.getProperty(name, "");
	}

	public String getKey() {
		return getValue("Key");
	}

	public void setKey(String key) {
		setValue("Key", key);
	}

	public String getTimeSignature() {
		return getValue("TimeSignature");
	}

	public void setTimeSignature(String timeSignature) {
		setValue("TimeSignature", timeSignature);
	}

	public String getTempo() {
		return getValue("Tempo");
	}

	public void setTempo(String tempo) {
		setValue("Tempo", tempo);
	}

	public String getSpeed() {
		return getValue("Speed");
	}

	public void setSpeed(String speed) {
		setValue("Speed", speed);
	}

	/** The musical style. */
	public String getType() {
		return getValue("Type");
	}

	public void setType(String type) {
		setValue("Type", type);
	}

	public String getRelation() {
		return getValue("Relation");
	}

	public void setRelation(String relation) {
		setValue("Relation", relation);
	}

	/** Verse references separated by ";". */
	public String getVerses() {
		return getValue("Verses");
	}

	public void setVerses(String verses) {
		setValue("Verses", verses);
	}

	/** Returns null when there are no themes. */
	public String[] getThemes() {
		return Util.parseCSV(_data.getProperty("Themes"));
	}

	/** An empty array means no themes. */
	public void setThemes(String[] themes) {
		setValue("Themes", Util.join(themes, ",", true));
	}

	/** Search words; only a search criteria object has them. */
	public String getKeywords() {
		return getValue("Keywords");
	}

	public void setKeywords(String keywords) {
		setValue("Keywords", keywords);
	}

	/** Line number (Integer) to "C" for a chord line or "L" for a lyrics line. */
	public Map getAnnotations() {
		return Util.parseMap(_data.getProperty("Annotations"));
	}

	/**
	 * An empty map removes the entry; otherwise the map's toString is stored, such as {1=C, 4=L},
	 * and that is the text getAnnotations passes to Util.parseMap.
	 */
	public void setAnnotations(Map annotations) {
		// Sorted, so equal maps give equal text.
		setValue("Annotations", annotations.isEmpty() ? "" : new TreeMap(annotations).toString());
	}

	/** Returns the saved labels, or an empty array when none are saved. */
	public String[] _getParagraphLabels() {
		String[] result = Util.parseCSV(_data.getProperty("ParagraphLabels"));
		// A missing property makes parseCSV return null, which is mapped to an empty array here.
		if (result == null) {
			return new String[0];
		}
		return result;
	}

	/** null clears the saved labels. */
	public void setParagraphLabels(String[] labels) {
		// The labels are joined with commas the same way as the themes.
		setValue("ParagraphLabels", labels == null ? "" : Util.join(labels, ",", true));
	}

	/** Every paragraph gets the first tag. */
	public String[] defaultParagraphLabels(int count) {
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = tags[0];
		}
		return result;
	}

	/** null clears the saved order. */
	public void setParagraphOrder(int[] order) {
		// Builds the comma list by hand: {0, 2, 1, 2} becomes "0,2,1,2". An empty array gives ""
		// and so removes the entry, as null does.
		String value = "";
		if (order != null) {
			for (int i = 0; i < order.length; i++) {
				if (i > 0) {
					value += ",";
				}
				value += order[i];
			}
		}
		setValue("ParagraphOrder", value);
	}

	/** Each paragraph once, in sequence. */
	public int[] defaultParagraphOrder(int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = i;
		}
		return result;
	}

	/**
	 * The saved order is returned only when useCustomOrder is set and every index in it names one
	 * of the count paragraphs. Otherwise the default order is returned.
	 */
	public int[] _getParagraphOrder(int count, boolean useCustomOrder) {
		String value = getValue("ParagraphOrder");
		if (!useCustomOrder || value.length() == 0) {
			return defaultParagraphOrder(count);
		}
		// Each entry must be an integer, since Integer.parseInt throws NumberFormatException
		// otherwise.
		String[] items = value.split(",");
		int[] order = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			order[i] = Integer.parseInt(items[i]);
		}
		// Only the range is checked, so repeats and left-out paragraphs are allowed: with count 3,
		// "0,2,1,2" is kept while "0,3" falls back to {0, 1, 2}.
		if (Util.min(order) < 0 || Util.max(order) >= count) {
			return defaultParagraphOrder(count);
		}
		return order;
	}

	public void setFilename(String filename) {
		_filename = filename;
	}

	/** The metadata file of a chart: its file name plus ".properties", in metadataDir. */
	private String metadataFilename() {
		// metadataDir is joined by plain concatenation, so it must end with a path separator. Only
		// the chart's last name part is used, so charts with the same name in different folders
		// share one file.
		return metadataDir + new File(_filename).getName() + ".properties";
	}

	/**
	 * Replaces all values with the ones saved for chartFile. A chart without a file name, or one
	 * with no saved metadata, gets empty info. A read error is printed and leaves the info empty.
	 */
	public void loadMetadata(String chartFile) {
		// Everything is reset first, so values from the previous chart never carry over, even when
		// nothing is loaded.
		_filename = chartFile;
		_data = new Properties();
		_modified = false;

		File file = new File(metadataFilename());
		if (chartFile.length() == 0 || !file.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				_data.load(in);
			} finally {
				// The stream is closed in finally, so a failed load does not leave the file open.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the values for the current file name. The metadata folder must exist. */
	public void saveMetadata() throws IOException {
		FileOutputStream out = new FileOutputStream(metadataFilename());
		try {
			_data.store(out, "Song info for " + new File(_filename).getName());
		} finally {
			out.close();
		}
		// Reached only when store and close succeed, so a failed save leaves the info marked as
		// modified.
		_modified = false;
	}

	/** True when a value changed since the last load or save. */
	public boolean isModified() {
		return _modified;
	}

	/** The values are copied, so changing the clone leaves this info alone. */
	public Object clone() {
		ChordChartInfo clone = (ChordChartInfo) super.clone();
		clone._data = Util.deepCopy(_data);
		return clone;
	}

	/**
	 * The search test: this info holds the criteria and other a song's info. Every value filled in
	 * here must be found in other: key, time signature, tempo, speed, style and relation equal,
	 * ignoring case; each verse reference contained in other's verses, ignoring case; each theme
	 * among other's themes. Keywords are not tested here; the caller looks for them in the song
	 * text.
	 */
	public boolean matches(ChordChartInfo other) {
		// A criterion left blank is skipped, so criteria with nothing filled in match every song.
		String[] names = { "Key", "TimeSignature", "Tempo", "Speed", "Type", "Relation" };
		for (int i = 0; i < names.length; i++) {
			String value = getValue(names[i]);
			if (value.length() > 0 && !value.equalsIgnoreCase(other.getValue(names[i]))) {
				return false;
			}
		}

		// An empty criteria string splits into one empty entry, which the length test skips.
		// Verses match as substrings: "ps 23" is found in "Ps 23:1-6; John 3:16".
		String[] verses = getVerses().split(";");
		String otherVerses = other.getVerses().toLowerCase();
		for (int i = 0; i < verses.length; i++) {
			String verse = verses[i].trim().toLowerCase();
			if (verse.length() > 0 && otherVerses.indexOf(verse) == -1) {
				return false;
			}
		}

		String[] themes = getThemes();
		if (themes != null) {
			String[] otherThemes = other.getThemes();
			for (int i = 0; i < themes.length; i++) {
				// Each theme must be found by Util.find among the song's themes, and a song with
				// no themes fails any theme criterion.
				if (otherThemes == null || Util.find(themes[i], otherThemes) == -1) {
					return false;
				}
			}
		}
		return true;
	}
}
