/*
 * Preference list editor, built on the multi-select variant, whose Add button asks the user to
 * type a new entry; the list is saved as one backslash-joined string.
 */
package huss.john.util.swt;

import huss.john.util.Util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class StringPromptEditor extends ListEditorMultiSelect
{
	private String _promptText;
	public StringPromptEditor(String name, String labelText, Composite parent, String promptText ) 
	{
		super(name, labelText, parent);
		_promptText = promptText;
		// Buttons are found by position in the button box: the first is relabelled and the third
		// and fourth are hidden.
		Button b = (Button)this.getButtonBoxControl(parent).getChildren()[0];
		b.setText("&Add");
		
		b = (Button)this.getButtonBoxControl(parent).getChildren()[2];
		b.setVisible(false);
		b = (Button)this.getButtonBoxControl(parent).getChildren()[3];
		b.setVisible(false);
	}

	@Override
	protected String getNewInputObject()
	{
		InputDialog promptDlg = new InputDialog( this.getShell(), this.getLabelText(), _promptText, null, null );
		promptDlg.setBlockOnOpen( true );
		promptDlg.create();
		// A cancelled prompt returns null, so nothing is added.
		if( promptDlg.open() == Dialog.OK )
			return promptDlg.getValue();
		return null;
	}

	@Override
	protected String[] parseString(String stringList) {
		// Splits on the single backslash that createList joins with. An empty string is an empty
		// list.
		if( stringList.length() == 0 )
			return new String[0];
		return stringList.split( "\\\\" );
	}

	@Override
	protected String createList(String[] items) 
	{
		return Util.join( items, "\\", false );
	}

}
