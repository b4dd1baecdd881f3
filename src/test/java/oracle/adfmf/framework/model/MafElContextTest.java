/*
 * Drives EL evaluation through the static AdfmfJavaUtilities helpers with the home feature
 * attached to the test thread. One test covers scope writes and reads, list indexing, the feature
 * object and resource bundles. It also checks which scope an unqualified name is found in and the
 * change event that lookup raises. The other test covers scopes that refuse writes, and which
 * missing properties give null and which throw PropertyNotFoundException with a logged warning.
 */
package oracle.adfmf.framework.model;

import static oracle.adfmf.framework.api.AdfmfJavaUtilities.getELContext;
import static oracle.adfmf.framework.api.AdfmfJavaUtilities.getELValue;
import static oracle.adfmf.framework.api.AdfmfJavaUtilities.getValueExpression;
import static oracle.adfmf.framework.api.AdfmfJavaUtilities.setELValue;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.util.Utility;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MafElContextTest
{
    private final EmbeddedFeatureContextManager _manager = EmbeddedFeatureContextManager.getInstance();
    private final EmbeddedFeatureContext _home = _manager.getFeatureContext("home");

    @BeforeEach
    void attach()
    {
        // EL resolution depends on the feature attached to the calling thread, so each test
        // attaches home first.
        _home.threadAttach();
    }

    @Test
    void scopesManagedBeansAndBundlesResolveForTheAttachedFeature()
    {
        setELValue("#{applicationScope.x}", 7);
        assertEquals(7, getELValue("#{applicationScope.x}"));
        setELValue("#{applicationScope.list}", Arrays.asList("a", "b"));
        // List values are indexed by position, so [1] is the second element, "b".
        assertEquals("b", getELValue("#{applicationScope.list[1]}"));
        assertEquals("Home", getELValue("#{feature.name}"));
        assertEquals("Hello", getELValue("#{adfBundle['test.bundles.AppStrings'].GREETING}"));

        _manager.getApplicationScope().put("cart", new Bean("app"));
        _home.peekPageFlowScope().put("cart", new Bean("flow"));
        _home.getViewScope().put("cart", new Bean("view"));
        // Drains events left by earlier steps so the next drain holds only those caused by the
        // #{cart.name} read.
        _home.getDataChangeManager().drainEvents();
        // cart is set in the application, page-flow and view scopes, and the view-scope entry
        // wins.
        assertEquals("view", getELValue("#{cart.name}"));
        List<Object> events = _home.getDataChangeManager().drainEvents();
        assertEquals(1, events.size());
        PropertyChangeEvent event = (PropertyChangeEvent)events.get(0);
        assertEquals("cart", event.getPropertyName());
        // The event's new value is a map whose ".weakref" entry names the scope and key the name
        // was found under.
        assertEquals("viewScope.cart", ((Map)event.getNewValue()).get(".weakref"));
        _home.getViewScope().remove("cart");
        // With the view entry gone, the page-flow entry is found before the application one.
        assertEquals("flow", getELValue("#{cart.name}"));
    }

    @Test
    void readOnlyScopesRefuseWritesAndMissingPropertiesFollowTheirBase()
    {
        assertThrows(PropertyNotWritableException.class, () -> setELValue("#{deviceScope.model}", "x"));
        assertThrows(PropertyNotWritableException.class, () -> setELValue("#{preferenceScope.theme}", "dark"));
        // The refused write leaves no theme entry behind, and the expression itself reports
        // read-only.
        assertFalse(PreferenceScope.getInstance().containsKey("theme"));
        assertTrue(getValueExpression("#{preferenceScope.theme}", Object.class).isReadOnly(getELContext()));

        _manager.getApplicationScope().put("map", new HashMap<String, Object>());
        _manager.getApplicationScope().put("bean", new Bean("b"));
        List<String> warnings = new ArrayList<String>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                warnings.add(record.getMessage());
            }
            public void flush() { }
            public void close() { }
        };
        Utility.FrameworkLogger.addHandler(handler);
        try
        {
            // A missing key on a map and a never-set scope entry both give null and log nothing.
            assertNull(getELValue("#{applicationScope.map.nope}"));
            assertNull(getELValue("#{applicationScope.neverSet}"));
            assertTrue(warnings.isEmpty());
            // A missing bean property or device property throws and logs one warning each, in this
            // order. Each warning carries code ADF-MF-40060 and the expression's path.
            assertThrows(PropertyNotFoundException.class, () -> getELValue("#{applicationScope.bean.nope}"));
            assertThrows(PropertyNotFoundException.class, () -> getELValue("#{deviceScope.nope}"));
        }
        finally
        {
            Utility.FrameworkLogger.removeHandler(handler);
        }
        assertEquals(2, warnings.size());
        assertTrue(warnings.get(0).startsWith("ADF-MF-40060"));
        assertTrue(warnings.get(0).contains("applicationScope.bean.nope"), warnings.get(0));
        assertTrue(warnings.get(1).contains("deviceScope.nope"), warnings.get(1));
    }

    public static class Bean
    {
        private final String _name;

        Bean(String name)
        {
            _name = name;
        }

        public String getName()
        {
            return _name;
        }
    }
}
