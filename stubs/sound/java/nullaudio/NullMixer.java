/*
 * Stand-in for a sound device, for machines without one: a mixer that gives a NullSourceDataLine
 * in whatever format is asked for.  It has no target (recording) lines and no controls.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class NullMixer implements Mixer {
	private static final Mixer.Info INFO = new Mixer.Info("Null Audio", "stubs",
			"Stand-in for a sound device: takes audio and discards it at playing speed", "1.0") {
	};
	private static final Line.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, (AudioFormat) null);
	/** Used when a line is asked for without a format: CD quality. */
	private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100, 16, 2, true, false);

	private boolean open;

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { SOURCE_INFO };
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	/**
	 * Any request that a SourceDataLine answers, in any format.
	 */
	public boolean isLineSupported(Line.Info info) {
		// Formats in the request are never checked, so any format is accepted, where a device's
		// mixer checks them.
		return info.getLineClass().isAssignableFrom(SourceDataLine.class);
	}

	public Line getLine(Line.Info info) {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("Line not supported: " + info);
		}
		AudioFormat format = DEFAULT_FORMAT;
		if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
			format = ((DataLine.Info) info).getFormats()[0];
		}
		return new NullSourceDataLine(new DataLine.Info(SourceDataLine.class, format), format);
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	/**
	 * Lines handed out are not tracked, so this stays empty even while some are open, unlike a
	 * device's mixer.
	 */
	public Line[] getSourceLines() {
		return new Line[0];
	}

	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}

	/**
	 * Listeners are dropped, so no OPEN or CLOSE events are ever sent, unlike a device's mixer.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
