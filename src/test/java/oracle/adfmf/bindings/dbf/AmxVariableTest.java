/*
 * Checks how AmxVariable turns an EL expression into a typed value. Each test puts the string "5"
 * into the application scope and builds a variable over #{applicationScope.count}. The second test
 * also captures the framework logger's records while the variable is built and read.
 */
package oracle.adfmf.bindings.dbf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.util.Utility;

import org.junit.jupiter.api.Test;

class AmxVariableTest
{
    @Test
    void typedVariableCoercesItsExpressionValueUntilEmptied()
    {
        EmbeddedFeatureContextManager.getInstance().getApplicationScope().put("count", "5");
        // The type name "java.lang.Integer" makes the string "5" from the scope come back as
        // Integer 5.
        AmxVariable variable = new AmxVariable("count", "java.lang.Integer", "#{applicationScope.count}");
        assertEquals(Integer.valueOf(5), variable.getValue());
        // Once null is set, reads give null even though applicationScope.count still holds "5".
        variable.setValue(null);
        assertNull(variable.getValue());
    }

    @Test
    void unknownTypeFallsBackToObjectAndIsLogged()
    {
        EmbeddedFeatureContextManager.getInstance().getApplicationScope().put("count", "5");
        List<String> messages = new ArrayList<String>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                messages.add(record.getMessage());
            }
            public void flush() { }
            public void close() { }
        };
        // The handler goes on the framework logger, which other code also uses, so it is removed
        // in finally to stop it collecting records after this test.
        Utility.FrameworkLogger.addHandler(handler);
        try
        {
            AmxVariable variable = new AmxVariable("v", "no.such.Type", "#{applicationScope.count}");
            assertEquals(Object.class, variable.getType());
            // With the Object fallback the scope's value is not coerced and stays the string "5".
            assertEquals("5", variable.getValue());
        }
        finally
        {
            Utility.FrameworkLogger.removeHandler(handler);
        }
        // Exactly one record is expected, carrying code ADF-MF-11077 and the bad type name; the
        // message is passed as failure text so a mismatch shows it.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("ADF-MF-11077") && messages.get(0).contains("no.such.Type"), messages.get(0));
    }
}
