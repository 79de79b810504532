/*
 * A dialog for choosing items from a list and putting them in order. The left list shows every
 * item whose text lacks "Ignore". The right table starts from the given order (or all items) and
 * is edited with the Add, Remove, Up and Down buttons, with double-clicks, or by dragging rows,
 * which uses three mouse listeners that share the itemBeingDragged and startIndex state. On OK the
 * table's rows are turned back into indices into the items array, which getOrder returns.
 */
package huss.john.util.swt;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ListSelectAndOrderDialog extends Dialog {

	public final static String lineSep = System.getProperty("line.separator");

	private Composite _composite;
	private List _sourceList;
	private TableViewer _resultList;

	private String _title;
	private String _message;

	/**
	 * _order holds indices into _items; on OK it is replaced by the result table's order.
	 */
	private String[] _items;
	private int[] _order;

	/**
	 * Non-null only between a drag-detect and the next mouse-up in the result table; startIndex is
	 * that row's position when the drag began.
	 */
	private TableItem itemBeingDragged;
	private int startIndex;

	public ListSelectAndOrderDialog(Shell parentShell, String title,
			String message, String[] items, int[] order) {
		super(parentShell);
		_title = title;
		_message = message;

		_items = items;
		_order = order;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(_title);
	}

	/**
	 * Sizes the dialog to its contents, then centres it on its parent. Example: a parent at x=100
	 * and 800 wide with a 400-wide dialog gives x=300.
	 */
	public void initializeBounds() {
		super.initializeBounds();
		getShell().setLocation(
				(getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2),
				(getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2));
	}

	protected Control createDialogArea(Composite parent) {
		_composite = (Composite) super.createDialogArea(parent);

		// Setup the layout
		GridLayout layout = (GridLayout) _composite.getLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;

		createInstructions(layout);
		createSourceList();
		createActionsPanel();
		createResultList();
		initializeResultList();

		return _composite;

	}

    private void createInstructions(GridLayout layout)
    {
        Label lblInstructions = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
        lblInstructions.setText(_message);
        GridData lblData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // Spanning every column puts the instructions on their own row above the lists.
        lblData.horizontalSpan = layout.numColumns;
        lblInstructions.setLayoutData(lblData);
    }
    
	private void createActionsPanel() {
		Composite actionPanel = new Composite(_composite, SWT.NONE);
		GridData panelData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.VERTICAL_ALIGN_CENTER);
		actionPanel.setLayoutData(panelData);
		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		actionPanel.setLayout(panelLayout);

		Button btnAdd = new Button(actionPanel, SWT.PUSH);
		btnAdd.setText("Add");
		GridData btnAddData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		btnAdd.setLayoutData(btnAddData);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnAddClick();
			}
		});

		Button btnRemove = new Button(actionPanel, SWT.PUSH);
		btnRemove.setText("Remove");
		GridData btnRemoveData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		btnRemove.setLayoutData(btnRemoveData);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnRemoveClick();
			}
		});

		Button btnUp = new Button(actionPanel, SWT.PUSH);
		btnUp.setText("Up");
		GridData btnUpData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		btnUp.setLayoutData(btnUpData);
		btnUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnUpDownClick(true);
			}
		});

		Button btnDown = new Button(actionPanel, SWT.PUSH);
		btnDown.setText("Down");
		GridData btnDownData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		btnDown.setLayoutData(btnDownData);
		btnDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnUpDownClick(false);
			}
		});
	}

	private void initializeResultList() {
		// Each order entry picks an item by index, and entries whose item text contains "Ignore"
		// are left out. With no order, the items appear in array order with the same filter.
		if (_order != null) {
			for (int i = 0; i < _order.length; i++) {
				if (_items[_order[i]].indexOf("Ignore") == -1)
					_resultList.add(_items[_order[i]]);
			}
		} else {
			for (int i = 0; i < _items.length; i++) {
				if (_items[i].indexOf("Ignore") == -1) 
					_resultList.add(_items[i]);
			}
		}
	}

	private void createResultList() {
		_resultList = new TableViewer(_composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI);
		GridData resultListData = new GridData(GridData.HORIZONTAL_ALIGN_END);

		resultListData.heightHint = 250;
		resultListData.widthHint = 125;
		_resultList.getControl().setLayoutData(resultListData);

		_resultList.getControl().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				btnRemoveClick();
			}
		});

		_resultList.getControl().addListener(SWT.DragDetect, new Listener() {
			public void handleEvent(Event event) {
				resultListOnDragDetect();
			}
		});
		_resultList.getControl().addListener(SWT.MouseMove, new Listener() {
			public void handleEvent(Event event) {
				resultListOnMouseMove(event);
			}
		});
		_resultList.getControl().addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				resultListOnMouseUp(event);
			}
		});

	}

	private void createSourceList() {
		_sourceList = new List(_composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI);
		GridData sectionListData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		sectionListData.heightHint = 250;
		sectionListData.widthHint = 125;
		_sourceList.setLayoutData(sectionListData);

		for (int i = 0; i < _items.length; i++) {
			if (_items[i].indexOf("Ignore") == -1) 
				_sourceList.add(_items[i]);
		}

		// Selecting the first row means Add works without the user clicking first.
		if (_sourceList.getItemCount() > 0)
			_sourceList.select(0);

		_sourceList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				btnAddClick();
			}
		});
	}

	private void btnAddClick() {
		String[] selected = _sourceList.getSelection();

        boolean noneSelected = false;
        // Items go in just after the selected result row, or after the last row when none is
        // selected. Example: with row 2 selected and two source items chosen, they are inserted at
        // 3 and 4 and the selection moves to row 4 (2 + 2). With no selection they are simply
        // appended and no row is selected.
        int index = _resultList.getTable().getSelectionIndex();
        if (index == -1) {
            noneSelected = true;
            index = _resultList.getTable().getItemCount() - 1;
        }

        for (int i = 0; i < selected.length; i++)
            _resultList.insert(selected[i],index+i+1);
        
        if (!noneSelected) {
            _resultList.getTable().deselectAll();
    	    _resultList.getTable().select(index+selected.length);
        }

	}

	private void btnRemoveClick() {

        // Removes every selected row; a double-click in the result table does the same.
        _resultList.getTable().remove(_resultList.getTable().getSelectionIndices());

	}

	private void btnUpDownClick(boolean up) {

		// Only the first selected row moves. Moving up from row 0, moving down from the last row,
		// or having no selection (-1) does nothing.
		int index = _resultList.getTable().getSelectionIndex();

		if (up && index <= 0)
			return;
		if (!up && (index < 0 || index == _resultList.getTable().getItemCount() - 1))
			return;

		// Row 3 with Up gives 2; the text is removed from row 3, inserted at 2 and reselected
		// there.
		int newIndex = up ? index - 1 : index + 1;

        String item = new String (_resultList.getTable().getItem(index).getText());

	    _resultList.getTable().remove(index);
	    _resultList.insert(item, newIndex);
        
	    _resultList.getTable().select(newIndex);
		
	}

	/**
	 * Each row's text is mapped to its index in _items. indexOf gives the first occurrence, so
	 * duplicated texts all map to the earliest index. The dialog then closes with OK directly,
	 * without calling the superclass okPressed.
	 */
	protected void okPressed() {
        Vector source = new Vector();
        for (int i=0; i<_items.length; i++) 
        	source.add(_items[i]);
            
        TableItem[] results = _resultList.getTable().getItems();
        _order = new int[results.length];
        for (int i=0;i < results.length;i++) 
        {
            _order[i] = source.indexOf(results[i].getText()); 
        }
        
		setReturnCode(OK);
		close();
	}

	/**
	 * Leaves _order as it was passed in, so getOrder after Cancel returns the original order,
	 * which may be null.
	 */
	public void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}

	public int[] getOrder() {
		return _order;
	}

	/**
	 * Copies the array into a new Vector, keeping its order.
	 */
	public Vector arrayToVector(Object[] array) {
		Vector resultsVector = new Vector();
	    for (int i = 0; i < array.length; i++) 
			resultsVector.add(array[i]);
		return resultsVector;
	}	

	private void resultListOnMouseUp(Event event) {
				
        if (itemBeingDragged == null)
            return;

        // Picks the drop target. With no row under the pointer and y above the table's location,
        // the first row is used; with still no row, the last row is used.
        TableItem item = _resultList.getTable().getItem(new Point(event.x, event.y));

        if ( 
        		( item == null ) &&
        		( event.y < _resultList.getTable().getLocation().y ) &&
        		( _resultList.getTable().getItemCount() > 0 )
            ) 
        		item = _resultList.getTable().getItem(0);
        		
        if ( 
        		(item == null ) && 
                (_resultList.getTable().getItemCount() > 0)
            )
            		item = _resultList.getTable().getItem(_resultList.getTable().getItemCount()-1); 

        // Dropping a row onto itself, or into an empty table, moves nothing.
        if (item != null && item != itemBeingDragged) { 

            TableItem[] items = _resultList.getTable().getItems();
            int index = -1;
            for (int i=0;i < items.length;i++) { 
                if (items[i] == item) {
                    index = i;
                    break;
                }
            }
            
            // when moving down, place the item after the drop target
            if (index > startIndex)
                index++;
            
            // A new row with the dragged text is inserted at the target, then the old row is
            // disposed. Example, moving down: dragging row 1 onto row 3 gives index 4, and after
            // row 1 is disposed the new row sits at 3. Moving up: dragging row 3 onto row 1
            // inserts at 1, and the old row, now at 4, is disposed. Only column 0's text is
            // copied.
            if (index != -1) {
                TableItem newItem = new TableItem(_resultList.getTable(),SWT.NONE,index);
                for (int i=0;i < 1;i++)
                    newItem.setText(i,itemBeingDragged.getText(i)); 
                
                itemBeingDragged.dispose();

                _resultList.getTable().setSelection(new TableItem[]{newItem});
            }
        }
        // Cleared on every mouse-up so that later mouse moves and mouse-ups are ignored until the
        // next drag starts.
        itemBeingDragged = null;
        
	}

	
	private void resultListOnMouseMove(Event event) {
		
        if (itemBeingDragged == null)
            return;

        // While dragging, selecting the row under the pointer shows where the drop will land.
        TableItem item = _resultList.getTable().getItem(new Point(event.x, event.y));
        if (item != null) {
            _resultList.getTable().setSelection(new TableItem[] {item});
        }
        
	}

	/**
	 * Starts a drag with the first selected row and records its position, which the mouse-up
	 * handler uses to tell a downward move from an upward one.
	 */
	private void resultListOnDragDetect() {
        TableItem[] selection = _resultList.getTable().getSelection();
        TableItem item = selection.length > 0 ? selection[0] : null;

        if (item == null)
            return;

        this.itemBeingDragged = item;

        TableItem[] items = _resultList.getTable().getItems();
        int index = -1;

        for (int i=0;i < items.length;i++) { 
            
            if (items[i] == item) {
                index = i;
                break;
            }
        }
	    this.startIndex = index;
		
	}

}
