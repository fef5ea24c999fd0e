/*
 * Integer id of the raw resource named emu, bundled unprocessed.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$raw {
   public static int emu = 2131623938;

   private R$raw() {
   }
}
