/*
 * Holds the game's user-facing texts in a table keyed by name. loadStrings must run before
 * getString, because getString reads the static table that loadStrings creates. Stored texts use
 * '@' for a line break and '_' for a space; getString converts both on each lookup.
 */
package com.talmezo.bubbles;

import java.util.Hashtable;

public class Strings {

	private static Hashtable strings;
	
	
	public static void loadStrings(){
		
		// Each call builds a new table, replacing any earlier one.
		strings = new Hashtable();
		// Runs of leading underscores become spaces, which indent the scrolled tip lines.
		strings.put("tipsscroll", "______________Combine 3 stones@_______________to destroy them@@Dropped stones@_give you more@_ammunition@@_____Drop special stones@___for powerful effects@");
	
		strings.put("menuinfo1", "BUBBLES - HELP@@Bubbles is a game where@you are supposed to clear@ screen from bubbles by@ connecting three or@more same coloured@bubbles together@@Tap for more@");		
		strings.put("menuinfo2", "In normal mode you only@have a limited number@of balls during game@@Arcade mode offers@unlimited amount of @bubbles but you are@challenging against@time@@Your goal is to reach@highest possible level@");		
		strings.put("menuinfo3", "Special balls found in@levels can make your@playing easier, if you@succeed to collect them.@@+20 either increases your@ amount of balls or stops@the boulder for a while@@Color bomb and chainsaw@bubbles are used for@massive destruction@");		
		strings.put("menuinfo4", "@@@Copyright@Examplesoft - 2011@@www.examplesoft.example@");		
		strings.put("abouttext", "About - Bubbles v. 1.20@@Copyright@Examplesoft - 2011@@Thanks to@freesound.org@- soundfan@- noisemaker@- beatsmith@- tonecrafter@");
		strings.put("normalgame", "NORMAL GAME SCORES@");
		strings.put("arcadegame", "ARCADE MODE SCORES@");
		strings.put("normalglobal", "GLOBAL NORMAL MODE SCORES@");
		strings.put("arcadeglobal", "GLOBAL ARCADE MODE SCORES@");
		strings.put("arcadeinfo", "Arcade mode@@Clear screen before the@boulder crushes you@@Note@infinite balls@Dropped stones give you@more time@@Touch screen to start!@");		
		strings.put("selectplayer", "Select player:");
		strings.put("create", "Create");
		strings.put("createnew", "Create a new player");
		strings.put("slotsfull", "Sorry, all slots are full!");
		strings.put("areyousure", "Are you sure?");
		strings.put("yes", "Yes");
		// Hashtable keys are case-sensitive, so these entries are found only as "No" and "Ok".
		strings.put("No", "No");
		strings.put("Ok", "Ok");
		strings.put("currentlevel", "Current level:");
		strings.put("loading", "Loading...");
		strings.put("gameover", "LEVEL FAILED!@@GAME OVER!@@");
		strings.put("classicmode", "Classic mode@@Clear screen@Collect more rocks@Advance levels@@Note@20 balls at start@5 per each level@@Touch screen to start!@");		
		// After conversion this becomes "LEVEL " with a trailing space, ready for a number to be
		// appended.
		strings.put("level", "LEVEL_");
		strings.put("cleared", "_CLEARED!@");
		strings.put("nextlevel", "NEXT LEVEL:_");
		strings.put("ballsleft", "BALLS LEFT:_");
		strings.put("wait3seconds", "@@@@Wait for 3 seconds@");
		strings.put("entername", "Enter your name");
		strings.put("globalrank", "Global rank:_");
		
	}
	
	public static String getString(String key){
		if(strings.containsKey(key)){
			String ss = (String)strings.get(key);
			// The stored text is left unchanged; each lookup returns a new converted copy.
			ss = ss.replace('@', '\n');
			ss = ss.replace('_', ' ');
			return ss;
		} else {
			BubblesMIDlet.log.info("String '"+key+"' not found!");
			// An unknown key is logged and comes back wrapped in hashes, so "foo" returns "#foo#",
			// and the missing text shows on screen.
			return "#"+key+"#";
		}
	}

	
	
}
