package oracle.adfmf.framework.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdfmfAuthConnectionTest
{
    @Test
    void readsConnectionFromDescriptor()
    {
        AdfmfAuthConnection c = new AdfmfAuthConnection("AcsAuthConn");
        assertEquals("AcsAuthConn", c.getName());
        assertEquals("acsKey", c.getCredentialStoreKey());
        assertEquals("300", c.getIdleTimeout());
        assertEquals("3600", c.getSessionTimeout());
        assertTrue(c.isEnableStayLoggedIn());
        assertFalse(c.isMultiTenantAware());
        assertEquals(Arrays.asList("JSESSIONID", "SSOCookie"), c.getCookieNames());
        List<String> roles = c.getRolesFilterList();
        assertEquals(Arrays.asList("manager", "employee"), roles);
        assertThrows(UnsupportedOperationException.class, () -> roles.add("guest"));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Tenant", "acme");
        headers.put("X-App", "demo");
        assertEquals(headers, c.getCustomAuthHeaders());
        HashMap<String, String> all = c.mapFromDef();
        assertEquals("AcsAuthConn", all.get("name"));
        assertEquals("acsKey", all.get("AuthKey"));
    }

    @Test
    void absentPropertiesAndUnknownConnectionsFallBack()
    {
        for (String id : new String[] { "AcsPlainConn", "NoSuchConn" })
        {
            AdfmfAuthConnection c = new AdfmfAuthConnection(id);
            assertEquals("600", c.getIdleTimeout(), id);
            assertEquals("28800", c.getSessionTimeout(), id);
            assertFalse(c.isEnableStayLoggedIn(), id);
            assertNull(c.getCookieNames(), id);
            assertNull(c.getRolesFilterList(), id);
            assertNull(c.getCustomAuthHeaders(), id);
        }
        assertNull(new AdfmfAuthConnection("NoSuchConn").getCredentialStoreKey());
    }

    @Test
    void followsTheDescriptorOfTheCurrentLoader(@TempDir Path dir) throws Exception
    {
        Files.createDirectories(dir.resolve("META-INF"));
        Files.write(dir.resolve("META-INF/application.xml"),
                    "<application><connection name=\"AcsAuthConn\" IdleTimeOutValue=\"42\"/></application>".getBytes("UTF-8"));
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        AdfmfAuthConnection c = new AdfmfAuthConnection("AcsAuthConn");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null))
        {
            thread.setContextClassLoader(loader);
            assertEquals("42", c.getIdleTimeout());
            assertNull(c.getCredentialStoreKey());
        }
        finally
        {
            thread.setContextClassLoader(saved);
        }
        assertEquals("300", c.getIdleTimeout());
    }
}
