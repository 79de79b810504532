/*
 * Exports a presentation for a whole set on a worker thread. Unlike most exports, makeDoc also
 * receives the target filename and a dispatch helper besides the cloned set controller. The base
 * run then stores the returned document under that same filename.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.SetController;

public class ExportSetPresentationThread extends ExportThread
{
    private SetController _setController;
    private com.sun.star.frame.XDispatchHelper _xDispatchHelper;

    public ExportSetPresentationThread(XComponentLoader componentLoader, com.sun.star.frame.XDispatchHelper xDispatchHelper, String filename, boolean openDocWhenFinished, SetController controller)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _setController = (SetController) controller.clone();
        _xDispatchHelper = xDispatchHelper;
    }

    /**
     * Gives "MS PowerPoint 97" unless the set's chord controller selects the open file format, in
     * which case it gives null.
     */
    public String fileTypeString()
    {
        if (_setController.getChordController().getUseOpenFileFormat())
            return null;
        else
		    return "MS PowerPoint 97";
    }
    public XComponent makeDoc() throws Exception
    {
        return OOPowerpoint.makeSetPresentation(_officeComponentLoader, _setController, _filename, _xDispatchHelper);
    }
}
