/*
 * Spell-checks a copy of the viewer's text taken when the tokenizer is built, and writes each
 * correction into the live document, mapping copy offsets onto the edited text.
 */
package huss.john.util.swt;

import com.swabunga.spell.event.StringWordTokenizer;

import huss.john.chordchartwizard.ui.components.SongEditor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.SourceViewer;

public class SourceViewerWordTokenizer extends StringWordTokenizer
{
	private SourceViewer viewer;
	/**
	 * Sum of length changes from earlier replacements; replacing "teh" with "there" adds 2, so a
	 * word at copy offset 10 is then edited at 12.
	 */
	private int offsetAdjust = 0;
	public SourceViewerWordTokenizer( SourceViewer viewer )
	{
		super( viewer.getDocument().get() );
		this.viewer = viewer;
	}
	
	protected int currentOffset()
	{
	    return currentWord.getStart() + offsetAdjust;
	}
	
	public void replaceWord( String s )
	{
		try 
		{
			viewer.getAnnotationModel().getAnnotationIterator();
			Iterator it = viewer.getAnnotationModel().getAnnotationIterator();
			while( it.hasNext() )
			{
				SongEditor.BaseAnnotation a = (SongEditor.BaseAnnotation)it.next();
				// A spelling mark's own position is the snapshot offset it was underlined at.
				if( a.getType().equals( "spelling" ) && a.getPosition().offset == currentWord.getStart() )
				{
					// found the bad word
					viewer.getAnnotationModel().removeAnnotation( a );
					break;
				}
			}
			viewer.getDocument().replace( currentOffset(), currentWord.length(), s );
			offsetAdjust += s.length() - currentWord.length();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

}
