package huss.john.util.swt;

/**
 * listener notified when an annotation changes
 */
public interface IAnnotationListener {
	/**
	 * Carries no argument, so listeners look up the new state themselves.
	 */
	public void annotationChanged();
}
