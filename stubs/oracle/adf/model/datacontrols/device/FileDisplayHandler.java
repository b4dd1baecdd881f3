/*
 * Stands in for the app's native container's file viewer, which shows a file for a feature. A
 * device's work: a plain stand-in, no more; it only checks the file and remembers what it shows.
 */
package oracle.adf.model.datacontrols.device;

import java.io.File;
import java.io.FileNotFoundException;

public class FileDisplayHandler {
  private static String[] _displayed;

  public static String displayFile(String filePath, String mimeType, String featureId) throws FileNotFoundException {
    if (filePath == null || !new File(filePath).isFile()) {
      throw new FileNotFoundException(filePath);
    }
    _displayed = new String[] { filePath, mimeType, featureId };
    return "true";
  }

  /** { path, MIME type, feature id } of the file shown last. */
  public static String[] getDisplayed() {
    return _displayed;
  }
}
