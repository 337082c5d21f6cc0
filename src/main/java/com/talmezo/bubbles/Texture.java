package com.talmezo.bubbles;

import java.io.IOException;
import java.util.Hashtable;

import unnamed.PixelImage;

/**
 * A texture: an image loaded from the application resources, scaled once to the size it is drawn
 * at. Loaded images are kept in a cache by path, so the same path is read only once.
 */
public final class Texture {
   private static Hashtable cache = new Hashtable();
   private String path;
   private PixelImage image;

   /**
    * A null path gives the hidden placeholder that Sprite uses when it has no texture.
    */
   public Texture(String path) {
      this(path, 0, 0);
   }

   public Texture(String path, PixelImage image) {
      this.path = path;
      this.image = image;
      putCached(path, image);
   }

   /**
    * Loads the resource image and scales it to width x height; 0x0 keeps its own size.
    */
   public Texture(String path, int width, int height) {
      this.path = path;
      if (path == null) {
         return;
      }
      this.image = (PixelImage)cache.get(path);
      if (this.image == null) {
         try {
            BubblesMIDlet.log.debug("Loading texture: " + path);
            Sprite.renderer.setSize(width, height);
            this.image = Sprite.renderer.scale(new PixelImage(path));
            putCached(path, this.image);
         } catch (IOException e) {
            BubblesMIDlet.log.error("Texture " + path + " not loaded: " + e);
         }
      }
   }

   /**
    * A null image drops the path from the cache.
    */
   public static void putCached(String path, PixelImage image) {
      if (path == null) {
         return;
      }
      if (image == null) {
         cache.remove(path);
      } else {
         cache.put(path, image);
      }
   }

   public static void disposeAll() {
      cache.clear();
   }

   public final PixelImage getDrawable() {
      return this.image;
   }

   /**
    * True when there is no image to draw: the placeholder, or a texture already disposed.
    */
   public final boolean isHidden() {
      return this.image == null;
   }

   public final int getWidth() {
      return this.image != null ? this.image.getWidth() : 0;
   }

   public final int getHeight() {
      return this.image != null ? this.image.getHeight() : 0;
   }

   public final void dispose() {
      putCached(this.path, null);
      this.image = null;
   }

   public final String toString() {
      return this.path;
   }
}
