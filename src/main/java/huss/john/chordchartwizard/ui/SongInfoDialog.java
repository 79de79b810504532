/*
 * Edits a ChordChart's song information in a modal dialog built around a SongInfoEditor, and runs
 * a two-step arrangement flow that the editor's arrangement button starts. The editor is filled
 * from the chart when the dialog area is built, and it is written back only on OK. getResult
 * returns the same chart object that was passed in. doArrangement first has the user label each
 * paragraph, then pick and order the numbered sections, and it changes the chart only after each
 * step is confirmed.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ui.components.SongInfoEditor;
import huss.john.util.swt.ListSelectAndOrderDialog;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for inputting the song info.
 *
 */
public class SongInfoDialog extends Dialog {
	private Composite _composite;
	private SongInfoEditor songInfoPanel;
	private ChordChart _chart;
	
	public SongInfoDialog(Shell parentShell, ChordChart chart) {
		super(parentShell);
		_chart = chart;
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Song Info");
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */		
	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setSize(500, 500);
	}
	
	/**
	 * Centers the dialog over its parent. With the parent at x 100 and 900 wide and this shell 500
	 * wide, x is 100 + (900 - 500) / 2 = 300; y is found the same way.
	 */
	protected void setLocation() {
		getShell().setLocation(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */		
	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);
		
		songInfoPanel = new SongInfoEditor(_composite, SWT.NONE);
		GridData songInfoPanelData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		songInfoPanel.setLayoutData(songInfoPanelData);
		songInfoPanel.addSetArrangementListener(new BtnArrangementPressedAction());
		songInfoPanel.displaySongInfo(_chart);
		
		return _composite;
	}
	
	protected Control createButtonBar(Composite parent) {
        // The cast relies on the button bar carrying GridData, which JFace gives it. The indent
        // adds 20 pixels of space above the buttons.
        Control result = super.createButtonBar(parent);
        ((GridData)result.getLayoutData()).verticalIndent = 20;
        return result;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * @return The ChordChart with updated SongInfo.
	 */
	public ChordChart getResult() {
		return _chart;
	}
	
	protected void okPressed() {
		// Values are read before super.okPressed closes the dialog and disposes the editor's
		// widgets.
		songInfoPanel.saveSongInfo();
		super.okPressed();
	}
	
	protected void btnSetArrangementPressed() {
		//get the arrangement
		doArrangement(getShell(), _chart);
		//and update display
		songInfoPanel.displaySongInfo(_chart);
	}
	
	/**
	 * Static so it can be used without a SongInfoDialog, given any parent shell. A null chart does
	 * nothing, and cancelling a step returns early. If only the ordering step is cancelled, the
	 * new labels stay applied.
	 */
	public static void doArrangement(Shell parent, ChordChart chart) {
		if (chart == null)
			return;
				
		// Read before the labels are replaced, so the Chorus check below sees whether the chart
		// was arranged when the flow began.
		boolean wasArranged = chart.isArranged();
		int[] order = chart.getParagraphOrder(true);
		String[] paragraphs = chart.getParagraphs(true);
		String[] labels = chart.getParagraphLabels();
		LabelSectionsDialog sectionsDlg = new LabelSectionsDialog(parent, paragraphs, labels);
		// create() builds the shell so it can be packed and sized before open() blocks until the
		// user closes it.
		sectionsDlg.create();
		
		sectionsDlg.setBlockOnOpen(true);
		sectionsDlg.getShell().pack();
		sectionsDlg.initializeBounds();

		sectionsDlg.open();
		
		if (sectionsDlg.getReturnCode() != Dialog.OK) {
			return;
		}
		chart.getInfo().setParagraphLabels(sectionsDlg.getLabels());
			
		// Only a chart that was not yet arranged gets the smartOrder suggestion, and only once
		// some section is labeled exactly "Chorus". Otherwise the existing order is offered.
		if (ArrayUtils.contains(chart.getParagraphLabels(), "Chorus") && !wasArranged) {
			order = chart.smartOrder();
		}
		
		// Parented on the labeling dialog's shell. It offers the chart's numbered labels with
		// order preselected.
		ListSelectAndOrderDialog orderDlg = new ListSelectAndOrderDialog(sectionsDlg.getShell(), 
				 "Select Song Arrangement",
				 "Select the order you want the slides to appear \nin the presentation.", 
				 chart.getNumberedLabels(), 
				 order);
		
		orderDlg.create();
		
		orderDlg.setBlockOnOpen(true);
		orderDlg.getShell().pack();
		orderDlg.initializeBounds();

		if (orderDlg.open() != Dialog.OK) {
			return;
		}
		
		chart.getInfo().setParagraphOrder(orderDlg.getOrder());
	}
	
	public boolean close() {
		// close() runs for OK, Cancel and the window's close box alike, so the metronome is
		// stopped however the dialog ends.
		songInfoPanel.stopMetronome();
		return super.close();
	}
	
	private class BtnArrangementPressedAction extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			btnSetArrangementPressed();
		}
	}
}
