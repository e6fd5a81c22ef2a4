package com.esri.core.io;

import com.esri.core.internal.net.request.RequestBase;

import java.security.KeyStore;

/**
 * <p>
 * An object to store Web Map Service authentication information.
 * </p>
 * 
 * <p>
 * Use one of the following methods to set the user's credentials in order to
 * connect to Web Map Service:
 * </p>
 * 
 * <ul>
 * <li>{@link #setUserAccount(String, String)} - To log on to a secure map
 * service using a user's account and password.</li>
 * <li>{@link #setUserToken(String, String)} - To access a secure map service
 * using a token.</li>
 * </ul>
 * 
 */
public class UserCredentials {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so one trust store is shared by all instances.
     */
    private static KeyStore trustStore = null;

    private String token = null;

    private String userName = null;

    private String password = null;

    private String tokenServiceUrl = null;

    private String referer = null;

    public UserCredentials() {

    }

    /**
     * Set the application's trust store that contains SSL certificates.
     * 
     * @param jks
     *            the keystore instance for the application to set as a trust
     *            store.
     * @throws EsriSecurityException
     *             if the key store could not be loaded.
     */
    public static void setTrustStore(KeyStore jks)
            throws EsriSecurityException {
        // Kept here so getTrustStore can return it. RequestBase receives the same instance.
        trustStore = jks;
        RequestBase.setTrustStore(jks);
    }

    /**
     * Get the application's trust store that contains SSL certificates.
     * 
     * @return java.security.KeyStore the keystore being used as a trust store.
     */
    public static KeyStore getTrustStore() {
        return trustStore;
    }

    /**
     * Set the user account to access a secure map service.
     * 
     * @param userName
     *            the user name.
     * @param password
     *            the password for the user.
     * @throws IllegalArgumentException
     *             if a token was already set.
     * @throws IllegalArgumentException
     *             if username or password equal null or empty string.
     */
    public void setUserAccount(String userName, String password) {
        // Account and token are exclusive. Once a token is set, an account cannot be added to this
        // instance, and setUserToken enforces the reverse. Calling the same setter again replaces
        // the earlier values.
        if (this.token != null) {
            throw new IllegalArgumentException("Token has already been set");
        }
        // Both values are checked before either is stored, so a rejected call leaves the object
        // unchanged.
        if (userName == null || userName.equals("") || password == null
                || password.equals("")) {
            throw new IllegalArgumentException("Username and password "
                    + "must be non-empty strings");
        }
        this.userName = userName;
        this.password = password;

    }

    /**
     * Set the token to access a secure map service.
     * 
     * @param token
     *            the token string.
     * @param referer
     *            the referer string for this token.
     * @throws IllegalArgumentException
     *             if username was already set.
     * @throws IllegalArgumentException
     *             if token or referer equal null or empty string.
     */
    public void setUserToken(String token, String referer) {
        if (this.userName != null) {
            throw new IllegalArgumentException("User account has already been "
                    + "set");
        }
        if (token == null || token.equals("") || referer == null
                || referer.equals("")) {
            throw new IllegalArgumentException("Token and referer must be "
                    + "a non-empty string");
        }
        this.token = token;
        this.referer = referer;
    }

    /**
     * Set the url of the server hosting the token service to be used to
     * generate the token. For instance: http://&lt;server name or
     * IP&gt;:&lt;port&gt;/&lt;instance
     * name&gt;/tokens/generateToken?f=json.
     * 
     * @param tokenServiceUrl
     *            the token service URL to use to generate the token.
     * @throws IllegalArgumentException
     *             if tokenServiceURL is an invalid string.
     */
    public void setTokenServiceUrl(String tokenServiceUrl) {
        // Only null and empty values are rejected; the text is not checked as a URL. It can be set
        // together with either an account or a token.
        if (tokenServiceUrl == null || tokenServiceUrl.equals("")) {
            throw new IllegalArgumentException("Token service URL is "
                    + "invalid " + tokenServiceUrl);
        }
        this.tokenServiceUrl = tokenServiceUrl;
    }

    /**
     * Get the token string for token based authentication.
     * 
     * @return token string
     */
    public String getToken() {
        // Null until setUserToken succeeds.
        return token;
    }

    /**
     * Get the referer string for token based authentication.
     * 
     * @return referer string
     */
    public String getReferer() {
        return referer;
    }

    /**
     * Get the token service URL to use to generate the token.
     * 
     * @return the token service url
     */
    public String getTokenServiceUrl() {
        return tokenServiceUrl;
    }

    /**
     * Get the user account name.
     * 
     * @return userName
     */
    public String getUserName() {
        // Null until setUserAccount succeeds.
        return userName;
    }

    /**
     * Get the password for the user account.
     * 
     * @return the password for the user account
     */
    public String getPassword() {
        return password;
    }

}
