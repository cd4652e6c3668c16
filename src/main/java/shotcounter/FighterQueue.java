package shotcounter;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A TreeSet ordered by Fighter.compareTo. Changing a fighter's shot or speed does not reorder it,
 * so call sort() afterwards.
 */
public class FighterQueue extends TreeSet<Fighter> {
	public FighterQueue() {
		super();
	}
	
	public FighterQueue(Collection<Fighter> coll) {
		super(coll);
	}

	/* Assuming the queue is sorted, returns the current time--the top shot.
	 */
	public int getCurrentShot() {
		// An empty queue reads as shot 0, the same as nobody in action.
		if (size() == 0) return 0;
		else {
			return first().getCurrentShot();
		}
	}
	
	/* Assuming the queue is sorted, returns the next batch, i.e. all the
	 * fighters on top. Returns an empty set if the queue is empty and null
	 * if nobody is in action.
	 */
	public SortedSet<Fighter> getNextBatch() {
		if (size() == 0) return new TreeSet<Fighter>();
		int currentShot = getCurrentShot();
		if (currentShot > 0) {
			TreeSet<Fighter> out = new TreeSet<Fighter>();
			Iterator<Fighter> iter = iterator();
			while (iter.hasNext()) {
				Fighter f = iter.next();
				// Everyone tied on the top shot acts in this batch.
				if (f.getCurrentShot() == currentShot) out.add(f);
			}
			return out;
		}
		return null;
	}
	
	/* Sorts the queue, i.e. re-inserts all fighters so the init order
	 * matches their current state. Does not apply any delay.
	 */
	public void sort() {
		// Copies first because clear() empties this set. Reinserting runs compareTo again on the
		// current state.
		Collection<Fighter> c = new Vector<Fighter>();
		c.addAll(this);
		clear();
		addAll(c); //The super class will sort this
	}
	
	/* For all fighters, roll to get initiative.
	 */
	public void rollInit() {
		for (Fighter f : this) {
			f.rollInit();
		}
		// Rolling changes every shot, so the old order is invalid.
		sort();
	}

	/* Get the initiative order as defined by who has rolled and not.
	 *
	 * @return The set, in order
	 */
	public SortedSet<Fighter> getQueueSortedByRoll() {
		TreeSet<Fighter> out = new TreeSet<Fighter>(new RollComparator());
		out.addAll(this);
		return out;
	}

	private class RollComparator implements Comparator<Fighter> {
		public int compare(Fighter f1, Fighter f2) {
			// Fighters who do not roll come first. Within each group the natural initiative order
			// applies.
			if (f1.isRollInit() && !f2.isRollInit()) return 1;
			else if (!f1.isRollInit() && f2.isRollInit()) return -1;
			else return f1.compareTo(f2);
		}
	}
}
