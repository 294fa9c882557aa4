package com.fentelor.pta.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class ImageFetcher {
  static private final Log LOG = Log.getInstance(ImageFetcher.class.getName());
  private SLARecorder slaRecorder = SLARecorder.getInstance(ImageFetcher.class.getName());

  /** Windows bitmap image extension */
  private static final String WINDOWS_BMP_EXTENSION
   = ".bmp";

  public ImageFetcher() {
  }
  /**
   * Fetch Image over Network.  Windows bitmaps are decoded with
   * <code>BitmapCoder</code>; other images are fetched through the
   * <code>java.awt.Toolkit</code> and tracked until they have finished
   * loading.
   */
  public Image retrieveImage(String imageLocation, String codePath,
                               Component imageLoadTracker)
    throws MalformedURLException, IOException, InterruptedException {
    Image image = null;
    // An empty location returns null without logging anything.
    if (Tools.isEmpty(imageLocation)) return null;

    /* we need to track loading of the image, therefore, a non-null
       imageLoadTracker is needed to do this.
    */
    if (imageLoadTracker != null) {

      URL imageURL
        = Tools.constructURL(imageLocation, codePath);

      if (imageURL.getFile().toLowerCase().endsWith(WINDOWS_BMP_EXTENSION)) {
        slaRecorder.start_extern_com_sthread();

        URLConnection urlConn = imageURL.openConnection();
        // The content length may be -1 when it is unknown. In that case decode fails its size
        // checks and returns null.
        int contentLength = urlConn.getContentLength(); 

        DataInputStream theInputStream =
          new DataInputStream(
            new BufferedInputStream(urlConn.getInputStream()));

        image = BitmapCoder.decode(
          theInputStream, contentLength, imageLoadTracker);

        theInputStream.close();
        slaRecorder.stop_extern_com_sthread();
        slaRecorder.accumulate_extern_com_sthread();
      } else {
        slaRecorder.start_extern_com_sthread();
        image = Toolkit.getDefaultToolkit().getImage(imageURL);
        slaRecorder.stop_extern_com_sthread();
        slaRecorder.accumulate_extern_com_sthread();

        // Load image into the track component, could be done with
        // imageLoadTracker.prepareImage() but that provides almost no
        // control over ensuring if the image has been loaded properly.
        MediaTracker tracker = new MediaTracker(imageLoadTracker);

        // The tracker ID is taken from the current time's hash code. It is only used as a label
        // within this tracker.
        int imageTrackerID = new java.util.Date().hashCode();

        tracker.addImage(image, imageTrackerID);

        // Wait until finished
        int tracStatusID = tracker.statusID(imageTrackerID, false);

        // while there are bits to load
        // (i.e. the image has not been loaded but neither file I/O error
        // or user-aborted has occurred)
        while (((tracStatusID & MediaTracker.COMPLETE) == 0)
          && (((tracStatusID & MediaTracker.ABORTED) == 0)
          && ((tracStatusID & MediaTracker.ERRORED) == 0))) {

          // wait for image loading to finish; there is no timeout,
          // so an image that never finishes loading blocks here.
          tracker.waitForID(imageTrackerID);
          tracStatusID = tracker.statusID(imageTrackerID, false);
        }

        // Here the status is compared exactly, while the loop tested bits, so a combined status
        // such as ERRORED with COMPLETE is reported as Unknown.
        if (tracStatusID != MediaTracker.COMPLETE) {

          String statusStr = "Unknown";
          if (tracStatusID == MediaTracker.ERRORED) {
            statusStr = "Errored";
          } else if (tracStatusID == MediaTracker.LOADING) {
            statusStr = "Loading";
          } else if (tracStatusID == MediaTracker.ABORTED) {
            statusStr = "Aborted";
          }
          LOG.warn("Could not load image from url: "
            + imageURL + ". ID = " + imageTrackerID
            + ". Status code: " + statusStr);
        }

      }

    } else {
      LOG.warn("Could not load image from location: "
        + imageLocation + ". No image tracking component provided");
    }

    return image;
  }
}
