package shotcounter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** This class lets the user enter the initial roll for each fighter. */
public class RollInitPanel extends JPanel implements ActionListener {

	private MainFrame mainFrame;
	
	public static final int START = 0; //entering initiative from scratch
	public static final int ADJUST = 1; //adjusting initiative during a fight
	/**
	 * START also pre-fills and locks initiative fields and enables "Roll again". ADJUST always
	 * shows the current shot and disables re-rolling.
	 */
	private int mode = START; //will determine if you can roll again
	
	/**
	 * Starts empty, so the first updateGUI from the constructor builds only the header row and
	 * leaves the row arrays null.
	 */
	private FighterQueue queue = new FighterQueue(); //fighters whose init's you'll enter
	private JLabel[] fighterLabels;
	private GridBagLayout innerLayout;
	private IntFormattedTextField[] initFields;
	private IntFormattedTextField[] delayFields;
	private IntFormattedTextField[] speedFields;
	private JLabel[] schtickLabels;
	
	private GridBagLayout layout = new GridBagLayout();
	/**
	 * One constraints object is shared by every component. Each setConstraints call takes the
	 * settings as they stand at that moment, so the order of the assignments between calls
	 * matters.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	
	private JPanel contentPanel;
	private JButton restartButton;
	private JButton fightButton;
	private JButton rollAgainButton; 
	
	public RollInitPanel(MainFrame newMainFrame) {
		mainFrame = newMainFrame;
		initGUI();
	}
	
	/** Set the panel to start mode, or adjustment mode. 
	 * 
	 * @param newMode One of the fields of this class. 
	 */
	private void setMode(int newMode) {
		mode = newMode;
		if (mode == START) {
			fightButton.setText("Fight!");
			fightButton.setMnemonic('f');
			rollAgainButton.setEnabled(true);
		}
		else {
			fightButton.setText("Return");
			fightButton.setMnemonic('t');
			rollAgainButton.setEnabled(false);
		}
	}
	
	/** Put the GUI components in place. */
	private void initGUI() {
		setLayout(layout);
		
		// Panel containing initiative fields 
		contentPanel = new JPanel();
		JScrollPane scrollPane = 
			new JScrollPane(contentPanel, 
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		innerLayout = new GridBagLayout();
		contentPanel.setLayout(innerLayout);
		constraints.insets = new Insets(0, 2, 0, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		layout.setConstraints(scrollPane, constraints);
		add(scrollPane);
		
		// Blank label to even out buttons
		JLabel blankLabel = new JLabel();
		// The blank labels on both sides take all extra width, while the buttons have weightx 0.
		// This keeps the buttons centred.
		constraints.weighty = 0.0;
		constraints.gridwidth = 1;
		layout.setConstraints(blankLabel, constraints);
		
		// Go back to the start screen
		restartButton = new JButton("Restart");
		restartButton.setMnemonic('r');
		restartButton.addActionListener(this);
		constraints.weightx = 0.0;
		layout.setConstraints(restartButton, constraints);
		
		// Roll initiative again
		rollAgainButton = new JButton("Roll again");
		rollAgainButton.setMnemonic('a');
		rollAgainButton.addActionListener(this);
		layout.setConstraints(rollAgainButton, constraints);
		
		// Start the fight!
		fightButton = new JButton("Fight!");
		fightButton.setMnemonic('f');
		fightButton.addActionListener(this);
		layout.setConstraints(fightButton, constraints);
		
		// Blank label to even up buttons
		JLabel blankLabel2 = new JLabel();
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(blankLabel2, constraints);
		
		add(blankLabel);
		add(restartButton);
		add(rollAgainButton);
		add(fightButton);
		add(blankLabel2);
		
		updateGUI();
	}
	
	/** Fill in the GUI's inner panel with initiative field, based on
	 * the contents of <code>queue</code>. */
	private void updateGUI() {
		// The panel is rebuilt from scratch every time. Row i always belongs to the i-th fighter
		// of getQueueSortedByRoll().
		contentPanel.removeAll();
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 7.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		JLabel fighterLabel = new JLabel("Fighter");
		innerLayout.setConstraints(fighterLabel, constraints);
		contentPanel.add(fighterLabel);
		constraints.weightx = 1.0;
		JLabel initLabel = new JLabel("Init.");
		innerLayout.setConstraints(initLabel, constraints);
		contentPanel.add(initLabel);
		JLabel delayLabel = new JLabel("Delay");
		innerLayout.setConstraints(delayLabel, constraints);
		contentPanel.add(delayLabel);
		JLabel speedLabel = new JLabel("Speed");
		innerLayout.setConstraints(speedLabel, constraints);
		contentPanel.add(speedLabel);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel schtickLabel = new JLabel("Schticks");
		innerLayout.setConstraints(schtickLabel, constraints);
		contentPanel.add(schtickLabel);
		int rows = queue.size();
		if (rows > 0) {
			fighterLabels = new JLabel[rows];
			initFields = new IntFormattedTextField[rows];
			speedFields = new IntFormattedTextField[rows];
			delayFields = new IntFormattedTextField[rows];
			schtickLabels = new JLabel[rows];
			int i = 0;
			// doRollAgain and doFight walk this same sorted order again to match fields to
			// fighters. The order must not change between building the rows and reading them.
			for (Fighter f : queue.getQueueSortedByRoll()) {				
				makeFighterRow(i, f);
				i ++;
			}
		}
		// Weighty 1 on this trailing label soaks up spare height, so the rows stay at the top.
		constraints.weighty = 1.0; //push fields to top
		JLabel blankLabel = new JLabel();
		innerLayout.setConstraints(blankLabel, constraints);
		contentPanel.add(blankLabel);
		validate();
	}
	
	/** Create the fields for the fighter at index <code>i</code>. */
	private void makeFighterRow(int i, Fighter f) {
		// Fighter name
		constraints.gridwidth = 1;
		constraints.weightx = 7.0;
		fighterLabels[i] = new JLabel(f.getDisplayName());
		if (f.getNumber() == null)
			fighterLabels[i].setForeground(Color.RED);
		innerLayout.setConstraints(fighterLabels[i], constraints);
		contentPanel.add(fighterLabels[i]);
		
		// Initiative field
		constraints.weightx = 1.0;
		initFields[i] = new IntFormattedTextField();
		if (mode == START) {
			// A shot of 0 counts as "not entered" and leaves the field empty. doFight then refuses
			// to start until the user fills it.
			if (f.getCurrentShot() != 0) { //initiative already entered
				initFields[i].setValue(f.getCurrentShot());
			}
			// For these fighters the value comes from queue.rollInit(), so the user cannot edit
			// it.
			if (f.isRollInit()) { //for people who have to roll initiative
				initFields[i].setEditable(false);
			}
		}
		else { 
			// Adjust mode shows the shot even when it is 0.
			initFields[i].setValue(f.getCurrentShot());
		}
		innerLayout.setConstraints(initFields[i], constraints);
		contentPanel.add(initFields[i]);
		
		// Delay field
		delayFields[i] = new IntFormattedTextField();
		// Delay is shown negated, for example a delay of 3 appears as -3. doFight negates it back.
		delayFields[i].setValue(-f.getDelay());
		innerLayout.setConstraints(delayFields[i], constraints);
		contentPanel.add(delayFields[i]);
		
		// Speed field
		speedFields[i] = new IntFormattedTextField();
		speedFields[i].setValue(f.getSpeed());
		innerLayout.setConstraints(speedFields[i], constraints);
		contentPanel.add(speedFields[i]);
		
		// Remaining schticks label
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		schtickLabels[i] = new JLabel(f.makeSchtickList());
		innerLayout.setConstraints(schtickLabels[i], constraints);
		contentPanel.add(schtickLabels[i]);

	}
	
	/** Replace the contents of this panel's queue, and update the GUI
	 * with the new queue. Lets the user enter new initiative rolls. 
	 * 
	 * @param newQueue The queue that will replace <code>queue</code>. 
	 */	
	public void updateQueue(FighterQueue newQueue) {
		queue = newQueue;
		// Rolled before updateGUI, so the new rows show the rolled values.
		queue.rollInit();
		setMode(START);
		updateGUI();
	}
	
	/** Replace the contents of this panel's queue, and set it to
	 * "adjustment" mode, so the user can adjust speed and schticks
	 * during a running fight. 
	 * 
	 * @param newQueue The queue that will replace <code>queue</code>. 
	 */
	public void adjustFighters(FighterQueue newQueue) {
		queue = newQueue;
		// No rollInit here, so the current shots of the running fight are kept.
		setMode(ADJUST);		
		updateGUI();		
	}

	/** Respond to button-presses. */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == restartButton) doRestart();
		else if (src == fightButton) doFight();
		else if (src == rollAgainButton) doRollAgain();
	}
	
	/** Re-roll initiative values for the whole queue. */
	private void doRollAgain() {
		int i = 0;
		// Speeds are read before rollInit, while the queue order still matches the displayed rows.
		for (Fighter f : queue.getQueueSortedByRoll()) {	
			Object obj = speedFields[i].getValue();
			// A blank speed field leaves the speed as it was.
			if (obj != null) f.setSpeed((Integer) obj);
			i ++;
		}
		queue.rollInit();
		updateGUI();
	}
	
	/** Go back to initial screen. */
	private void doRestart() {
		mainFrame.switchTo(MainFrame.Page.START);
	}
	
	/** Save the fields' contents, and go into the fight screen.  If
	 * there are any empty initiative fields, complain. */
	private void doFight() {
		// Check for problems
		for (int i = 0; i < initFields.length; i ++) {
			// Only initiative fields are checked here. A blank delay or speed is allowed.
			if (initFields[i].getValue() == null) {
				doError("Some initiative values are missing");
				return;
			}
		}
		
		// We're still here -- get ready to go into the fight screen
		setVisible(false);
		int i = 0;
		for (Fighter f : queue.getQueueSortedByRoll()) {	
			Object obj = initFields[i].getValue();
			f.setInit((Integer) obj);
			obj = delayFields[i].getValue();
			// Undoes the negation used for display. A blank delay field means no delay.
			f.setDelay(obj == null ? 0 : -((Integer) obj));
			obj = speedFields[i].getValue();
			if (obj != null) f.setSpeed((Integer) obj);
			// Called after init and delay are set, so the delay acts on the value just entered.
			f.applyDelay();
			i ++;
		} 
		mainFrame.switchTo(MainFrame.Page.ACTION);
	}
	
	/** Popup alerting user to an error. */
	private void doError(String message) {
		JOptionPane.showMessageDialog(this, message, "Error in initiative",
				JOptionPane.ERROR_MESSAGE);
	}
}
