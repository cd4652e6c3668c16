package shotcounter;

/**
 * One combatant. Natural order is initiative order, highest shot first.
 */
public class Fighter implements Comparable<Fighter> {
	// The fighter's name
	private String name;

	// The base speed
	private int speed;

	// 0 means dead or down
	private int currentShot = 0;

	// Whether they roll for initiative
	private boolean rollInit;

	// Group number, if appropriate
	private Integer number;

	// If down, how "negative" they are, for balancing purposes
	private int delay = 0;

	// Free-text note
	private String note = null;
	
	//Whether they attack first (best of two rolls taken for initiative)
	private boolean meFirst;
	
	//If positive, indicates level of fast draw schticks (0 means none)
	private int fastDraw = 0;
	
	//Whether they are still on fast draw
	private boolean onGuns = true;
	
	// A straightforward constructor
	public Fighter(String name, int speed, boolean rollInit, boolean meFirst, int fastDraw, Integer number) {
		super();
		this.name = name;
		this.speed = speed;
		this.rollInit = rollInit;
		this.number = number;
		this.meFirst = meFirst;
		this.fastDraw = fastDraw;
		note = null;
	}

	//Basic constructor, no number
	public Fighter(String name, int speed, boolean rollInit, boolean meFirst, int fastDraw) {
		this(name, speed, rollInit, meFirst, fastDraw, null);
	}
	
	public String getName() {
		return name;
	}

	public int getSpeed() {
		return speed;
	}

	public int getCurrentShot() {
		return currentShot;
	}

	public boolean isRollInit() {
		return rollInit;
	}

	public Integer getNumber() {
		return number;
	}

	public int getDelay() {
		return delay;
	}

	public String getNote() {
		return note;
	}

	public boolean isMeFirst() {
		return meFirst;
	}
	public int getFastDraw() {
		return fastDraw;
	}
	public boolean isOnFastDraw() {
		return onGuns;
	}
	
	/* Returns either the name or, if the number isn't
	 * null, name (number).
	 */
	public String getDisplayName() {
		if (number == null)
			return getName();
		else
			return getName() + " (" + number + ")";
	}

	// Returns the delay if on zero, otherwise the current shot
	public int getDisplayShot() {
		// Delay 2 on shot 0 returns -2.
		if (currentShot == 0)
			return -delay;
		else
			return currentShot;
	}
	
	/**
	 * Has a leading and a trailing space. For example, meFirst with fast draw 2 gives " MF FD2 ".
	 */
	public String makeSchtickList() {
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		if (meFirst) sb.append("MF ");
		if (fastDraw > 0) {
			sb.append("FD");
			sb.append(fastDraw);
			sb.append(" ");
		}
		return sb.toString();
	}
	
	// Mutation methods

	public void setSpeed(int newSpeed) {
		this.speed = newSpeed;
	}

	public void setDelay(int newDelay) {
		delay = newDelay;
	}

	// For an initiative aready rolled
	public void setInit(int rolledInit) {
		this.currentShot = rolledInit;
	}

	public void setNote(String newNote) {
		note = newNote;
	}

	// Spend shots on an action; costs above 3 carry over as delay
	public void reduceInit(int x) {
		// Shot 5, cost 8: the shot goes to -3, the delay becomes 3 and the shot becomes 0. Shot 2,
		// cost 3: the shot becomes 0 and the delay becomes 0.
		currentShot -= x;
		if (currentShot <= 0) {
			if (x > 3) delay = -currentShot;
			else delay = 0;
			currentShot = 0;
		}
	}
	
	public void takeStandardAction() {
		reduceInit(3);
		onGuns = false;
	}
	
	public void takeQuickAction(boolean shouldComeOffFastDraw) {
		reduceInit(1);
		if (shouldComeOffFastDraw) onGuns = false;
	}
	
	public void comeOffFastDraw() {
		if (onGuns) {
			onGuns = false;
			// Leaving guns pays back the fast draw level that rollInit added. With FD2 at shot 10,
			// the shot drops to 8.
			reduceInit(fastDraw);
		}
	}

	/* Sets the initiative. This means
	 *
	 * roll = speed + d6 + fast draw level.
	 *
	 * Does not apply any delay.
	 */
	public void rollInit() {
		if (rollInit) {
			// Speed 8, roll 4 and fast draw 2 give shot 14.
			currentShot = speed + (int) Math.ceil(Math.random() * 6.0);
			if (meFirst) {
				//Take two rolls, max
				currentShot = Math.max(currentShot, speed + (int) Math.ceil(Math.random() * 6.0));
			}
			currentShot += fastDraw;
		}
		else currentShot = 0;
		// Each new roll puts fast draw fighters back on guns.
		if (fastDraw > 0) onGuns = true;
		else onGuns = false;
	}

	/* Apply any delay. */
	public void applyDelay() {
		// Shot 2 with delay 5 gives -3, so the delay becomes 3 and the shot 0. Shot 10 with delay
		// 3 gives 7 and uses the delay up.
		currentShot -= delay;
		if (currentShot < 0) {
			delay = -currentShot;
			currentShot = 0;
		}
		else delay = 0;
	}
	
	// Orders by shot, then speed, then name and number.
	public int compareTo(Fighter f) {
		// Descending by shot, then by speed. At equal shot and speed, unnumbered fighters come
		// before numbered ones, then names sort ascending, then numbers. A TreeSet keeps only one
		// of two fighters that compare as 0.
		int out = (f.getCurrentShot() - currentShot);
		if (out == 0) out = (f.getSpeed() - speed);
		if (out == 0) {
			if (number == null && f.getNumber() != null) out = -1;
			else if (number != null && f.getNumber() == null) out = 1;
			else {
				out = name.compareTo(f.getName());
				if (number != null && out == 0) out = number - f.getNumber();
			}
		}
		return out;
	}
	
	public String toString() {
		return getDisplayName();
	}
}
