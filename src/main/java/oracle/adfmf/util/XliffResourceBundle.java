package oracle.adfmf.util;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A bundle read from an XLIFF file, <baseName>.xlf on the class path: each trans-unit's id is a key and
 * its target (or else its source) the text. The most specific of base_ll_CC.xlf, base_ll.xlf and base.xlf
 * found is returned, each found file having the next less specific one found as its parent.
 */
public class XliffResourceBundle extends ResourceBundle
{
  private final Map<String, String> _texts;

  private XliffResourceBundle(Map<String, String> texts)
  {
    _texts = texts;
  }

  public static ResourceBundle getXliffResourceBundle(String baseName, Locale locale, ClassLoader loader)
  {
    String path = baseName.replace('.', '/');
    String[] candidates = {
      path, path + "_" + locale.getLanguage(), path + "_" + locale.getLanguage() + "_" + locale.getCountry() };
    XliffResourceBundle bundle = null;
    for (String candidate : candidates)
    {
      InputStream in = loader.getResourceAsStream(candidate + ".xlf");
      if (in != null)
      {
        try
        {
          Map<String, String> texts = new HashMap<String, String>();
          for (XmlAnyDefinition unit : XmlAnyDefinition.parse(in).getDescendants("trans-unit"))
          {
            XmlAnyDefinition text = unit.getChildDefinition("target");
            if (text == null)
            {
              text = unit.getChildDefinition("source");
            }
            texts.put(unit.getAttributeValue("id"), text == null ? "" : text.getText());
          }
          XliffResourceBundle child = new XliffResourceBundle(texts);
          child.setParent(bundle);
          bundle = child;
        }
        catch (Exception e)
        {
          throw new MissingResourceException("Cannot read " + candidate + ".xlf: " + e, baseName, "");
        }
        finally
        {
          Utility.closeSilently(in);
        }
      }
    }
    if (bundle != null)
    {
      return bundle;
    }
    throw new MissingResourceException("No bundle or XLIFF file for " + baseName, baseName, "");
  }

  @Override
  protected Object handleGetObject(String key)
  {
    return _texts.get(key);
  }

  @Override
  public Enumeration<String> getKeys()
  {
    return Collections.enumeration(_texts.keySet());
  }
}
