/*
 * Loads saved settings and two style sheets from the application data folder, scans the chord
 * chart folder for song files, and acts as the hub for building, filtering, printing and exporting
 * a set of songs. initialize runs its steps in a fixed order: configuration first so that defaults
 * exist, then style sheets, then margins parsed from the configuration, then the song scan. The
 * song arrays are static, so all instances share them, and each new instance (including a clone)
 * rescans the folder and replaces allSongs. Output goes either through the office controller
 * obtained from the chord chart controller or through HTML built here. cleanup writes the margins
 * back into the configuration, then saves it and both style sheets.
 */
package huss.john.chordchartwizard;

import huss.john.chordchartwizard.office.OfficeController;
import huss.john.util.CSSRule;
import huss.john.util.Margins;
import huss.john.util.ObjectEx;
import huss.john.util.PrintUtil;
import huss.john.util.StringList;
import huss.john.util.StyleSheet;
import huss.john.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class SetController extends ObjectEx
{
    public static final String fileSep = System.getProperty("file.separator");
    public static final String lineSep = System.getProperty("line.separator");
    /**
     * Assigned by initialize from the application data folder. Because they are static, the most
     * recently constructed instance decides them for all instances.
     */
    public static String setListCSSFile;
    public static String songSheetCSSFile;
    public static String configFilename;
    /**
     * Sorted charts read from the song folder. It stays null until the first instance initializes,
     * and each refreshAllSongsList replaces it.
     */
    public static ChordChart[] allSongs;
    /**
     * Starts empty so filteredTitles works before any filter runs. Each filterSongs call replaces
     * it.
     */
    public static ChordChart[] filteredSongs = new ChordChart[0];

    private Set _set = new Set();
    /**
     * A single controller opens every song file during scans and exports, so its current chart
     * changes as a side effect of those calls.
     */
    private ChordChartController _controller;
    private StyleSheet _setListCSS = new StyleSheet();
    private StyleSheet _songSheetCSS = new StyleSheet();
    private Properties _config = new Properties();
    private Margins _setListMargins = new Margins();
    private Margins _songSheetMargins = new Margins();

    public SetController()
    {
        initialize();
    }

    /**
     * _set and _controller are copied, and the settings, style sheets and margins are shared, as
     * they may have changed since their files were read. The constructor reruns initialize, so the
     * clone rescans the song folder, replacing the static allSongs.
     */
    public Object clone()
    {
        SetController clone = new SetController();
        clone._set = (Set)_set.clone();
        clone._controller = (ChordChartController)_controller.clone();
        clone._config = _config;
        clone._setListCSS = _setListCSS;
        clone._songSheetCSS = _songSheetCSS;
        clone._setListMargins = _setListMargins;
        clone._songSheetMargins = _songSheetMargins;
        return clone;
    }

    /**
     * Fills only keys that are missing, so values read from the file always win over the defaults.
     */
    private static void addDefaultConfigInfo(
            Properties config, String key, String value
    )
    {
        if (!config.containsKey(key))
            config.setProperty(key, value);
    }

    private void initialize()
    {
        _set = new Set();
        _controller = new ChordChartController();
        // Kept false for the session. cleanup sets it to true just before calling cleanUp.
        _controller.killOfficeIfConfigured = false;
        setListCSSFile = ChordChartController.appDataDir + "setList.css";
        songSheetCSSFile = ChordChartController.appDataDir + "songSheet.css";
        configFilename = ChordChartController.appDataDir + "setCreator.conf";
        // The order matters. loadConfig reads _controller.home, so the controller must exist
        // first. setupMargins parses the margin keys, and Double.parseDouble(null) would throw if
        // loadConfig had not supplied defaults.
        loadConfig();
        loadStyleSheet();
        setupMargins();
        refreshAllSongsList();
    }

    private void setupMargins()
    {
        // A non-numeric value from the file makes parseDouble throw NumberFormatException out of
        // the constructor. For example, "SetList-LeftMargin=1.00" yields 1.0.
        _setListMargins.setMargins(
                Double.parseDouble(_config.getProperty("SetList-LeftMargin"))
                , Double.parseDouble(_config.getProperty("SetList-RightMargin"))
                , Double.parseDouble(_config.getProperty("SetList-TopMargin"))
                , Double.parseDouble(_config.getProperty("SetList-BottomMargin"))
        );

        _songSheetMargins.setMargins(
                Double.parseDouble(_config.getProperty("SongSheet-LeftMargin"))
                , Double.parseDouble(_config.getProperty("SongSheet-RightMargin"))
                , Double.parseDouble(_config.getProperty("SongSheet-TopMargin"))
                , Double.parseDouble(_config.getProperty("SongSheet-BottomMargin"))
        );
    }

    private void loadConfig()
    {
        // A missing or unreadable file only prints a message. The defaults below then fill every
        // key the file did not supply.
        try (FileInputStream in = new FileInputStream(configFilename))
        {
            _config.load(in);
        }
        catch (IOException e)
        {
            System.out.println("Set Creator configuration file was not found.  It will be re-created in: " + configFilename + ".  " + e.getMessage());
        }
        addDefaultConfigInfo(_config, "SetList-LeftMargin", "1.00");
        addDefaultConfigInfo(_config, "SetList-RightMargin", "1.00");
        addDefaultConfigInfo(_config, "SetList-TopMargin", "1.00");
        addDefaultConfigInfo(_config, "SetList-BottomMargin", "1.00");

        addDefaultConfigInfo(_config, "SongSheet-LeftMargin", "0.75");
        addDefaultConfigInfo(_config, "SongSheet-RightMargin", "0.75");
        addDefaultConfigInfo(_config, "SongSheet-TopMargin", "1.00");
        addDefaultConfigInfo(_config, "SongSheet-BottomMargin", "1.00");

        // The default song folder is the chord chart controller's home value.
        addDefaultConfigInfo(_config, "PlainTextSongFolder", _controller.home);

        addDefaultConfigInfo(_config, "AppWidth", "1200");
        addDefaultConfigInfo(_config, "AppHeight", "800");
        addDefaultConfigInfo(_config, "AppX", "-1");
        addDefaultConfigInfo(_config, "AppY", "-1");
        addDefaultConfigInfo(_config, "AppMaximized", "false");
        addDefaultConfigInfo(_config, "SongSheetUseCustomOrder", "false");
        addDefaultConfigInfo(_config, "SongSheetUsePlaceHolders", "false");
        addDefaultConfigInfo(_config, "SongSheetUseFooter", "true");
        addDefaultConfigInfo(_config, "SongSheetLandscape", "false");
        addDefaultConfigInfo(_config, "ShowSongInfo", "false");
    }

    private void loadStyleSheet()
    {
        // The try is the whole body of the if, so a missing file or a failed load is ignored and
        // the defaults below still run. Renaming the legacy rule before the defaults are added
        // keeps a renamed ".setlist" rule from being replaced by the default one.
        if (new File(setListCSSFile).exists())
            try
            {
                _setListCSS.loadStyleSheet(setListCSSFile);
                convertOldStyleSheetToNew(_setListCSS);
            }
            catch (Exception e){}
        // Runs whether or not the file loaded, and adds only rules that are absent, so loaded
        // rules survive.
        makeDefaultSetListStyleSheet();

        if (new File(songSheetCSSFile).exists())
            try
            {
                _songSheetCSS.loadStyleSheet(songSheetCSSFile);
            }
            catch (Exception e){}
        makeDefaultSongSheetStyleSheet();
    }

    public void refreshAllSongsList()
    {
        // Replaces the shared static array, which filterSongs, allTitles and
        // exportPresentationsForAllSongs all read.
        allSongs = allSongs();
    }

    /**
     * The order is: office cleanup, margins copied into the config, config stored, style sheets
     * saved. A failure at any step throws, and the later steps are skipped.
     */
    public void cleanup() throws Exception
    {
        _controller.killOfficeIfConfigured = true;
        _controller.cleanUp();
        // The Margins objects may have been edited since loading, so their values are written back
        // as strings. For example, a margin of 0.75 is stored as "0.75".
        _config.setProperty("SetList-LeftMargin", Double.toString(_setListMargins.getLeftMargin()));
        _config.setProperty("SetList-RightMargin", Double.toString(_setListMargins.getRightMargin()));
        _config.setProperty("SetList-TopMargin", Double.toString(_setListMargins.getTopMargin()));
        _config.setProperty("SetList-BottomMargin", Double.toString(_setListMargins.getBottomMargin()));
        _config.setProperty("SongSheet-LeftMargin", Double.toString(_songSheetMargins.getLeftMargin()));
        _config.setProperty("SongSheet-RightMargin", Double.toString(_songSheetMargins.getRightMargin()));
        _config.setProperty("SongSheet-TopMargin", Double.toString(_songSheetMargins.getTopMargin()));
        _config.setProperty("SongSheet-BottomMargin", Double.toString(_songSheetMargins.getBottomMargin()));
        try (FileOutputStream out = new FileOutputStream(configFilename))
        {
            _config.store(out, "This file contains configuration information for Set Creator.");
        }
        catch (IOException ex)
        {
            throw new Exception("An error occured while saving the configuation file: " + configFilename + ".\n" + ex.getMessage());
        }
        saveStyleSheets();
    }

    public void saveStyleSheets() throws Exception
    {
        _setListCSS.saveStyleSheet(setListCSSFile);
        _songSheetCSS.saveStyleSheet(songSheetCSSFile);
    }

    /**
     * Passes this controller so the office layer can read the set, style sheets, margins and
     * settings.
     */
    public void export(boolean isSetList, String filename) throws Exception
    {
        OfficeController office = _controller.getOffice();
        if (isSetList)
            office.exportSetListAsDoc(filename, this);
        else
            office.exportSongSheetAsDoc(filename, this);
    }

    public void exportSetPresentation(String filename) throws Exception
    {
        OfficeController office = _controller.getOffice();
        office.exportSetPresentation(this, filename);
    }

    /**
     * Opens each song in turn in the shared controller and writes a presentation named by
     * suggestedName. The finally block reopens the chart that was current, even if an export
     * fails. outputFolder is joined directly to the name, so callers pass it with a trailing
     * separator.
     */
    public void exportPresentationsForAllSongs(String outputFolder) throws Exception
    {
        ChordChart currentChart = getChordController().getChart();
        try
        {
            new File(outputFolder).mkdirs();
            for (int i = 0; i < allSongs.length; i++)
            {
                ChordChart chart = allSongs[i];
                getChordController().open(chart);
                System.out.println(chart.getTitle());
                getChordController().makePresentation(outputFolder + getChordController().suggestedName(".ppt", true), true);
            }
        }
        finally
        {
            getChordController().open(currentChart);
        }
    }

    /**
     * Works on a clone so that unCapo changes only the copied set, leaving this set untouched.
     * Building the clone rescans the song folder. The current chart is reopened once the export
     * returns.
     */
    public void exportChordChartsOrLyricsForSet(boolean isChordChart, boolean unCapo, String filename) throws Exception
    {
        OfficeController office = _controller.getOffice();
        ChordChart currentChart = getChordController().getChart();
        SetController clone = (SetController)clone();
        if (unCapo)
            clone.getSet().unCapo();
        office.exportChordChartsForSet(clone, isChordChart, filename);
        getChordController().open(currentChart);
    }

    // Renames the legacy "div.setlist" rule to ".setlist".
    protected static void convertOldStyleSheetToNew(StyleSheet css)
    {
        CSSRule rule = css.getRule("div.setlist");
        if (rule != null)
            rule.setName(".setlist");
    }

    /**
     * Adds each default rule only when a rule with that name is missing, so user edits from the
     * loaded file are kept.
     */
    private void makeDefaultSetListStyleSheet()
    {
        if (_setListCSS.getRule("div.title") == null)
            _setListCSS.parseRules("div.title { text-align: center; font-size: 20pt; font-weight: bold; font-family: Arial;  } ");
        if (_setListCSS.getRule(".setlist") == null)
            _setListCSS.parseRules(".setlist { text-align: left; font-size: 14pt; font-family: Arial;  } ");
        if (_setListCSS.getRule(".author") == null)
            _setListCSS.parseRules(".author { text-align: right; font-size: 14pt; font-family: Arial; font-style: italic;  } ");
    }

    /**
     * Same pattern as the set list defaults: only missing song sheet rules are added.
     */
    private void makeDefaultSongSheetStyleSheet()
    {
        if (_songSheetCSS.getRule("div.songtitle") == null)
            _songSheetCSS.parseRules("div.songtitle { text-align: left; font-size: 12pt; font-weight: bold; font-family: Arial;  } ");
        if (_songSheetCSS.getRule("div.author") == null)
            _songSheetCSS.parseRules("div.author { text-align: left; font-size: 10pt; font-style: italic; font-family: Arial;  } ");
        if (_songSheetCSS.getRule("div.songbody") == null)
            _songSheetCSS.parseRules("div.songbody { text-align: left; font-size: 12pt; font-family: Arial;  } ");
        if (_songSheetCSS.getRule("div.footer") == null)
            _songSheetCSS.parseRules("div.footer { text-align: left; font-size: 10pt; font-family: Arial;  } ");
    }

    /**
     * type 1 prints the set list and 2 the song sheet. Types 0 and 3 both print the set's charts
     * and differ only in the boolean passed. Any other value prints nothing.
     */
    public void print(int type, int numCopies, String pages, String printerName) throws Exception
    {
        OfficeController office = _controller.getOffice();
        switch (type)
        {
            case 0:
                office.printChordChartsForSet(this, true, numCopies, pages, printerName);
                break;

            case 1:
                office.printSetList(this, numCopies, pages, printerName);
                break;

            case 2:
                office.printSongSheet(this, numCopies, pages, printerName);
                break;

            case 3:
                office.printChordChartsForSet(this, false, numCopies, pages, printerName);
                break;
        }
    }

    public String printChordsHTML(boolean printOnLoad)
    {
        // The capacity is only a size hint of 300 lines per song. An empty set still gets the
        // header and footer.
        StringList outputLines = new StringList(300 * _set.count());
        ChordChart.htmlHeader(
                false
                , false
                , _controller.getChordChartStyleSheet()
                , printOnLoad
                , "Chords for Set"
                , outputLines
                , _controller.getChordMargins()
        );
        for (int i = 0; i < _set.count(); i++)
        {
            ChordChart chart = _set.getSongAtIndex(i);
            // Every page except the last gets a page break after it, so no blank trailing page is
            // produced. With three songs, pages 0 and 1 get the break and a following hr, and page
            // 2 gets neither.
            if (i < _set.count() - 1)
                outputLines.add("<div class=\"page\" style=\"page-break-after: always;\">");
            else
                outputLines.add("<div class=\"page\">");
            chart.chordChartHTMLContent(
                    _controller.getChordChartStyleSheet()
                    , false
                    , _controller.getFooter()
                    , _controller.getChordsShowSongInfo()
                    , outputLines
                    , _controller.getShowChordDiagrams()
                    , _controller.getUsePlainTextDiagrams()
            );
            outputLines.add("</div><!-- page -->");
            if (i < _set.count() - 1)
                outputLines.add("<hr />");
        }
        ChordChart.htmlFooter(outputLines);
        return outputLines.toString();
    }

    public String printLyricsHTML(boolean printOnLoad)
    {
        StringList outputLines = new StringList(200 * _set.count());
        ChordChart.htmlHeader(
                false
                , false
                , _controller.getLyricsStyleSheet()
                , printOnLoad
                , "Lyrics for Set"
                , outputLines
                , _controller.getLyricsMargins()
        );
        for (int i = 0; i < _set.count(); i++)
        {
            ChordChart chart = _set.getSongAtIndex(i);
            // Same layout as the chord pages, but each non-last lyrics page also clears floats
            // before the break.
            if (i < _set.count() - 1)
                outputLines.add("<div class=\"page\" style=\"page-break-after: always; clear: both;\">");
            else
                outputLines.add("<div class=\"page\">");
            chart.lyricsHTMLContent(
                _controller.getLyricsStyleSheet()
                , _controller.getLyricsMargins()
                , _controller.getLyricsUseCustomOrder()
                , _controller.getLyricsUsePlaceHolders()
                , _controller.getFooter()
                , outputLines
            );
            outputLines.add("</div><!-- page -->");
            if (i < _set.count() - 1)
                outputLines.add("<hr />");
        }
        ChordChart.htmlFooter(outputLines);
        return outputLines.toString();
    }

    /**
     * Uses the same type numbering as print, but builds the HTML here and pairs it with the style
     * sheet and margins that belong to that output.
     */
    public void winPrint(int type) throws Exception
    {
        String html = null;
        StyleSheet css = null;
        Margins margins = null;
        switch (type)
        {
            case 0:
                html = printChordsHTML(false);
                css = _controller.getChordChartStyleSheet();
                margins = _controller.getChordMargins();
                break;

            case 1:
                html = htmlSetList();
                css = getSetListCSS();
                margins = _setListMargins;
                break;

            case 2:
                html = htmlSongSheet();
                css = getSongSheetCSS();
                margins = _songSheetMargins;
                break;

            case 3:
                html = printLyricsHTML(false);
                css = _controller.getLyricsStyleSheet();
                margins = _controller.getLyricsMargins();
                break;
        }
        PrintUtil.printHTML(html, css, margins);
    }

    public String htmlSetList()
    {
        // Rereads the songs only when some file on disk is newer than the copy held in the set.
        if (needRefresh())
            refreshSongsInSet();
        return _set.getHTMLSetList(false, getSetListCSS());
    }

    public String printHtmlSetList()
    {
        if (needRefresh())
            refreshSongsInSet();
        // Same as htmlSetList except for the extra true passed to getHTMLSetList.
        return _set.getHTMLSetList(false, getSetListCSS(), true);
    }

    public String htmlSongSheet()
    {
        if (needRefresh())
            refreshSongsInSet();
        return _set.getHTMLSongSheet(
                false
                , getSongSheetCSS()
                , getSongSheetMargins()
                , getSongSheetUseCustomOrder()
                , getSongSheetUsePlaceHolders()
                , getSongSheetLandscape()
                , _controller.getContainsAuthor()
                , getSongSheetUseFooter() ? _controller.getFooter() : ""
        );
    }

    private void refreshSongsInSet()
    {
        for (int i = 0; i < _set.count(); i++)
            _set.getSongAtIndex(i).refresh();
    }

    /**
     * listFiles returns null when the folder is missing, unreadable or not a directory, and that
     * yields an empty array. Each matching file is opened through the shared controller, and its
     * chart is collected. A file that fails to open is reported and skipped. Arrays.sort requires
     * ChordChart to be Comparable.
     */
    private ChordChart[] allSongs()
    {
        ArrayList allSongs = new ArrayList();

        File songDir = new File(_controller.getChordChartsFolder());
        File[] files = songDir.listFiles();
        if (files == null)
            return new ChordChart[0];
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            if (file.isDirectory())
                continue;
            // Matches by suffix without a dot, so both "song.txt" and "songtxt" are read.
            if (file.getName().endsWith("txt"))
                try
                {
                    _controller.openFile(file.getAbsolutePath());
                    allSongs.add(_controller.getChart());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.out.println("Error reading title in file: " + file.getAbsolutePath() + ". " + e.getMessage());
                }
        }

        ChordChart[] result = (ChordChart[])allSongs.toArray(new ChordChart[0]);
        Arrays.sort(result);
        return result;
    }

    public String[] allTitles()
    {
        return getTitles(allSongs);
    }

    public String[] filteredTitles()
    {
        return getTitles(filteredSongs);
    }

    /**
     * Titles come back in the same order as the given array.
     */
    private static String[] getTitles(ChordChart[] songs)
    {
        ArrayList titles = new ArrayList();
        for (int i = 0; i < songs.length; i++)
        {
            ChordChart chart = songs[i];
            titles.add(chart.getTitle());
        }
        return (String[])titles.toArray(new String[0]);
    }

    /**
     * A chart passes only if every keyword token appears as a case-insensitive substring of its
     * text and its info matches. For example, the tokens "Amazing" and "grace" both match text
     * containing "amazing grace". With no tokens, only the info match decides. The result is also
     * stored in the static filteredSongs.
     */
    public ChordChart[] filterSongs(ChordChartInfo dataToMatch)
    {
        ArrayList result = new ArrayList();
        String[] tokens = Util.parseSearchText(dataToMatch.getKeywords());
        for (int i = 0; i < allSongs.length; i++)
        {
            ChordChart chart = allSongs[i];
            String text = chart.getText().toLowerCase();
            boolean notAMatch = false;
            for (int j = 0; j < tokens.length; j++)
            {
                String token = tokens[j].toLowerCase();
                if (text.indexOf(token) == -1)
                {
                    notAMatch = true;
                    break;
                }
            }
            if (notAMatch)
                continue;
            if (dataToMatch.matches(chart.getInfo()))
                result.add(chart);
        }
        filteredSongs = (ChordChart[])result.toArray(new ChordChart[result.size()]);
        return filteredSongs;
    }

    public ChordChart[] getFilteredSongs() { return filteredSongs; }

    public ChordChartController getChordController()
    {
        return _controller;
    }

    public StyleSheet getSetListCSS()
    {
        return _setListCSS;
    }
    /**
     * The sheet is replaced and saved to disk at once. A failed save is ignored, and the in-memory
     * sheet stays replaced.
     */
    public void setSetListCSS(StyleSheet css)
    {
        _setListCSS = css;
        try
        {
            _setListCSS.saveStyleSheet(setListCSSFile);
        }
        catch (Exception e){}
    }
    public StyleSheet getSongSheetCSS() { return _songSheetCSS; }
    /**
     * Same as setSetListCSS, but for the song sheet file.
     */
    public void setSongSheetCSS(StyleSheet css)
    {
        _songSheetCSS = css;
        try
        {
            _songSheetCSS.saveStyleSheet(songSheetCSSFile);
        }
        catch (Exception e){}
    }

    public Margins getSetListMargins() { return _setListMargins; }
    public Margins getSongSheetMargins() { return _songSheetMargins; }

    /**
     * The keys always exist thanks to loadConfig's defaults, but a non-numeric value from the file
     * throws NumberFormatException here.
     */
    public int getAppWidth() { return Integer.parseInt(_config.getProperty("AppWidth")); }
    public void setAppWidth(int width) { _config.setProperty("AppWidth", Integer.toString(width)); }
    public int getAppHeight() { return Integer.parseInt(_config.getProperty("AppHeight")); }
    public void setAppHeight(int height) { _config.setProperty("AppHeight", Integer.toString(height)); }
    public int getAppX() { return Integer.parseInt(_config.getProperty("AppX")); }
    public void setAppX(int x) { _config.setProperty("AppX", Integer.toString(x)); }
    public int getAppY() { return Integer.parseInt(_config.getProperty("AppY")); }
    public void setAppY(int y) { _config.setProperty("AppY", Integer.toString(y)); }
    /**
     * Only the exact string "true" counts as true; "TRUE" or "yes" read as false.
     */
    public boolean getMaximized() { return _config.getProperty("AppMaximized").equals("true"); }
    public void setMaximized(boolean value) { _config.setProperty("AppMaximized", value ? "true" : "false"); }

    /**
     * The boolean settings below follow the same rule: exactly "true" is true, and setters store
     * "true" or "false".
     */
    public boolean getShowSongInfo() { return _config.getProperty("ShowSongInfo").equals("true"); }
    public void setShowSongInfo(boolean value) { _config.setProperty("ShowSongInfo", value ? "true" : "false"); }
    public boolean getSongSheetUseCustomOrder() { return _config.getProperty("SongSheetUseCustomOrder").equals("true"); }
    public void setSongSheetUseCustomOrder(boolean value) { _config.setProperty("SongSheetUseCustomOrder", value ? "true" : "false"); }
    public boolean getSongSheetUsePlaceHolders() { return _config.getProperty("SongSheetUsePlaceHolders").equals("true"); }
    public void setSongSheetUsePlaceHolders(boolean value) { _config.setProperty("SongSheetUsePlaceHolders", value ? "true" : "false"); }
    public boolean getSongSheetUseFooter() { return _config.getProperty("SongSheetUseFooter").equals("true"); }
    public void setSongSheetUseFooter(boolean value) { _config.setProperty("SongSheetUseFooter", value ? "true" : "false"); }
    public boolean getSongSheetLandscape() { return _config.getProperty("SongSheetLandscape").equals("true"); }
    public void setSongSheetLandscape(boolean value) { _config.setProperty("SongSheetLandscape", value ? "true" : "false"); }

    /**
     * Returns true at the first song whose file is newer than its stored time. File.lastModified
     * returns 0 for a missing file, so a deleted song file never triggers a refresh.
     */
    public boolean needRefresh()
    {
        for (int i = 0; i < _set.count(); i++)
        {
            long time = new File(_set.getSongAtIndex(i).getFilename()).lastModified();
            long storedTime = _set.getSongAtIndex(i).getLastModified();
            if (time > storedTime)
                return true;
        }
        return false;
    }

    public Set getSet() { return _set; }
    /**
     * Package-private, so only classes in this package can swap the set.
     */
    void setSet(Set value) { _set = value; }

    public void newFile() { _set = new Set(); }
    /**
     * If the Set constructor throws, the assignment never happens and the current set is kept.
     */
    public void open(String filename) throws Exception { _set = new Set(filename); }
}
