/*
 * Resizes a PixelImage by nearest-neighbour sampling to the size given through setSize. The input
 * comes back unchanged when it already has that size or when either dimension is not positive, as
 * with the default of -1.
 */
package unnamed;

public final class ImageScaler {
    private int width = -1;
    private int height = -1;

    public final PixelImage scale(PixelImage image) {
        if (this.width == image.getWidth() && this.height == image.getHeight()) {
            return image;
        } else {
            if (this.width > 0 && this.height > 0) {
                int[] sourcePixels = image.getPixels();
                PixelImage scaled = new PixelImage(this.width, this.height);
                int[] targetPixels = scaled.getPixels();
                int targetWidth = scaled.getWidth();
                int sourceWidth = image.getWidth();
                // Step sizes in fixed point with 10 fraction bits
                int stepY = (int)((double)image.getHeight() / this.height * 1024.0D);
                int stepX = (int)((double)sourceWidth / this.width * 1024.0D);
                // Starts one row before 0 so the increment at the top of each row lands on that
                // row's start.
                int targetRow = 0 - targetWidth;

                for(int y = 0; y < this.height; ++y) {
                    int sourceRow = (stepY * y >> 10) * sourceWidth;
                    targetRow += targetWidth;
                    // Starts one step before 0 because the step is added before each read, so
                    // column 0 reads source column 0.
                    int sourceX = 0 - stepX;

                    for(int x = 0; x < this.width; ++x) {
                        targetPixels[targetRow + x] = sourcePixels[sourceRow + ((sourceX += stepX) >> 10)];
                    }
                }

                return scaled;
            }

            return image;
        }
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
