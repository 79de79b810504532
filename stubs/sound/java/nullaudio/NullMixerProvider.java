/*
 * Stand-in for a sound device, for machines without one: gives Java Sound one mixer whose lines
 * take audio and discard it at playing speed.  Registered through the service loader; it is on the
 * class path only where no device exists (the tests and the README's start), never in the jar.
 */
package nullaudio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class NullMixerProvider extends MixerProvider {
	private static final Mixer MIXER = new NullMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(MIXER.getMixerInfo())) {
			return MIXER;
		}
		throw new IllegalArgumentException("Mixer not supported: " + info);
	}
}
