/*
 * Checks Fighter's shot arithmetic: spending shots, carrying a negative remainder as delay, paying
 * delay, ordering by compareTo, rolling initiative and paying back the fast-draw bonus. Most cases
 * put a speed-5 fighter straight onto a shot, so each expected value can be worked by hand.
 */
package shotcounter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class FighterTest {

	static Fighter onShot(int shot) {
		Fighter f = new Fighter("A", 5, false, false, 0);
		f.setInit(shot);
		return f;
	}

	@Test
	void reduceInitCarriesCostsAboveThreeAsDelay() {
		Fighter f = onShot(5);
		// Shot 5 minus a cost of 8 stops the current shot at 0, and the remaining 3 shows as
		// display shot -3.
		f.reduceInit(8);
		assertEquals(0, f.getCurrentShot());
		assertEquals(-3, f.getDisplayShot());
		f = onShot(2);
		f.setDelay(4);
		// A cost of 3 against a delay of 4 on shot 2 clears the delay.
		f.reduceInit(3);
		assertEquals(0, f.getDelay());
	}

	@Test
	void applyDelayUsesTheDelayUpOrCarriesTheRest() {
		Fighter f = onShot(2);
		f.setDelay(5);
		// Shot 2 with delay 5 ends at display -3, the same as spending 5.
		f.applyDelay();
		assertEquals(-3, f.getDisplayShot());
		f = onShot(10);
		f.setDelay(3);
		f.applyDelay();
		// The second applyDelay changes nothing: shot 10 minus delay 3 stays at 7, because the
		// first call used the delay up.
		f.applyDelay();
		assertEquals(7, f.getCurrentShot());
		assertEquals(0, f.getDelay());
	}

	@Test
	void compareToOrdersByShotSpeedUnnumberedNameNumber() {
		Fighter fast = new Fighter("Zed", 9, false, false, 0);
		Fighter unnumbered = new Fighter("Mook", 5, false, false, 0);
		Fighter bee2 = new Fighter("Bee", 5, false, false, 0, 2);
		Fighter bee10 = new Fighter("Bee", 5, false, false, 0, 10);
		Fighter mook1 = new Fighter("Mook", 5, false, false, 0, 1);
		Fighter top = onShot(12);
		List<Fighter> all = new ArrayList<Fighter>(List.of(mook1, bee10, unnumbered, bee2, fast, top));
		Collections.sort(all);
		// `top` is the only fighter on a shot (12), so it leads. The rest tie on shot 0 and sort
		// by speed (Zed 9), then unnumbered before numbered, then by name, then by number as an
		// integer, so 2 comes before 10.
		assertEquals(List.of(top, fast, unnumbered, bee2, bee10, mook1), all);
	}

	@Test
	void rollInitAddsSpeedDieAndFastDraw() {
		Fighter roller = new Fighter("A", 8, true, true, 2);
		Fighter sitter = onShot(9);
		for (int i = 0; i < 200; i++) {
			roller.rollInit();
			// With speed 8, a d6 and a fast-draw bonus of 2, every roll must fall in 11..16; 200
			// tries make a value outside that range very likely to show up.
			assertTrue(roller.getCurrentShot() >= 11 && roller.getCurrentShot() <= 16);
		}
		assertTrue(roller.isOnFastDraw());
		sitter.rollInit();
		// A fighter that doesn't roll gets shot 0 from rollInit, and its fast-draw flag is
		// cleared.
		assertEquals(0, sitter.getCurrentShot());
		assertFalse(sitter.isOnFastDraw());
	}

	@Test
	void comeOffFastDrawPaysTheBonusBackOnce() {
		Fighter f = new Fighter("A", 8, false, false, 2);
		f.rollInit();
		f.setInit(10);
		f.comeOffFastDraw();
		f.comeOffFastDraw();
		// Shot 10 minus the bonus of 2 gives 8, and the second call takes nothing more.
		assertEquals(8, f.getCurrentShot());
		assertFalse(f.isOnFastDraw());
	}
}
