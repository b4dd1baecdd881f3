package oracle.adf.model.datacontrols.device;

import oracle.adfmf.framework.Scope;

/**
 * The application's preferences; a preference never set reads as null.
 */
public class PreferenceScope extends Scope
{
    private static final PreferenceScope _instance = new PreferenceScope();

    private PreferenceScope()
    {
        super("preferenceScope", true);
    }

    public static PreferenceScope getInstance()
    {
        return _instance;
    }
}
