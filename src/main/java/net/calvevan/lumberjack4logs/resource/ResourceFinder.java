package net.calvevan.lumberjack4logs.resource;

import java.net.URL;

/**
 * Finds the program's images and help documents on the classpath, beside this class.
 */
public class ResourceFinder
{
	/**
	 * Get an image.
	 * 
	 * @param	name	The file name of the image.
	 * @return	Its URL, or null if there is no such image.
	 */
	public URL getImageResource(String name)
	{
		return getClass().getResource("images/" + name);
	}

	/**
	 * Get a help document.
	 * 
	 * @param	name	The file name of the document.
	 * @return	Its URL, or null if there is no such document.
	 */
	public URL getDocumentResource(String name)
	{
		return getClass().getResource("docs/" + name);
	}
}
