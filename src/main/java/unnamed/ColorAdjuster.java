/*
 * Adds fixed offsets to the red, green, blue and alpha of every pixel of an image, clamping each
 * result to its range. The setters store the offsets that the next filter call applies; filter
 * reads src and writes dst, creating it when none is given.
 */
package unnamed;

public final class ColorAdjuster {

    /**
     * Only the constructor sets these steps, to 1, so every pixel is visited.
     */
    private int dx,  dy;
    private int red = 0, blue = 0, green = 0, alpha = 0;

    public ColorAdjuster() {
        this.dx = 1;
        this.dy = 1;
    }
    
    public void setRed(int data) { this.red = data; }
    public void setGreen(int data) { this.green = data; }
    public void setBlue(int data) { this.blue = data; }
    public void setAlpha(int data) { this.alpha = data; }
    
    public PixelImage filter(PixelImage src, PixelImage dst) {
        int srcPixels[] = src.getPixels();
        if (dst == null)
            dst = new PixelImage(src.getWidth(), src.getHeight());

        int dstPixels[] = dst.getPixels();

        int w = src.getWidth();
        int h = src.getHeight();

        // Images narrower or shorter than 3 pixels come back as src itself, with dst left
        // unwritten.
        if (w < 3 || h < 3)
            return src;
        
        for (int y = 0; y < h; y += dy) {
            int index = y * w;
            for (int x = 0; x < w; x += dx) {
                int rgb = 0;
                // The alpha mask keeps the sign bit, so the unsigned shift below is needed to get
                // 0..255.
                int a = srcPixels[index + x] & 0xff000000;
                int b = srcPixels[index + x] & 0xff;
                int g = srcPixels[index + x] & 0xff00;
                int r = srcPixels[index + x] & 0xff0000;

                // a fully opaque pixel is treated as alpha 256
                if (a == 0xff000000)
                    a = 256;
                else
                    a = a >>> 24;
                g = g >> 8;
                r = r >> 16;
                // Offsets may be negative; each sum is clamped, e.g. green 0xf0 plus 0x40 gives
                // 0x130, cut to 0xff.
                a += alpha;
                r += this.red;
                g += this.green;
                b += this.blue;
                if (a < 0)
                    a = 0;
                if (a >= 256)
                    a = 256;

                if (r > 0xff)
                    r = 0xff;
                else if (r < 0)
                    r = 0;

                if (g > 0xff)
                    g = 0xff;
                else if (g < 0)
                    g = 0;

                if (b > 0xff)
                    b = 0xff;
                else if (b < 0)
                    b = 0;

                if (a >= 256)
                    rgb |= 0xff000000;
                else
                    rgb |= a << 24;

                rgb |= r << 16;
                rgb |= g << 8;
                rgb |= b;
                dstPixels[index + x] = rgb;
            }
        }
        return dst;
    }
    
    public PixelImage filter(PixelImage src) {
        return filter(src, null);
    }
}
