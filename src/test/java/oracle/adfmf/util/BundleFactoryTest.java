/*
 * Checks BundleFactory lookup: a plain properties bundle, and a bundle whose French variant lacks
 * FAREWELL and so falls back to the English "Goodbye". It also checks that a missing key or an
 * unknown bundle name raises MissingResourceException.
 */
package oracle.adfmf.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class BundleFactoryTest
{
  @Test
  void regularBundleComesFirstAndXliffFileIsTheFallback()
  {
    assertEquals("Hi from properties", BundleFactory.getBundle("test.bundles.PlainStrings").getString("GREETING"));

    ResourceBundle english = BundleFactory.getBundle("test.bundles.AppStrings", Locale.ENGLISH);
    assertEquals("Hello", english.getString("GREETING"));
    assertEquals("Goodbye", english.getString("FAREWELL"));
    ResourceBundle french = BundleFactory.getBundle("test.bundles.AppStrings", Locale.FRENCH);
    assertEquals("Bonjour", french.getString("GREETING"));
    assertEquals("Goodbye", french.getString("FAREWELL"));
    assertThrows(MissingResourceException.class, () -> english.getString("MISSING"));
    assertThrows(MissingResourceException.class, () -> BundleFactory.getBundle("test.bundles.Nothing"));
  }
}
