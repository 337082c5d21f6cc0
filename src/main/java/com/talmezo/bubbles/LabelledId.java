/*
 * Holds a fixed integer id and its label; the owner argument passed in is not kept.
 */
package com.talmezo.bubbles;

public final class LabelledId {
   private int id;
   private String label;

   public LabelledId(GameDataManager owner, int id, String label) {
      this.id = id;
      this.label = label;
   }

   public final int getId() {
      return this.id;
   }

   public final String getLabel() {
      return this.label;
   }
}
