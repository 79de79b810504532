/*
 * Wraps a JFace SourceViewer whose side ruler marks lines as chord or lyric lines and whose text
 * underlines spelling errors in red. A ruler click cycles a line from unmarked to chords, to
 * lyrics, and back to unmarked, then notifies the optional annotation listener; getAnnotations and
 * setAnnotations turn these marks into and from a map of line number to type. All marks share one
 * annotation model: chord and lyric marks are drawn in the ruler from their images, spelling marks
 * have none and are painted in the text. Spell checking needs setDictionary first, and each
 * reported error goes to the registered listeners.
 */
package huss.john.chordchartwizard.ui.components;

import com.swabunga.spell.engine.SpellDictionaryDisk;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;

import huss.john.util.swt.IAnnotationListener;
import huss.john.util.swt.SourceViewerWordTokenizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationBarHoverManager;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SongEditor implements SpellCheckListener{

	public static final String LYRICS_TYPE = "L";
	/**
	 * Static, yet reassigned by every constructor, so all editors share the images loaded by the
	 * newest one.
	 */
	public static Image LYRICS_IMAGE;
	public static final String CHORDS_TYPE = "C";
	public static Image CHORDS_IMAGE;
	/**
	 * The ruler column does not register this type; the annotation painter draws it in the text in
	 * ERROR_RGB.
	 */
	public static final String SPELLING_TYPE = "spelling";
	public static final RGB ERROR_RGB = new RGB(255,0,0);
	private SourceViewer sv;
	private AnnotationRulerColumn annotationRuler;
	private IAnnotationListener listener;
	private SpellChecker spellCheck;
	private SpellDictionaryDisk dictionary;
	/**
	 * Listeners that spellingError forwards each checker event to, in the order added.
	 */
	private List spellCheckListeners;
	
	public SongEditor(Composite parent) {
		LYRICS_IMAGE = new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/resources/l.gif"));
		CHORDS_IMAGE = new Image(Display.getCurrent(), getClass()
				.getResourceAsStream("/resources/c.gif"));
        AnnotationModel	 fAnnotationModel = new AnnotationModel();
        CompositeRuler fCompositeRuler = new CompositeRuler();
        AnnotationMarkerAccess fAnnotationAccess = new AnnotationMarkerAccess();
        // The ruler column is 16 pixels wide and reads the same model as the viewer.
        annotationRuler = new AnnotationRulerColumn(fAnnotationModel,16,fAnnotationAccess);
		fCompositeRuler.setModel(fAnnotationModel);
		fCompositeRuler.addDecorator(0, annotationRuler);
		// Only lyrics and chords marks are registered with the ruler column, so spelling marks do
		// not show there.
		annotationRuler.addAnnotationType(LYRICS_TYPE);
		annotationRuler.addAnnotationType(CHORDS_TYPE);
		sv = new SourceViewer(parent, fCompositeRuler,
				null, true, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.WRAP);
		Document document = new Document();
		// The viewer shares fAnnotationModel with the ruler, so a mark added to it reaches both
		// the ruler and the painter.
		sv.setDocument(document, fAnnotationModel);
        AnnotationBarHoverManager fAnnotationHoverManager;

        // Hovering the ruler shows the text of the mark on that line, found by AnnotationHover, in
        // a popup made by AnnotationConfiguration.
        fAnnotationHoverManager = new AnnotationBarHoverManager(fCompositeRuler,
				sv, new AnnotationHover(),
				new AnnotationConfiguration());
        fAnnotationHoverManager.install(annotationRuler.getControl());
		annotationRuler.getControl().addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				onMouseUp();
			}
		});
		AnnotationPainter ap = new AnnotationPainter(sv, fAnnotationAccess);
		ap.addAnnotationType(SPELLING_TYPE);
		ap.setAnnotationTypeColor(SPELLING_TYPE, new Color(Display.getDefault(), ERROR_RGB));
		sv.addPainter(ap);
		// This checker has no dictionary; checkSpelling skips it because isDictionaryReady stays
		// false until setDictionary succeeds.
		spellCheck = new SpellChecker();
		spellCheckListeners = new ArrayList();
	} 
	
	public void setDictionary(String dictionaryFilename, String phoneticsFile)
	{
		// phoneticsFile may be null, in which case no phonetics file is passed. Any exception is
		// printed and fields not yet assigned keep their values, so a dictionary that fails to
		// load leaves the previous checker in place.
		try { 
			File phonetics=null;
			if(phoneticsFile!=null) phonetics = new File(phoneticsFile);
				dictionary = new SpellDictionaryDisk(new File(
			dictionaryFilename), phonetics, false);
				// The new checker reports errors to this editor, which forwards them in
				// spellingError.
				spellCheck = new SpellChecker(dictionary);
				spellCheck.addSpellCheckListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
    public void resetSpellChecker()
    {
    	spellCheck.reset();
    }
	public boolean isDictionaryReady() {
		// Requires a dictionary set by setDictionary. The field is unset until then, or when
		// setting it failed.
		return this.dictionary != null && this.dictionary.isReady();
	}

	public void checkSpelling(boolean removeUnderlinesFirst) {
		if(!isDictionaryReady()) return; 
		if(removeUnderlinesFirst) this.removeSpellingAnnotations();
	    // The caret offset is saved before the check and restored afterwards with an empty
	    // selection, so any selection left by the check is cleared.
	    int caretOffset = sv.getTextWidget().getCaretOffset();
        // The tokenizer reads words from the viewer; the checker raises spellingError for each
        // word it rejects.
        SourceViewerWordTokenizer text = new SourceViewerWordTokenizer(sv);
        spellCheck.checkSpelling(text);
        sv.setSelectedRange(caretOffset, 0);
	}

	public void spellingError(SpellCheckEvent event) {
		// Each registered listener receives the event, in the order added.
		Iterator i=spellCheckListeners.iterator();
		while(i.hasNext()) {
			SpellCheckListener listener = (SpellCheckListener) i.next();
			listener.spellingError(event);
		}
	}
	
	class AnnotationConfiguration implements IInformationControlCreator {
		public IInformationControl createInformationControl(Shell shell) {
			return new DefaultInformationControl(shell);
		}
	}

	/**
	 * Tells the ruler and painter how to treat marks: the type comes from the annotation itself,
	 * and only BaseAnnotation marks with an image are painted in the ruler.
	 */
	class AnnotationMarkerAccess implements IAnnotationAccess, IAnnotationAccessExtension {
		public Object getType(Annotation annotation) {
			return annotation.getType();
		}

		public boolean isMultiLine(Annotation annotation) {
			return true;
		}

		public boolean isTemporary(Annotation annotation) {
			return !annotation.isPersistent();
		}

		public String getTypeLabel(Annotation annotation) {
			if (annotation instanceof BaseAnnotation)
				return "LineDescription";
			return null;
		}

		public int getLayer(Annotation annotation) {
			if (annotation instanceof BaseAnnotation)
				return ((BaseAnnotation) annotation).getLayer();
			return 0;
		}

		public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
			// The cast holds because isPaintable returns true only for a BaseAnnotation with an
			// image.
			ImageUtilities.drawImage(((BaseAnnotation) annotation).getImage(), gc, canvas, bounds, SWT.CENTER, SWT.TOP);
		}

		public boolean isPaintable(Annotation annotation) {
			if (annotation instanceof BaseAnnotation) {
				if (((BaseAnnotation) annotation).getImage() != null)
					return true;
				else
					return false;
			} else
				return false;
		}

		public boolean isSubtype(Object annotationType, Object potentialSupertype) {
			// Types match only when equal, and getSupertypes gives none, so no type stands in for
			// another.
			if (annotationType.equals(potentialSupertype))
				return true;
			else
				return false;
		}

		public Object[] getSupertypes(Object annotationType) {
			return new Object[0];
		}
	}

	class AnnotationHover implements IAnnotationHover,
			ITextHover {
		/**
		 * Returns the text of the first BaseAnnotation, in the model's iteration order, whose
		 * start offset lies on the hovered line, or null if none does; a bad offset is printed and
		 * that annotation skipped.
		 */
		public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
			Iterator ite = sv.getAnnotationModel().getAnnotationIterator();

			while (ite.hasNext()) {
				Annotation a = (Annotation) ite.next();
				if (a instanceof BaseAnnotation) {
					int lineNum;
					try {
						lineNum = sv.getDocument().getLineOfOffset(
								((BaseAnnotation) a).getPosition().offset);
						if (lineNum != lineNumber) {
							continue;
						}
						return a.getText();
					}
					catch (BadLocationException e) {
						e.printStackTrace();
					}

				}
			}
			return null;
		}

		/**
		 * Both text-hover methods return null, so hover text comes only from the ruler.
		 */
		public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
			return null;
		}

		public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
			return null;
		}
	}

	public void setAnnotationListener(IAnnotationListener listener) {
		this.listener=listener;
	}
	public StyledText getTextWidget() {
		return sv.getTextWidget();
	}

	public boolean canDoOperation(int operation) {
		return this.sv.canDoOperation(operation);
	}

	public void doOperation(int operation) {
		this.sv.doOperation(operation);
	}

	public Point getSelectedRange() {
		return this.sv.getSelectedRange();
	}

	public void setSelectedRange(int offset, int length) {
		this.sv.setSelectedRange(offset, length);
		
	}

	public void setUndoManager(IUndoManager undoManager) {
		this.sv.setUndoManager(undoManager);
	}

	public SourceViewer getSourceViewer() {
		return this.sv;
	}
	private void onMouseUp() {
		// The line of the last ruler click; its position spans the line's text without its
		// delimiter, the same span setAnnotations uses, so marks made either way are found here.
		int line = annotationRuler.getLineOfLastMouseButtonActivity();
		try {
			IRegion lineInfo;
			lineInfo = sv.getDocument().getLineInformation(line);
			Position position = new Position(lineInfo.getOffset(), lineInfo
					.getLength());
			Iterator iter = annotationRuler.getModel().getAnnotationIterator();
			// Every annotation is cast to BaseAnnotation, so only its subclasses may be added to
			// the model. A mark matches only if its offset and length equal the whole line's.
			while(iter.hasNext()) {
				BaseAnnotation annotation = (BaseAnnotation)iter.next();
				if(annotation.getType().equals(SPELLING_TYPE)) continue;
				if(position.equals(annotation.getPosition())) {
					// click on the 'active' line - remove the annotation and make this a lyrics line if it was a chords line
					sv.getAnnotationModel().removeAnnotation(annotation);
					// Worked cycle: an unmarked line gets a chords mark; a second click swaps it
					// for a lyrics mark; a third click removes the lyrics mark and adds nothing.
					if(annotation.getType().equals(CHORDS_TYPE)){
						// toggle to a lyrics line
						BaseAnnotation newAnnotation = new LyricsAnnotation(position);
						sv.getAnnotationModel().addAnnotation(newAnnotation, newAnnotation.getPosition());
					}
					return;
				}
			}
			// if we got here, there wasn't an existing annotation so
			// add a chords line annotation
			BaseAnnotation newAnnotation = new ChordsAnnotation(position);
			sv.getAnnotationModel().addAnnotation(newAnnotation, newAnnotation.getPosition());
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		} finally{
			// Runs after every click, including the early return and a BadLocationException, so
			// the listener hears of each one.
			if(listener!=null) listener.annotationChanged();
		}
	}
	public Map getAnnotations(){
		Map annotationInfo = new HashMap();
		Iterator iter = annotationRuler.getModel().getAnnotationIterator();
		while(iter.hasNext()) {
			BaseAnnotation annotation = (BaseAnnotation)iter.next();
			if(annotation.getType().equals(SPELLING_TYPE)) continue;
			try {
				int lineNum = this.sv.getDocument().getLineOfOffset(annotation.getPosition().offset);
				annotationInfo.put(new Integer(lineNum),annotation.getType());
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		return annotationInfo;
	}
	
	public void removeSpellingAnnotations()
	{
		// Casts only to Annotation, so every mark of SPELLING_TYPE is removed whatever its class.
		Iterator iterator = sv.getAnnotationModel().getAnnotationIterator();
		while(iterator.hasNext())
		{
			Annotation annotation = (Annotation)iterator.next();
			if(annotation.getType().equals(SPELLING_TYPE))
			{
				sv.getAnnotationModel().removeAnnotation(annotation);
			}
		}
	}
	
	public void addSpellCheckListener(SpellCheckListener listener)
	{
		// Adding a listener already present does nothing, so each one hears an error once.
		if(!spellCheckListeners.contains(listener))
			spellCheckListeners.add(listener);
	}
	
	public void removeSpellCheckListener(SpellCheckListener listener)
	{
		spellCheckListeners.remove(listener);
	}
	
	public void setAnnotations(Map annotations)
	{
		// Keys are Integer line numbers, values type strings, as getAnnotations produces. Existing
		// marks are not cleared first; any value other than LYRICS_TYPE gives a chords mark, and a
		// line outside the document is printed and skipped.
		Iterator iter = annotations.keySet().iterator();
		while(iter.hasNext()){
			Integer lineNum = (Integer)iter.next();
			String type = (String)annotations.get(lineNum);
			try {
				IRegion lineInfo;
				lineInfo = sv.getDocument().getLineInformation(lineNum.intValue());
				Position position = new Position(lineInfo.getOffset(), lineInfo
						.getLength());
				BaseAnnotation newAnnotation;
				if(type.equals(LYRICS_TYPE))
					newAnnotation = new LyricsAnnotation(position) ;
				else
					newAnnotation = new ChordsAnnotation(position) ;
				sv.getAnnotationModel().addAnnotation(newAnnotation, newAnnotation.getPosition());
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Base of every mark put in the model; the ruler, hover and map code cast annotations to it.
	 */
	public abstract class BaseAnnotation extends Annotation {
		private Position position;

		public BaseAnnotation(Position position) {
			// This editor registers the same Position object with the annotation model, so the
			// model's updates to it show through getPosition. Main's spelling marks register a
			// copy, so theirs keep the offset of the text they were checked in.
			this.position = position;
		}

		abstract public Image getImage();

		public int getLayer() {
			return 3;
		}

		public Position getPosition() {
			return this.position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}
		
	    /**
	     * Each subclass returns a fixed type string, which the ruler, painter and map methods
	     * compare against.
	     */
	    public abstract String getType();
	}

	class LyricsAnnotation extends BaseAnnotation {
		public LyricsAnnotation(Position position) {
			super(position);
		}

		/**
		 * Shown by AnnotationHover when the pointer rests on this line in the ruler.
		 */
		@Override
		public String getText() {
			return "Force this line to be treated as a 'lyrics' line";
		}

		@Override
		public Image getImage() {
			return LYRICS_IMAGE;
		}

		@Override
		public String getType() {
			return SongEditor.LYRICS_TYPE;
		}

	}

	class ChordsAnnotation extends BaseAnnotation {

		public ChordsAnnotation(Position position) {
			super(position);
		}

		@Override
		public Image getImage() {
			return CHORDS_IMAGE;
		}

		@Override
		public String getType() {
			return SongEditor.CHORDS_TYPE;
		}

		@Override
		public String getText() {
	
			return "Force this line to be treated as a 'chord' line";
		}
		
	}
	/**
	 * Public so other code can add spelling marks; its null image keeps it out of the ruler, and
	 * SPELLING_TYPE gets it painted in the text.
	 */
	public class SpellingAnnotation extends BaseAnnotation {
		public SpellingAnnotation(Position position) {
			super(position);
		}
		public String getType() {
				return SPELLING_TYPE;
		}

		public Image getImage(){
			return null;
		}
    }

}
