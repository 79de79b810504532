/*
 * Performs one document export on its own thread. run builds the document through the subclass's
 * makeDoc, stores it under the filename with the filter from fileTypeString, and optionally
 * reloads the stored file. It then closes the built document. Any exception is printed and shown
 * as a message on the SWT display thread.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.util.swt.Message;

import org.eclipse.swt.widgets.Display;

public abstract class ExportThread extends Thread
{
    protected String _filename;
    protected XComponentLoader _officeComponentLoader;
    protected boolean _openDocWhenFinished;

    public ExportThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished)
    {
        _filename = filename;
        _officeComponentLoader = componentLoader;
        _openDocWhenFinished = openDocWhenFinished;
    }

    abstract public XComponent makeDoc() throws Exception;
    /**
     * This is the default store filter. Subclasses override it, and several return null when the
     * open file format is chosen.
     */
    public String fileTypeString() { return "MS Word 97"; }

    public void run()
    {
        // Starting at null lets the catch block tell whether makeDoc produced a document that
        // still needs closing.
        XComponent doc = null;
        try
        {
            // build the document, store it, and report any problem to the user
			doc = makeDoc();
			OfficeHelper.storeDocComponent(doc, _filename, fileTypeString());
			// to show the result, the stored file is loaded again
			if (_openDocWhenFinished)
				OfficeHelper.load(_officeComponentLoader, _filename, false);
			OfficeHelper.closeDocument(doc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // syncExec runs the message on the SWT display thread and blocks this worker until the
            // message has run.
            Display.getDefault().syncExec(new Message(e.getMessage()) );
            if (doc != null)
            {
                OfficeHelper.closeDocument(doc);
            }
        }
    }

}
