/*
 * Shows a dialog that pairs each non-blank song paragraph with an editable drop-down of section
 * tags, then hands back the names the user chose. The constructor takes the paragraphs and any
 * earlier labels. createDialogArea builds the rows and restores earlier labels when their count
 * fits. okPressed copies each combo's text into the array that getLabels returns.
 */
package huss.john.chordchartwizard.ui;

import huss.john.chordchartwizard.ChordChartInfo;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LabelSectionsDialog extends Dialog {

	/**
	 * Paragraphs are split on this to get their first line, so a paragraph using a different line
	 * ending shows whole in its preview.
	 */
	public static final String lineSep = System
							.getProperty ("line.separator");
	
	private Composite _composite;

	private String[] _paragraphs;
	/**
	 * Holds the constructor's labels until OK, then the combo texts; entry i belongs to the i-th
	 * non-blank paragraph, not to paragraphs[i].
	 */
	private String[] _labels = null;

	/**
	 * Combos in creation order, which is the order of the labels.
	 */
	private Vector _combos = new Vector();
	
	/* start of dialog stuff */
	
	public LabelSectionsDialog (Shell parentShell, String[] paragraphs, String[] labels) {
		super (parentShell);
		_paragraphs = paragraphs;
		_labels = labels;
	}

	protected void configureShell (Shell shell) {
		super.configureShell (shell);
		shell.setText ("Identify song sections");
	}

	protected void initializeBounds() {
		super.initializeBounds();
		// Centers the dialog on its parent: a parent at x=100 and 800 wide with a 400-wide dialog
		// gives x = 100 + (800-400)/2 = 300.
		getShell().setLocation (getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x)/2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y)/2);
	}
	
	protected Control createDialogArea (Composite parent) {
		_composite = (Composite) super.createDialogArea (parent);

		GridLayout layout = (GridLayout) _composite.getLayout ();
		// One row per paragraph: a tag combo on the left, the paragraph preview on the right.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;

		{
			Label lblInstructions = new Label (_composite, SWT.LEFT | SWT.HORIZONTAL);
			lblInstructions.setText ("Label each section of the song for easier reference.  Verse numbering will be done automatically. ");
			GridData lblData = new GridData (GridData.HORIZONTAL_ALIGN_BEGINNING);
			lblData.horizontalSpan = layout.numColumns;
			lblInstructions.setLayoutData (lblData);
		}

		for (int i = 0; i < _paragraphs.length; i++) {
			// Blank or whitespace-only paragraphs get no row, so the combo count can be smaller
			// than paragraphs.length.
			if (_paragraphs[i].trim().length() == 0) {
				continue;
			}
			
			{
				Combo cmb = new Combo (_composite, SWT.DROP_DOWN);
				GridData cmbData = new GridData (GridData.HORIZONTAL_ALIGN_BEGINNING);
				cmbData.horizontalIndent = 25;
				cmb.setLayoutData (cmbData);
				cmb.setItems (ChordChartInfo.tags);
				cmb.setText (ChordChartInfo.tags[0]);
				cmb.select (0);
				// Empties the text-field selection, so the default tag is not shown highlighted.
				cmb.clearSelection ();
				// Shows every tag at once without a scroll bar.
				cmb.setVisibleItemCount (ChordChartInfo.tags.length);
				cmb.addSelectionListener (new SelectionAdapter () {
					public void widgetSelected (SelectionEvent e) {
					}
				} );
				_combos.add (cmb);
			}
	
			{
				Label lblSongLine = new Label (_composite, SWT.LEFT | SWT.HORIZONTAL);
				GridData lblData = new GridData (GridData.HORIZONTAL_ALIGN_BEGINNING);
				lblData.horizontalIndent = 25;
				lblSongLine.setLayoutData (lblData);
				// Preview is the first line plus "..."; the tooltip below carries the whole
				// paragraph.
				lblSongLine.setText (_paragraphs[i].split (lineSep)[0] + "...");
				lblSongLine.setToolTipText (_paragraphs[i]);
			}
		}

		// Earlier labels are restored only when their count matches the combo count; otherwise
		// every combo keeps the first tag. A label not found in tags was typed, and is shown as
		// typed.
		if (_labels != null && _labels.length == _combos.size ()) {
			for (int i = 0; i < _combos.size (); i++) {
				int tagIndex = -1;
				for (int j = 0; j < ChordChartInfo.tags.length; j++) {
					if (_labels[i].equals (ChordChartInfo.tags[j])) {
						tagIndex = j;
						break;
					}
				}
				((Combo) _combos.get (i)).select (tagIndex);
				if (tagIndex == -1) ((Combo) _combos.get (i)).setText (_labels[i]);
				((Combo) _combos.get (i)).clearSelection ();
			}
		}
		
		return _composite;
	}

	public String[] getLabels () {
		return _labels;
	}
	
	protected void okPressed () {
		//get all the keys chosen
		_labels = new String[_combos.size ()];
		for (int i = 0; i < _combos.size (); i++) {
			// getText returns typed text as well as picked items, so custom section names are
			// kept.
			_labels[i] = ((Combo) _combos.get (i)).getText ();
		}
		setReturnCode (Window.OK);
		close ();
	}

	public void cancelPressed () {
		// _labels is left untouched, so after cancel getLabels still returns what the constructor
		// received.
		setReturnCode (Window.CANCEL);
		close ();
	}
}
