/*
 * Checks that AdfmfAuthConnection reads a named connection's settings from the
 * META-INF/application.xml found through the thread's context class loader. It covers a fully set
 * entry, a second entry with a different idle timeout and an unknown connection. It also checks a
 * descriptor swapped in by changing the loader after the object was built.
 */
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
        assertEquals("300", c.getIdleTimeout());
        assertTrue(c.isEnableStayLoggedIn());
        List<String> roles = c.getRolesFilterList();
        assertEquals(Arrays.asList("manager", "employee"), roles);
        // The role list handed out is unmodifiable.
        assertThrows(UnsupportedOperationException.class, () -> roles.add("guest"));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Tenant", "acme");
        headers.put("X-App", "demo");
        assertEquals(headers, c.getCustomAuthHeaders());
    }

    @Test
    void absentPropertiesAndUnknownConnectionsFallBack()
    {
        // AcsPlainConn reports 600 rather than AcsAuthConn's 300, and a name absent from the
        // descriptor gives a null credential store key.
        assertEquals("600", new AdfmfAuthConnection("AcsPlainConn").getIdleTimeout());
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
        // With a null parent only the bootstrap loader lies behind this one, so it finds the
        // temporary descriptor and not the test classpath's.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null))
        {
            thread.setContextClassLoader(loader);
            // The connection was built before the switch yet reports 42, so it reads the
            // descriptor on each call. The new entry has no credential store key, hence the null.
            assertEquals("42", c.getIdleTimeout());
            assertNull(c.getCredentialStoreKey());
        }
        finally
        {
            // Restored in finally so later code sees the normal descriptor, as the 300 below
            // confirms.
            thread.setContextClassLoader(saved);
        }
        assertEquals("300", c.getIdleTimeout());
    }
}
