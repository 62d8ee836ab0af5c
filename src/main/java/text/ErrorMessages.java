package text;

/**
 * Message helpers.
 */
public abstract class ErrorMessages {

    /** Puts the prefix before the code, e.g. format(404, "HTTP ") gives "HTTP 404". */
    public static String format(int code, String prefix) {
        return prefix + code;
    }
}
