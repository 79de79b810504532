/*
 * Exports the lyrics for one chart on a worker thread, building the document from a clone of the
 * controller.
 */
package huss.john.chordchartwizard.office;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;

import huss.john.chordchartwizard.ChordChartController;

class ExportLyricsThread extends ExportThread
{
    private ChordChartController _controller;

    public ExportLyricsThread(XComponentLoader componentLoader, String filename, boolean openDocWhenFinished, ChordChartController controller)
    {
        super(componentLoader, filename, openDocWhenFinished);
        _controller = (ChordChartController) controller.clone();
    }

    public XComponent makeDoc() throws Exception
    {
        return OOLyrics.makeLyrics(_officeComponentLoader, null, _controller);
    }

    /**
     * Only the open-format setting is checked here; diagram settings do not affect the filter, so
     * otherwise the base "MS Word 97" is kept.
     */
    public String fileTypeString()
    {
        if (_controller.getUseOpenFileFormat())
            return null;
        else
        	return super.fileTypeString();
    }
}
