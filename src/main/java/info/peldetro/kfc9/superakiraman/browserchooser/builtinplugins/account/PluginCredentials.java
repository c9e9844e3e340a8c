/*
 * Holds an immutable username and password pair that the verify tasks pass to the account check
 * and the config activities save.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account;

public final class PluginCredentials {
    private final String username;
    private final String password;

    public PluginCredentials(String username, String password){
        this.username = username;
        this.password = password;
    }

    public String getUsername(){
        return this.username;
    }

    public String getPassword(){
        return this.password;
    }
}
