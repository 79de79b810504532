package huss.john.chordchartwizard;

import huss.john.util.Margins;
import huss.john.util.ObjectEx;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class Set extends ObjectEx
{
	private String _filename;
	private ArrayList _set = new ArrayList();
	private String _mainTitle;
	public static final String NOT_FOUND = "(Not Found)";
	public static final String fileSep = System.getProperty("file.separator");
	public static final String lineSep = System.getProperty("line.separator");
	
	// Set List HTML Tags
	public static final String setListTitleTagHTML = "<div class=\"title\">";	
	public static final String setListTitleTagCSS = "div.title";	
	public static final String setListBodyTagHTML = "<td class=\"setlist\">";
	public static final String setListBodyTagCSS = ".setlist";
	public static final String setListAuthorTagHTML = "<td class=\"author\">";
	public static final String setListAuthorTagCSS = ".author";
	
	// Song Sheet HTML Tags
	public static final String songSheetMainTitleTagHTML = "<div class=\"title\">";
	public static final String songSheetMainTitleTagCSS = "div.title";
	public static final String songSheetSongTitleTagCSS = "div.songtitle";
	public static final String songSheetSongTitleTagHTML = "<div class=\"songtitle\">";
	public static final String songSheetBodyTagCSS = "div.songbody";
	public static final String songSheetBodyTagHTML = "<div class=\"songbody\">";
	
	public Set()
	{
		initialize();
	}
	
	private void initialize()
	{
		_filename = null;
		setSet(new ArrayList());
		_mainTitle = Util.date();
	}
	
	/**
	 * Loads a set file: an optional first line "Title=..." followed by one song file name per
	 * line, the layout save() writes. An empty file or one without a title line keeps the date
	 * title.
	 */
	public Set(String filename) throws Exception
	{
		initialize();
		
		StringList setList = new StringList();
		setList.loadFromFile(filename);
		if ( setList.count() > 0 )
		{
			if ( setList.lineAt(0).startsWith("Title=") )
			{
				setMainTitle(setList.lineAt(0).replaceFirst("Title=",    ""));
				setList.removeLineAt(0);
			}
		}		
		_filename = filename;
		setSet(setList.toArray());
	}

	public Set(String[] songFilenames) throws Exception
	{
		initialize();
		setSet(songFilenames);
	}
	
	public String getFilename()            {return(_filename);}
	public int count()                    {return(_set.size());}
	public void add(ChordChart song)          {_set.add(song);}
	/**
	 * index must be between 0 and count(), both included.
	 */
	public void insert(ChordChart song,int index)  {_set.add(index,song);}
	public void remove(ChordChart song)       {_set.remove(song);}
	public void removeAll()               {_set.clear();}

	// Returns a deep copy of the Set
	@Override
	public Object clone()
	{
		Set clone = new Set();
		// new Set() gives a date title, which is overwritten here so the copy keeps this title.
		clone._filename = this._filename;
		clone._mainTitle = this._mainTitle;
		
		for (int i = 0; i < this.count(); i++)
		{
			// Each chart is cloned, so changes to the copy's songs do not reach this Set.
			clone.add( (ChordChart)this.getSongAtIndex(i).clone() );
		}
		
		return clone;
	}
	
	// Removes the capo position from each chord chart in this Set
	public void unCapo()
	{
		for (int i = 0; i < this.count(); i++)
		{
			ChordChart chart = this.getSongAtIndex(i);
			chart.unCapo();
		}
	}
	
	public String suggestedName(String extWithDot)
	{
		// Without a file name the title is used, with '/' replaced so it cannot act as a path
		// separator.
		if ( _filename == null || _filename.isEmpty() )
		{
			return getMainTitle().replace('/', '-') + extWithDot;
		}
		else
		{
			return Util.changeExt(new File(_filename).getName(), extWithDot);
		}
	}

	public void setFilename(String filename)
	{
		_filename = filename;
	}
	
	public ArrayList getSet() 
	{
		// Returns the live list; changes to it change this Set.
		return _set;
	}
	
	public void setSet(ArrayList chordCharts)
	{
		// Keeps the given list itself; the caller's later changes show up here.
		_set = chordCharts;
	}
	
	// This will set the Set from an array of filenames
	public void setSet(String[] filenames)
	{
		_set = new ArrayList();
		
		ChordChartController _controller = new ChordChartController();
		String songDir = _controller.getChordChartsFolder();
		
		for (int i = 0; i < filenames.length; i++)
		{		
			File file; 					
			// Names not already under the chord charts folder are taken as relative to it; names
			// under it are used as they are.
			if ( !filenames[i].startsWith(songDir) )
			{
				file = new File(songDir,  filenames[i]);
			}
			else
				file = new File(filenames[i]);
			
			try
			{			
				if ( !file.exists() )
				{
					// Fall back to the bare file name inside the chord charts folder
					String name = file.getName().replace('\\', '/');
					// Backslashes become slashes so that a Windows-style path also loses its
					// directories here, because File.getName splits only on the local separator.
					file = new File(_controller.getChordChartsFolder(), new File(name).getName());
				}
				
				if ( file.exists() )
				{
					_controller.openFile( file.getAbsolutePath() );
					this._set.add(_controller.getChart());
				}
				else
				{
					// A missing file still gets a placeholder chart, so the song keeps its place
					// and its file name is written back by save().
					String fakeTitle = Util.changeExt(file.getName(), "") + " " + Set.NOT_FOUND;
					ChordChart chart = new ChordChart(fakeTitle, file.getAbsolutePath(), true, true);
					this._set.add(chart);
				}
			}
			catch (Exception e)
			{
				// A song whose file fails to open keeps its place under its file name, so save()
				// still writes it back.
				System.out.println("Error reading file: " + file.getAbsolutePath());
				this._set.add(new ChordChart(Util.changeExt(file.getName(), ""), file.getAbsolutePath(), true, true));
			}
		}
	}
	
	public String getHTMLSetList(boolean toFile, StyleSheet setListCSS)
	{
		return getHTMLSetList(toFile, setListCSS, false);
	}
	
	public String getHTMLSetList(boolean toFile, StyleSheet setListCSS, boolean print)
	{
		StringList outputLines = new StringList();

		// Header stuff
		outputLines.add("<!DOCTYPE html ");
		outputLines.add("     PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" ");
		outputLines.add("     \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		outputLines.add("");
		outputLines.add("<html ");
		outputLines.add("   xmlns=\"http://www.w3.org/1999/xhtml\" ");
		outputLines.add("   xml:lang=\"en\" lang=\"en\"> ");		
		outputLines.add("<head>");
		
		//==========================================================
		// Link the style sheet file, or wrap the CSS in a
		// <style> tag.
		//==========================================================
		if (toFile)
			// Link style sheet file from output HTML file.
			{
			try
			{
				// The link points at the stylesheet file by URL, so the output shows that style
				// only while the file stays at that path. If no URL can be formed, no stylesheet
				// is linked.
				File stylesheet = new File(setListCSS.filename());
			    URL url = stylesheet.toURL();				
				outputLines.add("<link rel=\"stylesheet\" " +
						        "href=\"" + url.toString() + "\" />");
			}
			catch (MalformedURLException ex) // May not be able to get the URL.
			{
			}
		}
		else if (setListCSS != null)
			// Write inline style block to output HTML file.
		{
			outputLines.add("<style>");
			outputLines.add( setListCSS.toString() );
			outputLines.add("</style>");
		}	
		
		outputLines.add("<title> Set List </title>");
		
		outputLines.add("</head>");
		outputLines.add("");
		outputLines.add( bodyTag(print) );		
		
		// If an empty set try to inject a string so that we don't
		// write an empty set to disk.		
		if (_set.size() == 0)
			outputLines.add("--EMPTY--");

		outputLines.add("<table>");
		
		// Write line
		for (int i = 0; i < this.getSet().size(); i ++) 
		{
			// Get song title
			String title = getSongAtIndex(i).getTitle();
			// Quotes are added only when neither end has one; a title quoted at one end only is
			// left as it is.
			if ( !title.startsWith("\"") && !title.endsWith("\"") )
			{
				// Enclose title in quotes
				title = "\"" + title + "\"";
			}
			
			// Escape any HTML characters
			title = Util.escapeHTML(title);			
			
			// Get author
			String author = getSongAtIndex(i).getAuthor();
			author = Util.escapeHTML(author);
			
			outputLines.add("\t<tr>");
			outputLines.add("\t\t" + setListBodyTagHTML + title + "&nbsp;&nbsp;&nbsp;</td>");
			outputLines.add("\t\t" + setListAuthorTagHTML + author + "</td>");
			outputLines.add("\t</tr>");
		}
			
		outputLines.add("</table>");
		
		outputLines.add("");
		outputLines.add("</body>");
		outputLines.add("</html>");
		return outputLines.toString();
	}
	
	public ChordChart getSongAtIndex(int index)
	{
		return (ChordChart)_set.get(index);
	}
	
	public String getHTMLSongSheet(boolean toFile, StyleSheet songSheetCSS, Margins margins, 
			                       boolean useCustomOrder, boolean usePlaceHolders, 
			                       boolean isLandscape, boolean containsAuthor,
			                       String footer)
	{
		return getHTMLSongSheet(toFile, songSheetCSS, margins, useCustomOrder, usePlaceHolders,
				                isLandscape, containsAuthor, footer, false);
	}
	
	public String getHTMLSongSheet(boolean toFile, StyleSheet songSheetCSS, Margins margins, 
            					   boolean useCustomOrder, boolean usePlaceHolders, 
            					   boolean isLandscape, boolean containsAuthor, String footer, boolean print)
	{
		StringList outputLines = new StringList();

		// Header stuff
		outputLines.add("<!DOCTYPE html ");
		outputLines.add("     PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" ");
		outputLines.add("     \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		outputLines.add("");
		outputLines.add("<html ");
		outputLines.add("   xmlns=\"http://www.w3.org/1999/xhtml\" ");
		outputLines.add("   xml:lang=\"en\" lang=\"en\"> ");		
		outputLines.add("<head>");

		//==========================================================
		// Link the style sheet file, or wrap the CSS in a
		// <style> tag.
		//==========================================================
		if (toFile)
			// Link style sheet file from output HTML file.
			{
			try
			{
				File stylesheet = new File(songSheetCSS.filename());
			    URL url = stylesheet.toURL();				
				outputLines.add("<link rel=\"stylesheet\" " +
						        "href=\"" + url.toString() + "\" />");
			}
			catch (MalformedURLException ex) // May not be able to get the URL.
			{
			}
		}
		else if (songSheetCSS != null)
			// Write inline style block to output HTML file.
		{
			outputLines.add("<style type=\"text/css\">");
			outputLines.add( songSheetCSS.toString() );
			outputLines.add("</style>");
		}	
		
		outputLines.add("<title> Song Sheet </title>");
		
		outputLines.add("</head>");
		outputLines.add( bodyTag(print) );
		outputLines.add("<title> Song Sheet For " + Util.date() + " </title>");		
		outputLines.add("");

		// Define main table
		outputLines.add("<table border=\"0\" width=\"100%\" cellspacing=\"10\">");
		outputLines.add("<tr>");
		
		// Start left table cell
		outputLines.add("<td width=\"50%\" valign=\"top\">");
		
		// If an empty set try to inject a string so that we don't
		// write an empty set to disk.
		if (_set.size() == 0)
			outputLines.add("--EMPTY--");
		
		// Index of the song after which the second column starts
		int newTableIdx = _set.size() % 2 == 0 ? _set.size()/2 - 1 : _set.size()/2;
        
		// Write lines
		for (int fileIdx = 0; fileIdx < _set.size(); fileIdx ++) 
		{
			// Check to see if file exists, format a string appropriately
			boolean fileFound = true;
			ChordChart chart = this.getSongAtIndex(fileIdx);
			
			File file = new File(chart.getFilename());
			if ( !file.exists() )
			{
				fileFound = false;
			}
			
			if (fileFound)
			{				
				// Stale charts are reloaded before their title, author and body are read.
				if ( chart.needRefresh() ) chart.refresh();
				
				// Get song title
				String title = chart.getTitle();
				
				// Write out title			
				title = Util.escapeHTML(title);
				outputLines.add("<div class=\"songtitle\">" + title + "</div>");			
				
				// Write out song author?
				if ( containsAuthor )
				{
					if ( chart.getAuthor().length() > 0 )
					{
						String author = chart.getAuthor();
						author = Util.escapeHTML(author);
						outputLines.add("<div class=\"author\">" + author + " </div>");
					}
				}

				outputLines.add("<br/>");

				// Write out song body
				outputLines.add("<div class=\"songbody\">");

				// Create tab article
				String[] paragraphs = chart.getProcessedParagraphs(true, useCustomOrder, usePlaceHolders);
				paragraphs = Util.escapeHTML(paragraphs);

				// Format each paragraph
				for (int paraIdx = 0; paraIdx < paragraphs.length; paraIdx ++) 
				{							
					// Fixed column width minus # blank spaces between columns
					double leftMargin = margins.getLeftMargin();
					double rightMargin = margins.getRightMargin();
					
					int numColumns;
					if ( isLandscape )
						// Landscape
						numColumns = 3;
					else
						// Portrait
						numColumns = 2;
					
					// Column width is the 8.35 page width minus both margins and a 0.2 gap between
					// adjacent columns, split evenly, in the same units as the margins. Example:
					// margins 0.5 and 0.5 in portrait give (8.35 - 1 - 0.2) / 2 = 3.575; in
					// landscape they give (8.35 - 1 - 0.4) / 3 ≈ 2.317.
					double width = (8.35 - leftMargin - rightMargin - 0.2 * (numColumns - 1)) / numColumns;
					
					String para = paragraphs[paraIdx];
					// On macOS paragraphs are not reflowed to the column width and are used
					// exactly as processed.
					if ( !Util.isMacOS() )
						para = CCWUtil.formatParagraph(para, songSheetCSS, songSheetBodyTagCSS, width);
					
					// Split lines
					String[] lines = para.split(lineSep);
					
					// Write lines
					for (int lineIdx = 0; lineIdx < lines.length; lineIdx ++) 
					{
						String line = lines[lineIdx];
						
						// Write the actual line
						outputLines.add(line);
						
						// End of line
						outputLines.add("<br/>");
					}
					
					// Paragraph separator
					outputLines.add("<br/>");
				}
				
				// Close song body div
				outputLines.add("</div>");		

				//================================
				// Footer with Copyright
				//================================
				
				// Default to the given footer
				String footerLine = footer;

				if ( chart.getCopyright().length() > 0 )
				{
					footerLine = chart.getCopyright() + "  " + footerLine;
				}

				if ( footerLine.length() > 0 )
				{
					footerLine = Util.escapeHTML(footerLine);
					outputLines.add("<div class=\"footer\">" + footerLine + "</div>");
				}
				//================================
				
				// End of song
				outputLines.add("<br/>");
				outputLines.add("<br/>");
			}
			else
			{
				// Edit label to add "(Not Found)" and don't show anything for file contents
				outputLines.add("<div class=\"songtitle\">" + Util.changeExt(chart.getFilename(), "") + Set.NOT_FOUND + "</div>");
				outputLines.add("<br/>");
			}
				
			// NEW TABLE ITEMS
			if (fileIdx == newTableIdx)
			{
				// Close out previous column and create a new one
				outputLines.add("</td>");
				// The second column starts after song newTableIdx, found or not. With 4 songs that
				// is 1, so songs 0-1 go left; with 5 it is 2, so songs 0-2 go left; with 0 it is -1
				// and never matches.
				outputLines.add("<td width=\"50%\" valign=\"top\">");					
			}
		}
		
		// End of main table
		outputLines.add("");
		outputLines.add("</td>");
		outputLines.add("</tr>");
		outputLines.add("</table>");	
		
		outputLines.add("</body>");
		outputLines.add("</html>");
		return outputLines.toString();
	}
	
	public String bodyTag(boolean print)
	{
		// Baseline case
		if (!print)
			return "<body>";
		
		// Print on load case
		return "<body onload=\"window.print();\">";
	}
	
	// Returns the setList as an array of file names
	public String[] setFiles()
	{
		ArrayList result = new ArrayList();
		for (int i = 0; i < _set.size(); i++)
			result.add( getSongAtIndex(i).getFilename() );
	
		// File names come back in set order, one per song, including placeholders for missing
		// files.
		return (String[])result.toArray(new String [] {});
	}
	
	public String[] titles()
	{
		ArrayList result = new ArrayList();
		for (int i = 0; i < _set.size(); i++)
		{
			ChordChart chart = getSongAtIndex(i);
			// Refreshed before reading so titles reflect the files on disk.
			if ( chart.needRefresh() ) chart.refresh();
			
			result.add( chart.getTitle() ); 
		}
	
		return (String[])result.toArray(new String [] {});
	}
	
	public void save() throws Exception
	{
		StringList out = new StringList( Arrays.asList(this.setFiles()) );
		// The title line must stay first, since the file constructor only looks for it at line 0.
		out.insertLineAt("Title=" + this.getMainTitle(), 0);
		out.saveToFile(_filename);
	}
	
	public String getMainTitle()
	{
		return _mainTitle;
	}
	public void setMainTitle(String value)
	{
		_mainTitle = value;
	}
	
	public boolean needRefresh()
	{
		for (int i = 0; i < _set.size(); i++)
		{
			File file = new File(getSongAtIndex(i).getFilename());
			long time = file.lastModified();
			long storedTime = getSongAtIndex(i).getLastModified();
				
			// File.lastModified returns 0 for a missing file, so missing songs never count as
			// changed.
			if ( time > storedTime ) return true;
		}
		
		return false;
	}
}
