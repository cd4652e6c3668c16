/*
 * Provides a text field that holds only an Integer or null. Empty text becomes null and any other
 * text is parsed, with non-numbers rejected by ParseException. When focus leaves with invalid
 * text, COMMIT_OR_REVERT puts back the last valid value.
 */
package shotcounter;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

class IntFormattedTextField extends JFormattedTextField {
	public IntFormattedTextField() {
		super();
		setFormatterFactory(new IntFormatterFactory());
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	/* An integer formatter */
	public class IntFormatter extends AbstractFormatter {
		public String valueToString(Object o) {
			if (o == null) return "";
			else return ((Integer)o).toString();
		}

		public Object stringToValue(String s) throws ParseException {
			if (s == null || s.equals("")) return null;
			try {
				return new Integer(s);
			}
			catch (NumberFormatException e) {
				throw new ParseException(s, 0);
			}
		}
	}

	/* That formatter, vended */
	public class IntFormatterFactory extends AbstractFormatterFactory {
		public AbstractFormatter getFormatter(JFormattedTextField field) {
			return new IntFormatter();
		}
	}
}
