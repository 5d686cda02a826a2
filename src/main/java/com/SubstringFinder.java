/*
 * Cuts out the text between two markers, which are found by a character-by-character scan.
 * substringBetween starts just past the last match of the start marker and ends where the last
 * match of the end marker begins. Each helper falls back to 0 when its marker is absent.
 */
package com;

public final class SubstringFinder {
    public SubstringFinder() {
    }

    public static String substringBetween(String text, String startMarker, String endMarker) {
        // Example: "/a/b/photo.jpg" with "/" and "." gives 5 and 10, so "photo". If the end index
        // is below the start, as when no "." follows the last "/", String.substring throws
        // StringIndexOutOfBoundsException.
        return text.substring(findEndIndex(text, startMarker), findStartIndex(text, endMarker));
    }

    // Index at which the last occurrence of marker begins, or 0 if none.
    private static int findStartIndex(String text, String marker) {
        int i = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == marker.charAt(0)) {
                int cursor = pos;
                String matched = "";
                for (int k = 0; k < marker.length(); k++) {
                    try {
                        // A marker character past the end of the text throws inside the try and is
                        // skipped, so a partial match at the end never equals the marker.
                        if (text.charAt(cursor) == marker.charAt(k)) {
                            matched = matched + text.charAt(cursor);
                        }
                        cursor++;
                    } catch (Exception e) {
                    }
                }
                if (matched.equals(marker)) {
                    pos++;
                    i = cursor - marker.length();
                }
            }
        }
        return i;
    }

    // Index just past the last occurrence of marker, or 0 if none.
    private static int findEndIndex(String text, String marker) {
        int i = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == marker.charAt(0)) {
                int cursor = pos;
                String matched = "";
                for (int k = 0; k < marker.length(); k++) {
                    try {
                        if (text.charAt(cursor) == marker.charAt(k)) {
                            matched = matched + text.charAt(cursor);
                        }
                        cursor++;
                    } catch (Exception e) {
                    }
                }
                if (matched.equals(marker)) {
                    pos++;
                    i = cursor;
                }
            }
        }
        return i;
    }
}
