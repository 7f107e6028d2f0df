package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;

import net.calvevan.lumberjack4logs.LogFrame;
import net.calvevan.lumberjack4logs.MainFrame;

import org.apache.log4j.Logger;

/**
 * Opens a log frame on the logger tree model shared by all frames of the main frame.
 */
public class NewLogFrameAction extends AbstractAction
{
	private static final Logger LOGGER = Logger.getLogger(NewLogFrameAction.class);

	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	/** Offset in px between cascaded frames. */
	private static final int CASCADE_STEP = 20;

	/** The main frame. */
	private final MainFrame mainFrame;

	public NewLogFrameAction(MainFrame mainFrame)
	{
		super("New LogFrame");
		this.mainFrame = mainFrame;
	}

	/**
	 * Open another log frame, cascaded inside the desktop.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		JDesktopPane desktop = mainFrame.getDesktopPane();
		LogFrame frame = new LogFrame(mainFrame.getLoggerTreeModel());
		// The cascade starts again at the top left corner before a frame would reach the middle
		// of the desktop.
		int maxOffset = Math.max(CASCADE_STEP, Math.min(desktop.getWidth(), desktop.getHeight()) / 2);
		int offset = (CASCADE_STEP * desktop.getAllFrames().length) % maxOffset;
		frame.setBounds(offset, offset,
			Math.min(frame.getWidth(), desktop.getWidth() - offset),
			Math.min(frame.getHeight(), desktop.getHeight() - offset));
		show(frame);
	}

	/**
	 * Open the first log frame, filling the desktop. When this returns, it is the desktop's
	 * selected frame.
	 */
	public void showFirstFrame()
	{
		LogFrame frame = new LogFrame(mainFrame.getLoggerTreeModel());
		show(frame);
		try {
			frame.setMaximum(true);
		} catch (PropertyVetoException e) {
			LOGGER.error("ERROR: Could not maximize the log frame", e);
		}
	}

	private void show(LogFrame frame)
	{
		JDesktopPane desktop = mainFrame.getDesktopPane();
		desktop.add(frame);
		frame.setVisible(true);
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			LOGGER.error("ERROR: Could not select the log frame", e);
		}
		// setSelected does nothing while the desktop is not showing yet.
		desktop.setSelectedFrame(frame);
	}
}
