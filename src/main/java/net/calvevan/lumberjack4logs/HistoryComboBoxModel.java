package net.calvevan.lumberjack4logs;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that remembers the texts selected, most recent first and without duplicates.
 * Any object can be selected; only non-empty Strings go into the history.
 */
public class HistoryComboBoxModel extends DefaultComboBoxModel<String> {

    private static final long serialVersionUID = -3385170574473779417L;

    private final String name;

    // set while reset() removes the items, so that the selection stays as it is
    private boolean resetting;

    /**
     * @param name
     *            the name of the history, the key under which it is saved and loaded
     */
    public HistoryComboBoxModel(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return true when the history holds no items
     */
    public boolean isEmpty() {
        return getSize() == 0;
    }

    /**
     * Removes all items of the history; the selected item stays selected.
     */
    public void reset() {
        resetting = true;
        try {
            for (int i = getSize() - 1; i >= 0; i--) {
                removeElementAt(i);
            }
        } finally {
            resetting = false;
        }
    }

    /**
     * Selects the object and moves a non-empty String to the top of the history. The history is
     * changed before the selection, while the moved item is not the selected one, so that the
     * selection changes only once.
     */
    @Override
    public void setSelectedItem(final Object item) {
        if (resetting) {
            return;
        }
        if (item instanceof String && !((String) item).isEmpty()) {
            final int index = getIndexOf(item);
            if (index != 0) {
                if (index > 0) {
                    removeElementAt(index);
                }
                insertElementAt((String) item, 0);
            }
        }
        super.setSelectedItem(item);
    }
}
