/*
 * Holds two integer handles for XML resources, passed to Android lookups.
 */
package com.dorderix.supads;

public final class R$xml {
  public static final int gdt_file_path = 0x7f140009;

  public static final int tt_file_paths = 0x7f14000a;
}
