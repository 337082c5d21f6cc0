/*
 * Loads a bitmap font from a stream and turns text into pixel strips for drawing. The stream holds
 * a character count, then a char and a signed advance byte for each character, then the length and
 * bytes of one image with all glyphs side by side. The constructor cuts that image into one
 * PixelImage per glyph, each as wide as its advance, and replaces each glyph's top-left colour
 * with 16777215 to mark its background. measure and render both look characters up through
 * indexOf, so an unknown character falls back to glyph 0. draw renders the text, runs it through
 * colorizer when setAlpha left a factor below 1.0, and places it on screen.
 */
package com.talmezo.bubbles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

import unnamed.ColorAdjuster;
import unnamed.PixelImage;
import unnamed.PropertyTable;

public class BitmapFont {
    private char[] chars;
    private PixelImage[] glyphs;
    private byte[] advances;
    private int height;
    private int lastIndex;
    private int lastOffset;
    /**
     * Right edge for render; the -2147483647 marker means the measured text width minus the left
     * column.
     */
    private int width;
    /**
     * 1 copies glyph pixels unchanged; 0, set by setFixedWidth, paints every non-background pixel
     * in color.
     */
    private int mode;
    private PixelImage buffer;
    private int color;
    /**
     * First text column render starts from; the -2147483647 marker means 0, and a negative value
     * wraps around the text width.
     */
    private int baseX;
    private ColorAdjuster colorizer = new ColorAdjuster();
    private boolean tinted = false;

    public BitmapFont() {
    }

    public BitmapFont(InputStream atlasStream, PropertyTable config) {
        try {
            this.baseX = -2147483647;
            this.width = -2147483647;
            this.mode = 1;
            this.buffer = null;
            this.lastIndex = 0;
            this.lastOffset = 0;
            this.color = -1;

            DataInputStream input = new DataInputStream(atlasStream);
            // Read number of characters and allocate arrays
            int charCount = input.readInt();
            // The three arrays are parallel: index i gives one character, its glyph and its
            // advance. Advances are signed bytes, so a stored value above 127 reads as negative.
            this.chars = new char[charCount];
            this.glyphs = new PixelImage[charCount];
            this.advances = new byte[charCount];

            // Read chars and widths
            for (int i = 0; i < charCount; i++) {
                this.chars[i] = input.readChar();
                this.advances[i] = input.readByte();
            }

            // Read atlas raw data
            int length = input.readInt();
            byte[] data = new byte[length];
            input.readFully(data, 0, length);

            // The atlas height becomes the height of every glyph and of every rendered strip.
            Image imageAtlas = Image.createImage(data, 0, length);
            if (imageAtlas != null) {
                this.height = imageAtlas.getHeight();
                int xOffset = 0;
                // Scratch image that each glyph is drawn into at x 0 before it is copied out and
                // cropped.
                Image temp = Image.createImage(200, this.height);

                Graphics g = temp.getGraphics();
                for (int i = 0; i < charCount; i++) {
                    // Shifting the atlas left by xOffset puts glyph i at the scratch origin; the
                    // clip limits the draw to its columns plus two.
                    g.setClip(0, 0, ((int) advances[i]) + 2, height);
                    g.drawImage(imageAtlas, -xOffset, 0, Graphics.TOP | Graphics.LEFT);
                    // Glyph i starts at the sum of the earlier advances: advances 5, 7 and 4 give
                    // starts 0, 5 and 12.
                    xOffset += advances[i];
                    glyphs[i] = new PixelImage(temp);
                    glyphs[i] = (PixelImage) glyphs[i].crop(0, 0, advances[i], height);
                    // The glyph's top-left pixel is taken as its background colour and replaced
                    // with 16777215, the value that render's mode 0 treats as background.
                    glyphs[i].replaceColor(glyphs[i].getPixels()[0], 16777215);
                }
            }
        } catch (IOException e) {
            // Rethrows the IOException unchecked, so the constructors need no throws clause.
            throw sneakyThrow(e);
        }
    }

    public BitmapFont(InputStream atlasStream) {
        this(atlasStream, null);
    }

    /**
     * Reads the font from an application resource such as "/data/font2.fnt".
     */
    public BitmapFont(String resourcePath) {
        this(BitmapFont.class.getResourceAsStream(resourcePath));
    }

    /**
     * Returns the pieces of text between the separators, empty pieces included; "a;b" gives
     * {"a", "b"} and "" gives {""}.
     */
    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            // Skipping the whole separator lets multi-character separators work: split("a::b",
            // "::") gives {"a", "b"}.
            start = end + separator.length();
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Tints what draw paints, as Sprite.setTint does: 1.0 keeps a channel, lower values take
     * from it.
     */
    public void setAlpha(float red, float green, float blue, float alpha) {
        // Each factor becomes an offset from -255 to 0: 1.0 gives 0, 0.5 gives 127 - 255 = -128,
        // and 0.0 gives -255.
        this.colorizer.setRed((int) (red * 255.0F) - 255);
        this.colorizer.setGreen((int) (green * 255.0F) - 255);
        this.colorizer.setBlue((int) (blue * 255.0F) - 255);
        this.colorizer.setAlpha((int) (alpha * 255.0F) - 255);
        // Only a factor below 1.0 turns the filter on, so with every factor at 1.0 or above, draw
        // skips the extra pass.
        this.tinted = red < 1.0F || green < 1.0F || blue < 1.0F || alpha < 1.0F;
    }

    /**
     * Draws the text with its left bottom corner at x, y, y counted up from the bottom of the
     * screen as Sprite.draw counts it. An empty text draws nothing.
     */
    public void draw(Graphics g, String text, float x, float y) {
        if (text.length() == 0) {
            return;
        }
        PixelImage image = this.render(text);
        if (this.tinted) {
            image = this.colorizer.filter(image);
        }
        // The screen y is the screen height minus y, with the strip anchored at its bottom, so y 0
        // puts the text on the bottom edge.
        image.draw(g, (int) x, BubblesCanvas.getScreenHeight() - (int) y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Read only by render in mode 0, where it replaces every glyph pixel that is not 16777215.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Linear search; a character absent from the font takes the first glyph, the space in
     * font2.fnt.
     */
    private int indexOf(char c) {
        int index = 0;
        boolean found = false;
        int count = this.chars.length;
        for (int i = 0; i < count; i++) {
            if (this.chars[i] == c) {
                index = i;
                found = true;
                break;
            }
        }

        if (!found) {
            index = 0;
        }

        return index;
    }

    public int getHeight() {
        return this.height;
    }

    public int measure(String text) {
        int width = 0;
        int length = text.length();
        char[] str = text.toCharArray();

        for (int i = 0; i < length; i++) {
            int index = this.indexOf(str[i]);
            // An unknown character adds glyph 0's advance, matching what render draws for it;
            // empty text gives 0.
            width += this.advances[index];
        }

        return width;
    }

    public PixelImage render(String text) {
        // With baseX and width unset, left is 0 and right is the text width: advances 5 and 7 for
        // "ab" give a 12-pixel strip.
        int left = this.baseX == -2147483647 ? 0 : this.baseX;
        int right = this.width == -2147483647 ? this.measure(text) - left : this.width;

        if (this.mode == 0) {
            PixelImage buffer = new PixelImage(right - left, this.getHeight());
            int[] colorBuffer = new int[1];
            colorBuffer[0] = this.color;
            int w = buffer.getWidth();
            int[] pixels = buffer.getPixels();

            int charIndex = 0;
            int span = right - left;
            // A negative left wraps into the text: width 12 and left -3 give left 12 - 3 % 12 = 9,
            // and right keeps the same span after it.
            if (left < 0) {
                right = (left = this.measure(text) - -left % this.measure(text)) + span;
            }

            // Skip the characters that lie before the left edge
            int offset = 0;
            // Stops once offset passes left, one glyph beyond the one holding column left. Left
            // must be below the text width and the text non-empty, or charAt runs past the end;
            // draw returns early for empty text.
            while (offset <= left) {
                offset += this.advances[this.indexOf(text.charAt(charIndex))];
                charIndex++;
            }

            int px = 0;
            charIndex--;
            // Column inside that glyph: advances 5 and 7 with left 6 end the skip at offset 12, so
            // glyph 1 starts at column 7 - (12 - 6) = 1.
            int column = this.advances[this.indexOf(text.charAt(charIndex))] - (offset - left);
            // Copying ends after output column last, the smaller of the strip width and right,
            // minus one.
            int last = Math.min(w, right) - 1;
            for (; px < w && charIndex < text.length(); charIndex++) {
                int[] rgb = this.glyphs[this.indexOf(text.charAt(charIndex))].getPixels();
                byte adv = this.advances[this.indexOf(text.charAt(charIndex))];

                // The first glyph continues from the computed column; later glyphs start at 0
                // after the reset below.
                for (; column < adv; column++) {
                    for (int y = 0; y < this.height; y++) {
                        int col;
                        // Background pixels stay as they are, glyph pixels take the color
                        if (rgb[adv * y + column] == 16777215) {
                            col = 16777215;
                        } else {
                            col = colorBuffer[0];
                        }

                        pixels[y * w + px] = col;
                    }

                    // Returns as soon as the last column is filled, so a glyph cut by the right
                    // edge is read no further.
                    if (px >= last) {
                        return buffer;
                    }
                    px++;
                }

                column = 0;
            }

            return buffer;
        }
        // Mode 1 walks the text the same way but copies glyph pixels unchanged, background
        // included.
        PixelImage buffer = new PixelImage(right - left, this.getHeight());
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int[] pixels = buffer.getPixels();

        int charIndex = 0;
        int span = right - left;
        if (left < 0) {
            right = (left = this.measure(text) - -left % this.measure(text)) + span;
        }

        // Skip the characters that lie before the left edge
        int offset = 0;
        while (offset <= left) {
            offset += this.advances[this.indexOf(text.charAt(charIndex))];
            charIndex++;
        }

        int px = 0;
        charIndex--;
        int column = this.advances[this.indexOf(text.charAt(charIndex))] - (offset - left);
        int last = Math.min(w, right) - 1;
        for (; px < w && charIndex < text.length(); charIndex++) {
            int[] rgb = this.glyphs[this.indexOf(text.charAt(charIndex))].getPixels();
            byte adv = this.advances[this.indexOf(text.charAt(charIndex))];

            for (; column < adv; column++) {
                for (int y = 0; y < h; y++) {
                    pixels[y * w + px] = rgb[adv * y + column];
                }

                if (px >= last) {
                    return buffer;
                }
                px++;
            }

            column = 0;
        }

        return buffer;
    }

    public void setFixedWidth(int newWidth) {
        // Switches render to mode 0, where glyph pixels take color.
        this.mode = 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
