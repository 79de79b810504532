/*
 * Adds a top row with the chart's file name in a read-only field and an Edit button, ahead of all
 * the editor's rows. The file cells are created before super.createComponents so they take the
 * first grid row, and displaySongInfo fills the field after the inherited fields are shown.
 */
package huss.john.chordchartwizard.ui.components;

import huss.john.chordchartwizard.ChordChart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SongInfoEditorEx extends SongInfoEditor {
	private Text _lblFileText;
	private Button _btnEditFile;

	public SongInfoEditorEx(Composite parent, int style) {
		super(parent, style);
	}

	protected void createComponents() {
		createFileInfo();
		super.createComponents();		
	}

	@Override
	public void displaySongInfo(ChordChart chart) {
		super.displaySongInfo(chart);
		if (chart != null) {
			_lblFileText.setText(chart.getFilename());
			_lblFileText.setToolTipText(chart.getFilename());
		}
	}

	protected void createFileInfo() {
		createInfoLabel("File");

		Composite panel = new Composite(this, SWT.NONE);
		GridData panelData = new GridData(GridData.FILL_BOTH);
		// The layout is already set when createComponents runs, so the cast holds; with the
		// editor's five columns the panel spans four, so the label plus the panel fill exactly one
		// row.
		panelData.horizontalSpan = ((GridLayout)getLayout()).numColumns - 1;
		panel.setLayoutData(panelData);
		GridLayout panelLayout = new GridLayout(2, false);
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panel.setLayout(panelLayout);
		
		_lblFileText = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		_lblFileText.setLayoutData(fileData);

		_btnEditFile = new Button(panel, SWT.PUSH);
		_btnEditFile.setText("Edit");		
	}

	/**
	 * Edit has no built-in action; the caller's adapter decides what pressing it does.
	 */
	public void addEditFilePressedListener(SelectionAdapter btnEditFilePressed) {
		_btnEditFile.addSelectionListener(btnEditFilePressed);
	}
}
