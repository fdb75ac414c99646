/*
 * Converts ampersand color notation into section-sign codes, expanding six-digit hex colors before
 * single-character codes.
 */
package de.belrador.fischCraftAuction;

import java.util.regex.Pattern;

public class ColorUtils {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    // &#rrggbb wird zu §x§r§r§g§g§b§b, &-Codes (Farben und Formate) zu §-Codes
    public static String format(String text) {
        // Example: &#AbC123 becomes §x§a§b§c§1§2§3, since each lowercased digit gets its own §
        // through the $0 backreference.
        String hex = HEX.matcher(text).replaceAll(m -> "§x" + m.group(1).toLowerCase().replaceAll(".", "§$0"));
        return CODE.matcher(hex).replaceAll(m -> "§" + m.group(1).toLowerCase());
    }
}
