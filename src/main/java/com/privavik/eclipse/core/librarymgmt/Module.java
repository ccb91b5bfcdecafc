package com.privavik.eclipse.core.librarymgmt;

/**
 * A library module: a named set of jars offered to Java projects as one classpath container.
 * Modules are declared in modules.properties beside ModuleManager.
 */
public class Module {

  private final String id;
  private final String name;
  private final String owner;
  private final String category;
  private final String libraryId;
  private final String folder;
  private final String[] requiredIds;

  Module(String id, String name, String owner, String category, String libraryId, String folder, String[] requiredIds) {
    this.id = id;
    this.name = name;
    this.owner = owner;
    this.category = category;
    this.libraryId = libraryId;
    this.folder = folder;
    this.requiredIds = requiredIds;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * The id of the module's classpath container.
   */
  public String getMeLibraryId() {
    return libraryId;
  }

  String getOwner() {
    return owner;
  }

  String getCategory() {
    return category;
  }

  /**
   * The folder holding the default jars, as <classpath variable>/<path>.
   */
  String getFolder() {
    return folder;
  }

  String[] getRequiredIds() {
    return requiredIds;
  }

  public String toString() {
    return name;
  }
}
