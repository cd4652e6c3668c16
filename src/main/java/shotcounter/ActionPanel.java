/*
 * Runs the action phase of the shot counter. The combo box lists the fighters on the top shot, the
 * action buttons spend that fighter's shots, and a scrolling grid shows one row per fighter in the
 * queue. An action, drop-guns, Down or Dodge click and setQueue each end in updateGUI. updateGUI
 * re-sorts the queue and rebuilds the combo and every row from scratch. Each row control stores
 * its Fighter under the "fighter" client property, so the inner listeners know which fighter to
 * change. The navigation buttons hand control to MainFrame.switchTo.
 */
package shotcounter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ActionPanel extends JPanel implements ActionListener, ItemListener {
	private MainFrame mainFrame;
	private GridBagLayout layout = new GridBagLayout();
	private GridBagLayout fighterLayout = new GridBagLayout();
	private GridBagLayout topLayout = new GridBagLayout();
	/**
	 * One constraints object serves all three layouts. setConstraints stores its own copy, so each
	 * component gets whatever fields are set at that moment, and any field left set carries over
	 * to the next component.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	
	private JPanel fighterPanel;
	private JButton restartButton;
	private JButton adjustButton;
	private JButton nextSequenceButton;
	private JLabel[] fighterLabels;
	private JLabel[] initLabels;
	private JButton[] downButtons;
	private JButton[] activeDodgeButtons;
	private JTextField[] noteFields;
	
	private DownListener downListener;
	private DodgeListener dodgeListener;
	private NoteListener noteListener;
	
	private JButton standardAction;
	private JButton quickAction;
	private JButton customAction;
	private IntFormattedTextField customActionShots;
	private JButton dropGuns;
	private JComboBox currentCombo;
	
	/**
	 * These are relative horizontal weights. Name is 7, the shot column is 1, the buttons are 0
	 * and the note is 14, so spare row width splits 7:1:14 among name, shot and note.
	 */
	private double NAME_WEIGHT = 7.0;
	private double NOTE_WEIGHT = 14.0;
	
	private FighterQueue queue = new FighterQueue();
	/**
	 * Reloaded from queue.getCurrentShot() on every updateGUI. At 0 the action buttons and the
	 * shot-cost field are disabled.
	 */
	private int currentShot = 0; //0 means nobody is in action
	
	public ActionPanel(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		initGUI();
	}
	
	private void initGUI() {
		setLayout(layout);

		currentCombo = new JComboBox();
		currentCombo.addItemListener(this);
		
		standardAction = new JButton("Standard action");
		standardAction.setMnemonic('a');
		standardAction.addActionListener(this);
		
		quickAction = new JButton("Quick action");
		quickAction.setMnemonic('q');
		quickAction.addActionListener(this);
		
		customAction = new JButton("Action: ");
		customAction.setMnemonic('o');
		customAction.addActionListener(this);
		
		customActionShots = new IntFormattedTextField();
		
		dropGuns = new JButton("Drop Guns");
		dropGuns.setMnemonic('g');
		dropGuns.addActionListener(this);
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(topLayout);
		
		//Add the drop down
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridheight = 1;
		// REMAINDER makes the combo fill the whole first row, so the action buttons start a new
		// row beneath it.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0,3,0,3);
		topLayout.setConstraints(currentCombo, constraints);
		topPanel.add(currentCombo);
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;

		//Add the action buttons
		topLayout.setConstraints(standardAction, constraints);
		topPanel.add(standardAction);
		topLayout.setConstraints(quickAction, constraints);
		topPanel.add(quickAction);
		topLayout.setConstraints(customAction, constraints);
		topPanel.add(customAction);
		// The shot-cost field spans two columns and is the only top control with weight, so it
		// absorbs any extra width.
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		topLayout.setConstraints(customActionShots, constraints);
		topPanel.add(customActionShots);
		constraints.weightx = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		topLayout.setConstraints(dropGuns, constraints);
		topPanel.add(dropGuns);
		
		//Add everything to the layout
		constraints.weightx = 1.0;
		layout.setConstraints(topPanel, constraints);
		add(topPanel);
		
		// The scroll pane is the only outer component with vertical weight, so it takes all spare
		// height.
		constraints.weighty = 3.0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		fighterPanel = new JPanel();
		fighterPanel.setLayout(fighterLayout);
		JScrollPane scrollPane = new JScrollPane(fighterPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		layout.setConstraints(scrollPane, constraints);
		add(scrollPane);
		constraints.gridwidth = 1;
		
		
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		JPanel bottomPanel = new JPanel();
		GridBagLayout bottomLayout = new GridBagLayout();
		bottomPanel.setLayout(bottomLayout);
		
		// With fill NONE and weightx 1.0 on all five cells, the spare width splits evenly. The
		// three buttons then sit centred between the two blank cells.
		JLabel blankLabel = new JLabel(); //For layout consistency
		bottomLayout.setConstraints(blankLabel, constraints);
		
		restartButton = new JButton("Restart");
		restartButton.setMnemonic('r');
		restartButton.addActionListener(this);
		bottomLayout.setConstraints(restartButton, constraints);
		
		nextSequenceButton = new JButton("Next sequence");
		nextSequenceButton.setMnemonic('n');
		nextSequenceButton.addActionListener(this);
		bottomLayout.setConstraints(nextSequenceButton, constraints);
		
		adjustButton = new JButton("Adjust");
		adjustButton.setMnemonic('d');
		adjustButton.addActionListener(this);
		bottomLayout.setConstraints(adjustButton, constraints);
		
		JLabel blankLabel2 = new JLabel(); //For layout consistency
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		bottomLayout.setConstraints(blankLabel2, constraints);
		
		bottomPanel.add(blankLabel);
		bottomPanel.add(restartButton);
		bottomPanel.add(nextSequenceButton);
		bottomPanel.add(adjustButton);
		bottomPanel.add(blankLabel2);
		bottomLayout.setConstraints(bottomPanel, constraints);
		add(bottomPanel);
		
		// The listeners must exist before updateGUI, because makeFighterRow attaches them to every
		// row it builds.
		downListener = new DownListener();
		dodgeListener = new DodgeListener();
		noteListener = new NoteListener();
		updateGUI();
	}

	private void updateGUI() {
		// A TreeSet fixes each element's position when it is inserted, and actions change shots in
		// place. Re-inserting restores the shot order before the first fighter is read as the
		// current shot.
		queue.sort();
		fighterPanel.removeAll();
		currentCombo.removeAllItems();
		// This is null when the top shot is 0 and empty when the queue is empty. Either way the
		// combo stays empty.
		SortedSet<Fighter> nextBatch = queue.getNextBatch();
		if (nextBatch != null) {
			for (Fighter f:nextBatch) currentCombo.addItem(f);
		}
		currentShot = queue.getCurrentShot();
		
		// Clears any cost typed for the previous action.
		customActionShots.setValue(null);
		if (currentShot == 0) {
			standardAction.setEnabled(false);
			quickAction.setEnabled(false);
			customAction.setEnabled(false);
			customActionShots.setEnabled(false);
		}
		else {
			standardAction.setEnabled(true);
			quickAction.setEnabled(true);
			customAction.setEnabled(true);
			customActionShots.setEnabled(true);
		}
		// The combo has just been refilled, so the drop-guns state must follow its new selection.
		updateFighterSpecificButtons();
		
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = NAME_WEIGHT;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The arrays are rebuilt on each pass and indexed by sorted position. When the queue is
		// empty they are left as they were.
		int rows = queue.size();
		if (rows > 0) {
		fighterLabels = new JLabel[rows];
		initLabels = new JLabel[rows];
		downButtons = new JButton[rows];
		activeDodgeButtons = new JButton[rows];
		noteFields = new JTextField[rows];
		int i = 0;
			for (Fighter f:queue) {
				makeFighterRow(i, f);
				i++;
			}
		}
		
		//Extra filler blank
		constraints.weighty = 1.0;
		JLabel spacer = new JLabel();
		fighterLayout.setConstraints(spacer, constraints);
		fighterPanel.add(spacer);
		
		// Components were removed and added, so validate forces a new layout and repaint shows it.
		validate();
		repaint();
	}

	public void updateFighterSpecificButtons() {
		Fighter f = (Fighter)currentCombo.getSelectedItem();
		// Disabled when nothing is selected, as when no one is in action, or when the selected
		// fighter is already off fast draw.
		if (f != null && f.isOnFastDraw()) dropGuns.setEnabled(true);
		else dropGuns.setEnabled(false);
	}
	
	private void makeFighterRow(int i, Fighter f) {
		constraints.gridwidth = 1;
		constraints.weightx = NAME_WEIGHT;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		fighterLabels[i] = new JLabel(f.getDisplayName());
		// Unnumbered fighters are red, or light red once at or below shot 0. Numbered fighters are
		// grey at or below 0 and keep the default colour otherwise.
		if (f.getNumber() == null) {
			if (f.getCurrentShot() <= 0) fighterLabels[i].setForeground(new Color(1.0f,0.5f,0.5f));
			else fighterLabels[i].setForeground(Color.RED);
		}
		else if (f.getCurrentShot() <= 0) {
			fighterLabels[i].setForeground(new Color(0.5f,0.5f,0.5f));
		}
		
		fighterLayout.setConstraints(fighterLabels[i], constraints);
		fighterPanel.add(fighterLabels[i]);
		
		constraints.weightx = 1.0;
		// At shot 0 this is minus the delay. For example, delay 3 shows "-3", while delay 0 gives
		// 0 and a blank cell.
		int shot = f.getDisplayShot();
		initLabels[i] = new JLabel(shot == 0 ? "" : ""+shot);
		fighterLayout.setConstraints(initLabels[i], constraints);
		fighterPanel.add(initLabels[i]);
		
		constraints.weightx = 0.0;
		downButtons[i] = new JButton("Down");
		downButtons[i].addActionListener(downListener);
		downButtons[i].putClientProperty("fighter", f);
		fighterLayout.setConstraints(downButtons[i], constraints);
		fighterPanel.add(downButtons[i]);
		
		activeDodgeButtons[i] = new JButton("Dodge");
		activeDodgeButtons[i].addActionListener(dodgeListener);
		activeDodgeButtons[i].putClientProperty("fighter", f);
		// A fighter at shot 0 or below is out of action and cannot dodge.
		if (f.getCurrentShot() <= 0) activeDodgeButtons[i].setEnabled(false);
		fighterLayout.setConstraints(activeDodgeButtons[i], constraints);
		fighterPanel.add(activeDodgeButtons[i]);
		
		// The note field ends the row, so the next fighter starts a new grid row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = NOTE_WEIGHT;
		noteFields[i] = new JTextField(f.getNote());
		noteFields[i].setToolTipText(f.getNote());
		// Caret events fire on each keystroke and caret move, so the note is saved as it is typed
		// without a rebuild.
		noteFields[i].addCaretListener(noteListener);
		noteFields[i].putClientProperty("fighter", f);
		fighterLayout.setConstraints(noteFields[i], constraints);
		fighterPanel.add(noteFields[i]);
	}

	public void setQueue(FighterQueue queue) {
		// The panel now works on the same queue object that MainFrame hands it, not a copy.
		this.queue = queue;
		updateGUI();
	}

	public void itemStateChanged(ItemEvent e) {
		// Changing the selection also fires a DESELECTED event for the old item. Only SELECTED
		// refreshes, once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateFighterSpecificButtons();
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == restartButton) doRestart();
		else if (src == adjustButton) doAdjust();
		else if (src == nextSequenceButton) doNextSequence();
		else if (src == standardAction) doAction(3);
		else if (src == quickAction) doAction(1);
		else if (src == customAction) doCustomAction();
		else if (src == dropGuns) doDropGuns();
	}

	private void doRestart() {
		mainFrame.switchTo(MainFrame.Page.START);
	}
	
	private void doAdjust() {
		mainFrame.switchTo(MainFrame.Page.ADJUST);
	}
	
	private void doNextSequence() {
		mainFrame.switchTo(MainFrame.Page.INIT);
	}
	
	/**
	 * Standard costs 3 and quick costs 1. Shot 5 with a standard action leaves 2. A cost of 5 from
	 * shot 2 leaves shot 0 with delay 3. The buttons are enabled only when the top shot is above
	 * 0, which means the combo holds that batch.
	 */
	private void doAction(int shotCost) {
		Fighter f = (Fighter)currentCombo.getSelectedItem();
		f.reduceInit(shotCost);
		updateGUI();
	}
	
	private void doDropGuns() {
		Fighter f = (Fighter)currentCombo.getSelectedItem();
		// Spends the fighter's fast-draw level in shots, and only the first time, while the
		// fighter is still on guns.
		f.comeOffFastDraw();
		updateGUI();
	}
	
	private void doCustomAction() {
		Object val = customActionShots.getValue();
		// The formatter yields null for empty text, so an empty field is reported instead of
		// applying a cost.
		if (val == null) {
			doError("You haven't specified a shot cost!");
		}
		else {
			doAction((Integer) val);
		}
	}
	
	private void doError(String message) {
		JOptionPane.showMessageDialog(this, message, "Action error", JOptionPane.ERROR_MESSAGE);
	}

	//============================================================
	//INTERIOR LISTENER CLASSES
	//============================================================
	
	private class DownListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JComponent src = (JComponent)e.getSource();
			Fighter f = (Fighter)src.getClientProperty("fighter");
			// TreeSet.remove finds the fighter through compareTo, which depends on the tree order
			// matching current shots. updateGUI re-sorts after each shot change made here, which
			// keeps that true.
			queue.remove(f);
			updateGUI();
		}
	}
	
	private class DodgeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JComponent src = (JComponent)e.getSource();
			Fighter f = (Fighter)src.getClientProperty("fighter");
			// A dodge costs one shot, and passing false leaves the fast-draw state unchanged.
			f.takeQuickAction(false);
			updateGUI();
		}
	}
	
	private class NoteListener implements CaretListener {
		public void caretUpdate(CaretEvent e) {
			JTextField src = (JTextField)e.getSource();
			Fighter f = (Fighter)src.getClientProperty("fighter");
			f.setNote(src.getText());
			src.setToolTipText(src.getText());
		}		
	}
}
