// Stand-in for the app's server (http://api.example:8888): the small JSON reader/writer it uses.
// JDK only (org.json is part of Android, not of a plain JVM), so the server runs the same in a plain JVM and in-process under Robolectric.
package com.eldevik.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON codec.
 * Reading gives LinkedHashMap&lt;String,Object&gt; for objects, ArrayList&lt;Object&gt; for arrays, String, Boolean,
 * Long (integral numbers that fit), Double (other numbers) and {@link #NULL} for a JSON null.
 * Writing accepts Map, List/array, String, Number, Boolean, null / {@link #NULL}; integral numbers are written without a
 * decimal point, so the app's org.json reads them back as Integer.
 */
final class Json {

    /** The JSON null (kept distinct from "key absent"). */
    static final Object NULL = new Object() {
        // The marker overrides only toString, so unlike org.json's JSONObject.NULL, whose
        // equals(null) is true, NULL.equals(null) is false here; test for a JSON null by comparing
        // against NULL with ==, as write does.
        @Override
        public String toString() {
            return "null";
        }
    };

    /** Thrown on malformed input. */
    static final class ParseException extends Exception {
        ParseException(String message, int pos) {
            super(message + " at " + pos);
        }
    }

    private Json() {
    }

    // ------------------------------------------------------------------ reading

    static Object parse(String text) throws ParseException {
        Reader r = new Reader(text);
        r.skipWs();
        Object value = r.readValue();
        r.skipWs();
        if (r.pos != text.length()) {
            throw new ParseException("trailing characters", r.pos);
        }
        return value;
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) {
            this.s = s;
        }

        void skipWs() {
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
                    pos++;
                } else {
                    break;
                }
            }
        }

        char peek() throws ParseException {
            if (pos >= s.length()) {
                throw new ParseException("unexpected end", pos);
            }
            return s.charAt(pos);
        }

        Object readValue() throws ParseException {
            char c = peek();
            switch (c) {
                case '{':
                    return readObject();
                case '[':
                    return readArray();
                case '"':
                    return readString();
                case 't':
                    expectWord("true");
                    return Boolean.TRUE;
                case 'f':
                    expectWord("false");
                    return Boolean.FALSE;
                case 'n':
                    expectWord("null");
                    return NULL;
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return readNumber();
                    }
                    throw new ParseException("unexpected character '" + c + "'", pos);
            }
        }

        void expectWord(String word) throws ParseException {
            if (!s.startsWith(word, pos)) {
                throw new ParseException("expected " + word, pos);
            }
            pos += word.length();
        }

        /**
         * Keys must be double-quoted strings. org.json's reader also takes single-quoted and
         * unquoted names, but here they raise ParseException: for example, {a:1} fails with
         * "expected a key at 1".
         */
        Map<String, Object> readObject() throws ParseException {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++; // {
            skipWs();
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipWs();
                if (peek() != '"') {
                    throw new ParseException("expected a key", pos);
                }
                String key = readString();
                skipWs();
                if (peek() != ':') {
                    throw new ParseException("expected ':'", pos);
                }
                pos++;
                skipWs();
                map.put(key, readValue());
                skipWs();
                char c = peek();
                pos++;
                if (c == '}') {
                    return map;
                }
                if (c != ',') {
                    throw new ParseException("expected ',' or '}'", pos - 1);
                }
            }
        }

        List<Object> readArray() throws ParseException {
            List<Object> list = new ArrayList<>();
            pos++; // [
            skipWs();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipWs();
                list.add(readValue());
                skipWs();
                char c = peek();
                pos++;
                if (c == ']') {
                    return list;
                }
                if (c != ',') {
                    throw new ParseException("expected ',' or ']'", pos - 1);
                }
            }
        }

        String readString() throws ParseException {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) {
                    throw new ParseException("unterminated string", pos);
                }
                char c = s.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    if (pos >= s.length()) {
                        throw new ParseException("unterminated escape", pos);
                    }
                    char e = s.charAt(pos++);
                    switch (e) {
                        case '"':
                        case '\\':
                        case '/':
                            sb.append(e);
                            break;
                        case 'b':
                            sb.append('\b');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'u':
                            if (pos + 4 > s.length()) {
                                throw new ParseException("bad \\u escape", pos);
                            }
                            try {
                                sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            } catch (NumberFormatException ex) {
                                throw new ParseException("bad \\u escape", pos);
                            }
                            pos += 4;
                            break;
                        default:
                            throw new ParseException("bad escape \\" + e, pos - 1);
                    }
                } else if (c < 0x20) {
                    throw new ParseException("control character in string", pos - 1);
                } else {
                    sb.append(c);
                }
            }
        }

        /**
         * Every integral value comes back as Long, while org.json gives Integer for values that
         * fit an int. So "42" gives Long 42 here, and a decimal point or exponent, as in "4.0" or
         * "1e3", gives Double.
         */
        Object readNumber() throws ParseException {
            int start = pos;
            if (s.charAt(pos) == '-') {
                pos++;
            }
            boolean integral = true;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c >= '0' && c <= '9') {
                    pos++;
                } else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
                    integral = false;
                    pos++;
                } else {
                    break;
                }
            }
            String num = s.substring(start, pos);
            try {
                if (integral) {
                    try {
                        return Long.parseLong(num);
                    } catch (NumberFormatException tooLong) {
                        return Double.parseDouble(num);
                    }
                }
                return Double.parseDouble(num);
            } catch (NumberFormatException ex) {
                throw new ParseException("bad number '" + num + "'", start);
            }
        }
    }

    // ------------------------------------------------------------------ writing

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object v) {
        if (v == null || v == NULL) {
            sb.append("null");
        } else if (v instanceof String) {
            quote(sb, (String) v);
        } else if (v instanceof Boolean) {
            sb.append(v.toString());
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // Non-finite numbers are written as null, whereas org.json refuses them with an
            // exception, so a Double.NaN in a reply body reads back as a JSON null.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else if (d == Math.rint(d) && Math.abs(d) < 9.0e15) {
                sb.append((long) d);
            } else {
                sb.append(d);
            }
        } else if (v instanceof Number) {
            sb.append(((Number) v).longValue());
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            Iterator<Object> it = ((Iterable<Object>) v).iterator();
            boolean first = true;
            while (it.hasNext()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, it.next());
            }
            sb.append(']');
        } else if (v instanceof Object[]) {
            sb.append('[');
            Object[] arr = (Object[]) v;
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, arr[i]);
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
