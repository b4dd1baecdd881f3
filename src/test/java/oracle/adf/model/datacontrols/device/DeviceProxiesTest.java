/*
 * Checks the device proxies: geolocation reads and watches, camera pictures as file URIs or Base64
 * data, refusal when the descriptor lists no plugin, and file display. The two geolocation tests
 * carry @Order 1 and 2 so they run in that sequence. The plugin test swaps the thread's context
 * class loader for one that sees only a temporary descriptor, and restores it in finally.
 */
package oracle.adf.model.datacontrols.device;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceProxiesTest
{
  @TempDir
  Path _dir;

  @Test
  @Order(1)
  void currentPositionComesFromTheHostAndIsCachedForItsMaximumAge() throws Exception
  {
    GeolocationProxy proxy = new GeolocationProxy();
    // Before any position exists, a call whose second argument is 0 returns null.
    assertNull(proxy.getCurrentPosition(60000, 0, false));
    Location first = proxy.getCurrentPosition(0, 5000, true);
    assertEquals(37.53, first.getLatitude());
    assertEquals(-122.26, first.getLongitude());
    // The timestamp is recent, within 5000 ms of now.
    assertTrue(System.currentTimeMillis() - first.getTimestamp() < 5000);
    // A repeat call with a first argument of 60000 returns the very same cached object.
    assertSame(first, proxy.getCurrentPosition(60000, 5000, true));
    Thread.sleep(1100);
    // After 1100 ms a new object comes back, despite that first argument of 60000.
    assertNotSame(first, proxy.getCurrentPosition(60000, 5000, true));
  }

  @Test
  @Order(2)
  void watchDeliversPositionsUntilCleared() throws Exception
  {
    GeolocationProxy proxy = new GeolocationProxy();
    BlockingQueue<Location> updates = new LinkedBlockingQueue<Location>();
    String id = proxy.watchPosition(60000, 5000, false, "w1", updates::add);
    assertFalse(id.contains("\""));
    // Waits up to 5 s for the first position pushed by the watch.
    Location update = updates.poll(5, TimeUnit.SECONDS);
    assertEquals("w1", update.getWatchId());
    assertEquals(37.53, update.getLatitude());
    // The watch thread may cache newer positions at any time: compare what they all carry.
    Location cached = proxy.getCachedPosition();
    assertEquals(update.getWatchId(), cached.getWatchId());
    assertEquals(update.getLatitude(), cached.getLatitude());
    // Starting a second watch under an id that is still in use is refused with the expected key.
    assertMessage("ADF-MF-11156", () -> proxy.watchPosition(60000, 5000, false, "w1", updates::add));

    proxy.clearWatch("w1");
    updates.clear();
    // updates.clear drops any position that landed before the watch stopped; after that, none
    // arrives within 600 ms.
    assertNull(updates.poll(600, TimeUnit.MILLISECONDS));
    // Reusing the id after clearing is allowed and yields a different watch id.
    assertNotEquals(id, proxy.watchPosition(60000, 5000, false, "w1", updates::add));
    proxy.clearWatch("w1");
  }

  @Test
  void pictureComesAsAFileUriOrBase64DataOfTheAskedSize() throws Exception
  {
    CameraProxy camera = new CameraProxy();
    // With quality 50, PNG encoding and a 32 by 24 target, the result is a file URI whose image
    // has exactly that size.
    String uri = camera.getPicture(50, CameraProxy.DESTINATIONTYPE_FILE_URI, CameraProxy.SOURCETYPE_CAMERA, false,
                                   CameraProxy.ENCODINGTYPE_PNG, 32, 24);
    File file = new File(new URI(uri));
    BufferedImage image = ImageIO.read(file);
    assertEquals(32, image.getWidth());
    assertEquals(24, image.getHeight());
    file.delete();

    String data = camera.getPicture(50, CameraProxy.DESTINATIONTYPE_DATA_URL, CameraProxy.SOURCETYPE_CAMERA, false,
                                    CameraProxy.ENCODINGTYPE_JPEG, 16, 8);
    // The data URL form is plain Base64, decoded here with no prefix stripped.
    image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
    assertEquals(16, image.getWidth());
    assertEquals(8, image.getHeight());
  }

  @Test
  void devicePluginsMissingFromTheDescriptorAreRefused() throws Exception
  {
    Files.createDirectories(_dir.resolve("META-INF"));
    Files.write(_dir.resolve("META-INF/application.xml"), "<application><plugins/></application>".getBytes("UTF-8"));
    Thread thread = Thread.currentThread();
    ClassLoader saved = thread.getContextClassLoader();
    // A null parent means only the temporary directory is searched, so its descriptor with an
    // empty plugins element is the one read.
    thread.setContextClassLoader(new URLClassLoader(new URL[] { _dir.toUri().toURL() }, null));
    try
    {
      // Camera and geolocation are both refused with the same key.
      assertMessage("ADF-MF-11164", () -> new CameraProxy().getPicture(50, CameraProxy.DESTINATIONTYPE_FILE_URI, CameraProxy.SOURCETYPE_CAMERA, false, CameraProxy.ENCODINGTYPE_JPEG, 10, 10));
      assertMessage("ADF-MF-11164", () -> new GeolocationProxy().watchPosition(1000, 1000, false, "w2", null));
    }
    finally
    {
      thread.setContextClassLoader(saved);
    }
  }

  @Test
  void fileDisplayNeedsAnExistingFile() throws Exception
  {
    EmbeddedFeatureContextManager.getInstance().getFeatureContext("home").threadAttach();
    Path file = Files.write(_dir.resolve("report.pdf"), new byte[] { 1 });
    new FileDisplayProxy().displayFile(file.toString(), "application/pdf");
    // The handler recorded the path, the MIME type and the attached feature id home.
    assertArrayEquals(new String[] { file.toString(), "application/pdf", "home" }, FileDisplayHandler.getDisplayed());
    assertThrows(AdfException.class, () -> new FileDisplayProxy().displayFile(_dir.resolve("none.pdf").toString(), "application/pdf"));
  }

  /**
   * Passes only when call throws AdfException and its message begins with key.
   */
  private static void assertMessage(String key, Executable call)
  {
    assertTrue(assertThrows(AdfException.class, call).getMessage().startsWith(key));
  }
}
