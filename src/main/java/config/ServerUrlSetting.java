package config;

/**
 * The one server-URL setting: when the system property number.server.url (e.g.
 * http://127.0.0.1:41234) is set, it takes the place of scheme://host[:port] in every server URL
 * the app builds; path and query stay. Unset or empty, URLs come back unchanged.
 */
public final class ServerUrlSetting {
    public static final String PROPERTY = "number.server.url";

    private ServerUrlSetting() {
    }

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && url.charAt(hostEnd) != '/' && url.charAt(hostEnd) != '?') {
            hostEnd++;
        }
        return server + url.substring(hostEnd);
    }
}
