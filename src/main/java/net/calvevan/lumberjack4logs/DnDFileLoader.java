/*
 * Accepts drags that offer a Java file list as a copy and rejects all others. On drop it keeps
 * only the regular files and hands them to the LoaderCallback on the Swing event thread, together
 * with the parent directory of the first kept file.
 */
package net.calvevan.lumberjack4logs;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Drop target listener that hands dropped files to a loader callback.
 */
public class DnDFileLoader extends DropTargetAdapter
{
	private static final Logger LOGGER = Logger.getLogger(DnDFileLoader.class);

	/** Receives the dropped files. */
	private final LoaderCallback callback;

	public DnDFileLoader(LoaderCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde)
	{
		acceptOrRejectDrag(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde)
	{
		acceptOrRejectDrag(dtde);
	}

	private void acceptOrRejectDrag(DropTargetDragEvent dtde)
	{
		// Called for both enter and over, so the accept or reject answer is refreshed while the
		// cursor moves.
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	/**
	 * Loads the dropped regular files; directories and other entries are left out. The directory
	 * passed on is that of the first file.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde)
	{
		if (! dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> dropped = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			final List<File> files = new ArrayList<File>();
			for (Object item : dropped) {
				if (((File) item).isFile()) {
					files.add((File) item);
				}
			}
			// If no dropped item is a regular file, the directory is null and the callback still
			// gets an empty array.
			final File directory = files.isEmpty() ? null : files.get(0).getParentFile();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					callback.loadFiles(directory, files.toArray(new File[files.size()]));
				}
			});
			// The drop is reported complete before the queued callback runs, so success here means
			// the file list was read, not loaded.
			dtde.dropComplete(true);
		} catch (UnsupportedFlavorException | IOException e) {
			LOGGER.error("ERROR: Could not read the dropped files", e);
			dtde.dropComplete(false);
		}
	}
}
