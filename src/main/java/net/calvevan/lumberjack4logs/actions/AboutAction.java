package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import net.calvevan.lumberjack4logs.MainFrame;
import net.calvevan.lumberjack4logs2.config.VersionHelper;

/**
 * Shows name and version of the program in a modal message.
 */
public class AboutAction extends AbstractAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	/** Owner of the message. */
	private final MainFrame owner;

	public AboutAction(MainFrame owner)
	{
		super("About");
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String version = VersionHelper.version();
		JOptionPane.showMessageDialog(
			owner,
			"<html>LumberJack4Logs<br/>Version " + version + "</html>",
			"LumberJack4Logs v" + version,
			JOptionPane.INFORMATION_MESSAGE
		);
	}
}
