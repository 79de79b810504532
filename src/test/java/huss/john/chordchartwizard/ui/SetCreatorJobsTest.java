/*
 * Drives SetCreatorMain end to end with songs written into a temp home. Tests act through its
 * package-visible action methods and through synthetic SWT events sent to its private lists. They
 * then check the list items, the generated HTML, and what a new SetController reads back after
 * Exit. Only one window type and one step are waited for at a time, and run() fails unless that
 * window opened while its action ran. Private fields are reached by reflection, walking up the
 * superclasses.
 */
package huss.john.chordchartwizard.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.SetController;
import huss.john.util.StringList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The set creator's jobs as a user runs them: the window is opened the way main() opens it, but
 * without blocking, and driven through its own actions, list events and dialogs. Modal dialogs are
 * worked from the event loop while they are open; any error box is closed and recorded. File
 * dialogs are replaced by ones that return a chosen path. user.home points at a temp folder with a
 * config file, so the songs are the three written here.
 */
public class SetCreatorJobsTest {

	/**
	 * Longer than a song sheet column, so the sheet breaks it with br tags.
	 */
	private static final String LONG_LINE = "Carry me through every hour of the long and ordinary day, through the traffic and the rain";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldHome;
	private SetCreatorMain win;
	private List errors = new ArrayList();
	/**
	 * The window type the watch timer is waiting for; the timer sets it to null when it hands the
	 * window over, which run() checks afterwards.
	 */
	private Class waitingFor;
	private Step step;

	@Before
	public void setUp() throws Exception {
		oldHome = System.getProperty("user.home");
		// Restored in tearDown, so other test classes see the real home.
		System.setProperty("user.home", tmp.getRoot().getPath());
		new File(tmp.getRoot(), ".chordChartWizard").mkdirs();
		new File(tmp.getRoot(), "songs").mkdirs();
		new File(tmp.getRoot(), ".chordChartWizard/chordChartWizard.conf").createNewFile();
		song("Alpha", "Alpha\nAnn\n\nG    C\nAmazing grace how sweet the sound\n");
		song("Bravo", "Bravo\nBob\n\nD    A\n" + LONG_LINE + "\n");
		song("Charlie", "Charlie\nCarl\n\nG    D\nHarbor lights are shining\n");
		// Creates the display on the test thread before the window is built.
		Display.getDefault();
		win = new SetCreatorMain();
		win.setBlockOnOpen(false);
		win.open();
		// Started after open and tied to this window, so a timer left over from an earlier test
		// stops.
		watch();
	}

	@After
	public void tearDown() {
		if (win != null && win.getShell() != null) {
			// The set is marked unmodified before closing, as tests leave sets with unsaved
			// changes.
			win.setModified(false);
			win.close();
		}
		win = null;
		System.setProperty("user.home", oldHome);
	}

	@Test
	public void startListsTheSongsFolderAndShowsTheFirstSong() throws Exception {
		assertArrayEquals(new String[] { "Alpha", "Bravo", "Charlie" }, list("_songList").getItems());
		// The first song is selected at start, and its chart is already built.
		assertEquals(0, list("_songList").getSelectionIndex());
		assertEquals("Alpha", win.selectedSong().getTitle());
		String chart = win._setController.getChordController().getHTMLChordChart();
		assertTrue(chart.contains(">C</span>") && chart.contains("Amazing&nbsp;grace"));
		// The tab title counts the songs.
		assertEquals("All Songs (3)", ((TabFolder) get(win, "tabAllSongsRoot")).getItem(0).getText());
	}

	@Test
	public void setSavedAsSundayOpensAgainAndSaveKeepsTheNewOrder() throws Exception {
		// A double click adds the song to the set.
		doubleClick(list("_songList"), 0);
		doubleClick(list("_songList"), 1);
		String sunday = new File(tmp.getRoot(), "songs/Sunday").getPath();
		set(win, "_saveDialog", new ChosenFile(win.getShell(), sunday));
		// Sunday is saved as Sunday.set.
		assertTrue(win.saveAsActionPerformed());
		assertTrue(new File(sunday + ".set").exists());

		win.newActionPerformed();
		// New empties the set.
		assertEquals(0, list("_setList").getItemCount());
		set(win, "_openDialog", new ChosenFile(win.getShell(), sunday + ".set"));
		win.openActionPerformed();
		assertArrayEquals(new String[] { "Alpha", "Bravo" }, list("_setList").getItems());
		assertEquals("Alpha", win.selectedSong().getTitle());
		assertTrue(win.getShell().getText().endsWith(" - Sunday.set"));

		// false moves the selected song down, so Alpha, at row 0 after opening, goes below Bravo.
		win.moveSong(false);
		assertTrue(win.saveActionPerformed());
		win.newActionPerformed();
		// The new order survives a save and a reopen.
		win.doOpen(sunday + ".set");
		assertArrayEquals(new String[] { "Bravo", "Alpha" }, list("_setList").getItems());

		// A song file opened as a set raises an error box, which the timer records.
		win.doOpen(new File(tmp.getRoot(), "songs/Alpha.txt").getPath());
		assertTrue(errors.toString(), errors.toString().contains("is not a valid set file"));
	}

	@Test
	public void addRemoveMoveAndDragInTheSet() throws Exception {
		org.eclipse.swt.widgets.List songs = list("_songList"), setList = list("_setList");
		doubleClick(songs, 0);
		doubleClick(songs, 1);
		select(songs, 2);
		// addSong adds the selected song, as a double click does.
		win.addSong();
		assertArrayEquals(new String[] { "Alpha", "Bravo", "Charlie" }, setList.getItems());

		select(setList, 2);
		// true moves the selection up and false moves it down, and the selection follows the song.
		win.moveSong(true);
		assertArrayEquals(new String[] { "Alpha", "Charlie", "Bravo" }, setList.getItems());
		win.moveSong(false);
		assertArrayEquals(new String[] { "Alpha", "Bravo", "Charlie" }, setList.getItems());
		assertEquals(2, setList.getSelectionIndex());

		// drag the last song to the top
		setList.notifyListeners(SWT.DragDetect, new Event());
		Event move = new Event();
		move.y = 1;
		setList.notifyListeners(SWT.MouseMove, move);
		setList.notifyListeners(SWT.MouseUp, new Event());
		assertArrayEquals(new String[] { "Charlie", "Alpha", "Bravo" }, setList.getItems());

		// A double click in the set removes the song at row 1, Alpha.
		doubleClick(setList, 1);
		assertArrayEquals(new String[] { "Charlie", "Bravo" }, setList.getItems());
		// The set list's grandparent is the tab folder, whose first tab counts the set.
		assertEquals("Songs In Set (2)", ((TabFolder) setList.getParent().getParent()).getItem(0).getText());
	}

	@Test
	public void songBookShowsTheSongAndKeepsInfoEditsAsMetadata() throws Exception {
		select(list("_songList"), 1);
		String chords = win._setController.getChordController().getHTMLChordChart();
		String lyrics = win._setController.getChordController().getHTMLLyrics();
		assertTrue(chords.contains(">A</span>") && chords.contains("ordinary"));
		// The lyrics have no chord spans.
		assertTrue(lyrics.contains("ordinary") && !lyrics.contains("class=\"chord\""));

		Composite info = (Composite) get(win, "songInfoPanel");
		assertFalse(info.getVisible());
		win.hideShowInfoAction();
		assertTrue(info.getVisible());
		((Text) get(info, "_edtTempo")).setText("96");
		// Selecting another song keeps the tempo typed for Bravo in its info.
		select(list("_songList"), 0);

		win.setModified(false);
		win.exitActionPerformed();
		SetController again = new SetController();
		// A new SetController reads back what Exit saved: Bravo's tempo, from metadata, and the
		// info panel shown.
		assertEquals("96", SetController.allSongs[1].getInfo().getTempo());
		assertTrue(again.getShowSongInfo());
	}

	@Test
	public void setListAndSongSheetTabsShowTheSetAndWrapLongLines() throws Exception {
		doubleClick(list("_songList"), 0);
		doubleClick(list("_songList"), 1);
		TabFolder tabs = (TabFolder) get(win, "_tabRoot");
		for (int i = 1; i <= 2; i++) {
			// Set before each tab switch; the switch must clear it, which shows the tab was
			// rebuilt.
			win._needRefresh = true;
			tabs.setSelection(i);
			tabs.notifyListeners(SWT.Selection, new Event());
			assertFalse(win._needRefresh);
		}
		assertEquals(0, errors.size());
		String setList = win._setController.htmlSetList();
		assertTrue(setList.indexOf("\"Alpha\"") < setList.indexOf("\"Bravo\""));
		String sheet = win._setController.htmlSongSheet();
		// The long line is not in the sheet in one piece, but joining its br breaks with spaces
		// gives it back.
		assertFalse(sheet.contains(LONG_LINE));
		assertTrue(sheet.replaceAll("\\s*<br/>\\s*", " ").contains(LONG_LINE));

		// a song whose file is gone still counts for the song sheet's columns
		String gone = new File(tmp.getRoot(), "songs/Gone.set").getPath();
		// A set file is a Title line followed by song file names; Gone.txt does not exist.
		new StringList("Title=Gone\nGone.txt\nAlpha.txt\n").saveToFile(gone);
		win.doOpen(gone);
		// Two "td width" columns, one for each listed song, the missing song included.
		assertEquals(2, win._setController.htmlSongSheet().split("<td width").length - 1);
	}

	@Test
	public void editSongAndNewSongOpenTheEditorAsAChildWindow() throws Exception {
		doubleClick(list("_songList"), 2);
		// run() waits for Main to open as a child window during the action; the step edits the
		// song, saves it and exits.
		run(Main.class, new Step() {
			public void run(Object window) {
				Main main = (Main) window;
				StyledText text = (StyledText) find(main.getShell(), StyledText.class);
				text.setText(text.getText().replaceFirst("Charlie", "Charlie Grows"));
				main.saveActionPerformed();
				main.exitActionPerformed();
			}
		}, new Runnable() { public void run() { win.editSongActionPerformed(); } });
		// The set shows the song under its edited title.
		assertArrayEquals(new String[] { "Charlie Grows" }, list("_setList").getItems());

		final String evening = new File(tmp.getRoot(), "songs/Evening.txt").getPath();
		run(Main.class, new Step() {
			public void run(Object window) throws Exception {
				Main main = (Main) window;
				((StyledText) find(main.getShell(), StyledText.class)).setText("Evening\nEve\n\nG\nNight is here\n");
				set(main, "_saveDialog", new ChosenFile(main.getShell(), evening));
				// The child's private save dialog is replaced, so saving the untitled song writes
				// Evening.txt.
				main.saveActionPerformed();
				main.exitActionPerformed();
			}
		}, new Runnable() { public void run() { win.newSongActionPerformed(); } });
		assertTrue(new File(evening).exists());
		// The new song is added to the songs list and selected, making four songs.
		assertEquals("Evening", list("_songList").getItem(list("_songList").getSelectionIndex()));
		assertEquals(4, list("_songList").getItemCount());
	}

	@Test
	public void searchByKeywordsAndKeyFillsTheSearchTab() throws Exception {
		// leaving a shown song stores its key in its info
		select(list("_songList"), 2);
		// Leaving Charlie stores its key, and leaving Alpha did the same when Charlie was
		// selected.
		select(list("_songList"), 1);
		run(SongSearchDialog.class, new Step() {
			public void run(Object dialog) throws Exception {
				Object panel = get(dialog, "songInfoPanel");
				((Text) get(panel, "_edtKeywords")).setText("the");
				// Only Alpha passes both tests: it has "the" and is in G. Charlie is in G but has
				// no "the", and Bravo has "the" but starts on D.
				Combo key = (Combo) get(panel, "_cmbKey");
				key.select(key.indexOf("G"));
				((SongSearchDialog) dialog).okPressed();
			}
		}, new Runnable() { public void run() { win.songSearchActionPerformed(); } });
		TabFolder tabs = (TabFolder) get(win, "tabAllSongsRoot");
		// The search tab is selected and counts its one hit.
		assertEquals(1, tabs.getSelectionIndex());
		assertEquals("Search (1)", tabs.getItem(1).getText());
		assertArrayEquals(new String[] { "Alpha" }, list("_searchList").getItems());

		// A double click in the search list adds the song to the set.
		doubleClick(list("_searchList"), 0);
		assertArrayEquals(new String[] { "Alpha" }, list("_setList").getItems());
	}

	@Test
	public void formatDialogsCloseOnOkAndSetListAndSongSheetMarginsAreKept() throws Exception {
		String[] others = { "formatChordChartActionPerformed", "formatLyricsActionPerformed", "formatPowerPointActionPerformed" };
		for (int i = 0; i < others.length; i++) {
			// The song format dialogs open as FormatDialog; each must close on OK without a margin
			// change.
			format(FormatDialog.class, others[i], null);
		}
		doubleClick(list("_songList"), 1);
		// Margins are typed as text into the dialog's left field; "1.50" is read as 1.5.
		format(FormatSetListDialog.class, "formatSetListActionPerformed", "1.50");
		assertEquals(1.5, win._setController.getSetListMargins().getLeftMargin(), 0);
		// A first OK without a change records the sheet as it is before the wider margin.
		format(FormatSongSheetDialog.class, "formatSongSheetActionPerformed", null);
		String before = win._setController.htmlSongSheet();
		format(FormatSongSheetDialog.class, "formatSongSheetActionPerformed", "2.00");
		// the wider margin narrows the columns, so the long line breaks elsewhere
		assertFalse(win._setController.htmlSongSheet().equals(before));
		assertEquals(0, errors.size());

		win.setModified(false);
		win.exitActionPerformed();
		SetController again = new SetController();
		// Both margins survive Exit into a fresh SetController.
		assertEquals(1.5, again.getSetListMargins().getLeftMargin(), 0);
		assertEquals(2.0, again.getSongSheetMargins().getLeftMargin(), 0);
	}

	@Test
	public void preferencesRefreshAboutAndExitKeepThePreferences() throws Exception {
		final File other = tmp.newFolder("other");
		new StringList("Delta\nDee\n\nC\nLa la\n").saveToFile(new File(other, "Delta.txt").getPath());
		run(PreferencesDialog.class, new Step() {
			public void run(Object dialog) throws Exception {
				((StringFieldEditor) get(dialog, "_dfeDocuments")).setStringValue(other.getPath() + File.separator);
				((Text) get(dialog, "_edtFooter")).setText("CCLI 123");
				((PreferencesDialog) dialog).okPressed();
			}
		}, new Runnable() { public void run() { win.prefsActionPerformed(); } });
		// The new documents folder relists the songs from that folder, so only Delta is left.
		assertArrayEquals(new String[] { "Delta" }, list("_songList").getItems());
		// The new footer reaches the lyrics.
		assertTrue(win._setController.getChordController().getHTMLLyrics().contains("CCLI 123"));

		new StringList("Echo\nEd\n\nC\nLa\n").saveToFile(new File(other, "Echo.txt").getPath());
		// A refresh picks up Echo, written after the change.
		win.refreshAllSongsList();
		assertArrayEquals(new String[] { "Delta", "Echo" }, list("_songList").getItems());

		// An array, so the anonymous step can set it.
		final boolean[] opened = { false };
		run(AboutDialog.class, new Step() {
			public void run(Object dialog) { opened[0] = true; ((Window) dialog).close(); }
		}, new Runnable() { public void run() { win.aboutActionPerformed(); } });
		assertTrue(opened[0]);

		win.exitActionPerformed();
		assertTrue(win.getShell() == null);
		SetController again = new SetController();
		assertEquals("CCLI 123", again.getChordController().getFooter());
		// After a restart the remembered song list points at Echo in the new folder.
		assertEquals(new File(other, "Echo.txt").getPath(), SetController.allSongs[1].getFilename());
	}

	@Test
	public void playSongOpensForTheSelectedSong() throws Exception {
		select(list("_songList"), 2);
		final Object[] chart = { null };
		run(PlaySongDialog.class, new Step() {
			public void run(Object dialog) throws Exception {
				// _chart is the song the dialog was opened with.
				chart[0] = get(dialog, "_chart");
				((Window) dialog).close();
			}
		}, new Runnable() { public void run() { ((Action) get(win, "_playSongAction")).run(); } });
		assertSame(win.selectedSong(), chart[0]);
		assertEquals("Charlie", ((ChordChart) chart[0]).getTitle());

		// with no song selected, as after Edit Song, nothing opens
		list("_songList").deselectAll();
		// Set by hand: if the dialog had opened, the watch timer would have cleared it.
		waitingFor = PlaySongDialog.class;
		((Action) get(win, "_playSongAction")).run();
		assertSame("opened with no song", PlaySongDialog.class, waitingFor);
		waitingFor = null;
	}

	// ---- helpers ----

	/** What a test does with a window once it is open. */
	private interface Step {
		void run(Object window) throws Exception;
	}

	/** A file dialog that returns the chosen path at once. */
	private static class ChosenFile extends FileDialog {
		private final String path;

		ChosenFile(Shell parent, String path) {
			// SWT.SAVE style, although open() never shows anything.
			super(parent, SWT.SAVE);
			this.path = path;
		}

		/**
		 * Left empty so that SWT accepts a subclass of FileDialog.
		 */
		protected void checkSubclass() {
		}

		public String open() {
			return path;
		}
	}

	/**
	 * Closes every error box that opens from now until the test ends, recording its text, and
	 * hands a window that a test waits for to its step.
	 */
	private void watch() {
		// The test thread's display, which timerExec must be called on.
		final Display display = Display.getCurrent();
		// Captured so the timer stops once win is a different window or null.
		final SetCreatorMain owner = win;
		display.timerExec(50, new Runnable() {
			public void run() {
				if (win != owner) return;
				// scheduled first, so it goes on while a step or an error box holds the event loop
				display.timerExec(50, this);
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					Object data = shells[i].isDisposed() || !shells[i].isVisible() ? null : shells[i].getData();
					if (data instanceof Window && "Error".equals(shells[i].getText())) {
						List labels = new ArrayList();
						collect(shells[i], Label.class, labels);
						for (int j = 0; j < labels.size(); j++) errors.add(((Label) labels.get(j)).getText());
						((Window) data).close();
					}
					else if (waitingFor != null && waitingFor.isInstance(data)) {
						// Cleared before the step runs, so run() sees the window as opened even if
						// the step throws.
						waitingFor = null;
						try {
							step.run(data);
						}
						catch (Exception e) {
							// Checked exceptions are rethrown unchecked, because Runnable.run
							// cannot declare them.
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}

	/** Runs the action; the first window of the given type that opens meanwhile goes to the step. */
	private void run(Class type, Step step, Runnable action) {
		waitingFor = type;
		this.step = step;
		action.run();
		// The action returns only after any modal window it opened has closed, so by now the timer
		// has had its chance to see that window.
		assertTrue("window did not open: " + waitingFor, waitingFor == null);
	}

	/** Opens a format dialog through the window, sets its left margin if given, and presses OK. */
	private void format(Class type, final String action, final String leftMargin) {
		run(type, new Step() {
			public void run(Object dialog) {
				// _txtLeft is FormatDialog's left margin field; null leaves the margins unchanged.
				if (leftMargin != null) ((FormatDialog) dialog)._txtLeft.setText(leftMargin);
				((FormatDialog) dialog).okPressed();
			}
		}, new Runnable() {
			public void run() {
				try {
					// Looked up by name with getDeclaredMethod, so the action must be declared on
					// SetCreatorMain itself and take no arguments.
					SetCreatorMain.class.getDeclaredMethod(action).invoke(win);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private void song(String name, String text) throws Exception {
		new StringList(text).saveToFile(new File(tmp.getRoot(), "songs/" + name + ".txt").getPath());
	}

	private org.eclipse.swt.widgets.List list(String name) {
		return (org.eclipse.swt.widgets.List) get(win, name);
	}

	private void select(org.eclipse.swt.widgets.List list, int row) {
		// select() sends no event, so the Selection listeners are called by hand.
		list.select(row);
		list.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Selects first, as a user's double click does, then sends the double click with no position.
	 */
	private void doubleClick(org.eclipse.swt.widgets.List list, int row) {
		select(list, row);
		list.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** The first control of the given type in the tree. */
	private static Control find(Control control, Class type) {
		List found = new ArrayList();
		collect(control, type, found);
		// Throws IndexOutOfBoundsException when the tree has no such control.
		return (Control) found.get(0);
	}

	private static void collect(Control control, Class type, List found) {
		if (type.isInstance(control)) found.add(control);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) collect(children[i], type, found);
		}
	}

	private static Field field(Object owner, String name) {
		// Walks up the superclasses, because private fields belong to the class that declares
		// them; setAccessible opens them.
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Used to replace the private file dialogs with ChosenFile.
	 */
	private static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}
}
