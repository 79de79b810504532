/*
 * Turns a Roman numeral into its integer value in one left-to-right pass, adding each letter's
 * value or subtracting it when the next letter is larger.
 */
package huss.john.util;

/**
 * A number written in Roman numerals, such as the "IV" of "Capo IV".
 */
public class RomanNumeral {
	private static final String LETTERS = "IVXLCDM";
	private static final int[] VALUES = { 1, 5, 10, 50, 100, 500, 1000 };

	private int _value;

	/**
	 * Reads the numeral, in upper or lower case.
	 * @throws NumberFormatException when the text is not a Roman numeral.
	 */
	public RomanNumeral(String roman) {
		String text = roman.toUpperCase();
		if (text.length() == 0)
			throw new NumberFormatException("Not a Roman numeral: " + roman);
		for (int i = 0; i < text.length(); i++) {
			int index = LETTERS.indexOf(text.charAt(i));
			if (index == -1)
				throw new NumberFormatException("Not a Roman numeral: " + roman);
			int value = VALUES[index];
			// A smaller letter before a larger one is subtracted, as in IV or IX.
			if (i + 1 < text.length() && LETTERS.indexOf(text.charAt(i + 1)) > index)
				_value -= value;
			else
				_value += value;
		}
	}

	public int toInt() {
		return _value;
	}
}
