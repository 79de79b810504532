/*
 * Asks for an old key and a new key, each chosen from a read-only combo listing Chord.notes, for
 * transposing a chord chart. setKey preselects both combos by index once the dialog is created. On
 * OK the selected texts are copied into fields that getOldKey and getNewKey return after the
 * dialog closes.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.Chord;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for changing a song chord chart key signature
 *
 */
public class TransposeDialog extends Dialog {
	private Composite _composite;
	private Combo _cmbOldKey;
	private Combo _cmbNewKey;
	private String oldKey;
	private String newKey;
	
	public TransposeDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Transpose");
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */		
	protected void initializeBounds() {
		super.initializeBounds();
	    // Centers over the parent at the packed size. With the parent at x 200 and 1000 wide and
	    // this shell 300 wide, x is 200 + (1000 - 300) / 2 = 550.
	    getShell().setLocation(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */		
	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = (GridLayout)_composite.getLayout();
		layout.numColumns = 2;
		// Two equal columns with right-aligned labels keep each label against its combo.
		layout.makeColumnsEqualWidth = true;
		
		Label lblOld = new Label(_composite, SWT.LEFT|SWT.HORIZONTAL);
		lblOld.setText("Old Key: ");
		lblOld.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));
		
		_cmbOldKey = new Combo(_composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		_cmbOldKey.setItems(Chord.notes);
		_cmbOldKey.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		_cmbOldKey.setText(Chord.notes[0]);
		_cmbOldKey.setTextLimit(2);
		// Both combos start at the first note until setKey chooses another.
		_cmbOldKey.select(0);
		_cmbOldKey.clearSelection();
		_cmbOldKey.setVisibleItemCount(12);

		Label lblNew = new Label(_composite, SWT.LEFT|SWT.HORIZONTAL);
		lblNew.setText("New Key: ");
		lblNew.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER));
		
		_cmbNewKey = new Combo(_composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		_cmbNewKey.setItems(Chord.notes);
		_cmbNewKey.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		_cmbNewKey.setTextLimit(2);
		_cmbNewKey.select(0);
		_cmbNewKey.setVisibleItemCount(12);

		return _composite;
	}
	
	protected void okPressed() {
		// Copied while the combos still exist, because super.okPressed closes the dialog and
		// disposes them. Both fields stay null after Cancel.
		oldKey = new String(_cmbOldKey.getText());
		newKey = new String(_cmbNewKey.getText());
		super.okPressed();
	}
	
	public void setKey(int key) {
		// key is an index into Chord.notes. Both combos get it, so the new key starts equal to the
		// old one. SWT ignores an out-of-range index, and this must run after create().
		_cmbOldKey.select(key);
		_cmbNewKey.select(key);
	}
	
	public String getOldKey() {
		return oldKey;
	}
	
	public String getNewKey() {
		return newKey;
	}
}
