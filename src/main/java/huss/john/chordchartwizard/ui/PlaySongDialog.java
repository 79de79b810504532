/*
 * Shows a small fixed-size dialog that hosts a PlaySongPanel for the given chart and offers only a
 * Close button. The panel is created in createDialogArea, so setChart works only after the dialog
 * has been created.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChart;
import huss.john.chordchartwizard.ui.components.PlaySongPanel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PlaySongDialog extends Dialog {

	private Composite _composite;	
	
	private PlaySongPanel panel;
	
	private ChordChart _chart;
	
	/**
	 * 
	 * @param parentShell
	 * @wbp.parser.constructor
	 */
	public PlaySongDialog (Shell parentShell, ChordChart chart) {
		super (parentShell);
		
		_chart = chart;
	}

	protected void configureShell (Shell shell) {
		super.configureShell (shell);
		shell.setText ("Play Song");
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	protected void initializeBounds() {
		super.initializeBounds();
		// The size is set before centering, so the centering math uses 200x170.
		getShell().setSize(200, 170); //fixed dialog size
		getShell().setLocation (getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x)/2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y)/2);
	}
	
	protected Control createDialogArea (Composite parent) {
		_composite = (Composite) super.createDialogArea (parent);
		panel = new PlaySongPanel (_composite, SWT.NONE, _chart);
		
		return _composite;
	}

	protected void createButtonsForButtonBar (Composite parent) {
		// The only button uses the cancel ID, so closing it makes open() return CANCEL.
		createButton (parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	public void setChart (ChordChart chart) {
		// panel is null until createDialogArea has run.
		panel.setChart (chart);
	}
	
}
