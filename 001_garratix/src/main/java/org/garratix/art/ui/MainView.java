package org.garratix.art.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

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
import javax.swing.SwingConstants;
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
public class MainView extends FrameView
{

  private FoldersMainSplitPanel foldersMainSplitPanel;

  public MainView ( SingleFrameApplication app )
  {
    super ( app );

    initComponents ();

    AppUtils.populateActionToolBar ( mainToolbar, "actionToolbar", app.getClass () );

    foldersMainSplitPanel = new FoldersMainSplitPanel ();
    // The folders panel stays disabled until setProfiles receives a non-empty list. This call must
    // follow the panel's creation because setEnabled works on it.
    setEnabled ( false );
    mainPanel.add ( BorderLayout.CENTER, foldersMainSplitPanel );

    // status bar initialization - message timeout, idle icon and busy animation, etc
    ResourceMap resourceMap = getResourceMap ();
    // Unboxed to int, so a missing resource key fails here with a NullPointerException.
    int messageTimeout = resourceMap.getInteger ( "StatusBar.messageTimeout" );
    messageTimer = new Timer ( messageTimeout, new ActionListener ()
    {

      @Override
      public void actionPerformed ( ActionEvent e )
      {
        statusMessageLabel.setText ( "" );
      }
    } );
    // Fires only once. Each new message restarts it, so the label clears a full timeout after the
    // latest message.
    messageTimer.setRepeats ( false );
    int busyAnimationRate = resourceMap.getInteger ( "StatusBar.busyAnimationRate" );
    // Reads StatusBar.busyIcons[0] through StatusBar.busyIcons[14]; the array length fixes that
    // count.
    for ( int i = 0; i < busyIcons.length; i++ ) {
      busyIcons[i] = resourceMap.getIcon ( "StatusBar.busyIcons[" + i + "]" );
    }
    busyIconTimer = new Timer ( busyAnimationRate, new ActionListener ()
    {

      @Override
      public void actionPerformed ( ActionEvent e )
      {
        // Cycles through the frames and wraps around, e.g. index 14 becomes (14 + 1) % 15 = 0.
        busyIconIndex = ( busyIconIndex + 1 ) % busyIcons.length;
        statusAnimationLabel.setIcon ( busyIcons[busyIconIndex] );
      }
    } );
    idleIcon = resourceMap.getIcon ( "StatusBar.idleIcon" );
    statusAnimationLabel.setIcon ( idleIcon );
    progressBar.setVisible ( false );

    // listen for changes in the tasks's "started", "done", "message", and "progress"
    // properties
    TaskMonitor taskMonitor = new TaskMonitor ( getApplication ().getContext () );
    taskMonitor.addPropertyChangeListener ( new PropertyChangeListener ()
    {

      @Override
      public void propertyChange ( PropertyChangeEvent evt )
      {
        String propertyName = evt.getPropertyName ();
        if ( "started".equals ( propertyName ) ) {
          // A task starting while the animation runs leaves it alone instead of jumping back to
          // the first frame.
          if ( !busyIconTimer.isRunning () ) {
            statusAnimationLabel.setIcon ( busyIcons[0] );
            busyIconIndex = 0;
            busyIconTimer.start ();
          }
          progressBar.setVisible ( true );
          progressBar.setIndeterminate ( true );
        }
        else if ( "done".equals ( propertyName ) ) {
          // Stops the animation, restores the idle icon and hides the bar, resetting it to 0 for
          // the next task.
          busyIconTimer.stop ();
          statusAnimationLabel.setIcon ( idleIcon );
          progressBar.setVisible ( false );
          progressBar.setValue ( 0 );
        }
        else if ( "message".equals ( propertyName ) ) {
          String text = (String) ( evt.getNewValue () );
          // A null message blanks the label.
          statusMessageLabel.setText ( ( text == null ) ? "" : text );
          messageTimer.restart ();
        }
        else if ( "progress".equals ( propertyName ) ) {
          // A progress update switches the bar from indeterminate to a determinate value.
          int value = (Integer) ( evt.getNewValue () );
          progressBar.setVisible ( true );
          progressBar.setIndeterminate ( false );
          progressBar.setValue ( value );
        }
      }
    } );

  }

  /**
   * Enables or disables only the folders panel, not the frame, menus or toolbar.
   */
  public void setEnabled ( boolean enabled )
  {
    SwingUtil.setEnabled ( foldersMainSplitPanel, enabled );
  }

  /**
   * A null or empty list leaves the panel as it is, so this method never disables it.
   */
  public void setProfiles ( List<Profile> profiles )
  {
    if ( profiles != null && profiles.size () != 0 ) {
      setEnabled ( true );
    }
  }

  @Action
  public void showAboutBox ()
  {
    // Built once on first use, centred over the main frame, and reused afterwards.
    if ( aboutBox == null ) {
      JFrame mainFrame = Main.getApplication ().getMainFrame ();
      aboutBox = new AboutBox ( mainFrame );
      aboutBox.setLocationRelativeTo ( mainFrame );
    }
    Main.getApplication ().show ( aboutBox );
  }

  private void initComponents ()
  {

    mainPanel = new JPanel ();
    statusPanel = new JPanel ();
    JSeparator statusPanelSeparator = new JSeparator ();
    statusMessageLabel = new JLabel ();
    statusAnimationLabel = new JLabel ();
    progressBar = new JProgressBar ();
    mainToolbar = new JToolBar ();
    menuBar = new JMenuBar ();
    fileMenu = new JMenu ();
    authorizeMenuItem = new JMenuItem ();
    updateProfiles = new JMenuItem ();
    clearFileCache = new JMenuItem ();
    fileSeparator = new JPopupMenu.Separator ();
    quitMenuItem = new JMenuItem ();
    editMenu = new JMenu ();
    newFolder = new JMenuItem ();
    removeFolder = new JMenuItem ();
    helpMenu = new JMenu ();
    aboutItem = new JMenuItem ();

    mainPanel.setMinimumSize ( new Dimension ( 320, 320 ) );
    mainPanel.setName ( "mainPanel" ); // NOI18N
    mainPanel.setPreferredSize ( new Dimension ( 320, 320 ) );
    mainPanel.setLayout ( new BorderLayout () );

    statusPanel.setName ( "statusPanel" ); // NOI18N

    statusPanelSeparator.setName ( "statusPanelSeparator" ); // NOI18N

    statusMessageLabel.setName ( "statusMessageLabel" ); // NOI18N

    statusAnimationLabel.setHorizontalAlignment ( SwingConstants.LEFT );
    statusAnimationLabel.setName ( "statusAnimationLabel" ); // NOI18N

    progressBar.setName ( "progressBar" ); // NOI18N

    GroupLayout statusPanelLayout = new GroupLayout ( statusPanel );
    statusPanel.setLayout ( statusPanelLayout );
    // The stretchable gap after the message label pushes the progress bar and busy icon to the
    // right edge.
    statusPanelLayout.setHorizontalGroup (
        statusPanelLayout.createParallelGroup ( GroupLayout.LEADING )
        .add ( statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 609, Short.MAX_VALUE )
        .add ( statusPanelLayout.createSequentialGroup ()
        .addContainerGap ()
        .add ( statusMessageLabel )
        .addPreferredGap ( LayoutStyle.RELATED, 427, Short.MAX_VALUE )
        .add ( progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
        .addPreferredGap ( LayoutStyle.RELATED )
        .add ( statusAnimationLabel )
        .addContainerGap () ) );
    statusPanelLayout.setVerticalGroup (
        statusPanelLayout.createParallelGroup ( GroupLayout.LEADING )
        .add ( statusPanelLayout.createSequentialGroup ()
        .add ( statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE )
        .addPreferredGap ( LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
        .add ( statusPanelLayout.createParallelGroup ( GroupLayout.BASELINE )
        .add ( statusMessageLabel )
        .add ( statusAnimationLabel )
        .add ( progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
        .add ( 3, 3, 3 ) ) );

    mainToolbar.setRollover ( true );
    mainToolbar.setName ( "mainToolbar" ); // NOI18N
    mainToolbar.getAccessibleContext ().setAccessibleParent ( mainPanel );

    menuBar.setName ( "menuBar" ); // NOI18N

    fileMenu.setText ( ( (Main) Application.getInstance ( Main.class ) ).getContext ().getResourceMap ( MainView.class ).getString ( "fileMenu.text" ) ); // NOI18N
    fileMenu.setName ( "fileMenu" ); // NOI18N

    org.jdesktop.application.ResourceMap resourceMap = ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getResourceMap ( MainView.class );
    // MainView declares only showAboutBox. The other action names resolve through the action map's
    // parent chain to Main's @Action methods, and quit resolves to the framework's Application.
    authorizeMenuItem.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "authorize" ) );
    // Text set after setAction replaces the action's own text with this view's resource string.
    authorizeMenuItem.setText ( resourceMap.getString ( "authorizeMenuItem.text" ) ); // NOI18N
    authorizeMenuItem.setName ( "authorizeMenuItem" ); // NOI18N
    fileMenu.add ( authorizeMenuItem );

    updateProfiles.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "updateProfiles" ) );
    updateProfiles.setText ( resourceMap.getString ( "updateProfiles.text" ) ); // NOI18N
    updateProfiles.setName ( "updateProfiles" ); // NOI18N
    fileMenu.add ( updateProfiles );

    clearFileCache.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "clearFileCache" ) );
    clearFileCache.setText ( resourceMap.getString ( "clearFileCache.text" ) ); // NOI18N
    clearFileCache.setName ( "clearFileCache" ); // NOI18N
    fileMenu.add ( clearFileCache );

    fileSeparator.setName ( "fileSeparator" ); // NOI18N
    fileMenu.add ( fileSeparator );

    // There is no setText here, so the label comes from the quit action itself.
    quitMenuItem.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "quit" ) ); // NOI18N
    quitMenuItem.setName ( "quitMenuItem" ); // NOI18N
    fileMenu.add ( quitMenuItem );

    menuBar.add ( fileMenu );

    editMenu.setText ( resourceMap.getString ( "editMenu.text" ) ); // NOI18N
    editMenu.setName ( "editMenu" ); // NOI18N

    newFolder.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "newFolder" ) );
    newFolder.setText ( resourceMap.getString ( "newFolder.text" ) ); // NOI18N
    newFolder.setName ( "newFolder" ); // NOI18N
    editMenu.add ( newFolder );

    removeFolder.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "removeFolder" ) );
    removeFolder.setText ( resourceMap.getString ( "removeFolder.text" ) ); // NOI18N
    removeFolder.setName ( "removeFolder" ); // NOI18N
    editMenu.add ( removeFolder );

    menuBar.add ( editMenu );

    helpMenu.setText ( resourceMap.getString ( "helpMenu.text" ) ); // NOI18N
    helpMenu.setName ( "helpMenu" ); // NOI18N

    aboutItem.setAction ( ( (org.jdesktop.application.SingleFrameApplication) org.jdesktop.application.Application.getInstance ( org.garratix.art.ui.Main.class ) ).getContext ().getActionMap ( MainView.class, this ).get ( "showAboutBox" ) ); // NOI18N
    aboutItem.setName ( "aboutItem" ); // NOI18N
    helpMenu.add ( aboutItem );

    menuBar.add ( helpMenu );

    setComponent ( mainPanel );
    setMenuBar ( menuBar );
    setStatusBar ( statusPanel );
    setToolBar ( mainToolbar );
  }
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
  private final Timer messageTimer;
  private final Timer busyIconTimer;
  private final Icon idleIcon;
  /**
   * The 15 here must match the number of StatusBar.busyIcons entries in the resources.
   */
  private final Icon[] busyIcons = new Icon[15];
  private int busyIconIndex = 0;
  private JDialog aboutBox;
}
