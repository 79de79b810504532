package huss.john.util;

/**
 * This class simply holds values for the left, right, top and bottom margins of a document.
 * The margins are in inches.
 *
 */
public class Margins extends ObjectEx {
	/** The margins in inches. */
	private double _left;
	private double _right;
	private double _top;
	private double _bottom;
	
	/** 
	 * Returns the left margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getLeftMargin() {
		// Getters round to two decimals, while the stored value keeps full precision. rint rounds
		// half to even, so 0.125 gives 12.5, which rounds to 12 and returns 0.12.
		return Math.rint(_left * 100) / 100;
	}
	
	/** 
	 * Returns the right margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getRightMargin() {
		return Math.rint(_right * 100) / 100;
	}
	
	/** 
	 * Returns the top margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getTopMargin() {
		return Math.rint(_top * 100) / 100;
	}
	
	/** 
	 * Returns the bottom margin.  The value will be in inches.
	 * @return The margin in inches.
	 */
	public double getBottomMargin() {
		return Math.rint(_bottom * 100) / 100;
	}
	
	/**
	 * Sets the margins.
	 * @param left The left margin in inches.
	 * @param right The right margin in inches
	 * @param top The top margin in inches
	 * @param bottom The bottom margin in inches
	 */
	public void setMargins(double left, double right, double top, double bottom) {
		// Values are stored as given. Negative margins are not rejected.
		_left = left;
		_right = right;
		_top = top;
		_bottom = bottom;
	}
}
