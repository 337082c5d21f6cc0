/*
 * Packs red, green and blue components into an opaque 32-bit ARGB int.
 */
package com.talmezo.bubbles;

public class ColorUtils {

	static public int toArgb(int r,int g,int b){
		int a = 255;
		return (a << 24) |
		(r << 16) | 
		(g  << 8) |
		b;
	}
}
