/*
 * Exports chord charts or lyrics for a whole set on a worker thread. The base run calls makeDoc to
 * build the document and fileTypeString to pick the store filter. Both read a clone of the set
 * controller taken at construction, not the caller's object.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.SetController;

class ExportChordChartSetThread extends ExportThread
{
    private SetController _setController;
    private boolean _isChordChart;

    public ExportChordChartSetThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished, SetController controller, boolean isChordChart)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _setController = (SetController) controller.clone();
        // The flag is passed to makeChordChartOrLyricsForSet and also gates the diagram test in
        // fileTypeString. When it is false, only the open-format setting can replace the Word
        // filter.
        _isChordChart = isChordChart;
    }

    public XComponent makeDoc() throws Exception
    {
        return OfficeController.makeChordChartOrLyricsForSet(_officeComponentLoader, _setController, _isChordChart);
    }

    /**
     * Null replaces the Word 97 filter for the open format, or for chord charts when chord diagrams
     * are shown but not as plain text.
     */
    public String fileTypeString()
    {
        // For example, a chord chart in Word format with diagrams shown and plain-text diagrams
        // off gives null. The same settings with plain-text diagrams on keep "MS Word 97".
        if (_setController.getChordController().getUseOpenFileFormat() ||
                (_isChordChart && _setController.getChordController().getShowChordDiagrams() && !_setController.getChordController().getUsePlainTextDiagrams()))
            return null;
        else
        	return super.fileTypeString();
    }
}
