/*
 * Keeps one AuthenticationPlatformImpl per key in a static map and creates it on first lookup. The
 * synchronized lookup means concurrent first calls for a key get the same instance. A null key is
 * accepted by the HashMap, so all null lookups share one instance.
 */
package oracle.maf.impl.authentication;

import java.util.HashMap;
import java.util.Map;

/**
 * One authentication platform per credential store key, created on first lookup.
 */
public final class AuthenticationPlatformUtility
{
    private AuthenticationPlatformUtility()
    {
    }

    public static synchronized AuthenticationPlatformImpl lookupByCredentialStoreKey(String key)
    {
        AuthenticationPlatformImpl platform = s_platforms.get(key);
        if (platform == null)
        {
            platform = new AuthenticationPlatformImpl();
            s_platforms.put(key, platform);
        }
        return platform;
    }

    private static final Map<String, AuthenticationPlatformImpl> s_platforms =
        new HashMap<String, AuthenticationPlatformImpl>();
}
