package com.jniwrapper.util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/**
 * Utility methods for working with images.
 */
public class ImageUtils {
    private static final String INTERRUPTED_MESSAGE = "Pixel grabber was interrupted during examining the image.";

    private ImageUtils() {
    }

    /**
     * Makes a <code>BufferedImage</code> from <code>Image</code>.
     * An image given as a parameter must be for this method ready for
     * <code>Graphics.drawImage()</code> method. Multiple readiness is also needed.
     *
     * @param image the source image.
     * @return an instance of <code>BufferedImage</code> of the same type as the source
     *         with contents of source image.
     */
    public static BufferedImage createBufferedImage(Image image) {
        if (image == null) {
            throw new RuntimeException("image == null for createBufferedImage");
        }
        if (image instanceof BufferedImage) {
            // Returned as is, not copied, so changes to the result show in the source.
            return (BufferedImage) image;
        }
        // -1, -1 grabs the whole image. false keeps the image's own color model instead of
        // converting to default RGB.
        PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, -1, -1, false);
        try {
            pixelGrabber.grabPixels();
        } catch (InterruptedException ex) {
            throw new RuntimeException(INTERRUPTED_MESSAGE);
        }
        // An aborted grab is reported the same way as an interrupt.
        if ((pixelGrabber.getStatus() & ImageObserver.ABORT) != 0) {
            throw new RuntimeException(INTERRUPTED_MESSAGE);
        }

        ColorModel cm = pixelGrabber.getColorModel();
        int width = pixelGrabber.getWidth();
        int height = pixelGrabber.getHeight();
        WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
        // The pixel array is int[] or byte[] depending on the color model, and setDataElements
        // takes either.
        raster.setDataElements(0, 0, width, height, pixelGrabber.getPixels());
        return new BufferedImage(cm, raster, false, new Hashtable());
    }

    /**
     * Returns a dimension that fits into maxSize borders, with exact aspect ratio.
     *
     * @param originalSize the original size.
     * @param maxSize      the maximum size of resulting dimension.
     * @return the scaled dimension.
     */
    public static Dimension getScaledSize(Dimension originalSize, Dimension maxSize) {
        // When the original already fits, that same instance is returned.
        if ((originalSize.width <= maxSize.width) && (originalSize.height <= maxSize.height)) {
            return originalSize;
        }
        // The smaller ratio decides the result. Example: 400x200 into 100x100 gives ratios 0.25
        // and 0.5, so the result is 100x50.
        double wRatio = (double) maxSize.width / (double) originalSize.width;
        double hRatio = (double) maxSize.height / (double) originalSize.height;
        if (wRatio < hRatio) {
            return new Dimension(maxSize.width, (int) Math.round(wRatio * originalSize.height));
        }
        return new Dimension((int) Math.round(hRatio * originalSize.width), maxSize.height);
    }

}
