package net.calvevan.lumberjack4logs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Status line of the main frame: the heap in use, refreshed every second while it is showing.
 */
public class StatusPanel extends JPanel
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	private static final long MB = 1024 * 1024;

	/** Heap label. */
	private final JLabel heapLabel = new JLabel();

	/** Refresh timer. */
	private final Timer timer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateHeap();
		}
	});

	public StatusPanel()
	{
		super(new FlowLayout(FlowLayout.RIGHT, 5, 2));
		add(heapLabel);
		updateHeap();
	}

	private void updateHeap()
	{
		Runtime runtime = Runtime.getRuntime();
		long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
		heapLabel.setText("Heap: " + used + " MB of " + runtime.maxMemory() / MB + " MB");
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify()
	{
		timer.stop();
		super.removeNotify();
	}
}
