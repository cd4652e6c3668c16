/*
 * Runs the top-level window, which swaps three panels in a CardLayout and holds the FighterQueue
 * they share. Panels call switchTo to move between pages, and the queue arrives through setQueue.
 * switchTo passes it to rollInitFrame for INIT and ADJUST and to actionFrame for ACTION. ADJUST
 * has no card of its own and reuses the INIT card after the panel is told to adjust. main builds
 * the frame on the Swing event thread.
 */
package shotcounter;

import java.awt.CardLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MainFrame extends JFrame {

	//Card layout panel titles
	private static final String START_TITLE = "set up combatants";
	private static final String INIT_TITLE = "start of sequence";
	private static final String ADJUST_TITLE = "adjust combatants";
	private static final String ACTION_TITLE = "action!";
	
	//Sub-frames
	private SetUpPanel setUpFrame;
	private RollInitPanel rollInitFrame;
	private ActionPanel actionFrame;

	//Layout
	private CardLayout layout;

	//Shared variables
	private FighterQueue queue;
	
	public enum Page { START, INIT, ADJUST, ACTION };

	public MainFrame() {
		super();
		setSize(500,450);
		setTitle("Marlow's shot counter");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		initGUI();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
	}

	//============================================================
	//PRIVATE METHOD
	//============================================================
	
	private void initGUI() {
		setUpFrame = new SetUpPanel(this);
		rollInitFrame = new RollInitPanel(this);
		actionFrame = new ActionPanel(this);
		
		layout = new CardLayout();
		this.getContentPane().setLayout(layout);
		getContentPane().add(setUpFrame, "START");
		getContentPane().add(rollInitFrame, "INIT");
		getContentPane().add(actionFrame, "ACTION");
		
		invalidate();
		// START is shown first, before any queue has been set.
		switchTo(Page.START);
	}
	
	//============================================================
	//PUBLIC METHODS
	//============================================================
	
	public void setQueue(FighterQueue queue) {
		this.queue = queue;
	}
	
	/**
	 * The queue is null until setQueue is called. ActionPanel.updateGUI sorts it straight away, so
	 * ACTION needs setQueue called first.
	 */
	public void switchTo(Page val) {
		switch (val) {
		case START:
			changeTitle(START_TITLE);
			layout.show(this.getContentPane(), "START");
			setUpFrame.rotateQuip();
			break;
		case INIT:
			rollInitFrame.updateQueue(queue);
			changeTitle(INIT_TITLE);
			layout.show(this.getContentPane(), "INIT");
			break;
		case ADJUST:
			changeTitle(ADJUST_TITLE);
			rollInitFrame.adjustFighters(queue);
			layout.show(this.getContentPane(), "INIT");
			break;
		case ACTION:
			changeTitle(ACTION_TITLE);
			actionFrame.setQueue(queue);
			layout.show(this.getContentPane(), "ACTION");
			break;
		}
	}
	
	private void changeTitle(String suffix) {
		setTitle("Marlow's Shot Counter -- " + suffix);
	}
}
