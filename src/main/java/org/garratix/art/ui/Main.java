/*
 * Starts a single-instance Swing Application Framework desktop app, then runs it until the user
 * quits. main sets platform properties and the look and feel, takes the single-instance lock and
 * launches. startup gates everything on license approval, then builds the MainView, starts folder
 * registration, sets up the tray icon and runs an initialization task. The menu actions are
 * enabled and disabled through three bound boolean properties, and the folder actions announce
 * their results as FolderEvents on the EventBus. shutdown stops folder registration and then the
 * ART service.
 */
package org.garratix.art.ui;

import com.jidesoft.icons.IconsFactory;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.bushe.swing.event.EventBus;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.garratix.art.ARTService;
import org.garratix.art.FolderRegistrationService;
import org.garratix.art.User;
import org.garratix.art.events.FolderEvent;
import org.garratix.art.ui.tasks.AuthorizeTask;
import org.garratix.art.ui.tasks.ClearFileCacheTask;
import org.garratix.art.ui.tasks.InitApplicationTask;
import org.garratix.art.ui.tasks.UpdateCombosTask;
import org.garratix.swing.FolderSelectorFacade;
import org.garratix.swing.SwingUtil;
import org.garratix.swing.saf.AppUtils;
import org.garratix.swing.saf.MsgBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class of the application
 */

public class Main extends SingleFrameApplication implements Application.ExitListener {
   private static final Logger log = LoggerFactory.getLogger(Main.class);

   /**
    * Built in startup; getAppView returns null before then.
    */
   private MainView mainView;

   private TrayIcon trayIcon;

   /**
    * Blocks the whole application while AuthorizeTask runs, and is enabled only while canAuthorize
    * is true.
    */
   @Action(block = Task.BlockingScope.APPLICATION, enabledProperty = "canAuthorize")
   public Task authorize() {
      return new AuthorizeTask(null);
   }

   /**
    * Has no blocking scope, so the UI stays usable while UpdateCombosTask runs.
    */
   @Action
   public Task updateProfiles() {
      return new UpdateCombosTask();
   }

   private class UpdateProfilesTask extends Task<Object, Void> {
      UpdateProfilesTask(Application app) {
         super(app);
      }
      @Override protected Object doInBackground() {
         return null;
      }
      @Override protected void succeeded(Object result) {
      }
   }

   @Action(block = Task.BlockingScope.APPLICATION)
   public Task clearFileCache() {
      return new ClearFileCacheTask();
   }

   /**
    * Enabled only while authorized is true. A cancelled chooser yields null and publishes nothing;
    * otherwise the chosen folder goes out on the EventBus.
    */
   @Action(enabledProperty = ("authorized"))
   public void newFolder() {
      File selectedFolder = new FolderSelectorFacade().getFolder(null, getMainFrame());
      if (selectedFolder != null)
         EventBus.publish(new FolderEvent(selectedFolder));
   }

   @Action(enabledProperty = ("folderSelected"))
   public void removeFolder() {
      // After confirmation, publishes a FolderEvent carrying a null folder; declining publishes
      // nothing.
      if (MsgBox.confirm(this, "msg.confirm.removeFolder.title", "msg.confirm.removeFolder")) {
         EventBus.publish(new FolderEvent(null));
      }
   }


   /**
    * The license gate runs before any view or service exists, so a declined license exits before
    * folder registration starts.
    */
   @Override protected void startup() {
      /*
       * Request the license from the user if it has not been approved yet.
       */
      if (!User.getInstance().hasApprovedLicense()) {
         LicenseDialog licenseDialog = new LicenseDialog(getMainFrame(), true);
         show(licenseDialog);
         // Reads the choice once show returns and records it whether or not it was accepted.
         boolean accepted = licenseDialog.isAccepted();
         User.getInstance().setApprovedLicense(accepted);
         if (!accepted) {
            try {
               // Pauses one second, then exits with status 1; an interrupt only shortens the
               // pause.
               Thread.sleep(1000);
            } catch (InterruptedException ignore) {
            }
            System.exit(1); // exit if the user does not approve the license
         }
      }
      addExitListener(this);
      mainView = new MainView(this);
      FolderRegistrationService.getInstance().start();
      // With a tray, users who already have a code start with the window hidden and open it from
      // the tray icon; without a tray the window is always shown.
      if (SystemTray.isSupported()) {
         initSysTray();
         /*
          * Show the main view at startup if the User has NO credentials
          */
         if (!User.getInstance().hasCode()) {
            show(mainView);
         }
      } else {
         log.warn("No System Tray available");
         show(mainView);
      }
      AppUtils.executeTask(new InitApplicationTask());
   }

   @Override
   public boolean canExit(java.util.EventObject e) {
      // The framework calls this before exiting, and a declined dialog returns false, which
      // cancels the quit.
      return MsgBox.confirm(this, "msg.confirm.quit.title", "msg.confirm.quit");
   }

   @Override
   public void willExit(java.util.EventObject e) {
   }

   @Override
   protected void shutdown() {
      // Stops folder registration before the ART service, then runs the framework's own shutdown.
      FolderRegistrationService.getInstance().stop();
      shutDownArtService();
      super.shutdown();
   }

   @Override
   protected void configureWindow(java.awt.Window root) {
   }

   /**
    * A convenient static getter for the application instance.
    * 
    * @return the instance of Main
    */
   public static Main getApplication() {
      return Application.getInstance(Main.class);
   }

   public MainView getAppView() {
      return mainView;
   }

   private ResourceMap resourceMap;

   /**
    * Built on the first call and cached; synchronized so that concurrent first calls create it
    * only once.
    */
   public synchronized ResourceMap getResourceMap() {
      if (resourceMap == null) {
         resourceMap = AppUtils.getResourceMap(getClass());
      }
      return resourceMap;
   }

   /**
    * Looks the key up in the cached resource map and formats params into the text.
    */
   public String getI18n(String key, Object... params) {
      return getResourceMap().getString(key, params);
   }

   public void showInfo(String key, Object... params) {
      MsgBox.info(this, key, params);
   }

   public void showWarn(String key, Object... params) {
      MsgBox.warn(this, key, params);
   }

   /**
    * Unlike showInfo and showWarn, the error dialog is wrapped in a Runnable and handed to
    * SwingUtil.runUI.
    */
   public void showError(final String key, final Object... params) {
      Runnable showError = new Runnable() {
         @Override
         public void run() {
            MsgBox.error(Main.this, key, params);
         }
      };
      SwingUtil.runUI(showError);
   }

   /**
    * Main method launching the application.
    */
   public static void main(String[] args) {
      // Set before any Swing class loads, so the Mac OS X menu bar and dock can pick them up.
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("dock:name", "Safe Creative ART");
      System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Safe Creative ART");
      try {
         // If the system look and feel cannot be set, the default one stays.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ignore) {
      }
      // A second copy that fails to get the lock prints a notice and exits with status 1.
      if (ARTService.getInstance().lockInstance()) {
         launch(Main.class, args);
      } else {
         System.out.println("ART supports a single instance only!");
         System.exit(1);
      }
   }

   /**
    * Bound property behind the authorize action's enabledProperty; the framework listens to its
    * change events to enable or disable the menu item.
    */
   private boolean canAuthorize = false;

   public boolean isCanAuthorize() {
      return canAuthorize;
   }

   public void setCanAuthorize(boolean canAuthorize) {
      boolean old = isCanAuthorize();
      this.canAuthorize = canAuthorize;
      // firePropertyChange sends nothing when old and new values are equal.
      firePropertyChange("canAuthorize", old, canAuthorize);
   }

   private boolean authorized = false;

   public boolean isAuthorized() {
      return authorized;
   }

   public void setAuthorized(boolean authorized) {
      boolean old = isAuthorized();
      this.authorized = authorized;
      firePropertyChange("authorized", old, isAuthorized());
   }

   private boolean folderSelected = false;

   public boolean isFolderSelected() {
      return folderSelected;
   }

   public void setFolderSelected(boolean folderSelected) {
      boolean old = isFolderSelected();
      this.folderSelected = folderSelected;
      firePropertyChange("folderSelected", old, isFolderSelected());
   }

   /**
    * Clean up before exiting the application
    */
   private void shutDownArtService() {
      // A failure is logged and not rethrown, so super.shutdown still runs.
      try {
         ARTService.getInstance().shutdown();
      } catch (Exception ex) {
         log.error("Shutting down", ex);
      }
   }

   private void initSysTray() {
      log.info("Initializing system tray");
      SystemTray tray = SystemTray.getSystemTray();
      // Tray icon size depends on the platform, so the application icon is scaled to fit it.
      Dimension trayIconSize = tray.getTrayIconSize();
      log.debug("system tray icon size {}", trayIconSize);
      ImageIcon appImageIcon = AppUtils.getImageIcon(Main.class, "Application.tray");
      appImageIcon = IconsFactory.getScaledImage(getMainFrame(), appImageIcon, trayIconSize.width, trayIconSize.height);
      Image image = null;
      if (appImageIcon != null)
         image = appImageIcon.getImage();
      @SuppressWarnings("unused")
      ActionListener listener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            show(mainView);
         }
      };
      trayIcon = new TrayIcon(image, "Safe Creative ART");
      // Each mouse press toggles the main frame, hiding it if it is visible and showing the main
      // view otherwise.
      trayIcon.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            log.debug("Tray event {}", e);
            // toggle the main frame visibility
            if (getMainFrame().isVisible())
               getMainFrame().setVisible(false);
            else
               show(mainView);
         }
      });
      try {
         // If adding the icon fails, the error is only logged and startup goes on without one.
         tray.add(trayIcon);
      } catch (AWTException e) {
         log.error("Initializing tray", e);
      }
   }
}
