/*
 * Asks the container to display a file by calling, by class and method name, the displayFile
 * method of a container-side handler. It passes the file path, the MIME type and the current
 * embedded feature's name. Any exception raised along the way is logged with its class name and
 * message, then rethrown wrapped in an AdfException.
 */
package oracle.adf.model.datacontrols.device;

import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class FileDisplayProxy extends BaseProxy {
    private static final String HANDLER_CLASS = "oracle.adf.model.datacontrols.device.FileDisplayHandler";
    private static final String DISPLAY_FILE_METHOD = "displayFile";
    
    public FileDisplayProxy() {
        super();
    }
    
    public void displayFile(String filePath, String mimeType) {
        try {
            
            if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
                Trace.logInfo(Utility.FrameworkLogger, FileDisplayProxy.class, "displayFile", 
                                               "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40148", new Object[]{filePath, mimeType});
            }
            
            // The feature name is sent as the third argument, after the path and the MIME type.
            String featureId = EmbeddedFeatureContext.getInstance().getName();
            Object args[] = { filePath, mimeType, featureId };
            // The result is only logged; nothing is returned to the caller.
            Object result = invokeContainerHandlerMethod(HANDLER_CLASS, DISPLAY_FILE_METHOD, args);
            
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(Utility.FrameworkLogger, Level.FINEST, FileDisplayProxy.class, "displayFile", "After invokeContainerHandlerMethod. JSON result = {0}", new Object[] { result });
            }
        } catch (Exception ex) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, FileDisplayProxy.class, "handle", 
                                               "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11149", new Object[]{ex.getClass().getName()});
                // The exception message is logged only when SEVERE logging is enabled, because
                // this call sits inside that check.
                Trace.log(Utility.FrameworkLogger, Level.FINE, FileDisplayProxy.class, "handle", 
                          ex.getLocalizedMessage());
            }
            throw new AdfException(ex);        
        }
    }
}
