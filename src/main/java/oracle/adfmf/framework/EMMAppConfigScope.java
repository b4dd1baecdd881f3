package oracle.adfmf.framework;

/**
 * The app configuration pushed by a device management server; a missing key reads as null.
 */
public class EMMAppConfigScope extends Scope
{
    private static final EMMAppConfigScope _instance = new EMMAppConfigScope();

    private EMMAppConfigScope()
    {
        super("emmAppConfig", true);
    }

    public static EMMAppConfigScope getInstance()
    {
        return _instance;
    }
}
