/*
 * Extends the song info panel with a read-only arrangement field and its Set button, a Play/Stop
 * metronome toggle beside the tempo, and a fifth grid column. Each inherited row builder is
 * overridden to append an empty label, so every row still fills the wider grid. The metronome is
 * created on first press, and its state is kept in isMetronomePlaying, which both the toggle and
 * stopMetronome update.
 */
package huss.john.chordchartwizard.ui.components;

import huss.john.chordchartwizard.ChordChart;
import huss.john.util.Metronome2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SongInfoEditor extends SongInfoPanel {
	/**
	 * These widget fields are assigned through createComponents while the superclass constructor
	 * runs, and Java runs field initializers only after that, so an initializer on any of them
	 * would overwrite the widget.
	 */
	private Text _lblArrangementText;
	private Button _btnPlayMetronome;
	private Button btnSetArrangement;
	private boolean isMetronomePlaying = false;
	private Metronome2 metronome;
	
	
	public SongInfoEditor(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void displaySongInfo(ChordChart chart) {
		super.displaySongInfo(chart);
		if (chart != null) {
			_lblArrangementText.setText(chart.getArrangement());
			_lblArrangementText.setToolTipText(chart.getArrangement());
		}
	}

	protected void btnPlayMetronomePressed() { 
		// The metronome is created lazily on the first press.
		if (metronome == null) {
			metronome = new Metronome2();
		}
		if (!isMetronomePlaying) { // start playing
			// An empty or non-numeric tempo returns before the toggle, so the state stays stopped
			// and the button keeps "Play".
			if (!_edtTempo.getText().matches("\\d+"))
				return;
			metronome.play(Integer.parseInt(_edtTempo.getText()));
			_btnPlayMetronome.setText("Stop");
		}
		else { // stop playing
			metronome.stop();
			_btnPlayMetronome.setText("Play");
		}
		isMetronomePlaying = !isMetronomePlaying;
	}

	public void stopMetronome() {
		if (metronome != null && isMetronomePlaying) {
			metronome.stop();
			isMetronomePlaying = false;
			_btnPlayMetronome.setText("Play");
		}	
	}

	/**
	 * Arrangement cells come first, so they open the first row: the label, text and Set button
	 * take three of the five cells, and the inherited relation pair fills the other two.
	 */
	protected void createComponents() {
		createArrangementInfo();
		super.createComponents();		
	}

	protected int getNumColumns() {
		return 5;
	}

	/**
	 * Label, tempo field, Play button and an empty label make four cells, which leaves the fifth
	 * column to the themes panel that spans four rows beside this row.
	 */
	protected void createTempoInfo() {
		super.createTempoInfo();			
		_btnPlayMetronome = new Button(this, SWT.PUSH);
		_btnPlayMetronome.setText("Play");
		_btnPlayMetronome.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnPlayMetronomePressed();
			}
		});
		createInfoLabel("");
	}

	protected void createArrangementInfo() {		
		createInfoLabel("Arrangement");
		
		_lblArrangementText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		GridData arrangementData = new GridData(GridData.FILL_HORIZONTAL);
		arrangementData.widthHint = 150;
		_lblArrangementText.setLayoutData(arrangementData);

		btnSetArrangement = new Button(this, SWT.PUSH);
		GridData btnData = new GridData(GridData.GRAB_HORIZONTAL); 
		btnSetArrangement.setLayoutData(btnData);
		btnSetArrangement.setText("Set");
	}

	/**
	 * The Set button has no handler of its own, so the caller supplies its action here.
	 */
	public void addSetArrangementListener(SelectionAdapter btnArrangementPressed) {
		btnSetArrangement.addSelectionListener(btnArrangementPressed);
	}

	protected void createTimeSignatureInfo() {
		super.createTimeSignatureInfo();
		createInfoLabel("");
	}

	protected void createMusicalStyleInfo() {
		super.createMusicalStyleInfo();
		createInfoLabel("");
	}

	protected void createSpeedInfo() {
		super.createSpeedInfo();
		createInfoLabel("");
	}

	protected void createKeyInfo() {
		super.createKeyInfo();
		createInfoLabel("");
	}
	
}
