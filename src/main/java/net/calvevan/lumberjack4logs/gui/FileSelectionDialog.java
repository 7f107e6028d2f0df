/*
 * Shows a modal list of check boxes, one per name, and returns the names the user left ticked.
 * Both showDialog variants build the dialog, whose constructor ends in setVisible(true). Because
 * the dialog is modal, that call blocks until OK, Cancel or closing the window hides it, and only
 * then are the ok flag and outSwitches read. While the dialog is open, itemStateChanged writes
 * each check box change back into outSwitches through checkBoxesMap, so the map matches the boxes
 * and nothing has to be collected at the end.
 */
package net.calvevan.lumberjack4logs.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FileSelectionDialog extends JDialog implements ActionListener, ItemListener {

	private static final long serialVersionUID = -105363564850826876L;

	/**
	 * Maps each name to its ticked state in insertion order, so the order of the caller's list or
	 * map decides the order and numbering of the boxes.
	 */
	private final Map<String, Boolean> outSwitches;
	/**
	 * Set only by the OK button; Cancel or closing the window leaves it false, so showDialog
	 * returns null.
	 */
	private boolean ok;
	/**
	 * Keyed by the identity of each box; it stays null when there are no names.
	 */
	private Map<JCheckBox, String> checkBoxesMap;
	private JButton selectAllButton;
	private JButton deselectAllButton;
	private JButton okButton;
	private JButton cancelButton;

	public static List<String> showDialog(final Frame owner, final String title, final List<String> switches, final String okButtonLabel) {
		FileSelectionDialog dialog = new FileSelectionDialog(owner, title, switches, okButtonLabel);
		// Reached only after the modal dialog has been hidden.
		if (dialog.ok) {
			List<String> selectedSwitches = new ArrayList<String>();
			for (Entry<String, Boolean> entry : dialog.outSwitches.entrySet() ) {
				if (entry.getValue()) {
					selectedSwitches.add(entry.getKey());
				}
			}
			return selectedSwitches;
		}
		return null;
	}

	/**
	 * Returns the dialog's own copy of the map, which holds every name with true or false; the
	 * caller's map is left unchanged.
	 */
	public static Map<String, Boolean> showDialog(final Frame owner, final String title, final Map<String, Boolean> switchesMap, final String okButtonLabel) {
		FileSelectionDialog dialog = new FileSelectionDialog(owner, title, switchesMap, okButtonLabel);
		if (dialog.ok) {
			return dialog.outSwitches;
		}
		return null;
	}

	private FileSelectionDialog(final Frame owner, final String title, final List<String> switches, final String okButtonLabel) {
		super(owner, title, true);
		this.outSwitches = new LinkedHashMap<String, Boolean>();
		// A name that appears twice in the list gets one entry and one box, and every box starts
		// unticked.
		for (String label : switches) {
			outSwitches.put(label, Boolean.FALSE);
		}
		initialize(okButtonLabel);
	}

	private FileSelectionDialog(final Frame owner, final String title, final Map<String, Boolean> switchesMap, final String okButtonLabel) {
		super(owner, title, true);
		this.outSwitches = new LinkedHashMap<String, Boolean>(switchesMap);
		initialize(okButtonLabel);
	}

	private void initialize(final String okButtonLabel) {
		this.ok = false;
		getContentPane().add(createCheckBoxesPanel(), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(okButtonLabel), BorderLayout.SOUTH);
		getRootPane().setDefaultButton(this.okButton);
		pack();
		setMinimumSize(new Dimension(300, 60));
		setLocation(100, 100);
		// Blocks until the dialog is hidden, so everything must be ready before this call,
		// including the default button, which lets Enter act as OK.
		setVisible(true);
	}

	private JPanel createCheckBoxesPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(new EmptyBorder(6, 6, 6, 6));
		if (!this.outSwitches.isEmpty()) {
			this.checkBoxesMap = new IdentityHashMap<JCheckBox, String>();
			int i = 0;
			for (Entry<String, Boolean> entry : outSwitches.entrySet() ) {
				String filename = entry.getKey();
				final JCheckBox checkBox = new JCheckBox();
				checkBoxesMap.put(checkBox, filename);
				// The label starts with a zero-based index, e.g. index 3 and name app.log give "3
				// app.log".
				checkBox.setText("" + i + " " + filename);
				// Set before the listener is added, so this starting state fires no
				// itemStateChanged.
				checkBox.setSelected(entry.getValue());
				checkBox.setVisible(true);
				// Only indexes 0 to 9 are single digits, so only the first ten boxes get a
				// mnemonic; forDigit(3, 10) gives '3'.
				if (i < 10) {
					checkBox.setMnemonic(Character.forDigit(i, 10));
				}
				checkBox.addItemListener(this);
				panel.add(checkBox);
				i++;
			}
		} else {
			panel.add(new JLabel("No files."));
		}
		return panel;
	}

	private JPanel createButtonPanel(final String okButtonLabel) {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		panel.setBorder(new EmptyBorder(6, 6, 6, 6));
		this.selectAllButton = createButton("Select all");
		this.deselectAllButton = createButton("Deselect all");
		this.okButton = createButton(okButtonLabel);
		this.cancelButton = createButton("Cancel");
		panel.add(this.selectAllButton);
		panel.add(this.deselectAllButton);
		panel.add(this.okButton);
		panel.add(this.cancelButton);
		return panel;
	}

	private JButton createButton(final String label) {
		JButton button = new JButton(label);
		button.addActionListener(this);
		return button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this.selectAllButton) {
			setAllSelected(true);
		} else if (source == this.deselectAllButton) {
			setAllSelected(false);
		} else if (source == this.okButton) {
			setVisible(false);
			this.ok = true;
		} else if (source == this.cancelButton) {
			setVisible(false);
		}
	}

	private void setAllSelected(final boolean state) {
		// no check boxes exist when there are no files
		if (this.checkBoxesMap == null) {
			return;
		}
		for (Entry<JCheckBox, String> entry : this.checkBoxesMap.entrySet()) {
			// setSelected fires an ItemEvent only for boxes whose state changes, and
			// itemStateChanged then updates outSwitches, so this loop needs no map update of its
			// own.
			entry.getKey().setSelected(state);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		ItemSelectable item = e.getItemSelectable();
		// The item is one of the boxes in checkBoxesMap, because only those boxes register this
		// listener.
		String label = this.checkBoxesMap.get(item);
		this.outSwitches.put(label, e.getStateChange() == ItemEvent.SELECTED);
	}

}
