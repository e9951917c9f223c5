/*
 * A GameScreen holding menu state whose two drawing hooks by default keep the animation and supply
 * no text.
 */
package com.dorredex.montezuma2.idreamsky;

public class Menu extends GameScreen {
   public int[] animModel;
   public int numMenu = 0;

   public int onDrawMenuAnimation(int menu, int item, int anim, int[] data) {
      return anim;
   }

   public String onDrawMenuText(int menu, int item, int[] textParam) {
      return null;
   }
}
