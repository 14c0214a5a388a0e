/*
 * Declares this package's custom permission name for the push service.
 */
package com.ci123.shop;

public final class Manifest {
  public static final class permission {
    public static final String shop = "getui.permission.GetuiService.com.ci123.shop";
  }
}
