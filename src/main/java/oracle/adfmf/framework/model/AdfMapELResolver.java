package oracle.adfmf.framework.model;

import java.util.Map;

import javax.el.ELContext;
import javax.el.MapELResolver;
import javax.el.PropertyNotFoundException;

import oracle.adfmf.framework.Scope;

/**
 * A MapELResolver that throws PropertyNotFoundException for a missing key (the composite resolver
 * turns it into null where missing keys are allowed), and that applies MafElResolver's read-only
 * rule to scopes before writing, as it claims them ahead of MafElResolver.
 */
public class AdfMapELResolver extends MapELResolver
{
    private final MafElResolver _readOnlyRule = new MafElResolver();

    public AdfMapELResolver(boolean readOnly)
    {
        super(readOnly);
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object value = super.getValue(context, base, property);
        if (value == null && base instanceof Map && !((Map)base).containsKey(property))
        {
            throw new PropertyNotFoundException("No key '" + property + "' in " + base.getClass().getName());
        }
        return value;
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        if (base instanceof Scope && _readOnlyRule.isReadOnly(context, base, property))
        {
            return true;
        }
        return super.isReadOnly(context, base, property);
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (base instanceof Scope)
        {
            // throws PropertyNotWritableException for a read-only scope
            _readOnlyRule.setValue(context, base, property, value);
        }
        super.setValue(context, base, property, value);
    }
}
