package com.privavik.eclipse.integration;

/**
 * Maps plug-in and content-type ids to the ids under which the running platform knows them.
 */
public class Integrator {

  private Integrator() {
  }

  /**
   * The id the running platform uses for the given plug-in or content-type id. The Hibernate Tools
   * plug-ins of this build register their content types under their own ids, so the id is
   * returned as given.
   */
  public static String decoratePluginId_3271(String id) {
    return id;
  }
}
