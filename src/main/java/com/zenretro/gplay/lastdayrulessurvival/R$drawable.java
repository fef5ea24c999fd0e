/*
 * Integer ids for drawable resources: a banner, the app icon and its round form, and launcher
 * background and foreground layers.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$drawable {
   public static int app_banner = 2131230893;
   public static int app_icon = 2131230894;
   public static int app_icon_round = 2131230895;
   public static int ic_launcher_background = 2131231110;
   public static int ic_launcher_foreground = 2131231111;

   private R$drawable() {
   }
}
