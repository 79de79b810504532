/*
 * Shows a five-button strip that steps through a chord chart's chords and streams them to a JFugue
 * streaming player. setChart splits the chart's song string into chord tokens and measures one
 * chord's length at the chart's tempo; that length paces playback. Play starts a chain in which
 * playChord streams the chord at currentChordIndex and reschedules itself on the SWT display after
 * that many milliseconds, until the stop flag is set and the pending step is cancelled. Previous
 * and next move the index within bounds, pause keeps it, and stop resets it to the first chord.
 * Disposing the panel stops playback, closes the player and frees its images.
 */
package huss.john.chordchartwizard.ui.components;

import huss.john.chordchartwizard.ChordChart;

import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.Sequence;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jfugue.Pattern;
import org.jfugue.Player;
import org.jfugue.StreamingPlayer;

public class PlaySongPanel extends Composite {
	
	private Button btnPlay;
	private ChordChart _chart;
	/**
	 * Receives every streamed token while the panel lives; the constructor feeds it the instrument
	 * pattern first and handleDisposeEvent closes it.
	 */
	private StreamingPlayer player = new StreamingPlayer();
	private Pattern pattern = new Pattern("I24");
	/**
	 * Chord tokens of the song, set only by setChart, so playback and the next and previous
	 * buttons need a chart first.
	 */
	private String[] chords;
	/**
	 * Index of the chord the next playChord step streams; previous and next keep it within
	 * 0..chords.length-1, and stop and setChart reset it to 0.
	 */
	private int currentChordIndex;
	/**
	 * Used only to build a MIDI Sequence whose length is measured, not to play sound.
	 */
	private Player testPlayer;
	private Timer timer;
	/**
	 * Set by stopPlaying and cleared by playActionPerformed; each playChord step checks it before
	 * streaming.
	 */
	private boolean stop;
	/**
	 * The most recently scheduled step, kept so stopPlaying can pass it to Display.timerExec(-1,
	 * ...).
	 */
	private TimerTask nextChord;
	/**
	 * Delay between chord steps in milliseconds, computed by setChart from the first chord alone.
	 */
	int milliseconds;
	
	private Image imgPlay;
	private Image imgPause;
	private Image imgStop;
	private Image imgPrev;
	private Image imgNext;
	private Image imgClose;

	/**
	 * A null chart leaves chords unset until setChart is called; the instrument pattern is always
	 * streamed before any tempo or chord token.
	 */
	public PlaySongPanel(Composite parent, int style, ChordChart chart) {
        super(parent, style);
        player.stream(pattern);
        testPlayer = new Player();
        if(chart!=null) setChart(chart);
        createPanel(parent);		
		
	}
	
	public void setChart(ChordChart chart){
        _chart = chart;
        // Each call streams a tempo token ahead of the chords. The streaming player does not time
        // notes by it; the step worked out below paces the chords.
        player.stream(tempoString());
        // Splitting on single whitespace characters turns consecutive or leading spaces into empty
        // tokens.
        chords = chart.jfugueSong().split("\\s");
        currentChordIndex=0;
        // the length of one chord at the song's tempo sets the playback step
        Sequence sm = testPlayer.getSequence(new Pattern(tempoString()+chords[currentChordIndex]));
        long microseconds = sm.getMicrosecondLength();
        // The cast to int happens before the division by 1000. Example: a chord sequence lasting
        // 500000 microseconds gives a 500 ms step.
        this.milliseconds = (int)microseconds/1000;
	}
	
    protected String tempoString() {
        // Needs _chart to be set. An empty tempo falls back to 120, giving " T120 "; a tempo of
        // "90" gives " T90 ". The surrounding spaces keep the token apart from the chord it is
        // joined to in setChart.
        String tempo = _chart.getInfo().getTempo();
        if(tempo.length()==0) tempo="120";
        return " T"+ tempo+" ";
    }

    protected void createPanel(Composite parent) {
    	// Starts with four columns; createComponents then changes the same layout object to five
    	// to fit its five buttons.
    	GridLayout thisLayout = new GridLayout(4, true);
    	this.setLayout(thisLayout);
		GridData thisData = new GridData(GridData.FILL_HORIZONTAL);
		this.setLayoutData(thisData);

    	{
    		createComponents();
    	}
    	
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				handleDisposeEvent();
			}
		});
    	
    	this.pack();
    }
    
    /**
     * SWT does not free Image resources with the widget, so each image made in createComponents is
     * disposed here, after playback has been stopped so no scheduled step outlives the closed
     * player.
     */
    protected void handleDisposeEvent() {
        stopActionPerformed();
        player.close();
        imgPlay.dispose();
        imgPause.dispose();
        imgStop.dispose();
        imgPrev.dispose();
        imgNext.dispose();
        imgClose.dispose();
	}

	protected void createComponents() {
		// Display.getCurrent() is non-null only on the UI thread, so the panel must be built
		// there.
		Class clazz=this.getClass();
		imgPlay = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-media-play-ltr.png"));
		imgPause = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-media-pause.png"));
		imgStop = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-media-stop.png"));
		imgPrev = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-media-previous-ltr.png"));
		imgNext = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-media-next-ltr.png"));
		imgClose = new Image(Display.getCurrent(), clazz
				.getResourceAsStream("/resources/media/gtk-close.png"));

		// Reuses the layout set in createPanel; five equal columns put the five buttons in one
		// row.
		GridLayout layout = (GridLayout)this.getLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 5;

		{
			Button btnPrevious = new Button(this, SWT.PUSH);
			btnPrevious.setImage(imgPrev);
			btnPrevious.setToolTipText("Play the previous chord");
			GridData btnPreviousData = new GridData(GridData.FILL_HORIZONTAL);
			btnPrevious.setLayoutData(btnPreviousData);
			btnPrevious.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					super.widgetSelected(event);
					previousActionPerformed();
				}
			});
		}
		{
			btnPlay = new Button(this, SWT.PUSH);
			btnPlay.setImage(imgPlay);
			btnPlay.setToolTipText("Play the song");
			GridData btnPlayData = new GridData(GridData.FILL_HORIZONTAL);
			btnPlay.setLayoutData(btnPlayData);
			btnPlay.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					super.widgetSelected(event);
					playActionPerformed();
				}
			});
		}
		{
			Button btnStop = new Button(this, SWT.PUSH);
			btnStop.setImage(imgStop);
			btnStop.setToolTipText("Stop playing the song and return to the beginning");
			GridData btnStopData = new GridData(GridData.FILL_HORIZONTAL);
			btnStop.setLayoutData(btnStopData);
			btnStop.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					super.widgetSelected(event);
					stopActionPerformed();
				}
			});
		}
		{
			Button btnNext = new Button(this, SWT.PUSH);
			btnNext.setImage(imgNext);
			btnNext.setToolTipText("Play the next chord");
			GridData btnNextData = new GridData(GridData.FILL_HORIZONTAL);
			btnNext.setLayoutData(btnNextData);
			btnNext.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					super.widgetSelected(event);
					nextActionPerformed();
				}
			});
		}
		{
			Button btnClose = new Button(this, SWT.PUSH);
			btnClose.setImage(imgClose);
			btnClose.setToolTipText("Hide the play song controls");
			GridData btnCloseData = new GridData(GridData.FILL_HORIZONTAL);
			btnClose.setLayoutData(btnCloseData);
			btnClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					super.widgetSelected(event);
					// Stops and rewinds before hiding, so playback does not continue behind the
					// hidden panel.
					stopActionPerformed();
					hide();
				}
			});
		}
	}

	public void show(){
		this.setVisible(true);
		((GridData)this.getLayoutData()).exclude = false;
		this.getParent().layout(true, true);
	}
	
	public void hide(){
		this.setVisible(false);
		((GridData)this.getLayoutData()).exclude = true;
		this.getParent().layout(true, true);
	}
    protected void nextActionPerformed() {
        System.out.println("next");
        // Only moves the index: a running chain streams the new chord at its next step, and a
        // later play starts from it.
        if(currentChordIndex<chords.length-1) 
            currentChordIndex++;
    }

    protected void stopActionPerformed() {
        stopPlaying();
        // Resetting after stopPlaying makes the next play start from the first chord, unlike
        // pause.
        currentChordIndex=0;
    }

    private void stopPlaying()
    {
        if(timer!=null) timer.cancel();
        // The flag must be set so a step already queued on the display returns without streaming.
        stop = true;
        // The step already scheduled is cancelled, so a play soon after starts the only chain.
        if(nextChord!=null) Display.getDefault().timerExec(-1, nextChord);
        btnPlay.setImage(imgPlay);
    }
    protected void playActionPerformed() {
    	// The button's image doubles as the play state: the play image means playback is not
    	// running.
    	boolean wasStopped = btnPlay.getImage().equals(imgPlay);
    	if(wasStopped) {
    		btnPlay.setImage(imgPause);
    		btnPlay.setToolTipText("Pause playing and remember the location in the song");
    	}else{
    		// Pause ends the chain but keeps currentChordIndex, so the next play resumes at the
    		// same chord.
    		stopPlaying();
    		btnPlay.setImage(imgPlay);
    		btnPlay.setToolTipText("Play the song");
    		return;
    	}
        // Clears the flag stopPlaying set, then streams the current chord at once; later steps
        // follow on the display timer.
        stop = false;
        playChord();
    }

    protected void previousActionPerformed() {
        System.out.println("prevous");
        if(currentChordIndex>0)
            currentChordIndex--;
    }
    protected void playChord(){
        // The stop flag and the cancelled step end the chain.
        if(stop) return;
        System.out.println("playing "+chords[currentChordIndex]);
        player.stream(chords[currentChordIndex]);
        // schedule the next chord after the length of one chord
        nextChord = new TimerTask(){
            @Override
            public void run() {
                    playChord();
            }
        };
        // Each step schedules the next, so the chain runs until stop is set or the pending step is
        // cancelled.
        Display.getDefault().timerExec(milliseconds, nextChord);
 
    }
}
