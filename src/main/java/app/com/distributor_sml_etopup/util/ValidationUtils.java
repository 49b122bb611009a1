package app.com.distributor_sml_etopup.util;

/**
 * Checks on text the user typed or the server sent.
 */
public class ValidationUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * True for null and "".
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
