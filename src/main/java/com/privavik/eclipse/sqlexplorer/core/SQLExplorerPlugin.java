package com.privavik.eclipse.sqlexplorer.core;

import com.privavik.eclipse.hibernate.core.HibernateCore;

import net.sourceforge.squirrel_sql.fw.sql.SQLDriverManager;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * The database part's shared state: the connection profiles and the loaded JDBC drivers. A plain
 * singleton inside the Hibernate bundle; the state location is HibernateCore's.
 */
public class SQLExplorerPlugin {

  private static SQLExplorerPlugin plugin;

  private final SQLDriverManager driverManager = new SQLDriverManager();
  private DataCache dataCache;
  private ImageRegistry images;

  public static synchronized SQLExplorerPlugin getDefault() {
    if (plugin == null)
      plugin = new SQLExplorerPlugin();
    return plugin;
  }

  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * The profiles, read from the state location on first use.
   */
  public synchronized DataCache getDataCache() {
    if (dataCache == null)
      dataCache = new DataCache(HibernateCore.getDefault().getStateLocation()
          .append("sqlexplorer-profiles.properties").toFile());
    return dataCache;
  }

  /**
   * The profiles: getElements() lists them.
   */
  public DataCache getProfileModel() {
    return getDataCache();
  }

  /**
   * The profiles' drivers: getDriver(IIdentifier) finds one.
   */
  public DataCache getDriverModel() {
    return getDataCache();
  }

  /**
   * Loads each profile's driver class from its jar files and keeps the Driver per driver id.
   */
  public SQLDriverManager getSQLDriverManager() {
    return driverManager;
  }

  /**
   * The images of the database tree nodes, keyed by the SQLExplorerImages icon names.
   */
  public synchronized ImageRegistry getExtensionManager() {
    if (images == null) {
      images = new ImageRegistry();
      String[] names = { SQLExplorerImages.DATABASE, SQLExplorerImages.TABLE,
          SQLExplorerImages.COLUMN, SQLExplorerImages.KEY_COLUMN };
      for (int i = 0; i < names.length; i++)
        images.put(names[i], ImageDescriptor.createFromURL(SQLExplorerImages.getIcon(names[i])));
    }
    return images;
  }
}
