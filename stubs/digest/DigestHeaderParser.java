// Stand-in for the HTTP digest library (bare-bones-digest shaped) that no registry serves:
// splits a WWW-Authenticate header value into its challenges (RFC 7235 section 4.1).
package digest;

import java.util.ArrayList;
import java.util.List;

public final class DigestHeaderParser {
    private DigestHeaderParser() {
    }

    /** Adds each challenge of the header (e.g. "Digest realm=..., nonce=...") to challenges. */
    public static void parse(String header, List<String> challenges) throws DigestAuthException {
        int start = -1;
        int end = -1;
        for (int[] item : splitItems(header)) {
            String text = header.substring(item[0], item[1]);
            if (text.trim().isEmpty()) {
                continue;
            }
            if (!isParam(text)) {
                if (start >= 0) {
                    challenges.add(header.substring(start, end).trim());
                }
                start = item[0];
            } else if (start < 0) {
                throw new DigestAuthException("Challenge without auth-scheme: " + header);
            }
            end = item[1];
        }
        if (start >= 0) {
            challenges.add(header.substring(start, end).trim());
        }
    }

    /** true when the item is "name = value", false when it starts a challenge with its scheme. */
    private static boolean isParam(String item) {
        int i = 0;
        int n = item.length();
        while (i < n && Character.isWhitespace(item.charAt(i))) {
            i++;
        }
        while (i < n && !Character.isWhitespace(item.charAt(i)) && item.charAt(i) != '=') {
            i++;
        }
        while (i < n && Character.isWhitespace(item.charAt(i))) {
            i++;
        }
        return i < n && item.charAt(i) == '=';
    }

    /** Start/end offsets of the comma-separated items of s, commas inside quoted strings kept. */
    static List<int[]> splitItems(String s) throws DigestAuthException {
        List<int[]> items = new ArrayList<>();
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted && c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                items.add(new int[]{start, i});
                start = i + 1;
            }
        }
        if (quoted) {
            throw new DigestAuthException("Unterminated quoted string: " + s);
        }
        items.add(new int[]{start, s.length()});
        return items;
    }

    /** Removes the quotes and backslash escapes of an RFC 2616 quoted-string; tokens pass as they are. */
    static String unquote(String value) {
        if (value.length() < 2 || value.charAt(0) != '"') {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < value.length() - 1; i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length() - 1) {
                c = value.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
