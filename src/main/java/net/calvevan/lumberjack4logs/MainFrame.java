/*
 * Builds the application's main window: a desktop pane that holds LogFrame windows, plus a toolbar
 * and a menu bar. Most menu items and buttons call handler methods here, or pass the action on to
 * whichever LogFrame is selected. Loading runs off the event thread. loadFiles or
 * followActionPerformed starts a LoadRunner thread, which keeps triggering the shared
 * LogFileReader, and a StopRunner thread asks it to end. The loadRunner and stopRunner fields
 * block a new load while either thread is alive, and resetLoadAction clears finished threads
 * before each check. Loaded file names build up in the window title and in a prefix for suggested
 * filter-set file names, and the clear actions reset both.
 */
package net.calvevan.lumberjack4logs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.calvevan.lumberjack4logs.actions.AboutAction;
import net.calvevan.lumberjack4logs.actions.LicenseAction;
import net.calvevan.lumberjack4logs.actions.NewLogFrameAction;
import net.calvevan.lumberjack4logs.actions.NewsAction;
import net.calvevan.lumberjack4logs.actions.PluginHowToAction;
import net.calvevan.lumberjack4logs.actions.ReadmeAction;
import net.calvevan.lumberjack4logs.actions.ReleaseNotesAction;
import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.filter.LoggingFilterListener;
import net.calvevan.lumberjack4logs.gui.FileSelectionDialog;
import net.calvevan.lumberjack4logs.io.FileProgressListener;
import net.calvevan.lumberjack4logs.io.LogFileReader;
import net.calvevan.lumberjack4logs.io.LogFileWriter;
import net.calvevan.lumberjack4logs.io.LoggingReceiver;
import net.calvevan.lumberjack4logs.io.PluginLoader;
import net.calvevan.lumberjack4logs.io.SaveFileFilter;
import net.calvevan.lumberjack4logs.level.LevelWrapper;
import net.calvevan.lumberjack4logs.logger.LoggerTreeModel;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs.resource.ResourceFinder;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;
import net.calvevan.lumberjack4logs2.config.VersionHelper;
import net.calvevan.lumberjack4logs2.filter.EntryFilter;
import net.calvevan.lumberjack4logs2.filter.EntryFilterFactory;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Logger;

public class MainFrame extends JFrame
{
	/**
	 * Assigned in the static block so it exists before the plugin loader singleton is requested.
	 */
	private static final Logger LOGGER;
	
	static {
		LOGGER = Logger.getLogger(MainFrame.class);
		// Requesting the plugin loader singleton here makes it run once, when the class is
		// initialized, before any MainFrame is constructed.
		PluginLoader.getInstance();
	}

	/**
	 * System property holding the port for the socket receiver; startReceiver treats a missing
	 * value or "none" (in any letter case) as "no receiver".
	 */
	public static final String PORT_PROP_NAME = "net.calvevan.lumberjack4logs.port";
	/**
	 * System property holding the path of a filter file; prepareFilterByProperty loads it into the
	 * selected log frame at startup, and "none" or a missing value means no file.
	 */
	public static final String FILTER_PROP_NAME = "net.calvevan.lumberjack4logs.filter";
	
	/** ID for serialized forms . */
	private static final long serialVersionUID = 3924752939095157505L;
    
	/**
	 * Title without file names; resetTitle restores it and expandTitle appends loaded file paths
	 * after it.
	 */
	private static final String TITLE = "LumberJack4Logs v" + VersionHelper.version();
	
	/** Dnd file loader. */
	private DnDFileLoader dndFileLoader; 
	
	/** Loading thread. */
	private LoadRunner loadRunner;
	/** Stop loading thread. */
	private StopRunner stopRunner;
	
	/**
	 * Bare file names (File.getName) already added to the title, so expandTitle adds each name
	 * only once; resetTitle empties it together with the title.
	 */
	private List<String> filenamesInTitle = new ArrayList<String>();
	
    /** Logger tree model. */
    private final LoggerTreeModel loggerTreeModel = new LoggerTreeModel();

    /** Desktop. */
    private final JDesktopPane desktopPane = new JDesktopPane();

    /** Filtered menu item. */
    private final JCheckBoxMenuItem filteredMenuItem = new JCheckBoxMenuItem();

    /** Load menu item. */
    private final JMenuItem loadMenuItem = new JMenuItem();
    
    /** Load recent files menu item. */
    private final JMenuItem loadRecentMenuItem = new JMenuItem();
    
    /** More menu item. */
    private final JMenuItem moreMenuItem = new JMenuItem();
    
    /** Follow menu item. */
    private final JMenuItem followMenuItem = new JMenuItem();
    
    /** Follow file menu item. */
    private final JMenuItem followFileMenuItem = new JMenuItem();
    
    /** Load&Follow menu item. */
    private final JMenuItem loadAndFollowMenuItem = new JMenuItem();
    
    /** Load & Follow recent files menu item. */
    private final JMenuItem loadAndFollowRecentMenuItem = new JMenuItem();

    /** Stop menu item. */
    private final JMenuItem stopMenuItem = new JMenuItem();
    
    /** Save menu item. */
    private final JMenuItem saveMenuItem = new JMenuItem();
    
    /** Unload files menu item. */
    private final JMenuItem unloadFilesItem = new JMenuItem();
    
    /** Unload and forget files menu item. */
    private final JMenuItem unloadAndForgetFilesItem = new JMenuItem();

    /** Clear menu item. */
    private final JMenuItem clearMenuItem = new JMenuItem();
    
    /** Clear incl. tree menu item. */
    private final JMenuItem clearInclTreeMenuItem = new JMenuItem();

    /** Clear incl. tree and forget menu item. */
    private final JMenuItem clearInclTreeAndForgetMenuItem = new JMenuItem();

    /** Exit menu item. */
    private final JMenuItem exitMenuItem = new JMenuItem();
    
    /** Encoding info. */
    private final JMenu encodingInfo = new JMenu();

	/**
	 * Loaded file names joined with "+", used as the start of the suggested filter-set file name;
	 * empty means the name starts directly with "FS_".
	 */
	private String filterSetFilePrefix = "";
	/**
	 * Two-digit year, month, day, an underscore, then hour, minute and second, all zero-padded;
	 * createFilterSetFile formats the current time with it.
	 */
	private final DateFormat filterSetDateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
    
    /** Filtered check box. */
    private final JCheckBox filteredCheckBox = new JCheckBox();
    
    /** Load button. */
    private final JButton loadButton = new JButton();
    
    /** More button. */
    private final JButton moreButton = new JButton();
    
    /** Follow button. */
    private final JButton followButton = new JButton();
    
    /** Load & Follow button. */
    private final JButton loadAndFollowButton = new JButton();
    
    /** Stop button. */
    private final JButton stopButton = new JButton();
    
    /** Save button. */
    private final JButton saveButton = new JButton();

    /** Clear button. */
    private final JButton clearButton = new JButton();
    
    /** Clear incl. tree button. */
    private final JButton clearInclTreeButton = new JButton();

    /** Clear incl. tree and forget button. */
    private final JButton clearInclTreeAndForgetButton = new JButton();
    
    /** Progress bar. */
    private final JProgressBar progressBar = new JProgressBar();
    
    /** Indicates whether the store is filtered or not. */
    private boolean filteredFlag;
    /** Indicates whether filters should be reloaded on start. */
    private boolean autoReloadFilterFlag;
    
    /** Create new log frame action. */
    private NewLogFrameAction mNewLogFrameAction;
    
    /** Default encodings. */
    private static final String[] DEFAULT_ENCODINGS = new String[] {
    	"ISO-8859-1", "US-ASCII", "UTF-8", "Windows-1252"
	};
    
	/**
	 * Create the main frame.
	 */
	public MainFrame()
	{
		// Builds every widget, including the menus, which read settings such as the auto-reload
		// flag and the charset from ConfigHelper.
		initComponents();
		// Runs after the components exist, because its error dialogs use this frame as their
		// parent.
		startReceiver();
	}
	
	/**
	 * Show the frame at given location and size.
	 * 
	 * @param	x	x-position.
	 * @param	y	y-position.
	 * @param	width	The width.
	 * @param	height	The height.
	 */
	public void showAt(int x, int y, int width, int height)
	{
		// Overrides the centered 800x600 placement that prepareWindow set during construction.
		setLocation(x, y);
		setSize(width, height);
		// Queued for the event thread instead of running inline. showFirstLogFrame must run before
		// prepareFilter, because filters are loaded into the selected frame, so a frame has to
		// exist and be selected first.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showFirstLogFrame();
				prepareFilter();
			}
		});
		// Makes the window visible; the queued runnable does the log frame and filter setup
		// separately.
		setVisible(true);
	}
	
	/**
	 * A filter file named by the system property takes priority. The autosaved file is reloaded
	 * only when no property file was applied and the user has turned on auto reload, whose flag
	 * createFilterMenu read from the config.
	 */
	private void prepareFilter() {
		// false covers "none", a missing property and a path that does not exist, so each of these
		// falls back to the autosave.
		if (prepareFilterByProperty() == false) {
			if (autoReloadFilterFlag) {
				reloadAutoSavedFiltersAndCombosActionPerformed();
			}
		}
	}

	/**
	 * Returns true only after handing an existing file to the selected frame. For example,
	 * -D...filter=NONE is lowercased to "none" and returns false, while a path to a missing file
	 * logs an error and also returns false.
	 */
	private boolean prepareFilterByProperty() {
		// The default "none" makes an unset property behave like an explicit "none".
		String filter = System.getProperty(FILTER_PROP_NAME, "none");
		boolean none = filter.toLowerCase(Locale.getDefault()).equals("none");
		LOGGER.info("-D" + FILTER_PROP_NAME + "=" + filter + (none ? " (default)" : ""));
		if (none) {
			return false;
		}
		
		File filterFile = new File(filter);
		if (filterFile.exists() == false) {
			LOGGER.error("-D" + FILTER_PROP_NAME + "=" + filter + " - File does not exist!");
			return false;
		}
		// Loads both the filter sets and the combo box items from the file.
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		frame.loadFiltersAndCombos(filterFile, true, true);
		return true;
	}
	
	/**
	 * Get the desktop.
	 * 
	 * @return	The desktop.
	 */
	public JDesktopPane getDesktopPane()
	{
		return desktopPane;
	}
	
	
	/**
	 * Start the socket receiver if necessary.
	 */
	private void startReceiver()
	{
		// Reads the port property; the default "none" turns the receiver off.
		String receiverPort = System.getProperty(PORT_PROP_NAME, "none");
		boolean none = receiverPort.toLowerCase(Locale.getDefault()).equals("none");
		LOGGER.info("-D" + PORT_PROP_NAME + "=" + receiverPort + (none ? " (default)" : ""));
		if (none) {
			LOGGER.info("No socket receiver created.");
			return;
		}
		
		
		// Stays false on both failure paths (bad number, I/O error), so the final error log covers
		// either one.
		boolean started = false;
		try {
			// Integer.valueOf throws NumberFormatException for text such as "abc" or "", which the
			// outer catch turns into a dialog.
			int port = Integer.valueOf(receiverPort);
			try {
				// An IOException from creating or starting the receiver is caught here; the port
				// number is known at this point, so the message can name it.
				new LoggingReceiver(port).start();
				started = true;
				LOGGER.info("Socket receiver created on port " + port);				
			} catch (IOException e) {
				String error = "ERROR: Unable to create socket receiver on port " + port + ".";
				LOGGER.error(error, e);
				// Shows a modal error dialog, so startup waits until the user closes it.
				JOptionPane.showMessageDialog(MainFrame.this, error, TITLE, JOptionPane.ERROR_MESSAGE);
			}
		} catch (NumberFormatException e) {
			String error = "ERROR: Could not convert \"" + receiverPort + "\" to port-number.";
			LOGGER.error(error, e);
			JOptionPane.showMessageDialog(MainFrame.this, error, TITLE, JOptionPane.ERROR_MESSAGE);
		}
		
		if (! started) {
			LOGGER.error("ERROR: No socket receiver created.");
		}
	}
	
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    private void initComponents()
	{
        // Loads whatever icon sizes could be read; the list may be empty if none are found.
        setIconImages(loadIconImages());
		
		// Sets the plain title and empties the list of names already shown.
		resetTitle();
        resetFilterSetFilePrefix();
        addWindowClosingListener();
        // Places the desktop in the CENTER region; the toolbar goes NORTH and the status panel
        // SOUTH.
        createDesktopPane();
        
        JToolBar mainToolbar = createMainToolbar();
        getContentPane().add(mainToolbar, BorderLayout.NORTH);
        
        // The status panel is created here and no reference to it is kept.
        getContentPane().add(new StatusPanel(), BorderLayout.SOUTH);
		
		// Building the menu bar also sets autoReloadFilterFlag, which prepareFilter reads later
		// from showAt.
		setJMenuBar(createMenuBar());

		// Must come last: pack() measures the components added above before the fixed size
		// replaces the result.
		prepareWindow();
	}

	
	/**
	 * Tries the five sizes in order and keeps each icon it can read; a missing resource or a read
	 * error is logged and skipped, so the returned list can be shorter than five or empty.
	 */
	private List<Image> loadIconImages() {
		int[] sizes = new int[] { 16, 24, 32, 48, 256 };
	    List<Image> iconImages = new ArrayList<Image>();
	    ResourceFinder rFinder = new ResourceFinder();
	    for (int size: sizes) {
	    	// For size 32 this gives "LumberJack4LogsIcon_32x32.png".
	    	String imageName = "LumberJack4LogsIcon_" + size + "x" + size + ".png";
			try {
				URL imageURL = rFinder.getImageResource(imageName);
				if (imageURL != null) {
					iconImages.add(ImageIO.read(imageURL));
				} else {
					LOGGER.error("ERROR: Icon not found: \"" + imageName + "\"");
				}
			} catch (IOException e) {
	    		LOGGER.error("ERROR: Could not read icon \"" + imageName + "\"");
			}
		}
		// The window manager picks among these sizes; a missing size just leaves a gap.
		return iconImages;
	}

	
	/**
	 * Clearing the name list together with the title lets a later load add the same file names to
	 * the title again.
	 */
	private void resetTitle() {
		// The list and the title must stay in step, because expandTitle uses the list to decide
		// what to append.
		filenamesInTitle.clear();
		setTitle(TITLE);
	}

	/**
	 * Closing the window saves the selected frame's filters, then ends the process.
	 */
	private void addWindowClosingListener() {
        addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Must run before exitForm, because System.exit there ends the process
					// immediately.
					autoSaveAllFiltersAndCombos();
					exitForm(e);
				}
			}
        );
	}


	/**
	 * Saves the filters of the selected LogFrame; with no frame selected nothing is saved.
	 */
	private void autoSaveAllFiltersAndCombos() {
		// It is also skipped when every filter set and every combo model is empty, so an empty
		// session does not overwrite an earlier autosave. The file goes to the working directory,
		// where reloadAutoSavedFiltersAndCombosActionPerformed and the Filter menu's enable check
		// look for it.
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if ((null != frame) && ((! frame.areAllFilterSetsEmpty()) || (! frame.areAllComboModelsEmpty()))) {
			frame.saveAllFiltersAndCombos(new File(".", "lumberjack4logs_FS_last.xml"), true, true);
		}
	}


	/**
	 * Adds the menus from left to right in this order.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createLevelsMenu());
		menuBar.add(createEncodingMenu());
		menuBar.add(createFilterMenu());
		menuBar.add(createOptionsMenu());
		menuBar.add(createHelpMenu());
		// The glue takes up the free width, which pushes the encoding label to the right edge of
		// the menu bar.
		menuBar.add(Box.createHorizontalGlue());
		// A disabled JMenu used only as a read-only label; updateEncodingInfo sets its text.
		menuBar.add(encodingInfo);
		return menuBar;
	}


	/**
	 * Create the file menu.
	 * 
	 * @return	The file menu.
	 */
	private JMenu createFileMenu()
	{
		// Every item calls a handler in this class; items that depend on a finished load start
		// disabled.
		JMenu fileMenu = new JMenu();
		fileMenu.setText("File");
		fileMenu.setMnemonic('F');
		
		// The "filtered" menu item and the toolbar check box both show filteredFlag. Load runs,
		// the save action and the progress filter read this flag.
		filteredMenuItem.setText("filtered");
		filteredMenuItem.setMnemonic('F');
		filteredMenuItem.setSelected(filteredFlag);
		filteredMenuItem.addItemListener(
			new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Setting the check box fires its own listener only when its state actually
					// changes, and that listener writes back the same value, so the two controls
					// cannot keep triggering each other.
					filteredFlag = e.getStateChange() == ItemEvent.SELECTED;
					filteredCheckBox.setSelected(filteredFlag);
				}
			}
		);
		fileMenu.add(filteredMenuItem);
		fileMenu.add(new JSeparator());
		
		loadMenuItem.setText("Load ...");
		loadMenuItem.setMnemonic('L');
		loadMenuItem.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
		loadMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// once=true makes the LoadRunner stop after a single pass.
					loadActionPerformed(true);
				}
			}
		);
		fileMenu.add(loadMenuItem);
		moreMenuItem.setText("More");
		moreMenuItem.setMnemonic('M');
		moreMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// More does one further pass over the files that are already open, without
					// choosing new files.
					followActionPerformed(true);
				}
			}
		);
		// Starts disabled; loadingFinished enables More and Follow after the first load ends.
		moreMenuItem.setEnabled(false);
		fileMenu.add(moreMenuItem);
		followMenuItem.setText("Follow");
		followMenuItem.setMnemonic('O');
		followMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// once=false keeps polling for new log data until Stop is pressed.
					followActionPerformed(false);
				}
			}
		);
		followMenuItem.setEnabled(false);
		fileMenu.add(followMenuItem);
		loadAndFollowMenuItem.setText("Load & Follow ...");
		loadAndFollowMenuItem.setMnemonic('D');
		loadAndFollowMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Load & Follow is the same chooser as Load, but the runner keeps following
					// after the first pass.
					loadActionPerformed(false);
				}
			}
		);
		fileMenu.add(loadAndFollowMenuItem);
		stopMenuItem.setText("Stop");
		stopMenuItem.setMnemonic('T');
		// Enabled only between loadingInProgress and loadingFinished.
		stopMenuItem.setEnabled(false);
		stopMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopActionPerformed();
				}
			}
		);
		fileMenu.add(stopMenuItem);
		fileMenu.add(new JSeparator());
		
		followFileMenuItem.setText("Select files to follow ...");
		followFileMenuItem.setMnemonic('E');
		followFileMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Lets the user choose which open readers keep being followed.
					followFileActionPerformed();
				}
			}
		);
		fileMenu.add(followFileMenuItem);
		fileMenu.add(new JSeparator());
		
		saveMenuItem.setText("Save ...");
		saveMenuItem.setMnemonic('S');
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
		saveMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveActionPerformed();
				}
			}
		);
		// Starts disabled; the first finished load enables it.
		saveMenuItem.setEnabled(false);
		fileMenu.add(saveMenuItem);
		fileMenu.add(new JSeparator());
		
		unloadFilesItem.setText("Unload files ...");
		unloadFilesItem.setMnemonic('U');
		unloadFilesItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removes the selected files' entries from the selected frame but keeps their
					// readers.
					unloadFilesActionPerformed();
				}
			}
		);
		fileMenu.add(unloadFilesItem);
		
		unloadAndForgetFilesItem.setText("Unload & Forget files ...");
		unloadAndForgetFilesItem.setMnemonic('G');
		unloadAndForgetFilesItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Also forgets the readers of the selected files, so More or Follow no longer
					// reads them.
					unloadAndForgetFilesActionPerformed();
				}
			}
		);
		fileMenu.add(unloadAndForgetFilesItem);
		fileMenu.add(new JSeparator());
		
		clearMenuItem.setText("Clear");
		clearMenuItem.setMnemonic('C');
		clearMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clears the stored log entries but keeps the logger tree and the open
					// readers.
					clearActionPerformed();
				}
			}
		);
		fileMenu.add(clearMenuItem);
		clearInclTreeMenuItem.setText("Clear incl. Tree");
		clearInclTreeMenuItem.setMnemonic('A');
		clearInclTreeMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearInclTreeActionPerformed();
				}
			}
		);
		fileMenu.add(clearInclTreeMenuItem);
		fileMenu.add(new JSeparator());
		
		clearInclTreeAndForgetMenuItem.setText("Clear incl. Tree & Forget");
		clearInclTreeAndForgetMenuItem.setMnemonic('R');
		clearInclTreeAndForgetMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The most complete reset: store, tree, title, prefix and all readers.
					clearInclTreeAndForgetActionPerformed();
				}
			}
		);
		fileMenu.add(clearInclTreeAndForgetMenuItem);
		fileMenu.add(new JSeparator());
		
		loadRecentMenuItem.setText("Load recent files ...");
		loadRecentMenuItem.setMnemonic('N');
		loadRecentMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Chooses from files remembered by earlier loads; the files are loaded once.
					loadRecentActionPerformed();
				}
			}
		);
		fileMenu.add(loadRecentMenuItem);
		loadAndFollowRecentMenuItem.setText("Load & Follow recent files ...");
		loadAndFollowRecentMenuItem.setMnemonic('I');
		loadAndFollowRecentMenuItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loadAndFollowRecentActionPerformed();
				}
			}
		);
		fileMenu.add(loadAndFollowRecentMenuItem);
		fileMenu.add(new JSeparator());
		
		exitMenuItem.setText("Exit");
		exitMenuItem.setMnemonic('X');
		// The accelerator is Alt+F4, the common key for closing a window.
		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke("alt F4"));
		exitMenuItem.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Unlike closing the window, this path goes straight to exitForm and does
						// not call autoSaveAllFiltersAndCombos.
						exitForm(null);
					}
				}
			);
		fileMenu.add(exitMenuItem);
		
		return fileMenu;
	}
	
	
	/**
	 * Switches both recent-file items together; loadingInProgress turns them off and
	 * loadingFinished turns them back on.
	 */
	private void setRecentFilesEnabled(boolean flag) {
		loadRecentMenuItem.setEnabled(flag);
		loadAndFollowRecentMenuItem.setEnabled(flag);
	}


	/**
	 * Create the levels menu.
	 * 
	 * @return	The levels menu.
	 */
	private JMenu createLevelsMenu()
	{
		// Builds one radio item for each built-in level schema, plus one for an external schema if
		// one is active.
		JMenu levelsMenu = new JMenu();
		levelsMenu.setText("Levels");
		levelsMenu.setMnemonic('L');
		
		ButtonGroup levelsGroup = new ButtonGroup();
		ActionListener levelSelectionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the component name, which holds the bare schema name; the visible text may
				// carry an " (active)" suffix.
				String activeLevelSchema = ((JComponent) e.getSource()).getName();
				// The choice is stored in the config right away, but it only takes effect after a
				// restart.
				ConfigHelper.updateLevelSchema(activeLevelSchema);
				// Shows the restart hint only if the choice differs from the schema in use in this
				// run, so picking the active one again shows nothing.
				if (! activeLevelSchema.equals(LevelWrapper.getActiveLevelSchema())) {
					showRestartMessage();
				}
			}
		};
		for (String levelSchema : LevelWrapper.DEFAULT_LEVEL_SCHEMAS) {
			addLevelsSubmenuItem(levelsMenu, levelsGroup, levelSelectionListener, levelSchema);
		}
		// With an external schema, every built-in item is disabled, and this extra item shows the
		// external one.
		if (LevelWrapper.isExternalLevelSchema()) {
			addLevelsSubmenuItemExternal(levelsMenu, levelsGroup, levelSelectionListener);
		}
		return levelsMenu;
	}
	
	
	/**
	 * Add level schema sub menu item.
	 * 
	 * @param levelsMenu		The parent menu.
	 * @param levelsGroup		The button group.
	 * @param levelSelectionListener	The selection listener.
	 * @param levelSchema	Name of the level schema.
	 */
	private void addLevelsSubmenuItem(JMenu levelsMenu, ButtonGroup levelsGroup, ActionListener levelSelectionListener, String levelSchema) {
		// When an external schema is in use, no built-in item is selected or enabled. Otherwise
		// only the item that equals the active schema is selected and labelled. For example, with
		// active schema "X" the item text is "X (active)" and its name is "X".
		boolean isInternalLevelSchema = ! LevelWrapper.isExternalLevelSchema();
		boolean isActiveLevelSchema = isInternalLevelSchema && levelSchema.equals(LevelWrapper.getActiveLevelSchema());
		String itemName = levelSchema + (isActiveLevelSchema ? " (active)" : "");
		JRadioButtonMenuItem itemLevelSchema = new JRadioButtonMenuItem(itemName);
		// The selection listener reads this name, not the text, so the suffix does not reach the
		// config.
		itemLevelSchema.setName(levelSchema);
		itemLevelSchema.setSelected(isActiveLevelSchema);
		itemLevelSchema.addActionListener(levelSelectionListener);
		itemLevelSchema.setEnabled(isInternalLevelSchema);
		levelsGroup.add(itemLevelSchema);
		levelsMenu.add(itemLevelSchema);
	}
	
	private void addLevelsSubmenuItemExternal(JMenu levelsMenu, ButtonGroup levelsGroup, ActionListener levelSelectionListener) {
		// The label always carries " (active)", because this item exists only while the external
		// schema is in use.
		String itemName = LevelWrapper.getActiveLevelSchema() + " (active)";
		JRadioButtonMenuItem itemLevelSchema = new JRadioButtonMenuItem(itemName);
		itemLevelSchema.setName(LevelWrapper.getActiveLevelSchema());
		itemLevelSchema.setSelected(true);
		// Disabled so the external schema cannot be re-selected from the menu; the item is shown
		// checked.
		itemLevelSchema.setEnabled(false);
		levelsGroup.add(itemLevelSchema);
		levelsMenu.add(itemLevelSchema);
	}
	
	
	private void showRestartMessage() {
		// A null parent centers the dialog on the screen instead of over this frame.
		JOptionPane.showMessageDialog(
			null,
			"<html>You must restart LumberJack4Logs for the changes to take effect.</html>",
			"LumberJack4Logs v" + VersionHelper.version(),
			JOptionPane.INFORMATION_MESSAGE
		);
	}


	/**
	 * Builds one radio item per known encoding and shows the current charset at the right end of
	 * the menu bar.
	 */
	private JMenu createEncodingMenu()
	{
		JMenu encodingMenu = new JMenu();
		encodingMenu.setText("Encoding");
		encodingMenu.setMnemonic('E');
		
		ButtonGroup encodingGroup = new ButtonGroup();
		ActionListener encodingSelectionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The component name holds the charset name exactly as it appears in the list.
				String charsetName = ((JComponent) e.getSource()).getName();
				// The new charset is saved to the config; the label is then refreshed from that
				// saved value.
				ConfigHelper.updateCharset(charsetName);
				updateEncodingInfo();
			}
		};
		// Writing the merged list back means the stored list from now on also contains the
		// defaults and the current charset.
		List<String> encodings = getEncodings();
		ConfigHelper.updateEncodings(encodings);
		for (String encoding : encodings) {
			addEncodingSubmenuItem(encodingMenu, encodingGroup, encodingSelectionListener, encoding);
		}
		
		// Sets the label once at startup; selection changes refresh it through the listener.
		updateEncodingInfo();
		
		return encodingMenu;
	}
	
	
	/**
	 * Merges the defaults, the configured list and the current charset. A TreeSet removes
	 * duplicates and sorts by natural String order, so adding "UTF-16" gives ISO-8859-1, US-ASCII,
	 * UTF-16, UTF-8, Windows-1252.
	 */
	private List<String> getEncodings() {
		Set<String> encodings = new TreeSet<String>();
		for (String defaultEncoding : DEFAULT_ENCODINGS) {
			encodings.add(defaultEncoding);
		}
		encodings.addAll(ConfigHelper.getEncodings());
		// Adding the current charset makes sure it appears in the menu, so its item can be shown
		// selected.
		encodings.add(ConfigHelper.getCharset());
		
		return new ArrayList<String>(encodings);
	}


	/**
	 * Add encoding sub menu item.
	 * 
	 * @param encodingMenu			The parent menu.
	 * @param encodingGroup			The button group.
	 * @param encodingSelectionListener	The selection listener.
	 * @param encoding				The encoding name.
	 */
	private void addEncodingSubmenuItem(JMenu encodingMenu, ButtonGroup encodingGroup, ActionListener encodingSelectionListener, String encoding) {
		JRadioButtonMenuItem itemEncoding = new JRadioButtonMenuItem(encoding);
		itemEncoding.setName(encoding);
		// The set has no duplicates, so at most one item matches the current charset and is
		// selected.
		itemEncoding.setSelected(encoding.equals(ConfigHelper.getCharset()));
		itemEncoding.addActionListener(encodingSelectionListener);
		encodingGroup.add(itemEncoding);
		encodingMenu.add(itemEncoding);
	}
	
	
	/**
	 * Display current encoding.
	 */
	private void updateEncodingInfo() {
		// Kept disabled so the label cannot be opened or clicked like a real menu.
		encodingInfo.setEnabled(false);
		encodingInfo.setText("Encoding: " + ConfigHelper.getCharset());
	}


	/**
	 * Create the filter menu.
	 * 
	 * @return	The filter menu.
	 */
	private JMenu createFilterMenu()
	{
		// Each handler acts on the selected LogFrame and does nothing when no frame is selected.
		JMenu filterMenu = new JMenu();
		filterMenu.setText("Filter");
		filterMenu.setMnemonic('I');
		
		JMenuItem addNewFilterSetItem = new JMenuItem();
		addNewFilterSetItem.setText("Add new filter set");
		addNewFilterSetItem.setMnemonic('A');
		addNewFilterSetItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addNewFilterSetActionPerformed();
				}
			}
		);
		filterMenu.add(addNewFilterSetItem);
		
		filterMenu.add(new JSeparator());
		
		JMenuItem removeCurrentFilterSetItem = new JMenuItem();
		removeCurrentFilterSetItem.setText("Remove current filter set");
		removeCurrentFilterSetItem.setMnemonic('R');
		removeCurrentFilterSetItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Deletes the active filter set; the Clean up submenu below has a second item
					// with this same handler.
					removeCurrentFilterSetActionPerformed();
				}
			}
		);
		filterMenu.add(removeCurrentFilterSetItem);
		
		filterMenu.add(new JSeparator());
		
		JMenu loadFilterMenu = new JMenu();
		loadFilterMenu.setText("Load filter");
		loadFilterMenu.setMnemonic('L');
		
		JCheckBoxMenuItem autoReloadFilterItem = new JCheckBoxMenuItem();
		autoReloadFilterItem.setText("Auto reload auto saved filter sets and combo box items");
		autoReloadFilterItem.setMnemonic('A');
		// Initialized from the config while the frame is built, before showAt's queued
		// prepareFilter reads it.
		autoReloadFilterFlag = ConfigHelper.isFilterAutoReload();
		autoReloadFilterItem.setSelected(autoReloadFilterFlag);
		autoReloadFilterItem.addItemListener(
			new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					autoReloadFilterFlag = e.getStateChange() == ItemEvent.SELECTED;
					// Saves the checkbox state to the config, so the next start uses the same
					// setting.
					ConfigHelper.updateFilterAutoReload(autoReloadFilterFlag);
				}
			}
		);
		loadFilterMenu.add(autoReloadFilterItem);
		
		JMenuItem reloadAutoSaveFiltersAndCombosItem = new JMenuItem();
		reloadAutoSaveFiltersAndCombosItem.setText("Reload auto saved filter sets and combo box items");
		reloadAutoSaveFiltersAndCombosItem.setMnemonic('R');
		reloadAutoSaveFiltersAndCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reloads the autosaved file written when the window was closed.
					reloadAutoSavedFiltersAndCombosActionPerformed();
				}
			}
		);
		// Checked once when the menu is built, against the file in the working directory.
		reloadAutoSaveFiltersAndCombosItem.setEnabled(new File(".", "lumberjack4logs_FS_last.xml").exists());
		loadFilterMenu.add(reloadAutoSaveFiltersAndCombosItem);
		
		loadFilterMenu.add(new JSeparator());
		
		JMenuItem loadFiltersAndCombosItem = new JMenuItem();
		loadFiltersAndCombosItem.setText("Load filter sets and combo box items ...");
		loadFiltersAndCombosItem.setMnemonic('L');
		loadFiltersAndCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The two flags select what to load: (filter sets, combo items); both true
					// loads both.
					loadFiltersAndCombosActionPerformed(true, true);
				}
			}
		);
		loadFilterMenu.add(loadFiltersAndCombosItem);
		
		JMenuItem loadOnlyFiltersItem = new JMenuItem();
		loadOnlyFiltersItem.setText("Load filter sets ...");
		loadOnlyFiltersItem.setMnemonic('O');
		loadOnlyFiltersItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Filter sets only; the combo box items in the file are not loaded.
					loadFiltersAndCombosActionPerformed(true, false);
				}
			}
		);
		loadFilterMenu.add(loadOnlyFiltersItem);
		
		JMenuItem loadOnlyCombosItem = new JMenuItem();
		loadOnlyCombosItem.setText("Load combo box items ...");
		loadOnlyCombosItem.setMnemonic('D');
		loadOnlyCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Combo box items only; the filter sets in the file are not loaded.
					loadFiltersAndCombosActionPerformed(false, true);
				}
			}
		);
		loadFilterMenu.add(loadOnlyCombosItem);
		
		filterMenu.add(loadFilterMenu);
		
		filterMenu.add(new JSeparator());
		
		JMenu saveFilterMenu = new JMenu();
		saveFilterMenu.setText("Save filter");
		saveFilterMenu.setMnemonic('S');
		
		JMenuItem saveCurrentFiltersAndCombosItem = new JMenuItem();
		saveCurrentFiltersAndCombosItem.setText("Save current filter set and all combo box items ...");
		saveCurrentFiltersAndCombosItem.setMnemonic('S');
		saveCurrentFiltersAndCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Saves only the active filter set, but all combo items.
					saveCurrentFilterAndCombosActionPerformed(true, true);
				}
			}
		);
		saveFilterMenu.add(saveCurrentFiltersAndCombosItem);
		
		JMenuItem saveOnlyCurrentFilterItem = new JMenuItem();
		saveOnlyCurrentFilterItem.setText("Save current filter set ...");
		saveOnlyCurrentFilterItem.setMnemonic('A');
		saveOnlyCurrentFilterItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveCurrentFilterAndCombosActionPerformed(true, false);
				}
			}
		);
		saveFilterMenu.add(saveOnlyCurrentFilterItem);
		
		JMenuItem saveAllFiltersAndCombosItem = new JMenuItem();
		saveAllFiltersAndCombosItem.setText("Save all filter sets and all combo box items ...");
		saveAllFiltersAndCombosItem.setMnemonic('V');
		saveAllFiltersAndCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Saves every filter set together with all combo items.
					saveAllFiltersAndCombosActionPerformed(true, true);
				}
			}
		);
		saveFilterMenu.add(saveAllFiltersAndCombosItem);
		
		JMenuItem saveOnlyFiltersItem = new JMenuItem();
		saveOnlyFiltersItem.setText("Save all filter sets ...");
		saveOnlyFiltersItem.setMnemonic('E');
		saveOnlyFiltersItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAllFiltersAndCombosActionPerformed(true, false);
				}
			}
		);
		saveFilterMenu.add(saveOnlyFiltersItem);
		
		JMenuItem saveOnlyCombosItem = new JMenuItem();
		saveOnlyCombosItem.setText("Save all combo box items ...");
		saveOnlyCombosItem.setMnemonic('L');
		saveOnlyCombosItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAllFiltersAndCombosActionPerformed(false, true);
				}
			}
		);
		saveFilterMenu.add(saveOnlyCombosItem);
		
		filterMenu.add(saveFilterMenu);
		
		filterMenu.add(new JSeparator());
		
		JMenu cleanUpFiltersMenu = new JMenu();
		cleanUpFiltersMenu.setText("Clean up filter");
		cleanUpFiltersMenu.setMnemonic('C');
		
		JMenuItem resetCurrentFilterSetItem = new JMenuItem();
		resetCurrentFilterSetItem.setText("Reset current filter set (reset button)");
		resetCurrentFilterSetItem.setMnemonic('R');
		resetCurrentFilterSetItem.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Does the same as the reset button.
						resetCurrentFilterSetActionPerformed();
					}
				}
			);
		cleanUpFiltersMenu.add(resetCurrentFilterSetItem);
		
		JMenuItem resetAllFilterSetsItem = new JMenuItem();
		resetAllFilterSetsItem.setText("Reset all filter sets");
		resetAllFilterSetsItem.setMnemonic('E');
		resetAllFilterSetsItem.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						resetAllFilterSetsActionPerformed();
					}
				}
			);
		cleanUpFiltersMenu.add(resetAllFilterSetsItem);
		
		cleanUpFiltersMenu.add(new JSeparator());
		
		JMenuItem cleanUpFilterSetsItem = new JMenuItem();
		cleanUpFilterSetsItem.setText("Clean up filter sets (remove empty filter sets)");
		cleanUpFilterSetsItem.setMnemonic('C');
		cleanUpFilterSetsItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removes only the filter sets that are empty.
					cleanUpFilterSetsActionPerformed();
				}
			}
		);
		cleanUpFiltersMenu.add(cleanUpFilterSetsItem);
		
		cleanUpFiltersMenu.add(new JSeparator());
		
		JMenuItem removeCurrentItem = new JMenuItem();
		removeCurrentItem.setText("Remove current filter set");
		removeCurrentItem.setMnemonic('M');
		removeCurrentItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Same handler as the "Remove current filter set" item near the top of this
					// menu.
					removeCurrentFilterSetActionPerformed();
				}
			}
		);
		cleanUpFiltersMenu.add(removeCurrentItem);
		
		JMenuItem removeAllItem = new JMenuItem();
		removeAllItem.setText("Remove all filter sets");
		removeAllItem.setMnemonic('O');
		removeAllItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removes every filter set of the selected frame.
					removeAllFilterSetsActionPerformed();
				}
			}
		);
		cleanUpFiltersMenu.add(removeAllItem);
		
		cleanUpFiltersMenu.add(new JSeparator());
		
		JMenuItem resetAllComboBoxesItem = new JMenuItem();
		resetAllComboBoxesItem.setText("Reset all combo boxes");
		resetAllComboBoxesItem.setMnemonic('S');
		resetAllComboBoxesItem.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Resets every combo box of the selected frame.
						resetAllComboBoxesActionPerformed();
					}
				}
			);
		cleanUpFiltersMenu.add(resetAllComboBoxesItem);
		
		filterMenu.add(cleanUpFiltersMenu);
		
		filterMenu.add(new JSeparator());
		
		JMenu orGroupMenu = new JMenu();
		orGroupMenu.setText("Or-group");
		orGroupMenu.setMnemonic('O');
		
		JMenuItem addCurrentFilterSetToOrGroupItem = new JMenuItem();
		addCurrentFilterSetToOrGroupItem.setText("Add current filter set to or-group");
		addCurrentFilterSetToOrGroupItem.setMnemonic('A');
		addCurrentFilterSetToOrGroupItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Or-group membership is handled entirely by the selected LogFrame.
					addCurrentFilterSetToOrGroupActionPerformed();
				}
			}
		);
		orGroupMenu.add(addCurrentFilterSetToOrGroupItem);
		
		JMenuItem removeCurrentFilterSetFromOrGroupItem = new JMenuItem();
		removeCurrentFilterSetFromOrGroupItem.setText("Remove current filter set from or-group");
		removeCurrentFilterSetFromOrGroupItem.setMnemonic('R');
		removeCurrentFilterSetFromOrGroupItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The reverse of the action above; it too acts only on the active filter set.
					removeCurrentFilterSetFromOrGroupActionPerformed();
				}
			}
		);
		orGroupMenu.add(removeCurrentFilterSetFromOrGroupItem);
		
		filterMenu.add(orGroupMenu);

		return filterMenu;
	}
	
	
	/**
	 * Create the options menu.
	 * 
	 * @return	The options menu.
	 */
	private JMenu createOptionsMenu() {
		// Holds one item, which clears the saved displayed-time resolution through
		// TimeResolutionHelper.
		JMenu optionsMenu = new JMenu();
		optionsMenu.setText("Options");
		optionsMenu.setMnemonic('O');
		
		JMenuItem resetDisplayedTimeResolutionItem = new JMenuItem();
		resetDisplayedTimeResolutionItem.setText("Reset displayed time resolution");
		resetDisplayedTimeResolutionItem.setMnemonic('R');
		resetDisplayedTimeResolutionItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Calls the static helper directly; no log frame has to be selected.
					resetDisplayedTimeResolutionActionPerformed();
				}
			}
		);
		optionsMenu.add(resetDisplayedTimeResolutionItem);
		
		return optionsMenu;
	}


	/**
	 * Create the help menu.
	 * 
	 * @return	The help menu.
	 */
	private JMenu createHelpMenu()
	{
		// Each item takes its text and behaviour from its action object; only the mnemonics and
		// the F1 key are set here.
		JMenu helpMenu = new JMenu();
		helpMenu.setText("Help");
		helpMenu.setMnemonic('H');
		
		JMenuItem readmeItem = new JMenuItem();
		readmeItem.setAction(new ReadmeAction());
		readmeItem.setMnemonic('R');
		// F1 opens the readme.
		readmeItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		helpMenu.add(readmeItem);
		
		JMenuItem newsItem = new JMenuItem();
		newsItem.setAction(new NewsAction());
		newsItem.setMnemonic('N');
		helpMenu.add(newsItem);
		
		JMenuItem releaseNotesItem = new JMenuItem();
		releaseNotesItem.setAction(new ReleaseNotesAction());
		releaseNotesItem.setMnemonic('E');
		helpMenu.add(releaseNotesItem);
		
		JMenuItem pluginHowToItem = new JMenuItem();
		pluginHowToItem.setAction(new PluginHowToAction());
		pluginHowToItem.setMnemonic('P');
		helpMenu.add(pluginHowToItem);
		
		JMenuItem licenseItem = new JMenuItem();
		licenseItem.setAction(new LicenseAction());
		licenseItem.setMnemonic('L');
		helpMenu.add(licenseItem);
		
		helpMenu.add(new JSeparator());
		
		JMenuItem aboutItem = new JMenuItem();
		// The about action receives this frame.
		aboutItem.setAction(new AboutAction(this));
		aboutItem.setMnemonic('A');
		helpMenu.add(aboutItem);

		return helpMenu;
	}
	
	
	/**
	 * Create desktop panel.
	 */
	private void createDesktopPane()
	{
		// The desktop keeps at least 800x600, the same size prepareWindow gives the whole window.
		desktopPane.setMinimumSize(new Dimension(800, 600));
		// Files dropped on the desktop are loaded once (once=true) and not followed, with the same
		// guards as the Load action.
		dndFileLoader = new DnDFileLoader(new LoaderCallback() {
			@Override
			public void loadFiles(File directory, File[] files) {
				MainFrame.this.loadFiles(true, directory, files);
			}
		});
		// The DropTarget constructor registers itself with the desktop pane, so no reference to it
		// needs to be kept.
		new DropTarget(desktopPane, dndFileLoader);
		getContentPane().add(desktopPane, BorderLayout.CENTER);
	}
	
	
	/**
	 * Create the main toolbar.
	 * 
	 * @return	New tool bar.
	 */
	private JToolBar createMainToolbar()
	{
		JToolBar toolBar = new JToolBar();

		// Kept in a field because showFirstLogFrame later asks this action to open the first
		// frame.
		mNewLogFrameAction = new NewLogFrameAction(this);
		toolBar.add(mNewLogFrameAction);
		
		toolBar.addSeparator();
		
		// Starts with the same value as the menu item; each control's listener updates the other.
		filteredCheckBox.setText("filtered");
		filteredCheckBox.setSelected(filteredFlag);
		filteredCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				filteredFlag = e.getStateChange() == ItemEvent.SELECTED;
				// Keeps the menu item in step with the check box.
				filteredMenuItem.setSelected(filteredFlag);
			}
		});
		toolBar.add(filteredCheckBox);

		toolBar.addSeparator();
		
		loadButton.setText("Load");
		loadButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Same handlers as the matching File menu items, so toolbar and menu behave
					// the same.
					loadActionPerformed(true);
				}
			}
		);
		toolBar.add(loadButton);
		moreButton.setText("More");
		moreButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					followActionPerformed(true);
				}
			}
		);
		// More, Follow and Save start disabled, just like their menu items.
		moreButton.setEnabled(false);
		toolBar.add(moreButton);
		followButton.setText("Follow");
		followButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					followActionPerformed(false);
				}
			}
		);
		followButton.setEnabled(false);
		toolBar.add(followButton);
		loadAndFollowButton.setText("Load & Follow");
		loadAndFollowButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loadActionPerformed(false);
				}
			}
		);
		toolBar.add(loadAndFollowButton);
		stopButton.setText("Stop");
		stopButton.setEnabled(false);
		stopButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopActionPerformed();
				}
			}
		);
		toolBar.add(stopButton);

		toolBar.addSeparator();
		
		saveButton.setText("Save");
		saveButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveActionPerformed();
				}
			}
		);
		saveButton.setEnabled(false);
		toolBar.add(saveButton);
		
		toolBar.addSeparator();
		
		clearButton.setText("Clear");
		clearButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearActionPerformed();
				}
			}
		);
		toolBar.add(clearButton);
		clearInclTreeButton.setText("Clear incl. Tree");
		clearInclTreeButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearInclTreeActionPerformed();
				}
			}
		);
		toolBar.add(clearInclTreeButton);

		toolBar.addSeparator();
		
		clearInclTreeAndForgetButton.setText("Clear incl. Tree & Forget");
		clearInclTreeAndForgetButton.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearInclTreeAndForgetActionPerformed();
				}
			}
		);
		toolBar.add(clearInclTreeAndForgetButton);
		
		toolBar.addSeparator();
		
		// Sets the bar's range and its "0.0%" text before it is added to the toolbar.
		clearProgressBar();
		toolBar.add(progressBar);
		
		toolBar.addSeparator();
		
		return toolBar;
	}

	
	/**
	 * Maximum 1000 means the bar counts tenths of a percent, the same unit the progress listener
	 * gets; for example, a value of 537 fills 53.7% of the bar.
	 */
	private void clearProgressBar() {
		progressBar.setMaximum(1000);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		// Text shown until the first progress update replaces it.
		progressBar.setString("0.0%");
	}
	
	
	/**
	 * pack() first lays out the children, then the window is resized to 800x600 and centered. On a
	 * 1920x1080 screen this gives location (560, 240).
	 */
	private void prepareWindow() {
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(new Dimension(800, 600));
		setLocation((screenSize.width - 800) / 2, (screenSize.height - 600) / 2);
	}

	
	private void clearInclTreeActionPerformed()
	{
		// The logger tree is reset first, then the same steps as a plain Clear.
		loggerTreeModel.reset();
		clearActionPerformed();
	}
	
	
	/**
	 * Clears the shared store and the title, prefix and progress bar. The LogFileReader is not
	 * touched, so More and Follow can still continue reading the same files.
	 */
	private void clearActionPerformed()
	{
		LoggingStore.getInstance().reset();
		resetTitle();
		resetFilterSetFilePrefix();
		clearProgressBar();
	}
	
	
	private void clearInclTreeAndForgetActionPerformed()
	{
		// Readers are forgotten only after the store and tree have been cleared.
		clearInclTreeActionPerformed();
		forgetActionPerformed();
	}
	
	
	private void resetDisplayedTimeResolutionActionPerformed() {
		TimeResolutionHelper.resetTimeResolution();
	}
	

	/**
	 * Shows the file chooser only when no load or stop thread is alive; otherwise the click does
	 * nothing.
	 */
	private void loadActionPerformed(boolean once)
	{
		// Drops finished runner threads first, so a thread that has already ended does not block a
		// new load.
		resetLoadAction();
		if ((null == loadRunner) && (null == stopRunner))
		{
			JFileChooser fileChooser = new JFileChooser(ConfigHelper.getLoadPath());
			fileChooser.setDialogTitle(TITLE + " - Select one ore more log files to load");
			fileChooser.setMultiSelectionEnabled(true);
			File[] configLoadFiles = getConfigLoadFiles();
			// Selects the files of the previous load again and scrolls to the last one.
			if ((null != configLoadFiles) && (0 < configLoadFiles.length)) {
				fileChooser.setSelectedFiles(configLoadFiles);
				fileChooser.ensureFileIsVisible(configLoadFiles[configLoadFiles.length - 1]);
			}
			if (fileChooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION)
			{
				File[] files = fileChooser.getSelectedFiles();
				// Passes the chooser's current folder so it is remembered as the load path.
				loadFiles(once, fileChooser.getCurrentDirectory(), files);
			}
		}
	}
	
	
	/**
	 * The guard is repeated here because drag-and-drop and the recent-files dialog call this
	 * method directly. A null directory leaves the stored load path unchanged, and a null or empty
	 * file array starts nothing.
	 */
	private void loadFiles(boolean once, File directory, File[] files)
	{
		resetLoadAction();
		if ((null == loadRunner) && (null == stopRunner))
		{
			if (null != directory)
			{
				ConfigHelper.updateLoadPath(directory);
			}
			if ((null != files) && (0 < files.length))
			{
				// Stores the files as the last load (preselected in the next chooser) and adds
				// them to the recent-files list.
				updateConfigLoadFiles(files);
				updateConfigRecentFiles(files);
				// files is non-null, so the runner passes these files to the reader on its first
				// trigger.
				loadRunner = new LoadRunner(once, files);
				loadRunner.start();
				
				// The title and prefix are updated right after the thread starts, without waiting
				// for the load to succeed.
				expandTitle(files);
				expandFilterSetFilePrefix(files);
			}
		}
	}
	

	/**
	 * After this call, loadRunner and stopRunner are non-null only while their threads are still
	 * alive; the load guards depend on this.
	 */
	private void resetLoadAction()
	{
		if ((loadRunner != null) && (loadRunner.isAlive() == false))
		{
			loadRunner = null;
		}
		if ((stopRunner != null) && (stopRunner.isAlive() == false))
		{
			stopRunner = null;
		}
	}
	
	
	/**
	 * Rebuilds File objects from the stored paths; an empty stored list gives an empty array,
	 * which the caller treats as "no preselection".
	 */
	private File[] getConfigLoadFiles() {
		List<String> filenames = ConfigHelper.getLoadFiles();
		File[] files = new File[filenames.size()];
		int i = 0;
		for (String filename : filenames) {
			files[i++] = new File(filename);
		}
		
		return files;
	}

	
	private void updateConfigLoadFiles(File[] files) {
		ConfigHelper.updateLoadFiles(Arrays.asList(files));
	}
	
	
	private void updateConfigRecentFiles(File[] files) {
		ConfigHelper.updateRecentFiles(Arrays.asList(files));
	}
	
	
	private void loadRecentActionPerformed()
	{
		// follow=false: the chosen files are loaded once.
		showLoadRecentDialog(false);
	}
	
	
	private void loadAndFollowRecentActionPerformed()
	{
		showLoadRecentDialog(true);
	}

	
	/**
	 * A null result means the dialog was cancelled. Paths that no longer exist, and paths that are
	 * directories, are dropped silently, and if none remain nothing is loaded. follow selects
	 * once=false, so the loaded files keep being followed.
	 */
	private void showLoadRecentDialog(boolean follow) {
		List<String> selectedFilenames = FileSelectionDialog.showDialog(
			this,
			"Please select the files to load " + (follow ? "and follow " : "") + "...",
			ConfigHelper.getRecentFiles(),
			"Load" + (follow ? " & Follow " : "")
		);
		if (selectedFilenames != null) {
			List<File> files = new ArrayList<File>();
			for (String filename : selectedFilenames) {
				File file = new File(filename);
				if (file.exists() && file.isFile()) {
					files.add(file);
				}
			}
			if (! files.isEmpty()) {
				resetLoadAction();
				if ((null == loadRunner) && (null == stopRunner)) {
					// A null directory keeps the stored load path, because these files may come
					// from different folders.
					loadFiles(follow == false, null, files.toArray(new File[files.size()]));
				}
			}
		}
	}
	
	
	private void unloadFilesActionPerformed()
	{
		showClearFileDialog(false);
	}

	
	private void unloadAndForgetFilesActionPerformed()
	{
		showClearFileDialog(true);
	}

	
	/**
	 * Show reader files to clear.
	 * 
	 * @param forget - true = forget reader, too.
	 */
	private void showClearFileDialog(boolean forget) {
		// Offers the files the reader currently has open; null means the dialog was cancelled.
		List<String> selectedFilenames = FileSelectionDialog.showDialog(
			this,
			"Please select the files to unload " + (forget ? "and forget " : "") + "...",
			LogFileReader.getInstance().getReaderFiles(),
			"Unload" + (forget ? " & Forget " : "")
		);
		if (selectedFilenames != null) {
			// The filter starts as always-false and each file is OR-ed onto it, so an empty
			// selection matches nothing. Selecting a.log and b.log gives or(or(false, inFile
			// a.log), inFile b.log).
			EntryFilter entryFilter = EntryFilterFactory.alwaysFalse();
			for (String filename : selectedFilenames) {
				entryFilter = EntryFilterFactory.or(entryFilter, EntryFilterFactory.inFile(filename, false, true, false));
			}
			// A final copy is needed because the anonymous class below captures it.
			final EntryFilter entryFilterObj = entryFilter;
			FilteredLoggingStore filteredLoggingStore = getFilteredLoggingStore();
			if (null != filteredLoggingStore) {
				// Wraps the entry filter as a LoggingFilter; this filter never changes, so the
				// listener methods do nothing.
				filteredLoggingStore.removeEventsInFilter(new LoggingFilter() {
					@Override
					public void addLoggingFilterListener(LoggingFilterListener listener) {
					}
					@Override
					public boolean matches(LoggingEntry entry) {
						return entryFilterObj.apply(entry);
					}
					@Override
					public void removeLoggingFilterListener(LoggingFilterListener listener) {
					}
				});
				// Readers are forgotten only when a frame was selected, because this check is
				// inside the frame check.
				if (forget) {
					LogFileReader.getInstance().forgetReaders(selectedFilenames);
				}
			}
		}
	}

	
	/**
	 * Starts a runner without files, which keeps reading the readers already open, but only if the
	 * reader reports more is possible and no runner thread is alive. once=true is More (one pass)
	 * and false is Follow.
	 */
	private void followActionPerformed(boolean once)
	{
		resetLoadAction();
		if ((null == loadRunner) && (null == stopRunner) && LogFileReader.getInstance().isMoreEnabled())
		{
			loadRunner = new LoadRunner(once);
			loadRunner.start();
		}
	}
	
	
	private void followFileActionPerformed()
	{
		showFollowFileDialog();
	}


	/**
	 * Show reader files to follow.
	 */
	private void showFollowFileDialog() {
		// Maps each reader's file to whether it is followed; a null result means cancelled, and
		// the reader states stay as they were.
		Map<String, Boolean> readerStates = FileSelectionDialog.showDialog(
			this,
			"Please select the files to follow ...",
			LogFileReader.getInstance().getReaderStates(),
			"Ok"
		);
		if (readerStates != null) {
			LogFileReader.getInstance().setReaderStates(readerStates);
		}
	}
	
	
	/**
	 * Starts at most one stop thread at a time; resetLoadAction, called by the load and follow
	 * actions, clears the field once that thread has ended.
	 */
	private void stopActionPerformed()
	{
		if (null == stopRunner)
		{
			stopRunner = new StopRunner();
			stopRunner.start();
		}
	}
	
	
	/**
	 * Short-lived daemon thread that forwards the stop request to the current LoadRunner. As a
	 * daemon it does not keep the JVM running at exit.
	 */
	private class StopRunner extends Thread
	{
		private StopRunner()
		{
			super("StopRunner");
			setDaemon(true);
		}

		
		@Override
		public void run()
		{
			// If nothing is loading there is nothing to stop, and the thread just ends.
			if (loadRunner != null)
			{
				loadRunner.stopPlease();
			}
		}
	}
	
	
	private void forgetActionPerformed()
	{
		// forget stream readers
		LogFileReader.getInstance().forgetReaders();
		
		// deactivate load menu items and buttons
		moreMenuItem.setEnabled(false);
		// These stay disabled until the next loadingFinished enables them again.
		followMenuItem.setEnabled(false);
		unloadAndForgetFilesItem.setEnabled(false);
		clearInclTreeAndForgetMenuItem.setEnabled(false);
		
		moreButton.setEnabled(false);
		followButton.setEnabled(false);
		clearInclTreeAndForgetButton.setEnabled(false);
	}


	/**
	 * Shows the chooser in a loop: it opens again after a file that already exists, a file with a
	 * rejected extension, or a null adjusted file. The loop ends on cancel or once a writer has
	 * been started. The folder the chooser was in is saved as the save path even on cancel.
	 */
	private void saveActionPerformed() {
		boolean selectAgain = true;
		while (selectAgain) {
			JFileChooser fileChooser = new JFileChooser(ConfigHelper.getSavePath());
			fileChooser.setDialogTitle(TITLE + " - Select log file to save");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setAcceptAllFileFilterUsed(false);
			SaveFileFilter fileFilterBin = new SaveFileFilter("bin", "Binary log with serialized log events");
			fileChooser.addChoosableFileFilter(fileFilterBin);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("html", "HTML log"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("xml", "XML log"));
			fileChooser.addChoosableFileFilter(new SaveFileFilter("txt", "Text log formatted in various formats"));
			// The binary format is the preset choice; the accept-all filter is off, so one of
			// these four formats is always chosen.
			fileChooser.setFileFilter(fileFilterBin);
			int resultValue = fileChooser.showSaveDialog(this);
			ConfigHelper.updateSavePath(fileChooser.getCurrentDirectory());
			if (resultValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				// The chosen filter adjusts the file name's extension to match the selected
				// format.
				File saveFile = ((SaveFileFilter) fileChooser.getFileFilter()).adjustExtension(selectedFile);
	    		if (null != saveFile) {
		    		if (saveFile.exists()) {
						JOptionPane.showMessageDialog(null, "File \"" + saveFile.getPath() + "\" exists.", "Error Writing File", JOptionPane.ERROR_MESSAGE);
		    		} else if (saveFile.getName().endsWith(".req") || saveFile.getName().endsWith(".trace")) {
		    			JOptionPane.showMessageDialog(null, "File \"" + saveFile.getPath() + "\" has illegal extension.", "Error Writing File", JOptionPane.ERROR_MESSAGE);
		    		} else {
		    			selectAgain = false;
		    			// Writes on its own thread. When the filtered flag is off it gets null
		    			// instead of the selected frame's filter.
		    			new LogFileWriter(saveFile, filteredFlag ? getLoggingFilter() : null).start();
		    		}
	    		}
			} else {
				selectAgain = false;
			}
		}
	}
	
	
	/**
	 * Returns null when no frame is selected, the same as when filtering is off.
	 */
	private LoggingFilter getLoggingFilter() {
		FilteredLoggingStore filteredLoggingStore = getFilteredLoggingStore();
		
		return (null != filteredLoggingStore) ? filteredLoggingStore.getLoggingFilter() : null;
	}
	
	
	/**
	 * Uses the store of the selected LogFrame; returns null when no frame is selected.
	 */
	private FilteredLoggingStore getFilteredLoggingStore() {
		FilteredLoggingStore filteredLoggingStore = null;
		LogFrame logFrame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != logFrame) {
			filteredLoggingStore = logFrame.getLoggingStore();
		}

		return filteredLoggingStore;
	}


	private void addNewFilterSetActionPerformed() {
		// This and the other filter actions below do nothing while no LogFrame is selected.
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.addNewFilterSet();
		}
	}
	
	
	/**
	 * Does nothing if no frame is selected or the autosave file does not exist in the working
	 * directory.
	 */
	private void reloadAutoSavedFiltersAndCombosActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		File file = new File(".", "lumberjack4logs_FS_last.xml");
		if ((null != frame) && file.exists()) {
			frame.loadFiltersAndCombos(file, true, true);
		}
	}


	/**
	 * The flags choose whether filter sets, combo items, or both are read from the file. The
	 * folder the chooser was in is remembered even when the dialog is cancelled.
	 */
	private void loadFiltersAndCombosActionPerformed(boolean loadFilterSetsFlag, boolean loadComboModelsFlag) {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null == frame) {
			return;
		}
		
		JFileChooser fileChooser = new JFileChooser(ConfigHelper.getFilterLoadPath());
		fileChooser.setDialogTitle(TITLE + " - Select filter file to load");
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.addChoosableFileFilter(new SaveFileFilter("xml", "XML filter sets"));
		int resultValue = fileChooser.showOpenDialog(this);
		ConfigHelper.updateFilterLoadPath(fileChooser.getCurrentDirectory());
		if (resultValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			if (null != selectedFile) {
				frame.loadFiltersAndCombos(selectedFile, loadFilterSetsFlag, loadComboModelsFlag);
			}
		}
	}
	

	/**
	 * The chooser opens only if at least one requested part has content; the dialog suggests a
	 * name made by createFilterSetFile in the filter save path.
	 */
	private void saveAllFiltersAndCombosActionPerformed(boolean saveFilterSets, boolean saveComboModels) {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null == frame) {
			return;
		}

		if ((saveFilterSets && frame.areAllFilterSetsEmpty() == false) || (saveComboModels && frame.areAllComboModelsEmpty() == false)) {
			JFileChooser fileChooser = new JFileChooser(ConfigHelper.getFilterSavePath());
			fileChooser.setDialogTitle(TITLE + " - Select filter file to save");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("xml", "XML filter sets"));
			fileChooser.setSelectedFile(createFilterSetFile());
			int resultValue = fileChooser.showSaveDialog(this);
			ConfigHelper.updateFilterSavePath(fileChooser.getCurrentDirectory());
			if (resultValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				if (null != selectedFile) {
					frame.saveAllFiltersAndCombos(selectedFile, saveFilterSets, saveComboModels);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Nothing to save: All filter sets are empty.", TITLE, JOptionPane.INFORMATION_MESSAGE);
		}
	}
	

	/**
	 * Same flow as saving everything, except that it checks and saves only the active filter set.
	 */
	private void saveCurrentFilterAndCombosActionPerformed(boolean saveCurrentFilterSets, boolean saveComboModels) {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null == frame) {
			return;
		}
		if ((saveCurrentFilterSets && !frame.isCurrentFilterSetEmpty()) || (saveComboModels && !frame.areAllComboModelsEmpty())) {
			JFileChooser fileChooser = new JFileChooser(ConfigHelper.getFilterSavePath());
			fileChooser.setDialogTitle(TITLE + " - Select filter file to save");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.addChoosableFileFilter(new SaveFileFilter("xml", "XML filter sets"));
			fileChooser.setSelectedFile(createFilterSetFile());
			int resultValue = fileChooser.showSaveDialog(this);
			ConfigHelper.updateFilterSavePath(fileChooser.getCurrentDirectory());
			if (resultValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				if (null != selectedFile) {
					frame.saveCurrentFilterAndCombos(selectedFile, saveCurrentFilterSets, saveComboModels);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Nothing to save: Current filter set is empty.", TITLE, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	
	private void resetCurrentFilterSetActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.resetCurrentFilterSet();
		}
	}


	private void resetAllFilterSetsActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.resetAllFilterSets();
		}
	}


	private void cleanUpFilterSetsActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.cleanUpFilterSets();
		}
	}


	/**
	 * Public, unlike most of the handlers around it; it is also wired to two menu items.
	 */
	public void removeCurrentFilterSetActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.removeCurrentFilterSet();
		}
	}


	public void removeAllFilterSetsActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.removeAllFilterSets();
		}
	}


	private void resetAllComboBoxesActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.resetAllComboBoxes();
		}
	}


	private void addCurrentFilterSetToOrGroupActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.addCurrentFilterSetToOrGroup();
		}
	}


	private void removeCurrentFilterSetFromOrGroupActionPerformed() {
		LogFrame frame = (LogFrame) getDesktopPane().getSelectedFrame();
		if (null != frame) {
			frame.removeCurrentFilterSetFromOrGroup();
		}
	}


    /**
     * Exit this application.
     * 
     * @param	evt	Window event.
     */
    private void exitForm(WindowEvent evt)
    {
        // Ends the JVM at once with status 0; the argument is not used, and daemon loader threads
        // end with the process.
        System.exit(0);
    }
	
	
	/**
	 * mNewLogFrameAction is set in createMainToolbar during construction, so this must not run
	 * before the constructor has finished; showAt queues it after that.
	 */
	private void showFirstLogFrame() {
		mNewLogFrameAction.showFirstFrame();
	}
	

	/**
	 * Get the logger tree model.
	 * 
	 * @return	The logger tree model.
	 */
	public LoggerTreeModel getLoggerTreeModel()
	{
		return loggerTreeModel;
	}
	
	
	/**
	 * Runs on the event thread, queued by LoadRunner. It disables everything that would start
	 * another load, save or forget, and enables Stop; Clear and plain Unload stay usable.
	 */
	private void loadingInProgress() {
        loadMenuItem.setEnabled(false);
        moreMenuItem.setEnabled(false);
        followMenuItem.setEnabled(false);
        followFileMenuItem.setEnabled(false);
        loadAndFollowMenuItem.setEnabled(false);
        stopMenuItem.setEnabled(true);
        saveMenuItem.setEnabled(false);
        
        unloadAndForgetFilesItem.setEnabled(false);
        clearInclTreeAndForgetMenuItem.setEnabled(false);
        setRecentFilesEnabled(false);
        
        loadButton.setEnabled(false);
        moreButton.setEnabled(false);
        followButton.setEnabled(false);
        loadAndFollowButton.setEnabled(false);
        stopButton.setEnabled(true);
        saveButton.setEnabled(false);
        clearInclTreeAndForgetButton.setEnabled(false);
	}

	
	/**
	 * Queued by LoadRunner when it ends. More, Follow and Save are enabled here for the first
	 * time, since they start disabled.
	 */
	private void loadingFinished()
	{
        loadMenuItem.setEnabled(true);
        moreMenuItem.setEnabled(true);
        followMenuItem.setEnabled(true);
        followFileMenuItem.setEnabled(true);
        loadAndFollowMenuItem.setEnabled(true);
        stopMenuItem.setEnabled(false);
        saveMenuItem.setEnabled(true);
        
        unloadAndForgetFilesItem.setEnabled(true);
        clearInclTreeAndForgetMenuItem.setEnabled(true);
        setRecentFilesEnabled(true);

        loadButton.setEnabled(true);
        moreButton.setEnabled(true);
        followButton.setEnabled(true);
        loadAndFollowButton.setEnabled(true);
        stopButton.setEnabled(false);
        saveButton.setEnabled(true);
        clearInclTreeAndForgetButton.setEnabled(true);
	}

	
	/**
	 * Load log runner.
	 */
	private class LoadRunner extends Thread
	{
		/** Log file reader. */
		private LogFileReader logFileReader;
		
		/** Only once? */
		private final boolean once;
		
		/** Files to load. */
		private File[] files;
		
		/** Stop flag, set by the StopRunner thread. */
		private volatile boolean stopFlag;
		
		
		/**
		 * Create LoadRunner.
		 * 
		 * @param once
		 */
		private LoadRunner(boolean once)
		{
			// Null files mean no new files: the first trigger continues with the readers already
			// open.
			this(once, null);
		}
		
		
		/**
		 * Create LoadRunner.
		 * 
		 * @param once
		 * @param files
		 */
		private LoadRunner(boolean once, File[] files)
		{
			super("LoadRunner");

			this.once = once;
			this.files = files;

			// A daemon thread, so a load still running does not keep the JVM alive after exit.
			setDaemon(true);
		}
		
		
		/**
		 * Run loading/following.
		 */
		@Override
		public void run()
		{
			// Disables load actions and enables Stop. It is queued from this loader thread to the
			// event thread, and loadingFinished below restores the state the same way.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadingInProgress();
				}
			});
			// Kept in a field so stopPlease, running on another thread, can forward the stop to
			// the reader.
			logFileReader = LogFileReader.getInstance();

			// Only a new set of files resets the bar; More and Follow keep the last value.
			if (files != null)
			{
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						clearProgressBar();
					}
				});
			}
			
			// While following, a pass that finds no new data only increments waitCounter and
			// sleeps. Once waitCounter has gone from 0 past 40 (41 idle rounds, about 10 seconds
			// at 250 ms each), the next round triggers anyway.
			int waitCounter = 0;
			boolean firstRun = true;
			while (! stopFlag)
			{
				// The first round always triggers; after that, it triggers when the reader has
				// more data or when the wait limit is passed.
				if ((! firstRun) && (! logFileReader.hasMore()) && (waitCounter <= 40))
				{
					waitCounter++;
				}
				else
				{
					// Files are passed only on the first trigger, and null after that. The filter
					// is read again at each trigger, so changing "filtered" affects later passes.
					// Each trigger gets a new progress listener whose last value starts at -1.
					logFileReader.triggerTask(firstRun ? files : null, filteredFlag ? getLoggingFilter() : null, createProgressListener());
					firstRun = false;
					waitCounter = 0;
					
					// Polls every 250 ms until the reader finishes, and passes on a stop request
					// that arrives while the task is running.
					while (logFileReader.isBusy())
					{
						if (stopFlag)
						{
							logFileReader.stopPlease();
						}
						try
						{
							sleep(250);
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
				
				// With once set, the loop ends after exactly one triggered pass. This serves plain
				// Load and More. Follow keeps looping until stopPlease(). The flag is only ever set
				// to true, so a stop request made meanwhile is not overwritten.
				if (once)
				{
					// With once set, the loop ends after one round; a stop request made in the
					// meantime is kept, since the flag is only ever set to true.
					stopFlag = true;
				}
				
				if (! stopFlag)
				{
					try
					{
						sleep(250);
					}
					catch (InterruptedException ex)
					{
					}
				}
			}
			// Cleared so that a stopPlease call after the loop does not reach the reader.
			logFileReader = null;
			
			// Queued for the event thread, like the loadingInProgress call at the start of run.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					loadingFinished();
				}
			});
		}
		
		
		/**
		 * Stop me now, please ...
		 */
		public void stopPlease()
		{
			// Volatile, so the loop in run sees the change without locking. The flag ends the
			// outer loop, and the forwarded call asks the reader to stop its current task.
			stopFlag = true;
			if (logFileReader != null)
			{
				logFileReader.stopPlease();
			}
		}
	}
	
	
	/**
	 * Duplicates are checked by bare file name, but the full path is appended, so a same-named
	 * file from another folder is skipped. Loading /logs/a.log and then /logs/b.log gives "... -
	 * /logs/a.log, /logs/b.log".
	 */
	private void expandTitle(File[] files)
	{
		String title = getTitle();
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (! filenamesInTitle.contains(name)) {
				filenamesInTitle.add(name);
				// The first file is added after " - "; later ones after ", ".
				title += (title.indexOf(" - ") < 0 ? " - " : ", ");
				title += files[i];
			}
		}
		setTitle(title);
	}


	/**
	 * Called on construction and on every clear, like resetTitle.
	 */
	private void resetFilterSetFilePrefix() {
        filterSetFilePrefix = "";
	}
    
	
	/**
	 * Appends each new file name, joined with "+"; a.log and then b.log give "a.log+b.log". The
	 * check is a substring test, so a name already contained in the prefix (such as a.log inside
	 * data.log) is not added again.
	 */
	private void expandFilterSetFilePrefix(File[] files) {
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (filterSetFilePrefix.contains(name) == false) {
				if (! filterSetFilePrefix.isEmpty()) {
					filterSetFilePrefix += "+";
				}
				filterSetFilePrefix += name;
			}
		}
	}
    
	
	/**
	 * A prefix of "a.log+b.log" gives "a.log+b.log_FS_<timestamp>.xml"; an empty prefix gives
	 * "FS_<timestamp>.xml". The file is placed in the configured filter save path.
	 */
	private File createFilterSetFile() {
		StringBuilder filterSetFilename = new StringBuilder();
		if (! filterSetFilePrefix.isEmpty()) {
			filterSetFilename.append(filterSetFilePrefix).append("_");
		}
		filterSetFilename.append("FS_").append(filterSetDateFormat.format(new Date())).append(".xml");
		
		return new File(ConfigHelper.getFilterSavePath(), filterSetFilename.toString());
	}
	
	
	/**
	 * Each trigger gets a new listener, so the repeat check below starts fresh on every pass.
	 */
	private FileProgressListener createProgressListener() {
		return new FileProgressListener() {
			
			private DisplayedTimeStampFormat formatter = new DisplayedTimeStampFormat();
			
			// -1 is never a real progress value, so the first update always gets through.
			private int tenthOfPercent = -1;
			
			
			@Override
			public void update(int tenthOfPercent, TimeStamp timeStamp) {
				// Repeated values are skipped, except that 1000 or more (complete) always gets
				// through, so the final timestamp is still shown.
				if ((tenthOfPercent != this.tenthOfPercent) || (tenthOfPercent >= 1000)) {
					this.tenthOfPercent = tenthOfPercent;
					
					// Splits tenths of a percent into whole and decimal parts: 537 gives "53.7%",
					// shown after the formatted timestamp.
					final String text = formatter.format(timeStamp) + " / " + (tenthOfPercent / 10) + "." + (tenthOfPercent % 10) + "%";
					// Called on the reader thread; the bar is changed on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							progressBar.setValue(tenthOfPercent);
							progressBar.setString(text);
						}
					});
				}
			}
		};
	}
	
}
