/*
 * Turns JFace's ListEditor into one whose list allows several selections and whose Remove button
 * removes them all. ListEditor calls getListControl while its own constructor runs, so the list is
 * built there first. Only after that does this constructor replace the Remove handler with
 * removePressed. The dispose listener clears the field, so a later call with a new parent builds a
 * new list instead of returning the disposed one.
 */
package huss.john.util.swt;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

/**
 * ListEditor whose list allows several selections; Remove removes all selected items. The buttons
 * keep ListEditor's order: Add, Remove, Up, Down.
 */
public abstract class ListEditorMultiSelect extends ListEditor 
{
	// No initializer: ListEditor's constructor creates the list through getListControl before
	// this class's fields would be initialized, and an initializer would then clear it.
	private List _list;

	public ListEditorMultiSelect(String name, String labelText, Composite parent) 
	{
		super(name, labelText, parent);
		// ListEditor's own Remove handler removes only the first selected item, so it is replaced.
		Button b = getRemoveButton();
		// Every Selection listener on the Remove button is dropped, not only ListEditor's.
		Listener[] listeners = b.getListeners(SWT.Selection);
		for (int i = 0; i < listeners.length; i++)
			b.removeListener(SWT.Selection, listeners[i]);
		b.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				removePressed();
			}
		});
	}

	/**
	 * Returns the list control, created on the first call with multiple selection.
	 */
	public List getListControl(Composite parent) 
	{
		if (_list == null) 
		{
			_list = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
			_list.setFont(parent.getFont());
			_list.addSelectionListener(new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					selectionChanged();
				}
			});
			_list.addDisposeListener(new DisposeListener() 
			{
				public void widgetDisposed(DisposeEvent e) 
				{
					_list = null;
				}
			});
		}
		return _list;
	}

	/**
	 * Removes all selected items, then selects the item that took the place of the first one.
	 */
	private void removePressed() 
	{
		// Marks the value as changed, so the editor stores it instead of the default.
		setPresentsDefaultValue(false);
		int index = _list.getSelectionIndex();
		if (index >= 0) 
		{
			_list.remove(_list.getSelectionIndices());
			// Example: items a, b, c and d with c and d selected give index 2. After the removal
			// two items remain, so b at index 1 is selected.
			_list.select(index >= _list.getItemCount() ? index - 1 : index);
			selectionChanged();
		}
	}
}
