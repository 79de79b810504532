package huss.john.util;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Properties;

/** 
 * CSSRule represents one CSS style rule (one block inside any style sheet).  For example to
 * represent the rule shown below:
 * 
 * body {
 *    background-color: white;
 *    font-family: Courier New;  
 *    font-weight: bold;
 * }
 * 
 * You should create an instance of this class and then populate it like this:
 * 
 * CSSRule rule = new CSSRule();
 * rule.setName("body");
 * rule.setBold(true);
 * rule.setFontFamily("Courier New");
 */

public class CSSRule extends ObjectEx {
	/**
	 * Ends each line that toString writes.
	 */
	public static final String lineSep = System.getProperty("line.separator");
	/** Constants used for setAlignment and getAlignment. */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	
	/** The attributes in this rule.  In most cases it will be a name value pair. */
	private Properties _attributes = new Properties(); 
	
	/** The default constructor. */
	public CSSRule() {	
	}
	
  	/** 
  	 * Constructor.  Only makes sense given a block like this:
  	 *   body {
  	 *     background-color: white;
  	 *     font-family: Courier New;  
  	 *     font-weight: bold;
  	 *   }
  	 * 
  	 * @param s The string with the style rule and all its attributes and values.
  	 */
  	public CSSRule(String s) {
  		this();
  		// First break the string into spaces.
  		String[] elements = s.split("\\s");  		
  		// Now based on the tokens, convert the string to a style rule.
		for (int i = 0; i < elements.length; i++) {
			String elem = elements[i].trim();
			// A brace counts only when it stands alone as a token. The name is every token before
			// it, joined by spaces and trimmed, so "h1 .title {" gives "h1 .title".
			if (elem.equals("{")) {  // The name of the rule.				
				String name = "";  // the name can be several words
				for (int j = 0; j < i; j++) {
					name += elements[j] + " ";
				}
				this.setName(name.trim());
				continue;
			}
			if (elem.equals("}")) {  // The end.	
				break;
			}
			// The colon must end the name's own token, as in "color:", not "color :". The index i
			// is not moved past the value, so the outer loop scans the value tokens again. They
			// are ignored unless one is a brace or ends with a colon.
			if (elem.endsWith(":")) { // An attribute; its value runs up to the word ending with a semicolon,
				// or up to the closing brace when the last declaration has none.
				String value = "";
				// Remember the value can be a multiple word name sandwiched between double quotes.
				int idx = i + 1;
				while (true) {
					if (elements[idx].endsWith(";") || elements[idx + 1].equals("}")) {
						break;
					}
					value += " " + elements[idx];
					idx++;
				}
				// For example, "font-family:", "\"Times", "New", "Roman\";" collects "\"Times New
				// Roman\";". That becomes Times New Roman once the semicolon and the double quotes
				// are removed.
				value += " " + elements[idx];  // Add the final word too.
				
				value = value.trim();  // The value has the semicolon at the end.  Remove it. 
				if (value.endsWith(";")) {
					value = value.substring(0, value.length() - 1);
				}
				// Only double quotes are removed. A single-quoted value keeps its quotes.
				if (value.startsWith("\"") && value.endsWith("\"")) {  // must do this for "Times New Roman" ...
					value = value.substring(1, value.length() - 1);					
				}
				// Every colon is stripped from the key. A repeated attribute overwrites the
				// earlier value.
				_attributes.put(elem.replaceAll(":", "").trim(), value);
				
				continue;								
			}
			// We can ignore anything else (spaces, tabs, newlines, blank lines, indentation, etc.)
		}
  	}
  	  	 

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The name is stored in the attribute map, so the clone gets it along with the attributes.
		CSSRule clone = new CSSRule();
		// Copy the attributes so the clone does not share them with this rule.
		clone._attributes = Util.deepCopy(_attributes);
		return clone;
	}
	
	// All the methods below are "get" and "set" methods.  They all set or retrieve a simple value from the 
	// properties area.
	
	public String getName() {
		// An empty name marks a fragment with no rule header. StyleSheet.parseRules discards such
		// rules.
		return _attributes.getProperty("name", "");		
	}
	public void setName(String value) {
		// The name shares the attribute map under the key "name", and toString leaves it out of
		// the attribute lines.
		_attributes.setProperty("name", value);
	}
	
	public boolean isBold() {
		// Only the exact value "bold" counts. "Bold" or "700" reads as not bold.
		return _attributes.getProperty("font-weight", "").equals("bold");
	}
	public void setBold(boolean value) {
		// False is stored as an empty string, and toString omits empty values.
		_attributes.setProperty("font-weight", value ? "bold" : "");		
	}
	
	public boolean isItalic() {
		return _attributes.getProperty("font-style", "").equals("italic");
	}
	public void setItalic(boolean value) {
		_attributes.setProperty("font-style", value ? "italic" : "");		
	}	

	public boolean isUnderline() {
		return _attributes.getProperty("text-decoration", "").equals("underline");
	}
	public void setUnderline(boolean value) {
		_attributes.setProperty("text-decoration", value ?"underline" : "");		
	}	
	
	public String getFontFamily() {
		// The default is used only when the key is absent. An empty string that was set explicitly
		// is returned as is.
		return _attributes.getProperty("font-family", "Times New Roman");
	}	
	public void setFontFamily(String value) {
		_attributes.setProperty("font-family", value);		
	}
	
	public int getFontSize() {
		// The "pt" suffix is stripped, so "14pt" gives 14. Any other unit, such as "14px", makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(_attributes.getProperty("font-size", "12").replaceAll("pt", ""));		
	}
	public void setFontSize(int value) {		
		// Writes "14pt" for 14, the form getFontSize reads back.
		_attributes.setProperty("font-size", new Integer(value).toString() + "pt");
	}

	/** 
	 * Returns the text alignment.  Use one of the constants defined in this class to determine the style.
	 * @return The text alignment, either ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
	 */
	public int getAlignment() {		
		// A missing value and an unrecognised value both give ALIGN_CENTER.
		String align = _attributes.getProperty("text-align", "center");		
		if (align.equals("left")) {
			return ALIGN_LEFT;
		}
		if (align.equals("center")) {
			return ALIGN_CENTER;
		}
		if (align.equals("right")) {
			return ALIGN_RIGHT;
		}

		// None found ... Use center
		return ALIGN_CENTER;

	}
	
	/**
	 * Sets the text align
	 * @param value  The text alignment, either ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT.
	 */
	public void setAlignment(int value) {
		// Values other than the three constants leave the stored alignment unchanged.
		switch (value) {
			case ALIGN_LEFT:
				_attributes.setProperty("text-align", "left");
				break;
			case ALIGN_CENTER:
				_attributes.setProperty("text-align", "center");
				break;
			case ALIGN_RIGHT:
				_attributes.setProperty("text-align", "right");
				break;					
		}
	}
		
	/** 
	 * Returns a color object representing the foreground color of the style.
	 * 
	 * @return The foreground color 
	 */
	public Color getForeground() {		
		// Look up the CSS color name, then convert its value through hex to a color.
		String colorStr = _attributes.getProperty("color", "white");
		// Colors are stored by name. The position found in Util.colorStrings selects the numeric
		// value in Util.colorValues.
		int index = Util.find(colorStr, Util.colorStrings);
		Integer value  = Util.colorValues[index];			
		// toHexString drops leading zeros, so 0x0000FF reaches convertHexToColor as "ff".
		String hex = Integer.toHexString(value);
		return Util.convertHexToColor(hex);
	}	
	
	/**
	 * Sets the foreground color a color object.
	 * NOTE: The methods getForeground and setForeground use color objects.  Any other
	 * methods you need must deal with strings.
	 * 
	 * @param value The foreground color to set.
	 */
	public void setForeground(Color value) {				
		// Store the color as its CSS color name.
		int index = Util.find(Util.convertColorToHex(value), Util.colorValues);
		// colorValues and colorStrings must stay index-aligned, because the position found in one
		// picks the name in the other.
		_attributes.setProperty("color", Util.colorStrings[index]);		
	}
		
	/** 
	 * Returns a color object representing the background color of the style.
	 *
	 * @return The background color 
	 */
	public Color getBackgroundColor() {			
		// Look up the CSS color name, then convert its value through hex to a color.
		String colorStr = _attributes.getProperty("background-color", "black");
		int index = Util.find(colorStr, Util.colorStrings);
		Integer value  = Util.colorValues[index];			
		String hex = Integer.toHexString(value);
		return Util.convertHexToColor(hex);		
	}	
	
	/**
	 * Sets the background color.
	 * 
	 * @param value The background color 
	 */
	public void setBackgroundColor(Color value) {
		// Store the color as its CSS color name.
		int index = Util.find(Util.convertColorToHex(value), Util.colorValues);
		_attributes.setProperty("background-color", Util.colorStrings[index]);		
	}
		
	/** 
	 * Returns the URL where the picture for the background image resides.
	 * @return The URL where the picture of be found.
	 */
	public String getBackgroundImage() {
		// An unset image yields an empty string, and toString does not write empty values.
		return _attributes.getProperty("background-image", "");
	}
	
	/**
	 * Sets the URL of the background image.
	 * 
	 * @param value The URL
	 */
	public void setBackgroundImage(String value) {
		_attributes.setProperty("background-image", value);
	}

	/** 
	 * Returns the left margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getMarginLeft() {
		// Margins are stored with an "in" suffix. "0.5in" gives 0.5, and any other unit makes
		// parseDouble throw.
		return Double.parseDouble(_attributes.getProperty("margin-left", "1.00in").replaceAll("in", ""));
	}
	
	/**
	 * Sets the left margin. 
	 * @param value  The margin in inches.
	 */
	public void setMarginLeft(double value) {
		// Double.toString gives, for example, "0.75in" or "1.0in".
		_attributes.setProperty("margin-left", new Double(value).toString() + "in");
	}
	
	/** 
	 * Returns the right margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getMarginRight() {
		return Double.parseDouble(_attributes.getProperty("margin-right", "1.00in").replaceAll("in", ""));
	}
	
	/**
	 * Sets the right margin. 
	 * @param value  The margin in inches.
	 */
	public void setMarginRight(double value) {
		_attributes.setProperty("margin-right", new Double(value).toString() + "in");
	}

	/** 
	 * Returns the top margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getMarginTop() {
		return Double.parseDouble(_attributes.getProperty("margin-top", "1.00in").replaceAll("in", ""));
	}
	
	/**
	 * Sets the top margin. 
	 * @param value  The margin in inches.
	 */
	public void setMarginTop(double value) {
		_attributes.setProperty("margin-top", new Double(value).toString() + "in");
	}
		
	/** 
	 * Returns the bottom margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getMarginBottom() {
		return Double.parseDouble(_attributes.getProperty("margin-bottom", "1.00in").replaceAll("in", ""));
	}
	
	/**
	 * Sets the bottom margin. 
	 * @param value  The margin in inches.
	 */
	public void setMarginBottom(double value) {
		_attributes.setProperty("margin-bottom", new Double(value).toString() + "in");
	}
	
	/** 
	 * Sets the vertical alignment.
	 * 
	 * @param value The vertical alignment.
	 */
	public void setVerticalAlign(String value) {
		// The value is stored exactly as given, with no check against known alignments.
		_attributes.setProperty("vertical-align", value);
	}
	
	/** 
	 * Returns the vertical alignment, "center" if none is set.
	 * 
	 * @return The vertical alignment.
	 */
	public String getVerticalAlign() {			
		return _attributes.getProperty("vertical-align", "center");
	}
			
	/**
	 * Returns a CSS representation of the style rule.  The attributes will not be in any particular
	 * order.
	 * 
	 * @return A CSS representation of the style rule
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		// Start with the style name.  This does not go through the properties area.
		result.append(this.getName());
		// Output looks like "body {", then one tab-indented "key: value;" line per attribute, then
		// "}".
		result.append(" {");
		result.append(lineSep);
		
		// Now loop though each element and convert it to a CSS name-value pair
		Enumeration keys = _attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// The name is already written as the header.
			if (key.equals("name")) {
				continue;
			}						
			String value = _attributes.getProperty(key).trim();
			if (value.length() == 0) {
				continue;
			}
			// If a key that requires quotes contains multiple words, surround it in quotes.  This is
			// to keep a string surrounded in quotes, like "Times New Roman", together.
			if (key.equals("font-family") && value.indexOf(" ") != -1) {
				value = "\"" + value + "\"";
			}
			// Indent
			result.append("\t");
			result.append(key);
			result.append(": ");
			result.append(value);
			result.append(";");
			result.append(lineSep);			
		}
		result.append("}");
		
		return result.toString();
	}		
}
