/*
 * Integer ids for string resources: app name, view description and the login app id, client token
 * and protocol scheme.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$string {
   public static int app_name = 2131689573;
   public static int facebook_app_id = 2131689635;
   public static int facebook_client_token = 2131689636;
   public static int fb_login_protocol_scheme = 2131689640;
   public static int game_view_content_description = 2131689650;

   private R$string() {
   }
}
