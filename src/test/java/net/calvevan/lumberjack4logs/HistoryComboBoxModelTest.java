/*
 * Checks on the event thread that HistoryComboBoxModel keeps entered texts most recent first,
 * skips empty ones, keeps the selection, and clears its history without firing action events.
 */
package net.calvevan.lumberjack4logs;

import static net.calvevan.lumberjack4logs.StoreFixture.edt;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

public class HistoryComboBoxModelTest {

    /**
     * Lists the elements in order and then the selected item.
     */
    private static List<Object> state(final HistoryComboBoxModel model) {
        final List<Object> state = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            state.add(model.getElementAt(i));
        }
        state.add(model.getSelectedItem());
        return state;
    }

    @Test
    public void remembersTextsMostRecentFirstAndKeepsTheSelection() throws Exception {
        edt(() -> {
            final HistoryComboBoxModel model = new HistoryComboBoxModel("Thread");
            final JComboBox<String> combo = new JComboBox<>(model);
            combo.setEditable(true);
            final List<Object> selected = new ArrayList<>();
            combo.addActionListener(e -> selected.add(combo.getSelectedItem()));
            // a, b, a gives history a, b; "" and null add nothing, but the last leaves null
            // selected.
            for (final String text : new String[] { "a", "b", "a", "", null }) {
                model.setSelectedItem(text);
            }
            assertEquals(Arrays.asList("a", "b", null), state(model));
            model.setSelectedItem("b");
            model.insertElementAt("c", model.getSize());
            assertEquals(Arrays.asList("b", "a", "c", "b"), state(model));
            selected.clear();
            // Reset leaves no elements but keeps b selected, and the combo box sends no action
            // event.
            model.reset();
            assertEquals(Arrays.asList("b"), state(model));
            assertEquals(Arrays.asList(), selected);

            final HistoryComboBoxModel loaded = new HistoryComboBoxModel("Logger");
            // A new model stores x without selecting it.
            loaded.insertElementAt("x", loaded.getSize());
            assertEquals(Arrays.asList("x", null), state(loaded));
            return null;
        });
    }
}
