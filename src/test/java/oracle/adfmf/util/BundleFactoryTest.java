package oracle.adfmf.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.adfmf.framework.exception.AdfException;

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
    assertEquals("Bonjour", BundleFactory.getBundle("test.bundles.AppStrings", Locale.FRENCH).getString("GREETING"));
    assertThrows(MissingResourceException.class, () -> english.getString("MISSING"));
    assertThrows(MissingResourceException.class, () -> BundleFactory.getBundle("test.bundles.Nothing"));
  }

  @Test
  void exceptionsCarryTheFormattedBundleMessage()
  {
    AdfException e = new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[] { "Camera" });
    assertTrue(e.getMessage().startsWith("ADF-MF-11164"));
    assertTrue(e.getMessage().contains("Camera plug-in"));
    assertTrue(new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "", new Object[] { "x" }).getMessage().contains("x"));
  }
}
