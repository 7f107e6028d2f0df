/*
 * Builds a Swing form that edits the current filter set of a SimpleFilter and shows how many
 * entries of a FilteredLoggingStore match. The constructor registers the panel as a listener on
 * both, lays out label-and-flag rows above editable history combos, and attaches one shared popup
 * menu to the combo editors. Each control's action listener pushes its value into the filter at
 * once, and filterChanged reads every value back. Batch operations wrap their filter calls between
 * setUpdating(true) and setUpdating(false). The set selector lists 1..n plus a trailing "+" item,
 * and adjustFilterAndCombo keeps its item count at the number of sets plus one.
 */
package net.calvevan.lumberjack4logs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.calvevan.lumberjack4logs.filter.LoggingFilterListener;
import net.calvevan.lumberjack4logs.filter.SimpleFilter;
import net.calvevan.lumberjack4logs.level.LevelWrapper;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs2.config.FilterConfigHelper;

import org.apache.log4j.Level;

/**
 * A set of UI elements to configure filter(s).
 */
public class FilterPanel extends JPanel implements LoggingFilterListener, TableModelListener {

    /**
     * Fixed stream version id used by Java serialization for this JPanel subclass.
     */
    private static final long serialVersionUID = 5717772939694987157L;

    /**
     * Every control below mirrors one property of the filter's current set. processForm copies
     * the controls into the filter, and filterChanged copies the filter back into the controls.
     * The field is transient, so it is left out when the panel is serialized.
     */
    private final transient SimpleFilter filter;

    /**
     * Table model whose events drive the match counter: initComponents reads getNumberOfMatches
     * once for the first text, and tableChanged reads it again on each event.
     */
    private final FilteredLoggingStore store;

    /**
     * Calls resetCurrentFiltersActionPerformed, which runs filter.resetCurrent between
     * setUpdating(true) and setUpdating(false).
     */
    private JButton resetButton;

    /**
     * Non-editable selector of the set being edited: Integer items 1..n, then the String "+" as
     * the last item. Its selected index is the 0-based set index handed to
     * filter.selectCurrentSet, so item 1 means index 0.
     */
    private JComboBox filterSetCombo;

    /**
     * Marks the current set as a member of the or-group; setPartOfOrGroup keeps this box, the
     * filter and orGroupLabel in step.
     */
    private JCheckBox partOfOrGroup;

    /**
     * Lists the 1-based numbers of the other or-group sets while the current set is in the group,
     * and is empty otherwise; adjustOrGroupLabel writes it.
     */
    private JLabel orGroupLabel;

    /**
     * Items come from LevelWrapper.getPossibleLevels and are read back with a cast to log4j Level,
     * so every item has to be a Level for levelComboActionPerformed and processForm to work.
     */
    private JComboBox levelCombo;

    /**
     * Sent to filter.setLevelInverse by its own listener and by processForm; filterChanged writes
     * it back from the filter.
     */
    private JCheckBox levelInverse;

    /**
     * Sent to filter.setLevelSingle; the matching rule itself lives in the filter.
     */
    private JCheckBox levelSingle;

    /**
     * Editable combo backed by the HistoryComboBoxModel named "Thread" in comboModels; the String
     * it yields goes to filter.setThread.
     */
    private JComboBox threadCombo;

    private JCheckBox threadInverse;

    /**
     * Sent to filter.setThreadRegExpr; the popup's quote-as-regex item can turn literal text in
     * this combo into a quoted pattern for use with this flag.
     */
    private JCheckBox threadRegExpr;

    private JCheckBox threadCase;

    /**
     * Same wiring as the thread combo, with the model named "Logger" and filter.setLogger.
     */
    private JComboBox loggerCombo;

    private JCheckBox loggerInverse;

    private JCheckBox loggerRegExpr;

    private JCheckBox loggerCase;

    /**
     * Same wiring as the thread combo, with the model named "Context" and filter.setContext.
     */
    private JComboBox contextCombo;

    private JCheckBox contextInverse;

    private JCheckBox contextRegExpr;

    private JCheckBox contextCase;

    /**
     * First of three message conditions; each has its own model (Message1 to Message3) and its own
     * set of filter properties.
     */
    private JComboBox message1Combo;

    private JCheckBox message1Inverse;

    private JCheckBox message1RegExpr;

    private JCheckBox message1Case;

    /**
     * Also read by setOrCombinatorColors: message1Or is shaded when it or message2Or is selected.
     */
    private JCheckBox message1Or;

    /**
     * Second message condition, model "Message2", sent to filter.setMessage2.
     */
    private JComboBox message2Combo;

    private JCheckBox message2Inverse;

    private JCheckBox message2RegExpr;

    private JCheckBox message2Case;

    private JCheckBox message2Or;

    /**
     * Third message condition, model "Message3", sent to filter.setMessage3.
     */
    private JComboBox message3Combo;

    private JCheckBox message3Inverse;

    private JCheckBox message3RegExpr;

    private JCheckBox message3Case;

    private JCheckBox message3Or;

    /**
     * Editable time text passed to filter.setTimeFrom exactly as typed; its popup offers the
     * current time in local time or UTC instead of the quote-as-regex item.
     */
    private JComboBox timeFromCombo;

    /**
     * Read by setOrCombinatorColors as well as by its own listener: it is shaded only while
     * timeToInverse is selected too.
     */
    private JCheckBox timeFromInverse;

    private JCheckBox timeFromExclusive;

    /**
     * Second time text, model "TimeTo", passed as typed to filter.setTimeTo; it gets the same
     * time-specific popup items as timeFromCombo.
     */
    private JComboBox timeToCombo;

    private JCheckBox timeToInverse;

    private JCheckBox timeToExclusive;

    /**
     * Editable combo with model "Location", sent to filter.setLocation; it gets the text popup
     * items.
     */
    private JComboBox locationCombo;

    private JCheckBox locationInverse;

    private JCheckBox locationRegExpr;

    private JCheckBox locationCase;

    /**
     * The Stack row has three flags and no text field, so its settings reach the filter only
     * through traceInverse, traceYes and traceMsg.
     */
    private JCheckBox traceInverse;

    private JCheckBox traceYes;

    private JCheckBox traceMsg;

    /**
     * Shows "Matches: " followed by store.getNumberOfMatches(); only initComponents and
     * tableChanged set its text.
     */
    private JLabel matchesLabel;

    /**
     * Filled with the models of the nine editable combos, each under its getName() key, in
     * insertion order since it is a LinkedHashMap. The map is handed to FilterConfigHelper for
     * load and save, and walked by areAllComboModelsEmpty and resetAllComboBoxes.
     */
    private Map<String, HistoryComboBoxModel> comboModels;

    /**
     * One popup menu shared by all nine combo editors, built on the first createPopupMenu call;
     * its items act on popupComponent.
     */
    private JPopupMenu popupMenu;

    /**
     * Enabled only while the field that opened the menu has a non-empty selection.
     */
    private JMenuItem popupMenuCopyItem;

    /**
     * Enabled only while the system clipboard yields non-empty string text.
     */
    private JMenuItem popupMenuPasteItem;

    /**
     * Visible for the text combos only, and disabled when the text is empty or already starts with
     * \Q or ends with \E.
     */
    private JMenuItem popupMenuTxt2RegItem;

    /**
     * Visible for the two time combos only; writes the current time in the JVM default time zone.
     */
    private JMenuItem popupMenuNowLocalItem;

    /**
     * Visible for the two time combos only; writes the current time rendered in UTC.
     */
    private JMenuItem popupMenuNowUtcItem;

    /**
     * Editor component that raised the latest popup trigger; every menu handler casts it to
     * JTextField, so it has to be set before the menu is shown.
     */
    private Component popupComponent;

    /**
     * Registers the panel with the filter and the store, then builds the form. comboModels has to
     * exist before initComponents, which fills it, and initComponents has to run before
     * createPopupMenus and setOrCombinatorColors, which dereference the combos and checkboxes it
     * creates.
     */
    public FilterPanel(final SimpleFilter filter, final FilteredLoggingStore store) {
        super();
        this.filter = filter;
        this.store = store;
        filter.addLoggingFilterListener(this);
        store.addTableModelListener(this);
        comboModels = new LinkedHashMap<>();
        initComponents();
        createPopupMenus();
        setOrCombinatorColors();
    }

    /**
     * Lays out a single column of rows, with rowNum giving each row its gridy. A field row puts
     * its label (anchor WEST) and a FlowLayout panel of flag checkboxes (anchor EAST) in the same
     * cell, and the next row holds the combo stretched across the width. Listeners are added after
     * any initial selection, so building the form sends nothing to the filter.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());
        // Outer padding in pixels: 6 top, 6 left, 12 bottom, 6 right.
        setBorder(new EmptyBorder(new Insets(6, 6, 12, 6)));
        // Lower bound of 200 by 230 pixels for containers that honour minimum sizes.
        setMinimumSize(new java.awt.Dimension(200, 230));
        GridBagConstraints gridBagConstraints;

        int rowNum = 0; // represents row numbers - incremented for each row

        // Matches
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Post-increment: this row takes the current value and the next row one more, so the
        // matches label is row 0 and the button strip row 1.
        gridBagConstraints.gridy = rowNum++;
        matchesLabel = new JLabel();
        // Initial count; after this only tableChanged rewrites the text.
        matchesLabel.setText("Matches: " + store.getNumberOfMatches());
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(matchesLabel, gridBagConstraints);

        // Reset, Set, Or
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        // Margins of 0, 1, 0 and 2 pixels shrink the button; its preferred height is reused to
        // size filterSetCombo below.
        resetButton = new JButton("Reset");
        resetButton.setMargin(new Insets(0, 1, 0, 2));
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                resetCurrentFiltersActionPerformed(e);
            }
        });

        // Starts as [1, "+"]: one numbered set and the trailing "+" item that adjustFilterAndCombo
        // treats as the position after the last set.
        filterSetCombo = new JComboBox();
        // Not editable, so only listed items can be chosen.
        filterSetCombo.setEditable(false);
        filterSetCombo.insertItemAt(new Integer(1), 0);
        filterSetCombo.insertItemAt("+", 1);
        filterSetCombo.setSelectedIndex(0);
        // Registered after setSelectedIndex(0), so that initial selection does not reach
        // filterSetComboActionPerformed. Every later setSelectedIndex on this combo, including
        // those in cleanUpFilter, adjustFilterAndCombo and addNewFilterSet, does run the handler.
        filterSetCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                filterSetComboActionPerformed(e);
            }
        });
        // 45 pixels wide and as tall as the reset button, so both line up in the strip; it is set
        // as both minimum and preferred size.
        final Dimension comboDimension = new Dimension(45, resetButton.getPreferredSize().height);
        filterSetCombo.setMinimumSize(comboDimension);
        filterSetCombo.setPreferredSize(comboDimension);

        partOfOrGroup = new JCheckBox("or");
        partOfOrGroup.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                partOfOrGroupActionPerformed(e);
            }
        });

        orGroupLabel = new JLabel("");

        // LEADING flow with zero gaps packs the reset button, "Set:" label, selector, or box and
        // or-group label from the left.
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        buttons.add(resetButton);
        buttons.add(new JLabel("  Set: "));
        buttons.add(filterSetCombo);
        buttons.add(partOfOrGroup);
        buttons.add(orGroupLabel);

        // The whole strip sits in column 0 of row 1, aligned left.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(buttons, gridBagConstraints);

        // level
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel levelLabel = new JLabel();
        levelLabel.setText("Level");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(levelLabel, gridBagConstraints);

        levelInverse = new JCheckBox("inv");
        levelInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                levelInverseActionPerformed(e);
            }
        });

        levelSingle = new JCheckBox("sgl");
        levelSingle.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                levelSingleActionPerformed(e);
            }
        });

        // Added with the same constraints as the label except anchor EAST, so label and flags
        // share one cell, with the label at the left and the flags at the right. add copies the
        // constraints, so changing the anchor after adding the label does not move it.
        final JPanel flags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        flags.add(levelSingle);
        flags.add(levelInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(flags, gridBagConstraints);

        // level combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        // The initial selection is the index from LevelWrapper.getIndexOfLowestLevel; it is set
        // before the listener is added, so the filter is not told at construction.
        levelCombo = new JComboBox(LevelWrapper.getPossibleLevels());
        levelCombo.setSelectedIndex(LevelWrapper.getIndexOfLowestLevel());
        levelCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                levelComboActionPerformed(e);
            }
        });

        // With a gridwidth of REMAINDER the combo takes the rest of its
        // row. With HORIZONTAL fill and a non-zero weightx it stretches to the panel width.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the combos carry a weightx, which gives column 0 the panel's extra width. With
        // HORIZONTAL fill the combo uses all of it, while labels and flag panels keep their
        // preferred size and their anchor.
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(levelCombo, gridBagConstraints);

        // thread
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel threadLabel = new JLabel();
        threadLabel.setText("Thread");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(threadLabel, gridBagConstraints);

        threadInverse = new JCheckBox("inv");
        threadInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                threadInverseActionPerformed(e);
            }
        });

        threadRegExpr = new JCheckBox("reg");
        threadRegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                threadRegExprActionPerformed(e);
            }
        });

        threadCase = new JCheckBox("aA");
        threadCase.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                threadCaseActionPerformed(e);
            }
        });

        final JPanel threadFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        threadFlags.add(threadCase);
        threadFlags.add(threadRegExpr);
        threadFlags.add(threadInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(threadFlags, gridBagConstraints);

        // thread combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        threadCombo = new JComboBox();
        // The model's name doubles as its key in comboModels, and FilterConfigHelper receives the
        // whole map.
        final HistoryComboBoxModel threadComboModel = new HistoryComboBoxModel("Thread");
        comboModels.put(threadComboModel.getName(), threadComboModel);
        threadCombo.setModel(threadComboModel);
        // Editable, so free text can be typed; createPopupMenu later adds its mouse listener to
        // this combo's editor component.
        threadCombo.setEditable(true);
        // Swing fires this when an item is picked or editing ends with Enter, and also on every
        // setSelectedItem, including those in filterChanged.
        threadCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                threadComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(threadCombo, gridBagConstraints);

        // logger
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel loggerLabel = new JLabel();
        loggerLabel.setText("Logger");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(loggerLabel, gridBagConstraints);

        loggerInverse = new JCheckBox("inv");
        loggerInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                loggerInverseActionPerformed(e);
            }
        });

        loggerRegExpr = new JCheckBox("reg");
        loggerRegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                loggerRegExprActionPerformed(e);
            }
        });

        loggerCase = new JCheckBox("aA");
        loggerCase.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                loggerCaseActionPerformed(e);
            }
        });

        final JPanel loggerFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        loggerFlags.add(loggerCase);
        loggerFlags.add(loggerRegExpr);
        loggerFlags.add(loggerInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(loggerFlags, gridBagConstraints);

        // logger combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        loggerCombo = new JComboBox();
        final HistoryComboBoxModel loggerComboModel = new HistoryComboBoxModel("Logger");
        comboModels.put(loggerComboModel.getName(), loggerComboModel);
        loggerCombo.setModel(loggerComboModel);
        loggerCombo.setEditable(true);
        loggerCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                loggerComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(loggerCombo, gridBagConstraints);

        // context
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel contextLabel = new JLabel();
        contextLabel.setText("Context");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(contextLabel, gridBagConstraints);

        contextInverse = new JCheckBox("inv");
        contextInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                contextInverseActionPerformed(e);
            }
        });

        contextRegExpr = new JCheckBox("reg");
        contextRegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                contextRegExprActionPerformed(e);
            }
        });

        contextCase = new JCheckBox("aA");
        contextCase.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                contextCaseActionPerformed(e);
            }
        });

        final JPanel contextFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        contextFlags.add(contextCase);
        contextFlags.add(contextRegExpr);
        contextFlags.add(contextInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(contextFlags, gridBagConstraints);

        // context combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        contextCombo = new JComboBox();
        final HistoryComboBoxModel contextComboModel = new HistoryComboBoxModel("Context");
        comboModels.put(contextComboModel.getName(), contextComboModel);
        contextCombo.setModel(contextComboModel);
        contextCombo.setEditable(true);
        contextCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                contextComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(contextCombo, gridBagConstraints);

        // message1
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel message1Label = new JLabel();
        message1Label.setText("Message");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(message1Label, gridBagConstraints);

        message1Inverse = new JCheckBox("inv");
        message1Inverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message1InverseActionPerformed(e);
            }
        });

        message1RegExpr = new JCheckBox("reg");
        message1RegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message1RegExprActionPerformed(e);
            }
        });

        message1Case = new JCheckBox("aA");
        message1Case.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message1CaseActionPerformed(e);
            }
        });

        // Only the three message rows have an or flag; toggling it also recolors through
        // message1OrActionPerformed.
        message1Or = new JCheckBox("or");
        message1Or.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message1OrActionPerformed(e);
            }
        });

        // Under TRAILING flow the flags read or, aA, reg, inv from left to right; every row keeps
        // inv at the right edge.
        final JPanel message1Flags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        message1Flags.add(message1Or);
        message1Flags.add(message1Case);
        message1Flags.add(message1RegExpr);
        message1Flags.add(message1Inverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(message1Flags, gridBagConstraints);

        // message1 combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        message1Combo = new JComboBox();
        // The three message rows share the label "Message" but keep separate models and separate
        // filter properties.
        final HistoryComboBoxModel message1ComboModel = new HistoryComboBoxModel("Message1");
        comboModels.put(message1ComboModel.getName(), message1ComboModel);
        message1Combo.setModel(message1ComboModel);
        message1Combo.setEditable(true);
        message1Combo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message1ComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(message1Combo, gridBagConstraints);

        // message2
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel message2Label = new JLabel();
        message2Label.setText("Message");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(message2Label, gridBagConstraints);

        message2Inverse = new JCheckBox("inv");
        message2Inverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message2InverseActionPerformed(e);
            }
        });

        message2RegExpr = new JCheckBox("reg");
        message2RegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message2RegExprActionPerformed(e);
            }
        });

        message2Case = new JCheckBox("aA");
        message2Case.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message2CaseActionPerformed(e);
            }
        });

        message2Or = new JCheckBox("or");
        message2Or.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message2OrActionPerformed(e);
            }
        });

        final JPanel message2Flags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        message2Flags.add(message2Or);
        message2Flags.add(message2Case);
        message2Flags.add(message2RegExpr);
        message2Flags.add(message2Inverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(message2Flags, gridBagConstraints);

        // message2 combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        message2Combo = new JComboBox();
        final HistoryComboBoxModel message2ComboModel = new HistoryComboBoxModel("Message2");
        comboModels.put(message2ComboModel.getName(), message2ComboModel);
        message2Combo.setModel(message2ComboModel);
        message2Combo.setEditable(true);
        message2Combo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message2ComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(message2Combo, gridBagConstraints);

        // message3
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel message3Label = new JLabel();
        message3Label.setText("Message");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(message3Label, gridBagConstraints);

        message3Inverse = new JCheckBox("inv");
        message3Inverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message3InverseActionPerformed(e);
            }
        });

        message3RegExpr = new JCheckBox("reg");
        message3RegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message3RegExprActionPerformed(e);
            }
        });

        message3Case = new JCheckBox("aA");
        message3Case.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message3CaseActionPerformed(e);
            }
        });

        message3Or = new JCheckBox("or");
        message3Or.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message3OrActionPerformed(e);
            }
        });

        final JPanel message3Flags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        message3Flags.add(message3Or);
        message3Flags.add(message3Case);
        message3Flags.add(message3RegExpr);
        message3Flags.add(message3Inverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(message3Flags, gridBagConstraints);

        // message3 combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        message3Combo = new JComboBox();
        final HistoryComboBoxModel message3ComboModel = new HistoryComboBoxModel("Message3");
        comboModels.put(message3ComboModel.getName(), message3ComboModel);
        message3Combo.setModel(message3ComboModel);
        message3Combo.setEditable(true);
        message3Combo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                message3ComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(message3Combo, gridBagConstraints);

        // timeFrom
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel timeFromLabel = new JLabel();
        timeFromLabel.setText("FromTime");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(timeFromLabel, gridBagConstraints);

        timeFromInverse = new JCheckBox("inv");
        timeFromInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeFromInverseActionPerformed(e);
            }
        });

        timeFromExclusive = new JCheckBox("exc");
        timeFromExclusive.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeFromExclusiveActionPerformed(e);
            }
        });

        final JPanel timeFromFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        timeFromFlags.add(timeFromExclusive);
        timeFromFlags.add(timeFromInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(timeFromFlags, gridBagConstraints);

        // timeFrom combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        timeFromCombo = new JComboBox();
        // History model named "TimeFrom"; entries are kept as plain text, like the other combos.
        final HistoryComboBoxModel timeFromComboModel = new HistoryComboBoxModel("TimeFrom");
        comboModels.put(timeFromComboModel.getName(), timeFromComboModel);
        timeFromCombo.setModel(timeFromComboModel);
        timeFromCombo.setEditable(true);
        timeFromCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeFromComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(timeFromCombo, gridBagConstraints);

        // timeTo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel timeToLabel = new JLabel();
        timeToLabel.setText("ToTime");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(timeToLabel, gridBagConstraints);

        timeToInverse = new JCheckBox("inv");
        timeToInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeToInverseActionPerformed(e);
            }
        });

        timeToExclusive = new JCheckBox("exc");
        timeToExclusive.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeToExclusiveActionPerformed(e);
            }
        });

        final JPanel timeToFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        timeToFlags.add(timeToExclusive);
        timeToFlags.add(timeToInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(timeToFlags, gridBagConstraints);

        // timeTo combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        timeToCombo = new JComboBox();
        final HistoryComboBoxModel timeToComboModel = new HistoryComboBoxModel("TimeTo");
        comboModels.put(timeToComboModel.getName(), timeToComboModel);
        timeToCombo.setModel(timeToComboModel);
        timeToCombo.setEditable(true);
        timeToCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                timeToComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(timeToCombo, gridBagConstraints);

        // location
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        final JLabel locationLabel = new JLabel();
        locationLabel.setText("Location");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(locationLabel, gridBagConstraints);

        locationInverse = new JCheckBox("inv");
        locationInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                locationInverseActionPerformed(e);
            }
        });

        locationRegExpr = new JCheckBox("reg");
        locationRegExpr.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                locationRegExprActionPerformed(e);
            }
        });

        locationCase = new JCheckBox("aA");
        locationCase.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                locationCaseActionPerformed(e);
            }
        });

        final JPanel locationFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        locationFlags.add(locationCase);
        locationFlags.add(locationRegExpr);
        locationFlags.add(locationInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(locationFlags, gridBagConstraints);

        // location combo
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        locationCombo = new JComboBox();
        final HistoryComboBoxModel locationComboModel = new HistoryComboBoxModel("Location");
        comboModels.put(locationComboModel.getName(), locationComboModel);
        locationCombo.setModel(locationComboModel);
        locationCombo.setEditable(true);
        locationCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                locationComboActionPerformed(e);
            }
        });

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        add(locationCombo, gridBagConstraints);

        // trace
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowNum++;
        // Last row: unlike the other field rows it has no combo row after it, so the form ends
        // with this flag panel.
        final JLabel stackLabel = new JLabel();
        stackLabel.setText("Stack");
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(stackLabel, gridBagConstraints);

        traceInverse = new JCheckBox("inv");
        traceInverse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                traceInverseActionPerformed(e);
            }
        });

        traceYes = new JCheckBox("yes");
        traceYes.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                traceYesActionPerformed(e);
            }
        });

        traceMsg = new JCheckBox("msg");
        traceMsg.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                traceMsgActionPerformed(e);
            }
        });

        final JPanel traceFlags = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        traceFlags.add(traceMsg);
        traceFlags.add(traceYes);
        traceFlags.add(traceInverse);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(traceFlags, gridBagConstraints);
    }

    /**
     * Gives each of the nine editable combos the popup; levelCombo and filterSetCombo are not
     * editable and get none.
     */
    private void createPopupMenus() {
        createPopupMenu(threadCombo);
        createPopupMenu(loggerCombo);
        createPopupMenu(contextCombo);
        createPopupMenu(message1Combo);
        createPopupMenu(message2Combo);
        createPopupMenu(message3Combo);
        createPopupMenu(timeFromCombo);
        createPopupMenu(timeToCombo);
        createPopupMenu(locationCombo);
    }

    /**
     * The first call builds the shared menu and its handlers; every call adds a listener to this
     * combo's editor component. The handlers cast popupComponent to JTextField, so they depend on
     * the combo editor's component being a text field.
     */
    private void createPopupMenu(final JComboBox combo) {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            popupMenuCopyItem = new JMenuItem("Copy");
            popupMenuCopyItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    ((JTextField)popupComponent).copy();
                }
            });
            popupMenu.add(popupMenuCopyItem);
            popupMenuPasteItem = new JMenuItem("Paste");
            popupMenuPasteItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    ((JTextField)popupComponent).paste();
                    ((JTextField)popupComponent).requestFocusInWindow();
                }
            });
            popupMenu.add(popupMenuPasteItem);
            popupMenuTxt2RegItem = new JMenuItem("Text \u2192 regular expression");
            popupMenuTxt2RegItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Replaces the text with Pattern.quote of it, which wraps it in \Q and \E so a
                    // regex match treats it literally; a.b becomes \Qa.b\E.
                    final String text = ((JTextField)popupComponent).getText();
                    ((JTextField)popupComponent).setText(Pattern.quote(text));
                }
            });
            popupMenu.add(popupMenuTxt2RegItem);
            popupMenuNowLocalItem = new JMenuItem("Time \u2192 now in local time");
            popupMenuNowLocalItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Millisecond format in the JVM default time zone; a new formatter is created
                    // on each click.
                    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    ((JTextField)popupComponent).setText(df.format(new Date()));
                }
            });
            popupMenu.add(popupMenuNowLocalItem);
            popupMenuNowUtcItem = new JMenuItem("Time \u2192 now in UTC");
            popupMenuNowUtcItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // Same pattern, but the instant is rendered in UTC rather than local time.
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ((JTextField)popupComponent).setText(df.format(new Date()));
                }
            });
            popupMenu.add(popupMenuNowUtcItem);
            popupMenu.add(new JSeparator());
            popupMenu.add(new JMenuItem("Quit"));
        }
        // Listens on the editor's text component rather than the combo, so right-clicks inside the
        // text reach maybeShowPopup.
        combo.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
            // Both press and release are checked because isPopupTrigger is true on press on some
            // platforms and on release on others.
            @Override
            public void mousePressed( final MouseEvent e ) {
                maybeShowPopup( e );
            }

            @Override
            public void mouseReleased( final MouseEvent e ) {
                maybeShowPopup( e );
            }

            private void maybeShowPopup( final MouseEvent e ) {
                if ( e.isPopupTrigger() ) {
                    // Recorded first, since the checks below and every menu handler read it.
                    popupComponent = e.getComponent();
                    final String selected = ((JTextField)popupComponent).getSelectedText();
                    popupMenuCopyItem.setEnabled(selected!=null && !selected.isEmpty());
                    // A failed clipboard read gives null here, which disables Paste.
                    final String clipboard = getClipboardData();
                    popupMenuPasteItem.setEnabled(clipboard!=null && !clipboard.isEmpty());
                    // Compared by identity with the combo this listener was made for: the two time
                    // combos show the two time items and hide the quote item, all others do the
                    // reverse.
                    if (timeFromCombo==combo || timeToCombo==combo) {
                        popupMenuTxt2RegItem.setVisible(false);
                        popupMenuNowLocalItem.setVisible(true);
                        popupMenuNowUtcItem.setVisible(true);
                    } else {
                        popupMenuTxt2RegItem.setVisible(true);
                        final String text = ((JTextField)popupComponent).getText();
                        // Enabled only for non-empty text that neither starts with \Q nor ends
                        // with \E, so an already quoted value such as \Qa.b\E is not quoted again.
                        popupMenuTxt2RegItem.setEnabled(text!=null && !text.isEmpty() && !text.startsWith("\\Q") && !text.endsWith("\\E"));
                        popupMenuNowLocalItem.setVisible(false);
                        popupMenuNowUtcItem.setVisible(false);
                    }
                    // Opens at the mouse position inside the field that raised the trigger.
                    popupMenu.show( e.getComponent(), e.getX(), e.getY() );
                }
            }
        });

    }

    /**
     * Returns the clipboard content as a String, or null when the read throws any Exception, for
     * example when no string flavor is on offer.
     */
    private String getClipboardData() {
        try {
            return (String) getToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
        } catch ( final Exception t ) {
            return null;
        }
    }

    /**
     * Resets the current set between setUpdating(true) and setUpdating(false), then recolors from
     * the current checkbox states.
     */
    private void resetCurrentFiltersActionPerformed(final ActionEvent e) {
        filter.setUpdating(true);
        filter.resetCurrent();
        setOrCombinatorColors();
        filter.setUpdating(false);
    }

    /**
     * Runs on every selection change of filterSetCombo, whether the user or code made it.
     */
    private void filterSetComboActionPerformed(final ActionEvent e) {
        filter.setUpdating(true);
        // Switches the filter to the chosen set and rebuilds the selector if the set count
        // differs; the returned flag reports an or-group change.
        final boolean orGroupUpdated = adjustFilterAndCombo();
        adjustOrGroupLabel();
        setOrCombinatorColors();
        // The two-argument form receives the or-group flag from adjustFilterAndCombo.
        filter.setUpdating(false, orGroupUpdated);
        // Without an or-group change the panel refreshes its controls from the newly selected set
        // itself, calling filterChanged with a null event.
        if (!orGroupUpdated) {
            filterChanged(null, false);
        }
    }

    /**
     * Selects the trailing "+"; while the item count is the set count plus one, that index equals
     * the number of sets and is what adjustFilterAndCombo passes to filter.selectCurrentSet.
     */
    public void addNewFilterSet() {
        filter.setUpdating(true);
        // This fires filterSetComboActionPerformed, which already runs adjustFilterAndCombo; the
        // second call below changes nothing when index and item count are already aligned.
        filterSetCombo.setSelectedIndex(filterSetCombo.getItemCount()-1);
        adjustFilterAndCombo();
        setOrCombinatorColors();
        filter.setUpdating(false);
    }

    /**
     * Loads a configuration into the filter, the history models or both; a part that is not
     * requested is passed as null.
     */
    public void loadFiltersAndCombos(final File inFile, final boolean doFilters, final boolean doCombos) {
        filter.setUpdating(true);
        try {
            final int lastIndex = filter.getNumOfFilterSets()-1;
            // Evaluated before loading: true when the last set is the current one and reports
            // empty.
            final boolean dropEmpty = filter.getCurrentIndex()==lastIndex && filter.getFilterSet(lastIndex).isEmpty();
            FilterConfigHelper.loadConfig(inFile, doCombos ? comboModels : null, doFilters ? filter : null);
            // Removes the set at the old last index once loading is done; with 3 sets and an
            // empty, selected set 3, index 2 is removed.
            if (dropEmpty) {
                filter.removeFilterSet(lastIndex);
            }
        } finally {
            // In finally, so the selector, colors and updating flag are restored even when loading
            // throws; the exception still propagates.
            adjustFilterAndCombo();
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Writes the requested parts, with only the current filter set in place of the whole filter.
     */
    public void saveCurrentFilterAndCombos(final File outFile, final boolean doFilters, final boolean doCombos) {
        FilterConfigHelper.saveConfig(outFile, doCombos ? comboModels : null, doFilters ? filter.getCurrentFilterSet() : null);
    }

    /**
     * Same as saveCurrentFilterAndCombos but hands over the whole filter, so every set is written.
     */
    public void saveAllFiltersAndCombos(final File outFile, final boolean doFilters, final boolean doCombos) {
        FilterConfigHelper.saveConfig(outFile, doCombos ? comboModels : null, doFilters ? filter : null);
    }

    public boolean isCurrentFilterSetEmpty() {
        return filter.getCurrentFilterSet().isEmpty();
    }

    public boolean areAllFilterSetsEmpty() {
        return filter.isEmpty();
    }

    /**
     * True for an empty map as well; stops at the first model that reports entries.
     */
    public boolean areAllComboModelsEmpty() {
        for (final String comboModelName : comboModels.keySet()) {
            if (!comboModels.get(comboModelName).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same steps as the reset button, but finally makes sure recoloring and setUpdating(false) run
     * even if resetCurrent throws.
     */
    public void resetCurrentFilterSet() {
        filter.setUpdating(true);
        try {
            filter.resetCurrent();
        } finally {
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Resets every set, with the same finally handling as resetCurrentFilterSet.
     */
    public void resetAllFilterSets() {
        filter.setUpdating(true);
        try {
            filter.resetAll();
        } finally {
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Removes every set that reports empty, through cleanUpFilter with doAll true.
     */
    public void cleanUpFilterSets() {
        filter.setUpdating(true);
        try {
            cleanUpFilter(true, -1);
        } finally {
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Resets the current set first, so that cleanUpFilter, which removes only empty sets, can
     * remove it when the reset leaves it empty.
     */
    public void removeCurrentFilterSet() {
        filter.setUpdating(true);
        try {
            filter.resetCurrent();
            cleanUpFilter(false, filter.getCurrentIndex());
        } finally {
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Resets all sets and then removes each one that reports empty.
     */
    public void removeAllFilterSets() {
        filter.setUpdating(true);
        try {
            filter.resetAll();
            cleanUpFilter(true, -1);
        } finally {
            setOrCombinatorColors();
            filter.setUpdating(false);
        }
    }

    /**
     * Clears the history of every model in comboModels; the filter's values are not touched here.
     */
    public void resetAllComboBoxes() {
        for (final String comboModelName : comboModels.keySet()) {
            comboModels.get(comboModelName).reset();
        }
    }

    /**
     * Public entry used outside the checkbox; it sets the filter, the box and the label together.
     */
    public void addCurrentFilterSetToOrGroup() {
        setPartOfOrGroup(true);
    }

    public void removeCurrentFilterSetFromOrGroup() {
        setPartOfOrGroup(false);
    }

    /**
     * Walks from the highest index down, so removing a set never shifts an index that is still to
     * be visited. doAll true checks every set; otherwise only the given index is checked, so index
     * -1 with doAll false matches nothing.
     */
    private void cleanUpFilter(final boolean doAll, final int index) {
        for (int setIndex=filter.getNumOfFilterSets()-1; setIndex>=0; setIndex--) {
            if (doAll || setIndex==index) {
                if (filter.getFilterSet(setIndex).isEmpty()) {
                    filter.removeFilterSet(setIndex);
                    // Keeps the selector on the same set: a removed selected set falls back to
                    // index 0, and a selection above the removed index moves down by one. Example:
                    // sets 0 to 3 with 3 selected, removing set 1 leaves selection 2.
                    if (filterSetCombo.getSelectedIndex()==setIndex) {
                        filterSetCombo.setSelectedIndex(0);
                    } else if (filterSetCombo.getSelectedIndex()>setIndex) {
                        filterSetCombo.setSelectedIndex(filterSetCombo.getSelectedIndex()-1);
                    }
                }
            }
        }
        // Afterwards the selector is rebuilt to the new set count and the filter moved to the
        // selected index.
        adjustFilterAndCombo();
    }

    /**
     * Makes the filter's current set follow the selector, then rebuilds the selector when its item
     * count is not the number of sets plus one. Returns true only when the current set changed and
     * the old or the new set is outside the or-group.
     */
    private boolean adjustFilterAndCombo() {
        boolean orGroupUpdated = false;
        // A selected index of -1, meaning no selection, keeps the filter's current index.
        final int newCurrentIndex = filterSetCombo.getSelectedIndex()>=0 ? filterSetCombo.getSelectedIndex() : filter.getCurrentIndex();
        if (filter.getCurrentIndex()!=newCurrentIndex) {
            final boolean wasPartOfOrGroup = filter.isPartOfOrGroup();
            filter.selectCurrentSet(newCurrentIndex);
            final boolean isPartOfOrGroup = filter.isPartOfOrGroup();
            // Example: switching between two or-group sets gives false; old in and new out, or
            // neither in, gives true; with no switch the result stays false.
            orGroupUpdated = !wasPartOfOrGroup || !isPartOfOrGroup;
        }
        final int numOfFilterSets = filter.getNumOfFilterSets();
        if (filterSetCombo.getItemCount()!=numOfFilterSets+1) {
            // Drops the trailing "+", trims surplus numbers, appends missing numbers labelled
            // position plus one, then puts "+" back. Example: [1,2,"+"] with 3 sets becomes [1,2],
            // then [1,2,3], then [1,2,3,"+"]; [1,2,3,"+"] with 2 sets becomes [1,2,"+"].
            filterSetCombo.removeItemAt(filterSetCombo.getItemCount()-1);
            while (filterSetCombo.getItemCount()>numOfFilterSets) {
                filterSetCombo.removeItemAt(filterSetCombo.getItemCount()-1);
            }
            while (filterSetCombo.getItemCount()<numOfFilterSets) {
                filterSetCombo.insertItemAt(new Integer(filterSetCombo.getItemCount()+1), filterSetCombo.getItemCount());
            }
            filterSetCombo.insertItemAt("+", numOfFilterSets);
            // Reselects the intended set, since removing and inserting items can move the
            // selection.
            filterSetCombo.setSelectedIndex(newCurrentIndex);
        }
        return orGroupUpdated;
    }

    /**
     * Example: 4 sets, current index 1, sets 0, 1 and 3 in the group gives "1,4"; the current set
     * is left out of its own list.
     */
    private void adjustOrGroupLabel() {
        if (filter.isPartOfOrGroup()) {
            final StringBuilder sb = new StringBuilder();
            final int numOfFilterSets = filter.getNumOfFilterSets();
            final int selIndex = filter.getCurrentIndex();
            boolean first = true;
            for (int s=0; s<numOfFilterSets; s++) {
                if (s!=selIndex && filter.getFilterSet(s).isPartOfOrGroup()) {
                    sb.append(first?"":",").append(s+1);
                    first = false;
                }
            }
            orGroupLabel.setText(sb.toString());
        } else {
            orGroupLabel.setText("");
        }
    }

    /**
     * The box already shows the new state; setPartOfOrGroup also updates the filter and the label.
     */
    private void partOfOrGroupActionPerformed(final ActionEvent e) {
        setPartOfOrGroup(partOfOrGroup.isSelected());
    }

    /**
     * setSelected on a JCheckBox fires no action event, so this does not loop back into
     * partOfOrGroupActionPerformed.
     */
    private void setPartOfOrGroup(final boolean isPartOf) {
        filter.setPartOfOrGroup(isPartOf);
        partOfOrGroup.setSelected(isPartOf);
        adjustOrGroupLabel();
    }

    /**
     * The cast holds because every levelCombo item is a Level.
     */
    private void levelComboActionPerformed(final ActionEvent e) {
        filter.setLevel((Level)levelCombo.getSelectedItem());
    }

    private void levelInverseActionPerformed(final ActionEvent e) {
        filter.setLevelInverse(levelInverse.isSelected());
    }

    private void levelSingleActionPerformed(final ActionEvent e) {
        filter.setLevelSingle(levelSingle.isSelected());
    }

    /**
     * For an editable combo getSelectedItem gives the picked item or the committed editor text,
     * which is cast to String.
     */
    private void threadComboActionPerformed(final ActionEvent e) {
        filter.setThread((String)threadCombo.getSelectedItem());
    }

    private void threadInverseActionPerformed(final ActionEvent e) {
        filter.setThreadInverse(threadInverse.isSelected());
    }

    private void threadRegExprActionPerformed(final ActionEvent e) {
        filter.setThreadRegExpr(threadRegExpr.isSelected());
    }

    private void threadCaseActionPerformed(final ActionEvent e) {
        filter.setThreadCase(threadCase.isSelected());
    }

    private void loggerComboActionPerformed(final ActionEvent e) {
        filter.setLogger((String)loggerCombo.getSelectedItem());
    }

    private void loggerInverseActionPerformed(final ActionEvent e) {
        filter.setLoggerInverse(loggerInverse.isSelected());
    }

    private void loggerRegExprActionPerformed(final ActionEvent e) {
        filter.setLoggerRegExpr(loggerRegExpr.isSelected());
    }

    private void loggerCaseActionPerformed(final ActionEvent e) {
        filter.setLoggerCase(loggerCase.isSelected());
    }

    private void contextComboActionPerformed(final ActionEvent e) {
        filter.setContext((String)contextCombo.getSelectedItem());
    }

    private void contextInverseActionPerformed(final ActionEvent e) {
        filter.setContextInverse(contextInverse.isSelected());
    }

    private void contextRegExprActionPerformed(final ActionEvent e) {
        filter.setContextRegExpr(contextRegExpr.isSelected());
    }

    private void contextCaseActionPerformed(final ActionEvent e) {
        filter.setContextCase(contextCase.isSelected());
    }

    private void message1ComboActionPerformed(final ActionEvent e) {
        filter.setMessage1((String)message1Combo.getSelectedItem());
    }

    private void message1InverseActionPerformed(final ActionEvent e) {
        filter.setMessage1Inverse(message1Inverse.isSelected());
    }

    private void message1RegExprActionPerformed(final ActionEvent e) {
        filter.setMessage1RegExpr(message1RegExpr.isSelected());
    }

    private void message1CaseActionPerformed(final ActionEvent e) {
        filter.setMessage1Case(message1Case.isSelected());
    }

    /**
     * The or flags also recolor, since the shading of each depends on its neighbour.
     */
    private void message1OrActionPerformed(final ActionEvent e) {
        filter.setMessage1Or(message1Or.isSelected());
        setOrCombinatorColors();
    }

    private void message2ComboActionPerformed(final ActionEvent e) {
        filter.setMessage2((String)message2Combo.getSelectedItem());
    }

    private void message2InverseActionPerformed(final ActionEvent e) {
        filter.setMessage2Inverse(message2Inverse.isSelected());
    }

    private void message2RegExprActionPerformed(final ActionEvent e) {
        filter.setMessage2RegExpr(message2RegExpr.isSelected());
    }

    private void message2CaseActionPerformed(final ActionEvent e) {
        filter.setMessage2Case(message2Case.isSelected());
    }

    private void message2OrActionPerformed(final ActionEvent e) {
        filter.setMessage2Or(message2Or.isSelected());
        setOrCombinatorColors();
    }

    private void message3ComboActionPerformed(final ActionEvent e) {
        filter.setMessage3((String)message3Combo.getSelectedItem());
    }

    private void message3InverseActionPerformed(final ActionEvent e) {
        filter.setMessage3Inverse(message3Inverse.isSelected());
    }

    private void message3RegExprActionPerformed(final ActionEvent e) {
        filter.setMessage3RegExpr(message3RegExpr.isSelected());
    }

    private void message3CaseActionPerformed(final ActionEvent e) {
        filter.setMessage3Case(message3Case.isSelected());
    }

    private void message3OrActionPerformed(final ActionEvent e) {
        filter.setMessage3Or(message3Or.isSelected());
        setOrCombinatorColors();
    }

    /**
     * Passes the raw text; the popup's time items write the yyyy-MM-dd HH:mm:ss.SSS form here.
     */
    private void timeFromComboActionPerformed(final ActionEvent e) {
        filter.setTimeFrom((String)timeFromCombo.getSelectedItem());
    }

    private void timeFromInverseActionPerformed(final ActionEvent e) {
        filter.setTimeFromInverse(timeFromInverse.isSelected());
    }

    private void timeFromExclusiveActionPerformed(final ActionEvent e) {
        filter.setTimeFromExclusive(timeFromExclusive.isSelected());
    }

    private void timeToComboActionPerformed(final ActionEvent e) {
        filter.setTimeTo((String)timeToCombo.getSelectedItem());
    }

    private void timeToInverseActionPerformed(final ActionEvent e) {
        filter.setTimeToInverse(timeToInverse.isSelected());
    }

    private void timeToExclusiveActionPerformed(final ActionEvent e) {
        filter.setTimeToExclusive(timeToExclusive.isSelected());
    }

    private void locationComboActionPerformed(final ActionEvent e) {
        filter.setLocation((String)locationCombo.getSelectedItem());
    }

    private void locationInverseActionPerformed(final ActionEvent e) {
        filter.setLocationInverse(locationInverse.isSelected());
    }

    private void locationRegExprActionPerformed(final ActionEvent e) {
        filter.setLocationRegExpr(locationRegExpr.isSelected());
    }

    private void locationCaseActionPerformed(final ActionEvent e) {
        filter.setLocationCase(locationCase.isSelected());
    }

    private void traceInverseActionPerformed(final ActionEvent e) {
        filter.setTraceInverse(traceInverse.isSelected());
    }

    private void traceYesActionPerformed(final ActionEvent e) {
        filter.setTraceYes(traceYes.isSelected());
    }

    private void traceMsgActionPerformed(final ActionEvent e) {
        filter.setTraceMsg(traceMsg.isSelected());
    }

    /**
     * Copies every control into the filter between setUpdating(true) and setUpdating(false), in
     * the same order filterChanged reads them back, then recolors.
     */
    public void processForm() {
        filter.setUpdating(true);
        filter.setPartOfOrGroup(partOfOrGroup.isSelected());
        filter.setLevel((Level)levelCombo.getSelectedItem());
        filter.setLevelInverse(levelInverse.isSelected());
        filter.setLevelSingle(levelSingle.isSelected());
        filter.setThread((String)threadCombo.getSelectedItem());
        filter.setThreadInverse(threadInverse.isSelected());
        filter.setThreadRegExpr(threadRegExpr.isSelected());
        filter.setThreadCase(threadCase.isSelected());
        filter.setLogger((String)loggerCombo.getSelectedItem());
        filter.setLoggerInverse(loggerInverse.isSelected());
        filter.setLoggerRegExpr(loggerRegExpr.isSelected());
        filter.setLoggerCase(loggerCase.isSelected());
        filter.setContext((String)contextCombo.getSelectedItem());
        filter.setContextInverse(contextInverse.isSelected());
        filter.setContextRegExpr(contextRegExpr.isSelected());
        filter.setContextCase(contextCase.isSelected());
        filter.setMessage1((String)message1Combo.getSelectedItem());
        filter.setMessage1Inverse(message1Inverse.isSelected());
        filter.setMessage1RegExpr(message1RegExpr.isSelected());
        filter.setMessage1Case(message1Case.isSelected());
        filter.setMessage1Or(message1Or.isSelected());
        filter.setMessage2((String)message2Combo.getSelectedItem());
        filter.setMessage2Inverse(message2Inverse.isSelected());
        filter.setMessage2RegExpr(message2RegExpr.isSelected());
        filter.setMessage2Case(message2Case.isSelected());
        filter.setMessage2Or(message2Or.isSelected());
        filter.setMessage3((String)message3Combo.getSelectedItem());
        filter.setMessage3Inverse(message3Inverse.isSelected());
        filter.setMessage3RegExpr(message3RegExpr.isSelected());
        filter.setMessage3Case(message3Case.isSelected());
        filter.setMessage3Or(message3Or.isSelected());
        filter.setTimeFrom((String)timeFromCombo.getSelectedItem());
        filter.setTimeFromInverse(timeFromInverse.isSelected());
        filter.setTimeFromExclusive(timeFromExclusive.isSelected());
        filter.setTimeTo((String)timeToCombo.getSelectedItem());
        filter.setTimeToInverse(timeToInverse.isSelected());
        filter.setTimeToExclusive(timeToExclusive.isSelected());
        filter.setLocation((String)locationCombo.getSelectedItem());
        filter.setLocationInverse(locationInverse.isSelected());
        filter.setLocationRegExpr(locationRegExpr.isSelected());
        filter.setLocationCase(locationCase.isSelected());
        filter.setTraceInverse(traceInverse.isSelected());
        filter.setTraceYes(traceYes.isSelected());
        filter.setTraceMsg(traceMsg.isSelected());
        setOrCombinatorColors();
        filter.setUpdating(false);
    }

    /**
     * Refreshes every control from the filter's current set; the event argument is not read, which
     * lets filterSetComboActionPerformed pass null.
     */
    @Override
    public void filterChanged(final ChangeEvent e, final boolean orGroupUpdated) {
        partOfOrGroup.setSelected(filter.isPartOfOrGroup());
        levelCombo.setSelectedItem(filter.getLevel());
        levelInverse.setSelected(filter.isLevelInverse());
        levelSingle.setSelected(filter.isLevelSingle());
        // setSelectedItem fires the combo's action listener, so each combo line here also calls
        // the matching filter setter with the value just read; checkbox setSelected fires no
        // action event.
        threadCombo.setSelectedItem(filter.getThread());
        threadInverse.setSelected(filter.isThreadInverse());
        threadRegExpr.setSelected(filter.isThreadRegExpr());
        threadCase.setSelected(filter.isThreadCase());
        loggerCombo.setSelectedItem(filter.getLogger());
        loggerInverse.setSelected(filter.isLoggerInverse());
        loggerRegExpr.setSelected(filter.isLoggerRegExpr());
        loggerCase.setSelected(filter.isLoggerCase());
        contextCombo.setSelectedItem(filter.getContext());
        contextInverse.setSelected(filter.isContextInverse());
        contextRegExpr.setSelected(filter.isContextRegExpr());
        contextCase.setSelected(filter.isContextCase());
        message1Combo.setSelectedItem(filter.getMessage1());
        message1Inverse.setSelected(filter.isMessage1Inverse());
        message1RegExpr.setSelected(filter.isMessage1RegExpr());
        message1Case.setSelected(filter.isMessage1Case());
        message1Or.setSelected(filter.isMessage1Or());
        message2Combo.setSelectedItem(filter.getMessage2());
        message2Inverse.setSelected(filter.isMessage2Inverse());
        message2RegExpr.setSelected(filter.isMessage2RegExpr());
        message2Case.setSelected(filter.isMessage2Case());
        message2Or.setSelected(filter.isMessage2Or());
        message3Combo.setSelectedItem(filter.getMessage3());
        message3Inverse.setSelected(filter.isMessage3Inverse());
        message3RegExpr.setSelected(filter.isMessage3RegExpr());
        message3Case.setSelected(filter.isMessage3Case());
        message3Or.setSelected(filter.isMessage3Or());
        timeFromCombo.setSelectedItem(filter.getTimeFrom());
        timeFromInverse.setSelected(filter.isTimeFromInverse());
        timeFromExclusive.setSelected(filter.isTimeFromExclusive());
        timeToCombo.setSelectedItem(filter.getTimeTo());
        timeToInverse.setSelected(filter.isTimeToInverse());
        timeToExclusive.setSelected(filter.isTimeToExclusive());
        locationCombo.setSelectedItem(filter.getLocation());
        locationInverse.setSelected(filter.isLocationInverse());
        locationRegExpr.setSelected(filter.isLocationRegExpr());
        locationCase.setSelected(filter.isLocationCase());
        traceInverse.setSelected(filter.isTraceInverse());
        traceYes.setSelected(filter.isTraceYes());
        traceMsg.setSelected(filter.isTraceMsg());
        setOrCombinatorColors();
    }

    /**
     * Any table event, whatever its rows or type, just re-reads the match count.
     */
    @Override
    public void tableChanged(final TableModelEvent e) {
        matchesLabel.setText("Matches: " + store.getNumberOfMatches());
    }

    /**
     * Shades or flags in adjacent pairs, with the third row wrapping round to the first. Example:
     * only message2Or selected shades message1Or and message2Or but not message3Or. A null
     * background makes the checkbox take its parent's background again.
     */
    private void setOrCombinatorColors() {
        final boolean or1 = message1Or.isSelected();
        final boolean or2 = message2Or.isSelected();
        final boolean or3 = message3Or.isSelected();
        message1Or.setBackground(or1 || or2 ? Color.LIGHT_GRAY : null);
        message2Or.setBackground(or2 || or3 ? Color.LIGHT_GRAY : null);
        message3Or.setBackground(or3 || or1 ? Color.LIGHT_GRAY : null);
        // The two time inverse boxes are shaded only when both are selected.
        final boolean timeInv = timeFromInverse.isSelected() && timeToInverse.isSelected();
        timeFromInverse.setBackground(timeInv ? Color.LIGHT_GRAY : null);
        timeToInverse.setBackground(timeInv ? Color.LIGHT_GRAY : null);
    }

}
