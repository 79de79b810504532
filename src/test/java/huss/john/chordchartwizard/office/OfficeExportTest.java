/*
 * Drives exports, presentations and printing through the controllers as the windows do, then
 * checks the results on disk. It reads content.xml and styles.xml from the zipped documents, opens
 * exported files again through the controller, or counts pages in the PDF the printer writes. The
 * class-rule folder and the moved user.home are shared by all tests, so the sample songs appear
 * once. setUp rewrites and opens SONG for each test. Document work runs on other threads, so every
 * check polls the file every half second for up to 90 seconds.
 */
package huss.john.chordchartwizard.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.SetController;
import huss.john.util.StringList;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The office jobs of the editor and the set creator, as the windows run them through the office
 * (LibreOffice, started by OfficeController on the first job and ended after the last): exports,
 * File > Open of the exported documents, presentations and office printing. user.home points at
 * a temp folder whose first run copies the sample songs ("Morning Light" has Capo 2 in G).
 */
public class OfficeExportTest {

	/**
	 * Chords are spaced so the exact chord line "G       C" can be searched for in the exports.
	 */
	private static final String SONG = "Song A\nAuthor A\n\nG       C\nAmazing grace how sweet\n\nD          G\nThat saved a wretch like me";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The real home, restored at the end and read by pdfs, because the printer writes there and
	 * not into the moved user.home.
	 */
	private static String oldHome;
	private static File out;
	private ChordChartController controller;

	@BeforeClass
	public static void setUpClass() throws Exception {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		out = tmp.newFolder("out");
		// A window test before this one may leave the X clipboard owned by this JVM, which does
		// not answer while a test waits on the office; the office asks the owner each time it
		// shows a document. Taking the clipboard and clearing it leaves it without an owner.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		// Both the clipboard and the X primary selection are taken and cleared.
		int both = DND.CLIPBOARD | DND.SELECTION_CLIPBOARD;
		clipboard.setContents(new Object[] { " " }, new Transfer[] { TextTransfer.getInstance() }, both);
		clipboard.clearContents(both);
		clipboard.dispose();
	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		// Ends the office once all tests are done, before user.home is restored.
		new ChordChartController().getOffice().terminateOffice();
		System.setProperty("user.home", oldHome);
	}

	@Before
	public void setUp() throws Exception {
		controller = new ChordChartController();
		// Each test starts in the open format; tests that need another format switch it.
		controller.setUseOpenFileFormat(true);
		String song = new File(tmp.getRoot(), "songs/a.txt").getPath();
		new StringList(SONG).saveToFile(song);
		controller.openFile(song);
	}

	@Test
	public void exportedChordChartAndLyricsOpenWithTheSongsWords() throws Exception {
		File chords = new File(out, "a chords.odt");
		File lyrics = new File(out, "a lyrics.doc");

		// Each export builds and stores its document on a thread of its own.
		controller.export(true, chords.getPath());
		String text = openWhenStored(chords);
		assertTrue(text, text.indexOf("Amazing grace how sweet") != -1);
		// The chord chart keeps the chord line with its spaces, and the lyrics below must not
		// contain it.
		assertTrue(text, text.indexOf("G       C") != -1);
		controller.setUseOpenFileFormat(false);
		controller.export(false, lyrics.getPath());
		text = openWhenStored(lyrics);
		// A Word 97 document is a compound file, which begins with byte 0xD0; an open-format zip
		// would not.
		assertTrue("a Word 97 file", new FileInputStream(lyrics).read() == 0xD0);
		assertTrue(text, text.indexOf("That saved a wretch like me") != -1);
		assertTrue(text, text.indexOf("G       C") == -1);
	}

	@Test
	public void presentationHoldsEveryParagraph() throws Exception {
		File show = new File(out, "a.odp");
		controller.makePresentation(show.getPath(), false);
		String text = content(show);
		assertTrue(text, text.indexOf("Amazing grace how sweet") != -1);
		assertTrue(text, text.indexOf("That saved a wretch like me") != -1);
	}

	@Test
	public void printLandsOnThePdfPrinter() throws Exception {
		List before = Arrays.asList(pdfs());
		controller.print(true, 1, "", "PDF");
		// The short song fits on one page.
		assertEquals(1, printedPages(before));
	}

	/** A proportional chord font lays the charts out in tables, which print whole. */
	@Test
	public void setChordChartsInTablesPrintAPageForEachSong() throws Exception {
		SetController set = sampleSet();
		set.getChordController().getChordChartStyleSheet().getRule(".chords").setFontFamily("C059");
		List before = Arrays.asList(pdfs());
		set.print(0, 1, "", "PDF");
		// Three songs give one page each.
		assertEquals(3, printedPages(before));
	}

	@Test
	public void setChordChartsWithoutCapoAndTheUsersChartStays() throws Exception {
		SetController set = sampleSet();
		// Morning Light is open in the editor while the set is exported without capo.
		set.getChordController().open(set.getSet().getSongAtIndex(0));
		File chords = new File(out, "set chords.odt");
		set.exportChordChartsOrLyricsForSet(true, true, chords.getPath());
		String text = content(chords);
		assertTrue(text, text.indexOf("E/G#") != -1 && text.indexOf("Lanterns on the harbor wall,") != -1);
		// Capo 2 raises D/F# to E/G#, and the capo line is dropped.
		assertTrue(text, text.indexOf("Capo") == -1 && text.indexOf("D/F#") == -1);
		String chart = set.getChordController().getChart().getText();
		// The editor's text still holds the capo and the old chord, so the export worked on
		// copies.
		assertTrue(chart, chart.indexOf("Capo 2") != -1 && chart.indexOf("D/F#") != -1);
	}

	@Test
	public void setLyricsSetListAndSongSheetHoldEverySong() throws Exception {
		SetController set = sampleSet();
		File lyrics = new File(out, "set lyrics.odt");
		File list = new File(out, "set list.odt");
		File sheet = new File(out, "set sheet.odt");
		set.exportChordChartsOrLyricsForSet(false, false, lyrics.getPath());
		String text = content(lyrics);
		assertTrue(text, text.indexOf("The kettle sings") != -1 && text.indexOf("Bring me home, bring me home,") != -1);
		assertTrue(text, text.indexOf("D/F#") == -1);
		// Each song begins a page style whose header starts with its title and a dash.
		assertTrue(headerOf(lyrics, "Harbor Lanterns").startsWith("Harbor Lanterns - "));
		assertTrue(headerOf(lyrics, "Little Garden").startsWith("Little Garden - "));
		set.export(true, list.getPath());
		text = content(list);
		// Morning Light is listed before Harbor Lanterns, following the set's order.
		assertTrue(text, text.indexOf("Morning Light") != -1 && text.indexOf("Morning Light") < text.indexOf("Harbor Lanterns"));
		// in landscape, with its three wider columns
		set.setSongSheetLandscape(true);
		set.export(false, sheet.getPath());
		text = content(sheet);
		assertTrue(text, text.indexOf("The kettle sings") != -1 && text.indexOf("Bring me home, bring me home,") != -1);
		assertTrue(text, text.indexOf("Lanterns on the harbor wall,") != -1);
		// Page orientation is stored in styles.xml, not in content.xml.
		assertTrue(entry(sheet, "styles.xml").indexOf("style:print-orientation=\"landscape\"") != -1);
	}

	@Test
	public void joinedPresentationHoldsTheSong() throws Exception {
		File show = new File(out, "joined.odp");
		controller.joinPresentations(new String[] { new File(tmp.getRoot(), "songs/a.txt").getPath() }, show.getPath());
		String text = content(show);
		assertTrue(text, text.indexOf("Amazing grace how sweet") != -1 && text.indexOf("That saved a wretch like me") != -1);
	}

	@Test
	public void setPresentationHoldsEverySlideOfEverySong() throws Exception {
		File show = new File(out, "set.odp");
		sampleSet().exportSetPresentation(show.getPath());
		String text = content(show);
		assertTrue(text, text.indexOf("The kettle sings") != -1 && text.indexOf("Morning light, come find me") != -1);
		assertTrue(text, text.indexOf("Lanterns on the harbor wall,") != -1 && text.indexOf("Bring me home, bring me home,") != -1);
	}

	/** Morning Light, Harbor Lanterns and Little Garden, from the songs list, in the open format. */
	private SetController sampleSet() {
		SetController set = new SetController();
		set.getChordController().setUseOpenFileFormat(true);
		String[] titles = { "Morning Light", "Harbor Lanterns", "Little Garden" };
		// Titles are searched in this order, so the set's order follows the array, and a title
		// missing from allSongs is skipped.
		for (int t = 0; t < titles.length; t++)
			for (int i = 0; i < SetController.allSongs.length; i++)
				if (SetController.allSongs[i].getTitle().equals(titles[t]))
					set.getSet().add(SetController.allSongs[i]);
		return set;
	}

	/** The text of a stored .odt or .odp, read again while the export may still be writing it. */
	private static String content(File file) throws Exception {
		// Stripping every tag joins text runs split over several elements, so a phrase can be
		// searched whole.
		return entry(file, "content.xml").replaceAll("<[^>]*>", "");
	}

	/** The header text of the page style that the paragraph starting with text begins. */
	private static String headerOf(File odt, String text) throws Exception {
		String content = entry(odt, "content.xml");
		// Step one: the style name of the paragraph whose text starts right after its opening tag.
		Matcher m = Pattern.compile("text:style-name=\"([^\"]*)\">" + text).matcher(content);
		m.find();
		// Step two: that paragraph style's definition, which names its master page.
		m = Pattern.compile("style:name=\"" + m.group(1) + "\"[^>]*style:master-page-name=\"([^\"]*)\"").matcher(content);
		assertTrue(text + " starts no page style", m.find());
		// Step three: the master page's header in styles.xml, with its tags stripped.
		m = Pattern.compile("<style:master-page style:name=\"" + m.group(1) + "\".*?<style:header>(.*?)</style:header>").matcher(entry(odt, "styles.xml"));
		m.find();
		return m.group(1).replaceAll("<[^>]*>", "");
	}

	private static String entry(File file, String name) throws Exception {
		// Until 90 seconds pass, a failed open or read is retried every 500 ms; after that the
		// last exception is thrown.
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			try {
				ZipFile zip = new ZipFile(file);
				try {
					// A file still being written fails to open as a zip, and a missing entry makes
					// getInputStream throw, so both cases are retried.
					return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), "UTF-8");
				} finally {
					zip.close();
				}
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	/** The PDF printer of CUPS writes into the PDF folder of the user who prints. */
	private static String[] pdfs() {
		// A missing folder counts as empty, so every later PDF counts as new.
		File folder = new File(oldHome, "PDF");
		return folder.exists() ? folder.list() : new String[0];
	}

	/** The page count of the first new PDF, once it is written whole. */
	private static int printedPages(List before) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(500);
			String[] names = pdfs();
			for (int i = 0; i < names.length; i++) {
				// Only PDFs that did not exist before the print count.
				if (!names[i].endsWith(".pdf") || before.contains(names[i]))
					continue;
				// ISO-8859-1 maps each byte to one character, so binary streams survive the text
				// search.
				String pdf = new String(Files.readAllBytes(new File(oldHome, "PDF/" + names[i]).toPath()), "ISO-8859-1");
				// A file still being written has no %%EOF yet and is checked again on the next
				// round. [^s] leaves out /Pages, and split with -1 keeps trailing pieces, so two
				// page objects give three pieces and a count of 2.
				if (pdf.trim().endsWith("%%EOF"))
					return pdf.split("/Type\\s*/Page[^s]", -1).length - 1;
			}
		}
		throw new AssertionError("nothing printed");
	}

	/** File > Open of the document, tried again while the export may still be writing it. */
	private String openWhenStored(File file) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			try {
				// Returns the opened text, which the tests search for the song's words.
				return controller.openFile(file.getPath());
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
	}
}
