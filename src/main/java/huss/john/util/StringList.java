package huss.john.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Vector;

/**
 * StringList represents a list of strings with a simple API that avoids
 * casts, including toString, clone and a copy constructor.
 */
public class StringList extends ObjectEx{
	/** 
	 * The list that holds the strings.  A vector lets you add or remove items 
	 * without having to re-create the array. 
	 */
	private Vector list;
	public static final String lineSep = System.getProperty("line.separator");
	
	/** Creates an empty list. */
	public StringList() {
		list = new Vector(100);
	}
	
	public StringList(int capacity) {
		list = new Vector(capacity);
	}
	
	/** 
	 * Creates a string list from anything implementing Collection.
	 */
	public StringList(Collection strings) {
		list = new Vector(strings);
	}
	
	public static String[] getParagraphs(String notesText) {
		// Paragraphs are split on two consecutive OS line separators. The separator is used as a
		// regex, which works because it contains no metacharacters.
		return notesText.split(lineSep + lineSep);
	}
	
	/** 
	 * Creates a string list from a given string.
	 * The string is split into lines on the OS line separator.
	 */
	public StringList(String s) {
		// The string is split on the exact OS separator. A trailing separator produces a final
		// empty line, and an empty string produces one empty line. For example, "a" + sep + "b" +
		// sep gives "a", "b", "".
		this.list = new Vector(100);
		int start = 0;
		int lineBreak = s.indexOf(lineSep);
		while (lineBreak != -1) {
			this.add(s.substring(start, lineBreak));
			start = lineBreak + lineSep.length();
			lineBreak = s.indexOf(lineSep, start);
		}
		this.add(s.substring(start));		
	}
	
	/** Copy constructor. */
	public StringList(StringList stringList) {
		list = new Vector(100);
		for (int i = 0; i < stringList.count(); i++) {
			list.add(stringList.lineAt(i));
		}
	}
	
	public Object clone() {	
		// The new list holds the same String references in a separate Vector.
		return new StringList(this);		
	}
	
	/** Adds a string to the list. */
	public StringList add(String str) {		
		list.add(str);
		// Return a StringList so that this command can be chained
		return this;
	}
	
	public int count() {
		return list.size();
	}
	
	public StringList remove(String str) {
		list.removeElement(str);
		return this;
	}

	public void removeLineAt(int i) {
		list.removeElementAt(i);
	}

	public void insertLineAt(String s, int i) {
		list.insertElementAt(s, i);
	}

	public void clear() {
		list.clear();
	}
	
	public String lineAt(int position) {
		return (String) list.elementAt(position);
	}
	
	public void setLineAt(int position, String value) {
		list.setElementAt(value, position);			
	}
	
	/** Loads the string list from the given file. */
	public void loadFromFile(String filename) throws FileNotFoundException,IOException {
		// Open the input file
		BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
		
		list.clear();

		// Now read all of the lines		
		String line;
		// readLine accepts \n, \r or \r\n whatever the OS, and drops the separators.
		try {
			while ((line = input.readLine()) != null) {
				list.add(line);
			}
		} finally {
			input.close();
		}
	}

	/** Saves the string list to the given file. */
	public void saveToFile(String filename) throws IOException {
		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
		try {
			for (int i = 0; i < list.size(); i++) {
				output.write((String) list.elementAt(i));
				// Every line, including the last, is followed by the OS separator, so loading the
				// file back gives the same lines.
				output.newLine();
			}
		} finally {
			output.close();
		}
	}
	
	/** Returns the contents as a string.  Lines are separated by OS newlines. */	    
	public String toString() {
		StringBuffer result = new StringBuffer(1000);
		for (int i = 0; i < count(); i++) {
			result.append(lineAt(i));
			// No separator follows the last line, so toString is the inverse of the String
			// constructor.
			if (i != count() - 1) {
				result.append(lineSep);
			}
		}
		return result.toString();
	}

	/** Returns the contents as an array of strings. */
	public String[] toArray() {
		String[] result = new String[count()];
		for (int i = 0; i < count(); i++) {
			result[i] = lineAt(i);	
		}
		return result;
	}

	/* Removes blank lines at the start of the string list and returns the 
	 * number of blank lines removed.
	 */
	public int removeLeadingBlankLines() {
		int numBlankLines = 0;
		for (int i = 0; i < count(); i++) {
			if (lineAt(i).trim().length() == 0) {
				numBlankLines++;
			}
			else {
				break;
			}
		}
		// Index 0 is removed each time because the remaining lines shift down.
		for (int j = 0; j < numBlankLines; j++) {
			removeLineAt(0);
		}
		return numBlankLines;
	}
	
	/* Removes blank lines at the end of the string list */
	public void removeTrailingBlankLines() {
		int filledUntil = count() - 1;
		// The loop stops at index 1, so the first line is kept even if blank. A list of only blank
		// lines keeps one.
		for (int i = count() - 1; i > 0; i--) {
			if (lineAt(i).trim().length() == 0) {
				filledUntil--;
			}
			else {
				break;
			}
		}
		// Removes every line after filledUntil, working from the end.
		for (int j = count() - 1; j > filledUntil; j--) {
			removeLineAt(count() - 1);
		}
	}
}
