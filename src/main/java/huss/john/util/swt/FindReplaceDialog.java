/*
 * A Find/Replace dialog that works on a SourceViewer's text. Find Next, Replace and Replace All
 * read the find text, the replacement, the match-case box and the direction radios each time they
 * are pressed. Find Next and single Replace go through the viewer's find/replace target and
 * current selection, and wrap around the document when nothing is found past the start point.
 * Replace All edits the document through a FindReplaceDocumentAdapter inside one undo compound
 * change. Any replacement sets a flag that the owner can read through wasModified.
 */
package huss.john.util.swt;

import huss.john.chordchartwizard.ui.Main;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FindReplaceDialog extends Dialog {

	private Composite _composite;
	/**
	 * Every operation acts on this viewer: its text widget, selection, find/replace target,
	 * document and undo manager.
	 */
	private SourceViewer viewer;
	private Text findtext;
	private Text replacetext;
	private Button matchcase;
	/**
	 * Index 0 is the Forward radio and index 1 the Backward radio; forwardSearch only reads index
	 * 0.
	 */
	private Button[] searchDirection;
	/**
	 * Set by any successful replacement and never reset, so it stays true for the rest of the
	 * dialog's life.
	 */
	private boolean modified = false;

	public FindReplaceDialog(Shell parent, SourceViewer viewer)	{
		super(parent);
		this.viewer = viewer;
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Find/Replace");
	}

	protected Control createDialogArea(Composite parent) {		
		_composite = (Composite) super.createDialogArea(parent);

		// Children fill this three-column grid in creation order, giving four rows: find
		// label/text/Find Next, replace label/text/Replace, Match case/Direction/Replace All, then
		// a blank cell and Cancel. Reordering the creation steps moves widgets between rows.
		GridLayout theLayout = new GridLayout();
		theLayout.numColumns = 3;
		theLayout.makeColumnsEqualWidth = false;
		_composite.setLayout(theLayout);
		
	    Label findlabel = new Label(_composite, SWT.NONE);
	    findlabel.setText("Find:");
	    GridData findLabelData = new GridData();
	    findLabelData.horizontalSpan = 1;
	    findlabel.setLayoutData(findLabelData);
	    
	    findtext = new Text(_composite, SWT.BORDER);
	    GridData findTextData = new GridData(GridData.FILL_HORIZONTAL);
	    findTextData.horizontalSpan = 1;
	    findTextData.widthHint = 200;
	    findtext.setLayoutData(findTextData);

		Button findnext = new Button(_composite, SWT.PUSH);
		findnext.setText("&Find Next");
		GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
		findnext.setLayoutData(buttonData);

		Label replacelabel = new Label(_composite, SWT.NONE);
	    replacelabel.setText("Replace With:");
	    replacelabel.setLayoutData(new GridData());
		
	    replacetext = new Text(_composite, SWT.BORDER);	    
	    GridData replaceTextData = new GridData(GridData.FILL_HORIZONTAL);
	    replaceTextData.widthHint = 200;
	    replacetext.setLayoutData(replaceTextData);
		
		Button replace = new Button(_composite, SWT.PUSH);
		replace.setText("&Replace");
		buttonData = new GridData(GridData.FILL_HORIZONTAL);
		replace.setLayoutData(buttonData);
		replace.addSelectionListener(
				new SelectionAdapter()	{
					public void widgetSelected(SelectionEvent event)	{
						replaceActionPerformed(false);					
					}
				});

		matchcase = new Button(_composite, SWT.CHECK);
		matchcase.setText("Match &case");
		GridData matchData = new GridData(GridData.FILL_HORIZONTAL);
		matchData.horizontalSpan = 1;
		matchcase.setLayoutData(matchData);
			
		Group directionGroup = new Group(_composite, SWT.NONE);
		directionGroup.setText("Direction");
		RowLayout layout = new RowLayout();
		layout.spacing = 10;
		directionGroup.setLayout(layout);
		searchDirection = new Button[2];
		
		searchDirection[0] = new Button(directionGroup, SWT.RADIO);		
		searchDirection[0].setText("F&orward");
		// Forward is the default direction.
		searchDirection[0].setSelection(true);
		searchDirection[1] = new Button(directionGroup, SWT.RADIO);		
		searchDirection[1].setText("&Backward");

		GridData dirData = new GridData(GridData.FILL_HORIZONTAL);
		dirData.horizontalSpan = 1;
		directionGroup.setLayoutData(dirData);
		
		findnext.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event)	{
						findNextActionPerformed();					
					}
				});
		
		Button replaceall = new Button(_composite, SWT.PUSH);
		replaceall.setText("Replace &All");
		buttonData = new GridData(GridData.FILL_HORIZONTAL);
		replaceall.setLayoutData(buttonData);
		replaceall.addSelectionListener(
				new SelectionAdapter()	{
					public void widgetSelected(SelectionEvent event)	{
						replaceActionPerformed(true);					
					}
				});
		
		// The blank label spans two columns so that Cancel lands in the third column, under the
		// other buttons.
		Label blankLabel = new Label(_composite, SWT.NONE);
		blankLabel.setText("");
		GridData blankLabelData = new GridData();
		blankLabelData.horizontalSpan = 2;
		blankLabel.setLayoutData(blankLabelData);
		
		Button cancel = new Button(_composite, SWT.PUSH);
		cancel.setText("Cancel");
		buttonData = new GridData(GridData.FILL_HORIZONTAL);
		cancel.setLayoutData(buttonData);
		cancel.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event){
				super.widgetSelected(event);
				cancelPressed();
			}
		});
		
		
		//set default button
		getShell().setDefaultButton(findnext);

		return _composite;
	}
	
	/**
	 * Returning null drops the standard OK/Cancel bar; the dialog's own Cancel button calls
	 * cancelPressed instead.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}
	
	public boolean wasModified()	{
		return modified;
	}
	
	private boolean forwardSearch()	{
		return searchDirection[0].getSelection();
	}

	/**
	 * findAndSelect searches from offset, selects the match and returns its offset, or -1 when
	 * nothing is found; the final false turns off whole-word matching.
	 */
	private int doFind(int offset)	{
		return viewer.getFindReplaceTarget().findAndSelect(offset, findtext.getText(), forwardSearch(),
			matchcase.getSelection(), false);
	}
	
	/**
	 * Returns true when a match was found and selected, false when the text occurs nowhere in the
	 * document.
	 */
	public boolean findNextActionPerformed()	{
		int offset = viewer.getTextWidget().getCaretOffset();
		// A backward search with a selection starts at the selection's start, so the match
		// selected by the previous search is not found again.
		if (viewer.getSelectedRange()!= null && ! forwardSearch())
			offset = viewer.getSelectedRange().x;
		int findResult = doFind(offset);
		// Nothing found past the start point, so wrap around: a forward search retries from offset
		// 0 and a backward search from the last character (charCount - 1). With the only match at
		// offset 5 and the caret at 20, the forward retry from 0 selects offset 5.
		if (findResult == -1 && forwardSearch()) {
			findResult = doFind(0);						
		}
		else if ( findResult == -1 && ! forwardSearch())	{
			findResult = doFind(viewer.getTextWidget().getCharCount() - 1);
		}
		if (findResult != -1)	{
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the whole selected text with the find text, case-sensitively only when Match case
	 * is ticked; an empty selection never matches a non-empty find text.
	 */
	private boolean selectionMatches()	{
		if (matchcase.getSelection())
			return viewer.getTextWidget().getSelectionText().equals(findtext.getText());
		return viewer.getTextWidget().getSelectionText().equalsIgnoreCase(findtext.getText());
	}
	
	public void replaceActionPerformed(boolean all)	{
		// An empty find text does nothing, for both Replace and Replace All.
		if (findtext.getText().length() == 0)
			return;
		if (! all)	{			
			// If the selection is not already a match, search for one first; if none is found, the
			// second check fails and nothing is replaced.
			if (! selectionMatches())	{
				findNextActionPerformed();
			}			
			if (selectionMatches())	{
				viewer.getFindReplaceTarget().replaceSelection(replacetext.getText());
				// Collapsing the selection to an empty range at the caret makes selectionMatches
				// fail on the next press, so the next Replace searches onward instead of replacing
				// the same text again.
				if (findtext.getText().equalsIgnoreCase(replacetext.getText()))	{
					viewer.setSelectedRange(viewer.getTextWidget().getCaretOffset(), 0);
				}
				modified = true;
			}	
		}
		else	{
			// Replace All works on the document directly and always searches forward from offset
			// 0, whatever the direction.
			FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(viewer.getDocument());
			try {
				// A literal search (regex off, whole word off) running forward, case-sensitive
				// only when Match case is ticked.
				IRegion match = adapter.find(0, findtext.getText(), true,
												matchcase.getSelection(), false, false);
				// The compound change is started only when there is at least one match, so all the
				// replacements undo as one step.
				if (match != null)	{
					viewer.getUndoManager().beginCompoundChange();
				}
				try	{
					while (match != null)	{
						// replace works on the region found by the adapter's last find call, so
						// every replace must follow a successful find.
						adapter.replace(replacetext.getText(), false);
						modified = true;
						// The next search starts just past the inserted text, so text inside the
						// replacement is never matched again. For example, with find "a" and
						// replace "aa", "ab a" becomes "aab a", the caret moves to 2, and the next
						// find from 2 matches the 'a' now at 4.
						viewer.getTextWidget().setCaretOffset(match.getOffset() + replacetext.getText().length());
						match = adapter.find(viewer.getTextWidget().getCaretOffset(), findtext.getText(),
													true, matchcase.getSelection(), false, false);
					}
				}
				finally	{
					viewer.getUndoManager().endCompoundChange();
				}
			} catch (Exception e)	{
				// Any failure from the adapter or the undo manager is shown to the user, and no
				// further matches are processed.
				Main.showMessage(e.getMessage());
			}
		}
	}

	
}
