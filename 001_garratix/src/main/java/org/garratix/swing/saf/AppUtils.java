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
    
    private final static Logger log = LoggerFactory.getLogger(AppUtils.class);
    
    /**
     * The toolbar is cleared first, so repeated calls do not duplicate buttons. The property holds
     * a comma-separated list where "-" adds a separator. Entries are not trimmed, so a space after
     * a comma becomes part of the name. Unknown names are skipped.
     */
    public static void populateActionToolBar(JToolBar toolBar, String actionsPropertyName, Class resourceClass) {
        toolBar.removeAll();
        ResourceMap mainRes = getResourceMap(resourceClass);
        if (mainRes != null) {
            String actions = mainRes.getString(actionsPropertyName);
            log.info("populateActionToolBar with {}", actions);
            if (!StringUtils.isEmpty(actions)) {
                String actionArray[] = actions.split(",");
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

    public static void setActionEnabled(Object source, String actionKey, boolean enabled) {
        Action action = getAction(source, actionKey);
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
    
    public static Action getAction(String actionKey) {
        return getAction(null, actionKey);
    }

    /**
     * With a source, the action map for that object's class and instance is used; otherwise the
     * application's global map is used. Returns null and logs a warning when the key is missing.
     */
    public static Action getAction(Object source, String actionKey) {
        ActionManager actionManager = getContext().getActionManager();
        ApplicationActionMap actionMap = source == null ? actionManager.getActionMap() : actionManager.getActionMap(source.getClass(), source);
        Action action = actionMap.get(actionKey);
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
     * Without a source, the main frame is the event source. The event id is 1 and the command is
     * empty.
     */
    public static void executeAction(Object source, String actionKey) {
        Action action = getAction(source, actionKey);
        if (action != null) {
            Object sourceEvent = source == null ? Main.getApplication().getMainFrame() : source;
            ActionEvent event = new ActionEvent(sourceEvent, 1, "");
            action.actionPerformed(event);
        }
    }
    
    @SuppressWarnings("unchecked")
    public static void executeTask(Task task) {
        getContext().getTaskService().execute(task);
    }
    
    @SuppressWarnings("unchecked")
    public static Task executeAndWaitTask(Task task, long wait) throws InterruptedException {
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
    
    // Helpers

    private static ApplicationContext getContext() {
        return Application.getInstance().getContext();
    }

}
