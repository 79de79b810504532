/*
 * Shows one spell-check event for a word not in the dictionary and lets the user change it, ignore
 * it, add it to the dictionary, or cancel. The caller creates the dialog, passes the event through
 * setSpellCheckEvent, then opens it. Each action reports to that event and closes the dialog.
 * Picking a suggestion copies it into the edit field, whose modify listener enables Change only
 * while the text differs from the flagged word. The shell position at closing is kept, so the
 * caller can show the next word's dialog in the same place.
 */
package huss.john.chordchartwizard.ui;

import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for correcting a word that is not in the dictionary.
 *
 */
public class SpellCheckDialog extends Dialog {
	private Composite _composite;
	private Text txtMisspelledWord;
	private List lstSuggestions;
	private SpellCheckEvent spellCheckEvent;
	/**
	 * Null until Change, Ignore or Cancel stores the shell position as the dialog closes.
	 */
	private Point location = null;
	private Label lblMisspelled;
	
	public SpellCheckDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Spelling Checker");
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */		
	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setSize(350, 250);
		// Centers on the parent at the fixed size. With the parent at y 50 and 600 high, y is 50 +
		// (600 - 250) / 2 = 225.
		getShell().setLocation(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2, getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */		
	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = (GridLayout)_composite.getLayout();
		// Two columns. The labels span both, the edit field sits beside Change, and the list spans
		// four rows of the first column with Ignore and Add to Dictionary beside it.
		layout.numColumns = 2;

		lblMisspelled = new Label(_composite, SWT.NONE);
		lblMisspelled.setText("Not in dictionary");
		GridData lblMisspelledData = new GridData(GridData.FILL_HORIZONTAL);
		lblMisspelledData.horizontalSpan = 2;
		lblMisspelled.setLayoutData(lblMisspelledData);

		txtMisspelledWord = new Text(_composite, SWT.BORDER);
		
		GridData misspelledWordData = new GridData(GridData.FILL_HORIZONTAL);
		misspelledWordData.widthHint = 250;
		txtMisspelledWord.setLayoutData(misspelledWordData);
		
		final Button btnChange = new Button(_composite, SWT.PUSH);
		btnChange.setText("Change");
		GridData changeData = new GridData(GridData.FILL_HORIZONTAL);
		btnChange.setLayoutData(changeData);
		btnChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				changeSpelling();
			}
		});
		// Stays disabled until the text is edited away from the flagged word.
		btnChange.setEnabled(false);
		
		txtMisspelledWord.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (event != null) {
					// Compares against the event's invalid word, so restoring the original text
					// disables Change again.
					btnChange.setEnabled(!txtMisspelledWord.getText().equals(spellCheckEvent.getInvalidWord()));
				}
			}
		});
		
		Label lblSuggestions = new Label(_composite, SWT.NONE);
		lblSuggestions.setText("Suggestions");
		GridData lblSuggestionData = new GridData(GridData.FILL_HORIZONTAL);
		lblSuggestionData.horizontalSpan = 2;
		lblSuggestions.setLayoutData(lblSuggestionData);
		
		lstSuggestions = new List(_composite, SWT.BORDER);
		GridData suggestionData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		suggestionData.verticalSpan = 4;
		suggestionData.heightHint = 100;
		lstSuggestions.setLayoutData(suggestionData);
		lstSuggestions.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				String[] selections = lstSuggestions.getSelection();
				// Only the first selected item is used. Setting the text fires the modify
				// listener, which updates Change.
				if (selections.length > 0) {
					txtMisspelledWord.setText(selections[0]);
				}
			}
		});
		
		Button btnIgnore = new Button(_composite, SWT.PUSH);
		btnIgnore.setText("Ignore");
		GridData ignoreData = new GridData(GridData.FILL_HORIZONTAL);
		btnIgnore.setLayoutData(ignoreData);
		btnIgnore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				ignoreSpelling();
			}
		});
		
		Button btnAddToDictionary = new Button(_composite, SWT.PUSH);
		btnAddToDictionary.setText("Add to Dictionary");
		GridData addToDictData = new GridData(GridData.FILL_HORIZONTAL);
		addToDictData.verticalAlignment = GridData.CENTER;
		btnAddToDictionary.setLayoutData(addToDictData);
		btnAddToDictionary.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				addToDictionary();
			}
		});
		
		return _composite;
	}
	
	private void addToDictionary() {
		String wordToAdd = txtMisspelledWord.getText().trim();
		// Declining leaves this dialog open on the same word. The text is trimmed both in the
		// question and when it is stored.
		boolean confirmed = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Add to dictionary?", "Are you sure you want to add \"" + wordToAdd + "\" to the dictionary?");
		if (confirmed) {
			spellCheckEvent.addToDictionary(txtMisspelledWord.getText().trim());
			okPressed();
		}
	}
	
	private void ignoreSpelling() {
		spellCheckEvent.ignoreWord(true);
		// The position is taken before okPressed closes and disposes the shell.
		location = getShell().getLocation();
		okPressed();
	}
	
	private void changeSpelling() {
		spellCheckEvent.replaceWord(txtMisspelledWord.getText(), true);
		location = getShell().getLocation();
		okPressed();
	}
	
	protected void cancelPressed() {
		// Reports cancellation to the event before the dialog closes with CANCEL.
		spellCheckEvent.cancel();
		location = getShell().getLocation();
		super.cancelPressed();
	}
	
	public Point getLastLocation() {
		return location;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces JFace's OK and Cancel with a single Cancel set as the default button. Every
		// other way of closing goes through the action buttons.
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", true);
	}
	
	/**
	 * Must be called after create(), since it writes to the widgets. The field is set before
	 * setText, so the modify listener that setText fires compares against this event's word and
	 * leaves Change disabled.
	 */
	public void setSpellCheckEvent(SpellCheckEvent event) {
		spellCheckEvent = event;
		lblMisspelled.setText("Not in dictionary: " + event.getInvalidWord());
		txtMisspelledWord.setText(event.getInvalidWord());
		java.util.List suggestions = event.getSuggestions();
		// Clears suggestions from an earlier event before listing this one's.
		lstSuggestions.removeAll();
		for (Iterator iterator = suggestions.iterator(); iterator.hasNext();) {
			Word word = (Word) iterator.next();
			lstSuggestions.add(word.getWord());
		}
	}
}
