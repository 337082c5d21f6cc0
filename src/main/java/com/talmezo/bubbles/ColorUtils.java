package com.talmezo.bubbles;

import java.util.Vector;

public class ColorUtils {

	public ColorUtils(GameDataManager manager) {
	}

	public ColorUtils() {
	}

	/**
	 * Components are not masked, so each must be 0 to 255 or it spills into the neighbouring
	 * channel; toArgb(255,0,0) is 0xFFFF0000.
	 */
	static public int toArgb(int r,int g,int b){
		int a = 255;
		return (a << 24) |
		(r << 16) | 
		(g  << 8) |
		b;
	}
	
	
	public boolean enabled;
	public String label;
	
	public int count;
	
	public int value;
	
	public Vector items;
	
}
