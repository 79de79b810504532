package huss.john.util.swt;

import huss.john.util.PrintData;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class SWTUtil 
{
	/**
	 * Returns the chosen path, or null when the user cancels or declines to overwrite an existing
	 * file.
	 */
	public static String doSaveDialog( FileDialog saveDialog, String[] filterNames, String[] filterExtensions,
			String title, String filename )
	{
		saveDialog.setFilterNames(filterNames);
		saveDialog.setFilterExtensions(filterExtensions);
		saveDialog.setText(title);
		saveDialog.setFileName(filename);
		String selected = saveDialog.open();
		if( selected == null )
			return selected;
		File f = new File( selected );
		if (f.exists()) 
		{ 
			// a file with the chosen name already exists
		    boolean result = MessageDialog.openQuestion( Display.getCurrent().getActiveShell(),
		                                                 "Overwrite?",
		                                                 "A file with the same name already exists.\n" +
		                                                 "Would you like to overwrite it?");   
		    // Declining returns null, the same as cancelling, so callers cannot tell the two
		    // apart.
		    if( ! result ) // if no, get a different file
		        return null;
		} 
		
		return selected;
	}
	
	/**
	 * Returns null on cancel; pages stays "" unless a page range was picked, e.g. pages 2 to 5
	 * give "2-5", the form mozillaPrint accepts.
	 */
	public static PrintData doPrintDialog( Shell parent, String dialogTitle )
	{
		PrintDialog dlg = new PrintDialog( parent, SWT.NONE );
		dlg.setText(dialogTitle);

		// Open the dialog and retrieve the selected printer
		PrinterData data = dlg.open();
		
		if (data != null) 
		{
			String pages = "";
			if( data.scope == PrinterData.PAGE_RANGE )
				pages = data.startPage + "-" + data.endPage;
			return new PrintData( data.copyCount, pages, data.name );
		}
		return null;
	}

	/**
	 * Returns "" rather than null when nothing is selected.
	 */
	public static String getComboSelectedItem(Combo cmb) 
	{
		if (cmb.getSelectionIndex() >= 0)
			return cmb.getItem(cmb.getSelectionIndex());
		return "";
	}

	/**
	 * Get the item in pixel at the coordinates given.
	 * @param list
	 * @param point
	 * @return The item number
	 */
	public static int getItem(List list, Point point)
	{
		// Integer division maps a y pixel to a row, e.g. y=45 with 20-pixel rows gives 2; for y >=
		// 0 an empty list gives -1.
		int item = point.y / list.getItemHeight();
		
		if( item < 0 )
			return 0;
		if( item > list.getItemCount()-1 )
			return list.getItemCount()-1;
		return item;
	}

	/**
	 * Remove the headers and footers which are set on by default in Safari for printing
	 */
	public static void removeSafariPrintHeadersAndFooters() 
	{
		try
		{
			// The process is not waited on, and only a failure to start it is reported.
			String[] cmd = {"defaults", "write", "com.apple.Safari", "PrintHeadersAndFooters", "-bool", "false"};
			Runtime.getRuntime().exec(cmd);
		} catch (IOException ex)
		{
			System.out.println("Error removing Safari print headers and footers: " + ex.getMessage());
		}
	}

	/**
	 * Get the number of item which can be visibly shown in a list, based upon
	 * the height of the list and the height of a single item.
	 * 
	 * @param list
	 *            The widget to compute height
	 * @return the number of visible items (in whole numbers)
	 */
	public static int visibleNumberOfItems(List list)
	{
		// The int division truncates before Math.round, e.g. height 100 and item height 18 give 5
		// - 1 = 4.
		return Math.round(list.getClientArea().height / list.getItemHeight()) - 1;
	}

	/**
	 * Return the last index in the list that will be visibly viewable given the
	 * topIndex and the number of visible items.
	 * 
	 * @param list
	 *            The List widget.
	 * @return The last index that is visibly viewable.
	 */
	public static int getBottomIndex(List list)
	{
		// For example, top index 10 with 4 visible items gives 13.
		return list.getTopIndex() + visibleNumberOfItems(list) - 1;
	}

}
