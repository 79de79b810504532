/*
 * Holds the application's settings, three stylesheets, two margin sets and the current chord
 * chart, and passes document work to an office-suite controller. The constructor runs a fixed
 * start-up sequence: work out the folders, load the config with defaults filled in, create
 * folders, unpack bundled resources, write first-run files, load the stylesheets and add any
 * missing rules, then parse the margins. The `Properties` config is shared by almost every
 * accessor; the boolean getters compare a stored string with "true", so they depend on
 * `loadConfig` having added each key's default. Methods that need the office suite call
 * `getOffice` first, which creates the controller on first use; `cleanUp` saves everything and may
 * shut the office down.
 */
package huss.john.chordchartwizard;

import com.sun.star.drawing.FillStyle;

import huss.john.chordchartwizard.office.OfficeController;
import huss.john.chordchartwizard.office.OfficeListener;
import huss.john.util.CSSRule;
import huss.john.util.ClassPathHacker;
import huss.john.util.Margins;
import huss.john.util.ObjectEx;
import huss.john.util.PrintUtil;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class ChordChartController extends ObjectEx
{
   // Common properties
   public static boolean debug = true;
   /**
    * Platform path separator, added to every folder path built here so those paths end with a
    * separator.
    */
   public static final String fileSep = System.getProperty("file.separator");
   public static final String lineSep = System.getProperty("line.separator");
   /**
    * Static caches that every instance shares; they are filled once from the config and then read
    * from here instead of being parsed again.
    */
   public static String[] themes;
   public static String[] musicalStyles;

   /**
    * Static and reassigned each time a controller is built; `setupDirectories` gives it a trailing
    * separator, so file names are appended to it directly.
    */
   public static String appDataDir;
   /**
    * Starts as the user's home folder; `setupDirectories` then appends the songs subfolder, and
    * that result becomes the default DocumentsFolder.
    */
   public String home = System.getProperty("user.home") + ChordChartController.fileSep;

   private String metadataDir;
   // CSS files
   private String chordCSSFile;
   private String lyricsCSSFile;
   private String powerPointCSSFile;
   // Config file
   private String configFilename;

   // Stylesheets
   private StyleSheet _chordChartCSS = new StyleSheet();
   /**
    * Each stylesheet is loaded from its file in the app data folder when one exists, and any
    * missing rules are then added by the matching makeDefault method.
    */
   private StyleSheet _lyricsCSS = new StyleSheet();
   private StyleSheet _powerPointCSS = new StyleSheet();

   // Margins
   private Margins chordMargins = new Margins();
   /**
    * Margins are parsed from the config at start-up and written back to it only in `saveAllPrefs`.
    */
   private Margins lyricsMargins = new Margins();

   // OpenOffice control
   private OfficeController _office;

   // Config file
   private Properties _config;

   // Chart object
   private ChordChart _chart;

   // Office objects
   private Object _officeListener;
   /**
    * Even when this is true, Office is terminated only if the KillOfficeOnExit setting is also
    * "true".
    */
   public boolean killOfficeIfConfigured = true; // check config file before killing Office

   /**
    * Everything the accessors read is prepared by `initialize`, so an instance is fully set up
    * when construction returns.
    */
   public ChordChartController()
   {
      initialize();
   }

   /**
    * Sets a key only when it is absent, so a value the user has stored is never overwritten by a
    * default.
    */
   private void addDefaultConfigInfo(Properties config, String key, String value)
   {
      if (!config.containsKey(key))
         config.setProperty(key, value);
   }

   /**
    * The order matters: the paths must exist before the config is read, and the config is needed
    * before folders are created because `getChordChartsFolder` reads DocumentsFolder from it.
    */
   private void initialize()
   {
      // This placeholder chart is built before the config exists, so it cannot use
      // `getContainsAuthor` or `getAutoCapitalize`; `newFile` and `openFile` build charts that use
      // those settings.
      _chart = new ChordChart("", "", false, true);
      setupDirectories();
      loadConfig();
      createDirectories();
      extractResources();
      // `loadConfig` only reads the file, so its absence still marks a first run here; the config
      // is written and the sample songs are copied into the folder that was just created.
      if (!new File(configFilename).exists())
      {
         saveConfig();
         saveDefaultSongFiles();
      }
      loadStylesheets();
      // The returned array is not used; the call fills the static themes cache.
      getThemes();
      // Comes after `loadConfig`, which guarantees that every margin key has a numeric default.
      setupMargins();
   }

   /**
    * Copies bundled classpath resources into the app data folder, skipping any that are already
    * there, so files the user has changed are kept.
    */
   private void extractResources()
   {
      if (!new File(appDataDir + "wz_tooltip.js").exists())
         extractFile("/resources/wz_tooltip.js", appDataDir + "wz_tooltip.js");

      // Extract dictionary file
      if (!new File(appDataDir + "dictionary/words/dictionary.txt").exists())
         extractFile("/resources/dictionary.txt", appDataDir + "dictionary/words/dictionary.txt");
      // --- Extract diagram images ---
      // Only check for the diagram folder, assume all the files exist along with it
      String filename = "";
      // With the diagram folder absent, each of the three column types gets two special images
      // plus a 4×4 grid, 18 files each and 54 in all; for example type 2, fret 3, finger 1 gives
      // "mid/imgMid31.gif".
      if (!new File(appDataDir + "diagram").exists())
      {
         for (int type = 1; type <= 3; type++)
         {
            switch (type)
            {
               case 1:
                  filename = "left/imgLeft";
                  break;
               case 2:
                  filename = "mid/imgMid";
                  break;
               case 3:
                  filename = "right/imgRight";
                  break;
            }
            new File(appDataDir + "diagram/" + filename + "0-1.gif").getParentFile().mkdirs();
            extractFile("/resources/diagram/" + filename + "0-1.gif", appDataDir + "diagram/" + filename + "0-1.gif");
            extractFile("/resources/diagram/" + filename + "-1-1.gif", appDataDir + "diagram/" + filename + "-1-1.gif");
            for (int fret = 1; fret <= 4; fret++)
            {
               for (int finger = 1; finger <= 4; finger++)
               {
                  String name = filename + fret + finger + ".gif";
                  extractFile("/resources/diagram/" + name, appDataDir + "diagram/" + name);
               }
            }
         }
      }
   }

   /**
    * Resource names begin with "/", so they are looked up from the classpath root. A missing
    * resource throws inside the try block and is only printed, and then no output file is created.
    */
   public void extractFile(String resourceName, String outputFilename)
   {
      int c;
      InputStream inputStream = getClass().getResourceAsStream(resourceName);
      try
      {
         if (inputStream == null)
            throw new IOException("No resource found: " + resourceName);
         // check for parent existence
         new File(outputFilename).getParentFile().mkdirs();
         FileOutputStream outputStream = new FileOutputStream(outputFilename);
         // Copies one byte per read until `read` returns -1 at end of stream.
         while ((c = inputStream.read()) >= 0)
            outputStream.write(c); // write a byte
         outputStream.close();
         inputStream.close();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Adds the OOo java libraries to the class path.
    */
   private void addOpenOfficeJarsToClasspath(String classDir)
   {
      // `getOfficePath` can auto-detect an install and store it in the config as a side effect. If
      // classDir is not a directory, `listFiles` returns null, and the exception that follows is
      // caught and printed below.
      if (!new File(getOfficePath()).exists())
      {
         if (debug) System.out.println(getOfficePath() + "doesn't exist.");
         return;
      }

      if (debug) System.out.println("Office Path: " + classDir);
      File[] jars;

      try
      {
         jars = new File(classDir).listFiles();
         // Add each jar file to the classpath
         for (int i = 0; i < jars.length; i++)
         {
            if (debug) System.out.println("Adding jar: " + jars[i].getAbsolutePath());
            if (jars[i] != null)
            {
               ClassPathHacker.addFile(jars[i]);
            }
         }
      }
      catch (Exception e)
      {
         System.out.println("Could not load class.  " + e.getMessage());
         e.printStackTrace();
      }
   }

   /**
    * Each group is passed in left, right, top, bottom order. A config value that is not a number
    * throws `NumberFormatException` out of the constructor.
    */
   private void setupMargins()
   {
      // Load margins
      chordMargins.setMargins(Double.parseDouble(_config.getProperty("ChordChart-LeftMargin")),
            Double.parseDouble(_config.getProperty("ChordChart-RightMargin")),
            Double.parseDouble(_config.getProperty("ChordChart-TopMargin")),
            Double.parseDouble(_config.getProperty("ChordChart-BottomMargin")));
      lyricsMargins.setMargins(Double.parseDouble(_config.getProperty("Lyrics-LeftMargin")),
            Double.parseDouble(_config.getProperty("Lyrics-RightMargin")),
            Double.parseDouble(_config.getProperty("Lyrics-TopMargin")),
            Double.parseDouble(_config.getProperty("Lyrics-BottomMargin")));
   }

   /**
    * A write failure is printed rather than thrown, so callers such as `saveAllPrefs` carry on.
    */
   private void saveConfig()
   {
      try (FileOutputStream out = new FileOutputStream(new File(configFilename).getAbsolutePath()))
      {
         _config.store(out, "This file contains configuration information for ChordChartWizard.");
      }
      catch (IOException ex)
      {
         System.out.println("An error occured while saving the configuation file.\n" + ex.getMessage());
      }
   }

   /**
    * Creates required application directories if they don't exist.
    */
   private void createDirectories()
   {
      // Each folder is created only when missing, and a failure is only printed. The chord charts
      // folder comes from the DocumentsFolder setting, so the user may have pointed it outside
      // home.
      File file = new File(appDataDir);
      if (!file.exists() && !file.mkdirs())
         System.out.println("App data folder could not be created: " + file.getAbsolutePath());

      file = new File(getChordChartsFolder());
      if (!file.exists() && !file.mkdirs())
         System.out.println("Chord Charts Folder could not be created: " + file.getAbsolutePath());

      file = new File(metadataDir);
      if (!file.exists() && !file.mkdirs())
         System.out.println("Metadata Folder could not be created: " + file.getAbsolutePath());
   }

   /**
    * Must run before `loadConfig`, which needs configFilename and uses the changed home as a
    * default. On Linux with home "/home/u/", appDataDir becomes "/home/u/.chordChartWizard/" and
    * home becomes "/home/u/songs/".
    */
   private void setupDirectories()
   {
      // Create appdata dir
      if (Util.isWindows())
         appDataDir = home + "Application Data" + fileSep + "ChordChartWizard" + fileSep;
      else if (Util.isMacOS())
         appDataDir = home + "Library" + fileSep + "ChordChartWizard" + fileSep;
      else
         appDataDir = home + ".chordChartWizard" + fileSep;

      if (Util.isWindows())
         home += "My Documents" + fileSep + "songs" + fileSep;
      else if (Util.isMacOS())
         home += "Documents" + fileSep + "songs" + fileSep;
      else
         home += "songs" + fileSep;

      // Get metadata dir
      metadataDir = appDataDir + "metadata" + fileSep;

      // CSS files
      chordCSSFile = appDataDir + "chordCharts.css";
      lyricsCSSFile = appDataDir + "lyrics.css";
      powerPointCSSFile = appDataDir + "powerPoint.css";

      // Config file
      configFilename = appDataDir + "chordChartWizard.conf";
   }

   /**
    * When the file is missing or unreadable, the Properties object stays empty and every key below
    * gets its default, so all later getters can read a value.
    */
   private void loadConfig()
   {
      boolean isFirstRun = false;
      _config = new Properties();
      try (FileInputStream in = new FileInputStream(configFilename))
      {
         _config.load(in);
      }
      catch (IOException ex)
      {
         System.out.println("ChordChartWizard configuration file was not found.  It will be re-created in: " + configFilename + ".  ");
         isFirstRun = true;
      }
      // Default values
      addDefaultConfigInfo(_config, "SpaceOutChords", "false");
      addDefaultConfigInfo(_config, "SpaceMultiplier", "1.0");
      addDefaultConfigInfo(_config, "ChordChart-LeftMargin", "1.0");
      addDefaultConfigInfo(_config, "ChordChart-RightMargin", "1.0");
      addDefaultConfigInfo(_config, "ChordChart-TopMargin", "1.0");
      addDefaultConfigInfo(_config, "ChordChart-BottomMargin", "0.25");
      addDefaultConfigInfo(_config, "Lyrics-LeftMargin", "1.0");
      addDefaultConfigInfo(_config, "Lyrics-RightMargin", "1.0");
      addDefaultConfigInfo(_config, "Lyrics-TopMargin", "1.0");
      addDefaultConfigInfo(_config, "Lyrics-BottomMargin", "0.25");
      addDefaultConfigInfo(_config, "Footer", "");
      addDefaultConfigInfo(_config, "DocumentsFolder", home);
      addDefaultConfigInfo(_config, "AppWidth", "900");
      addDefaultConfigInfo(_config, "AppHeight", "700");
      addDefaultConfigInfo(_config, "AppX", "-1");
      addDefaultConfigInfo(_config, "AppY", "-1");
      addDefaultConfigInfo(_config, "AppMaximized", "false");
      addDefaultConfigInfo(_config, "OpenOfficeFolder", "");
      addDefaultConfigInfo(_config, "ChordsUseCustomOrder", "false");
      addDefaultConfigInfo(_config, "LyricsUseCustomOrder", "true");
      addDefaultConfigInfo(_config, "LyricsUsePlaceHolders", "true");
      addDefaultConfigInfo(_config, "PPT-BackgroundType", "Color");
      addDefaultConfigInfo(_config, "PPT-AddBlankSlides", "true");
      addDefaultConfigInfo(_config, "KillOfficeOnExit", "false");
      addDefaultConfigInfo(_config, "ChordChart-UseFooter", "true");
      addDefaultConfigInfo(_config, "ChordChart-ShowSongInfo", "false");
      addDefaultConfigInfo(_config, "Lyrics-UseFooter", "true");
      addDefaultConfigInfo(_config, "PPT-UseFooter", "true");
      addDefaultConfigInfo(_config, "ContainsAuthor", "true");
      addDefaultConfigInfo(_config, "UseOfficePrinting", "false");
      // Stored as quoted comma-separated values, the same form that `setMusicalStyles` writes back
      // through `Util.join`.
      addDefaultConfigInfo(_config, "MusicalStyles", "\"Contemporary\",\"Hymn\"");
      addDefaultConfigInfo(_config, "UseOpenFileFormat", "false");
      addDefaultConfigInfo(_config, "ShowChordDiagrams", "false");
      addDefaultConfigInfo(_config, "UsePlainTextDiagrams", "true");
      addDefaultConfigInfo(_config, "UnderlineSpellingErrors", "true");
      addDefaultConfigInfo(_config, "AutoCapitalize", "true");
      // Both calls need the config to be loaded: the first fills the static styles cache, and the
      // second can write a Themes key that the first `saveConfig` will then include.
      getMusicalStyles();
      addDefaultThemes();
   }

   /**
    * `songs.txt` lists one bundled song file name per line. Each song is written to the chord
    * charts folder only when no file of that name exists there.
    */
   private void saveDefaultSongFiles()
   {
      String[] songFilenames = Util.loadResource("/songs/songs.txt", getClass()).split(lineSep);
      for (String songFilename : songFilenames)
      {
         String songText = Util.loadResource("/songs/" + songFilename, getClass());
         String songDest = getChordChartsFolder() + songFilename;
         if (!new File(songDest).exists())
            Util.writeFile(songDest, songText);
      }
   }

   /**
    * The built-in list is stored only when `getThemes` yields null; `setThemes` then sorts it,
    * caches it and writes it into the config.
    */
   void addDefaultThemes()
   {
      if (getThemes() == null)
      {
         String[] themes = {"Benediction", "Call To Worship", "Christmas",
               "Communion", "Forgiveness of Sins", "God's Faithfulness", "God's Glory", "God's Greatness",
               "God's Holiness", "God's Love", "Heaven", "Missions",
               "Praise", "Repentence", "Resurrection", "Second Coming",
               "Thanksgiving", "Trials", "Trinity"};
         setThemes(themes);
      }

   }

   /**
    * Renames rules from the old stylesheet format (div.lyrics, div.chords)
    * to the current names (.lyrics, .chords).
    */
   protected static void convertOldStyleSheetToNew(StyleSheet css)
   {
      // Rules are renamed in place, so the saved file uses the new names the next time the
      // stylesheets are written.
      CSSRule rule;
      // lyrics
      rule = css.getRule("div.lyrics");
      if (rule != null)
         rule.setName(".lyrics");
      // chords
      rule = css.getRule("div.chords");
      if (rule != null)
         rule.setName(".chords");
   }

   /**
    * Load errors are swallowed, and the makeDefault call that follows each block then supplies any
    * rule that did not load. For the chord chart, .chords and .lyrics are set back to left
    * alignment after every load.
    */
   public void loadStylesheets()
   {
      CSSRule rule;
      // Chords
      if (new File(chordCSSFile).exists())
      {
         try
         {
            _chordChartCSS.loadStyleSheet(chordCSSFile);
            convertOldStyleSheetToNew(_chordChartCSS);
            rule = _chordChartCSS.getRule(".chords");
            if (rule != null)
               rule.setAlignment(CSSRule.ALIGN_LEFT);
            CSSRule rule2 = _chordChartCSS.getRule(".lyrics");
            if (rule2 != null)
               rule2.setAlignment(CSSRule.ALIGN_LEFT);

         }
         catch (Exception e)
         {
         }
      }
      makeDefaultChordStyleSheet();
      // Lyrics
      if (new File(lyricsCSSFile).exists())
      {
         try
         {
            _lyricsCSS.loadStyleSheet(lyricsCSSFile);
            convertOldStyleSheetToNew(_lyricsCSS);
         }
         catch (Exception e)
         {
         }
      }
      makeDefaultLyricsStyleSheet();
      // PowerPoint
      if (new File(powerPointCSSFile).exists())
      {
         try
         {
            _powerPointCSS.loadStyleSheet(powerPointCSSFile);
            convertOldStyleSheetToNew(_powerPointCSS);
         }
         catch (Exception e)
         {
         }
      }
      makeDefaultPowerPointStyleSheet();
   }

   /**
    * Returns list of directories to include when trying to access the OpenOffice java API.
    */
   public static String[] officeJarDirectories(String rootPath)
   {
      // The first entry is the Java classes folder and the second is the URE jar folder, which
      // falls back to the first. With "/usr/lib/libreoffice" on Linux and none of the optional
      // folders present, both entries are "/usr/lib/libreoffice/program/classes".
      String result[] = new String[2];
      result[0] = "";
      result[1] = "";
      // A trailing separator is added first because the later checks join names directly onto
      // rootPath.
      if (!rootPath.endsWith(fileSep)) rootPath += fileSep;
      // Mac OS X?
      if (Util.isMacOS())
      {
         // On macOS the install is an app bundle, so its contents are looked for under Contents.
         rootPath += "Contents" + fileSep;
      }
      if (new File(rootPath, "basis-link").exists() && new File(rootPath, "basis-link").isDirectory())
         rootPath += "basis-link" + fileSep;
      if (new File(rootPath, "Resources/Java").exists() && new File(rootPath, "Resources/Java").isDirectory())
         result[0] = rootPath + "Resources" + fileSep + "Java";
      else if (new File(rootPath, "Basis").exists())
         result[0] = rootPath + "Basis" + fileSep + "program" + fileSep + "classes";
      else
         result[0] = rootPath + "program" + fileSep + "classes";
      if (new File(rootPath, "URE").exists())
         result[1] = rootPath + "URE" + fileSep + "java";
      else if (new File(rootPath + "ure-link" + fileSep + "share" + fileSep + "java").exists())
         result[1] = rootPath + "ure-link" + fileSep + "share" + fileSep + "java";
      else
         result[1] = result[0];
      return result;
   }

   /**
    * Replaces the current chart with an empty one that uses the current author and capitalisation
    * settings.
    */
   public void newFile()
   {
      _chart = new ChordChart("", "", getContainsAuthor(), getAutoCapitalize());
   }

   /**
    * Chooses a reader by file extension: doc, sxw and odt are converted to a text file by Office,
    * and html is converted to text in memory. The chart keeps the resulting path, so a later save
    * writes text to that path rather than to the original document.
    */
   public String openFile(String file) throws Exception
   {
      StringList lines = new StringList();
      String result = "";
      try
      {
         // The chart is reset first, so if reading fails it is left empty instead of holding the
         // previous song.
         newFile();
         // Word Document/OpenOffice Document
         if (Util.fileExt(file).equals("doc") || Util.fileExt(file).equals("sxw") || Util.fileExt(file).equals("odt"))
         {
            OfficeController office = getOffice();
            file = office.docToTxtFile(file);
            lines.loadFromFile(file);
         }// HTML
            else if (Util.fileExt(file).equals("html"))
            {
               lines.loadFromFile(file);
               lines = Util.convertHTMLToTxt(lines);
               // Get a txt file
               file = Util.changeExt(file, ".txt");
            }// Text file
            else
               lines.loadFromFile(file);

         _chart = new ChordChart(lines.toString(), file, getContainsAuthor(), getAutoCapitalize());
         result = _chart.getText();
      }
      catch (FileNotFoundException ex)
      {
         // Caught before `IOException` because it is a subclass; both are rethrown as plain
         // `Exception`s with readable messages.
         throw new Exception("The file " + file + " does not exist.");
      }
      catch (IOException ex)
      {
         throw new Exception("An error occurred while reading from the file.  " + ex.getMessage());
      }
      return result;
   }

   /**
    * Reloads the chart from disk; if the file has gone or cannot be read, it falls back to an
    * empty chart.
    */
   public void revert()
   {
      if (new File(getChart().getFilename()).exists())
      {
         try
         {
            openFile(getChart().getFilename());
         }
         catch (Exception e)
         {
            newFile();
         }
      }
      else
         newFile();
   }

   /**
    * Adopts a chart the caller already built, with no file I/O, and returns its text.
    */
   public String open(ChordChart chart)
   {
      _chart = chart;
      return _chart.getText();
   }

   /**
    * A missing Office installation propagates from getOffice, and so does an error while starting
    * the export, after it is printed.
    */
   public boolean export(boolean isChordChart, String newFilename) throws Exception
   {
      // Needs Office, so launch Office
      OfficeController office = getOffice();
      try
      {
         office.export(isChordChart, newFilename);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw e;
      }
      // Returns true whenever the office export returns; a failure shows up only as an exception.
      return true;
   }

   /**
    * Without a filename the chart title is used. Otherwise the last path element is passed through
    * `Util.changeExt` with an empty extension. For lyrics " lyrics" is then appended, and ext
    * last; for example the title "Holy" with ext ".pdf" for lyrics gives "Holy lyrics.pdf".
    */
   public String suggestedName(String ext, boolean isChordChart)
   {
      String newFilename = _chart.getFilename();
      if (newFilename == null || newFilename.length() == 0)
         newFilename = _chart.getTitle();
      else
      {
         newFilename = new File(newFilename).getName();
         newFilename = Util.changeExt(newFilename, "");
      }
      if (!isChordChart)
         newFilename += " lyrics";
      newFilename += ext;
      return newFilename;
   }

   public String tempFilename(boolean isChordChart)
   {
      String newFilename = suggestedName("", isChordChart);
      try
      {
         // File.createTempFile needs a prefix of at least three characters. If creation fails, for
         // a shorter name too, the bare suggested name is returned instead.
         File temp = File.createTempFile(new File(newFilename).getName(), ".html");
         // `createTempFile` puts generated characters between the prefix and ".html", and the file
         // is deleted when the JVM exits.
         temp.deleteOnExit();
         newFilename = temp.getPath();
      }
      catch (IOException | IllegalArgumentException e)
      {
         System.out.println("Error creating temp file.  " + e.getMessage());
      }
      return newFilename;
   }

   /**
    * Preferences are saved first; if `saveAllPrefs` throws, the office steps below do not run.
    * Office shutdown errors are only printed.
    */
   public void cleanUp() throws Exception
   {
      saveAllPrefs();
      try
      {
         // Termination needs the flag, a live controller and the KillOfficeOnExit setting, while
         // the controller's own `cleanUp` runs whenever one exists.
         if (killOfficeIfConfigured)
            if (_office != null)
               if (getKillOffice())
                  _office.terminateOffice();
         if (_office != null)
            _office.cleanUp();
      }
      catch (Exception e)
      {
         System.out.println("An error occured while stopping OpenOffice.  " + e.getMessage());
      }
   }

   /**
    * The margin objects are edited in place through `getChordMargins` and `getLyricsMargins`, so
    * their values are copied into the config before it is written.
    */
   public void saveAllPrefs() throws Exception
   {
      // Margins
      _config.setProperty("ChordChart-LeftMargin", Double.toString(chordMargins.getLeftMargin()));
      _config.setProperty("ChordChart-RightMargin", Double.toString(chordMargins.getRightMargin()));
      _config.setProperty("ChordChart-TopMargin", Double.toString(chordMargins.getTopMargin()));
      _config.setProperty("ChordChart-BottomMargin", Double.toString(chordMargins.getBottomMargin()));
      _config.setProperty("Lyrics-LeftMargin", Double.toString(lyricsMargins.getLeftMargin()));
      _config.setProperty("Lyrics-RightMargin", Double.toString(lyricsMargins.getRightMargin()));
      _config.setProperty("Lyrics-TopMargin", Double.toString(lyricsMargins.getTopMargin()));
      _config.setProperty("Lyrics-BottomMargin", Double.toString(lyricsMargins.getBottomMargin()));
      // Save prefs
      saveConfig();
      saveStyleSheets();
   }

   /**
    * Unlike the stylesheet setters, this lets write errors propagate to `saveAllPrefs` and
    * `cleanUp`.
    */
   private void saveStyleSheets() throws Exception
   {
      _chordChartCSS.saveStyleSheet(chordCSSFile);
      _lyricsCSS.saveStyleSheet(lyricsCSSFile);
      _powerPointCSS.saveStyleSheet(powerPointCSSFile);
   }

   /**
    * The return value of `getOffice` is not needed, because that call sets _office.
    */
   public void print(boolean isChordChart, int numCopies, String pages, String printerName) throws Exception
   {
      // Needs Office, so launch Office
      getOffice();
      // Print
      _office.print(isChordChart, numCopies, pages, printerName);
   }

   /**
    * Prints without Office: the chart is rendered to HTML and handed to `PrintUtil` with the
    * stylesheet and margins for the chosen view.
    */
   public void winPrint(boolean isChordChart) throws Exception
   {
      String html, chordsFooter, lyricsFooter;
      StyleSheet css;
      Margins renderer;
      // The footer text is used only when the matching UseFooter setting is on; otherwise an empty
      // footer is passed.
      chordsFooter = ((getChordsUseFooter()) ? getFooter() : "");
      lyricsFooter = ((getLyricsUseFooter()) ? getFooter() : "");

      if (isChordChart)
         html = _chart.chordChartToHTML(false, getChordChartStyleSheet(), getChordsUseCustomOrder(), chordsFooter, getChordsShowSongInfo(),
               getShowChordDiagrams(), getUsePlainTextDiagrams()).toString();
      else
         html = _chart.lyricsToHTML(false, getLyricsStyleSheet(), getLyricsMargins(), getLyricsUseCustomOrder(), getLyricsUsePlaceHolders(), lyricsFooter).toString();
      css = (isChordChart ? getChordChartStyleSheet() : getLyricsStyleSheet());
      renderer = (isChordChart ? chordMargins : lyricsMargins);
      PrintUtil.printHTML(html, css, renderer);
   }

   /**
    * Rules the user's sheet lacks are added. span, span.chord:hover and .chord-dictionary are
    * removed and added again on every call, so those three always carry the built-in values,
    * whatever the file holds.
    */
   private void makeDefaultChordStyleSheet()
   {
      String fixedFont = "\"Courier New\"";
      // Fonts are not quoted on macOS; the .chord-dictionary rule below names "Courier New" on
      // every platform.
      if (Util.isMacOS())
         fixedFont = "Courier";
      if (_chordChartCSS.getRule("div.title") == null)
         _chordChartCSS.parseRules("div.title { text-align: center; font-size: 14pt; font-weight: bold; font-family: " + fixedFont + "; " + " } ");
      if (_chordChartCSS.getRule("div.author") == null)
         _chordChartCSS.parseRules("div.author { text-align: center; font-size: 12pt; font-style: italic; font-family: " + fixedFont + "; " + " } ");
      if (_chordChartCSS.getRule(".chords") == null)
         _chordChartCSS.parseRules(".chords { text-align: left; font-size: 12pt; font-family: " + fixedFont + "; " + "white-space: pre; " + " } ");
      if (_chordChartCSS.getRule(".lyrics") == null)
         _chordChartCSS.parseRules(".lyrics { text-align: left; font-size: 12pt; font-family: " + fixedFont + "; " + "white-space: pre; " + " } ");
      if (_chordChartCSS.getRule("div.footer") == null)
         _chordChartCSS.parseRules("div.footer { text-align: center; font-size: 10pt; font-family: " + fixedFont + "; " + " } ");
      if (_chordChartCSS.getRule(".songbody") == null)
         _chordChartCSS.parseRules(".songbody { #position: absolute;  } ");
      if (_chordChartCSS.getRule("div.info") == null)
         _chordChartCSS.parseRules("div.info { text-align: right; font-size: 10pt; border: 1px solid #000000; padding-top: 1px; padding-bottom: 1px; padding-left: 10px; padding-right: 10px; font-family: Arial; float: right;  } ");
      if (_chordChartCSS.getRule("span") != null)
         _chordChartCSS.removeRule(_chordChartCSS.getRule("span"));
      if (_chordChartCSS.getRule("span") == null)
         _chordChartCSS.parseRules("span { margin: 0; padding: 0; }");
      if (_chordChartCSS.getRule("span.chord:hover") != null)
         _chordChartCSS.removeRule(_chordChartCSS.getRule("span.chord:hover"));
      if (_chordChartCSS.getRule("span.chord:hover") == null)
         _chordChartCSS.parseRules("span.chord:hover { color: navy; text-decoration: underline; cursor: pointer; }");
      if (_chordChartCSS.getRule(".chord-dictionary") != null)
         _chordChartCSS.removeRule(_chordChartCSS.getRule(".chord-dictionary"));
      if (_chordChartCSS.getRule(".chord-dictionary") == null)
         _chordChartCSS.parseRules(".chord-dictionary { text-align: left; font-size: 10pt; font-family: \"Courier New\"; margin-top: 13px; border-top: 1px solid black; padding-top: 5px; clear: both; page-break-inside: avoid; width: 100%; }");
   }

   /**
    * Adds only rules that are missing, so lyrics styles the user has set are kept.
    */
   private void makeDefaultLyricsStyleSheet()
   {
      if (_lyricsCSS.getRule("div.title") == null)
         _lyricsCSS.parseRules("div.title { text-align: center; font-size: 18pt; font-weight: bold; font-family: Arial;  } ");
      if (_lyricsCSS.getRule("div.author") == null)
         _lyricsCSS.parseRules("div.author { text-align: center; font-size: 12pt; font-style: italic; font-family: Arial;  } ");
      if (_lyricsCSS.getRule(".lyrics") == null)
         _lyricsCSS.parseRules(".lyrics { text-align: left; font-size: 16pt; font-family: Arial;  } ");
      if (_lyricsCSS.getRule("div.footer") == null)
         _lyricsCSS.parseRules("div.footer { text-align: center; font-size: 10pt; font-family: Arial;  } ");
   }

   /**
    * Adds the slide defaults (white text on a black body) only where a rule is missing.
    */
   private void makeDefaultPowerPointStyleSheet()
   {
      if (_powerPointCSS.getRule("div.title") == null)
         _powerPointCSS.parseRules("div.title { text-align: center; font-size: 44pt; font-weight: bold; font-family: Arial; color: White;  } ");
      if (_powerPointCSS.getRule("div.author") == null)
         _powerPointCSS.parseRules("div.author { text-align: center; font-size: 20pt; font-style: italic; font-family: Arial; color: White;  } ");
      if (_powerPointCSS.getRule(".lyrics") == null)
         _powerPointCSS.parseRules(".lyrics { text-align: center; font-size: 36pt; font-weight: bold; font-family: Arial; color: White;  } ");
      if (_powerPointCSS.getRule("div.footer") == null)
         _powerPointCSS.parseRules("div.footer { text-align: center; font-size: 14pt; font-family: Arial; color: White;  } ");
      if (_powerPointCSS.getRule("body") == null)
         _powerPointCSS.parseRules("body { vertical-align: top; background-color: Black; background-image: ; margin-top: 0.25in; margin-bottom: 0.25in; margin-left: 0.50in; margin-right: 0.50in;  } ");
   }

   public String getHTMLChordChart()
   {
      StringList result;
      String footer = ((getChordsUseFooter()) ? getFooter() : "");
      result = _chart.chordChartToHTML(false, getChordChartStyleSheet(), getChordsUseCustomOrder(), footer, getChordsShowSongInfo(), getShowChordDiagrams(), getUsePlainTextDiagrams());
      return result.toString();
   }

   /**
    * Differs from `getHTMLChordChart` only in passing true and the chord margins to
    * `chordChartToHTML`.
    */
   public String printHTMLChordChart()
   {
      StringList result;
      String footer = ((getChordsUseFooter()) ? getFooter() : "");
      result = _chart.chordChartToHTML(false, getChordChartStyleSheet(), getChordsUseCustomOrder(), footer, getChordsShowSongInfo(), true, getChordMargins(),
            getShowChordDiagrams(), getUsePlainTextDiagrams());
      return result.toString();
   }

   public String getHTMLLyrics()
   {
      StringList result;
      String footer = ((getLyricsUseFooter()) ? getFooter() : "");
      result = _chart.lyricsToHTML(false, getLyricsStyleSheet(), getLyricsMargins(), getLyricsUseCustomOrder(), getLyricsUsePlaceHolders(), footer);
      return result.toString();
   }

   /**
    * Differs from `getHTMLLyrics` only in the extra true argument to `lyricsToHTML`.
    */
   public String printHTMLLyrics()
   {
      StringList result;
      String footer = ((getLyricsUseFooter()) ? getFooter() : "");
      result = _chart.lyricsToHTML(false, getLyricsStyleSheet(), getLyricsMargins(), getLyricsUseCustomOrder(), getLyricsUsePlaceHolders(), footer, true);
      return result.toString();
   }

   /**
    * `getOffice` makes sure _office exists and throws if the office executable cannot be found.
    */
   public void makePresentation(String saveFile, boolean waitToFinish) throws Exception
   {
      // Get office
      getOffice();
      _office.exportPresentation(saveFile, waitToFinish);
   }

   public void joinPresentations(String[] inFiles, String outFile) throws Exception
   {
      // Get office
      getOffice();
      _office.joinPresentations(inFiles, outFile);
   }

   // Accessors and mutators

   public StyleSheet getChordChartStyleSheet()
   {
      // Returns the live object, so edits made through it are written out by `saveStyleSheets`.
      return _chordChartCSS;
   }

   /**
    * Replaces the sheet and writes it to its file straight away; a write error is ignored and the
    * new sheet stays in memory.
    */
   public void setChordChartStyleSheet(StyleSheet css)
   {
      _chordChartCSS = css;
      try
      {
         _chordChartCSS.saveStyleSheet(chordCSSFile);
      }
      catch (Exception e)
      {
      }
   }

   public StyleSheet getLyricsStyleSheet()
   {
      return _lyricsCSS;
   }

   public void setLyricsStyleSheet(StyleSheet css)
   {
      _lyricsCSS = css;
      try
      {
         _lyricsCSS.saveStyleSheet(lyricsCSSFile);
      }
      catch (Exception e)
      {
      }
   }

   public StyleSheet getPowerPointStyleSheet()
   {
      return _powerPointCSS;
   }

   public void setPowerPointStyleSheet(StyleSheet css)
   {
      _powerPointCSS = css;
      try
      {
         _powerPointCSS.saveStyleSheet(powerPointCSSFile);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Returns the live object; changes to it reach the config file only through `saveAllPrefs`.
    */
   public Margins getChordMargins()
   {
      return chordMargins;
   }

   public Margins getLyricsMargins()
   {
      return lyricsMargins;
   }


   /**
    * Boolean settings are stored as the strings "true" and "false"; any other stored text reads as
    * false.
    */
   public boolean getSpaceOutChords()
   {
      return _config.getProperty("SpaceOutChords").equals("true");
   }

   /**
    * Throws `NumberFormatException` if the stored value is not a number.
    */
   public double getSpaceMultiplier()
   {
      return Double.parseDouble(_config.getProperty("SpaceMultiplier"));
   }

   public void setSpaceOutChords(boolean value)
   {
      _config.setProperty("SpaceOutChords", value ? "true" : "false");
   }

   public void setSpaceMultiplier(double value)
   {
      _config.setProperty("SpaceMultiplier", Double.toString(value));
   }

   public void setText(String text)
   {
      _chart.setText(text);
   }

   /**
    * loadConfig adds no default for the Browser key.
    */
   public void setBrowserCommand(String browserCommand)
   {
      _config.setProperty("Browser", browserCommand);
   }

   public void setFooter(String footer)
   {
      _config.setProperty("Footer", footer);
   }

   public String getFooter()
   {
      return _config.getProperty("Footer");
   }

   /**
    * Defaults to home after `setupDirectories` has added the songs subfolder; `createDirectories`
    * makes sure this folder exists.
    */
   public String getChordChartsFolder()
   {
      return _config.getProperty("DocumentsFolder");
   }

   public void setChordChartsFolder(String folder)
   {
      _config.setProperty("DocumentsFolder", folder);
   }

   public int getAppWidth()
   {
      return Integer.parseInt(_config.getProperty("AppWidth"));
   }

   public int getAppHeight()
   {
      return Integer.parseInt(_config.getProperty("AppHeight"));
   }

   public int getAppX()
   {
      return Integer.parseInt(_config.getProperty("AppX"));
   }

   public int getAppY()
   {
      return Integer.parseInt(_config.getProperty("AppY"));
   }

   public boolean getMaximized()
   {
      return _config.getProperty("AppMaximized").equals("true");
   }

   public void setAppWidth(int width)
   {
      _config.setProperty("AppWidth", Integer.toString(width));
   }

   public void setAppHeight(int height)
   {
      _config.setProperty("AppHeight", Integer.toString(height));
   }

   public void setAppX(int x)
   {
      _config.setProperty("AppX", Integer.toString(x));
   }

   public void setAppY(int y)
   {
      _config.setProperty("AppY", Integer.toString(y));
   }

   public void setMaximized(boolean value)
   {
      _config.setProperty("AppMaximized", value ? "true" : "false");
   }

   /**
    * The executable check runs on every call, even when a controller already exists. The listener
    * is created before the controller, and both are kept until `disposeOffice` clears the
    * controller so that the next call builds a new one.
    */
   public OfficeController getOffice() throws Exception
   {
      // Check for existence of openOffice...
      if (!new File(getOfficeExe()).exists())
         throw new Exception("OpenOffice could not be found.\n" + "You must install OpenOffice from www.openoffice.org");

      // Check for running instance, otherwise create one
      if (_office == null)
      {
         _officeListener = new OfficeListener(this);
         _office = new OfficeController(getOfficeExe(), this);
      }
      return _office;
   }

   /**
    * Returns the first entry whose name contains "LibreOffice" and whose classes folder (from
    * `officeJarDirectories`) exists. Only after that does it try entries containing
    * "OpenOffice.org", and it returns null when neither kind matches.
    */
   private String pathToValidOfficeDir(File dir)
   {
      if (!dir.exists()) return null;
      String[] files = dir.list();
      for (int i = 0; i < files.length; i++)
      {
         if (files[i].indexOf("LibreOffice") != -1)
         {
            String path = dir + fileSep + files[i];
            if (new File(officeJarDirectories(path)[0]).exists())
               return path;
         }
      }
      for (int i = 0; i < files.length; i++)
      {
         if (files[i].indexOf("OpenOffice.org") != -1)
         {
            String path = dir + fileSep + files[i];
            if (new File(officeJarDirectories(path)[0]).exists())
               return path;
         }
      }
      return null;
   }

   /**
    * The configured folder is used only if it is non-empty and its classes folder exists.
    * Otherwise a platform default is found and saved, even on macOS and Linux where it may not
    * exist. The result always ends with a separator, so an empty setting becomes the separator
    * alone.
    */
   public String getOfficePath()
   {
      String path = "", officePath;
      officePath = _config.getProperty("OpenOfficeFolder");
      if (officePath.equals("") || !new File(officeJarDirectories(officePath)[0]).exists())
      {
         if (Util.isWindows())
         {
            File dir = new File("C:" + fileSep + "Program Files (x86)");
            path = pathToValidOfficeDir(dir);
            if (path == null)
            {
               dir = new File("C:" + fileSep + "Program Files");
               path = pathToValidOfficeDir(dir);
            }
            // With no office found the setting is left empty, and getOffice reports it missing.
            if (path == null)
               path = "";
         }
         else if (Util.isMacOS())
         {
            // Prefers the LibreOffice bundle; the OpenOffice path is used only when the
            // LibreOffice bundle is absent.
            path = fileSep + "Applications" + fileSep + "LibreOffice.app";
            if (!new File(path).exists())
               path = fileSep + "Applications" + fileSep + "OpenOffice.org.app";
         }
         else
         {
            // Unix/Linux
            path = fileSep + "usr" + fileSep + "lib" + fileSep + "libreoffice";
         }
         setOfficePath(path);
         officePath = path;
      }
      if (!officePath.endsWith(fileSep))
         officePath += fileSep;
      return officePath;
   }

   /**
    * Adds the executable's location to `getOfficePath`; on Windows, for example, a folder
    * "C:\Program Files\LibreOffice\" gives "C:\Program Files\LibreOffice\program\soffice.exe".
    */
   public String getOfficeExe()
   {
      String result;
      result = getOfficePath();
      if (Util.isMacOS())
         result += "Contents" + fileSep + "MacOS" + fileSep;
      else
         result += "program" + fileSep;
      result += "soffice";
      if (Util.isWindows())
         result += ".exe";
      return result;
   }

   public void setOfficePath(String path)
   {
      _config.setProperty("OpenOfficeFolder", path);
   }

   public ChordChart getChart()
   {
      return _chart;
   }

   /**
    * Always returns false; the stored ChordsUseCustomOrder value is not read here, although the
    * setter still writes it.
    */
   public boolean getChordsUseCustomOrder()
   {
      return false;
   }

   public void setChordsUseCustomOrder(boolean useCustomOrder)
   {
      _config.setProperty("ChordsUseCustomOrder", useCustomOrder ? "true" : "false");
   }

   public boolean getLyricsUseCustomOrder()
   {
      return _config.getProperty("LyricsUseCustomOrder").equals("true");
   }

   public void setLyricsUseCustomOrder(boolean useCustomOrder)
   {
      _config.setProperty("LyricsUseCustomOrder", useCustomOrder ? "true" : "false");
   }

   public boolean getLyricsUsePlaceHolders()
   {
      return _config.getProperty("LyricsUsePlaceHolders").equals("true");
   }

   public void setLyricsUsePlaceHolders(boolean usePlaceHolders)
   {
      _config.setProperty("LyricsUsePlaceHolders", usePlaceHolders ? "true" : "false");
   }

   public String getPPTBackgroundTypeString()
   {
      return _config.getProperty("PPT-BackgroundType");
   }

   /**
    * Looks the stored name up in `fillTypeStrings` and takes the entry at the same index in
    * `fillTypeValues`; a result of -1 leaves the default `SOLID`.
    */
   public FillStyle getPPTBackgroundType()
   {
      FillStyle result = FillStyle.SOLID;
      String type = _config.getProperty("PPT-BackgroundType");
      int index = Util.find(type, OfficeController.fillTypeStrings);
      if (index != -1)
      {
         result = OfficeController.fillTypeValues[index];
      }
      return result;
   }

   public void setPPTBackgroundType(String type)
   {
      _config.setProperty("PPT-BackgroundType", type);
   }

   /**
    * Only drops the reference; stopping the office process is done elsewhere, for example by
    * `cleanUp`.
    */
   public void disposeOffice()
   {
      _office = null;
   }

   public Object getOfficeListener()
   {
      return _officeListener;
   }

   // PowerPoint
   public boolean getPPTAddBlankSlides()
   {
      return _config.getProperty("PPT-AddBlankSlides").equals("true");
   }

   public void setPPTAddBlankSlides(boolean value)
   {
      _config.setProperty("PPT-AddBlankSlides", value ? "true" : "false");
   }

   public boolean getKillOffice()
   {
      return _config.getProperty("KillOfficeOnExit").equals("true");
   }

   public void setKillOffice(boolean value)
   {
      _config.setProperty("KillOfficeOnExit", value ? "true" : "false");
   }

   public boolean getChordsUseFooter()
   {
      return _config.getProperty("ChordChart-UseFooter").equals("true");
   }

   public void setChordsUseFooter(boolean value)
   {
      _config.setProperty("ChordChart-UseFooter", value ? "true" : "false");
   }

   public boolean getLyricsUseFooter()
   {
      return _config.getProperty("Lyrics-UseFooter").equals("true");
   }

   public void setLyricsUseFooter(boolean value)
   {
      _config.setProperty("Lyrics-UseFooter", value ? "true" : "false");
   }

   public boolean getPPTUseFooter()
   {
      return _config.getProperty("PPT-UseFooter").equals("true");
   }

   public void setPPTUseFooter(boolean value)
   {
      _config.setProperty("PPT-UseFooter", value ? "true" : "false");
   }

   public boolean getContainsAuthor()
   {
      return _config.getProperty("ContainsAuthor").equals("true");
   }

   public void setContainsAuthor(boolean value)
   {
      _config.setProperty("ContainsAuthor", value ? "true" : "false");
   }

   public boolean getUseOfficePrinting()
   {
      return _config.getProperty("UseOfficePrinting").equals("true");
   }

   public void setUseOfficePrinting(boolean value)
   {
      _config.setProperty("UseOfficePrinting", value ? "true" : "false");
   }

   /**
    * After the first call the static cache is returned and the config is not read again;
    * `setThemes` keeps the two in step.
    */
   public String[] getThemes()
   {
      if (themes == null)
         themes = Util.parseCSV(_config.getProperty("Themes"));
      return themes;
   }

   /**
    * Sorts the caller's array in place and caches that same array, then stores it in the config
    * joined with commas.
    */
   public void setThemes(String[] items)
   {
      Arrays.sort(items);
      themes = items;
      _config.setProperty("Themes", Util.join(items, ",", true));
   }

   public String[] getMusicalStyles()
   {
      if (musicalStyles == null)
         musicalStyles = Util.parseCSV(_config.getProperty("MusicalStyles"));
      return musicalStyles;
   }

   /**
    * Like `setThemes`: sorts in place, updates the static cache and writes the joined list to the
    * config.
    */
   public void setMusicalStyles(String[] items)
   {
      Arrays.sort(items);
      musicalStyles = items;
      _config.setProperty("MusicalStyles", Util.join(items, ",", true));
   }

   public boolean getShowChordDiagrams()
   {
      return _config.getProperty("ShowChordDiagrams").equals("true");
   }

   public void setShowChordDiagrams(boolean value)
   {
      _config.setProperty("ShowChordDiagrams", value ? "true" : "false");
   }

   public boolean getUsePlainTextDiagrams()
   {
      return _config.getProperty("UsePlainTextDiagrams").equals("true");
   }

   public void setUsePlainTextDiagrams(boolean value)
   {
      _config.setProperty("UsePlainTextDiagrams", value ? "true" : "false");
   }

   /**
    * Both .chords and .lyrics rules must exist in css. The result is false only when the two share
    * a font family and size and that family starts with Courier, Monaco or Monospace, or ends with
    * Mono. For example, Monaco at the same size in both gives false, while different sizes give
    * true.
    */
   public static boolean useTables(StyleSheet css)
   {
      CSSRule rule1 = css.getRule(".chords");
      CSSRule rule2 = css.getRule(".lyrics");
      boolean result = true;
      // same font family and size, and a monospaced font?
      if (rule1.getFontFamily().equals(rule2.getFontFamily()) && rule1.getFontSize() == rule2.getFontSize())
      {
         String font = rule1.getFontFamily();
         if (font.startsWith("Courier") || font.startsWith("Monaco") || font.startsWith("Monospace") || font.endsWith("Mono"))
            result = false;
      }
      return result;
   }

   /**
    * Skips a chart whose title ends with "(Not Found)" when its file is missing. Otherwise, given
    * a filename, it writes the text and then saves the metadata under that same filename.
    */
   public void save() throws IOException
   {
      if (getChart().getTitle().endsWith("(Not Found)") && !new File(getChart().getFilename()).exists())
         return;

      if (getChart().getFilename() != null && getChart().getFilename().length() > 0)
      {
         new StringList(getChart().getText()).saveToFile(getChart().getFilename());
         getChart().getInfo().setFilename(getChart().getFilename());
         getChart().getInfo().saveMetadata();
      }
   }

   /**
    * Uses the same "(Not Found)" guard as `save`, but writes only the metadata and leaves the song
    * text on disk as it is.
    */
   public void saveMetadata() throws IOException
   {
      if (getChart().getTitle().endsWith("(Not Found)") && !new File(getChart().getFilename()).exists())
         return;

      if (getChart().getFilename() != null && getChart().getFilename().length() > 0)
      {
         getChart().getInfo().setFilename(getChart().getFilename());
         getChart().getInfo().saveMetadata();
      }
   }

   public boolean getChordsShowSongInfo()
   {
      return _config.getProperty("ChordChart-ShowSongInfo").equals("true");
   }

   public void setChordsShowSongInfo(boolean value)
   {
      _config.setProperty("ChordChart-ShowSongInfo", value ? "true" : "false");
   }

   public boolean getUseOpenFileFormat()
   {
      return _config.getProperty("UseOpenFileFormat").equals("true");
   }

   public void setUseOpenFileFormat(boolean value)
   {
      _config.setProperty("UseOpenFileFormat", value ? "true" : "false");
   }

   public boolean getUnderlineSpellingErrors()
   {
      return _config.getProperty("UnderlineSpellingErrors").equals("true");
   }

   public void setUnderlineSpellingErrors(boolean value)
   {
      _config.setProperty("UnderlineSpellingErrors", value ? "true" : "false");
   }

   /**
    * Read when building new charts in `newFile` and `openFile`; a change affects only charts
    * created after it.
    */
   public boolean getAutoCapitalize()
   {
      return _config.getProperty("AutoCapitalize").equals("true");
   }

   public void setAutoCapitalize(boolean value)
   {
      _config.setProperty("AutoCapitalize", value ? "true" : "false");
   }
}
