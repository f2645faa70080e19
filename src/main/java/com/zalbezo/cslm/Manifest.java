/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.zalbezo.cslm;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalbezo.cslm.permission.C2D_MESSAGE";
  }
}
