package huss.john.util;

import org.jfugue.Pattern;
import org.jfugue.Player;

public class Metronome2 {
    protected MetronomeThread metronomeThread;
    protected int bpm = 120;
    protected int numberOfMinutesToPlay = 5;
    
    
    public void play(){
    	this.play(this.bpm);
    }
    
    public boolean isPlaying() {
    	if(this.metronomeThread != null) 
    		return true;
    	else 
    		return false;
    }

    /**
     * Playing again at the same tempo does nothing. A different tempo restarts the thread, because
     * the pattern's tempo is fixed when it is built.
     */
    public void play(int bpm) {
    	if (this.isPlaying() && bpm == this.bpm)
    		return;
    	if (this.isPlaying() && bpm != this.bpm)
    		this.stop();
    	this.bpm = bpm;
    	this.metronomeThread = new MetronomeThread();
        this.metronomeThread.start();
    }

    public void stop() {
        if (this.metronomeThread != null) {
        	this.metronomeThread.stopMetronome();
        	this.metronomeThread = null;
        }
    }

    private class MetronomeThread extends Thread
    {    
        private Player player;
        private volatile boolean stopped;
        
        public MetronomeThread()
        {
            super();
            this.player = new Player();
            this.stopped = false;
        }

        @Override
        public void run()
        {
            super.run();
            
            // I115 ... use instrument 115
            // T(bpm) ... the tempo (beats per minute)
            // Cq ... A "quarter note" C. It is one beat because quarter notes have one beat. 
            // We generate "bpm" quarter notes per minute, times the number of minutes to play.
            Pattern pattern = new Pattern("I115 T" + Metronome2.this.bpm + " ");
            // At 120 bpm for 5 minutes, this adds 600 quarter notes to the pattern.
            pattern.add(" Cq ", Metronome2.this.bpm * Metronome2.this.numberOfMinutesToPlay); 
            
            // The pattern repeats until stopMetronome sets the flag, so playback has no fixed end. A
            // stop that comes before this point ends it here.
            while (!this.stopped) {
            	// The method play is blocking
            	this.player.play(pattern);
            }
            this.player.close();
        }
        
        public void stopMetronome()
        {
            this.stopped = true;            
            // Right after play the sequencer may not have started yet. This waits until it runs,
            // or until the loop has seen the flag and the thread has ended.
            while (this.isAlive() && !this.player.isPlaying())
                Thread.yield();
            // This ends the blocking play call, so the loop can see the stopped flag and close the
            // player.
            if (this.player.isPlaying())
                this.player.stop();
        }
    };
    
}
