/*
 * Integer ids for three style resources: a base theme and a selector theme with a translucent
 * variant.
 */
package com.zenretro.gplay.lastdayrule_neibu;

public final class R$style {
   public static int BaseUnityTheme = 2131755205;
   public static int UnityThemeSelector = 2131755459;
   public static int UnityThemeSelector_Translucent = 2131755460;

   private R$style() {
   }
}
