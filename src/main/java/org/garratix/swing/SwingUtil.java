/*
 * Small Swing helpers: run a task on the event dispatch thread, enable or disable a whole
 * component tree, and show or hide several components in one call.
 */
package org.garratix.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SwingUtil {

  private static final Logger log = LoggerFactory.getLogger(SwingUtil.class);

  /**
   * Invokes later if in dispatch thread or waits until dispatched if called from another thread.
   */
  public static void runUI(Runnable task) {
    // invokeAndWait cannot be called from the dispatch thread itself, so there the task is queued
    // and this method returns before the task runs.
    if (SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(task);
    } else {
      try {
        SwingUtilities.invokeAndWait(task);
      } catch (Exception ex) {
        // Interruption while waiting, and exceptions thrown by the task, are only logged and do
        // not reach the caller.
        log.error("Running UI task", ex);
      }
    }
  }

  /**
   * Children are set depth first before their parent, so every nested component gets the same
   * enabled state.
   */
  public static void setEnabled(Component comp, boolean enabled) {
    if (comp instanceof Container) {
      for (Component child : ((Container) comp).getComponents()) {
        setEnabled(child, enabled);
      }
    }
    // force the outermost container.
    comp.setEnabled(enabled);
  }

  public static void setVisible(boolean visible, Component ... components) {
    for (Component component : components) {
      component.setVisible(visible);
    }
  }
  
}
