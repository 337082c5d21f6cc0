/*
 * Public flags for sound, music, background and vibration, plus a label.
 */
package com.talmezo.bubbles;

public final class Settings {
   public boolean sfxOn;
   public boolean musicOn;
   public boolean backgroundOn;
   public boolean vibrationOn;
   public String label;

   public Settings(GameDataManager owner) {
   }
}
