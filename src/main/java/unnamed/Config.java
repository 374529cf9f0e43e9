package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Settings read from the JAD (or manifest) attributes of the running MIDlet, each with a default
 * for when the attribute is absent.
 */
public final class Config {
    private static MIDlet midlet;

    public static void init(MIDlet m) {
        midlet = m;
    }

    private static String get(String key, String fallback) {
        String value = midlet.getAppProperty(key);
        return (value == null) ? fallback : value;
    }

    // prefix of the record store name, at most 25 characters
    public static String getPrefix() {
        return get("Store-Prefix", "");
    }

    // base URL of the ad server, ending in "/"
    public static String getServerUrl() {
        return get("Server-URL", "http://localhost:8080/");
    }

    public static String getGameId() {
        return get("Game-Id", "0");
    }

    public static String getFirstLabel() {
        return get("MIDlet-Name", "");
    }

    public static String getSecondLabel() {
        return get("MIDlet-Version", "");
    }
}
