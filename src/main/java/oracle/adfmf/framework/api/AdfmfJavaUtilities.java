package oracle.adfmf.framework.api;

import javax.el.ELContext;
import javax.el.ValueExpression;

import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;

/**
 * EL over the framework's objects, and the feature attached to the current thread.
 */
public class AdfmfJavaUtilities
{
    public static ELContext getELContext()
    {
        return EmbeddedFeatureContextManager.getInstance().getMafELContext();
    }

    public static ValueExpression getValueExpression(String expression, Class expectedType)
    {
        MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        return context.getExpressionFactory().createValueExpression(context, expression, expectedType);
    }

    /**
     * @return whether the text holds an EL expression (#{...} or ${...})
     */
    public static boolean isEvaluationExpression(String text)
    {
        return text != null && (text.contains("#{") || text.contains("${")) && text.indexOf('}') > 0;
    }

    /**
     * Evaluates the expression; it is the EL context's current expression while it evaluates.
     */
    public static Object getELValue(String expression)
    {
        MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        String previous = context.getCurrentExpression();
        context.setCurrentExpression(expression);
        try
        {
            return getValueExpression(expression, Object.class).getValue(context);
        }
        finally
        {
            context.setCurrentExpression(previous);
        }
    }

    public static void setELValue(String expression, Object value)
    {
        MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        String previous = context.getCurrentExpression();
        context.setCurrentExpression(expression);
        try
        {
            getValueExpression(expression, Object.class).setValue(context, value);
        }
        finally
        {
            context.setCurrentExpression(previous);
        }
    }

    /**
     * @return the current binding container of the attached feature
     */
    public static AmxBindingContainer getBindingContainer()
    {
        return EmbeddedFeatureContext.getInstance().getBindingContext().getCurrentBindingContainer();
    }

    /**
     * @return the id of the feature attached to this thread, or null
     */
    public static String getFeatureId()
    {
        EmbeddedFeatureContext context = EmbeddedFeatureContext.getInstance();
        return context == null ? null : context.getName();
    }

    /**
     * @return the id of the active context: the attached feature's
     */
    public static String getActiveContextId()
    {
        return getFeatureId();
    }
}
