/*
 * Drives the whole application as a user would. Each test opens a fresh window through
 * MainFrame.main, clicks buttons and types into fields on the event thread, then disposes the
 * window. Components are found by exact class, in depth-first order, among those showing. So the
 * helpers address a row's fields by index arithmetic (three number fields per row) and find
 * buttons by their trimmed text. Which page is showing is read from the end of the frame title,
 * and an error dialog is caught by polling the open windows for a showing JDialog.
 */
package shotcounter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the window that MainFrame.main opens, as a user would. */
class MainFrameTest {
	/**
	 * Set in start and disposed in close, so each test works on its own window.
	 */
	private MainFrame frame;

	/**
	 * Lets a step throw checked exceptions. onEdt wraps them, and invokeAndWait passes the failure
	 * back to the test thread as an InvocationTargetException.
	 */
	interface Step { void run() throws Exception; }

	static void onEdt(Step step) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try { step.run(); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@BeforeEach
	void start() throws Exception {
		MainFrame.main(new String[0]);
		// An empty task returns only after the events queued before it have run, so any setup that
		// main posted to the event thread is done before frames are searched.
		onEdt(() -> {});
		// Earlier tests' frames are disposed and no longer visible, so the visible MainFrame is
		// the one just opened.
		frame = (MainFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof MainFrame && f.isVisible()).findFirst().get();
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> frame.dispose());
	}

	/** The showing components of exactly this class, in the order they were added. */
	static <T> List<T> find(Class<T> type, Container root) {
		List<T> out = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// An exact class match keeps JTextField lookups from also returning
			// IntFormattedTextField fields, and the reverse. Containers are searched even when
			// they match themselves.
			if (c.getClass() == type && c.isShowing()) out.add(type.cast(c));
			if (c instanceof Container) out.addAll(find(type, (Container) c));
		}
		return out;
	}

	<T> List<T> find(Class<T> type) {
		return find(type, frame.getContentPane());
	}

	JButton button(String text) {
		// The first match wins, so labels repeated on every row, such as "Down", give the first
		// row's button.
		return find(JButton.class).stream().filter(b -> b.getText().trim().equals(text)).findFirst().get();
	}

	void click(String text) throws Exception {
		JButton b = button(text);
		onEdt(b::doClick);
	}

	/** Clicks the button and returns the message of the error dialog it opens, closing it. */
	String error(String text) throws Exception {
		JButton b = button(text);
		// invokeLater rather than onEdt, so the test thread stays free to look for the dialog
		// while the click is still being handled. It polls up to 100 times at 50 ms.
		SwingUtilities.invokeLater(b::doClick);
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Object message = find(JOptionPane.class, (JDialog) w).get(0).getMessage();
					w.dispose();
					return (String) message;
				}
			}
			Thread.sleep(50);
		}
		// fail is generic, so it can stand as the return value after the dialog never shows.
		return fail("no error dialog");
	}

	static void type(JTextField field, String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			// commitEdit moves the text into the field's value, which the page code and getValue
			// read.
			if (field instanceof JFormattedTextField) ((JFormattedTextField) field).commitEdit();
		});
	}

	/** Types "name speed" into the first rows of the set-up page. */
	void fighters(String... nameAndSpeed) throws Exception {
		for (int i = 0; i < nameAndSpeed.length; i++) {
			String[] parts = nameAndSpeed[i].split(" ");
			// Name fields are the only plain JTextFields on the set-up page. The number fields
			// come three per row with speed first, so row i's speed is at 3*i.
			type(find(JTextField.class).get(i), parts[0]);
			type(find(IntFormattedTextField.class).get(3 * i), parts[1]);
		}
	}

	/** The field of a row on the start-of-sequence page: 0 init, 1 delay, 2 speed. */
	IntFormattedTextField initRow(int row, int column) {
		return find(IntFormattedTextField.class).get(3 * row + column);
	}

	/** Types the Init. of each row of the start-of-sequence page in turn. */
	void inits(String... values) throws Exception {
		for (int i = 0; i < values.length; i++) type(initRow(i, 0), values[i]);
	}

	/** The action page's rows as "name shot ...". */
	String board() {
		StringBuilder sb = new StringBuilder();
		// The labels beside the first "Down" button are the action page's rows, read in display
		// order.
		for (Component c : button("Down").getParent().getComponents())
			if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append(' ');
		return sb.toString().trim();
	}

	List<String> combo() {
		JComboBox<?> box = find(JComboBox.class).get(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) out.add(box.getItemAt(i).toString());
		return out;
	}

	List<String> quips() throws Exception {
		try (InputStream in = MainFrame.class.getClassLoader().getResourceAsStream("shotcounter/quips.txt")) {
			// One quip per line of the resource file.
			return Arrays.asList(new String(in.readAllBytes(), "UTF-8").split("\n"));
		}
	}

	@Test
	void startsOnSetUpPageWithAQuip() throws Exception {
		assertTrue(frame.getTitle().endsWith("set up combatants"));
		assertTrue(quips().contains(find(JLabel.class).get(0).getText()));
	}

	@Test
	void setUpBuildsFightersAndShowsStartOfSequence() throws Exception {
		fighters("Mook 5", "Nobody 6", "Boss 8");
		// Blanking row 1's name drops that row, and 3 in row 0's third number field turns Mook
		// into three numbered fighters. That gives 4 fighters with 3 fields each.
		type(find(JTextField.class).get(1), "   ");
		type(find(IntFormattedTextField.class).get(2), "3");
		click("Fight!");
		assertTrue(frame.getTitle().endsWith("start of sequence"));
		List<String> names = new ArrayList<String>();
		for (JLabel l : find(JLabel.class)) names.add(l.getText());
		assertTrue(names.containsAll(List.of("Boss", "Mook (1)", "Mook (2)", "Mook (3)")));
		assertEquals(4 * 3, find(IntFormattedTextField.class).size());
	}

	@Test
	void fightNeedsTwoFighters() throws Exception {
		// An empty form and a lone fighter each give their own error, and the set-up page stays.
		assertEquals("No-one is fighting!", error("Fight!"));
		fighters("Boss 8");
		assertEquals("It's no fun to fight by yourself!", error("Fight!"));
		assertTrue(frame.getTitle().endsWith("set up combatants"));
	}

	@Test
	void clearEmptiesTheForm() throws Exception {
		fighters("Boss 8");
		onEdt(() -> find(JCheckBox.class).get(1).setSelected(true));
		click("Clear");
		assertEquals("", find(JTextField.class).get(0).getText());
		assertNull(find(IntFormattedTextField.class).get(0).getValue());
		assertFalse(find(JCheckBox.class).get(1).isSelected());
	}

	@Test
	void moreRowsAddsRowsThatJoinTheFight() throws Exception {
		click("More rows");
		assertEquals(15, find(JTextField.class).size());
		fighters("Boss 8");
		// Index 14 lies in the added rows, and a name alone is enough for that row to join.
		type(find(JTextField.class).get(14), "Late");
		click("Fight!");
		assertTrue(find(JLabel.class).stream().anyMatch(l -> l.getText().equals("Late")));
	}

	@Test
	void startOfSequenceRollsAndTakesDelays() throws Exception {
		fighters("Jack 5", "Ann 8");
		// Row 1's second number field is set to 2, the value the roll below adds as fast draw.
		type(find(IntFormattedTextField.class).get(4), "2");
		onEdt(() -> find(JCheckBox.class).get(3).setSelected(true));
		click("Fight!");
		// Jack does not roll, so his row comes first and his Init. is empty.
		assertNull(initRow(0, 0).getValue());
		int rolled = (Integer) initRow(1, 0).getValue();
		// 8 + d6 + 2 gives 11..16. A rolled value is locked, while Jack's row, which doesn't roll,
		// is left empty and blocks "Fight!".
		assertTrue(rolled >= 11 && rolled <= 16, "speed 8 + d6 + fast draw 2: " + rolled);
		assertFalse(initRow(1, 0).isEditable());
		assertEquals("Some initiative values are missing", error("Fight!"));
		type(initRow(1, 2), "20");
		// Emptying Jack's speed before "Roll again" brings back 5, and Ann rolls again from the
		// new speed 20 (23..28).
		type(initRow(0, 2), "");
		click("Roll again");
		rolled = (Integer) initRow(1, 0).getValue();
		assertTrue(rolled >= 23 && rolled <= 28, "speed 20 + d6 + fast draw 2: " + rolled);
		assertEquals(5, initRow(0, 2).getValue());
		inits("10");
		type(initRow(0, 1), "-3");
		type(initRow(0, 2), "");
		type(initRow(1, 1), "");
		click("Fight!");
		assertTrue(frame.getTitle().endsWith("action!"));
		// Jack's Init. of 10 with delay -3 starts him on 7, and emptying Ann's delay field is
		// accepted.
		assertEquals("Ann " + rolled + " Jack 7", board());
	}

	@Test
	void actionsSpendShots() throws Exception {
		fighters("Ann 7", "Bob 5", "Cat 3");
		type(find(IntFormattedTextField.class).get(1), "2");
		click("Fight!");
		inits("12", "12", "5");
		click("Fight!");
		// Ann and Bob share the top shot 12, so both can act. Drop Guns pays back Ann's bonus of 2
		// (12 to 10) and then disables itself.
		assertEquals(List.of("Ann", "Bob"), combo());
		assertTrue(button("Drop Guns").isEnabled());
		click("Drop Guns");
		assertEquals("Bob 12 Ann 10 Cat 5", board());
		assertFalse(button("Drop Guns").isEnabled());
		click("Standard action");
		click("Quick action");
		// Bob's standard action costs 3 (12 to 9), and Ann's quick action costs 1 (10 to 9).
		assertEquals("Ann 9 Bob 9 Cat 5", board());
		assertEquals("You haven't specified a shot cost!", error("Action:"));
		type(find(IntFormattedTextField.class).get(0), "12");
		click("Action:");
		// Ann acts first of the two on 9 and pays 12. That leaves -3, which puts her last.
		assertEquals("Bob 9 Cat 5 Ann -3", board());
	}

	@Test
	void rowsTakeDownDodgeAndNotes() throws Exception {
		fighters("Ann 7", "Bob 5", "Cat 3");
		click("Fight!");
		inits("12", "8", "5");
		click("Fight!");
		// skip(1) picks Bob's Dodge, which costs 1 (8 to 7). The note goes into the third row's
		// field, Cat's.
		JButton bobDodge = find(JButton.class).stream().filter(b -> b.getText().equals("Dodge")).skip(1).findFirst().get();
		onEdt(bobDodge::doClick);
		type(find(JTextField.class).get(2), "winded");
		click("Down");
		// The first Down removes Ann, and Cat's note moves up with her row.
		assertEquals("Bob 7 Cat 5", board());
		assertEquals("winded", find(JTextField.class).get(1).getText());
	}

	@Test
	void adjustKeepsEditsAndChangesNothingElse() throws Exception {
		fighters("Boss 9", "Jack 5", "Ed 2");
		click("Fight!");
		inits("40", "20", "2");
		type(initRow(0, 1), "-2");
		type(initRow(2, 1), "-6");
		click("Fight!");
		// Boss is on 40 - 2 = 38 and Ed on 2 - 6 = -4.
		assertEquals("Boss 38 Jack 20 Ed -4", board());
		click("Adjust");
		assertTrue(frame.getTitle().endsWith("adjust combatants"));
		assertFalse(button("Roll again").isEnabled());
		assertEquals(38, initRow(0, 0).getValue());
		type(initRow(1, 0), "25");
		click("Return");
		assertEquals("Boss 38 Jack 25 Ed -4", board());
		click("Adjust");
		// A second Adjust and Return with no edits leaves every shot as it was.
		click("Return");
		assertEquals("Boss 38 Jack 25 Ed -4", board());
	}

	@Test
	void nextSequenceRollsAgainWithoutTheDowned() throws Exception {
		fighters("Bob 5", "Cat 3", "Ann 10");
		onEdt(() -> find(JCheckBox.class).get(5).setSelected(true));
		click("Fight!");
		// Ann rolls, so the two fighters without a roll take rows 0 and 1. Bob's 2 with delay -6
		// starts him on -4.
		inits("2", "3");
		type(initRow(0, 1), "-6");
		click("Fight!");
		// The second Down removes Cat, who is on 3 between Ann and Bob.
		onEdt(find(JButton.class).stream().filter(b -> b.getText().equals("Down")).skip(1).findFirst().get()::doClick);
		click("Next sequence");
		assertTrue(frame.getTitle().endsWith("start of sequence"));
		assertEquals(2 * 3, find(IntFormattedTextField.class).size());
		// Bob's negative shot carries into the next sequence as delay -4, so his Init. of 10 puts
		// him on 6.
		assertEquals(-4, initRow(0, 1).getValue());
		int rolled = (Integer) initRow(1, 0).getValue();
		assertTrue(rolled >= 11 && rolled <= 16);
		inits("10");
		click("Fight!");
		assertEquals("Ann " + rolled + " Bob 6", board());
		click("Next sequence");
		// Bob ended that sequence on 6, not below 0, so no delay carries over.
		assertEquals(0, initRow(0, 1).getValue());
	}

	@Test
	void restartKeepsTheForm() throws Exception {
		fighters("Boss 9", "Jack 5");
		click("Fight!");
		// Restart works from the start-of-sequence page and from the action page, and the names
		// typed before are kept.
		click("Restart");
		assertTrue(frame.getTitle().endsWith("set up combatants"));
		click("Fight!");
		inits("12", "8");
		click("Fight!");
		click("Restart");
		assertTrue(frame.getTitle().endsWith("set up combatants"));
		assertEquals("Jack", find(JTextField.class).get(1).getText());
		assertTrue(quips().contains(find(JLabel.class).get(0).getText()));
	}
}
