/*
 * Persists the game's settings, one saved classic game and two ten-place score lists, each in its
 * own PreferenceStore opened when the manager is built. Each save method puts values under fixed
 * keys and then calls save on that store, and the load methods read the same keys back. Score
 * lists are loaded into Vectors held here; adding a score reloads its list first, inserts the
 * score by rank and rewrites all ten entries. The current game's SavedGame stays here until
 * endSession replaces it.
 */
package com.talmezo.bubbles;

import java.util.Vector;

import unnamed.Bubble;

/**
 * Keeps what the game stores on the phone, each part in its own record store: the settings, the
 * saved classic game and the two top-ten score lists.
 */
public final class GameDataManager {
   /**
    * Shown for an empty stored score name; it is public and writable, so a change affects later
    * loads.
    */
   public static String defaultPlayerName = "Player";
   /**
    * Length of each score list and the number of numbered keys kept per list.
    */
   private static final int SCORE_COUNT = 10;
   private PreferenceStore settingsStore = PreferenceStoreFactory.openStore("settings");
   private PreferenceStore gameStore = PreferenceStoreFactory.openStore("savedgame");
   private PreferenceStore scoreStore = PreferenceStoreFactory.openStore("scores");
   /**
    * The one SavedGame that getGameState hands out until endSession swaps in a fresh one.
    */
   private SavedGame gameState = new SavedGame(this);
   /**
    * Null until loadHighScores or addLevelScore runs; amScores likewise waits for loadAmScores or
    * addEndlessScore.
    */
   private Vector highScores;
   private Vector amScores;

   public GameDataManager() {
   }

   /**
    * Everything is on until the player changes it.
    */
   public final Settings loadSettings() {
      Settings settings = new Settings(this);
      // Only the first key is checked, so with no saved settings all four flags come out true.
      boolean stored = this.settingsStore.contains("musicOn");
      // Each field is read from the same key saveSettings writes it under, so the pairs stay in
      // step.
      settings.sfxOn = !stored || this.settingsStore.getBoolean("musicOn");
      settings.musicOn = !stored || this.settingsStore.getBoolean("soundOn");
      settings.backgroundOn = !stored || this.settingsStore.getBoolean("vibrationOn");
      settings.vibrationOn = !stored || this.settingsStore.getBoolean("tutorialOn");
      // The label is read whether or not any flags were saved.
      settings.label = this.settingsStore.getString("label");
      return settings;
   }

   public final void saveSettings(boolean sfxOn, boolean musicOn, boolean backgroundOn, boolean vibrationOn) {
      // Keys here must match loadSettings: sfxOn under musicOn, musicOn under soundOn,
      // backgroundOn under vibrationOn, vibrationOn under tutorialOn.
      this.settingsStore.putBoolean("musicOn", sfxOn);
      this.settingsStore.putBoolean("soundOn", musicOn);
      this.settingsStore.putBoolean("vibrationOn", backgroundOn);
      this.settingsStore.putBoolean("tutorialOn", vibrationOn);
      this.settingsStore.save();
   }

   public final void saveSettingsWithName(boolean sfx, boolean music, boolean background, String label, boolean vibrate) {
      // The label is put first, so the save inside saveSettings writes it together with the flags.
      this.settingsStore.putString("label", label);
      this.saveSettings(sfx, music, background, vibrate);
   }

   public final boolean hasSavedGame() {
      // saveGame always writes level and deleteSavedGame clears it, so this tells whether a game
      // is stored.
      return this.gameStore.contains("level");
   }

   /**
    * The game that Level fills before saveGame.
    */
   public final SavedGame getGameState() {
      return this.gameState;
   }

   /**
    * Writes the balls as rows "id-x-y-type-weapon" separated by ';', weapon 9 for none.
    */
   public final void saveGame(SavedGame state) {
      StringBuffer rows = new StringBuffer();
      // Two bubbles give "a;b" because the separator goes before every row but the first; no
      // bubbles give an empty string.
      for (int i = 0; i < state.bubbles.size(); i++) {
         Bubble bubble = (Bubble)state.bubbles.elementAt(i);
         if (i > 0) {
            rows.append(';');
         }
         rows.append(bubble.getTypeId()).append('-').append(bubble.getX()).append('-').append(bubble.getY()).append('-').append(bubble.getType()).append('-').append(bubble.hasWeapon() ? bubble.getMode() : 9);
      }
      // The rows text is kept on state too, so the caller's object matches what is stored.
      state.rows = rows.toString();
      this.gameStore.putInt("level", state.level);
      this.gameStore.putInt("balls", state.balls);
      this.gameStore.putBoolean("preview", state.hasPreview);
      this.gameStore.putString("rows", state.rows);
      this.gameStore.save();
   }

   public final SavedGame loadGame() {
      SavedGame state = new SavedGame(this);
      // Only the stored fields come back: bubbles stays unset and the rows stay as text.
      state.level = this.gameStore.getInt("level");
      state.balls = this.gameStore.getInt("balls");
      state.hasPreview = this.gameStore.getBoolean("preview");
      state.rows = this.gameStore.getString("rows");
      return state;
   }

   public final void deleteSavedGame() {
      // Clearing removes level too, so hasSavedGame turns false once this is saved.
      this.gameStore.clear();
      this.gameStore.save();
   }

   /**
    * Forgets the game that getGameState holds.
    */
   public final void endSession() {
      this.gameState = new SavedGame(this);
   }

   /**
    * Writes the saved game store to the record store.
    */
   public final void storeSession() {
      // Saves only what was already put into gameStore; nothing is taken from the current game
      // state.
      this.gameStore.save();
   }

   public final void loadHighScores() {
      this.highScores = this.loadScores("normal");
   }

   public final void loadAmScores() {
      this.amScores = this.loadScores("arcade");
   }

   public final Vector getHighScores() {
      return this.highScores;
   }

   public final Vector getAmScores() {
      return this.amScores;
   }

   public final void addLevelScore(int level, String name) {
      // Reloading first makes addScore work on the stored list, not on a stale copy.
      this.loadHighScores();
      this.addScore(this.highScores, "normal", level, name);
   }

   public final void addEndlessScore(int level, String name) {
      this.loadAmScores();
      this.addScore(this.amScores, "arcade", level, name);
   }

   /**
    * Ten entries, best first; an empty place is level 0 of defaultPlayerName.
    */
   private Vector loadScores(String list) {
      // Keys join the list name, "name" or "level", and the place, for example normallevel0 to
      // normallevel9.
      Vector scores = new Vector(SCORE_COUNT);
      for (int i = 0; i < SCORE_COUNT; i++) {
         String name = this.scoreStore.getString(list + "name" + i);
         scores.addElement(new LabelledId(this, this.scoreStore.getInt(list + "level" + i), name.length() > 0 ? name : defaultPlayerName));
      }
      return scores;
   }

   /**
    * Puts the score above the first lower one, so an equal score stays below the earlier one, and
    * drops the eleventh.
    */
   private void addScore(Vector scores, String list, int level, String name) {
      int place = 0;
      // Example: with 50, 40, 40, 30 and level 40, the loop stops at place 3, after both 40s.
      while (place < SCORE_COUNT && ((LabelledId)scores.elementAt(place)).getId() >= level) {
         place++;
      }
      // No lower entry exists, so a score that only ties or trails the tenth one is not stored.
      if (place == SCORE_COUNT) {
         return;
      }
      scores.insertElementAt(new LabelledId(this, level, name), place);
      // Cuts the list back to ten, dropping the entry pushed into the eleventh place.
      scores.setSize(SCORE_COUNT);
      // All ten places are rewritten because every entry below the insert has moved down one key.
      for (int i = 0; i < SCORE_COUNT; i++) {
         LabelledId entry = (LabelledId)scores.elementAt(i);
         this.scoreStore.putInt(list + "level" + i, entry.getId());
         this.scoreStore.putString(list + "name" + i, entry.getLabel());
      }
      this.scoreStore.save();
   }
}
