/*
 * Drives the song editor window from end to end. Each test opens a non-blocking Main with
 * user.home pointed at a temp folder and works the window through its action methods, synthetic
 * SWT events and private fields reached by reflection. It then checks the editor text, the status
 * label, the preview pages and the files written under that folder. Modal dialogs are worked from
 * a repeating display timer: it answers a native prompt with the queued answer and hands each
 * expected dialog to its step, in the order expect queued them. The same timer records and closes
 * error boxes, and tearDown fails the test if anything was recorded or a queued dialog never
 * appeared.
 */
package huss.john.chordchartwizard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.ui.components.SongEditor;
import huss.john.util.StringList;
import huss.john.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The song editor's jobs as a user runs them: the window opens as main() opens it, but without
 * blocking, and is driven through its actions, widgets and dialogs. user.home is a temp folder
 * emptied before each test but for the spelling dictionary, so each test is a first start.
 */
public class MainJobsTest {

	private static final String SONG = "Garden Song\nAnn Author\n\nCapo 2\nG          C            D/F#\nWe planted rows of tiny seeds,\n"
			+ "Em7            D\nAnd pulled the thistles and the weeds,\n\nC              G\nGrow, little garden, grow,\nAm             D\nSlow is the way things go,";
	/**
	 * Data folder under user.home; paths built with it are given to read and write, which resolve
	 * them against home.
	 */
	private static final String CCW = ".chordChartWizard/";

	/**
	 * One folder for the whole class; setUp deletes only the songs, config, style sheets and
	 * metadata in it, so the dictionary built by an earlier start is reused.
	 */
	@ClassRule
	public static TemporaryFolder shared = new TemporaryFolder();
	/**
	 * A fresh folder for each test, for a home that must be truly empty or for a second documents
	 * folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldHome;
	private File home;
	private Display display;
	private Main main;
	private String song;
	/**
	 * Texts of error boxes and failures of dialog steps, filled by the watch timer; tearDown
	 * requires it to be empty.
	 */
	private List errors = new ArrayList();
	/**
	 * Alternating entries, a dialog class and then the Step for it; expect appends a pair and the
	 * timer removes the pair when a matching dialog shows.
	 */
	private List waiting = new ArrayList();
	/**
	 * SWT button id the timer gives to the next native MessageBox; 0 means none is pending, and it
	 * goes back to 0 once used, so one answer answers one box.
	 */
	private int answer;

	@Before
	public void setUp() throws Exception {
		// Kept so tearDown can restore user.home for the test classes that run after this one.
		oldHome = System.getProperty("user.home");
		String[] made = { "songs", CCW + "chordChartWizard.conf", CCW + "chordCharts.css", CCW + "lyrics.css", CCW + "powerPoint.css", CCW + "metadata" };
		// Removes what an earlier test created, so Main starts as on a first run while the
		// dictionary stays.
		for (int i = 0; i < made.length; i++) delete(new File(shared.getRoot(), made[i]));
		display = Display.getDefault();
		start(shared.getRoot());
		// Started after the window opens, because the timer reads main, and it stops rescheduling
		// once tearDown sets main to null.
		watch();
		// Written after start, which sets home; song holds the absolute path that open and save
		// compare against.
		song = write("songs/Garden Song.txt", SONG);
	}

	/**
	 * Sets home and user.home before Main is built and opened, so everything Main reads from
	 * user.home finds this folder. With blocking turned off, open() returns at once instead of
	 * running the event loop, and the test then drives the window itself.
	 */
	private void start(File folder) {
		home = folder;
		System.setProperty("user.home", home.getPath());
		main = new Main();
		main.setBlockOnOpen(false);
		main.open();
	}

	@After
	public void tearDown() throws Exception {
		// Lets the dictionary finish loading before the window closes and user.home is restored.
		waitForDictionary();
		// A test may already have closed the window through Exit, which leaves getShell() null.
		if (main.getShell() != null) main.close();
		main = null;
		// Static lists kept on the controller are cleared, so the next test does not see values
		// loaded in this one.
		ChordChartController.themes = null;
		ChordChartController.musicalStyles = null;
		System.setProperty("user.home", oldHome);
		// Fails after cleanup, so a failure here still leaves user.home restored.
		assertEquals("[]", errors.toString());
		assertEquals("dialogs that never opened", "[]", waiting.toString());
	}

	@Test
	public void firstStartCreatesAppDataAndSampleSongsAndExitSavesStyleSheets() throws Exception {
		// The shared home already has a dictionary, so the window is restarted in the per-test
		// folder to see a real first start.
		waitForDictionary();
		main.close();
		start(tmp.getRoot());
		// The bundled song list names each sample file that a first start must copy into songs.
		String[] samples = new StringList(Util.loadResource("/songs/songs.txt", getClass())).toArray();
		for (int i = 0; i < samples.length; i++) assertTrue(samples[i], new File(home, "songs/" + samples[i]).exists());
		String[] made = { "chordChartWizard.conf", "wz_tooltip.js", "metadata", "dictionary/words/dictionary.txt", "diagram/mid/imgMid11.gif" };
		for (int i = 0; i < made.length; i++) assertTrue(made[i], new File(home, CCW + made[i]).exists());
		// With no file open, the status label reads Untitled.
		assertEquals("Untitled", status());
		waitForDictionary();
		// The database file is there only once the dictionary has finished building.
		assertTrue(new File(home, CCW + "dictionary/db/words.db").exists());

		main.exitActionPerformed();
		assertNull(main.getShell());
		// Pairs of a file name and a text it must contain, read two at a time by the loop below.
		String[] saved = { "chordCharts.css", ".chords", "lyrics.css", ".lyrics", "powerPoint.css", "body", "chordChartWizard.conf", "AppWidth=" };
		for (int i = 0; i < saved.length; i += 2) assertTrue(saved[i], read(CCW + saved[i]).contains(saved[i + 1]));
	}

	@Test
	public void openTxtAndHtmlSaveAndSaveAs() throws Exception {
		// Replaces the private open dialog, so openActionPerformed gets the song's path without
		// showing a native dialog.
		field(main, "_openDialog").set(main, new ChosenFile(song));
		main.openActionPerformed();
		assertEquals(SONG, editor().getText());
		assertEquals("Chord Chart Wizard - Garden Song.txt", main.getShell().getText());
		// Replaces the six characters of "Garden" at offset 0, which marks the song modified.
		editor().replaceTextRange(0, 6, "Flower");
		assertTrue(status().endsWith("[modified]"));
		assertTrue(main.saveActionPerformed());
		assertTrue(read("songs/Garden Song.txt").startsWith("Flower Song\nAnn Author\n"));
		// After a save the status label shows the file's path without the modified marker.
		assertEquals(song, status());

		// Save As goes through the private save dialog, replaced here by one that returns
		// Copy.txt.
		field(main, "_saveDialog").set(main, new ChosenFile(new File(home, "songs/Copy.txt").getPath()));
		assertTrue(main.saveAsActionPerformed());
		assertTrue(read("songs/Copy.txt").startsWith("Flower Song"));
		assertEquals("Chord Chart Wizard - Copy.txt", main.getShell().getText());

		// An HTML file is turned into song text on open: br tags become line breaks, and the other
		// tags are dropped.
		main.doOpen(write("songs/Web.html", "<html><body><b>Web Song</b><br>Wes<br>\n<br>\nG    C<br>\nla la la<br>\n</body></html>"));
		// The lyric line "la la la" comes back with a capital first letter, and the title bar
		// names a .txt file.
		assertEquals("Web Song\nWes\n\nG    C\nLa la la", editor().getText());
		assertEquals("Chord Chart Wizard - Web.txt", main.getShell().getText());
	}

	@Test
	public void savePromptOnNewAndExit() throws Exception {
		main.doOpen(song);
		editor().replaceTextRange(0, 6, "Flower");
		// YES answers the native "Save changes?" box that New raises because the text was edited,
		// so the edit is saved before the editor empties.
		answer = SWT.YES;
		main.newActionPerformed();
		assertTrue(read("songs/Garden Song.txt").startsWith("Flower Song"));
		assertEquals("", editor().getText());
		assertEquals("Untitled", status());

		editor().setText("My New Song\n");
		answer = SWT.YES;
		// For the untitled song, a null path acts as a cancelled Save As.
		field(main, "_saveDialog").set(main, new ChosenFile(null));
		main.exitActionPerformed();
		// A YES answer followed by a cancelled Save As keeps the window open with the text
		// unchanged.
		assertNotNull("Save As was cancelled, so the window stays", main.getShell());
		assertEquals("My New Song\n", editor().getText());

		// NO discards the changes, so Exit closes the window.
		answer = SWT.NO;
		main.exitActionPerformed();
		assertNull(main.getShell());
	}

	@Test
	public void editingUndoClipboardChordLineKeysDoubleClickAndLineMarks() throws Exception {
		main.doOpen(song);
		StyledText text = editor();
		// Offsets 0 to 7 select "Garden " including its space, so the cut leaves "Song" at the
		// start.
		text.setSelection(0, 7);
		main.cutActionPerformed();
		assertTrue(text.getText().startsWith("Song\n"));
		main.undoActionPerformed();
		assertEquals(SONG, text.getText());
		main.redoActionPerformed();
		assertTrue(text.getText().startsWith("Song\n"));
		// Back to SONG before the clipboard steps.
		main.undoActionPerformed();

		text.setSelection(0, 6);
		main.copyActionPerformed();
		// Offset 11 is the end of the title "Garden Song", so the paste appends a second "Garden"
		// to the title.
		text.setSelection(11);
		main.pasteActionPerformed();
		assertTrue(text.getText().startsWith("Garden SongGarden\n"));
		assertTrue(status().endsWith("[modified]"));
		main.selectAllActionPerformed();
		assertEquals(text.getCharCount(), text.getSelectionCount());
		main.undoActionPerformed();

		int line = text.getOffsetAtLine(4);
		text.setCaretOffset(line);
		// The expected lines below keep C at column 11 throughout, so on a chord line Delete,
		// typing and Backspace swap characters with spaces rather than shifting the chords after
		// them. key() calls the widget's KeyDown listeners directly, so the editor's own key
		// handling runs.
		key(SWT.DEL, SWT.DEL);
		text.setCaretOffset(line);
		key(0, 'A');
		assertEquals("A          C            D/F#", text.getLine(4));
		// Typed x takes the place of a space: "Ax" is followed by nine spaces instead of ten.
		key(0, 'x');
		assertEquals("Ax         C            D/F#", text.getLine(4));
		// Backspace removes x and leaves a space, so C stays at column 11.
		key(SWT.BS, SWT.BS);
		assertEquals("A          C            D/F#", text.getLine(4));

		// D/F# starts at column 24, so offset 26 falls on its F; the double click must select the
		// whole slash chord and not stop at the slash.
		Point p = text.getLocationAtOffset(line + 26);
		// A press with count 1 and then one with count 2, as SWT reports a double click.
		for (int count = 1; count <= 2; count++) mouse(text, p.x + 1, p.y + 2, count);
		assertEquals("D/F#", text.getSelectionText());
		// At the very end of the text, the double click selects the last word together with its
		// comma.
		p = text.getLocationAtOffset(text.getCharCount());
		for (int count = 1; count <= 2; count++) mouse(text, p.x + 1, p.y + 2, count);
		assertEquals("go,", text.getSelectionText());

		// a click in the ruler marks a chord line, a second click a lyrics line
		SongEditor songEditor = (SongEditor) get(main, "_txtMain");
		// The ruler control is reached through the editor's private field, so it can be clicked
		// directly.
		Control ruler = ((AnnotationRulerColumn) get(songEditor, "annotationRuler")).getControl();
		mouse(ruler, 2, text.getLinePixel(5) + 2, 1);
		mouse(ruler, 2, text.getLinePixel(7) + 2, 1);
		mouse(ruler, 2, text.getLinePixel(7) + 2, 1);
		// A TreeMap orders the marks by line, so the string is always in the same order.
		assertEquals("{5=C, 7=L}", new TreeMap(songEditor.getAnnotations()).toString());
		assertTrue(main.saveActionPerformed());
		// Marks are saved in a per-song properties file under metadata, with each "=" escaped as
		// properties files require.
		assertTrue(read(CCW + "metadata/Garden Song.txt.properties").contains("Annotations={5\\=C, 7\\=L}"));
		// After New and a fresh open, the same marks must be back.
		main.newActionPerformed();
		main.doOpen(song);
		assertEquals("{5=C, 7=L}", new TreeMap(songEditor.getAnnotations()).toString());
		assertFalse(preview(2, "Slow is the way").contains("We planted rows"));
	}

	@Test
	public void findNextAndReplaceAllMarkTheSongModified() throws Exception {
		main.doOpen(song);
		// Types into the dialog's first text field, then presses Find Next and Cancel; Find Next
		// leaves the match selected in the editor.
		expect(huss.john.util.swt.FindReplaceDialog.class, new String[] { "#0=thistles", "Find Next", "Cancel" });
		main.findActionPerformed();
		assertEquals("thistles", editor().getSelectionText());
		// Replace All with Backward chosen, and a replacement that holds the find text
		expect(huss.john.util.swt.FindReplaceDialog.class, new Step() {
			public void run(Object dialog) {
				((Button[]) get(dialog, "searchDirection"))[0].setSelection(false);
				((Button[]) get(dialog, "searchDirection"))[1].setSelection(true);
				((Text) all(dialog, Text.class).get(0)).setText("garden");
				((Text) all(dialog, Text.class).get(1)).setText("gardens");
				// A replacement that holds the search word must not be found again: each "garden"
				// becomes "gardens" once. The title's "Garden" is replaced as well, so the match
				// ignores case.
				press(dialog, "Replace All");
				press(dialog, "Cancel");
			}
		});
		main.findActionPerformed();
		assertTrue(editor().getText().startsWith("gardens Song\n"));
		assertTrue(editor().getText().contains("Grow, little gardens, grow,"));
		assertTrue(status().endsWith("[modified]"));
		// One undo reverts all the replacements together.
		main.undoActionPerformed();
		assertEquals(SONG, editor().getText());
	}

	@Test
	public void spellingUnderlinesAndCheckSpellingChangesIgnoresAndAdds() throws Exception {
		// The lyric line has three misspellings, Lght, speling and zorbex; the title, author and
		// chord lines add no underlines.
		String file = write("songs/Typos.txt", "Songs\nZed Qux\n\nG         C\nThe Lght speling of zorbex\nBm        C\n");
		// Waits so the marks are counted against a loaded dictionary.
		waitForDictionary();
		main.doOpen(file);
		assertEquals(3, spellingMarks());
		// "@" selects that suggestion in the dialog's list before Change; each queued entry
		// handles the dialog once, for the next word it offers.
		expect(SpellCheckDialog.class, new String[] { "@Light", "Change" });
		expect(SpellCheckDialog.class, new String[] { "@spelling", "Change" });
		// both changed words have lost their underlines, zorbex keeps its own
		expect(SpellCheckDialog.class, new Step() {
			// By now Lght and speling are changed, so only zorbex's underline is left.
			public void run(Object dialog) {
				assertEquals(1, spellingMarks());
				press(dialog, "Add to Dictionary");
			}
		});
		// A confirmation box that comes after Add to Dictionary is answered Yes.
		expect(MessageDialog.class, new String[] { "Yes" });
		// after a change of length, the chord line's Bm is still not offered
		expect(SpellCheckDialog.class, new String[] { "Ignore" });
		main.checkSpellingActionPerformed();
		// The last Ignore pair is a class and a step that are still queued, because no dialog
		// offered Bm.
		assertEquals("Bm offered", 2, waiting.size());
		// Cleared so tearDown does not report them as dialogs that never opened.
		waiting.clear();
		assertEquals("The Light spelling of zorbex", editor().getLine(4));
		assertTrue(status().endsWith("[modified]"));
		// No marks remain: two words were changed and zorbex was added to the dictionary.
		assertEquals(0, spellingMarks());
	}

	@Test
	public void insertCopyrightSymbolAtTheCaret() throws Exception {
		main.doOpen(song);
		editor().setCaretOffset(editor().getOffsetAtLine(2));
		main.insertCopyrightActionPerformed();
		// The X lands after the symbol, so inserting the symbol moved the caret past it.
		key(0, 'X');
		assertEquals("\u00A9X", editor().getLine(2));
		main.saveActionPerformed();
		assertTrue(read("songs/Garden Song.txt").contains("Ann Author\n\u00A9X\n"));
	}

	@Test
	public void preferencesKeepFolderFlagsFooterAndLists() throws Exception {
		final File other = tmp.newFolder("other");
		String file = write("songs/Typos.txt", "Songs\nZed Qux\n\nG         C\nThe wrogn words\n");
		waitForDictionary();
		main.doOpen(file);
		// One mark, for wrogn.
		assertEquals(1, spellingMarks());
		expect(PreferencesDialog.class, new Step() {
			public void run(Object dialog) throws Exception {
				((StringFieldEditor) get(dialog, "_dfeDocuments")).setStringValue(other.getPath() + File.separator);
				((Text) get(dialog, "_edtFooter")).setText("CCLI 777");
				// press toggles a check box before sending its event, so this turns underlining
				// off.
				press(dialog, "Underline spelling errors");
				Composite lower = (Composite) get(dialog, "_lowerPanel");
				ListEditor styles = (ListEditor) get(dialog, "_lstMusicalStyles");
				// Selecting all styles and pressing Remove empties the list; Add then opens an
				// InputDialog that the next queued pair answers while this step is still running.
				styles.getListControl(lower).selectAll();
				Control[] buttons = styles.getButtonBoxControl(lower).getChildren();
				buttons[1].notifyListeners(SWT.Selection, new Event()); // Remove
				buttons[0].notifyListeners(SWT.Selection, new Event()); // Add
				press(dialog, "OK");
			}
		});
		expect(InputDialog.class, new String[] { "#0=Gospel", "OK" });
		main.prefsActionPerformed();
		String config = read(CCW + "chordChartWizard.conf");
		assertTrue(config.contains("Footer=CCLI 777"));
		// Only Gospel remains in the config, written in quotes.
		assertTrue(config.contains("MusicalStyles=\"Gospel\"") && !config.contains("Hymn"));
		assertTrue(config.contains("UnderlineSpellingErrors=false"));
		assertTrue(config.contains("DocumentsFolder=" + other.getPath() + File.separator));
		// The open dialog's start folder follows the new documents folder, separator included.
		assertEquals(other.getPath() + File.separator, ((FileDialog) get(main, "_openDialog")).getFilterPath());
		// Turning underlining off removes the mark already shown.
		assertEquals(0, spellingMarks());
		// The new footer text reaches the lyrics preview.
		assertTrue(preview(2, "CCLI 777").contains("CCLI 777"));
	}

	@Test
	public void formatDialogsSaveStyleSheetsAndRefreshThePreviews() throws Exception {
		// a style sheet edited by hand, with no semicolon after its last value
		write(CCW + "lyrics.css", "div.title { font-family: C059; font-size: 30pt }");
		// The style sheet is still read, 30pt included, although its last value has no semicolon.
		assertEquals(30, new ChordChartController().getLyricsStyleSheet().getRule("div.title").getFontSize());
		main.doOpen(song);
		String dictionary = "<div class=\"chord-dictionary\">";
		expect(FormatChordChartDialog.class, new String[] { "Show chord dictionary with chord diagrams", "OK" });
		main.formatChordChartActionPerformed();
		assertTrue(preview(1, dictionary).contains(dictionary));
		// The choice is kept in the config, and the chord chart style sheet is written.
		assertTrue(read(CCW + "chordChartWizard.conf").contains("ShowChordDiagrams=true"));
		assertTrue(read(CCW + "chordCharts.css").contains("div.info"));

		// margins with a point, also where the locale writes a decimal comma
		Locale locale = Locale.getDefault();
		// German formats use a decimal comma, but the margin typed as "2.50" must still be saved
		// as 2.5.
		Locale.setDefault(Locale.GERMANY);
		expect(FormatLyricsDialog.class, new String[] { "#0=2.50", "OK" });
		try {
			main.formatLyricsActionPerformed();
		} finally {
			// Restored in finally, so a failure cannot leave later tests with the German locale.
			Locale.setDefault(locale);
		}
		assertTrue(read(CCW + "chordChartWizard.conf").contains("Lyrics-LeftMargin=2.5"));
		assertTrue(read(CCW + "lyrics.css").contains("div.title"));

		expect(FormatPowerPointDialog.class, new Step() {
			public void run(Object dialog) {
				// The first label's font has not been disposed while the dialog is still open.
				assertFalse("heading font", ((Label) all(dialog, Label.class).get(0)).getFont().isDisposed());
				// Finds the alphabetically last font name on the display; the footer font combo
				// must list it, so the combo is not cut short.
				String last = "";
				FontData[] fonts = display.getFontList(null, true);
				for (int i = 0; i < fonts.length; i++) if (fonts[i].getName().compareTo(last) > 0) last = fonts[i].getName();
				assertTrue(last, ((Combo) get(dialog, "_cmbFooterFont")).indexOf(last) != -1);
				// choose sends the Selection event by hand, so the dialog's own listener records
				// Blue.
				choose((Combo) get(dialog, "_cmbBgColor"), "Blue");
				press(dialog, "OK");
			}
		});
		main.formatPowerPointActionPerformed();
		assertTrue(read(CCW + "powerPoint.css").contains("background-color: Blue;"));
	}

	@Test
	public void previewsShowTooltipsInfoBoxFooterDictionaryAndArrangement() throws Exception {
		main.doOpen(song);
		ChordChartController controller = main._controller;
		controller.setChordsShowSongInfo(true);
		controller.setShowChordDiagrams(true);
		controller.setFooter("CCLI 55");
		controller.getChart().getInfo().setParagraphLabels(new String[] { "Verse", "Chorus" });
		controller.getChart().getInfo().setParagraphOrder(new int[] { 0, 1, 0, 1 });
		// Marks the song changed, so the previews are built with the settings made above.
		main.modified();
		String chart = preview(1, "CCLI 55");
		// The chart shows chords in spans with tooltip handlers and loads the tooltip script.
		assertTrue(chart.contains("onmouseover=\"Tip(") && chart.contains(">D/F#</span>") && chart.contains("wz_tooltip.js"));
		// Labels Verse and Chorus with the order 0, 1, 0, 1 are shown by their first letters: V,
		// C, V, C.
		assertTrue(chart.contains("<b>Arrangement</b><br/>V, C, V, C<br/>"));
		// In plain-text form the dictionary entry gives D/F# its fret digits and its notes.
		assertTrue(chart.contains("<div class=\"chord-dictionary\">") && chart.contains("D/F#:200232&nbsp;(F#,D,A)"));
		String lyrics = preview(2, "CCLI 55");
		// The lyrics print the chorus once although the order repeats it, and they list the labels
		// instead.
		assertEquals(1, lyrics.split("Grow, little garden").length - 1);
		assertTrue(lyrics.contains("(Verse)\t\t<br/>\n(Chorus)\t\t<br/>"));

		// a slash chord still being typed
		editor().replaceTextRange(editor().getText().indexOf("D/F#") + 2, 2, "  ");
		// The edit above replaced "F#" with two spaces, leaving "D/" half typed; with graphic
		// diagrams the dictionary becomes a table, and the chart must still be built.
		controller.setUsePlainTextDiagrams(false);
		assertTrue(preview(1, "<table class").contains("<table class=\"chord-dictionary\""));
	}

	@Test
	public void songInfoSetsTimeSpeedTempoThemesVersesAndArrangement() throws Exception {
		main.doOpen(song);
		expect(SongInfoDialog.class, new Step() {
			public void run(Object dialog) throws Exception {
				Object panel = get(dialog, "songInfoPanel");
				// Set fills the arrangement from the song's sections; the V, C, C it gives is
				// saved below as ParagraphOrder=0,1,1.
				press(dialog, "Set");
				assertEquals("V, C, C", ((Text) get(panel, "_lblArrangementText")).getText());
				choose((Combo) get(panel, "_cmbTime"), "3/4");
				choose((Combo) get(panel, "_cmbSpeed"), "Slow");
				Button play = (Button) get(panel, "_btnPlayMetronome");
				// a tempo that is not a number, as it may come in from the song's info
				((Text) get(panel, "_edtTempo")).setText("9O");
				// With a tempo that does not parse, Play leaves the button reading Play.
				press(dialog, "Play");
				assertEquals("Play", play.getText());
				((Text) get(panel, "_edtTempo")).setText("90");
				// Stop at once after Play
				Object metronomes = get(panel, "metronome");
				// The metronome thread is read after the first press and must end within five
				// seconds of the second press, so a Stop that comes at once after Play does not
				// leave it running.
				Field thread = field(metronomes, "metronomeThread");
				play.notifyListeners(SWT.Selection, new Event());
				Thread metronome = (Thread) thread.get(metronomes);
				play.notifyListeners(SWT.Selection, new Event());
				metronome.join(5000);
				assertFalse(metronome.isAlive());
				// With a valid tempo, Play changes the button to Stop for the second it runs, and
				// Stop changes it back.
				press(dialog, "Play");
				assertEquals("Stop", play.getText());
				pause(1000);
				press(dialog, "Stop");
				assertEquals("Play", play.getText());
				((Text) get(panel, "_edtVerses")).setText("Psalm 23");
				// View and Add act on the verse reference typed above; the test checks only what
				// is saved.
				press(dialog, "View");
				press(dialog, "Add");
				press(dialog, "OK");
			}
		});
		// "%1" chooses in the dialog's second combo.
		expect(LabelSectionsDialog.class, new String[] { "%1=Chorus", "OK" });
		expect(huss.john.util.swt.ListSelectAndOrderDialog.class, new Step() {
			public void run(Object dialog) {
				Shell shell = ((Window) dialog).getShell();
				// The dialog's shell must be exactly the size that its contents compute.
				assertEquals("sized to its contents", shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true), shell.getSize());
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) all(dialog, org.eclipse.swt.widgets.List.class).get(0);
				list.setSelection(list.indexOf("Chorus"));
				press(dialog, "Add");
				press(dialog, "OK");
			}
		});
		expect(huss.john.util.swt.ListSelectDialog.class, new String[] { "@Praise", "OK" });
		main.songInfoActionPerformed();
		assertTrue(status().endsWith("[modified]"));
		assertTrue(main.saveActionPerformed());
		String info = read(CCW + "metadata/Garden Song.txt.properties");
		// Every field set in the dialogs must appear in the song's metadata file after saving.
		String[] saved = { "TimeSignature=3/4", "Speed=Slow", "Tempo=90", "Verses=Psalm 23", "Themes=\"Praise\"",
				"ParagraphLabels=\"Verse\",\"Chorus\"", "ParagraphOrder=0,1,1" };
		for (int i = 0; i < saved.length; i++) assertTrue(info, info.contains(saved[i]));
	}

	@Test
	public void transposeAndUnCapoKeepLineMarksAndUndo() throws Exception {
		main.doOpen(song);
		SongEditor songEditor = (SongEditor) get(main, "_txtMain");
		Map marks = Collections.singletonMap(new Integer(5), "L");
		songEditor.setAnnotations(marks);
		// From G, as the song is written, to A: each chord goes up two semitones, so G C D/F#
		// becomes A D E/G#.
		expect(TransposeDialog.class, new String[] { "%1=A", "OK" });
		main.transposeActionPerformed();
		assertEquals("A          D            E/G#", editor().getLine(4).trim());
		assertEquals(marks, songEditor.getAnnotations());
		// A transpose is one undoable edit.
		assertTrue(((org.eclipse.jface.action.Action) get(main, "_undoAction")).isEnabled());
		main.undoActionPerformed();
		assertEquals(SONG, editor().getText());

		main.unCapoActionPerformed();
		assertFalse(editor().getText().contains("Capo"));
		assertEquals("A          D            E/G#", editor().getLine(3).trim());
		main.undoActionPerformed();
		assertEquals(SONG, editor().getText());
	}

	@Test
	public void webSearchHelpVerseAboutAndPlaySongOpen() throws Exception {
		main.doOpen(song);
		// Search text holding an apostrophe and quotes.
		expect(InputDialog.class, new String[] { "#0=it's \"amazing\" grace", "OK" });
		// None of these may raise an error box, which tearDown checks.
		Main.webActionPerformed(main.getShell());
		main.helpActionPerformed();
		Main.verseActionPerformed("John 3:16");
		expect(AboutDialog.class, new String[] { "Ok" });
		main.aboutActionPerformed();
		expect(PlaySongDialog.class, new String[] { "Close" });
		main.playSongActionPerformed();
	}

	// ---- helpers ----

	private interface Step {
		void run(Object dialog) throws Exception;
	}

	/** Returns the chosen path at once; null is a cancel. */
	private class ChosenFile extends FileDialog {
		private final String path;

		ChosenFile(String path) {
			// Built on main's shell, so it can be made only while the window is open.
			super(main.getShell());
			this.path = path;
		}

		/**
		 * Left empty so that SWT accepts a subclass of FileDialog, which its check would otherwise
		 * refuse.
		 */
		protected void checkSubclass() {
		}

		public String open() {
			return path;
		}
	}

	/**
	 * From the event loop, also while a dialog runs its own: answers the native "Save changes?" box,
	 * hands the next expected dialog to its step, and records and closes error boxes.
	 */
	private void watch() {
		display.timerExec(50, new Runnable() {
			public void run() {
				// main becomes null in tearDown, and the timer then ends by not scheduling itself
				// again.
				if (main == null) return;
				// Rescheduled before the work, so the timer keeps firing even while a step below
				// runs a nested modal loop.
				display.timerExec(50, this);
				// The native MessageBox open right now, read from a private field of the display.
				Object box = get(display, "modalDialog");
				// Only a pending answer is given; without one the box stays open.
				if (box instanceof MessageBox && answer != 0) {
					// The answer is sent as the box's native response, which closes it with that
					// button.
					OS.g_signal_emit_by_name(((Long) get(box, "handle")).longValue(), "response\0".getBytes(), answer);
					// Cleared so a later box is not answered with the same value; the shells are
					// looked at on the next tick.
					answer = 0;
					return;
				}
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					// Hidden or disposed shells count as having no data, so a dialog that is
					// closing is not matched again.
					Object data = shells[i].isDisposed() || !shells[i].isVisible() ? null : shells[i].getData();
					// An error box is any Window whose shell is titled Error; all its label texts
					// are recorded.
					if (data instanceof Window && "Error".equals(shells[i].getText())) {
						for (Iterator it = all(data, Label.class).iterator(); it.hasNext();) errors.add(((Label) it.next()).getText());
						((Window) data).close();
					} else if (!waiting.isEmpty() && ((Class) waiting.get(0)).isInstance(data)) {
						// Both entries are removed before the step runs, so a dialog the step
						// opens in turn is matched by the next pair while the step waits on it.
						waiting.remove(0);
						try {
							((Step) waiting.remove(0)).run(data);
						} catch (Throwable e) {
							// A failing step is recorded and its dialog closed, so the action that
							// opened the dialog can return.
							errors.add(e.toString());
							((Window) data).close();
						}
						// One step per tick; other shells are looked at on the next tick.
						return;
					}
				}
			}
		});
	}

	private void expect(Class type, Step step) {
		waiting.add(type);
		waiting.add(step);
	}

	/**
	 * The dialog is worked as a user works it, in turn: "#n=text" types into its n-th text field,
	 * "%n=item" chooses in its n-th combo, "@item" selects in its first list, and a label presses
	 * that button.
	 */
	private void expect(Class type, final String[] actions) {
		expect(type, new Step() {
			public void run(Object dialog) {
				for (int i = 0; i < actions.length; i++) {
					// value is the text after "="; "#0=thistles" gives "thistles" and field 0. A
					// plain label has no "=", indexOf returns -1, and value is the whole string,
					// which is not used.
					String a = actions[i], value = a.substring(a.indexOf('=') + 1);
					// charAt(1) - '0' reads a single digit, so only the first ten fields or combos
					// can be named.
					if (a.startsWith("#")) ((Text) all(dialog, Text.class).get(a.charAt(1) - '0')).setText(value);
					else if (a.startsWith("%")) choose((Combo) all(dialog, Combo.class).get(a.charAt(1) - '0'), value);
					else if (a.startsWith("@")) {
						org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) all(dialog, org.eclipse.swt.widgets.List.class).get(0);
						list.setSelection(list.indexOf(a.substring(1)));
						// setSelection sends no event, so the list's Selection listeners are
						// called by hand.
						list.notifyListeners(SWT.Selection, new Event());
					} else press(dialog, a);
				}
			}
		});
	}

	private void waitForDictionary() throws Exception {
		SongEditor songEditor = (SongEditor) get(main, "_txtMain");
		// Polls up to 600 times at 200 ms, two minutes in all, pumping events meanwhile, and
		// returns without failing if the dictionary is still not ready.
		for (int i = 0; i < 600 && !songEditor.isDictionaryReady(); i++) pause(200);
	}

	/**
	 * Runs the event loop for ms milliseconds, sleeping 10 ms whenever it is idle, so timers, the
	 * watch timer included, and async work go on.
	 */
	private void pause(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) Thread.sleep(10);
		}
	}

	private int spellingMarks() {
		int count = 0;
		// Counts only spelling annotations in the viewer's model, not the line marks.
		Iterator it = ((SongEditor) get(main, "_txtMain")).getSourceViewer().getAnnotationModel().getAnnotationIterator();
		while (it.hasNext()) if (it.next() instanceof SongEditor.SpellingAnnotation) count++;
		return count;
	}

	private StyledText editor() {
		return ((SongEditor) get(main, "_txtMain")).getTextWidget();
	}

	private String status() {
		// The first CLabel found in the window is read as its status line.
		return ((CLabel) all(main, CLabel.class).get(0)).getText();
	}

	/** Selects the preview tab as a user clicks it, and returns its page once it shows the marker. */
	private String preview(int tab, String marker) throws Exception {
		TabFolder tabs = (TabFolder) get(main, "_tabRoot");
		tabs.setSelection(tab);
		// setSelection sends no event, so the listener that fills the preview is called by hand.
		tabs.notifyListeners(SWT.Selection, new Event());
		// Tab 1 is the chord chart; any other index reads the lyrics pane.
		Browser browser = (Browser) get(main, tab == 1 ? "_chordChartPane" : "_lyricsPane");
		// Waits up to 500 times 20 ms for the marker and then returns whatever the page holds, so
		// a missing marker fails in the caller's assert.
		for (int i = 0; i < 500 && !browser.getText().contains(marker); i++) pause(20);
		return browser.getText();
	}

	private void key(int keyCode, char character) {
		// Only KeyDown is sent, straight to the text widget's listeners.
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		editor().notifyListeners(SWT.KeyDown, e);
	}

	private void mouse(Control control, int x, int y, int count) {
		// The same event goes to the MouseDown and the MouseUp listeners; count 2 makes the pair a
		// double click.
		Event e = new Event();
		e.button = 1;
		e.count = count;
		e.x = x;
		e.y = y;
		control.notifyListeners(SWT.MouseDown, e);
		control.notifyListeners(SWT.MouseUp, e);
	}

	/** Presses the button as a user clicks it; a check box changes its state. */
	private void press(Object window, String label) {
		for (Iterator it = all(window, Button.class).iterator(); it.hasNext();) {
			Button button = (Button) it.next();
			// Mnemonic ampersands are dropped, so "&OK" matches "OK".
			if (button.getText().replace("&", "").equals(label)) {
				// A synthetic event does not flip a check box, so its state is toggled first, as a
				// real click would.
				if ((button.getStyle() & SWT.CHECK) != 0) button.setSelection(!button.getSelection());
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private void choose(Combo combo, String item) {
		// indexOf gives -1 for a missing item, and Combo.select ignores an index out of range.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static List all(Object window, Class type) {
		List found = new ArrayList();
		// Walks the window's shell depth first in child order, so index 0 is the first such
		// control in that order.
		collect(((Window) window).getShell(), type, found);
		return found;
	}

	private static void collect(Control control, Class type, List found) {
		if (type.isInstance(control)) found.add(control);
		// Only a Composite has children, so other controls end the walk.
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++) collect(children[i], type, found);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		// Contents go first, because File.delete removes only an empty folder; a plain file lists
		// null and is deleted at once.
		for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
		file.delete();
	}

	private String write(String name, String text) throws Exception {
		// Returns the absolute path that open and the status label use.
		String file = new File(home, name).getPath();
		new StringList(text).saveToFile(file);
		return file;
	}

	private String read(String name) throws Exception {
		StringList lines = new StringList();
		lines.loadFromFile(new File(home, name).getPath());
		return lines.toString();
	}

	private static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) {
		// Private fields belong to the class that declares them, so the search walks up the
		// superclasses; setAccessible opens private and protected ones.
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
