/*
 * Builds the application's main window with menus, a toolbar, a central folders panel and a status
 * bar that follows running tasks. The constructor calls initComponents to create menus wired to
 * framework actions. It then fills the toolbar, adds the folders panel in a disabled state and
 * configures two Swing timers and a TaskMonitor listener. The monitor's started, done, message and
 * progress events drive the busy animation and the progress bar. They also set a status text that
 * clears itself after a timeout. The folders panel is enabled only when setProfiles receives a
 * non-empty list, and nothing here disables it again.
 */
package org.garratix.art.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.garratix.api.wrapper.model.Profile;
import org.garratix.art.ui.folders.FoldersMainSplitPanel;
import org.garratix.swing.SwingUtil;
import org.garratix.swing.saf.AppUtils;

/**
 * The application's main frame.
 */
public class MainView extends FrameView {
   /**
    * Created after initComponents, and setEnabled works on this panel, so setEnabled must not run
    * before the panel exists.
    */
   private FoldersMainSplitPanel foldersMainSplitPanel;

   private JMenuItem aboutItem;

   private JMenuItem authorizeMenuItem;

   private JMenuItem clearFileCache;

   private JMenu editMenu;

   private JMenu fileMenu;

   private JPopupMenu.Separator fileSeparator;

   private JMenu helpMenu;

   private JPanel mainPanel;

   private JToolBar mainToolbar;

   private JMenuBar menuBar;

   private JMenuItem newFolder;

   private JProgressBar progressBar;

   private JMenuItem quitMenuItem;

   private JMenuItem removeFolder;

   private JLabel statusAnimationLabel;

   private JLabel statusMessageLabel;

   private JPanel statusPanel;

   private JMenuItem updateProfiles;

   public MainView(SingleFrameApplication app) {
      super(app);
      // This is the application's main view, so it takes the frame that getMainFrame() hands out.
      setFrame(app.getMainFrame());
      initComponents();
      // Fills the toolbar from the application class's resources under the key actionToolbar; the
      // toolbar itself comes from initComponents.
      AppUtils.populateActionToolBar(mainToolbar, "actionToolbar", app.getClass());
      foldersMainSplitPanel = new FoldersMainSplitPanel();
      // The panel starts disabled, and setProfiles is the only place in this class that turns it
      // on.
      setEnabled(false);
      mainPanel.add(BorderLayout.CENTER, foldersMainSplitPanel);
      // status bar initialization - message timeout, idle icon and busy animation, etc
      ResourceMap resourceMap = getResourceMap();
      // Swing Timer delays are in milliseconds, so this resource gives the message lifetime in ms.
      int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
      messageTimer = new Timer(messageTimeout, new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            statusMessageLabel.setText("");
         }
      });
      // One-shot timer that each message restarts, so the text clears one timeout after the latest
      // message, not the first.
      messageTimer.setRepeats(false);
      int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
      // Loads StatusBar.busyIcons[0] through StatusBar.busyIcons[14], one per array slot.
      for (int i = 0; i < busyIcons.length; i++) {
         busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
      }
      busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Wraps around: after index 14 the next index is (14 + 1) % 15 = 0.
            busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
         }
      });
      idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
      statusAnimationLabel.setIcon(idleIcon);
      // Hidden until a task starts or reports progress.
      progressBar.setVisible(false);
      // connecting action tasks to status bar via TaskMonitor
      TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
      taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if ("started".equals(propertyName)) {
               // A started event while the animation is running leaves the current cycle alone
               // instead of resetting it to the first frame.
               if (!busyIconTimer.isRunning()) {
                  statusAnimationLabel.setIcon(busyIcons[0]);
                  busyIconIndex = 0;
                  busyIconTimer.start();
               }
               progressBar.setVisible(true);
               // Stays indeterminate until a progress event supplies a real value.
               progressBar.setIndeterminate(true);
            } else if ("done".equals(propertyName)) {
               busyIconTimer.stop();
               statusAnimationLabel.setIcon(idleIcon);
               progressBar.setVisible(false);
               // Reset to 0 so the next task's bar does not begin at the old value.
               progressBar.setValue(0);
            } else if ("message".equals(propertyName)) {
               String text = (String) (evt.getNewValue());
               // A null message clears the label, and either way the clear timer restarts.
               statusMessageLabel.setText((text == null) ? "" : text);
               messageTimer.restart();
            } else if ("progress".equals(propertyName)) {
               // Task progress runs 0 to 100, which matches the bar's default range, so a value of
               // 40 fills 40 percent.
               int value = (Integer) (evt.getNewValue());
               progressBar.setVisible(true);
               progressBar.setIndeterminate(false);
               progressBar.setValue(value);
            }
         }
      });
   }

   /**
    * Changes only the folders panel, leaving menus and toolbar untouched.
    */
   public void setEnabled(boolean enabled) {
      SwingUtil.setEnabled(foldersMainSplitPanel, enabled);
   }

   /**
    * Only ever enables: a null or empty list leaves the panel as it was.
    */
   public void setProfiles(List<Profile> profiles) {
      if ((profiles != null) && (profiles.size() != 0))
         setEnabled(true);
   }

   /**
    * Creates the dialog on the first call, centred on the main frame, and reuses it on later
    * calls.
    */
   @Action
   public void showAboutBox() {
      if (aboutBox == null) {
         JFrame mainFrame = Main.getApplication().getMainFrame();
         aboutBox = new AboutBox(mainFrame);
         aboutBox.setLocationRelativeTo(mainFrame);
      }
      Main.getApplication().show(aboutBox);
   }

   /**
    * Creates every widget first, then lays out the status bar, then builds the File, Edit and Help
    * menus. The names set on components are the keys the framework uses to inject their resources.
    */
   private void initComponents() {
      mainPanel = new JPanel();
      statusPanel = new JPanel();
      JSeparator statusPanelSeparator = new JSeparator();
      statusMessageLabel = new JLabel();
      statusAnimationLabel = new JLabel();
      progressBar = new JProgressBar();
      mainToolbar = new JToolBar();
      menuBar = new JMenuBar();
      fileMenu = new JMenu();
      authorizeMenuItem = new JMenuItem();
      updateProfiles = new JMenuItem();
      clearFileCache = new JMenuItem();
      fileSeparator = new JPopupMenu.Separator();
      quitMenuItem = new JMenuItem();
      editMenu = new JMenu();
      newFolder = new JMenuItem();
      removeFolder = new JMenuItem();
      helpMenu = new JMenu();
      aboutItem = new JMenuItem();
      // Minimum and preferred size are both 320 by 320 pixels.
      mainPanel.setMinimumSize(new java.awt.Dimension(320, 320));
      mainPanel.setName("mainPanel");
      mainPanel.setPreferredSize(new java.awt.Dimension(320, 320));
      mainPanel.setLayout(new BorderLayout());
      statusPanel.setName("statusPanel");
      statusPanelSeparator.setName("statusPanelSeparator");
      statusMessageLabel.setName("statusMessageLabel");
      statusAnimationLabel.setHorizontalAlignment(JLabel.LEFT);
      statusAnimationLabel.setName("statusAnimationLabel");
      progressBar.setName("progressBar");
      GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
      statusPanel.setLayout(statusPanelLayout);
      // The flexible gap after the message label can grow to Short.MAX_VALUE, which pushes the
      // progress bar and animation label to the right edge; 609 and 427 are only preferred widths.
      statusPanelLayout.setHorizontalGroup(
         statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 609, Short.MAX_VALUE)
            .add(statusPanelLayout.createSequentialGroup()
               .addContainerGap()
               .add(statusMessageLabel)
               .addPreferredGap(LayoutStyle.RELATED, 427, Short.MAX_VALUE)
               .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(statusAnimationLabel)
               .addContainerGap())
      );
      // The separator is fixed at 2 pixels high, and a 3 pixel margin sits under the
      // baseline-aligned row of label, bar and icon.
      statusPanelLayout.setVerticalGroup(
         statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(statusPanelLayout.createSequentialGroup()
               .add(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .add(statusPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(statusMessageLabel)
                  .add(statusAnimationLabel)
                  .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .add(3, 3, 3))
      );
      mainToolbar.setRollover(true);
      mainToolbar.setName("mainToolbar");
      mainToolbar.getAccessibleContext().setAccessibleParent(mainPanel);
      menuBar.setName("menuBar");
      // Menu texts come from the MainView resource bundle, reached through the running Main
      // instance.
      ResourceMap resourceMap = Application.getInstance(org.garratix.art.ui.Main.class).getContext()
            .getResourceMap(MainView.class);
      fileMenu.setText(resourceMap.getString("fileMenu.text"));
      fileMenu.setName("fileMenu");
      // Built for MainView with this as the target, so showAboutBox is found here. Names that
      // MainView does not declare, such as authorize, newFolder or quit, resolve through the map's
      // parent chain to the application's actions.
      ActionMap actionMap = Application.getInstance(org.garratix.art.ui.Main.class).getContext()
            .getActionMap(MainView.class, this);
      authorizeMenuItem.setAction(actionMap.get("authorize"));
      // Because setText comes after setAction, the menu resource text replaces the action's own
      // text.
      authorizeMenuItem.setText(resourceMap.getString("authorizeMenuItem.text"));
      authorizeMenuItem.setName("authorizeMenuItem");
      fileMenu.add(authorizeMenuItem);
      updateProfiles.setAction(actionMap.get("updateProfiles"));
      updateProfiles.setText(resourceMap.getString("updateProfiles.text"));
      updateProfiles.setName("updateProfiles");
      fileMenu.add(updateProfiles);
      clearFileCache.setAction(actionMap.get("clearFileCache"));
      clearFileCache.setText(resourceMap.getString("clearFileCache.text"));
      clearFileCache.setName("clearFileCache");
      fileMenu.add(clearFileCache);
      fileSeparator.setName("fileSeparator");
      fileMenu.add(fileSeparator);
      // The quit item gets no setText, so it shows the text of the framework's quit action.
      quitMenuItem.setAction(actionMap.get("quit"));
      quitMenuItem.setName("quitMenuItem");
      fileMenu.add(quitMenuItem);
      menuBar.add(fileMenu);
      editMenu.setText(resourceMap.getString("editMenu.text"));
      editMenu.setName("editMenu");
      newFolder.setAction(actionMap.get("newFolder"));
      newFolder.setText(resourceMap.getString("newFolder.text"));
      newFolder.setName("newFolder");
      editMenu.add(newFolder);
      removeFolder.setAction(actionMap.get("removeFolder"));
      removeFolder.setText(resourceMap.getString("removeFolder.text"));
      removeFolder.setName("removeFolder");
      editMenu.add(removeFolder);
      menuBar.add(editMenu);
      helpMenu.setText(resourceMap.getString("helpMenu.text"));
      helpMenu.setName("helpMenu");
      aboutItem.setAction(actionMap.get("showAboutBox"));
      aboutItem.setName("aboutItem");
      helpMenu.add(aboutItem);
      menuBar.add(helpMenu);
      // Hands the built parts to FrameView, which places them in the frame.
      setComponent(mainPanel);
      setMenuBar(menuBar);
      setStatusBar(statusPanel);
      setToolBar(mainToolbar);
   }

   /**
    * Set once in the constructor; restarted on every status message.
    */
   private final Timer messageTimer;

   private final Timer busyIconTimer;

   private final Icon idleIcon;

   /**
    * Holds 15 frames, and both the loader and the animation step use its length.
    */
   private final Icon[] busyIcons = new Icon[15];

   /**
    * Current animation frame, set back to 0 whenever the animation starts from idle.
    */
   private int busyIconIndex = 0;

   /**
    * Created lazily by showAboutBox and reused afterwards.
    */
   private JDialog aboutBox;
}
