package unnamed;

public final class ImageRotator {

    private int angle;
    private int dstColor;
    
    public ImageRotator() {
        this.angle = 0;
        this.dstColor = 0x00ffffff;
    }

    public PixelImage rotate(PixelImage src) {
        return rotate(src, null);
    }

    public void setAngle(int data) {
        this.angle = data;
    }
    
    /**
     * Rotates by whole degrees with 10-bit fixed-point trig tables, so products are shifted right
     * by 10.
     */
    public PixelImage rotate(PixelImage src, PixelImage dst) {
        // Get the image data from the source
        int[] srcData = src.getPixels();
        // Determine the width and height of the source image
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();    
        int dstWidth = srcWidth;
        int dstHeight = srcHeight;
        
        // A negative angle turns the same way as its positive equivalent: -90 is 270.
        int angle = (this.angle % 360 + 360) % 360;
        
        // Right angles swap or keep the size exactly; other angles get the bounding box of the
        // rotated rectangle.
        switch(angle) 
        {
            case -270:
            case -90:
            case 90:
            case 270:
                dstWidth = srcHeight;
                dstHeight = srcWidth;
                break;
                
            case 360:
            case  180:
            case 0:
                dstWidth = srcWidth;
                dstHeight = srcHeight;
                break;
            
            default:
                if (angle > 90 && angle < 180 || angle > 270)
                {
                    int temp = dstWidth;
                    dstWidth = dstHeight;
                    dstHeight = temp;
                }
                
                int w = dstWidth;
                int h = dstHeight;
                // Bounding box uses the angle within its quadrant: for 30 degrees, width is w
                // times cos 30 plus h times sin 30.
                dstWidth = (Trig.cos[angle % 90] * w >> 10) + (Trig.sin[angle % 90] * h >> 10);
                dstHeight = (Trig.cos[angle % 90] * h >> 10) + (Trig.sin[angle % 90] * w >> 10);
                break;
        }
        
        if (dst == null)
        {
            dst = new PixelImage(dstWidth, dstHeight);
        }
        int dstStride = dst.getWidth();
        // A supplied larger dst gets the rotated image centred inside it.
        int xoff = (dstStride - dstWidth) / 2;
        int yoff = (dst.getHeight() - dstHeight) / 2;
        int[] dstData = dst.getPixels();
    
        // The center of the source image
        int x0 = (srcWidth) / 2;
        int y0 = (srcHeight) / 2;
        // The center of the destination image
        int x1 = (dstWidth) / 2;
        int y1 = (dstHeight) / 2;
        // Precalculate the sin/cosine for the angle
        int dcos = Trig.cos[Math.abs(angle % 360)];
        int dsin = Trig.sin[Math.abs(angle % 360)];
    
        // Row and column terms are precomputed so the inner loop only adds table values.
        int[] ioffx = new int[dstHeight];
        int[] ioffy = new int[dstHeight];
        int[] mxcos = new int[dstWidth];
        int[] mxsin = new int[dstWidth];
        for (int y = 0; y < dstHeight; y++)
        {
            ioffx[y] = (y - y1) *  dsin >> 10;
            ioffy[y] = (y - y1) *  dcos >> 10;
        
        }
        for (int x = 0; x < dstWidth; x++)
        {
            mxcos[x] = (x - x1) * dcos >> 10;
            mxsin[x] = (x - x1) * dsin >> 10;
        }
        int   srcLength = srcData.length;
        // Do the rotation
        for (int x = 0; x < dstWidth; x++) {
            for (int y = 0; y < dstHeight; y++) {
                // Get the source pixel for the destination point
                int pos = mxcos[x] + ioffx[y] + x0;
                if (pos < 0 || pos >= srcWidth)
                    continue;
                pos += ((ioffy[y] - mxsin[x] + y0) * srcWidth);

                // Make sure we dont try pulling a pixel from outside the source
                if (pos < 0 || pos >= srcLength)
                    continue;
                dstData[x + xoff + ((y + yoff) * dstStride)] = srcData[pos];
            }
        }
        // Return the image
        return dst;
    }
}
