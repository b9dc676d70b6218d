// Stand-in for org.json's XML class (org.json:json): Android's org.json lacks it, and the
// org.json:json jar would clash with Android's JSONObject/JSONArray. Converts XML text to a
// JSONObject the way org.json's XML.toJSONObject does, using Android's org.json classes and a
// small lenient hand parser (so it runs on Android, under Robolectric and on a plain JVM).
package org.json;

public class XML {
    private final String source;
    private int pos;

    private XML(String source) {
        this.source = source;
    }

    /**
     * Elements become keys, repeated elements a JSONArray, attributes keys; text of an element
     * with attributes or children goes under "content". Text outside the root is skipped.
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        XML x = new XML(string);
        JSONObject jo = new JSONObject();
        for (int lt; (lt = string.indexOf('<', x.pos)) >= 0 && lt + 1 < string.length(); ) {
            x.pos = lt;
            String close = x.parseMarkup(jo);
            if (close != null) {
                throw new JSONException("Mismatched close tag " + close);
            }
        }
        return jo;
    }

    /** Parses the markup at pos (a '<') into context; returns the name of a close tag, else null. */
    private String parseMarkup(JSONObject context) throws JSONException {
        if (source.startsWith("<!--", pos)) {
            pos = indexAfter("-->", pos + 4);
        } else if (source.startsWith("<![CDATA[", pos)) {
            int end = indexAfter("]]>", pos + 9);
            String text = source.substring(pos + 9, end - 3);
            pos = end;
            if (text.length() > 0) {
                context.accumulate("content", text);
            }
        } else if (source.startsWith("<?", pos)) {
            pos = indexAfter("?>", pos + 2);
        } else if (source.startsWith("<!", pos)) {
            int depth = 0;
            for (pos += 2; ; pos++) {
                if (pos >= source.length()) {
                    throw new JSONException("Unclosed declaration");
                }
                char c = source.charAt(pos);
                if (c == '<') {
                    depth++;
                } else if (c == '>' && depth-- == 0) {
                    pos++;
                    break;
                }
            }
        } else if (source.startsWith("</", pos)) {
            pos += 2;
            String name = name();
            skipWhitespace();
            if (pos >= source.length() || source.charAt(pos) != '>') {
                throw new JSONException("Misshaped close tag " + name);
            }
            pos++;
            return name;
        } else {
            parseElement(context);
        }
        return null;
    }

    private void parseElement(JSONObject context) throws JSONException {
        pos++;
        String tagName = name();
        if (tagName.isEmpty()) {
            throw new JSONException("Misshaped element at " + pos);
        }
        JSONObject element = new JSONObject();
        while (true) {
            skipWhitespace();
            if (pos >= source.length()) {
                throw new JSONException("Unclosed tag " + tagName);
            }
            char c = source.charAt(pos);
            if (c == '/') {
                if (!source.startsWith("/>", pos)) {
                    throw new JSONException("Misshaped tag " + tagName);
                }
                pos += 2;
                context.accumulate(tagName, element.length() > 0 ? element : "");
                return;
            }
            if (c == '>') {
                pos++;
                break;
            }
            String attribute = name();
            if (attribute.isEmpty()) {
                throw new JSONException("Misshaped tag " + tagName);
            }
            skipWhitespace();
            if (pos < source.length() && source.charAt(pos) == '=') {
                pos++;
                skipWhitespace();
                element.accumulate(attribute, stringToValue(unescape(attributeValue())));
            } else {
                element.accumulate(attribute, "");
            }
        }
        while (true) {
            int lt = source.indexOf('<', pos);
            if (lt < 0) {
                throw new JSONException("Unclosed tag " + tagName);
            }
            String text = unescape(source.substring(pos, lt)).trim();
            if (text.length() > 0) {
                element.accumulate("content", stringToValue(text));
            }
            pos = lt;
            String close = parseMarkup(element);
            if (close != null) {
                if (!close.equals(tagName)) {
                    throw new JSONException("Mismatched " + tagName + " and " + close);
                }
                if (element.length() == 0) {
                    context.accumulate(tagName, "");
                } else if (element.length() == 1 && element.opt("content") != null) {
                    context.accumulate(tagName, element.opt("content"));
                } else {
                    context.accumulate(tagName, element);
                }
                return;
            }
        }
    }

    private int indexAfter(String end, int from) throws JSONException {
        int i = source.indexOf(end, from);
        if (i < 0) {
            throw new JSONException("Expected " + end);
        }
        return i + end.length();
    }

    private void skipWhitespace() {
        while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
            pos++;
        }
    }

    /** A tag or attribute name: up to whitespace or one of < > / = ! ? " '. */
    private String name() {
        int start = pos;
        while (pos < source.length() && !Character.isWhitespace(source.charAt(pos))
                && "<>/=!?\"'".indexOf(source.charAt(pos)) < 0) {
            pos++;
        }
        return source.substring(start, pos);
    }

    private String attributeValue() throws JSONException {
        if (pos < source.length() && (source.charAt(pos) == '"' || source.charAt(pos) == '\'')) {
            int end = source.indexOf(source.charAt(pos), pos + 1);
            if (end < 0) {
                throw new JSONException("Unterminated string");
            }
            String value = source.substring(pos + 1, end);
            pos = end + 1;
            return value;
        }
        return name();
    }

    /** Replaces the XML predefined entities and character references. */
    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            String replacement = semi > i ? entity(s.substring(i + 1, semi)) : null;
            if (replacement != null) {
                sb.append(replacement);
                i = semi;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
        }
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            // not a character reference: kept as written
        }
        return null;
    }

    /**
     * As org.json's XML.stringToValue: true/false become Booleans, "null" JSONObject.NULL, and
     * numbers become Integer/Long/Double when they print back the same; anything else stays text.
     */
    private static Object stringToValue(String string) {
        if (string.isEmpty()) {
            return string;
        }
        if (string.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (string.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (string.equalsIgnoreCase("null")) {
            return JSONObject.NULL;
        }
        char initial = string.charAt(0);
        if (initial == '-' || (initial >= '0' && initial <= '9')) {
            try {
                long value = Long.parseLong(string);
                if (Long.toString(value).equals(string)) {
                    return value == (int) value ? (Object) (int) value : (Object) value;
                }
            } catch (NumberFormatException e) {
                try {
                    Double value = Double.valueOf(string);
                    if (value.toString().equals(string)) {
                        return value;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number
                }
            }
        }
        return string;
    }
}
