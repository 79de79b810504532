package huss.john.chordchartwizard.office;

import static org.junit.Assert.assertTrue;

import huss.john.chordchartwizard.ChordChartController;
import huss.john.util.StringList;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export Chord Chart and Export Lyrics as .odt, as the editor runs them through the office
 * (LibreOffice, started by OfficeController), then File > Open of each exported document, which
 * converts it back to text through the office. user.home points at a temp folder, with a config
 * file so the first-run sample songs are not copied. The office is ended afterwards.
 */
public class OfficeExportTest {

	private static final String SONG = "Song A\nAuthor A\n\nG       C\nAmazing grace how sweet\n\nD          G\nThat saved a wretch like me";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String oldHome;
	private ChordChartController controller;

	@Before
	public void setUp() throws Exception {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		new File(tmp.getRoot(), ".chordChartWizard").mkdirs();
		new File(tmp.getRoot(), ".chordChartWizard/chordChartWizard.conf").createNewFile();
		controller = new ChordChartController();
		controller.setUseOpenFileFormat(true);
		controller.setKillOffice(true);
	}

	@After
	public void tearDown() throws Exception {
		controller.cleanUp();
		System.setProperty("user.home", oldHome);
	}

	@Test
	public void exportedChordChartAndLyricsOpenWithTheSongsWords() throws Exception {
		String song = new File(tmp.getRoot(), "songs/a.txt").getPath();
		new StringList(SONG).saveToFile(song);
		controller.openFile(song);
		File chords = new File(tmp.getRoot(), "out/a chords.odt");
		File lyrics = new File(tmp.getRoot(), "out/a lyrics.odt");
		chords.getParentFile().mkdirs();

		// Each export builds and stores its document on a thread of its own.
		controller.export(true, chords.getPath());
		waitFor(chords);
		controller.export(false, lyrics.getPath());
		waitFor(lyrics);

		String text = openWhenStored(chords);
		assertTrue(text, text.indexOf("Amazing grace how sweet") != -1);
		assertTrue(text, text.indexOf("G       C") != -1);
		text = openWhenStored(lyrics);
		assertTrue(text, text.indexOf("That saved a wretch like me") != -1);
		assertTrue(text, text.indexOf("G       C") == -1);
	}

	private void waitFor(File file) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (!file.exists() && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(file.getPath(), file.exists());
	}

	/** File > Open of the document, tried again while the export may still be writing it. */
	private String openWhenStored(File file) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				return controller.openFile(file.getPath());
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
	}
}
