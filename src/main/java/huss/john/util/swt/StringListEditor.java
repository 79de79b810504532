/*
 * Preference list editor whose Add button lets the user pick an entry from a fixed set of choices
 * in a modal dialog; the list is stored as one backslash-joined string.
 */
package huss.john.util.swt;

import huss.john.util.Util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class StringListEditor extends ListEditor 
{
	private String[] _items;
	private ListSelectDialog _listSelectDlg;
	public StringListEditor(String name, String labelText, Composite parent, String[] selectionItems ) 
	{
		super(name, labelText, parent);
		_items = selectionItems;
		// Buttons are taken by position in the button box: the first is relabelled and the third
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
		_listSelectDlg = new ListSelectDialog( this.getShell(), this.getLabelText(), false );
		_listSelectDlg.create();
		_listSelectDlg.setListItems( _items );
		_listSelectDlg.initializeBounds();
		_listSelectDlg.setBlockOnOpen( true );

		// Hiding the shell closes the dialog, so the blocking open call returns.
		_listSelectDlg.getShell().addListener(SWT.Hide, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				_listSelectDlg.close();
			}
		});

		// Cancel returns null, which ListEditor takes as nothing to add.
		if( _listSelectDlg.open() == Dialog.OK )
			return _listSelectDlg.getSelectedItem();
		return null;
	}

	@Override
	protected String[] parseString(String stringList) {
		// Items are stored joined by one backslash, which this regex matches, so an item must not
		// contain a backslash. An empty string is an empty list.
		if( stringList.length() == 0 )
			return new String[0];
		return stringList.split( "\\\\" );
	}

	@Override
	protected String createList(String[] items) 
	{
		// Joined with one backslash so parseString can split it back.
		return Util.join( items, "\\", false );
	}

}
