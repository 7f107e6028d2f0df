package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.calvevan.lumberjack4logs.resource.ResourceFinder;
import net.calvevan.lumberjack4logs2.config.VersionHelper;

import org.apache.log4j.Logger;

/**
 * Shows a help document of the classpath in a non-modal viewer window.
 */
public abstract class DocumentAction extends AbstractAction
{
	private static final Logger LOGGER = Logger.getLogger(DocumentAction.class);

	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	/** File name of the document. */
	private final String documentName;

	/**
	 * @param	name	The action name, also the end of the window title.
	 * @param	documentName	The file name of the document (see ResourceFinder).
	 */
	protected DocumentAction(String name, String documentName)
	{
		super(name);
		this.documentName = documentName;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String title = "LumberJack4Logs v" + VersionHelper.version() + " - " + getValue(NAME);
		URL url = new ResourceFinder().getDocumentResource(documentName);
		try {
			if (url == null) {
				throw new IOException("Document not found: \"" + documentName + "\"");
			}
			JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable(false);
			editorPane.setPage(url);
			JFrame frame = new JFrame(title);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(new JScrollPane(editorPane));
			frame.setSize(800, 600);
			frame.setLocationByPlatform(true);
			frame.setVisible(true);
		} catch (IOException ex) {
			String error = "ERROR: Could not show \"" + documentName + "\".";
			LOGGER.error(error, ex);
			JOptionPane.showMessageDialog(null, error, title, JOptionPane.ERROR_MESSAGE);
		}
	}
}
