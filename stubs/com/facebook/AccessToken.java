/* Stand-in for the Facebook SDK's AccessToken (the real SDK is not served here): token and
   granted permissions; none is current until a login result carries one. */
package com.facebook;

import java.util.Collection;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = Set.copyOf(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    // Set by LoginManager on a successful login; cleared by logOut() and FacebookSdk.reset().
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }
}
