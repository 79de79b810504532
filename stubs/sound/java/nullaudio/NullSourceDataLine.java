/*
 * Stand-in for a sound device, for machines without one: a SourceDataLine that takes audio and
 * discards it at playing speed.  While started, its frame position follows the clock at the
 * format's frame rate, up to the frames written; write() blocks while more than a buffer's worth
 * is waiting to be played, as on a device.
 */
package nullaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class NullSourceDataLine implements SourceDataLine {
	private final DataLine.Info info;
	private AudioFormat format;
	private int bufferSize;
	private boolean open;
	private boolean running;
	/** Frames written since open, less those flushed. */
	private long written;
	/** Frames played when the clock was last set going, and the time then. */
	private long baseFrames;
	private long baseNanos;

	NullSourceDataLine(DataLine.Info info, AudioFormat format) {
		this.info = info;
		this.format = format;
	}

	public synchronized void open(AudioFormat format, int bufferSize) {
		this.format = format;
		// Half a second of audio unless a size is asked for.
		if (bufferSize == AudioSystem.NOT_SPECIFIED) {
			bufferSize = format.getFrameSize() * (int) (format.getFrameRate() / 2);
		}
		this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
		written = 0;
		baseFrames = 0;
		open = true;
	}

	public void open(AudioFormat format) {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() {
		open(format);
	}

	public synchronized void close() {
		open = false;
		running = false;
		notifyAll();
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void start() {
		if (!running) {
			baseNanos = System.nanoTime();
			running = true;
			notifyAll();
		}
	}

	public synchronized void stop() {
		baseFrames = played();
		running = false;
		notifyAll();
	}

	/**
	 * Frames played so far.  When the clock has caught up with the frames written, the line has run
	 * dry: the clock is set going again from there, so frames written later play from then on.
	 */
	private long played() {
		if (!running) {
			return baseFrames;
		}
		long now = System.nanoTime();
		long played = baseFrames + (long) ((now - baseNanos) * (double) format.getFrameRate() / 1e9);
		if (played >= written) {
			baseFrames = written;
			baseNanos = now;
			played = written;
		}
		return played;
	}

	/** Milliseconds that the given number of frames take to play, at least 1. */
	private long millis(long frames) {
		return Math.max(1, (long) (frames * 1000 / format.getFrameRate()));
	}

	public synchronized int write(byte[] b, int off, int len) {
		if (!open) {
			return 0;
		}
		// A partial frame at the end is dropped, where Java Sound's SourceDataLine throws
		// IllegalArgumentException.
		len -= len % format.getFrameSize();
		played();
		written += len / format.getFrameSize();
		long bufferFrames = bufferSize / format.getFrameSize();
		long waiting;
		while (open && (waiting = written - played()) > bufferFrames) {
			try {
				// A stopped line waits for start, flush or close.
				wait(running ? millis(waiting - bufferFrames) : 0);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return len;
	}

	public synchronized void drain() {
		long waiting;
		// A stopped line with data waiting returns at once, where Java Sound's drain blocks until
		// started and empty.
		while (open && running && (waiting = written - played()) > 0) {
			try {
				wait(millis(waiting));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void flush() {
		written = played();
		notifyAll();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * True whenever started, even with nothing left to play, where a device's line is active only
	 * while playing.
	 */
	public synchronized boolean isActive() {
		return running;
	}

	public synchronized AudioFormat getFormat() {
		return format;
	}

	public synchronized int getBufferSize() {
		return bufferSize;
	}

	public synchronized int available() {
		return Math.max(0, bufferSize - (int) (written - played()) * format.getFrameSize());
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return played();
	}

	public synchronized long getMicrosecondPosition() {
		return (long) (played() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo() {
		return info;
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
	 * Listeners are dropped, so no OPEN, CLOSE, START or STOP events are sent.
	 */
	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
