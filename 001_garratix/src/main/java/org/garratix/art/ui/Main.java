package org.garratix.art.ui;

import com.jidesoft.icons.IconsFactory;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.ImageIcon;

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
import org.garratix.art.ui.tasks.UpdateProfilesTask;
import org.garratix.swing.FolderSelectorFacade;
import org.garratix.swing.SwingUtil;
import org.garratix.swing.saf.AppUtils;
import org.garratix.swing.saf.MsgBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class of the application.
 */
public class Main extends SingleFrameApplication implements Application.ExitListener
{

  private static final Logger log = LoggerFactory.getLogger ( Main.class );

  private MainView mainView;
  private TrayIcon trayIcon;
  private ResourceMap resourceMap;

  /**
   * APPLICATION scope blocks input to the whole application while the task runs. The item is
   * enabled only while canAuthorize is true.
   */
  @Action(block = Task.BlockingScope.APPLICATION, enabledProperty = "canAuthorize")
  public Task authorize ()
  {
    return new AuthorizeTask ( null );
  }

  @Action(block = Task.BlockingScope.APPLICATION, enabledProperty = "authorized")
  public Task updateProfiles ()
  {
    return new UpdateProfilesTask ();
  }

  @Action(block = Task.BlockingScope.APPLICATION)
  public Task clearFileCache ()
  {
    return new ClearFileCacheTask ();
  }

  @Action(enabledProperty = "authorized")
  public void newFolder ()
  {
    FolderSelectorFacade folderSelector = new FolderSelectorFacade ();
    File folder = folderSelector.getFolder ( null, getMainFrame () );
    if ( folder != null ) {
      EventBus.publish ( new FolderEvent ( folder ) );
    }
  }

  @Action(enabledProperty = "folderSelected")
  public void removeFolder ()
  {
    if ( MsgBox.confirm ( this, "msg.confirm.removeFolder.title", "msg.confirm.removeFolder" ) ) {
      // A null folder marks removal. newFolder only ever publishes a non-null folder, so listeners
      // can tell the two apart.
      EventBus.publish ( new FolderEvent ( null ) );
    }
  }

  @Override
  protected void startup ()
  {
    // license agreement:
    if ( !User.getInstance ().hasApprovedLicense () ) {
      LicenseDialog licenseDialog = new LicenseDialog ( getMainFrame (), true );
      show ( licenseDialog );
      boolean accepted = licenseDialog.isAccepted ();
      User.getInstance ().setApprovedLicense ( accepted );
      // A declined license is stored as false before the process exits with status 1. The dialog
      // therefore appears again on the next start, and no service has been started yet.
      if ( !accepted ) {
        try {
          Thread.sleep ( 1000 );
        }
        catch ( InterruptedException ex ) {
        }
        System.exit ( 1 );
      }
    }
    // This is registered only after the license check, so canExit's quit confirmation applies to
    // framework-driven exits from here on.
    addExitListener ( this );
    mainView = new MainView ( this );
    FolderRegistrationService.getInstance ().start ();
    if ( SystemTray.isSupported () ) {
      initSysTray ();
      // With a tray, the window starts hidden once the user has a code and is opened from the tray
      // icon. Without a tray it is always shown, since there would be no other way to reach it.
      if ( !User.getInstance ().hasCode () ) {
        show ( mainView );
      }
    }
    else {
      log.warn ( "No System Tray available" );
      show ( mainView );
    }
    AppUtils.executeTask ( new InitApplicationTask () );
  }

  @Override
  public boolean canExit ( EventObject e )
  {
    // Returning false cancels the exit, so shutdown only runs after the user confirms.
    return MsgBox.confirm ( this, "msg.confirm.quit.title", "msg.confirm.quit" );
  }

  @Override
  public void willExit ( EventObject e )
  {
  }

  @Override
  protected void shutdown ()
  {
    // Folder registration stops before the ART service shuts down. shutDownArtService logs any
    // exception, so the framework's own shutdown still runs.
    FolderRegistrationService.getInstance ().stop ();
    shutDownArtService ();
    super.shutdown ();
  }

  /**
   * This method is to initialize the specified window by injecting resources.
   * Windows shown in our application come fully initialized from the GUI
   * builder, so this additional configuration is not needed.
   */
  @Override
  protected void configureWindow ( Window root )
  {
  }

  /**
   * A convenient static getter for the application instance.
   *
   * @return the instance of Main
   */
  public static Main getApplication ()
  {
    return Application.getInstance ( Main.class );
  }

  /**
   * Returns the main view of the application
   *
   * @return the window that contains the views
   */
  public MainView getAppView ()
  {
    return mainView;
  }

  /**
   * Synchronized so that concurrent first calls build only one map.
   */
  public synchronized ResourceMap getResourceMap ()
  {
    if ( resourceMap == null ) {
      resourceMap = AppUtils.getResourceMap ( getClass () );
    }
    return resourceMap;
  }

  public String getI18n ( String key, Object... params )
  {
    return getResourceMap ().getString ( key, params );
  }

  public void showInfo ( String key, Object... params )
  {
    MsgBox.info ( this, key, params );
  }

  public void showWarn ( String key, Object... params )
  {
    MsgBox.warn ( this, key, params );
  }

  /**
   * Unlike showInfo and showWarn, this is handed to SwingUtil.runUI so it can be called from task
   * threads.
   */
  public void showError ( final String key, final Object... params )
  {
    Runnable showError = new Runnable ()
    {
      @Override
      public void run ()
      {
        MsgBox.error ( Main.this, key, params );
      }
    };
    SwingUtil.runUI ( showError );
  }

  /**
   * Main method launching the application.
   */
  public static void main ( String[] args )
  {
    // A second process fails the lock and exits with status 1 before any UI is created.
    if ( ARTService.getInstance ().lockInstance () ) {
      launch ( Main.class, args );
    }
    else {
      System.out.println ( "ART supports a single instance only!" );
      System.exit ( 1 );
    }
  }

  private boolean canAuthorize = false;

  public boolean isCanAuthorize ()
  {
    return canAuthorize;
  }

  public void setCanAuthorize ( boolean canAuthorize )
  {
    // The old value is read first so firePropertyChange can compare. The property name must match
    // the enabledProperty strings in the @Action annotations, or those actions will not follow it.
    boolean old = isCanAuthorize ();
    this.canAuthorize = canAuthorize;
    firePropertyChange ( "canAuthorize", old, canAuthorize );
  }
  private boolean authorized = false;

  public boolean isAuthorized ()
  {
    return authorized;
  }

  /**
   * true - if the user is authenticated successfully against GarraTix
   */
  public void setAuthorized ( boolean b )
  {
    boolean old = isAuthorized ();
    authorized = b;
    firePropertyChange ( "authorized", old, isAuthorized () );
  }

  private boolean folderSelected = false;

  public boolean isFolderSelected ()
  {
    return folderSelected;
  }

  public void setFolderSelected ( boolean folderSelected )
  {
    boolean old = isFolderSelected ();
    this.folderSelected = folderSelected;
    firePropertyChange ( "folderSelected", old, isFolderSelected () );
  }

  private void shutDownArtService ()
  {
    try {
      ARTService.getInstance ().shutdown ();
    }
    catch ( Exception ex ) {
      log.error ( "Shutting down", ex );
    }
  }

  /**
   * initializes system Tray
   */
  private void initSysTray ()
  {
    log.info ( "Initializing system tray" );
    SystemTray tray = SystemTray.getSystemTray ();
    Dimension trayIconSize = tray.getTrayIconSize ();
    log.debug ( "system tray icon size {}", trayIconSize );
    ImageIcon appImageIcon = AppUtils.getImageIcon ( Main.class, "Application.tray" );
    // Scaled to the size the platform reports for tray icons.
    appImageIcon = IconsFactory.getScaledImage ( getMainFrame (), appImageIcon, trayIconSize.width, trayIconSize.height );
    Image image = null;
    if ( appImageIcon != null ) {
      image = appImageIcon.getImage ();
    }
    ActionListener trayActionListener = new ActionListener ()
    {
      @Override
      public void actionPerformed ( ActionEvent e )
      {
        show ( mainView );
      }
    };
    trayIcon = new TrayIcon ( image, "Safe Creative ART" );
    trayIcon.addMouseListener ( new MouseAdapter ()
    {
      @Override
      public void mousePressed ( MouseEvent e )
      {
        log.debug ( "Tray event {}", e );
        if ( getMainFrame ().isVisible () ) {
          getMainFrame ().setVisible ( false );
        }
        else {
          show ( mainView );
        }
      }
    } );
    try {
      tray.add ( trayIcon );
    }
    catch ( AWTException e ) {
      log.error ( "Initializing tray", e );
    }
  }
}
