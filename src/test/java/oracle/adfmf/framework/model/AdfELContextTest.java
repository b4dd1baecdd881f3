/*
 * Shows that variables set on an AdfELContext belong to the feature context attached to the
 * thread. Top-level names such as applicationScope resolve to the manager's own objects, and
 * unknown names give null.
 */
package oracle.adfmf.framework.model;

import static org.junit.jupiter.api.Assertions.*;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;

import org.junit.jupiter.api.Test;

class AdfELContextTest
{
    @Test
    void variablesBelongToTheAttachedFeatureAndTopLevelObjectsAreTheFallback()
    {
        EmbeddedFeatureContextManager manager = EmbeddedFeatureContextManager.getInstance();
        manager.getFeatureContext("sales").threadAttach();
        AdfELContext context = new AdfELContext();
        context.setVariable("greeting", "hi", String.class);
        assertEquals("hi", context.evaluateVariable("greeting"));
        assertSame(manager.getApplicationScope(), context.evaluateVariable("applicationScope"));
        assertNull(context.evaluateVariable("unknown"));

        // This is the same context object, but with home attached the variable set under sales is
        // no longer visible.
        manager.getFeatureContext("home").threadAttach();
        assertNull(context.evaluateVariable("greeting"));
    }
}
