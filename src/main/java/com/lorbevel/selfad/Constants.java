/*
 * Shared configuration for the ad library: server addresses, request parameter names and default
 * values, JSON keys and an image directory path, plus two enums that map platforms to integer ids
 * and banner languages to short codes.
 */
package com.lorbevel.selfad;

public class Constants
{
    public static final String SERVER = "http://mobile.adserver.example/apps/main.php";
    public static final String BANNER_ENDPOINT = "http://mobile.adserver.example/apps/main.php?p=banner&screen=1";
    public static final String FACEBOOK_PELSANIA = "https://www.facebook.com/examplepage/app_000000000000000";
    public static final int SERVER_TIMEOUT = 10000;

    public static final String VERSION_PARAMETER = "version";
    public static final String APPID_PARAMETER = "appid";
    public static final String LANGUAGE_PARAMETER = "lang";
    public static final String PLATFORM_PARAMETER = "platform";

    public static final String DEFAULT_APP_ID = "-3";
    /**
     * Concatenating with an empty string turns the platform id into text, so ANDROID gives "0".
     */
    public static final String DEFAULT_PLATFORM = "" + Platforms.ANDROID.getValue();
    /**
     * String concatenation calls the overridden toString, so ENGLISH gives "en" rather than the
     * constant name.
     */
    public static final String DEFAULT_LANGUAGE = "" + BannerLanguages.ENGLISH;

    public static final String APPS_JSON = "apps";
    public static final String VERSION_JSON = "version";

    public static final String IMAGES_DIRECTORY = "/bannerImages/";

    public enum Platforms
    {
        /**
         * Each platform carries a fixed integer id that getValue returns.
         */
        ANDROID(0), IOS(1), WINDOWS_PHONE(2), NOOK(3), KINDLE(4);

        private final int id;
        Platforms(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    public enum BannerLanguages
    {
        /**
         * Each constant overrides toString to return its short language code; name() still returns
         * the constant name, so code that needs the code must use toString.
         */
        ENGLISH {public String toString() { return "en"; }},
        HUNGARIAN {public String toString() { return "hu"; }};
    }
}
