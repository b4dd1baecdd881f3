package oracle.maf.impl.authentication;

/**
 * The authentication platform of one credential store key. Sign-in is not rebuilt: there is no
 * credential handler and the platform does not manage credentials.
 */
public class AuthenticationPlatformImpl
{
    AuthenticationPlatformImpl()
    {
    }

    /** @return null: no sign-in, so no credential handler */
    public Object getCredentialHandler()
    {
        return null;
    }

    public boolean getManagesCredentials()
    {
        return false;
    }
}
