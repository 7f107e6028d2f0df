package net.calvevan.lumberjack4logs.level;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The level schema of this run: the levels the level filter offers and the levels that names read
 * from files become. It is chosen once, when the class loads: the Level subclass named by the
 * system property LEVELCLASS_PROP_NAME, else the schema stored in the config, else log4j.
 */
public final class LevelWrapper {

	private static final Logger LOGGER = Logger.getLogger(LevelWrapper.class);

	public static final String LEVELCLASS_PROP_NAME = "net.calvevan.lumberjack4logs.levelclass";

	/** The built-in schemas; the first one is the default. */
	public static final String[] DEFAULT_LEVEL_SCHEMAS = { "log4j", "java.util.logging" };

	private static final Level[] LOG4J_LEVELS = {
		Level.TRACE, Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL
	};

	private static String activeLevelSchema;
	private static boolean externalLevelSchema;
	/** The levels of the active schema, the lowest first. */
	private static Level[] possibleLevels;
	/** The public static toLevel(String, Level) of the external class, or null. */
	private static Method externalToLevel;

	static {
		init();
	}

	private LevelWrapper() {
	}

	/**
	 * Chooses the schema from the system property and the config. The class initializer calls it;
	 * tests call it again in place of a restart.
	 */
	static void init() {
		activeLevelSchema = DEFAULT_LEVEL_SCHEMAS[0];
		externalLevelSchema = false;
		possibleLevels = LOG4J_LEVELS;
		externalToLevel = null;
		String levelClassName = System.getProperty(LEVELCLASS_PROP_NAME);
		if ((null != levelClassName) && initExternal(levelClassName)) {
			return;
		}
		String storedLevelSchema = ConfigHelper.getLevelSchema();
		if (DEFAULT_LEVEL_SCHEMAS[1].equals(storedLevelSchema)) {
			activeLevelSchema = storedLevelSchema;
			possibleLevels = JavaUtilLoggingLevel.LEVELS;
		} else if ((null != storedLevelSchema) && ! DEFAULT_LEVEL_SCHEMAS[0].equals(storedLevelSchema)) {
			LOGGER.warn("Unknown level schema \"" + storedLevelSchema + "\" in the config, using " + activeLevelSchema);
		}
	}

	/**
	 * Takes the public static Level fields of the named class as the schema.
	 * 
	 * @param	levelClassName	The name of a Level subclass.
	 * @return	true, if the class gives a schema.
	 */
	private static boolean initExternal(String levelClassName) {
		try {
			Class<?> levelClass = Class.forName(levelClassName);
			if (! Level.class.isAssignableFrom(levelClass)) {
				LOGGER.error("-D" + LEVELCLASS_PROP_NAME + "=" + levelClassName + " - Not a subclass of " + Level.class.getName());
				return false;
			}
			List<Level> levels = new ArrayList<Level>();
			for (Field field : levelClass.getDeclaredFields()) {
				if (isPublicStatic(field.getModifiers()) && Level.class.isAssignableFrom(field.getType()) && (null != field.get(null))) {
					levels.add((Level) field.get(null));
				}
			}
			if (levels.isEmpty()) {
				LOGGER.error("-D" + LEVELCLASS_PROP_NAME + "=" + levelClassName + " - No public static Level fields");
				return false;
			}
			levels.sort(Comparator.comparingInt(Level::toInt));
			possibleLevels = levels.toArray(new Level[levels.size()]);
			activeLevelSchema = levelClass.getName();
			externalLevelSchema = true;
			try {
				Method toLevel = levelClass.getDeclaredMethod("toLevel", String.class, Level.class);
				if (isPublicStatic(toLevel.getModifiers()) && Level.class.isAssignableFrom(toLevel.getReturnType())) {
					externalToLevel = toLevel;
				}
			} catch (NoSuchMethodException e) {
				// the levels are then found by their names
			}
			LOGGER.info("-D" + LEVELCLASS_PROP_NAME + "=" + levelClassName);
			return true;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			LOGGER.error("-D" + LEVELCLASS_PROP_NAME + "=" + levelClassName + " - Unusable level class", e);
			return false;
		}
	}

	private static boolean isPublicStatic(int modifiers) {
		return Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers);
	}

	/**
	 * @return	A name of DEFAULT_LEVEL_SCHEMAS, or the name of the external level class.
	 */
	public static String getActiveLevelSchema() {
		return activeLevelSchema;
	}

	/**
	 * @return	true, if the system property named a usable level class.
	 */
	public static boolean isExternalLevelSchema() {
		return externalLevelSchema;
	}

	/**
	 * @return	The levels of the active schema, the lowest first.
	 */
	public static Level[] getPossibleLevels() {
		return possibleLevels;
	}

	public static int getIndexOfLowestLevel() {
		int index = 0;
		for (int i = 1; i < possibleLevels.length; i++) {
			if (possibleLevels[i].toInt() < possibleLevels[index].toInt()) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * @return	The lowest level of the active schema, which means "no level filter".
	 */
	public static Level getLowestLevel() {
		return possibleLevels[getIndexOfLowestLevel()];
	}

	/**
	 * Maps a level name read from a file to a level of the active schema: through the external
	 * class's toLevel(String, Level) if it has one, else by the names of the schema's levels, else
	 * as log4j does, with DEBUG for a null or unknown name.
	 * 
	 * @param	levelName	The level name, or null.
	 * @return	The level, never null.
	 */
	public static Level toLevel(String levelName) {
		if (null != levelName) {
			if (null != externalToLevel) {
				try {
					Level level = (Level) externalToLevel.invoke(null, levelName, null);
					if (null != level) {
						return level;
					}
				} catch (ReflectiveOperationException | RuntimeException e) {
					LOGGER.debug("toLevel(\"" + levelName + "\") of " + activeLevelSchema + " failed", e);
				}
			}
			for (Level level : possibleLevels) {
				if (level.toString().equalsIgnoreCase(levelName)) {
					return level;
				}
			}
		}
		return Level.toLevel(levelName, Level.DEBUG);
	}
}
