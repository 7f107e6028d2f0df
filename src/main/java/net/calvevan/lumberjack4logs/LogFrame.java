/*
 * Shows logging entries from a FilteredLoggingStore in a JTable, with a FilterPanel and an
 * editable logger tree on the left and a DetailsPanel below the table. The constructor combines a
 * SimpleFilter and a LoggerFilter into the CompoundFilter the store applies, makes the frame the
 * store's table model listener, then builds the components and popup menus. All frames share one
 * static TableColumnModel: the first frame tunes it and restores the saved column order and
 * widths, and later frames reuse it. Toolbar buttons and popup items either write values into the
 * current filter set or call a store operation followed by loggerModel.activate(). An auto-scroll
 * switch keeps the table on its last row until the user selects a row or scrolls up.
 */
package net.calvevan.lumberjack4logs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.calvevan.lumberjack4logs.actions.SearchAction;
import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.CompoundFilter;
import net.calvevan.lumberjack4logs.filter.SimpleFilter;
import net.calvevan.lumberjack4logs.logger.LoggerFilter;
import net.calvevan.lumberjack4logs.logger.LoggerTreeCellEditor;
import net.calvevan.lumberjack4logs.logger.LoggerTreeCellRenderer;
import net.calvevan.lumberjack4logs.logger.LoggerTreeModel;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.resource.ResourceFinder;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * The Class LogFrame is a frame showing logging events together with filters and a logger tree.
 */
public final class LogFrame extends JInternalFrame implements TableModelListener,
        ListSelectionListener {

    private static final long serialVersionUID = 1270924476743512810L;

    // The column model is shared between all instances of LogFrame
    private static TableColumnModel sharedColumnModel;

    /**
     * Header text of model column 5, taken when the shared model is first set up. Later code uses
     * it to find the message column by header after columns have been reordered, and to save that
     * column's width as 0.
     */
    private static String messageColumnName;

    // the standard color map for the cell background
    private static final Color COLOR_FATAL = new Color(0xFF, 0x50, 0xFF);
    /**
     * Fixed anchor colours, one per log4j level; ColoredLevelCellRenderer returns an anchor for an
     * exact level and blends two neighbouring anchors for any level in between.
     */
    private static final Color COLOR_ERROR = new Color(0xFF, 0x50, 0x50);
    private static final Color COLOR_WARN = new Color(0xFF, 0xFF, 0x50);
    private static final Color COLOR_INFO = new Color(0xD2, 0xD2, 0xFF);
    private static final Color COLOR_DEBUG = new Color(0xD2, 0xFF, 0xD2);
    private static final Color COLOR_TRACE = new Color(0xF5, 0xF5, 0xF5);

    /**
     * Turns an entry's extended time stamp into text for the time-from and time-to filter fields
     * that the table popup fills in.
     */
    private final DisplayedTimeStampFormat dateFormatter = new DisplayedTimeStampFormat();

    /**
     * The tree displays this model and loggerFilter reads it; dispose() detaches both from it.
     */
    private final LoggerTreeModel loggerModel;
    private final LoggerFilter loggerFilter;
    /**
     * The field filter edited by FilterPanel and by the table popup items. It sits inside the
     * store's CompoundFilter next to loggerFilter.
     */
    private final SimpleFilter logFilter;
    /**
     * Serves as the model of logTable and supplies entries to the popup, the copy binding and the
     * details panel. Because the frame is its TableModelListener, every change runs tableChanged,
     * which drives auto-scroll.
     */
    private final FilteredLoggingStore store;

    /**
     * Editable search field. getSearchText commits the editor text before reading it.
     */
    private JComboBox searchTextCombo;

    /**
     * Receives the store before logTable exists and the table right after it is created. It is
     * cleared when auto-scroll is switched on.
     */
    private SelectionMemory selectionMemory;

    private JTree tree;
    private JTable logTable;
    /**
     * Kept so that dispose() and resizeTableLayout remove exactly this frame's listener from the
     * shared column model and leave the other frames' listeners in place.
     */
    private TableColumnModelListener columnModelListener;
    private DetailsPanel detailsPanel;

    private JCheckBox fixOnSwitch;
    private JCheckBox wordWrapSwitch;
    private JCheckBox autoScrollSwitch;
    /**
     * Bottom edge, in table pixels, of the last cell that scrollToVisible scrolled to.
     * wasScrolledByHand compares the visible area against it, and switching auto-scroll on resets
     * it to 0.
     */
    private int lastAutoScrollPos;

    private JSplitPane verticalSplitpane;
    private JScrollPane tableScrollPane;

    private FilterPanel filterPanel;

    // entry for popup actions
    private LoggingEntry mouseOverEntry;

    /**
     * Instantiates a new log frame.
     *
     * @param loggerModel
     *            the logger model
     */
    public LogFrame(final LoggerTreeModel loggerModel) {
        // initComponents replaces this title with setTitle.
        super("Title");
        this.loggerModel = loggerModel;
        logFilter = new SimpleFilter();
        loggerFilter = new LoggerFilter(this.loggerModel);
        // Joins the field filter and the logger-tree filter into the single filter the store
        // applies to its entries.
        final CompoundFilter compoundFilter = new CompoundFilter(logFilter, loggerFilter);
        store = new FilteredLoggingStore(compoundFilter);
        // From here on, every change in the store calls tableChanged.
        store.addTableModelListener(this);
        initComponents(logFilter);

        // Runs after initComponents because the menus attach to searchTextCombo and logTable,
        // which initComponents creates.
        createPopupMenus();
    }

    public FilteredLoggingStore getLoggingStore() {
        return store;
    }

    public JTable getLogTable() {
        return logTable;
    }

    /**
     * Detaches the frame from the models that outlive it, the shared column model, the
     * LoggingStore and the logger tree model, which would otherwise keep the closed frame and its
     * store.
     */
    @Override
    public void dispose() {
        sharedColumnModel.removeColumnModelListener(columnModelListener);
        // Giving the table a fresh DefaultTableColumnModel makes JTable stop listening to the
        // shared model, so the shared model no longer refers to this closed table.
        logTable.setColumnModel(new DefaultTableColumnModel());
        LoggingStore.getInstance().removeListener(store);
        loggerModel.removeChangeListener(loggerFilter);
        // A null model makes the JTree drop its own listener on loggerModel.
        tree.setModel(null);
        super.dispose();
    }

    /**
     * @return the search text entered into the combo box
     */
    public String getSearchText() {
        // Copies whatever is typed in the editor into the selected item first, so the returned
        // text matches the field even when Enter was never pressed. The value is cast to String.
        searchTextCombo.getModel().setSelectedItem(searchTextCombo.getEditor().getItem());
        return (String) searchTextCombo.getSelectedItem();
    }

    /**
     * Inits the components.
     *
     * @param filter
     *            the filter
     */
    private void initComponents(final SimpleFilter filter) {

        selectionMemory = new SelectionMemory();
        selectionMemory.setLogStore(store);

        logTable = new JTable();

        // The table is handed over before any model, listener or column model is set on it.
        selectionMemory.setJTable(logTable);

        setMaximizable(true);
        setTitle("LogFrame");
        setIconifiable(true);
        setResizable(true);
        setClosable(true);

        final JSplitPane splitPane = new JSplitPane();
        // These sizes only seed pack(). The left pane starts 300 pixels wide.
        splitPane.setPreferredSize(new Dimension(840, 540));
        splitPane.setDividerLocation(300);
        splitPane.setOneTouchExpandable(true);

        final JPanel filterAndTreePanel = new JPanel();
        filterAndTreePanel.setLayout(new BorderLayout());

        // FilterPanel receives the same SimpleFilter instance that sits inside the store's
        // CompoundFilter, together with the store.
        filterPanel = new FilterPanel(filter, store);
        filterAndTreePanel.add(filterPanel, BorderLayout.NORTH);

        tree = new JTree();
        tree.setShowsRootHandles(true);
        // An editable tree with LoggerTreeCellEditor lets tree cells be changed in place. Its
        // model is loggerModel, the same object loggerFilter reads.
        tree.setCellEditor(new LoggerTreeCellEditor());
        tree.setEditable(true);
        tree.setModel(loggerModel);
        tree.setCellRenderer(new LoggerTreeCellRenderer());
        // Client property that look-and-feels supporting it use to draw angled connecting lines.
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent evt) {
                loggerTreeMousePressed(evt);
            }
        });

        final JScrollPane treeScrollPane = new JScrollPane();
        treeScrollPane.setViewportView(tree);

        filterAndTreePanel.add(treeScrollPane, BorderLayout.CENTER);

        // Both buttons act on the whole loggerModel, which the tree shows and loggerFilter reads.
        final JButton activateAllButton = new JButton();
        activateAllButton.setText("Activate All");
        activateAllButton.setMargin(new Insets(0, 0, 0, 0));
        activateAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                activateAllActionPerformed(evt);
            }
        });

        final JButton deactivateAllButton = new JButton();
        deactivateAllButton.setText("Deactivate All");
        deactivateAllButton.setMargin(new Insets(0, 0, 0, 0));
        deactivateAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                deactivateAllActionPerformed(evt);
            }
        });

        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(activateAllButton);
        buttonPanel.add(deactivateAllButton);

        filterAndTreePanel.add(buttonPanel, BorderLayout.SOUTH);
        // A 15-pixel empty border on the right. Horizontal scrolling is turned off, so the left
        // pane scrolls only vertically.
        filterAndTreePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));
        filterAndTreePanel.setPreferredSize(new Dimension(250, 700));

        JScrollPane panelScrollPane = new JScrollPane(filterAndTreePanel);
        panelScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        splitPane.setLeftComponent(panelScrollPane);

        verticalSplitpane = new JSplitPane();

        // The divider between the table and the details starts at the height stored in
        // ConfigHelper. The listener added further down writes every later move back.
        verticalSplitpane.setDividerLocation(ConfigHelper.getTableHeight());
        verticalSplitpane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        verticalSplitpane.setOneTouchExpandable(true);

        detailsPanel = new DetailsPanel(store, filter);
        verticalSplitpane.setRightComponent(detailsPanel);

        // Single selection means the ctrl C binding copies exactly the one row that getSelectedRow
        // returns.
        logTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        logTable.setModel(store);
        // AUTO_RESIZE_OFF leaves column widths to the saved layout and to resizeTableLayout, which
        // widens or narrows only the message column to fill the viewport.
        logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Both this frame and the details panel receive row selection events. valueChanged here
        // turns auto-scroll off as soon as a row is selected.
        logTable.getSelectionModel().addListSelectionListener(this);
        logTable.getSelectionModel().addListSelectionListener(detailsPanel);

        // The first frame takes its own table's default columns as the shared model and tunes
        // them. Every later frame adopts that model, so widths, order and renderers match across
        // frames. The indexes below are positions before loadTableLayout reorders anything.
        if (sharedColumnModel == null) {
            sharedColumnModel = logTable.getColumnModel();
            TableColumn col;

            col = sharedColumnModel.getColumn(0);
            col.setMinWidth(20);
            col.setPreferredWidth(20);

            // Column 0 is edited with a check box.
            col.setCellEditor(new DefaultCellEditor(new JCheckBox()));

            col = sharedColumnModel.getColumn(1);
            col.setMinWidth(45);
            col.setPreferredWidth(45);
            // Columns 1, 2 and 4 use LeftEllipsisRenderer, which cuts overlong text from the left
            // so its end stays visible.
            col.setCellRenderer(new LeftEllipsisRenderer());

            col = sharedColumnModel.getColumn(2);
            col.setMinWidth(45);
            col.setPreferredWidth(45);
            col.setCellRenderer(new LeftEllipsisRenderer());

            col = sharedColumnModel.getColumn(3);
            col.setMinWidth(50);
            col.setPreferredWidth(50);

            col = sharedColumnModel.getColumn(4);
            col.setMinWidth(45);
            col.setPreferredWidth(45);
            col.setCellRenderer(new LeftEllipsisRenderer());

            col = sharedColumnModel.getColumn(5);
            col.setMinWidth(55);
            col.setPreferredWidth(55);

            // Stored before any reordering, so the message column can still be found by its header
            // after the user moves it.
            messageColumnName = (String) col.getHeaderValue();

            col = sharedColumnModel.getColumn(6);
            col.setMinWidth(55);
            col.setPreferredWidth(55);

            col = sharedColumnModel.getColumn(7);
            col.setMinWidth(45);
            col.setPreferredWidth(45);

			// Saved order and widths are applied once, to the shared model, when the first frame
			// creates it.
			loadTableLayout();
        } else {
            // Later frames reuse the model already set up and restored, and skip loadTableLayout.
            logTable.setColumnModel(sharedColumnModel);
        }

        // Every frame listens to the shared model and saves the layout while its own table is
        // showing, so a change made in any frame is saved. dispose() removes the listener again.
        columnModelListener = new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                // not relevant
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                // not relevant
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
                // not relevant
            }

            // Only column moves and width changes save the layout. Adding, removing and selecting
            // columns do not.
            @Override
            public void columnMoved(TableColumnModelEvent e) {
				saveTableLayout();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
				saveTableLayout();
            }
        };
        sharedColumnModel.addColumnModelListener(columnModelListener);

        // Applies to every column whose class matches the one the store reports for column 3. None
        // of those columns has its own renderer, so they get level colouring.
        logTable.setDefaultRenderer(store.getColumnClass(3), new ColoredLevelCellRenderer());

        // The store calls back around bulk updates. beforeUpdate shows the frame's glass pane with
        // a wait cursor, afterUpdate hides it and restores the default cursor, and
        // refreshRowSelection calls loggerModel.activate() again.
        store.setUpdateObserver(new FilteredLoggingStore.UpdateObserver() {

            @Override
            public void beforeUpdate(final int rows) {
                final Component glassPane = LogFrame.this.getGlassPane();
                glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                glassPane.setVisible(true);
            }

            @Override
            public void afterUpdate() {
                final Component glassPane = LogFrame.this.getGlassPane();
                glassPane.setCursor(Cursor.getDefaultCursor());
                glassPane.setVisible(false);
            }

            @Override
            public void refreshRowSelection() {
                LogFrame.this.loggerModel.activate();
            }

        });

        tableScrollPane = new JScrollPane();
        tableScrollPane.setViewportView(logTable);
        // Every resize of the table's scroll pane refits the message column to the new width.
        tableScrollPane.addComponentListener(new ComponentListener(){

            @Override
            public void componentResized(ComponentEvent e) {
                resizeTableLayout();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                // not relevant
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // not relevant
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // not relevant
            }
        });

        verticalSplitpane.setLeftComponent(tableScrollPane);

        // Registered after the initial setDividerLocation, so only later moves are written to the
        // config, each one as it happens.
        verticalSplitpane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // store the changed value to config
                ConfigHelper.updateTableHeight(verticalSplitpane.getDividerLocation());
            }
        });

        // search tool bar for the top row
        final JToolBar bar = new JToolBar();

        bar.addSeparator();
        final JLabel label = new JLabel();
        label.setText("search: ");
        bar.add(label);

        searchTextCombo = new JComboBox();
        searchTextCombo.setModel(new HistoryComboBoxModel("Search"));
        searchTextCombo.setEditable(true);

        // A single SearchAction instance serves the combo and both buttons. Each source carries
        // its own action command: Last, Down or Up.
        final SearchAction action = new SearchAction(this);
        searchTextCombo.setAction(action);
        searchTextCombo.setActionCommand("Last");
        searchTextCombo.setMinimumSize(new Dimension(40, 20));
        bar.add(searchTextCombo);

        // JToolBar.add(Action) creates and returns a button bound to the action. The code then
        // gives that button its own command and icon.
        final JButton searchDownButton = bar.add(action);
        searchDownButton.setActionCommand("Down");
        searchDownButton.setIcon(new ImageIcon(new ResourceFinder().getImageResource("SearchDown.gif")));
        searchDownButton.setMargin(new Insets(0, 0, 0, 0));
        final JButton searchUpButton = bar.add(action);
        searchUpButton.setActionCommand("Up");
        searchUpButton.setIcon(new ImageIcon(new ResourceFinder().getImageResource("SearchUp.gif")));
        searchUpButton.setMargin(new Insets(0, 0, 0, 0));

        // Red text sets the two remove buttons apart from the fix and release buttons.
        final JButton removeFilteredOutButton = new JButton();
        removeFilteredOutButton.setForeground(Color.RED);
        removeFilteredOutButton.setText("Remove Events filtered out");
        removeFilteredOutButton.setMargin(new Insets(0, 0, 0, 0));
        removeFilteredOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                removeEventsFilteredOutPerformed(evt);
            }
        });

        final JButton removeInFilterButton = new JButton();
        removeInFilterButton.setForeground(Color.RED);
        removeInFilterButton.setText("Remove Events in Filter");
        removeInFilterButton.setMargin(new Insets(0, 0, 0, 0));
        removeInFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                removeEventsInFilterPerformed(evt);
            }
        });

        final JButton fixInFilterButton = new JButton();
        fixInFilterButton.setText("Fix Events in Filter");
        fixInFilterButton.setMargin(new Insets(0, 0, 0, 0));
        fixInFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                fixEventsInFilterPerformed(evt);
            }
        });

        final JButton releaseFixedButton = new JButton();
        releaseFixedButton.setText("Release fixed Events");
        releaseFixedButton.setMargin(new Insets(0, 0, 0, 0));
        releaseFixedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                releaseEventsInFilterPerformed(evt);
            }
        });

        // The box starts selected. logFilter receives its state through fixOnSwitchActionPerformed
        // when the box is clicked.
        fixOnSwitch = new JCheckBox("Fix on");
        fixOnSwitch.setSelected(true);
        fixOnSwitch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                fixOnSwitchActionPerformed(evt);
            }
        });

        wordWrapSwitch = new JCheckBox("Word-wrap");
        // The initial word-wrap state comes from the config, and toggling it writes the new state
        // back.
        wordWrapSwitch.setSelected(ConfigHelper.isWordwrap());
        wordWrapSwitch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                wordWrapSwitchActionPerformed(evt);
            }
        });

        autoScrollSwitch = new JCheckBox("auto-scroll");
        // Auto-scroll starts off.
        autoScrollSwitch.setSelected(false);
        autoScrollSwitch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                autoScrollSwitchActionPerformed(evt);
            }
        });

        // Top row: the fix and release buttons, the two switches and the search toolbar. Bottom
        // row: the two remove buttons and the word-wrap switch in a trailing-aligned panel.
        final Box topBox = Box.createHorizontalBox();
        topBox.add(Box.createHorizontalStrut(5));
        topBox.add(fixInFilterButton);
        topBox.add(Box.createHorizontalStrut(5));
        topBox.add(releaseFixedButton);
        topBox.add(Box.createHorizontalStrut(5));
        topBox.add(fixOnSwitch);
        topBox.add(Box.createHorizontalStrut(5));
        topBox.add(autoScrollSwitch);
        topBox.add(Box.createHorizontalStrut(5));
        topBox.add(bar);
        topBox.add(Box.createHorizontalStrut(5));

        final Box bottomBox = Box.createHorizontalBox();
        bottomBox.add(Box.createHorizontalStrut(5));
        bottomBox.add(removeFilteredOutButton);
        bottomBox.add(Box.createHorizontalStrut(5));
        bottomBox.add(removeInFilterButton);
        bottomBox.add(Box.createHorizontalStrut(5));
        final JPanel wordWrapPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        wordWrapPanel.add(wordWrapSwitch);
        bottomBox.add(wordWrapPanel);
        bottomBox.add(Box.createHorizontalStrut(5));

        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(topBox, BorderLayout.NORTH);
        centerPanel.add(verticalSplitpane, BorderLayout.CENTER);
        centerPanel.add(bottomBox, BorderLayout.SOUTH);

        splitPane.setRightComponent(centerPanel);

        getContentPane().add(splitPane, BorderLayout.CENTER);

        // Sizes the frame from the preferred sizes set above.
        pack();
    }

    /**
     * A table cell renderer for left-side ellipsis rendering
     *
     */
    private static final class LeftEllipsisRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 7337219506290298660L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The superclass call sets the text, colours and border for this cell before the text
            // is shortened.
            super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
            renderCellText(table, column);
            return this;
        }

        private void renderCellText(JTable table, int column) {
            // The width left for text is the column width minus the intercell spacing and the left
            // and right insets of the renderer's border.
            final Insets borderInsets = this.getBorder().getBorderInsets(this);

            final int cellWidth = table.getColumnModel().getColumn(column).getWidth()
                    - (int) table.getIntercellSpacing().getWidth()
                    - (borderInsets.left + borderInsets.right);

            final String originalText = this.getText();
            final FontMetrics fm = this.getFontMetrics(this.getFont());
            final boolean isEllipsisNeeded = fm.stringWidth(originalText) > cellWidth;

            // Text that gets cut is right-aligned so its kept end sits against the right edge.
            // Text that fits stays left-aligned.
            this.setHorizontalAlignment(isEllipsisNeeded ? JLabel.RIGHT : JLabel.LEFT);

            if (isEllipsisNeeded) {
                int stringWidth = fm.stringWidth("...");
                int idx;
                // Walks backwards from the last character, adding each character's width to the
                // width of "...", and stops at the first character that no longer fits. Example:
                // cellWidth 50, "..." 12 wide, each character 8 wide: after four characters the
                // sum is 44, the fifth makes 52 > 50, so the text shows "..." plus the last four
                // characters. If the loop reaches index 0 without breaking, everything after the
                // first character is kept.
                for (idx = originalText.length() - 1; idx > 0; idx--) {
                    stringWidth = stringWidth + fm.charWidth(originalText.charAt(idx));
                    if (stringWidth > cellWidth) {
                        break;
                    }
                }
                this.setText("..." + originalText.substring(idx + 1));
            }
        }
    }

    /**
     * Creates the popup menus.
     */
    private void createPopupMenus() {
        createPopupMenu(searchTextCombo);
        createPopupMenu(logTable);
    }

    /**
     * Creates a popup for a combo box (paste, copy, ...).
     *
     * @param combo
     *            the combo box to attach the popup to
     */
    private void createPopupMenu(final JComboBox combo) {

        // Copy and Paste act on the combo's editor component, cast to JTextField.
        final JPopupMenu popupMenu = new JPopupMenu();
        final JMenuItem popupMenuCopyItem = new JMenuItem("Copy");
        popupMenuCopyItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ((JTextField) combo.getEditor().getEditorComponent()).copy();
            }
        });
        popupMenu.add(popupMenuCopyItem);
        final JMenuItem popupMenuPasteItem = new JMenuItem("Paste");
        popupMenuPasteItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ((JTextField) combo.getEditor().getEditorComponent()).paste();
            }
        });
        popupMenu.add(popupMenuPasteItem);
        popupMenu.add(new JSeparator());
        popupMenu.add(new JMenuItem("Quit"));

        combo.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent evt) {
                maybeShowPopup(evt);
            }

            @Override
            public void mouseReleased(final MouseEvent evt) {
                maybeShowPopup(evt);
            }

            private void maybeShowPopup(final MouseEvent evt) {
                // The trigger is checked on both press and release because platforms differ on
                // which of the two mouse events opens a popup.
                if (evt.isPopupTrigger()) {
                    final String selectedString = ((JTextField) combo.getEditor().getEditorComponent())
                            .getSelectedText();
                    // Both items are re-evaluated each time the menu opens. Copy needs a non-empty
                    // text selection, Paste needs non-empty text on the clipboard.
                    popupMenuCopyItem.setEnabled(selectedString != null && !selectedString.isEmpty());

                    final String clipboardContent = getClipboardData();
                    popupMenuPasteItem.setEnabled(clipboardContent != null && !clipboardContent.isEmpty());

                    popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
    }

    /**
     * @return clipboard contents as String or null if nothing is available
     */
    private String getClipboardData() {
        // Any failure, such as a busy clipboard or content with no string flavor, returns null,
        // which disables Paste.
        try {
            return (String) getToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Creates a popup for a given table (copy, fix, ...).
     *
     * @param table
     *            the table to attach the popup to
     */
    private void createPopupMenu(final JTable table) {
        // Each item acts on mouseOverEntry, the entry under the pointer when the popup opened, not
        // on the selected row.
        final JPopupMenu popupMenu = new JPopupMenu();

        // copy
        final JMenuItem copyItem = new JMenuItem("Copy (customized)");
        // The accelerator shows ctrl C in the menu. Outside the open popup, ctrl C in the table
        // runs the action-map binding below, which copies the selected row.
        copyItem.setAccelerator(KeyStroke.getKeyStroke("ctrl C"));
        copyItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Formats the entry with a log4j PatternLayout built from the configured copy
                // pattern and puts the text on the system clipboard.
                final Layout layout = new PatternLayout(ConfigHelper.getCustomCopyLayout());
                final StringSelection ss = new StringSelection(layout.format(mouseOverEntry));
                getToolkit().getSystemClipboard().setContents(ss, ss);
            }
        });
        popupMenu.add(copyItem);
        popupMenu.add(new JSeparator());

        // Each filter item writes one field of mouseOverEntry into logFilter's current filter set.
        final JMenuItem filterLevelItem = new JMenuItem("Level \u2192 filter");
        filterLevelItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setLevel(mouseOverEntry.getLevel());
            }
        });
        popupMenu.add(filterLevelItem);
        popupMenu.add(new JSeparator());

        final JMenuItem filterThreadItem = new JMenuItem("Thread \u2192 filter");
        filterThreadItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setThread(mouseOverEntry.getThreadName());
            }
        });
        popupMenu.add(filterThreadItem);
        popupMenu.add(new JSeparator());

        final JMenuItem filterLoggerItem = new JMenuItem("Logger \u2192 filter");
        filterLoggerItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setLogger(mouseOverEntry.getLoggerName());
            }
        });
        popupMenu.add(filterLoggerItem);
        popupMenu.add(new JSeparator());

        final JMenuItem filterContextItem = new JMenuItem("Context \u2192 filter");
        filterContextItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setContext(mouseOverEntry.getNDC());
            }
        });
        popupMenu.add(filterContextItem);
        popupMenu.add(new JSeparator());

        final JMenuItem filterMessage1Item = new JMenuItem("Message \u2192 1st filter");
        filterMessage1Item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Three items let the same message text go into any one of the three message
                // filter slots.
                logFilter.getCurrentFilterSet().setMessage1(mouseOverEntry.getRenderedMessage());
            }
        });
        popupMenu.add(filterMessage1Item);
        final JMenuItem filterMessage2Item = new JMenuItem("Message \u2192 2nd filter");
        filterMessage2Item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setMessage2(mouseOverEntry.getRenderedMessage());
            }
        });
        popupMenu.add(filterMessage2Item);
        final JMenuItem filterMessage3Item = new JMenuItem("Message \u2192 3rd filter");
        filterMessage3Item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setMessage3(mouseOverEntry.getRenderedMessage());
            }
        });
        popupMenu.add(filterMessage3Item);
        popupMenu.add(new JSeparator());

        final JMenuItem filterTimeFromItem = new JMenuItem("Time \u2192 from filter");
        filterTimeFromItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // The time stamp goes into the filter as text formatted by dateFormatter.
                logFilter.getCurrentFilterSet().setTimeFrom(
                        dateFormatter.format(mouseOverEntry.getExtendedTimeStamp()));
            }
        });
        popupMenu.add(filterTimeFromItem);
        final JMenuItem filterTimeToItem = new JMenuItem("Time \u2192 to filter");
        filterTimeToItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                logFilter.getCurrentFilterSet().setTimeTo(
                        dateFormatter.format(mouseOverEntry.getExtendedTimeStamp()));
            }
        });
        popupMenu.add(filterTimeToItem);
        popupMenu.add(new JSeparator());

        final JMenuItem filterLocationItem = new JMenuItem("Location \u2192 filter");
        filterLocationItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                // fullInfo is log4j LocationInfo's combined location text for the entry.
                logFilter.getCurrentFilterSet().setLocation(
                        mouseOverEntry.getLocationInformation().fullInfo);
            }
        });
        popupMenu.add(filterLocationItem);
        popupMenu.add(new JSeparator());

        popupMenu.add(new JMenuItem("Quit"));

        // hook up actions again keyboard
        table.getActionMap().put(table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl C")),
                new AbstractAction() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(final ActionEvent evt) {
                        // Bound under the key that the ancestor input map gives for ctrl C, so
                        // that key copies the selected row's entry with the configured pattern.
                        // With no selection (row -1) or a null entry, nothing is copied.
                        final int row = table.getSelectedRow();
                        if (row >= 0) {
                            final Layout layout = new PatternLayout(ConfigHelper.getCustomCopyLayout());
                            final LoggingEntry entry = store.getLoggingEntry(row);
                            if (entry != null) {
                                final StringSelection ss = new StringSelection(layout.format(entry));
                                getToolkit().getSystemClipboard().setContents(ss, ss);
                            }
                        }
                    }
                });

        // hook up popup trigger
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent evt) {
                maybeShowPopup(evt);
            }

            @Override
            public void mouseReleased(final MouseEvent evt) {
                maybeShowPopup(evt);
            }

            private void maybeShowPopup(final MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    // Clicks below the last row give -1 and open no popup.
                    final int row = table.rowAtPoint(evt.getPoint());
                    if (row < 0 || row >= table.getRowCount()) {
                        return;
                    }
                    // Saved in the field because the menu item listeners run later and need to
                    // know which entry was clicked.
                    mouseOverEntry = store.getLoggingEntry(row);
                    if (mouseOverEntry != null) {
                        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            }
        });

    }

	private synchronized void loadTableLayout() {

		// Applies the saved layouts in saved order. The i-th saved name is looked up among all
		// columns, its width is set if it differs, and the column is moved to position i. Example:
		// saved [B, A] over current [A, B]: B is found at 1 and moved to 0, and A is already at 1.
		// A name that matches no column moves nothing, but its position still counts.
		final List<ConfigHelper.ColumnLayout> columnLayouts = ConfigHelper.getTableLayout();

		int currentIndex = 0;
		for (ConfigHelper.ColumnLayout columnLayout : columnLayouts) {
			final String columnName = columnLayout.name();
			final int columnWidth = columnLayout.width();
			// update width
			int updateIndex = currentIndex;
            for (int idx = 0; idx < sharedColumnModel.getColumnCount(); idx++) {
				final TableColumn col = sharedColumnModel.getColumn(idx);
				if (columnName.equals(col.getHeaderValue())) {
                    updateIndex = idx;
                    // The message column's saved width 0 is raised by TableColumn to the column's
                    // minimum width. resizeTableLayout later refits it to the viewport.
                    if (columnWidth != col.getPreferredWidth()) {
                        col.setPreferredWidth(columnWidth);
                        col.setWidth(columnWidth);
					}
                    break;
                }
            }
			// update order
            if (updateIndex != currentIndex) {
                sharedColumnModel.moveColumn(updateIndex, currentIndex);
            }

			currentIndex++;
		}
    }

	private synchronized void saveTableLayout() {

		// Frames whose table is not on screen skip the save, even though every frame's listener
		// fires on the shared model.
		if (logTable.isShowing()) {

			final List<ConfigHelper.ColumnLayout> columnLayouts = new ArrayList<>();

			for (int col = 0; col < sharedColumnModel.getColumnCount(); col++) {

				final TableColumn column = sharedColumnModel.getColumn(col);
				final String columnName = (String) column.getHeaderValue();
				// The message column is saved with width 0 because its width follows the viewport.
				// Only its position is kept.
				final int columnWidth = (messageColumnName.equals(columnName) ? 0 : column.getWidth());

				columnLayouts.add(new ConfigHelper.ColumnLayout(columnName, columnWidth));
			}

			ConfigHelper.updateTableLayout(columnLayouts);
		}
	}

	private synchronized void resizeTableLayout() {

		if (logTable.isShowing()) {

			// This frame's listener is detached while the message column is resized, so the resize
			// does not trigger its saveTableLayout. It is attached again at the end.
			sharedColumnModel.removeColumnModelListener(columnModelListener);

			// Puts the whole gap between the viewport (scroll pane width minus 18) and the total
			// column width onto the message column, never below its minimum. Example: total 800
			// and scroll pane 918 give a viewport of 900, so a 300-wide message column becomes
			// 400. A viewport of 500 would give 0, which is held at the minimum width of 55.
			final int columnWidthTotal = sharedColumnModel.getTotalColumnWidth();
			final int viewPort = tableScrollPane.getWidth() - 18;

			if (viewPort != columnWidthTotal) {
				final TableColumn messageColumn = getMessageColumn();
				final int messageColumnWidth = Math.max(messageColumn.getMinWidth(),
						messageColumn.getWidth() + viewPort - columnWidthTotal);
				// Both the preferred and the actual width are set, because the table does not
				// resize columns itself.
				messageColumn.setPreferredWidth(messageColumnWidth);
				messageColumn.setWidth(messageColumnWidth);
			}

			sharedColumnModel.addColumnModelListener(columnModelListener);
		}
	}

	/**
	 * Searched by header every time because the user may have moved the column. Returns null when
	 * no header matches.
	 */
	private TableColumn getMessageColumn() {
        for (int idx = 0; idx < sharedColumnModel.getColumnCount(); idx++) {
            final TableColumn col = sharedColumnModel.getColumn(idx);
            if (messageColumnName.equals(col.getHeaderValue())) {
                return col;
            }
        }
		return null;
    }

    /**
     * Actions
     */

    private void loggerTreeMousePressed(final MouseEvent evt) {
    }

    /**
     * Activate All and Deactivate All change the whole logger model, which loggerFilter reads for
     * this frame's store.
     */
    private void deactivateAllActionPerformed(final ActionEvent evt) {
        loggerModel.deactivateAll();
    }

    private void activateAllActionPerformed(final ActionEvent evt) {
        loggerModel.activateAll();
    }

    /**
     * Each store operation below is followed by loggerModel.activate(), the same call the store's
     * refreshRowSelection callback makes.
     */
    private void removeEventsFilteredOutPerformed(final ActionEvent evt) {
        store.removeEventsFilteredOut();
        loggerModel.activate();
    }

    private void removeEventsInFilterPerformed(final ActionEvent evt) {
        store.removeEventsInFilter();
        loggerModel.activate();
    }

    private void fixEventsInFilterPerformed(final ActionEvent evt) {
        store.fixEventsInFilter();
        loggerModel.activate();
    }

    private void releaseEventsInFilterPerformed(final ActionEvent evt) {
        store.releaseEventsInFilter();
        loggerModel.activate();
    }

    private void fixOnSwitchActionPerformed(final ActionEvent evt) {
        // Hands the Fix on state to the SimpleFilter.
        logFilter.setFixEnabled(fixOnSwitch.isSelected());
    }

    private void wordWrapSwitchActionPerformed(final ActionEvent evt) {
        // The config is written first, so frames created later start with this state; then this
        // frame's details panel is updated.
        ConfigHelper.updateWordwrap(wordWrapSwitch.isSelected());
        detailsPanel.setWordWrapEnabled(wordWrapSwitch.isSelected());
    }

    /**
     * Proxy methods to the filter panel
     */

    public void addNewFilterSet() {
        // Each proxy forwards to filterPanel when it exists. The boolean queries below answer
        // true, meaning empty, when it does not.
        if (filterPanel != null) {
            filterPanel.addNewFilterSet();
        }
    }

    public void loadFiltersAndCombos(final File file, final boolean loadFilters, final boolean loadCombos) {
        if (filterPanel != null) {
            filterPanel.loadFiltersAndCombos(file, loadFilters, loadCombos);
        }
    }

    public void saveCurrentFilterAndCombos(final File file, final boolean saveFilters, final boolean saveCombos) {
        if (filterPanel != null) {
            filterPanel.saveCurrentFilterAndCombos(file, saveFilters, saveCombos);
        }
    }

    public void saveAllFiltersAndCombos(final File file, final boolean saveFilters, final boolean saveCombos) {
        if (filterPanel != null) {
            filterPanel.saveAllFiltersAndCombos(file, saveFilters, saveCombos);
        }
    }

    public boolean isCurrentFilterSetEmpty() {
        return filterPanel != null ? filterPanel.isCurrentFilterSetEmpty() : true;
    }

    public boolean areAllFilterSetsEmpty() {
        return filterPanel != null ? filterPanel.areAllFilterSetsEmpty() : true;
    }

    public boolean areAllComboModelsEmpty() {
        return filterPanel != null ? filterPanel.areAllComboModelsEmpty() : true;
    }

    public void resetCurrentFilterSet() {
        if (filterPanel != null) {
            filterPanel.resetCurrentFilterSet();
        }
    }

    public void resetAllFilterSets() {
        if (filterPanel != null) {
            filterPanel.resetAllFilterSets();
        }
    }

    public void cleanUpFilterSets() {
        if (filterPanel != null) {
            filterPanel.cleanUpFilterSets();
        }
    }

    public void removeCurrentFilterSet() {
        if (filterPanel != null) {
            filterPanel.removeCurrentFilterSet();
        }
    }

    public void removeAllFilterSets() {
        if (filterPanel != null) {
            filterPanel.removeAllFilterSets();
        }
    }

    public void resetAllComboBoxes() {
        if (filterPanel != null) {
            filterPanel.resetAllComboBoxes();
        }
    }

    public void addCurrentFilterSetToOrGroup() {
        if (filterPanel != null) {
            filterPanel.addCurrentFilterSetToOrGroup();
        }
    }

    public void removeCurrentFilterSetFromOrGroup() {
        if (filterPanel != null) {
            filterPanel.removeCurrentFilterSetFromOrGroup();
        }
    }

    /**
     * The Class ColoredLevelCellRenderer.
     */
    private static class ColoredLevelCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 7384186389263126799L;

        /**
         * Lazily filled cache of computed colours, keyed by level int. Each renderer instance, and
         * so each frame, has its own map.
         */
        private Map<Integer, Color> colorMap;

        /**
         * Instantiates a new colored level cell renderer.
         */
        public ColoredLevelCellRenderer() {
            colorMap = new HashMap<Integer, Color>();
        }

        @Override
        public void setValue(final Object value) {
            // A Level's int value is the cache key. A level not seen before is coloured once
            // through evaluateColor and reused after that.
            if (value instanceof Level) {
                final int level = ((Level) value).toInt();
                final Integer iLevel = level;
                final Color bgColor;
                if (colorMap.containsKey(iLevel)) {
                    bgColor = colorMap.get(iLevel);
                } else {
                    bgColor = evaluateColor(level);
                    colorMap.put(iLevel, bgColor);
                }
                setBackground(bgColor);
            }
            super.setValue(value);
        }

        /**
         * Examines the log level to determine what color it should be rendered as.
         *
         * @param level
         *            the log4j level
         * @return the color
         */
        private Color evaluateColor(final int level) {
            // Picks the band the level falls in, testing from the highest level down, and blends
            // that band's two anchors. Levels above FATAL fade towards white up to 60000, and
            // levels up to TRACE blend from white at 0. Example: WARN_INT fails level > WARN_INT,
            // lands in the INFO–WARN band as its max, and gets COLOR_WARN exactly.
            if (level > Level.FATAL_INT) {
                return mixColor(COLOR_FATAL, Color.WHITE, Level.FATAL_INT, 60000, level);
            }
            if (level > Level.ERROR_INT) {
                return mixColor(COLOR_ERROR, COLOR_FATAL, Level.ERROR_INT, Level.FATAL_INT, level);
            }
            if (level > Level.WARN_INT) {
                return mixColor(COLOR_WARN, COLOR_ERROR, Level.WARN_INT, Level.ERROR_INT, level);
            }
            if (level > Level.INFO_INT) {
                return mixColor(COLOR_INFO, COLOR_WARN, Level.INFO_INT, Level.WARN_INT, level);
            }
            if (level > Level.DEBUG_INT) {
                return mixColor(COLOR_DEBUG, COLOR_INFO, Level.DEBUG_INT, Level.INFO_INT, level);
            }
            if (level > Level.TRACE_INT) {
                return mixColor(COLOR_TRACE, COLOR_DEBUG, Level.TRACE_INT, Level.DEBUG_INT, level);
            }
            return mixColor(Color.WHITE, COLOR_TRACE, 0, Level.TRACE_INT, level);
        }

        /**
         * Mix two colors weighted, so that if level is equal min, the result color is color1, and if level is equal max, the
         * result color is color2.
         *
         * @param color1
         *            the first color
         * @param color2
         *            the second color
         * @param min
         *            the min level
         * @param max
         *            the max level
         * @param level
         *            the level between min and max to interpolate between color1 and color2
         * @return the mixed color
         */
        private Color mixColor(final Color color1, final Color color2, final int min, final int max, final int level) {
            // Exact band ends return the anchor colour itself, without going through the float
            // arithmetic.
            if (level == min) {
                return color1;
            }
            if (level == max) {
                return color2;
            }
            final float[] rgb1 = color1.getRGBColorComponents(null);
            final float[] rgb2 = color2.getRGBColorComponents(null);

            // factor1 is color1's weight. It falls linearly from 1 at min to 0 at max. Example:
            // min 20000, max 30000 and level 25000 give 0.5 each, so mixing COLOR_INFO and
            // COLOR_WARN yields red and green of about 232.5/255 and blue of about 167.5/255.
            final float factor1 = (float) (max - level) / (float) (max - min);
            final float factor2 = 1f - factor1;

            final float red = rgb1[0] * factor1 + rgb2[0] * factor2;
            final float green = rgb1[1] * factor1 + rgb2[1] * factor2;
            final float blue = rgb1[2] * factor1 + rgb2[2] * factor2;

            // Color's float constructor takes components from 0 to 1. Weights that add up to 1
            // keep the result in range while the level lies between min and max.
            return new Color(red, green, blue);
        }
    }

    /**
     * Switching on drops the remembered and the current selection, resets lastAutoScrollPos and
     * jumps to the last row; switching off does nothing here. clearSelection fires valueChanged
     * with an empty selection, which leaves the switch on.
     */
    private void autoScrollSwitchActionPerformed(final ActionEvent evt) {
        if (autoScrollSwitch.isSelected()) {
            selectionMemory.clear();
            logTable.clearSelection();

            lastAutoScrollPos = 0;
            scrollToBottom();
        }
    }

    public void tableChanged(final TableModelEvent e) {

        // On each store change while auto-scroll is on: if the view ends above the last
        // auto-scrolled bottom, the user scrolled up and auto-scroll turns off; otherwise the
        // table follows the new last row.
        if (autoScrollSwitch.isSelected()) {
            if (wasScrolledByHand()) {
                autoScrollSwitch.setSelected(false);
            } else {
                scrollToBottom();
            }
        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // Any non-empty row selection ends auto-scroll, so a new entry does not scroll the
        // selected row out of view.
        if (!lsm.isSelectionEmpty()) {
            autoScrollSwitch.setSelected(false);
        }
    }

    private boolean wasScrolledByHand() {
        final Rectangle visibleRect = logTable.getVisibleRect();
        // Example: the last scroll left the bottom at 2000; a view from y 1500 with height 400
        // ends at 1900 < 2000, so it counts as scrolled by hand. With lastAutoScrollPos at 0 this
        // is never true.
        return visibleRect.y + visibleRect.height < lastAutoScrollPos;
    }

    private void scrollToBottom() {
        // The row is store.getRowCount() - 1, which is -1 when the store is empty.
        scrollToVisible(logTable, store.getRowCount() - 1, 0);
    }

    /**
     * Scrolls the specified cell in a table into view later on the event dispatch thread and remembers the bottom of the
     * scrolled cell.
     *
     * @param t
     *            the jTable to operate on
     * @param rowIndex
     *            the row to make visible
     * @param vColIndex
     *            the col to make visible
     */
    private void scrollToVisible(final JTable t, final int rowIndex, final int vColIndex) {

        // Posted to the event dispatch thread's queue, so the cell rectangle is measured only
        // after the events already queued there have run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Rectangle rect = t.getCellRect(rowIndex, vColIndex, false);
                t.scrollRectToVisible(rect);
                // Stores the bottom edge of the scrolled cell in table coordinates, which
                // wasScrolledByHand compares with the visible rectangle.
                lastAutoScrollPos = rect.y + rect.height;
            }
        });
    }

}
