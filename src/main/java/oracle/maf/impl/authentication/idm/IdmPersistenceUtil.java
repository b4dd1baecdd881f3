package oracle.maf.impl.authentication.idm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parsers for the comma-separated values of connection properties. Items are trimmed and empty
 * items skipped; a null value gives null.
 */
public final class IdmPersistenceUtil
{
    private IdmPersistenceUtil()
    {
    }

    public static ArrayList<String> getCommaSeparatedStringAsArrayList(String value)
    {
        if (value == null)
        {
            return null;
        }
        ArrayList<String> items = new ArrayList<String>();
        for (String item : value.split(","))
        {
            item = item.trim();
            if (item.length() > 0)
            {
                items.add(item);
            }
        }
        return items;
    }

    public static List<String> getCommaSeparatedStringAsList(String value)
    {
        return getCommaSeparatedStringAsArrayList(value);
    }

    /**
     * "k1=v1,k2=v2" gives {k1=v1, k2=v2}: each item splits at its first '='; an item without one
     * is skipped.
     */
    public static HashMap<String, String> getCommaSeparatedKeyValueStringAsHashMap(String value)
    {
        List<String> items = getCommaSeparatedStringAsArrayList(value);
        if (items == null)
        {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (String item : items)
        {
            int eq = item.indexOf('=');
            if (eq > 0)
            {
                map.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
