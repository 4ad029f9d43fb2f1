/*
 * Holds two custom permission name strings as constants in a nested permission class.
 */
package com.ralbelio.cloudoa;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zhongkai.cloudoa.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.zhongkai.cloudoa.permission.MIPUSH_RECEIVE";
  }
}
