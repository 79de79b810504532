/*
 * A dialog that shows a list of strings, with single or multiple selection, in a fixed 300×300
 * window centred on its parent. The caller fills the list with setListItems once the dialog area
 * exists. OK, or a double-click on a selected item, stores the first selected item and closes the
 * dialog; with nothing selected a message asks for a selection and the dialog stays open.
 * getSelectedItem returns the stored string, while the other getters query the List widget
 * directly.
 */
package huss.john.util.swt;

import huss.john.chordchartwizard.ui.Main;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ListSelectDialog extends Dialog {

	private Composite _composite;
	private List _list;

	private String _title;
	private String[] _items;
	private boolean _allowMultiSelect;
	private String _selectedItem;		

	public ListSelectDialog(Shell parentShell, String title, boolean allowMultiSelect) {
		super(parentShell);
		_title = title;
		_allowMultiSelect = allowMultiSelect;
	}

    /**
     * _list must already exist, so the dialog area has to be created (for example by create())
     * before this is called. A null array just empties the list.
     */
    public void setListItems(String[] items)
    {
    	_items = items;
    	_list.removeAll();
    	if (items==null)
    	    return;
        for (int i = 0; i < _items.length; i++)
            _list.add(_items[i]);
    }

    protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(_title);
	}
	
	public void initializeBounds() {
		getShell().setSize(300, 300);
		// Centres on the parent: a parent at x=100 and 800 wide gives x = 100 + (800 - 300) / 2 =
		// 350.
		getShell().setLocation(
                       (getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2),
		               (getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2)); 
	}

	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);

		final FillLayout layout = new FillLayout(SWT.VERTICAL);
        _composite.setLayout(layout);
        // Margins set after setLayout still apply, because FillLayout reads its fields when it
        // lays out the controls.
        layout.marginHeight = 20;
        layout.marginWidth = 20;
        
        int Style = SWT.BORDER | SWT.V_SCROLL;
        if (_allowMultiSelect)
        	Style |= SWT.MULTI;
        _list = new List(_composite, Style);

	    _list.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on empty space selects nothing, so only a double-click on an item
				// closes the dialog.
				if (_getSelectedItem() != null) { 
				    okPressed();
				}
			}
		});

	    return _composite;

	}

	public String[] getSelectedItems() {
	    return _list.getSelection();
	}
	
	public int[] getSelectedIndices()
	{
	    return _list.getSelectionIndices();
	}
	
	private String _getSelectedItem() {
	    Object[] items = _list.getSelection();
	    if (items.length > 0)
	        return (String) items[0];
	    else
	        return null;
	}
	
	public String getSelectedItem()
	{
	    // Set only when OK succeeds, so it stays null after Cancel.
	    return _selectedItem;
	}
	public int getSelectedIndex()
	{
	    return _list.getSelectionIndex();
	}


	public void okPressed() {
		String item = _getSelectedItem();
		// Without a selection, super.okPressed is skipped, which keeps the dialog open.
		if (_getSelectedItem() != null) {
		    _selectedItem = item;
		    super.okPressed();
		}
		else
		{
            Main.showMessage("Please select an item.");
		}
	}
	 
}
