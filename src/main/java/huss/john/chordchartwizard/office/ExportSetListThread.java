/*
 * Exports a set list on a worker thread, building the document from a clone of the set controller
 * that is taken at construction.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.SetController;

class ExportSetListThread extends ExportThread
{
    private SetController _setController;

    public ExportSetListThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished, SetController controller)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _setController = (SetController) controller.clone();
    }

    public XComponent makeDoc() throws Exception
    {
        return OOSetList.makeSetList(_officeComponentLoader, _setController);
    }

    /**
     * The file format setting is read from the set's chord controller. Null is returned for the
     * open format, and the base Word filter is returned otherwise.
     */
    public String fileTypeString()
    {
        if (_setController.getChordController().getUseOpenFileFormat())
            return null;
        else
        	return super.fileTypeString();
    }
}
