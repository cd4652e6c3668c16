package shotcounter;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** This class displays a form that collects information about the 
 * fighters who are taking part in this fight. */
public class SetUpPanel extends JPanel implements ActionListener {

	/**
	 * Number of rows shown before "More rows" is pressed.
	 */
	private static int DEFAULT_FIGHTER_ROWS = 10;
	private static int EXPAND_ROWS = 5;
	
	/**
	 * Must always equal the size of each field list. doFight reads this many rows by index.
	 */
	private int fighterRows = DEFAULT_FIGHTER_ROWS;
	private List<JTextField> nameFields;
	private List<JFormattedTextField> speedFields;
	private List<JFormattedTextField> numberFields;
	private List<JCheckBox> rollInitBoxes;
	private List<JCheckBox> meFirstBoxes;
	private List<JFormattedTextField> fastDrawFields;
	
	private GridBagLayout layout = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();

	private JPanel contentPanel;
	private JButton clearButton;
	private JButton fightButton;
	private JButton moreButton;
	private JLabel quipLabel;
	private MainFrame mainFrame;
	
	private List<String> quips;
	
	/** Initialize the panel and get ready to show it. */
	public SetUpPanel(MainFrame newMainFrame) {
		mainFrame = newMainFrame;
		initGUI();
	}

	/** Put the components of the GUI in place. */
	private void initGUI() {
		GridBagLayout topLayout = new GridBagLayout();
		setLayout(topLayout);
		
		// Quip
		quipLabel = new JLabel("Quip");
		constraints.insets = new Insets(0, 2, 0, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 7.0;
		constraints.weighty = 0.0;
		constraints.gridheight = 1;
		topLayout.setConstraints(quipLabel, constraints);
		add(quipLabel);
		
		// Panel containing fighter fields
		contentPanel = new JPanel();
		contentPanel.setLayout(layout);
		JScrollPane scrollPane = 
			new JScrollPane(contentPanel, 
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// Column labels
		constraints.gridwidth = 1;
		JLabel nameLabel = new JLabel("Name");
		layout.setConstraints(nameLabel, constraints);
		contentPanel.add(nameLabel);
		constraints.weightx = 1.0;
		JLabel speedLabel = new JLabel("Speed");
		layout.setConstraints(speedLabel, constraints);
		contentPanel.add(speedLabel);
		JLabel fastDrawLabel = new JLabel("Fast Draw");
		layout.setConstraints(fastDrawLabel, constraints);
		contentPanel.add(fastDrawLabel);
		JLabel meFirstLabel = new JLabel("Me First?");
		layout.setConstraints(meFirstLabel, constraints);
		contentPanel.add(meFirstLabel);
		JLabel numberLabel = new JLabel("Number");
		layout.setConstraints(numberLabel, constraints);
		contentPanel.add(numberLabel);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.0;
		JLabel rollInitLabel = new JLabel("Roll init.");
		layout.setConstraints(rollInitLabel, constraints);
		contentPanel.add(rollInitLabel);
		
		// The scroll pane alone gets weighty 1, so it takes the spare height between the quip and
		// the buttons.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		topLayout.setConstraints(scrollPane, constraints);
		add(scrollPane);
		
		// Create fields
		nameFields = new ArrayList<JTextField>();
		speedFields = new ArrayList<JFormattedTextField>();
		numberFields = new ArrayList<JFormattedTextField>();
		rollInitBoxes = new ArrayList<JCheckBox>();
		meFirstBoxes = new ArrayList<JCheckBox>();
		fastDrawFields = new ArrayList<JFormattedTextField>();		
		for (int i = 0; i < DEFAULT_FIGHTER_ROWS; i ++) {
			makeFighterRow();
		}
		
		// Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		clearButton = new JButton("Clear");
		clearButton.setMnemonic('c');
		clearButton.addActionListener(this);
		buttonPanel.add(clearButton);
		moreButton = new JButton("More rows");
		moreButton.setMnemonic('m');
		moreButton.addActionListener(this);
		buttonPanel.add(moreButton);
		fightButton = new JButton("Fight!");
		fightButton.setMnemonic('f');
		fightButton.addActionListener(this);
		buttonPanel.add(fightButton);		
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		// NONE keeps the button panel at its preferred size instead of stretching it.
		constraints.fill = GridBagConstraints.NONE;
		topLayout.setConstraints(buttonPanel, constraints);
		add(buttonPanel);
		
		// Quips
		initQuips();
		rotateQuip();
	}
	
	/** Get ready to display random witticisms. */
	private void initQuips() {
		try{
			// If the resource is missing, the stream is null and the reader construction throws.
			// quips is then left null, and rotateQuip checks for that.
			InputStream in = 
				SetUpPanel.class.getClassLoader().getResourceAsStream("shotcounter/quips.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			quips = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) 
				quips.add(line);
			reader.close();
		}
		catch (Exception ex) {
			System.err.println("Error finding quips!");
			ex.printStackTrace();
		}
	}
	
	/** Change the quip to a randomly selected one. */
	public void rotateQuip() {
		// Math.random() is in [0, 1), so the index is always below size. For example, with 4
		// quips, 0.99 gives index 3.
		if (quips != null && quips.size() > 0) 
			quipLabel.setText(quips.get((int) (Math.random() * quips.size())));
	}
	
	/** Create GUI fields for a fighter. */
	private void makeFighterRow() {
		constraints.gridwidth = 1;
		// The name column gets weight 7 against 1 for the others, so it takes seven times as much
		// of the extra width.
		constraints.weightx = 7.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		JTextField jtf = new JTextField();
		layout.setConstraints(jtf, constraints);
		contentPanel.add(jtf);
		nameFields.add(jtf);
		constraints.weightx = 1.0;
		IntFormattedTextField iftf = new IntFormattedTextField();
		layout.setConstraints(iftf, constraints);
		contentPanel.add(iftf);
		speedFields.add(iftf);
		iftf = new IntFormattedTextField();
		layout.setConstraints(iftf, constraints);
		contentPanel.add(iftf);		
		fastDrawFields.add(iftf);
		constraints.weightx = 0.0;
		JCheckBox jcb = new JCheckBox();
		layout.setConstraints(jcb, constraints);
		contentPanel.add(jcb);
		meFirstBoxes.add(jcb);
		constraints.weightx = 1.0;
		iftf = new IntFormattedTextField();
		layout.setConstraints(iftf, constraints);
		contentPanel.add(iftf);		
		numberFields.add(iftf);
		// REMAINDER ends the grid row after the roll-init box.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		jcb = new JCheckBox();
		layout.setConstraints(jcb, constraints);
		contentPanel.add(jcb);
		rollInitBoxes.add(jcb);		
	}
	
	/** Respond to button presses. */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == clearButton) doClear();
		else if (src == fightButton) doFight();
		else if (src == moreButton) doMore();
	}
	
	/** Erase the contents of all the fighter fields. */
	private void doClear() {
		for (JTextField f: nameFields) f.setText("");
		for (JFormattedTextField f: speedFields) f.setValue(null);
		for (JFormattedTextField f: fastDrawFields) f.setValue(null);
		for (JFormattedTextField f: numberFields) f.setValue(null);
		for (JCheckBox b: meFirstBoxes) b.setSelected(false);
		for (JCheckBox b: rollInitBoxes) b.setSelected(false);
		repaint();
	}
	
	/** Add a few rows to the display */
	private void doMore() {
		// Kept in step with the lists that makeFighterRow grows.
		fighterRows += EXPAND_ROWS;
		for (int ii = 0; ii < EXPAND_ROWS; ii ++) 
			makeFighterRow();		
		// Needed so the newly added rows are laid out and shown.
		validate();
	}
	
	/** Take the contents of the fighter fields, and generate the fighters. */
	private void doFight() {
		FighterQueue queue = new FighterQueue();
		for (int i = 0; i < fighterRows; i ++) {
			Fighter[] f = makeFighter(i);
			if (f != null)
				for (Fighter f2 : f) 
					queue.add(f2);
		}
		// Counts fighters, not rows. One row with Number 3 adds three fighters and passes.
		if (queue.size() == 0) 
			doError("No-one is fighting!");
		else if (queue.size() == 1) 
			doError("It's no fun to fight by yourself!");
		else doNext(queue);
	}

	/** Create a fighter using the information at index <code>i
	 * </code>. 
	 * 
	 * @param i The index in the arrays of fields. 
	 * @return An array of fighters corresponding to the values, or 
	 * <code>null</code> if the fighter's name was not entered. If the 
	 * number of duplicates was not specified, one fighter is returned
	 * with a null number. Otherwise an array is returned, with each
	 * fighter's number set appropriately. 
	 */
	private Fighter[] makeFighter(int i) {
		String name = nameFields.get(i).getText();
		Object speed = speedFields.get(i).getValue();
		Object number = numberFields.get(i).getValue();
		boolean meFirst = meFirstBoxes.get(i).isSelected();
		boolean rollInit = rollInitBoxes.get(i).isSelected();
		Object fastDraw = fastDrawFields.get(i).getValue();
		// Rows with a blank or whitespace-only name are skipped.
		if (name == null || name.trim().equals("")) return null;
		int iSpeed;
		// An empty speed or fast draw field counts as 0.
		if (speed == null) iSpeed = 0; 
		else iSpeed = (Integer) speed;
		int iFastDraw;
		if (fastDraw == null) iFastDraw = 0; 
		else iFastDraw = (Integer) fastDraw;
		
		Fighter[] out;
		// An empty Number gives one fighter with a null number. A Number of n gives n fighters
		// numbered 1 to n, and 0 gives none.
		if (number == null) {
			out = new Fighter[1];
			out[0] = new Fighter(name.trim(), iSpeed, rollInit, meFirst, iFastDraw);
		}
		else {
			int iNumber = (Integer) number;
			out = new Fighter[iNumber];
			for (int j = 1; j <= iNumber; j ++) 
				out[j - 1] = new Fighter(name.trim(), iSpeed, rollInit, meFirst, iFastDraw, j);
		}
		return out;
	}
	
	/** Popup alerting user to an error. */
	private void doError(String message) {
		JOptionPane.showMessageDialog(this, message, "Error starting fight",
				JOptionPane.ERROR_MESSAGE);
	}
	
	/** Go to the next screen, and set the main program's queue. 
	 * 
	 * @param queue The queue that is now fully populated. 
	 */
	private void doNext(FighterQueue queue) {
		// The queue is set before switching pages, so the next page finds it already in place.
		mainFrame.setQueue(queue);
		mainFrame.switchTo(MainFrame.Page.INIT);
	}
}
