package net.calvevan.lumberjack4logs;

import java.io.File;

/**
 * Receives the files to load, e.g. from a drop (see DnDFileLoader).
 */
public interface LoaderCallback
{
	/**
	 * Load files.
	 * 
	 * @param	directory	The directory of the files, or null.
	 * @param	files	The files to load.
	 */
	void loadFiles(File directory, File[] files);
}
