package com.fentelor.pta.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * BitmapCoder class reads a Windows bitmap image from an input stream into
 * an Image object.  24-bit and 8-bit (palette) bitmaps are supported.
 */
public class BitmapCoder extends Exception {

  /**
   * This logger is static, so it is created once for the class and shared by every call to decode.
   */
  static private final Log LOG = Log.getInstance(BitmapCoder.class.getName());

  /**
   * <i>Static</i> method decodes a Windows bitmap image from an input stream.
   *
   *@param  theInputStream DataInputStream from which to decode the image
   *@param  theInputStreamSize The number of bytes to read from the input stream
   *@param  theImageObserver Component used to create the image.
   *        Most likely this would be the Container of the Component
   *        calling this method.
   *@return Image which was read from stream, or null if it could not be read
   */
  public static Image decode (
    DataInputStream theInputStream,
    int             theInputStreamSize,
    Component       theImageObserver)
  {
    // The caller supplies the size, so all the bounds checks below depend on it; a negative
    // content length leaves no room for any pixel data.
    final int cIncomingBitmapTotalSize = theInputStreamSize;

    boolean  readError = false;

    byte[]  data;
    int[]   intData;
    byte[]  infoHeader    = new byte[40];
    byte[]  strHeader     = new byte[14];
    byte[]  palette;
    int[]   paletteInt;
    int     paletteSize;
    int     offset        = 0;
    int     w             = 0;
    int     h             = 0;
    int     fixwidth      = 0;
    int     i, j = 0;

    Image theLoadedImage  = null;


    try {
      // Read the structure BITMAPFILEHEADER
      int mByteAvailable = cIncomingBitmapTotalSize;
      theInputStream.readFully(strHeader, offset, (strHeader.length));
      // The remaining byte count shrinks after each read, and the size checks compare the pixel
      // data against what is still left in the stream.
      mByteAvailable -= strHeader.length;

      // Read the structure BITMAPINFO
      theInputStream.readFully(infoHeader, offset, (infoHeader.length));
      mByteAvailable -= infoHeader.length;

      /**
       * THE FILE HEADER
       * The BITMAPFILEHEADER structure contains information about the type,
       * size, and layout of a device-independent bitmap (DIB) file.
       */
      final int cBFH_bfSize                 =
         (strHeader[5] & 0xff) << 24
        | (strHeader[4] & 0xff) << 16
        | (strHeader[3] & 0xff) << 8
        |(strHeader[2] & 0xff);
      /**
       * THE INFO HEADER
       * The BITMAPINFOHEADER structure contains information about the dimensions
       * and color format of a device-independent bitmap (DIB).
       */
      // Fields are little-endian
      final int cBIH_biSize                 =
        (infoHeader[3] & 0xff) << 24
        | (infoHeader[2] & 0xff) << 16
        | (infoHeader[1] & 0xff) << 8
        |(infoHeader[0] & 0xff);
      final int cBIH_biWidth                =
        (infoHeader[7] & 0xff) << 24
        | (infoHeader[6] & 0xff) << 16
        | (infoHeader[5] & 0xff) << 8
        |(infoHeader[4] & 0xff);
      final int cBIH_biHeight               =
        (infoHeader[11] & 0xff) << 24
        | (infoHeader[10] & 0xff) << 16
        | (infoHeader[9] & 0xff) << 8
        |(infoHeader[8] & 0xff);
      final int cBIH_biPlanes               =
        (infoHeader[13] & 0xff) << 8
        |(infoHeader[12] & 0xff);
      final int cBIH_biBitCount             =
        (infoHeader[15] & 0xff) << 8
        |(infoHeader[14] & 0xff);
      // Unlike the other fields, these bytes are not masked with 0xff, so a byte at 0x80 or above
      // sign-extends into the higher bits of the result.
      final int cBIH_biCompression          =
        infoHeader[19] << 24
        | infoHeader[18] << 16
        | infoHeader[17] << 8
        |infoHeader[16];
      final int cBIH_biSizeImage            =
        (infoHeader[23] & 0xff) << 24
        | (infoHeader[22] & 0xff) << 16
        | (infoHeader[21] & 0xff) << 8
        |(infoHeader[20] & 0xff);
      final int cBIH_biXPelsPerMeter        =
        (infoHeader[27] & 0xff) << 24
        | (infoHeader[26] & 0xff) << 16
        | (infoHeader[25] & 0xff) << 8
        |(infoHeader[24] & 0xff);
      final int cBIH_biYPelsPerMeter        =
        (infoHeader[31] & 0xff) << 24
        | (infoHeader[30] & 0xff) << 16
        | (infoHeader[29] & 0xff) << 8
        |(infoHeader[28] & 0xff);
      final int cBIH_biClrUsed              =
        (infoHeader[35] & 0xff) << 24
        | (infoHeader[34] & 0xff) << 16
        | (infoHeader[33] & 0xff) << 8
        |(infoHeader[32] & 0xff);
      final int cBIH_biClrImportant         =
        (infoHeader[39] & 0xff) << 24
        | (infoHeader[38] & 0xff) << 16
        | (infoHeader[37] & 0xff) << 8
        |(infoHeader[36] & 0xff);

      if (cBIH_biBitCount == 24) {
        // The product is computed as a long so that a huge width times height cannot wrap into a
        // small int and pass the check; fitsIn also rejects negative sizes.
        if (cBIH_biHeight <= 0
            || !fitsIn((long) cBIH_biWidth * cBIH_biHeight * 3, mByteAvailable)
            || !fitsIn(cBIH_biSizeImage, mByteAvailable)) {
          throw new IOException("Bitmap dimensions exceed the available data");
        }
        // This is the count of padding bytes per row, which pads each row to 4 bytes. For example,
        // width 5 gives 16 - 15 = 1 padding byte.
        fixwidth = ((cBIH_biWidth * 24 + 31 & ~31) >> 3) - (cBIH_biWidth * 3);
        intData = new int[cBIH_biWidth * cBIH_biHeight];
        // The remaining stream is read into this buffer up to its size, so bytes after the pixel
        // data are left unread.
        data    = new byte[(cBIH_biWidth + fixwidth) * 3 * cBIH_biHeight];

        // Read the pixel data
        theInputStream.readFully(data, 0, Math.min(data.length, mByteAvailable));

        i = 0;
        j = 0;

        // Rows are stored bottom-up
        for (h = 0; h < cBIH_biHeight; h++) {
          for (w = 0; w < cBIH_biWidth; w++) {
            // Pixels are stored as blue, green, red, and each one is packed into an opaque ARGB
            // int.
            intData[w + ((cBIH_biHeight - h - 1) * cBIH_biWidth)] =
              (0xFF000000 | ((data[j + 2] & 0xff) << 16) |
                       ((data[j + 1] & 0xff) << 8) |
                       (data[j] & 0xff));
            j += 3;
          }
          j += fixwidth;
        }
        theLoadedImage =
          theImageObserver.createImage(new MemoryImageSource(cBIH_biWidth,
                                                      cBIH_biHeight, intData, 0, cBIH_biWidth));

      } else if (cBIH_biBitCount == 8) {
        // A biClrUsed of 0 means the full palette for the bit depth, which is 1 << 8 = 256
        // entries.
        if (cBIH_biClrUsed > 0) {
          paletteSize = cBIH_biClrUsed;
        } else {
          paletteSize = 1 << cBIH_biBitCount;
        }

        // Rows are padded to 32-bit (4 byte) boundaries
        int bytesPerRow = (cBIH_biWidth * cBIH_biBitCount + 31 & ~31) >> 3;
        int totalImageBytes = bytesPerRow * cBIH_biHeight;

        // The palette path runs only for uncompressed bitmaps (biCompression 0). Any other value
        // leaves the image null and is logged as unsupported.
        if (cBIH_biCompression == 0) {
          if (!fitsIn(4L * paletteSize, mByteAvailable)) {
            throw new IOException("Bitmap palette exceeds the available data");
          }
          intData = new int[paletteSize];
          palette = new byte[paletteSize * 4];
          theInputStream.readFully(palette, offset, (4 * paletteSize));
          mByteAvailable -= (4 * paletteSize);

          int thePixel = 0;
          for (int thePaletteIndex = 0; thePaletteIndex < paletteSize; thePaletteIndex++) {
            // Each palette entry takes four bytes, blue, green, red, then a reserved byte, which
            // is why thePixel advances by 4.
            intData[thePaletteIndex] =
              (0xFF000000 | ((palette[thePixel + 2] & 0xff) << 16) |
                       ((palette[thePixel + 1] & 0xff) << 8) |
                       (palette[thePixel] & 0xff));
            thePixel += 4;
          }

          if (cBIH_biHeight <= 0
              || !fitsIn((long) cBIH_biWidth * cBIH_biHeight, mByteAvailable)
              || !fitsIn((long) bytesPerRow * cBIH_biHeight, mByteAvailable)) {
            throw new IOException("Bitmap dimensions exceed the available data");
          }

          paletteInt    = intData;
          intData       = new int[cBIH_biWidth * cBIH_biHeight];
          fixwidth      = (totalImageBytes / cBIH_biHeight) - cBIH_biWidth;
          data          = new byte[(cBIH_biWidth + fixwidth) * cBIH_biHeight];
          theInputStream.readFully(data, offset, data.length);
          i = 0;

          // Rows are stored bottom-up
          for (h = 0; h < cBIH_biHeight; h++) {
            for (w = 0; w < cBIH_biWidth; w++) {
              // The byte is masked so that index values from 128 to 255 stay positive.
              intData[w + ((cBIH_biHeight - h - 1) * cBIH_biWidth)] = paletteInt[data[i] & 0x000000ff];
              i++;
            }
            i += fixwidth;
          }

          theLoadedImage =
            theImageObserver.createImage(new MemoryImageSource(cBIH_biWidth,
                                                      cBIH_biHeight, intData, 0, cBIH_biWidth));
        } else {
          LOG.error("Not a 24-bit or 8-bit Windows Bitmap, aborting...");
        }
      }
    } catch (Exception e) {
      LOG.warn("Caught exception in loadbitmap!", e);
      // Any failure, including the size checks above, ends with a null return rather than an
      // exception.
      readError = true;
    }

    // If there was a problem reading
    if (readError) {
      theLoadedImage = null;
    }

    // Return loaded image object
    return theLoadedImage;
  }


  /**
   * This returns true when size lies between 0 and available, inclusive.
   */
  private static boolean fitsIn(long size, int available) {
    return size >= 0 && size <= available;
  }

  public BitmapCoder () {
     super();
  }
}
