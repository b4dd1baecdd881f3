package oracle.adfmf.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Use this BundleFactory when creating message bundles; it falls back to XLIFF bundles when no regular bundle is found.
 */
public class BundleFactory {
    /**
     * Constructor for a bundle factory.
     *
     */
    public BundleFactory() {
        super();
    }


    /**
     * getBundle(String baseName) passes through 
     * to getBundle(String baseName, ClassLoader loader).  It will be loaded from the current thread's context class loader.
     * @param baseName
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String baseName) {
        return (getBundle(baseName,  Thread.currentThread().getContextClassLoader()));            
    }


    /**
     * getBundle(String baseName, ClassLoader loader) passes through 
     * to getBundle(String baseName, Locale, ClassLoader loader)
     * @param baseName
     * @param loader
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String baseName, ClassLoader loader) {
        return (getBundle(baseName,  Locale.getDefault(), loader));            
    }

    
    /**
     * getBundle(String baseName, Locale) passes through to getBundle(String baseName, Locale, ClassLoader loader)
     * It will be loaded from the current thread's context class loader.
     * @param baseName
     * @param locale
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return (getBundle(baseName, locale, Thread.currentThread().getContextClassLoader()));
    }
    
    /**
     * getBundle(String baseName, Locale, ClassLoader loader) looks up the baseName using the Locale and the ClassLoader
     * that are passed into it.  If it is not found, look it up using an XliffResourceBundle.
     * @param baseName
     * @param locale
     * @param loader
     * @return ResourceBundle
     */
    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        
        ResourceBundle bundle = null;
        
        try {
            bundle = ResourceBundle.getBundle(baseName, locale, loader);
        } catch (MissingResourceException mre1) {
            bundle = XliffResourceBundle.getXliffResourceBundle(baseName, locale, loader);
        }
        
        return bundle;
    }


}
