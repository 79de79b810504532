package huss.john.util;

import java.io.File;
import java.util.Arrays;

public class PrintUtil {
	
	/**
	 * Print HTML using native Java print APIs.  Currently does nothing.
	 * 
	 * @param html
	 *            The HTML string (includes the CSS from the stylesheet)
	 * @throws Exception
	 *             If an error occurs
	 */
	public static void javaPrint(String html, StyleSheet css, Margins renderer) throws Exception {      
      			
	}

	/** 
	 * Intended to set the Internet Explorer print margins.  Currently does nothing.
	 */
	public static void setIEMargins(Margins renderer) {				
	}

	/**
	 * Prints on Windows using Microsoft's HTML engine built in Internet Explorer.
	 * 
	 * It saves the HTML to a temporary file and then calls mshtml to print it.
	 * @param html The HTML string (includes the CSS from the stylesheet)
	 * @throws Exception If an error occurs.
	 */
	public static void windowsPrint(String html, Margins renderer)  throws Exception {		
		try {
			// The HTML is saved as UTF-8, split into lines on the OS line separator.
			String printFile = Util.makeTempFile(".html");
			StringList file = new StringList(html);
			file.saveToFile(printFile);
			
			// Quoting keeps a path that contains spaces as a single argument to PrintHTML.
			String quotedPrintFile = "\"" + printFile + "\"";
			setIEMargins(renderer);
			String[] cmd = new String[]{"RUNDLL32.EXE", "MSHTML.DLL,PrintHTML", quotedPrintFile};
			// exec does not wait for printing to finish. The file is kept until the JVM exits, so
			// the print process can still read it.
			Runtime.getRuntime().exec(cmd);
			
			// Cleanup the file
			File f = new File(printFile);
			f.deleteOnExit();
		}
		catch (Exception e) {
			// Errors are printed and passed on to the caller.
			System.out.println("Printing error: " + e.getMessage());
			throw e;
		}
	}
	
	public static void macPrint(String html) throws Exception {		
		try {
			String printFile = Util.makeTempFile(".html");
			StringList file = new StringList(html);
			file.saveToFile(printFile);			
			
			// This opens the saved file in Safari with the system "open" command.
			String[] cmd = new String[]{"/usr/bin/open", "-a", "Safari", printFile};
			ProcessBuilder p = new ProcessBuilder(Arrays.asList(cmd));		    
		    p.start();
			
			// Cleanup the file
			File f = new File(printFile);
			// The file is kept until the JVM exits, so Safari can still load it.
			f.deleteOnExit();
		}
		catch (Exception e) {
			System.out.println("Printing error: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Prints the given HTML.  Uses the operating system to choose the method used
	 * to print, based on whether the application is running Windows 
	 * or another operating system (MacOS, Linux, etc.)
	 * 
	 * @param html The HTML text to print.
	 * @param css  The style information.  This represents the contents of a style sheet.
	 * @throws Exception If an error occurs
	 */
	public static void printHTML(String html, StyleSheet css, Margins renderer)  throws Exception {		 
		// Any OS name without "Windows", including Mac OS and Linux, goes to javaPrint.
		if (System.getProperty("os.name").indexOf("Windows") == -1) {
			javaPrint(html, css, renderer);
		}
		else {
			windowsPrint(html, renderer);
		}
	}
}
