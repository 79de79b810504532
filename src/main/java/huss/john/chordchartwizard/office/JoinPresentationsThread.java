/*
 * Joins several stored presentations into one on a worker thread. makeDoc hands the input
 * filenames, the output filename, a cloned controller and a dispatch helper to the joining code.
 * The base run then stores the returned document under the output filename.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChartController;

public class JoinPresentationsThread extends ExportThread
{
    private ChordChartController _controller;
    private String [] _inFilenames;
    private com.sun.star.frame.XDispatchHelper _xDispatchHelper;

    public JoinPresentationsThread(XComponentLoader componentLoader, com.sun.star.frame.XDispatchHelper xDispatchHelper, String filename, boolean openDocWhenFinished, ChordChartController controller, String [] inFilenames)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _controller = (ChordChartController) controller.clone();
        // The input array reference is kept as given, not copied. Changes made to it before the
        // thread runs therefore change which files are joined.
        _inFilenames = inFilenames;
        _xDispatchHelper = xDispatchHelper;
    }

    /**
     * The joined presentation is stored with the PowerPoint 97 filter, or null for the open format.
     */
    public String fileTypeString()
    {
        if (_controller.getUseOpenFileFormat())
            return null;
        else
            return "MS PowerPoint 97";
    }
    /**
     * The output filename is passed to the joining code and is also the path where the base run
     * stores the result.
     */
    public XComponent makeDoc() throws Exception
    {
        return OOPowerpoint.joinPresentations(_officeComponentLoader, _inFilenames, _filename, _controller, _xDispatchHelper);
    }
}
