package server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tiny JSON writer (a Json value nests as is) and a string-level reader of the few request fields needed. */
final class Json {
    private final String mText;

    private Json(String text) {
        mText = text;
    }

    static Json obj(Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            value(quote(sb.append(i > 0 ? "," : ""), (String) keysAndValues[i]).append(':'), keysAndValues[i + 1]);
        }
        return new Json(sb.append('}').toString());
    }

    static Json arr(Object... items) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.length; i++) {
            value(sb.append(i > 0 ? "," : ""), items[i]);
        }
        return new Json(sb.append(']').toString());
    }

    @Override
    public String toString() {
        return mText;
    }

    private static void value(StringBuilder sb, Object value) {
        if (value instanceof String) {
            quote(sb, (String) value);
        } else {
            sb.append(value); // Json, number, boolean or null
        }
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        return sb.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }

    /** A light check (no full parse): one object with balanced brackets outside strings. */
    static boolean isObject(String text) {
        text = text.trim();
        return text.startsWith("{") && end(text, 0) == text.length();
    }

    /** The raw text of the object under key, or null. */
    static String objectAt(String text, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\{").matcher(text);
        int end = m.find() ? end(text, m.end() - 1) : -1;
        return end < 0 ? null : text.substring(m.end() - 1, end);
    }

    /** The (still escaped) string under key, or null. */
    static String stringAt(String text, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** Index just past the object or array opening at start, -1 when it isn't closed. */
    private static int end(String text, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                i += c == '\\' ? 1 : 0;
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }
}
