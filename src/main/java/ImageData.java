import java.util.Hashtable;
import java.util.Vector;

/**
 * The text tables: the names, labels and descriptions the shop shows, the briefing of a new
 * campaign, and the countries of the registration with their SMS numbers and prices.
 */
public final class ImageData {

    /** The briefing shown before a new campaign. */
    public static String introText = "";
    public LicenseCheck licenseCheck;
    private static Vector rows = new Vector();
    private String[] names = new String[0];
    private String[] labels = new String[0];
    private String[] texts = new String[0];

    /** Reads the countries; the names, labels and texts come with setLocale. */
    public ImageData(Engine engine) {
        // Fills the country lists before any locale is set.
        refresh();
    }

    public void setLocale(String loc) {
        Hashtable t = GameWorld.readTable("/lang_" + loc + ".txt");
        // A key missing from the language table gives an empty array, not null.
        names = split((String) t.get("names"), '|');
        labels = split((String) t.get("labels"), '|');
        texts = split((String) t.get("texts"), '|');
        introText = (String) t.get("introText");
    }

    public String[] getNames() {
        return names;
    }

    public String[] getLabels() {
        return labels;
    }

    public String[] getTexts() {
        return texts;
    }

    /**
     * Reads the country table, a line a country: name|number|price|provider|prefix|suffix|seed|code|mode,
     * mode being "sms" or "key" (the key is asked for over the net from the number's address).
     */
    public static void refresh() {
        String table = GameWorld.engine.getServices().getReader().readText("/countries.txt");
        String[] lines = split(table, '\n');
        // Both lists are cleared first, so repeated calls never duplicate countries.
        rows.removeAllElements();
        GameWorld.countries.removeAllElements();
        for (int i = 0; i < lines.length; i++) {
            // Trimming drops a trailing carriage return. Lines without exactly nine fields are
            // skipped.
            String[] row = split(lines[i].trim(), '|');
            if (row.length == 9) {
                rows.addElement(row);
                GameWorld.countries.addElement(row[0]);
            }
        }
        GameWorld.countryCount = rows.size();
        GameWorld.countrySeeds = new int[rows.size()];
        GameWorld.unlockCodes = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // A seed or code that is not a whole number throws NumberFormatException and stops the
            // reading.
            GameWorld.countrySeeds[i] = Integer.parseInt(countryRow(i)[6]);
            GameWorld.unlockCodes[i] = Integer.parseInt(countryRow(i)[7]);
        }
    }

    static String[] countryRow(int index) {
        return (String[]) rows.elementAt(index);
    }

    private static String[] split(String s, char sep) {
        Vector parts = new Vector();
        if (s != null) {
            int start = 0;
            // Empty fields are kept: "a||b" gives three parts, and a trailing separator gives a
            // last empty part.
            for (int i; (i = s.indexOf(sep, start)) >= 0; start = i + 1) {
                parts.addElement(s.substring(start, i));
            }
            // The text after the last separator is always added.
            parts.addElement(s.substring(start));
        }
        String[] a = new String[parts.size()];
        parts.copyInto(a);
        return a;
    }
}
