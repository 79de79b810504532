/*
 * Checks that setting info values marks it modified, and that save writes them and open reads them
 * back. It also checks that a paragraph order is used only while its indices fit the text, and
 * that SetController's filter matches on the info. A last test checks that un-capoing a cloned set
 * changes only the copies. Each test builds controllers or charts directly and writes its songs
 * under the temporary home.
 */
package huss.john.chordchartwizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import huss.john.util.StringList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Song info as the program joins it: kept through ChordChartController's save and open, the custom
 * order, the Search Songs filter and the copy used by the export without capo. user.home points at
 * a temp folder, with a config file so the first-run sample songs are not copied.
 */
public class ChordChartInfoTest {

	/**
	 * Title and author lines, then three paragraphs split by blank lines, indexed 0, 1 and 2 in
	 * paragraph orders.
	 */
	private static final String SONG = "Song A\nAuthor A\n\nG C\nAmazing grace how sweet\n\nD G\nThat saved a wretch\n\nC G\nI once was lost\nBut now am found";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldHome;

	@Before
	public void setUp() throws Exception {
		// Kept so tearDown can restore it for later tests in the same JVM.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		new File(tmp.getRoot(), ".chordChartWizard").mkdirs();
		new File(tmp.getRoot(), ".chordChartWizard/chordChartWizard.conf").createNewFile();
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", oldHome);
	}

	private String writeSong(String name, String text) throws Exception {
		String filename = new File(tmp.getRoot(), "songs/" + name).getPath();
		new StringList(text).saveToFile(filename);
		return filename;
	}

	@Test
	public void infoKeptAfterSaveAndReopen() throws Exception {
		ChordChartController controller = new ChordChartController();
		String filename = writeSong("a.txt", SONG);
		controller.openFile(filename);
		ChordChartInfo info = controller.getChart().getInfo();
		assertFalse(info.isModified());
		// Empty or equal values match what the freshly opened chart holds, so isModified stays
		// false.
		info.setSpeed("");
		info.setThemes(new String[0]);
		info.setAnnotations(new HashMap());
		assertFalse("same values are no change", info.isModified());

		info.setKey("G");
		info.setTempo("90");
		info.setVerses("John 1:1; John 3:16");
		info.setThemes(new String[] { "Praise", "Heaven" });
		info.setParagraphLabels(new String[] { "Verse", "Chorus", "Verse" });
		// Order 0, 1, 2, 1 with labels Verse, Chorus, Verse plays the chorus twice. The
		// arrangement below numbers the verses V1 and V2 and repeats C.
		info.setParagraphOrder(new int[] { 0, 1, 2, 1 });
		Map marks = new HashMap();
		// Annotation maps are keyed by Integer, and the equality check after reopening compares
		// both keys and values.
		marks.put(new Integer(3), "C");
		marks.put(new Integer(4), "L");
		info.setAnnotations(marks);
		assertTrue(info.isModified());
		controller.save();
		assertFalse(info.isModified());

		controller.openFile(filename);
		ChordChart chart = controller.getChart();
		assertEquals("G", chart.getInfo().getKey());
		assertEquals("90", chart.getInfo().getTempo());
		assertEquals("John 1:1; John 3:16", chart.getInfo().getVerses());
		assertArrayEquals(new String[] { "Praise", "Heaven" }, chart.getInfo().getThemes());
		assertEquals(marks, chart.getInfo().getAnnotations());
		assertEquals("V1, C, V2, C", chart.getArrangement());
		assertTrue(chart.chordChartToHTML(false, controller.getChordChartStyleSheet(), true, "", true, false, false)
				.toString().indexOf("Heaven<br/>") != -1);
		// One song's info gives exactly one file in the metadata folder.
		assertEquals(1, new File(tmp.getRoot(), ".chordChartWizard/metadata").list().length);
	}

	@Test
	public void customOrderOnlyWhenItFits() throws Exception {
		ChordChart chart = new ChordChart(SONG, new File(tmp.getRoot(), "new.txt").getPath(), true, true);
		chart.getInfo().setParagraphOrder(new int[] { 0, 1, 2, 1 });
		assertArrayEquals(new int[] { 0, 1, 2, 1 }, chart.getParagraphOrder(true));
		assertArrayEquals(new int[] { 0, 1, 2 }, chart.getParagraphOrder(false));
		// Position 3 of the order is paragraph 1 again, so its lyric line appears at that index.
		assertEquals("That saved a wretch", chart.getProcessedParagraphs(true, true, false)[3]);

		chart.setText("Song A\nAuthor A\n\nG C\nAmazing grace how sweet\n\nD G\nThat saved a wretch\nLike me");
		// The text now has only paragraphs 0 and 1. Index 2 in the stored order no longer exists,
		// so the natural order is used.
		assertArrayEquals(new int[] { 0, 1 }, chart.getParagraphOrder(true));
	}

	@Test
	public void searchSongsMatchesInfo() throws Exception {
		SetController setController = new SetController();
		ChordChart chart = new ChordChart(SONG, writeSong("a.txt", SONG), true, true);
		// A second song without metadata, which the criteria must not match.
		writeSong("b.txt", "Song B\nAuthor B\n\nG C\nOther words");
		chart.getInfo().setKey("G");
		chart.getInfo().setThemes(new String[] { "Praise", "Heaven" });
		chart.getInfo().setFilename(chart.getFilename());
		chart.getInfo().saveMetadata();
		// Run after the song files and the metadata exist, so the filter sees them.
		setController.refreshAllSongsList();

		ChordChartInfo criteria = new ChordChartInfo();
		criteria.setKey("G");
		// Heaven alone matches a song whose themes are Praise and Heaven.
		criteria.setThemes(new String[] { "Heaven" });
		ChordChart[] found = setController.filterSongs(criteria);
		assertEquals(1, found.length);
		assertEquals("Song A", found[0].getTitle());

		criteria.setThemes(new String[] { "Christmas" });
		assertEquals(0, setController.filterSongs(criteria).length);
	}

	@Test
	public void unCapoOfClonedSetLeavesChartsAlone() throws Exception {
		ChordChart chart = new ChordChart("Song A\nAuthor A\n\nCapo 2\n\nG C\nAmazing grace how sweet",
				new File(tmp.getRoot(), "new.txt").getPath(), true, true);
		chart.getInfo().setKey("G");
		Map marks = new HashMap();
		marks.put(new Integer(6), "L");
		chart.getInfo().setAnnotations(marks);
		Set set = new Set();
		set.add(chart);

		// The clone must copy the charts themselves: unCapo raises the copy's key from G, while
		// the original keeps its key and annotations.
		Set clone = (Set) set.clone();
		clone.unCapo();
		assertFalse(clone.getSongAtIndex(0).getInfo().getKey().equals("G"));
		assertEquals("G", chart.getInfo().getKey());
		assertEquals(marks, chart.getInfo().getAnnotations());
	}
}
