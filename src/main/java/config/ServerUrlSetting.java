package config;

/**
 * The one server-URL setting: when the system property number.server.url (e.g.
 * http://127.0.0.1:41234) is set, it takes the place of scheme://host[:port] in every server URL
 * the app builds; the path stays. Unset or empty, URLs come back unchanged.
 */
public final class ServerUrlSetting {
    public static final String PROPERTY = "number.server.url";

    private ServerUrlSetting() {
    }

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return server + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }
}
