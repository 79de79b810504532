/*
 * Collects song search criteria in a modal dialog whose panel is a SongInfoSearch bound to a new,
 * empty ChordChartInfo. When the OK button, relabeled Search, is pressed, the panel saves its
 * fields into that object, which getResult hands to the caller.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChartInfo;
import huss.john.chordchartwizard.ui.components.SongInfoPanel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for entering song search criteria.
 *
 */
public class SongSearchDialog extends Dialog {
	private Composite _composite;
	private SongInfoPanel songInfoPanel;
	private ChordChartInfo _info;
	
	public SongSearchDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Search Songs");
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */		
	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setSize(500, 500);
	}
	
	protected void setLocation() {
		// Centers over the parent. With the parent at x 0 and 800 wide and this shell 500 wide, x
		// is 0 + (800 - 500) / 2 = 150; y is found the same way.
		getShell().setLocation(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */		
	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);
		
		songInfoPanel = new SongInfoSearch(_composite, SWT.NONE);
		GridData songInfoPanelData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		songInfoPanel.setLayoutData(songInfoPanelData);

		// A fresh object for each built dialog area, so values from an earlier search do not carry
		// over.
		_info = new ChordChartInfo();
		
		songInfoPanel.setChartInfo(_info);
		
		return _composite;
	}
	
	protected Control createButtonBar(Composite parent) {
        Control result = super.createButtonBar(parent);
        ((GridData)result.getLayoutData()).verticalIndent = 20;
        return result;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// getButton only finds OK after super has created it.
		getButton(OK).setText("Search");
	}
	
	/**
	 * @return The entered search criteria.
	 */
	public ChordChartInfo getResult() {
		// Null until createDialogArea has run.
		return _info;
	}
	
	protected void okPressed() {
		// Saved before super.okPressed closes the dialog and disposes the panel.
		songInfoPanel.saveSongInfo();
		super.okPressed();
	}
	
}
