package kd.epm.eb.common.utils.pkgversioncheck;

/**
 * Tells whether the installed package of a platform class is at least a given version.
 */
public class PkgVersionCheckService {

    private static final PkgVersionCheckService INSTANCE = new PkgVersionCheckService();

    public static PkgVersionCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the version of the package holding the class is the given one or later; the default
     * when the class is absent or its package names no version.
     */
    public boolean checkPkgVersionOverOrDefault(String className, String version, boolean defaultValue) {
        String current;
        try {
            Package pkg = Class.forName(className).getPackage();
            current = pkg == null ? null : pkg.getImplementationVersion();
        } catch (ClassNotFoundException e) {
            return defaultValue;
        }
        if (current == null) {
            return defaultValue;
        }
        String[] have = current.split("\\.");
        String[] need = version.split("\\.");
        // A missing part counts as 0, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int diff = Integer.compare(part(have, i), part(need, i));
            if (diff != 0) {
                return diff > 0;
            }
        }
        // Equal versions count as over.
        return true;
    }

    private static int part(String[] parts, int i) {
        // Only the leading digits of a part count: "3-SNAPSHOT" is 3 and "rc1" is 0. Digits beyond
        // the int range throw.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
