package huss.john.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Util
{
	public static final String lineSep = System.getProperty("line.separator");
	public static final String fileSep = System.getProperty("file.separator");

	/**
	 * Determines if the OS is Linux or not.
	 * 
	 * @return true if the OS is Linux.
	 */
	static public boolean isLinux()
	{
		//return true if the OS is Linux
		if (System.getProperty("os.name").toUpperCase().indexOf("LINUX") != -1)
			return true;
		return false;
	}

	/**
	 * Determines if the OS is Mac OS or not.
	 * 
	 * @return true if the OS is Mac.
	 */
	static public boolean isMacOS()
	{
		//return true if the OS is Mac
		if (System.getProperty("os.name").toUpperCase().indexOf("MAC") != -1)
			return true;
		return false;
	}

	/**
	 * Determines if the OS is Windows or not.
	 * 
	 * @return true if the OS is Windows.
	 */
	static public boolean isWindows()
	{
		//return true if the OS is Windows
		if (System.getProperty("os.name").indexOf("Windows") != -1)
			return true;
		return false;
	}

	/** The basic HTML color names, matching the RGB values in colorValues */
	public static String[] colorStrings = {"Black", "White", "Silver", "Gray", "Maroon", "Red", "Purple", "Fuchsia",
		"Green", "Lime", "Olive", "Yellow", "Navy", "Blue", "Teal", "Aqua"};
	/** The RGB values of the colors named in colorStrings */
	public static Integer[] colorValues = {new Integer(0x000000), new Integer(0xFFFFFF), new Integer(0xC0C0C0),
		new Integer(0x808080), new Integer(0x800000), new Integer(0xFF0000), new Integer(0x800080),
		new Integer(0xFF00FF), new Integer(0x008000), new Integer(0x00FF00), new Integer(0x808000), new Integer(0xFFFF00),
		new Integer(0x000080), new Integer(0x0000FF), new Integer(0x008080), new Integer(0x00FFFF)};
	
	/**
	 * If filename looks like "file.ext" this function returns "ext".
	 * 
	 * @param filename
	 *            When this parameter looks like "[path]filename.[ext]" this
	 *            function returns "[ext]".
	 * @return The file extension. If there is no extension, or it is longer
	 *         than four characters, an empty string is returned.
	 */
	public static String fileExt( String filename)
	{
		int dot = filename.lastIndexOf('.');
		// Extensions longer than four characters count as none. For example, "a.txt" gives "txt"
		// but "notes.backup" gives "".
		if ((dot != -1) && (filename.substring(dot + 1).length() <= 4))
			return filename.substring(dot + 1);
		else
			return "";
	}

	/**
	 * This function adds an extension to a filename if it lacks the extension
	 * already.
	 * 
	 * @param filename
	 * 	      Can be a full path name or just a file name.
	 * @param extAndDot
	 * 		  The extension and leading dot, for example ".txt"
	 * @return The new filename.
	 */
	public static String addExt( String filename, String extAndDot)
	{
		// The comparison is case-sensitive, so "A.TXT" with ".txt" becomes "A.TXT.txt".
		if (filename.endsWith(extAndDot)) // already ends in ext so leave the
			// name unchanged
			return filename;
		else
			// add the ext
			return filename + extAndDot;
	}

	/**
	 * If filename looks like <path>/filename.ext or c:\path\filename.ext then
	 * "<path>/filename" or "c:\path\filename" is returned.
	 * 
	 * @param filename
	 *            The filename to get everything but the extension from.
	 * @return All characters except the extension of the filename.
	 */
	public static String filenameAndPathMinusExt( String filename)
	{
		int dot = filename.lastIndexOf('.');
		if (dot != -1)
			return filename.substring(0, dot);
		return filename;
	}

	/**
	 * Construct a new filename with a new extension.
	 * 
	 * @param filename
	 *            The filename to modify with a new extension.
	 * @param extWithDot
	 *            The new extension, like ".txt", that will replace the old
	 *            extension.
	 * @return The new filename.
	 */
	public static String changeExt(String filename, String extWithDot)
	{
		return filenameAndPathMinusExt(filename) + extWithDot;
	}

	/**
	 * Creates a temp file with the given extension that is deleted on exit.
	 * 
	 * @param ext
	 *            The extension of the temp file.
	 * @return The path of the temp file, or "temp" if it could not be created.
	 */
	public static String makeTempFile( String ext)
	{
		String newFilename = "temp";

		try
		{
			// createTempFile needs a prefix of at least three characters, which "temp" meets.
			File temp = File.createTempFile(new File(newFilename).getName(), ext);
			temp.deleteOnExit();
			newFilename = temp.getPath();
		}
		catch (IOException e)
		{
			System.out.println("Error creating temp file.  " + e.getMessage());
		}
		// On failure the bare name "temp" is returned, not a real path.
		return newFilename;
	}

	public static String makeTempFolder()
	{
		//get a temp file name
		String name = makeTempFile("");
		//delete the temp file
		new File(name).delete();
		//create a folder from the whole name
		name += fileSep;
		new File(name).mkdirs();
		return name;
	}

	/**
	 * Converts an HTML file to a text/plain version and returns it as a
	 * single string.
	 * 
	 * @param filename
	 *            HTML file to convert.
	 * @return The converted file as a single string.
	 * @throws Exception
	 *             If the file cannot be loaded.
	 */
	static public String convertHTMLToTxt( String filename) throws Exception
	{
		StringList lines = new StringList();
		lines.loadFromFile(filename);
		return convertHTMLToTxt(lines).toString();
	}

	/**
	 * Converts an HTML file to a text/plain version.
	 * 
	 * @param inputLines
	 *            A StringList containing the inpute lines.
	 * @return a StringList containing the output text.
	 */
	static public StringList convertHTMLToTxt(StringList inputLines)
	{
		StringList outputLines = new StringList();
		// The tag state carries across lines, so a tag that spans several lines is skipped
		// entirely.
		boolean tag = false;

		//for lines that contain a <br/> transform that line to more lines
		for (int i = 0; i < inputLines.count(); i++)
		{
			String line = inputLines.lineAt(i);
			line = line.replaceAll("<br>", "\n");
			line = line.replaceAll("<br />", "\n");
			//replace entities like non-breaking space.
			line = line.replaceAll("&nbsp;", " ");
			// inputLines is changed in place, so the caller's list comes back with its breaks and
			// entities already replaced.
			inputLines.setLineAt(i, line);
		}

		for (int i = 0; i < inputLines.count(); i++)
		{
			String line = inputLines.lineAt(i);
			String temp = new String();
			for (int j = 0; j < line.length(); j++)
			{
				if (line.charAt(j) == '<')
					tag = true;
				else if (tag && (line.charAt(j) == '>'))
					tag = false;
				else
					//copy non-tag chars to the output string
					if (!tag && ((line.charAt(j) > 31) && (line.charAt(j) < 126) || line.charAt(j) == '\n'))
						//if this char is outside a tag and is a printable ascii char or a <br> then copy it.
						temp += line.charAt(j);
			}//end for each char in the line
			temp = temp.trim();
			outputLines.add(temp);
		}//end for each line
		return outputLines;
	}//end convertHTMLToTxt

	/**
	 * If the passed in character is one of the chars in the string punctuation
	 * then return true.
	 * 
	 * @param toCheck The character to check
	 * @return true if the character is punctuation.
	 */
	static public boolean isPunctuation(char toCheck)
	{
		String punctuationChars = ",.:;!?";
		return punctuationChars.indexOf(toCheck) >= 0;
	}
	
	public static String substringSafe(String s, int start, int end) {
	    if (start >= s.length())
	        return "";
	    if (end >= s.length())
	        end = s.length();
	    // An end of -1 means "to the end of the string". An end past the length is clamped, and a
	    // start at or past the length gives "".
	    if (end != -1)
	        return s.substring(start, end);
	    else
	        return s.substring(start);
	}
	
	/** Removes any leading whitespace */
	public static String ltrim(String str) {
	    String result = new String(str);
	    int i;
	    for (i = 0; i < result.length(); i++)
	        if (!Character.isWhitespace(result.charAt(i)))
	            break;
	    // For an all-whitespace string, i equals the length and substringSafe returns "".
	    return substringSafe(result, i, -1);
	}

	/** Removes any trailing whitespace */
	public static String rtrim(String str) {
	    String result = new String(str);
	    int i;
	    for (i = result.length() - 1; i >= 0; i--)
	        if (!Character.isWhitespace(result.charAt(i)))
	            break;
	    // For an all-whitespace string, i is -1, giving substring(0, 0) = "".
	    return substringSafe(result, 0, i + 1);
	}	

	/** Returns the whitespace found at the beginning of the string */
	public static String leadingWhitespace(String str) {
	    int i;
	    for (i = 0; i < str.length(); i++)
	        if (!Character.isWhitespace(str.charAt(i)))
	            break;
	    return substringSafe(str, 0, i);
	}

	/** Returns the whitespace found at the end of the string */
	public static String trailingWhitespace(String str) {
	    int i;
	    for (i = str.length() - 1; i >= 0; i--)
	        if (!Character.isWhitespace(str.charAt(i)))
	           break;
	    // When every character is whitespace, i is -1 and the whole string is returned.
	    return substringSafe(str, i + 1, -1);
	}
	
	/** Capitalize the first letter in the given text */
	public static String capitalizeFirstLetter(String text)
	{
		for (int i = 0; i < text.length(); i++)
			if (Character.isLetter(text.charAt(i)))
				return text.substring(0, i) + Character.toUpperCase(text.charAt(i)) + text.substring(i + 1);
		//no letters in the string so just return it
		return text;
	}

	/** Make the first letter of all words in text uppercase and the rest of the letters lowercase */
	static public String properCase(String text)
	{
		String[] words = text.split(" ");
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < words.length; i ++)
		{
			// Empty pieces from repeated spaces are skipped, so runs of spaces collapse.
			if (words[i].trim().length() > 0)
			{
				// A word that starts with a letter is capitalized. A word whose second character
				// is the first letter, like "(hello", becomes "(Hello".
				if (words[i].matches("^[a-zA-Z].*"))
				{
					result.append(words[i].substring(0, 1).toUpperCase());
					result.append(words[i].substring(1).toLowerCase());
				}
				else if (words[i].matches("^.[a-zA-Z].*"))
				{
					result.append(words[i].substring(0, 1));
					result.append(words[i].substring(1, 2).toUpperCase());
					result.append(words[i].substring(2).toLowerCase());
				}
				else
					result.append(words[i]);

				if (i < words.length - 1)
					result.append(" ");
			}
		}

		return result.toString();
	}

	/** Returns a string repeated multiplier times */
	public static String repeat(String str, int multiplier) 
	{
		String result="";
		// A multiplier of zero or less returns "".
		for (int i = 0; i<multiplier; i++)
			result += str;
		return result;
	}

	/** Multiplies the number of spaces between words while preserving lines and punctuation */
	public static String multiplySpaces(String line, double multiplier)
	{
		int start = 0, end = 0;
		start=line.indexOf(' ', start);
		while (start != -1)
		{
			//search for a character that is not a space
			for (end = start; end < line.length(); end++)
			{
				if (line.charAt(end) != ' ')
					//already on the next character
					break;
			}
			int numSpaces = end - start;
			// Each run of spaces is rescaled and rounded. For example, "a  b" with 1.5 has 2
			// spaces, becomes round(3.0) = 3, and gains 1 space; with 0.5 it loses 1.
			int newNum = (int)Math.round(numSpaces*multiplier);
			int spacesToAdd = newNum - numSpaces;
			line = line.substring(0, end + Math.min(spacesToAdd, 0)) + Util.repeat(" ", spacesToAdd) + line.substring(end);
			//continue searching at the next character after the last one added
			start = end + spacesToAdd + 1;
			//search for the first space
			start = line.indexOf(' ', start);
		}
		return line;
	}

	/** Returns a count of the number of times aChar appears in str */
	public static int charCount(String str, char aChar)
	{
		int result = 0;
		for (int i = 0; i < str.length(); i++)
			if (str.charAt(i) == aChar)
				result++;
		return result;
	}

	/** Union the supplied string tokens to a single string. If addQuotes is
	* false then do not quote the tokens.
	*/
	public static String join( String[] strings, String separator)
	{
		return join(strings, separator, false);
	}

	public static String join( String[] strings, String separator, boolean addQuotes)
	{
		StringBuffer sb = new StringBuffer();
		for (int x = 0; x < strings.length; x++)
		{
			if (addQuotes)
				sb.append("\"");
			// Double quotes inside each token become single quotes even when addQuotes is false.
			sb.append(strings[x].replaceAll("\"", "'"));
			if (addQuotes)
				sb.append("\"");
			// The separator goes only between tokens, never after the last one.
			if (x < strings.length - 1)
				sb.append(separator);
		}
		return sb.toString();
	}

	/** Split a string and preserve the separators. Each chunk in the result will be a set of
	* non-whitespace characters or a set of whitespace characters. When the result is joined together
	* the result should equal the passed in string.
	*/
	public static String[] splitPreserveSeparators(String str)
	{
		List<String> result = new ArrayList<String>();
		String token = "";
		for (int i = 0; i < str.length(); i++)
		{
			char thisChar = str.charAt(i);
			//append this char to the token
			token += thisChar;
			//if there are more chars
			if (i < str.length() - 1)
			{
				char nextChar = str.charAt(i+1);
				//if this char is whitespace and the next is not
				if (Character.isWhitespace(thisChar) && !Character.isWhitespace(nextChar))
				{
					//add the token to result
					result.add(token);
					//clear the token
					token = "";
				}
				//if this char is not whitespace and the next is
				else if (!Character.isWhitespace(thisChar) && Character.isWhitespace(nextChar))
				{
					//add the token to result
					result.add(token);
					//clear the token
					token = "";
				}
			}
			else
				//add the last token
				result.add(token);
		}
		return result.toArray(new String[result.size()]);
	}

	/** Splits a CSV string into an array */
	public static String[] parseCSV(String csvText)
	{
		if (csvText == null)
			return null;
		// Every field must be wrapped in double quotes, since the split is on "," with the quotes.
		// For example, "a","b" gives [a, b].
		String[] result = csvText.split("\",\"");
		//if there are any elements in the result
		if (result.length > 0 && result[0].length() > 0)
			//remove the leading quote
			result[0] = result[0].substring(1);
		//if the last element is not zero length
		if (result.length > 0 && result[result.length-1].length() > 0)
			//remove the trailing quote
			result[result.length-1] = result[result.length-1].substring(0, result[result.length-1].length() - 1);
		//if there is one element and that element's len is 0
		if (result.length == 1 && result[0].equals(""))
			return null;
		return result;
	}

	/** Returns the run date as a string in the form of yyyy/MM/dd */
	public static String date()
	{
		// Uses the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date());
	}

	/** Returns true if the passed in string is all digits, optionally preceded by a minus sign, else it returns false */
	public static boolean isNumber(String str)
	{
		// There is no plus sign, decimal point or range check.
		return str.matches("-?[0-9]+");
	}

	/** Returns the number of lines in the paragraph */
	public static int lineCount(String paragraph)
	{
		//create a stringlist and let it do the work
		StringList list = new StringList(paragraph);
		return list.count();
	}

	/** If the passed in text is a properly formatted URL then return a nice
	 * looking value of that URL */
	public static String toURL(String text)
	{
		String result = text;
		try
		{
			//then assume that the text is a URL
			result = new URL(text).toString();
		}
		catch (MalformedURLException e)
		{
			System.out.println(e.getMessage());
		}

		return result;
	}

	/** Return the position of the item in the array if its present */
	public static int find(String itemToFind, String[] array)
	{
		boolean found = false;
		int i = -1;

		for (i = 0; i < array.length; i++)
		{
			// Array entries are trimmed and compared case-insensitively, but itemToFind is not
			// trimmed.
			if (array[i].trim().compareToIgnoreCase(itemToFind) == 0)
			{
				found = true;
				break;
			}
		}
		if (found)
			return i;
		return -1;
	}

	/** Return the position of the item in the array if its present */
	public static int find(Integer itemToFind, Integer[] array)
	{
		boolean found = false;
		int i = -1;

		for (i = 0; i < array.length; i++)
		{
			// Entries must be non-null, or equals throws.
			if (array[i].equals(itemToFind))
			{
				found = true;
				break;
			}
		}
		if (found)
			return i;
		return -1;
	}

	/** Get the number of previous occurrences of item in the items array */
	public static int prevItemCount(int[] items, int item, int index)
	{
		//convert the array of ints to a vector
		Vector vec = new Vector();
		for (int i = 0; i < items.length; i++)
			vec.add(new Integer(items[i]));
		return Util.prevItemCount(vec, new Integer(item), index);
	}

	/** Get the number of previous occurrences of item in the items vector */
	public static int prevItemCount(Vector items, Object item, int index)
	{
		// Counts matches at positions before index. For example, [5,3,5,5] with item 5 and index 3
		// finds positions 0 and 2, then stops at 3, giving 2.
		int count = -1;
		int pos = -1;
		do
		{
			count ++;
			pos = items.indexOf(item, pos + 1);
		}
		while ((pos != -1) && (pos < index));
		return count;
	}

	/** Returns true if the item occurs in the strings after the index */
	public static boolean laterItemDup(Vector strings, String item, int index)
	{
		//if this item occurs later in the string
		if (strings.indexOf(item, index + 1) != -1)
			return true;
		else
			return false;
	}

	/** Returns the number of times element appears in the array */
	public static int elementCount(int[] array, int element)
	{
		int result = 0;
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == element)
				result++;
		}
		return result;
	}

	/** Returns the maximum value in the array */
	public static int max(int[] array)
	{
		// An empty array returns Integer.MIN_VALUE.
		int result = Integer.MIN_VALUE;
		for (int i = 0; i < array.length; i++)
		{
			result = Math.max(result, array[i]);
		}
		return result;
	}

	/** Return the minimum value in the array */
	public static int min(int[] array)
	{
		// An empty array returns Integer.MAX_VALUE.
		int result = Integer.MAX_VALUE;
		for (int i = 0; i < array.length; i++)
		{
			result = Math.min(result, array[i]);
		}
		return result;
	}

	/** Return the number of times itemToFind occurs in array */
	public static int count(int[] array, int itemToFind)
	{
		int result = 0;
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == itemToFind)
				result++;
		}
		return result;
	}

	/** Creates a map object from the mapObtainedFromToString. Also
	 *	it converts any int strings to Integers. */
	public static Map parseMap(String mapObtainedFromToString)
	{
		Map map = new HashMap();
		if (mapObtainedFromToString == null || mapObtainedFromToString.length() == 0)
			return map;
		String mapStr = mapObtainedFromToString;
		mapStr = mapStr.replace("{", "");
		mapStr = mapStr.replace("}", "");
		// Expects the form Map.toString produces, such as "{1=x, y=2}", which gives Integer 1
		// mapped to "x" and "y" mapped to Integer 2. Keys or values that contain a comma, '=' or
		// brace do not survive.
		String[] pairs = mapStr.split(",");
		for (int i = 0; i < pairs.length; i++)
		{
			String pair = pairs[i].trim();
			String[] keyValue = pair.split("=");
			//if the split worked
			if (keyValue.length == 2)
			{
				Object key = keyValue[0];
				Object value = keyValue[1];
				//if the key is an integer then convert it so
				if (Util.isNumber((String)key))
					key = new Integer((String)key);
				//if the value is an integer then convert it so
				if (Util.isNumber((String)value))
					value = new Integer((String)value);
				map.put(key, value);
			}

		}
		return map;
	}

	static public Integer convertColorToHex(Color c)
	{
		// The mask drops the alpha byte. Padding keeps six digits, so Color(0,0,255) gives "ff",
		// then "0000FF", then the Integer 255.
		String str = Integer.toHexString(c.getRGB() & 0xFFFFFF);
		return Integer.decode("0x" + "000000".substring(str.length()) + str.toUpperCase());
	}

	static public Color convertHexToColor(String hex)
	{
		String val = hex;
		//prepend with zeros
		val = "000000".substring(val.length()) + val;
		return new Color(
			Integer.decode("0x" + val.substring(0, 2)).intValue(),
			Integer.decode("0x" + val.substring(2, 4)).intValue(),
			Integer.decode("0x" + val.substring(4, 6)).intValue());
	}

	/** Parses the searchText into words while keeping the text between "" intact */
	public static String[] parseSearchText(String searchText)
	{
		// Quoted phrases stay whole and words are deduplicated and sorted by the TreeSet. For
		// example, red "upstairs office" chair gives chair, red, upstairs office.
		Set result = new TreeSet();;
	    
	    boolean returnTokens = true;
	    String currentDelims = " \t\r\n\""; 
		
	    // We expect something like red "upstairs office" chair
	    StringTokenizer parser = new StringTokenizer(searchText, currentDelims, returnTokens);
		String token = null;
		while (parser.hasMoreTokens()) {
		  // nextToken(delims) replaces the tokenizer's delimiter set from here on. Inside quotes
		  // only the quote is a delimiter, so spaces stay in the phrase.
		  token = parser.nextToken(currentDelims);
		  // Each quote toggles between word mode and phrase mode. An unmatched quote leaves the
		  // rest of the text as one phrase.
		  if (token.equals("\""))
		  {
		    if (currentDelims.equals(" \t\r\n\""))
		      currentDelims = "\"";
		    else
		      currentDelims = " \t\r\n\"";
		    continue;
		  }
		  // whitespace delimiters are returned as tokens too, so skip them
		  if (token.trim().length() > 0)
			  result.add(token);
		}
		return (String[])result.toArray(new String[result.size()]);		
	}

	/**
	 * Creates a deep copy clone of the passed in property object.
	 * @param properties The properties object to clone.
	 * @return A deep copy clone of properties
	 */
	public static Properties deepCopy(Properties properties)
	{
		Properties clone = new Properties();
		for (Enumeration keys = properties.keys(); keys.hasMoreElements();)
		{
			// Every key and value must be a String, or the cast throws ClassCastException.
			String key = (String)keys.nextElement();
			clone.put(new String(key), new String((String)properties.get(key)));
		}
		return clone;
	}
	
	public static String escapeHTML(String html)
	{
		String result = html.replace("<", "&lt;");
		result = result.replace(">", "&gt;");	
		return result;		
	}

	public static String[] escapeHTML(String[] lines)
	{
		List<String> result = new ArrayList<String>(lines.length);		
		for (int i = 0; i < lines.length; i++)
		{
			String line = escapeHTML(lines[i]);
			result.add(line);
		}
		return result.toArray(new String[result.size()]);
	}
	
	/** Load file from the classes jar as a text resource. 
	 * 
	 * @param filename The file in the jar to load
	 * @param clazz The name of the source code class. Required to find filename.
	 * @return The full text of filename
	 */
	public static String loadResource(String filename, Class clazz)
	{		 
	    InputStream stream = clazz.getResourceAsStream(filename);	    
	    BufferedReader reader = null;
	    
	    try {	    	
	      // The resource is decoded as UTF-8 regardless of the platform default.
	      reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
	      List<String> lines = new ArrayList<String>();
	      String line;
	      while ((line = reader.readLine()) != null)
	          lines.add(line);
	      // Lines are rejoined with the platform separator, so the original line endings and any
	      // final newline are not kept.
	      return join(lines.toArray(new String[]{}), lineSep);
	    } catch (UnsupportedEncodingException e) {
	      // Checked exceptions are wrapped in the unchecked UNO RuntimeException, so callers need
	      // no throws clause.
	      throw new com.sun.star.uno.RuntimeException(e.getMessage(), e);
	    } catch (IOException e)	{
	    	throw new com.sun.star.uno.RuntimeException(e.getMessage(), e);
	    }	finally {
		      if (reader != null) {
		        try {
		          reader.close();
		        } catch (IOException e) {
		        	throw new com.sun.star.uno.RuntimeException(e.getMessage(), e);
		        }
		      }
		    }
	}

	/**
	 * Writes the given text to filename.
	 * 
	 * @param filename The file to write to.
	 * @param text	The text to write.
	 */
	public static void writeFile(String filename, String text)
	{
		FileWriter writer = null;
		try {
			// FileWriter replaces any existing content and uses the platform default encoding.
			writer = new FileWriter(filename);
			writer.write(text);
		} catch (IOException e) {
			throw new com.sun.star.uno.RuntimeException(e.getMessage(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					throw new com.sun.star.uno.RuntimeException(e.getMessage(), e);					
				}
			}
		}
	}
}
