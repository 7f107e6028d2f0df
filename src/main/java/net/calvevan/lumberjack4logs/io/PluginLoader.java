package net.calvevan.lumberjack4logs.io;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Logger;

/**
 * Provides the text parsers: one {@link Log4jTextParser} for each text layout the program writes itself, then the
 * parsers of the plugin jars in the folder <code>plugins</code> of the working directory; apart from them the parser
 * for "%m%n", which takes any line. Each plugin jar names its parser classes in
 * <code>META-INF/services/net.calvevan.lumberjack4logs.io.PlainTextParser</code>.
 * <p>
 * The order matters, as the first parser that takes the first line of a file reads it: a layout whose lines also fit
 * another one comes first.
 */
public final class PluginLoader {
	private static final Logger LOGGER = Logger.getLogger(PluginLoader.class);

	private static final String PLUGIN_FOLDER = "plugins";
	private static final String CATCH_ALL_LAYOUT = "%m%n";
	/** The text layouts offered when saving (LogFileWriter), ordered for reading. */
	private static final String[] OWN_TEXT_LAYOUTS = {
			"%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %C.%M(%F:%L) ||| %x ||| %m%n",
			"%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n", "%d{ISO8601}; [%t]; %-5p; %c; [%x]; %m%n",
			"[%d]; %x; [%t]; %-5p; %c; - %m%n", "%d{ISO8601} [%10.10t] %-5p [%60.60c] - %m%n",
			"%d{ISO8601} [%10.10t] %-5p [%60.60c] %x - %m%n" };
	/** Layouts whose lines fit many others, so they come after the custom copy layout. */
	private static final String[] GENERAL_TEXT_LAYOUTS = { "%d [%t] %-5p %c - %m%n", "%d %-5p %c - %m%n" };

	private static PluginLoader instance;

	private final List<PlainTextParser> plugins = new ArrayList<PlainTextParser>();
	private final PlainTextParser catchAllParser = new Log4jTextParser(CATCH_ALL_LAYOUT, CATCH_ALL_LAYOUT);

	public static synchronized PluginLoader getInstance() {
		if (instance == null) {
			instance = new PluginLoader(new File(PLUGIN_FOLDER));
		}
		return instance;
	}

	/**
	 * Loads the built-in parsers and the plugins of the given folder.
	 */
	PluginLoader(File argPluginFolder) {
		Set<String> aLayouts = new LinkedHashSet<String>();
		for (String aLayout : OWN_TEXT_LAYOUTS) {
			aLayouts.add(aLayout);
		}
		aLayouts.add(ConfigHelper.getCustomCopyLayout());
		for (String aLayout : GENERAL_TEXT_LAYOUTS) {
			aLayouts.add(aLayout);
		}
		aLayouts.add(ConfigHelper.ownLog4jPatternLayout());
		aLayouts.remove(CATCH_ALL_LAYOUT);
		for (String aLayout : aLayouts) {
			plugins.add(new Log4jTextParser(aLayout, aLayout));
		}

		loadPlugins(argPluginFolder);
	}

	private void loadPlugins(File argPluginFolder) {
		File[] aJars = argPluginFolder.listFiles();
		if (aJars == null) {
			return;
		}
		List<URL> aUrls = new ArrayList<URL>();
		for (File aJar : aJars) {
			if (aJar.isFile() && aJar.getName().toLowerCase().endsWith(".jar")) {
				try {
					aUrls.add(aJar.toURI().toURL());
				} catch (MalformedURLException e) {
					LOGGER.error("Plugin " + aJar + " ignored.", e);
				}
			}
		}
		ClassLoader aLoader = new URLClassLoader(aUrls.toArray(new URL[aUrls.size()]), getClass().getClassLoader());
		try {
			for (PlainTextParser aParser : ServiceLoader.load(PlainTextParser.class, aLoader)) {
				LOGGER.info("Plugin " + aParser.getTitle() + " " + aParser.getVersion() + " loaded.");
				plugins.add(aParser);
			}
		} catch (ServiceConfigurationError e) {
			LOGGER.error("Plugins of " + argPluginFolder.getAbsolutePath() + " could not all be loaded.", e);
		}
	}

	/**
	 * @return the text parsers in the order they are to be tried
	 */
	public List<PlainTextParser> getPlugins() {
		return plugins;
	}

	/**
	 * @return the parser for "%m%n", to be tried only when no other parser takes the file with any skipped lines
	 */
	public PlainTextParser getCatchAllParser() {
		return catchAllParser;
	}
}
