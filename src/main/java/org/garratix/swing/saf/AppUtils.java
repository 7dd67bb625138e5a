/*
 * Thin static wrappers over the application framework's global context. They look up actions by
 * key and build toolbars from a comma-separated action list in a resource map. They also fire
 * actions with a synthetic event and run tasks on the context's task service, with an optional
 * polling wait.
 */
package org.garratix.swing.saf;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.application.ActionManager;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.garratix.art.ui.Main;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUtils {

  private static final Logger log = LoggerFactory.getLogger(AppUtils.class);

  /**
   * The toolbar is cleared first, so calling this again rebuilds it rather than appending. For
   * example, the value "open,save,-,exit" adds two action buttons, a separator and one more
   * button. Names are not trimmed, so a name with spaces around it fails the lookup, and unknown
   * keys are skipped after a warning from getAction.
   */
  public static void populateActionToolBar(JToolBar toolBar, String actionsPropertyName,
      Class resourceClass) {
    toolBar.removeAll();
    ResourceMap mainRes = getResourceMap(resourceClass);
    if (mainRes != null) {
      String actions = mainRes.getString(actionsPropertyName);
      log.info("populateActionToolBar with {}", actions);
      if (!StringUtils.isEmpty(actions)) {
        String[] actionArray = actions.split(",");
        for (String actionName : actionArray) {
          if ("-".equals(actionName)) {
            toolBar.addSeparator();
          } else {
            Action action = getAction(actionName);
            if (action != null) {
              toolBar.add(action);
            }
          }
        }
      }
    }
  }

  public static void setActionEnabled(String actionKey, boolean enabled) {
    setActionEnabled(null, actionKey, enabled);
  }

  public static void setActionEnabled(Object target, String actionKey, boolean enabled) {
    Action action = getAction(target, actionKey);
    if (action != null) {
      action.setEnabled(enabled);
    }
  }

  public static Action getAction(String actionKey) {
    return getAction(null, actionKey);
  }

  /**
   * With a null target, the action comes from the application's global action map. Otherwise it
   * comes from the map built for the target's class and bound to that instance. A missing key
   * yields null, which callers here treat as "do nothing".
   */
  public static Action getAction(Object target, String actionKey) {
    ActionManager actionManager = getContext().getActionManager();
    ApplicationActionMap appActionMap =
        (target == null
        ? actionManager.getActionMap()
            : actionManager.getActionMap(target.getClass(), target));
    Action action = appActionMap.get(actionKey);
    if (action == null) {
      log.warn("Action key {} not found", actionKey);
    }
    return action;
  }

  public static ResourceMap getResourceMap(Class target) {
    return getContext().getResourceMap(target);
  }

  public static Icon getIcon(Class target, String icon) {
    return getResourceMap(target).getIcon(icon);
  }

  public static ImageIcon getImageIcon(Class target, String icon) {
    return getResourceMap(target).getImageIcon(icon);
  }

  public static void executeAction(String actionKey) {
    executeAction(null, actionKey);
  }

  /**
   * The action is called directly on the current thread. The event's source is the given object,
   * or the main frame when it is null, with ID 1 and an empty command string.
   */
  public static void executeAction(Object source, String actionKey) {
    Action action = getAction(source, actionKey);
    if (action != null) {
      Object eventSource = source == null ? Main.getApplication().getMainFrame() : source;
      ActionEvent event = new ActionEvent(eventSource, 1, "");
      action.actionPerformed(event);
    }
  }

  public static void executeTask(final Task task) {
    getContext().getTaskService().execute(task);
  }

  /**
   * The first loop polls every wait milliseconds until the task starts, leaving early if it is
   * cancelled or done. The second loop polls until the task is done. For example, with wait 100, a
   * task that starts after 250 ms and ends at 1 s returns roughly within 1.1 s. Interruption
   * during a sleep reaches the caller.
   */
  public static Task executeAndWaitTask(final Task task, long wait) throws InterruptedException {
    getContext().getTaskService().execute(task);
    while (!task.isStarted()) {
      log.info("Waiting for {} to start ...", task.getClass().getSimpleName());
      Thread.sleep(wait);
      if (task.isCancelled() || task.isDone()) {
        break;
      }
    }
    while (!task.isDone()) {
      log.info("Waiting for {} to end ...", task.getClass().getSimpleName());
      Thread.sleep(wait);
    }
    return task;
  }

  private static ApplicationContext getContext() {
    return Application.getInstance().getContext();
  }

}
