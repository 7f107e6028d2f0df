package net.calvevan.lumberjack4logs.io;

/**
 * A text parser plugin for lines like "WARN#a.logger#the message"; PluginLoaderTest packs it into a plugin jar.
 */
public class TinyPluginParser extends Log4jTextParser {

	public TinyPluginParser() {
		super("tiny plugin", "%p#%c#%m%n");
	}
}
