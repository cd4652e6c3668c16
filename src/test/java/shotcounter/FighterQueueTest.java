/*
 * Checks how FighterQueue picks who acts next and how it orders fighters by rolling, using
 * fighters placed straight onto a shot with setInit.
 */
package shotcounter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FighterQueueTest {

	/**
	 * Every fighter here has speed 5 and a fast-draw bonus of 0, so only the roll flag and the
	 * shot tell them apart.
	 */
	static Fighter fighter(String name, boolean rollInit, int shot) {
		Fighter f = new Fighter(name, 5, rollInit, false, 0);
		f.setInit(shot);
		return f;
	}

	@Test
	void nextBatchIsEveryoneOnTheTopShot() {
		Fighter a = fighter("A", false, 8), b = fighter("B", false, 8), c = fighter("C", false, 3);
		FighterQueue queue = new FighterQueue(List.of(c, b, a));
		assertEquals(List.of(a, b), new ArrayList<Fighter>(queue.getNextBatch()));
		a.setInit(0);
		b.setInit(0);
		c.setInit(0);
		// Once every fighter is on shot 0, getNextBatch gives null after the re-sort, while a
		// queue with no fighters gives an empty batch.
		queue.sort();
		assertNull(queue.getNextBatch());
		assertTrue(new FighterQueue().getNextBatch().isEmpty());
	}

	@Test
	void sortedByRollPutsNonRollersFirst() {
		Fighter roller = fighter("A", true, 12), sitter = fighter("B", false, 3), sitter2 = fighter("C", false, 5);
		FighterQueue queue = new FighterQueue(List.of(roller, sitter, sitter2));
		// The fighters that don't roll come first, highest shot first (C on 5, then B on 3), and
		// the roller comes last even though it sits on 12.
		assertEquals(List.of(sitter2, sitter, roller), new ArrayList<Fighter>(queue.getQueueSortedByRoll()));
	}
}
