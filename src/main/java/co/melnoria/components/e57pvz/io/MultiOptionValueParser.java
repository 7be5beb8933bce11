package co.melnoria.components.e57pvz.io;

/**
 * Reads an option value of comma-separated positions, e.g. "10,20" or ",true". An empty position
 * is a value not given (null); a missing position or a malformed value throws
 * IllegalArgumentException.
 */
public class MultiOptionValueParser {

    private String[] values = new String[0];

    public void parse(String value) {
        this.values = value.split(",", -1);
    }

    public Integer getInteger(int position) {
        String value = get(position);
        return value.isEmpty() ? null : Integer.valueOf(value);
    }

    public Boolean getBoolean(int position) {
        String value = get(position);
        if (value.isEmpty()) {
            return null;
        }
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException(value);
        }
        return Boolean.valueOf(value);
    }

    private String get(int position) {
        if (position >= values.length) {
            throw new IllegalArgumentException("No value at position " + position);
        }
        return values[position].trim();
    }
}
