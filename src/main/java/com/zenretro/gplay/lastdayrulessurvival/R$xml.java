/*
 * Integer id of the XML resource holding the network security configuration.
 */
package com.zenretro.gplay.lastdayrulessurvival;

public final class R$xml {
   public static int network_security_config = 2131886087;

   private R$xml() {
   }
}
