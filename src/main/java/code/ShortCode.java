package code;

/**
 * A status code held as a short. Two codes are equal when their numbers are.
 */
public class ShortCode {

    private final short code;

    public ShortCode(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ShortCode && ((ShortCode) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return Short.toString(code);
    }
}
