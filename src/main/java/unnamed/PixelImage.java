package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row-major ARGB pixels with a stride of width.
 */
public class PixelImage {

	private int[] pixels = null;
	private int width = -1;
	private int height = -1;

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean draw(Graphics g, int px, int py, int flags, boolean hasAlpha) {
		// Anchor flags shift the origin. HCENTER with width 50 at px=100 draws from x=75.
		if ((flags & Graphics.HCENTER) != 0) {
			px -= width / 2;
		}

		if ((flags & Graphics.VCENTER) != 0) {
			py -= height / 2;
		}

		if ((flags & Graphics.BOTTOM) != 0) {
			py -= height;
		}

		if ((flags & Graphics.RIGHT) != 0) {
			px -= width;
		}
		// An image made from the pixels is clipped and alpha-blended by every host; MicroEmulator's
		// drawRGB does neither.
		g.drawImage(Image.createRGBImage(pixels, width, height, true), px, py, Graphics.TOP | Graphics.LEFT);
		return true;
	}

	public boolean draw(Graphics g, int px, int py, int flags) {
		return draw(g, px, py, flags, true);
	}

	public PixelImage() {
	}

	/**
	 * Create a pixel image from the pixels of an image.
	 *
	 * @param img Image
	 */
	public PixelImage(Image img) {
		height = img.getHeight();
		width = img.getWidth();
		pixels = new int[height * width];
		img.getRGB(pixels, 0, width, 0, 0, width, height);
	}
	public PixelImage(String imagePath) throws IOException
	{
		this(Image.createImage(imagePath));
	}
	/**
	 * Creates a pixel image when the size is known. Image pixel data is initialized to zero (transparent).
	 *
	 * @param width Image width
	 * @param height Image height
	 */
	public PixelImage(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public PixelImage(int[] data, int width, int height) {
		// The data may be longer than width*height. The array itself is kept as the pixel buffer.
		if (height * width > data.length) {
			throw new ArrayIndexOutOfBoundsException("Height * Width greater than image data size");
		} else {
			pixels = data;
			this.width = width;
			this.height = height;
		}

	}

	public PixelImage crop(int xOffset, int yOffset, int cropWidth, int cropHeight) {
		int[] data = new int[cropWidth * cropHeight];
		// max x-index to be copied
		int maxX = 0 + cropWidth - 1;
		// max y-index to be copied
		int maxY = 0 + cropHeight - 1;

		for (int y = 0; y <= maxY; y++) {
			int cropImageLineOffset = cropWidth * y;
			int thisImageLineOffset = width * (yOffset + y) + xOffset;
			for (int x = 0; x <= maxX; x++) {
				data[cropImageLineOffset + x] = pixels[thisImageLineOffset + x];
			}
		}

		return new PixelImage(data, cropWidth, cropHeight);
	}

	/**
	 * Matches exact ARGB values, alpha included.
	 */
	public void replaceColor(int from, int to) {

		for(int i = 0; i < pixels.length; i++)
		{
			if(pixels[i] == from)
				pixels[i] = to;
		}
	}
}
