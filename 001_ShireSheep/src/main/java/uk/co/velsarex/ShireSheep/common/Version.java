package uk.co.velsarex.ShireSheep.common;

/**
 * A dot-separated version number such as 2.1.4. Versions compare part by part as whole numbers, so
 * 2.1.4 < 2.1.10 < 2.2, and a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final String[] parts;

    public Version(String version) {
        // Every part must be a whole number, or compareTo throws NumberFormatException.
        parts = version.split("\\.");
    }

    /**
     * Returns -1, 0 or 1.
     */
    public int compareTo(Version that) {
        // 2.2 against 2.2.0 runs three rounds, the missing third part counting as 0, so they are
        // equal.
        for (int i = 0; i < Math.max(parts.length, that.parts.length); i++) {
            int mine = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int theirs = i < that.parts.length ? Integer.parseInt(that.parts[i]) : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
