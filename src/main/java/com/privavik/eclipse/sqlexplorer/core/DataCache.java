/*
 * Holds the connection profiles in a SQuirreL ObjectCache, loaded once from the properties file by
 * the constructor. Each putProfile rewrites the whole file from the cache. Profiles are numbered
 * by their sorted position in getElements, so a profile's number in the file can change when
 * another is added. Loading stops at the first missing n.name, which save never leaves because it
 * numbers from 0 without gaps. join and split convert a jar list to and from one property value.
 */
package com.privavik.eclipse.sqlexplorer.core;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.sourceforge.squirrel_sql.fw.id.IIdentifier;
import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;
import net.sourceforge.squirrel_sql.fw.util.DuplicateObjectException;
import net.sourceforge.squirrel_sql.fw.util.IObjectCacheChangeListener;
import net.sourceforge.squirrel_sql.fw.util.ObjectCache;

/**
 * The connection profiles, kept in a SQuirreL ObjectCache (whose listeners hear of every profile
 * added) and in a properties file, so they last across restarts. Keys per profile
 * are "n.name", "n.driver", "n.jars" (joined with the path separator), "n.url", "n.user" and
 * "n.password", for n = 0, 1, ...
 */
public class DataCache {

  private final ObjectCache cache = new ObjectCache();
  private final File file;

  DataCache(File file) {
    this.file = file;
    // No file means no profiles yet; the first putProfile creates it.
    if (!file.exists())
      return;
    Properties props = new Properties();
    try {
      InputStream in = new FileInputStream(file);
      try {
        props.load(in);
      } finally {
        in.close();
      }
      for (int i = 0; props.getProperty(i + ".name") != null; i++) {
        ConnectionProfile profile = new ConnectionProfile();
        // A missing jars key becomes "", which split turns into an empty array; other missing keys
        // are passed as null.
        profile.setValues(props.getProperty(i + ".name"), props.getProperty(i + ".driver"),
            split(props.getProperty(i + ".jars", "")), props.getProperty(i + ".url"),
            props.getProperty(i + ".user"), props.getProperty(i + ".password"));
        // A failure here, such as a DuplicateObjectException, ends loading but keeps the profiles
        // added so far.
        cache.add(profile);
      }
    } catch (Exception e) {
      // Logged, not thrown, so a broken file leaves the cache partly or wholly empty.
      HibernateCore.error("Could not read the connection profiles from " + file, e);
    }
  }

  public void addProfilesListener(IObjectCacheChangeListener listener) {
    cache.addChangesListener(listener, ConnectionProfile.class);
  }

  public void removeProfilesListener(IObjectCacheChangeListener listener) {
    cache.removeChangesListener(listener, ConnectionProfile.class);
  }

  /**
   * The profiles, sorted by name.
   */
  public synchronized Object[] getElements() {
    List list = new ArrayList();
    for (Iterator it = cache.getAllForClass(ConnectionProfile.class); it.hasNext();)
      list.add(it.next());
    Object[] profiles = list.toArray();
    // Relies on ConnectionProfile being Comparable; this order also fixes the numbering save
    // writes.
    Arrays.sort(profiles);
    return profiles;
  }

  /**
   * The driver of the profile that owns the driver id, or null.
   */
  public ISQLDriver getDriver(IIdentifier driverId) {
    Object[] profiles = getElements();
    for (int i = 0; i < profiles.length; i++) {
      ConnectionProfile profile = (ConnectionProfile) profiles[i];
      if (profile.getDriverIdentifier().equals(driverId))
        return profile.getDriver();
    }
    return null;
  }

  /**
   * Adds a new profile and writes the file.
   */
  public synchronized void putProfile(ConnectionProfile profile)
      throws DuplicateObjectException, IOException {
    // Added before saving: a duplicate throws before the file is touched, while a failed save
    // leaves the profile in the cache only.
    cache.add(profile);
    save();
  }

  private void save() throws IOException {
    Properties props = new Properties();
    Object[] profiles = getElements();
    for (int i = 0; i < profiles.length; i++) {
      ConnectionProfile profile = (ConnectionProfile) profiles[i];
      props.setProperty(i + ".name", profile.getName());
      props.setProperty(i + ".driver", profile.getDriver().getDriverClassName());
      props.setProperty(i + ".jars", join(profile.getDriver().getJarFileNames()));
      props.setProperty(i + ".url", profile.getUrl());
      props.setProperty(i + ".user", profile.getUserName());
      props.setProperty(i + ".password", profile.getPassword());
    }
    // Creates the state location directory if it does not exist yet.
    file.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(file);
    try {
      // Overwrites the file with every profile, not just the new one.
      props.store(out, "Connection profiles of the DB Browser");
    } finally {
      out.close();
    }
  }

  /**
   * Jar file names joined with the path separator, as the file and the profile wizard show them.
   */
  public static String join(String[] names) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < names.length; i++)
      buf.append(i > 0 ? File.pathSeparator : "").append(names[i]);
    return buf.toString();
  }

  public static String[] split(String names) {
    List list = new ArrayList();
    // Parts are trimmed and blank ones dropped, so "a.jar; ;b.jar" with ';' gives {"a.jar",
    // "b.jar"} and "" gives an empty array.
    String[] parts = names.split(File.pathSeparator);
    for (int i = 0; i < parts.length; i++)
      if (parts[i].trim().length() > 0)
        list.add(parts[i].trim());
    return (String[]) list.toArray(new String[list.size()]);
  }
}
