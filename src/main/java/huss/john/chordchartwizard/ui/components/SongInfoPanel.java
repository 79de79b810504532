/*
 * Builds a grid of labelled controls for a chord chart's info, copies a chart's values into them
 * and writes them back to a ChordChartInfo. The constructor calls createSongInfoPanel, which sets
 * a grid of getNumColumns() columns and then calls createComponents; both are overridable, so
 * subclasses add columns and insert rows before or after the base rows. User edits in combos and
 * text fields, and theme adds and removes, call modified(), which notifies the registered
 * listeners, except while displaySongInfo is loading a chart. saveSongInfo copies the screen back
 * into chartInfo, which is set either by setChartInfo or by the last displayed chart.
 */
package huss.john.chordchartwizard.ui.components;

import huss.john.chordchartwizard.Chord;
import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ChordChartController;
import huss.john.chordchartwizard.ChordChartInfo;
import huss.john.chordchartwizard.ui.Main;
import huss.john.util.swt.ListSelectDialog;
import huss.john.util.swt.SWTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class SongInfoPanel extends Composite {
	private Composite wrapThemesPanel;
	private Combo _cmbKey;
	private Combo _cmbSpeed;
	private Combo _cmbType;
	private Combo _cmbOrientation;
	private Combo _cmbTime;
	private List _lstThemes;
	private Text _edtVerses;
	protected Text _edtTempo;
	private Button _btnRemoveTheme;
	/**
	 * Target of saveSongInfo; each displaySongInfo call replaces it with the displayed chart's own
	 * info object.
	 */
	protected ChordChartInfo chartInfo;
	/**
	 * Holds SongInfoModifyListener instances; displaySongInfo swaps in an empty list while
	 * loading, so a listener added during that call goes to the temporary list and is dropped when
	 * the real list is restored.
	 */
	private ArrayList modifyListeners = new ArrayList();


	/**
	 * Overrides of getNumColumns and createComponents run here, before any subclass constructor
	 * body or field initializer.
	 */
	public SongInfoPanel(Composite parent, int style) {
		super(parent, style);
		createSongInfoPanel(parent);
	}
	public void setChartInfo(ChordChartInfo chartInfo) {
		this.chartInfo = chartInfo;
	}
	public void displaySongInfo(ChordChart chart) {
		if (chart == null)
			return;
		// ignore any changes to the info that are made in this method
		ArrayList saveModifyListeners = modifyListeners;
		// Programmatic setText and select fire the same modify listeners as user edits; with the
		// empty list in place modified() notifies nobody, and the finally block restores the real
		// list even if a setter throws.
		modifyListeners = new ArrayList();
		try {
			// The style combo is built without items, so they are loaded here from the
			// controller's list when that list exists.
			if (ChordChartController.musicalStyles != null)
				_cmbType.setItems(ChordChartController.musicalStyles);
			chartInfo = chart.getInfo();
			_edtTempo.setText(chart.getInfo().getTempo());
			_edtTempo.setToolTipText(chart.getInfo().getTempo());
			_edtVerses.setText(chart.getInfo().getVerses());
			_edtVerses.setToolTipText(chart.getInfo().getVerses());
			displayInCombo(_cmbKey, chart.getKey(), Chord.notes);
			displayInCombo(_cmbSpeed, chart.getInfo().getSpeed(), ChordChartInfo.speeds);
			displayInCombo(_cmbType, chart.getInfo().getType(), ChordChartController.musicalStyles);
			displayInCombo(_cmbOrientation, chart.getInfo().getRelation(), ChordChartInfo.relations);
			displayInCombo(_cmbTime, chart.getInfo().getTimeSignature(), ChordChartInfo.timeSignatures);
			// A chart without themes clears the list instead of leaving the previous chart's
			// themes showing.
			if (chart.getInfo().getThemes() != null) {
				_lstThemes.setItems(chart.getInfo().getThemes());
				_lstThemes.setTopIndex(0);
			}
			else
				_lstThemes.removeAll();
			// Enables or disables Remove to match the newly loaded item count.
			btnRemoveSelectionChanged();
		}
		finally {
			modifyListeners = saveModifyListeners;
		}
	}
	/**
	 * Does nothing until chart info has been set or displayed, because takeValuesFromScreen writes
	 * straight into chartInfo.
	 */
	public void saveSongInfo() {
		if (chartInfo == null)
			return;
		takeValuesFromScreen();
	}
	protected void takeValuesFromScreen() {
		chartInfo.setKey(SWTUtil.getComboSelectedItem(_cmbKey));
		chartInfo.setSpeed(SWTUtil.getComboSelectedItem(_cmbSpeed));
		chartInfo.setType(SWTUtil.getComboSelectedItem(_cmbType));
		chartInfo.setRelation(SWTUtil.getComboSelectedItem(_cmbOrientation));
		chartInfo.setTimeSignature(SWTUtil.getComboSelectedItem(_cmbTime));
		chartInfo.setThemes(_lstThemes.getItems());
		chartInfo.setTempo(_edtTempo.getText());
		chartInfo.setVerses(_edtVerses.getText());
	}
	/**
	 * Empty or null text, or a null item list, selects the first item and clears the tooltip;
	 * otherwise Chord.find over the given list picks the index and the text becomes the tooltip.
	 */
	protected void displayInCombo(Combo combo, String text, String[] items) {
		if (text != null && text.length() > 0 && items != null) {
			combo.select(Chord.find(text, items));
			combo.setToolTipText(text);
		}
		else {
			combo.select(0);
			combo.setToolTipText("");
		}		
	}
	/**
	 * Walks whatever list the field holds at that moment, which during displaySongInfo is the
	 * empty substitute.
	 */
	protected void modified() {
		for (Iterator iter = modifyListeners.iterator(); iter.hasNext(); ) {
			SongInfoModifyListener listener = (SongInfoModifyListener) iter.next();
			listener.modified();
		}
	}
	public void addModifyListener(SongInfoModifyListener listener) {
		modifyListeners.add(listener);
	}

	/**
	 * The base grid has four columns, two label-control pairs per row.
	 */
	protected int getNumColumns() { return 4; }
	protected void createSongInfoPanel(Composite parent) {
		// The layout is set before createComponents so that builders can read its column count, as
		// SongInfoEditorEx.createFileInfo does.
		GridLayout thisLayout = new GridLayout(getNumColumns(), false);
		thisLayout.marginWidth = 15;
		thisLayout.horizontalSpacing = 5;
		this.setLayout(thisLayout);
		GridData thisData = new GridData(GridData.FILL_HORIZONTAL);
		this.setLayoutData(thisData);

		createComponents();

		this.pack();
	}
	/**
	 * Cells fill the grid left to right in this order, so reordering these calls moves controls
	 * between rows; the themes panel spans four rows in its column, so the tempo, speed and style
	 * cells that follow flow around it.
	 */
	protected void createComponents() {
		createOrientationInfo();
		createKeyInfo();
		createVersesInfo();
		createTimeSignatureInfo();
		createThemesInfo();
		createTempoInfo();
		createSpeedInfo();
		createMusicalStyleInfo();
	}

	/**
	 * Labels align to the right end of their cell; an empty caption yields a blank cell that the
	 * builders use to pad rows.
	 */
	protected Label createInfoLabel(String caption) {
		Label lbl = new Label(this, SWT.LEFT | SWT.HORIZONTAL);
		GridData lblData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		lbl.setLayoutData(lblData);		
		lbl.setText(caption);
		return lbl;
	}

	protected Combo createInfoCombo(String[] items) {
		// READ_ONLY limits the combo to choosing listed items, with no typed text.
		Combo combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		combo.setLayoutData(data);
		if (items != null)
			combo.setItems(items);
		combo.clearSelection();
		// Every selection change, user-made or programmatic, reaches modified().
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				modified();
			}
		});		
		return combo;
	}

	protected Text createTextField(Composite parent) {
		Text result = new Text(parent, SWT.BORDER);
		result.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				modified();
			}
		});
		return result;
	}

	protected void createTimeSignatureInfo() {
		createInfoLabel("Time");
		_cmbTime = createInfoCombo(ChordChartInfo.timeSignatures);
	}

	protected void createMusicalStyleInfo() {	
		createInfoLabel("Musical Style");
		_cmbType = createInfoCombo(null);
		createInfoLabel("");
	}

	protected Combo getMusicalStyleCombo() {
		return _cmbType;
	}

	protected void createTempoInfo() {
		createInfoLabel("Tempo");
		_edtTempo = createTextField(this);
		GridData tempoData = new GridData(GridData.FILL_HORIZONTAL);
		_edtTempo.setLayoutData(tempoData);				
		// The limit and the key filter together allow typing at most three digits, e.g. 120;
		// control keys such as backspace return before doit is touched, so they still work.
		_edtTempo.setTextLimit(3);
		_edtTempo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (Character.isISOControl(event.character)) return;
				event.doit = Character.isDigit(event.character);
			}
		});
	}

	protected void createSpeedInfo() {
		createInfoLabel("Speed");
		_cmbSpeed = createInfoCombo(ChordChartInfo.speeds);
		createInfoLabel("");
	}

	protected void createVersesInfo() {
		Label lbl = createInfoLabel("Verses");
		((GridData)lbl.getLayoutData()).horizontalIndent = 30;
		lbl.setToolTipText("Enter verse references separated by semi-colons, like:\nJohn 1:1; John 3:16");

		Composite panel = new Composite(this, SWT.NONE);
		GridData panelData = new GridData(GridData.FILL_BOTH);
		panel.setLayoutData(panelData);
		GridLayout panelLayout = new GridLayout(2, false);
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panel.setLayout(panelLayout);
		
		_edtVerses = createTextField(panel);
		GridData versesData = new GridData(GridData.FILL_HORIZONTAL);
		versesData.widthHint = 150;
		_edtVerses.setLayoutData(versesData);
		_edtVerses.setToolTipText("Enter verse references separated by semi-colons, like:\nJohn 1:1; John 3:16");
		
		
		Button btnViewVerses = new Button(panel, SWT.PUSH);
		btnViewVerses.setText("View");
		btnViewVerses.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Passes the raw semicolon-separated verse text to Main as entered.
				Main.verseActionPerformed(_edtVerses.getText());
				super.widgetSelected(event);
			}
		});
	}
	
	/**
	 * Subclasses can supply other key items here, but displaySongInfo still looks up the chart key
	 * in Chord.notes.
	 */
	protected String[] keyComboList() {
		return Chord.notes;
	}

	protected void createKeyInfo() {
		createInfoLabel("Key");
		_cmbKey = createInfoCombo(keyComboList());
		_cmbKey.setVisibleItemCount(12);
	}

	protected void createOrientationInfo() {
		Label lbl = createInfoLabel("Relation to God");
		((GridData)lbl.getLayoutData()).horizontalIndent = 30;
		_cmbOrientation = createInfoCombo(ChordChartInfo.relations);
	}

	protected void createThemesInfo() {
		Label lbl = createInfoLabel("Themes");
		((GridData)lbl.getLayoutData()).horizontalIndent = 30;
		((GridData)lbl.getLayoutData()).verticalAlignment = GridData.CENTER;

		wrapThemesPanel = new Composite(this, SWT.NONE);
		GridData wrapThemesPanelData = new GridData(GridData.FILL_BOTH);
		// Spanning four rows keeps the themes list beside the tempo, speed and style rows that
		// follow.
		wrapThemesPanelData.verticalSpan = 4;
		wrapThemesPanel.setLayoutData(wrapThemesPanelData);
		// Two equal-width columns: the list spans both, and Add and Remove share the row below it.
		GridLayout wrapThemesLayout = new GridLayout(2, true);
		wrapThemesLayout.marginHeight = 0;
		wrapThemesLayout.marginWidth = 0;
		wrapThemesPanel.setLayout(wrapThemesLayout);
		
		_lstThemes = new List(wrapThemesPanel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData themesData = new GridData(GridData.FILL_BOTH);
		themesData.horizontalSpan = 2;
		// A small height hint, while FILL_BOTH lets the list grow into the four spanned rows.
		themesData.heightHint = 15;
		_lstThemes.setLayoutData(themesData);

		Button btnAdd = new Button(wrapThemesPanel, SWT.PUSH);
		GridData btnAddData = new GridData(GridData.FILL_HORIZONTAL);
		btnAdd.setLayoutData(btnAddData);
		btnAdd.setText("Add");
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addPressed();
			}
		});

		_btnRemoveTheme = new Button(wrapThemesPanel, SWT.PUSH);
		GridData btnRemoveData = new GridData(GridData.FILL_HORIZONTAL);
		_btnRemoveTheme.setLayoutData(btnRemoveData);
		_btnRemoveTheme.setText("Remove");
		_btnRemoveTheme.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removePressed();
			}
		});
	}
	/**
	 * Offers only controller themes not already in the list, in a blocking dialog; returns the
	 * chosen theme on OK and null for any other result.
	 */
	protected String getNewInputObject() {
		ArrayList list = new ArrayList(Arrays.asList(ChordChartController.themes));
		list.removeAll(Arrays.asList(_lstThemes.getItems()));
		String[] items = (String[]) list.toArray(new String[list.size()]);
		ListSelectDialog _listSelectDlg = new ListSelectDialog(getShell(), "Themes", false);
		_listSelectDlg.create();
		_listSelectDlg.setListItems(items);
		_listSelectDlg.initializeBounds();
		_listSelectDlg.setBlockOnOpen(true);
		int result = _listSelectDlg.open();
		if (result == ListSelectDialog.OK) {
			return _listSelectDlg.getSelectedItem();
		}
		return null;
	}
	protected void addPressed() {
		String input = getNewInputObject();
		if (input != null) {
			// Appends the new theme at the end of the list.
			_lstThemes.add(input, _lstThemes.getItemCount());
			btnRemoveSelectionChanged();
			modified();
		}
	}
	/**
	 * After a removal the selection moves to the previous item, or stays at index 0 when the first
	 * item was removed; e.g. removing index 2 of four items selects index 1. An emptied list is
	 * left with no selection.
	 */
	protected void removePressed() {
		int index = _lstThemes.getSelectionIndex();
		if (index >= 0) {
			_lstThemes.remove(index);
			if (_lstThemes.getItemCount() > 0) {
				if (index > 0) {
					--index;
				}
				_lstThemes.select(index);
			}
			btnRemoveSelectionChanged();
			modified();
		}
	}
	/**
	 * Enablement follows the item count only, not the selection; removePressed ignores a press
	 * when nothing is selected.
	 */
	protected void btnRemoveSelectionChanged() {
		_btnRemoveTheme.setEnabled(_lstThemes.getItemCount() > 0);
	}
	
	/**
	 * Receives a call for each user change to the song info controls.
	 */
	public interface SongInfoModifyListener {
		void modified();
	}
}
