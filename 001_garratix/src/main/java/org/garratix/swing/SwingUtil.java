package org.garratix.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SwingUtil {
    
    private final static Logger log = LoggerFactory.getLogger(SwingUtil.class);
    
    /**
     * On the event thread the task is only queued and runs after this returns. From any other
     * thread this call blocks until the task finishes. Interruption and exceptions thrown by the
     * task are swallowed.
     */
    public static void runUI(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(task);
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Children are handled before the component itself, so a whole container tree changes
     * together.
     */
    public static void setEnabled(Component comp, boolean enabled) {
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                setEnabled(child, enabled);
            }
        }
        comp.setEnabled(enabled);
    }

    /**
     * An empty argument list does nothing.
     */
    public static void setVisible(boolean visible, Component... components) {
        for (Component component : components) {
            component.setVisible(visible);
        }
    }
}
