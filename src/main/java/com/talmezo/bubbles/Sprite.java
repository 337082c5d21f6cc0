/*
 * Draws a texture at a float position whose y axis runs upward from the screen bottom, optionally
 * through a transformed pixel image that carries rotation and tint. Scale and tint setters record
 * pending work as bits in dirtyFlags and register the sprite in the shared allSprites vector;
 * refresh then applies the pending scale, rotation and tint in that order. Rotation is applied at
 * once by setRotation. One scaler, rotator and colour adjuster are shared by every sprite and
 * reconfigured before each use.
 */
package com.talmezo.bubbles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ColorAdjuster;
import unnamed.PixelImage;
import unnamed.ImageRotator;
import unnamed.ImageScaler;

public final class Sprite {
   public static ImageScaler renderer = new ImageScaler();
   private static ImageRotator rotator = new ImageRotator();
   private static ColorAdjuster colorizer = new ColorAdjuster();
   /**
    * Sprites with pending changes are added here by markDirty; nothing in this class removes them.
    */
   public static Vector allSprites = new Vector();
   private Texture texture = null;
   private float x = 0.0F;
   private float y = 0.0F;
   private int anchorX = 0;
   private int anchorY = 0;
   private float scaleX = 1.0F;
   private float scaleY = 1.0F;
   /**
    * Where x and y lie on the image: its bottom left corner.
    */
   private int anchor = Graphics.BOTTOM | Graphics.LEFT;
   /**
    * Red, green, blue and alpha from 0 to 255; refresh passes each minus 255 as an offset, so 255
    * means unchanged and a setTint value of 0.5 gives 127, an offset of -128.
    */
   private int[] tint = new int[]{255, 255, 255, 255};
   // bit 1: scale changed, bit 2: rotation changed, bit 4: tint changed
   private int dirtyFlags = 0;
   /**
    * When not null this is drawn instead of the texture's own pixels.
    */
   private PixelImage transformedDrawable = null;
   private int rotation = 0;

   /**
    * Clears bit 2 (-3 has every bit set but that one), then brings the angle into 0 to 359: -90
    * becomes 270 and 450 becomes 90. The rotator gets 360 minus the angle, so 90 is passed as 270.
    * An existing transformed buffer is reused as the output.
    */
   private void applyRotation() {
      this.dirtyFlags &= -3;

      while(this.rotation < 0) {
         this.rotation += 360;
      }

      while(this.rotation >= 360) {
         this.rotation -= 360;
      }

      rotator.setAngle(360 - this.rotation);
      if(this.transformedDrawable == null) {
         this.transformedDrawable = rotator.rotate(this.texture.getDrawable());
      } else {
         rotator.rotate(this.texture.getDrawable(), this.transformedDrawable);
      }

   }

   /**
    * Each bit is cleared before its work, so a failure does not leave it pending.
    */
   public final void refresh() {
      if((this.dirtyFlags & 1) == 1) {
         this.dirtyFlags &= -2;

         try {
            renderer.setSize((int)(0.0F * this.scaleX), (int)(0.0F * this.scaleY));
            PixelImage scaled = renderer.scale(this.texture.getDrawable());
            // Stores null in the texture cache under this texture's name, then replaces the
            // texture with one built from the scaled pixels under the same name; a
            // NullPointerException leaves the old texture in place.
            Texture.putCached(this.texture.toString(), null);
            this.texture = new Texture(this.texture.toString(), scaled);
         } catch (NullPointerException e) {
         }
      }

      if((this.dirtyFlags & 2) == 2) {
         this.applyRotation();
      }

      if((this.dirtyFlags & 4) == 4) {
         this.dirtyFlags &= -5;
         // Offsets are zero or negative for tint values up to 255, darkening or fading each
         // channel.
         colorizer.setRed(this.tint[0] - 255);
         colorizer.setGreen(this.tint[1] - 255);
         colorizer.setBlue(this.tint[2] - 255);
         colorizer.setAlpha(this.tint[3] - 255);
         // Reuses the existing transformed drawable when there is one; a rotated sprite is turned
         // afresh and tinted in place, so the tint keeps the rotation.
         if(this.transformedDrawable == null) {
            this.transformedDrawable = colorizer.filter(this.texture.getDrawable());
         } else if(this.rotation != 0) {
            this.applyRotation();
            colorizer.filter(this.transformedDrawable, this.transformedDrawable);
         } else {
            colorizer.filter(this.texture.getDrawable(), this.transformedDrawable);
         }
      }

   }

   /**
    * Vector.contains compares with equals, which Sprite does not override, so each sprite object
    * is added at most once.
    */
   private void markDirty(int flag) {
      this.dirtyFlags |= flag;
      if(!allSprites.contains(this)) {
         allSprites.addElement(this);
      }

   }

   public Sprite(Texture texture) {
      if(texture != null) {
         this.texture = texture;
      } else {
         // A sprite made without a texture gets a texture built from a null path.
         this.texture = new Texture((String)null);
         this.anchorX = 0;
         this.anchorY = 0;
      }

   }

   public final void setScale(float scale) {
      BubblesMIDlet.log.debug(this.texture + " setScale(" + scale + ")");
      this.setScaleXY(scale, scale);
   }

   private void drawDrawable(Graphics graphics, int x, int y, PixelImage drawable) {
      drawable.draw(graphics, x, y, this.anchor);
   }

   public final void draw(Graphics graphics) {
      this.draw(graphics, (int)this.x, (int)this.y);
   }

   public final void draw(Graphics graphics, int x, int y) {
      try {
         // convert from bottom-up to screen coordinates
         y = BubblesCanvas.getScreenHeight() - y;
         if(this.transformedDrawable != null) {
            this.drawDrawable(graphics, x, y, this.transformedDrawable);
         } else if(!this.texture.isHidden()) {
            this.drawDrawable(graphics, x, y, this.texture.getDrawable());
         }
      } catch (NullPointerException e) {
         e.printStackTrace();
      }

   }

   /**
    * Measures the texture's untransformed pixels, so rotation does not change it; returns 0 when
    * the texture has no drawable.
    */
   public final int getWidth() {
      PixelImage drawable;
      return (drawable = this.texture.getDrawable()) != null?drawable.getWidth():0;
   }

   public final int getHeight() {
      PixelImage drawable;
      return (drawable = this.texture.getDrawable()) != null?drawable.getHeight():0;
   }

   public final float getScaleX() {
      return this.scaleX;
   }

   public final float getScaleY() {
      return this.scaleY;
   }

   public final void setPosition(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public final Texture getTexture() {
      return this.texture;
   }

   public final float getX() {
      return this.x;
   }

   public final float getY() {
      return this.y;
   }

   public final void translate(float dx, float dy) {
      this.x += dx;
      this.y += dy;
   }

   public final void setScaleXY(float scaleX, float scaleY) {
      BubblesMIDlet.log.debug(this.texture + " setScale(" + scaleX + "," + scaleY + ")");
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.markDirty(1);
   }

   public final void setTint(float red, float green, float blue, float alpha) {
      // Expects channel values from 0 to 1; the product is truncated, so 0.999 gives 254.
      this.tint[0] = (int)(red * 255.0F);
      this.tint[1] = (int)(green * 255.0F);
      this.tint[2] = (int)(blue * 255.0F);
      this.tint[3] = (int)(alpha * 255.0F);
      this.markDirty(4);
   }

   /**
    * Truncates to whole degrees and does nothing if that equals the current angle. Otherwise the
    * transformed drawable is dropped and rebuilt from the texture's untransformed pixels.
    */
   public final void setRotation(float degrees) {
      if(this.rotation != (int)degrees) {
         this.rotation = (int)degrees;
         this.transformedDrawable = null;
         this.applyRotation();
      }

   }

   public final void setAnchor(int anchor) {
      this.anchor = anchor;
   }
}
