package oracle.adfmf.misc;

import java.util.Date;

import javax.xml.datatype.DatatypeFactory;

/**
 * Converts ISO 8601 date-time text, e.g. "2026-12-17T10:15:30.000Z".
 */
public class ISO8601DateTimeUtil
{
  /**
   * A java.util.Date for the text; the type names the Date class asked for. Null text gives null.
   */
  public static Date coerceToDate(Class type, String text) throws Exception
  {
    if (text == null)
    {
      return null;
    }
    long time = DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim()).toGregorianCalendar().getTimeInMillis();
    return type == Date.class || type == null ? new Date(time) : (Date) type.getConstructor(long.class).newInstance(time);
  }
}
