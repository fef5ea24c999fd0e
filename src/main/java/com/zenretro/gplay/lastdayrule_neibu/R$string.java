/*
 * Maps string resource names to integer ids: app name and view description, plus keys and
 * identifiers read by login, crash reporting, database, storage and messaging setup. Fields are
 * static but not final, so they can be reassigned at run time.
 */
package com.zenretro.gplay.lastdayrule_neibu;

public final class R$string {
   public static int app_name = 2131689573;
   public static int com_google_firebase_crashlytics_mapping_file_id = 2131689585;
   public static int default_web_client_id = 2131689631;
   public static int facebook_app_id = 2131689635;
   public static int fb_login_protocol_scheme = 2131689640;
   public static int firebase_database_url = 2131689649;
   public static int game_view_content_description = 2131689650;
   public static int gcm_defaultSenderId = 2131689651;
   public static int google_api_key = 2131689655;
   public static int google_app_id = 2131689656;
   public static int google_crash_reporting_api_key = 2131689657;
   public static int google_storage_bucket = 2131689658;
   public static int project_id = 2131690012;

   private R$string() {
   }
}
