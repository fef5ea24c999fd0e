/*
 * Integer ids for launcher icon resources kept in the mipmap folders: regular and round app icons
 * plus launcher background and foreground layers.
 */
package com.zenretro.gplay.lastdayrule_neibu;

public final class R$mipmap {
   public static int app_icon = 2131558400;
   public static int app_icon_round = 2131558401;
   public static int ic_launcher = 2131558402;
   public static int ic_launcher_background = 2131558403;
   public static int ic_launcher_foreground = 2131558404;

   private R$mipmap() {
   }
}
