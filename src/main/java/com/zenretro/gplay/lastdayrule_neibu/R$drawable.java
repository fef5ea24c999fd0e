/*
 * Integer ids for three drawable resources: a banner and launcher background and foreground
 * layers.
 */
package com.zenretro.gplay.lastdayrule_neibu;

public final class R$drawable {
   public static int app_banner = 2131230893;
   public static int ic_launcher_background = 2131231110;
   public static int ic_launcher_foreground = 2131231111;

   private R$drawable() {
   }
}
