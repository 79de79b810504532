package huss.john.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * StyleSheet contains a collection of the style rules describing a document.  
 * Files are loaded from disk using the "load" methods and they are saved to disk using the "save" methods. 
 * <P>
 * A style sheet follows the CSS standard and contains text like this:
 * 
 * <p>
 * styleRule1{ attribute name: value; ...}
 * <br>
 * styleRule2{ attribute name: value; ...} 
 * <br>
 * ... 
 * <br>
 * styleRuleN{ attribute name: value; ...}
 */
public class StyleSheet extends ObjectEx {
	/** The line separator used to write the end of values. */
	public static final String lineSep = System.getProperty("line.separator");
	/** 
	 * The rules that have been added to the stylesheet.
	 */	
	private Vector _rules = new Vector();
	/** The file the stylesheet was loaded from or saved to */
	private String _filename;  
    
	/** Used by the clone method to copy the stylesheet object. */
	public Object clone() {
		// Each rule is cloned, so editing the copy leaves this sheet unchanged.
		StyleSheet clone = new StyleSheet();
		clone._filename = this._filename;
		
		Enumeration rules = _rules.elements();		
		while (rules.hasMoreElements()) {
			CSSRule rule = (CSSRule) rules.nextElement();
			clone.addRule((CSSRule) rule.clone());
		}		
		return clone;
	}
	
	/** The filename used to load or save the stylesheet. */
	public String filename() {
		return _filename;
	}
	
	/** 
 	 * Returns the stylesheet as a string.  Each rule is separated by blank lines. 
 	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		Enumeration rules = _rules.elements();		
		while (rules.hasMoreElements()) {
			CSSRule rule = (CSSRule) rules.nextElement();
			result.append(rule.toString());
			result.append(lineSep);
			result.append(lineSep);
		}
		// Trimming drops the two separators after the last rule.
		return result.toString().trim();
	}
	
		
	/**
	 * Saves the style sheet.
	 * 
	 * @param filename
	 *            The name of the file to save.
	 * @return true if it saved ok.
	 * @throws Exception If the file could not be written.
	 */
	public boolean saveStyleSheet(String filename) throws Exception {
		try {
			File css = new File(filename);
			// Passing false makes the write replace any existing file contents.
			// Written as UTF-8, the charset that loadStyleSheet reads.
			try (FileOutputStream fos = new FileOutputStream(css, false)) {
				String text = this.toString();
				fos.write(text.getBytes("UTF-8"));
			}
			// The filename is recorded only after a successful write.
			_filename = filename;
			return true;
		} catch (IOException ex) {
			throw new Exception("Error saving stylesheet " + filename + ".  "
					+ ex.getMessage());
		}
	}
	
	/** Loads the style sheet. */	
	public void loadStyleSheet(String filename) throws Exception {
		try {
			StringList lines = new StringList();
			lines.loadFromFile(filename);
			// Lines are rejoined with the OS separator. The parser only needs whitespace between
			// tokens.
			String text = lines.toString();
			parseStyleSheet(text);
			// If reading fails, the current rules remain, because parsing clears them only after
			// the file has been read.
			_filename = filename;
			return;
		} catch (Exception ex) {
			throw new Exception("Error while loading stylesheet " + filename + ".  " + ex.getMessage());
		}
	}
	
	/** 
	 * Replaces the current rules with the rules parsed from the given text.  For
     * example:
	 * <p>
	 * <br>tag1 { attribute: value; ... }
	 * <br>
	 * <br>tag2 { attribute: value; ... }
     * <br> ....
	 * <br>
	 * <br>tagN { attribute: value; ... }	
	 * <p>
	 * 
	 * Each "tagN" has "attribute: value" entries that are similar to CSS.  
	 * <p>	 
	 * Here's an example of how a style rule might look:
	 * <p>
	 * <br>body{
	 * <br>    font-family: 'Courier New';
	 * <br>    font-size: 10pt;
	 * <br>    text-align: left;
	 * <br>    color: white;
	 * <br>    background-color: black;
	 * <br>    background-image: ;
	 * <br>}
     * <br>...
	 * 	 
	 * @param s The text for the style sheet (i.e., a collection of style rules).
	 */
	public void parseStyleSheet(String s) {
		// Replaces the existing rules rather than merging into them. If a name repeats in the
		// text, the first rule wins, because addRule rejects later ones.
		_rules.clear();
		parseRules(s);
	}

	/** Splits the style rules on the closing brace to get a simple string array.
	 * Then it adds a closing brace back to each part and lets the CSSRule class parse it.
	 */
	public void parseRules(String s) {
		// The text after the last closing brace becomes a piece with no name, and it is dropped
		// below.
		String[] rules = s.split("}");
		for (int i = 0; i < rules.length; i++) {
			// The spaces make the brace its own token for the CSSRule parser.
			CSSRule rule = new CSSRule(rules[i] + " } ");  // Add a brace for parsing
			// Pieces without a standalone "{" token have no name.
			if (!rule.getName().equals("")) {  // Make sure it is a "real" rule
				this.addRule(rule);
			}
		}		
	}
	
	/**
	 * Adds the given rule to the collection of rules.
	 * @param rule  The rule to add.
	 * @return True if it was added, false if it was not added 
	 *    (because a rule with that name already exists)  
	 */
	public boolean addRule(CSSRule rule) {
		// Rule names are unique in the sheet, compared exactly and case-sensitively.
		boolean okToAdd = true;
		Enumeration rules = _rules.elements();		
		while (rules.hasMoreElements()) {
			CSSRule existingRule = (CSSRule) rules.nextElement();
			if (existingRule.getName().equals(rule.getName())) {
				okToAdd = false;
				break;
			}
		}
		if (okToAdd) {
			_rules.add(rule);
		}
		return okToAdd;
	}
	
	/** 
	 * Removes the given rule from the collection of rules.
	 * @param rule  The rule to remove
	 * @return True if the rule was found and removed
	 */
	public boolean removeRule(CSSRule rule) {
		boolean found = false;
		Enumeration rules = _rules.elements();		
		while (rules.hasMoreElements()) {
			CSSRule existingRule = (CSSRule) rules.nextElement();			
			// Matching is by name, not identity, so the stored rule with that name is removed. The
			// break happens before the Enumeration is used again.
			if (existingRule.getName().equals(rule.getName())) {				
				found = true;
				_rules.remove(existingRule);
				break;
			}
		}		
		return found;
	}
	
	/** Removes all style rules from the style sheet. */
	public void removeAll() {
		_rules.clear();
	}
	
	/** 
	 * Returns the given rule from the style sheet.
	 * @param tag  The name of the rule (e.g., "body", "p", etc.)
	 * @return The style rule, or null if not found 
	 */
	public CSSRule getRule(String tag) {		
		Enumeration rules = _rules.elements();
		while (rules.hasMoreElements()) {
			CSSRule existingRule = (CSSRule) rules.nextElement();
			// Returns the stored rule itself, so changes to it change the sheet.
			if (existingRule.getName().equals(tag)) {
				return existingRule;
			}
		}		
		return null;	
	}	
}
