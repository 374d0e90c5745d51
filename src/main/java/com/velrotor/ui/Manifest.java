/*
 * Holds the name of the app's custom UA_DATA permission for use in code.
 */
package com.velrotor.ui;

public final class Manifest {
  public static final class permission {
    public static final String UA_DATA = "com.velrotor.ui.permission.UA_DATA";
  }
}
