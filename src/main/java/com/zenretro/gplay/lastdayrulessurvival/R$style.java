/*
 * Integer id of the single style resource named UnityThemeSelector.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$style {
   public static int UnityThemeSelector = 2131755459;

   private R$style() {
   }
}
