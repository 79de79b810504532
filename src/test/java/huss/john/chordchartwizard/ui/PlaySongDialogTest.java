/*
 * Opens PlaySongDialog on a two-chord song without running its modal loop and puts a recording
 * proxy in place of the synthesizer's first channel. The panel's buttons are then pressed by index
 * to check which chord's notes each Play, Next and Pause sends.
 */
package huss.john.chordchartwizard.ui;

import static org.junit.Assert.assertEquals;

import huss.john.chordchartwizard.ChordChart;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.midi.MidiChannel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Play Song as the windows open it: the dialog's panel streams the chord it is on to the
 * synthesizer at each step, Next moves it on to the following chord, and a pause and play within
 * one step go on at one step at a time.
 */
public class PlaySongDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void playStreamsTheChordItIsOnAndNextStepsOn() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Cdim is fingered with its highest string unplayed
		ChordChart chart = new ChordChart("Song\n\nG    Cdim\nAmazing grace\n", new File(folder.getRoot(), "song.txt").getPath(), false, false);
		// Splitting the song's JFugue string on whitespace gives one token per chord in playing
		// order, so chords[0] is G and chords[1] is Cdim.
		String[] chords = chart.jfugueSong().split("\\s");
		PlaySongDialog dlg = new PlaySongDialog(shell, chart);
		// create() builds the widgets without opening the dialog, so no modal loop runs and the
		// test pumps events itself.
		dlg.create();
		try {
			Composite panel = (Composite) field(dlg, "panel");
			List notes = recordNotes(panel);

			press(panel, 1); // Play
			// Play sends the first chord's notes before the press returns.
			assertEquals(pitches(chords[0]), notes);
			notes.clear();
			press(panel, 3); // Next
			// The chord after Next arrives later, so events are pumped for up to five seconds
			// until a note comes in.
			long end = System.currentTimeMillis() + 5000;
			while (notes.isEmpty() && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) Thread.sleep(10);
			}
			assertEquals(pitches(chords[1]), notes);

			press(panel, 1); // Pause
			press(panel, 1); // Play, before the step scheduled last
			// Cleared after Play, so only what the pending steps play is counted.
			notes.clear();
			// Waits one and a half step lengths: long enough for one step, too short for a second
			// one.
			end = System.currentTimeMillis() + ((Integer) field(panel, "milliseconds")).intValue() * 3 / 2;
			while (System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) Thread.sleep(10);
			}
			assertEquals("one step, played once", pitches(chords[1]), notes);
		} finally {
			shell.dispose();
		}
	}

	/** Presses the panel's button at index: previous, play, stop, next, close. */
	private void press(Composite panel, int index) {
		panel.getChildren()[index].notifyListeners(SWT.Selection, new Event());
	}

	/** The MIDI notes of a JFugue chord such as "[43]+[47]+[50]q". */
	private List pitches(String chord) {
		List result = new ArrayList();
		// Each bracketed number is one note: "[43]+[47]+[50]q" gives 43, 47 and 50.
		Matcher m = Pattern.compile("\\[(\\d+)\\]").matcher(chord);
		while (m.find()) {
			result.add(Integer.valueOf(m.group(1)));
		}
		return result;
	}

	/**
	 * Puts a channel that records the notes started in place of the first channel that the panel's
	 * StreamingPlayer sends to, and returns the list it records into.
	 */
	private List recordNotes(Composite panel) throws Exception {
		final List notes = new ArrayList();
		Object events = field(field(field(panel, "player"), "renderer"), "eventManager");
		MidiChannel[] channels = (MidiChannel[]) field(events, "channels");
		// The proxy records the first argument of each noteOn, the note number, and does nothing
		// for any other call.
		channels[0] = (MidiChannel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { MidiChannel.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("noteOn")) {
					notes.add(args[0]);
				}
				return null;
			}
		});
		return notes;
	}

	private Object field(Object owner, String name) throws Exception {
		// Looks only at fields declared on the object's own class, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
