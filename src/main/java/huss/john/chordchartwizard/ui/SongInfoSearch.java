/*
 * A SongInfoPanel variant for entering search criteria. It adds a Keywords field ahead of the
 * inherited fields, offers a blank key choice, and fills the style combo from
 * ChordChartController.musicalStyles when that list is not null.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.Chord;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.ui.components.SongInfoPanel;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SongInfoSearch extends SongInfoPanel {
	
	private Text _edtKeywords;
	
	public SongInfoSearch(Composite parent, int style) {
		super(parent, style);
	}

	protected void takeValuesFromScreen() {
		super.takeValuesFromScreen();
		// Runs after the inherited values are taken, adding the keywords text to the same
		// chartInfo.
		chartInfo.setKeywords(_edtKeywords.getText());
	}
	
	protected void createSongInfoPanel(Composite rightPanel) {
		super.createSongInfoPanel(rightPanel);
	}
	
	protected void createComponents() {
		// Built before the inherited fields so Keywords comes first among the panel's children.
		createKeywordInfo();
		
		super.createComponents();
		
		if (ChordChartController.musicalStyles != null)
			getMusicalStyleCombo().setItems(ChordChartController.musicalStyles);
	}

	protected String[] keyComboList() {
		ArrayList list = new ArrayList(Arrays.asList(Chord.notes));
		// A leading blank entry lets a search leave the key unset. Each note moves up one index,
		// with "" at index 0.
		list.add(0, "");
		return (String[])list.toArray(new String[list.size()]);
	}
	
	protected void createKeywordInfo() {
		createInfoLabel("Keywords");
		_edtKeywords = new Text(this, SWT.BORDER);		
		GridData keywordsData = new GridData(GridData.FILL_HORIZONTAL);
		keywordsData.widthHint = 150;
		_edtKeywords.setLayoutData(keywordsData);
	}

	protected void createTempoInfo() {
		super.createTempoInfo();
		// An empty label takes one more place in the panel right after the tempo fields.
		createInfoLabel("");
	}	
	
}
