/** The phone's platform, locale and IMEI, as its system properties give them. */
final class DeviceInfo {

    String getPlatform() {
        String p = System.getProperty("microedition.platform");
        return p == null ? "" : p;
    }

    String getLocale() {
        // Null when the property is not defined; unlike the platform, there is no empty default.
        return System.getProperty("microedition.locale");
    }

    /** Null where the phone does not tell. */
    String getImei() {
        return System.getProperty("com.nokia.mid.imei");
    }
}
