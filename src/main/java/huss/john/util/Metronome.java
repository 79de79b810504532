/*
 * Plays a metronome click on a background thread, alternating two sound clips loaded as classpath
 * resources. The play methods start a MetronomeThread when none is running, or else pass it the
 * new tempo; stop flags the thread to end and drops the reference, so isPlaying turns false and
 * the next play starts a fresh thread.
 */
package huss.john.util;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class Metronome {
    protected MetronomeThread metronomeThread;
    protected URL beatSoundUrl;
    protected URL offBeatSoundUrl;
    protected int bpm = 120;
    
    public Metronome() {
        this.beatSoundUrl = this.getClass().getResource("/resources/tick.wav");
        this.offBeatSoundUrl = this.getClass().getResource("/resources/tack.wav");
    }
    
    public void play(){
    	play(this.bpm);
    }
    
    public boolean isPlaying() {
    	if(this.metronomeThread != null) return true;
    	else return false;
    }

    public void play(int bpm) {
    	
        if (this.metronomeThread == null) {
            this.metronomeThread = new MetronomeThread(beatSoundUrl, offBeatSoundUrl, bpm);
            this.metronomeThread.start();
        } else {
        	this.metronomeThread.setBpm(bpm);
        }
        // Kept so that play() with no argument resumes at the last tempo used.
        this.bpm = bpm;
    }

    public void stop() {
        if (this.metronomeThread != null) {
        	this.metronomeThread.stopMetronome();
        	// The stopped thread finishes its current loop pass on its own, and a later play never
        	// reuses it.
        	this.metronomeThread = null;
        }
    }

    protected class MetronomeThread extends Thread {
        protected AudioClip beatSound;
        protected AudioClip offBeatSound;
        protected int bpm;
        private boolean onBeat = true;
        protected volatile boolean shouldStop = false;


        public MetronomeThread(URL beatSoundUrl, URL offBeatSoundUrl, int bpm) {
            super();
            this.beatSound = Applet.newAudioClip(beatSoundUrl);
            this.offBeatSound = Applet.newAudioClip(offBeatSoundUrl);
            this.setBpm(bpm);
            this.setPriority(Thread.MAX_PRIORITY);
        }

        public void run() {
            long timeToPlaySound = 0;
            while (!this.shouldStop) {
                // Zero means nothing is scheduled yet, so the first pass plays at once; otherwise
                // it sleeps in 10 ms steps until within 5 ms of the scheduled time.
                if (timeToPlaySound != 0 && System.currentTimeMillis() < timeToPlaySound - 5) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                timeToPlaySound = System.currentTimeMillis() + this.millisecondsPerBeat();
                if (this.onBeat) {
                    beatSound.play();
                } else {
                    offBeatSound.play();
                }
                this.onBeat = !this.onBeat;
            }
        }
        
        /**
         * Half a beat, since the beat and off-beat clips each take one slot: at 120 bpm, 60000 /
         * 120 = 500, halved to 250 ms.
         */
        protected int millisecondsPerBeat() {
            return (60 * 1000 / bpm) / 2;
        }
        
        public void stopMetronome() {
            this.shouldStop = true;            
        }

        public void setBpm(int bpm) {
            this.bpm = bpm;
        }
        
    }
    
}
