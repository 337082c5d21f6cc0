package com.talmezo.bubbles;

/**
 * Plain holder of user preferences; the owner argument is not stored.
 */
public final class Settings {
   public boolean musicOn;
   public boolean soundOn;
   public boolean vibrationOn;
   public boolean tutorialOn;
   public String label;

   public Settings(GameDataManager owner) {
   }
}
