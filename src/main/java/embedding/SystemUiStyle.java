/*
 * Holds the system bars' style: colors, icon brightness and contrast flags for the status bar and
 * the navigation bar, plus the navigation bar divider color.
 */
package embedding;

/** The system bars' style; null colors and flags, and brightness 0, are not set. */
public class SystemUiStyle {
    public final Integer statusBarColor;
    /**
     * When set, 1 means light icons and 2 means dark icons, which are the values Brightness.decode
     * returns.
     */
    public final int statusBarIconBrightness;
    public final Boolean statusBarContrastEnforced;
    public final Integer navigationBarColor;
    /**
     * Uses the same 1 and 2 values as the status bar's icon brightness.
     */
    public final int navigationBarIconBrightness;
    public final Integer navigationBarDividerColor;
    public final Boolean navigationBarContrastEnforced;

    public SystemUiStyle(Integer statusBarColor, int statusBarIconBrightness, Boolean statusBarContrastEnforced, Integer navigationBarColor,
            int navigationBarIconBrightness, Integer navigationBarDividerColor, Boolean navigationBarContrastEnforced) {
        this.statusBarColor = statusBarColor;
        this.statusBarIconBrightness = statusBarIconBrightness;
        this.statusBarContrastEnforced = statusBarContrastEnforced;
        this.navigationBarColor = navigationBarColor;
        this.navigationBarIconBrightness = navigationBarIconBrightness;
        this.navigationBarDividerColor = navigationBarDividerColor;
        this.navigationBarContrastEnforced = navigationBarContrastEnforced;
    }
}
