/*
 * Gives every subclass a public, shallow clone, so objects that fields refer to stay shared
 * between the original and its copy.
 */
package huss.john.util;

/**
 * Base class of the model and controller objects.  It makes clone public: a subclass without a
 * clone of its own is copied field by field.  Equality stays identity.
 */
public class ObjectEx implements Cloneable {

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
