package net.calvevan.lumberjack4logs.io;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension; it also adds that extension to a chosen name that has none.
 */
public class SaveFileFilter extends FileFilter {
	private final String extension;
	private final String description;

	public SaveFileFilter(String argExtension, String argDescription) {
		super();

		extension = argExtension;
		description = argDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File argFile) {
		return argFile.isDirectory() || argFile.getName().toLowerCase(Locale.getDefault()).endsWith("." + extension);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription() {
		return description + " (*." + extension + ")";
	}

	/**
	 * Returns the file as chosen when its name has an extension (a dot after the first character), otherwise the file
	 * with this filter's extension added; <code>null</code> for no file.
	 */
	public File adjustExtension(File argFile) {
		File aFile = argFile;
		if (argFile != null && argFile.getName().lastIndexOf('.') < 1) {
			aFile = new File(argFile.getParentFile(), argFile.getName() + "." + extension);
		}
		return aFile;
	}
}
