/*
 * Shows modal message and confirm dialogs through JOptionPane, either with literal text or with
 * text looked up by resource key. Key-based calls resolve the title and the message through the
 * private getString chain, then pass the finished strings to the literal-text overloads. Every
 * dialog is parented to the client when it is a Component, and otherwise to the application's main
 * frame.
 */
package org.garratix.swing.saf;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.garratix.art.ui.Main;

public class MsgBox {
    
    private static ResourceMap resourceMap;
    
    static {
        // The class's own resource map is fetched once at class initialization and reused by every
        // later getString lookup.
        Application app = Application.getInstance();
        resourceMap = app.getContext().getResourceMap(MsgBox.class);
    }

    public static boolean confirm(Object client, String title, String message, Object... params) {
        // YES_NO_OPTION reaches showConfirmDialog as its option type, so only a Yes press returns
        // true; pressing No or closing the dialog gives false.
        return showConfirm(client, title, JOptionPane.YES_NO_OPTION, message, params) == JOptionPane.YES_OPTION;
    }

    public static void message(String message) {
        // The key is also its own fallback, so if "title.message" is missing, that literal text
        // becomes the title.
        message(getString("title.message"), message);
    }

    public static void message(String title, String message) {
        showMessage(title, message, JOptionPane.PLAIN_MESSAGE);
    }
    
    public static void message(Object client, String messageKey, Object... params) {
        showMessage(client, "msgbox.message.title", JOptionPane.PLAIN_MESSAGE, messageKey, params);
    }

    public static void info(String title, String message) {
        showMessage(title, message, JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static void info(Object client, String messageKey, Object... params) {
        showMessage(client, "msgbox.info.title", JOptionPane.INFORMATION_MESSAGE, messageKey, params);
    }

    public static void warn(String title, String message) {
        showMessage(title, message, JOptionPane.WARNING_MESSAGE);
    }
    
    public static void warn(Object client, String messageKey, Object... params) {
        showMessage(client, "msgbox.warn.title", JOptionPane.WARNING_MESSAGE, messageKey, params);
    }

    public static void error(String title, String message) {
        showMessage(title, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void error(Object client, String messageKey, Object... params) {
        showMessage(client, "msgbox.error.title", JOptionPane.ERROR_MESSAGE, messageKey, params);
    }
    
    public static void showMessage(Object client, String titleKey, int messageType, String messageKey, Object... params) {
        // Example: if titleKey "msgbox.warn.title" is absent from both maps, the title shown is
        // "?msgbox.warn.title"; params are applied only when the client's map holds the key.
        String title = getString(client == null ? null : client.getClass(), "?" + titleKey, titleKey, params);
        String message = getString(client == null ? null : client.getClass(), "?" + messageKey, messageKey, params);
        showMessage(client, title, message, messageType);
    }
    
    public static void showMessage(String title, String message, int messageType) {
        showMessage(null, title, message, messageType);
    }
    
    public static void showMessage(Object parentComponent, String title, String message, int messageType) {
        // A client that is not a Component, including null, can still supply resource keys, but
        // the dialog is then parented to the main frame.
        JOptionPane.showMessageDialog(parentComponent instanceof Component ? (Component)parentComponent : Main.getApplication().getMainFrame(), message, title, messageType);
    }
    
    public static int showConfirm(Object client, String titleKey, int messageType, String messageKey, Object... params) {
        String title = getString(client == null ? null : client.getClass(), "?" + titleKey, titleKey, params);
        String message = getString(client == null ? null : client.getClass(), "?" + messageKey, messageKey, params);
        return showConfirm(client, title, message, messageType);
    }
    
    public static int showConfirm(Object parentComponent, String title, String message, int messageType) {
        return JOptionPane.showConfirmDialog(parentComponent instanceof Component ? (Component)parentComponent : Main.getApplication().getMainFrame(), message, title, messageType);
    }
    
    protected static String getString(String key) {
        return getString(key, key);
    }

    protected static String getString(String key, String defaultValue) {
        String value = resourceMap.getString(key);
        // Both null and the empty string count as missing, and either one returns the default.
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }
    
    /**
     * Lookup order is the client map with params, then the MsgBox map without params, then
     * defaultValue. An empty value counts as missing at each step.
     */
    private static String getString(Class client, String defaultValue, String key, Object... params) {
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(client);
        // A null map skips straight to the MsgBox map instead of failing.
        String value = resourceMap == null ? null : resourceMap.getString(key, params);
        if (StringUtils.isEmpty(value)) {
            return getString(key, defaultValue);
        }
        return value;
    }

    public static void main(String[] args) {
        // Demo run with a null client: "Confirm" and "Please confirm" are used as keys and appear
        // as "?Confirm" and "?Please confirm" unless a resource map defines them.
        if (confirm(null, "Confirm", "Please confirm")) {
            message("Confirmed!");
        } else {
            message("NOT Confirmed!");
        }
        message("Info message");
        info("title", "Info message");
        warn("title", "Warn message");
        error("title", "Error message");
    }

}
