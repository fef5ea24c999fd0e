/*
 * Integer id of the launcher icon kept as a mipmap resource.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$mipmap {
   public static int ic_launcher = 2131558402;

   private R$mipmap() {
   }
}
