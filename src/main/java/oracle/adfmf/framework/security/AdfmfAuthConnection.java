/*
 * Reads authentication settings for one connection, named by an id fixed at construction, and
 * hands them out as typed values. Each public getter names a property key and passes it to a
 * private helper, and every helper goes through _get. _get fetches the Connection from
 * ConnectionCache on every call, so this object holds no values and later changes in the cache are
 * seen. When the cache has no connection, _get logs and returns null. Each helper then turns that
 * null into its own fallback: a default string, false, or whatever the list and map converters
 * return.
 */
package oracle.adfmf.framework.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.idm.IdmPersistenceUtil;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.connection.ConnectionCache;

public class AdfmfAuthConnection
{
    
    /**
     * The id is not checked here; whether it resolves is only found out when a getter runs,
     * because the lookup happens on each call.
     */
    public AdfmfAuthConnection(String connectionId)
    {
        super();
        this._connectionId = connectionId;
    }

    public String getAccessControl()
    {
        return _get("AccessControl");
    }

    public String getAppId()
    {
        return _get("ApplicationName");
    }

    public String getAuthServerType()
    {
        return _get("AuthServerType");
    }

    public String getBrowserMode()
    {
        return _get("BrowserMode");
    }

    public String getConfigurationURLParam()
    {
        return _get("ConfigurationURLParam");
    }

    public String getConnectivityMode()
    {
        return _get("ConnectivityMode");
    }

    /**
     * The cookie names are read from the "RequiredTokens" property and converted by the
     * comma-separated-list helper.
     */
    public ArrayList<String>getCookieNames()
    {
        return _getArrayList("RequiredTokens");
    }

    public String getCredentialStoreKey()
    {
        return _get("AuthKey");
    }

    public String getCustomKBAPagePath()
    {
        return _get("CustomKnowledgeBasedAuthenticationPagePath");
    }

    public String getCustomLoginPagePath()
    {
        return _get("CustomLoginPagePath");
    }

    /**
     * When the property is absent, or no connection is cached, the string "600" is returned
     * instead of null; "28800" plays the same role for the session timeout.
     */
    public String getIdleTimeout()
    {
        return _get("IdleTimeOutValue", "600");
    }

    public String getLoginFailureUrl()
    {
        return _get("LoginFailureURL");
    }

    /** Note: {@link #getLoginFailureUrl} is preferred over this */
    @Deprecated
    public String getLoginFailuerUrl()
    {
        // Both spellings read the same "LoginFailureURL" key, so they always agree.
        return getLoginFailureUrl();
    }

    public String getLoginSuccessUrl()
    {
        return _get("LoginSuccessURL");
    }

    public String getLoginURL()
    {
        return _get("LoginURL");
    }

    public String getLogoutURL()
    {
        return _get("LogoutURL");
    }

    public String getStsEndpoint()
    {
        return _get("StsEndpoint");
    }
    public String getStsModule()
    {
        return _get("StsModule");
    }

    public String getStsAppliesTo()
    {
        return _get("StsAppliesTo");
    }

    /**
     * Despite the getter's name, the value is read from "MaxLoginAttempts" and returned as an
     * unparsed string.
     */
    public String getMaxFailuresBeforeCredentialClear()
    {
        return _get("MaxLoginAttempts");
    }

    public String getName()
    {
        return _get("name");
    }

    public String getOammsLocationUpdateEnabled()
    {
        return _get("LocationUpdateEnabled");
    }

    public String getOammsServiceDomain()
    {
        return _get("OAMMSServiceDomain");
    }

    public String getOammsUrl()
    {
        return _get("OAMMSURL");
    }

    public String getOauthAuthorizationEndpoint()
    {
        return _get("OAuthAuthorizationEndpoint");
    }

    public String getOauthAuthorizationGrant()
    {
        return _get("OAuthAuthorizationGrantType");
    }

    public String getOauthClientId()
    {
        return _get("OAuthClientID");
    }

    public String getOauthClientSecret()
    {
        return _get("OAuthClientSecret");
    }

    public String getOauthRedirectEndpoint()
    {
        return _get("OAuthRedirectEndpoint");
    }

    public ArrayList<String> getOauthScope()
    {
        return _getArrayList("OAuthScope");
    }

    public String getOauthTokenEndpoint()
    {
        return _get("OAuthTokenEndpoint");
    }

    public String getPrivilegesFilter()
    {
        return _get("PrivilegeFilter");
    }

    /**
     * Reads the same "PrivilegeFilter" key as getPrivilegesFilter but returns it split into a
     * read-only list, so callers that add or remove entries get UnsupportedOperationException.
     */
    public List<String> getPrivilegesFilterList()
    {
        return _getList("PrivilegeFilter");
    }

    public String getRealm()
    {
        return _get("Realm");
    }

    public String getRolesFilter()
    {
        return _get("RoleFilter");
    }

    public List<String> getRolesFilterList()
    {
        return _getList("RoleFilter");
    }

    public String getSessionTimeout()
    {
        return _get("SessionTimeOutValue", "28800");
    }

    public boolean injectBasicAuthHeader()
    {
        return _getBool("InjectBasicAuthHeader");
    }

    public boolean isAcsCalledAutomatically()
    {
        return _getBool("IsAcsCalledAutomatically");
    }

    public boolean isCookieInjectionRequested()
    {
        return _getBool("InjectCookiesToRestHttpHeader");
    }

    public boolean isEnableRememberPassword()
    {
        return _getBool("RememberCredentialsAllowed");
    }

    public boolean isEnableRememberUsername()
    {
        return _getBool("RememberUsernameAllowed");
    }

    public boolean isEnableStayLoggedIn()
    {
        return _getBool("AutoLoginAllowed");
    }

    /**
     * Multi-tenancy is reported from the "CollectIdentityDomain" flag, not from a key of the same
     * name.
     */
    public boolean isMultiTenantAware()
    {
        return _getBool("CollectIdentityDomain");
    }

    public boolean isRememberPasswordDefault()
    {
        return _getBool("RememberCredentialDefault");
    }

    public boolean isRememberUsernameDefault()
    {
        return _getBool("RememberUsernameDefault");
    }

    public boolean isStayLoggedInDefault()
    {
        return _getBool("AutoLoginDefault");
    }

    public String getEmbeddedBrowser()
    {
        return _get("EmbeddedBrowser");
    }

    public HashMap<String, String> getCustomAuthHeaders()
    {
        return _getHashMap("CustomAuthHeaders");
    }

    public HashMap<String, String> getCustomHeadersForMobileAgent()
    {
        return _getHashMap("CustomHeadersForMobileAgent");
    }

    public String getMultiTenantScheme()
    {
        return _get("MultiTenantScheme");
    }

    public String getMultiTenantHeaderName()
    {
        return _get("IdentityDomainHeaderName");
    }

    /**
     * @return map of the connection's current property values
     */
    public HashMap<String, String> mapFromDef()
    {
        // Unlike the getters, this returns the whole property map in one call; the cast requires
        // the connection's properties to be held in a HashMap.
        return (HashMap<String, String>) _getConnection().getConnectionProperties();
    }
    
    private Connection _getConnection()
    {
        return ConnectionCache.get(_connectionId);
    }
    
    private String _get(String name)
    {
        Connection con = _getConnection();
        if (con == null)
        {
            // The level check skips building the argument array when FINE logging is off.
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "_get",
                    "Connection is null for {0}, returning null for key {1}", new Object[] { _connectionId, name });
            }
            return null;
        }
        else
        {
            return con.getProperty(name);
        }
    }
    
    private String _get(String name, String defaultValue)
    {
        String value = _get(name);
        // Only null triggers the default; any present value is passed back unchanged, even one
        // that does not parse as a number.
        return value == null ? defaultValue : value;
    }

    private boolean _getBool(String name)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; a missing key, a missing
        // connection or any other text gives false.
        return Boolean.valueOf(_get(name));
    }
    
    private ArrayList<String> _getArrayList(String name)
    {
        return IdmPersistenceUtil.getCommaSeparatedStringAsArrayList(_get(name));
    }

    private List<String> _getList(String name)
    {
        List<String> rv = IdmPersistenceUtil.getCommaSeparatedStringAsList(_get(name));
        // A null result from the converter is passed through as null; only a real list is wrapped
        // read-only.
        if (rv != null)
            rv = Collections.unmodifiableList(rv);
        return rv;
    }
    
    private HashMap<String, String> _getHashMap(String name)
    {
        return IdmPersistenceUtil.getCommaSeparatedKeyValueStringAsHashMap(_get(name));
    }
    
    /**
     * Set once in the constructor and used as the cache key on every lookup.
     */
    private final String _connectionId;

}
