/*
 * Holds the custom C2D_MESSAGE permission name scoped to this package.
 */
package com.vellelix.cleanmyphone;

public final class ManifestPermissions {
  public static final class Permission {
    public static final String C2D_MESSAGE = "com.vellelix.cleanmyphone.permission.C2D_MESSAGE";
  }
}
