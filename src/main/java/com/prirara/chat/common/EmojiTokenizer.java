/*
 * Walks the text one code point at a time, so an emoji outside the Basic Multilingual Plane is
 * read as one unit instead of two chars. Word characters gather in a buffer, and the buffer is
 * flushed as a token whenever any other code point arrives and once more at the end.
 */
package com.prirara.chat.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a message into the tokens the emoji model reads: words (letters, digits and inner
 * apostrophes), each punctuation mark, and each emoji, with case kept. "I'm ok!😀" gives
 * ["I'm", "ok", "!", "😀"].
 */
public final class EmojiTokenizer {

    public static final EmojiTokenizer INSTANCE = new EmojiTokenizer();

    private EmojiTokenizer() {
    }

    public String[] tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            // An apostrophe joins a word only when it sits between two word characters:
            // "rock'n'roll" stays one token, "'tis" gives "'" and "tis", and "dogs'" gives "dogs"
            // and "'".
            if (Character.isLetterOrDigit(codePoint) || (codePoint == '\'' && word.length() > 0
                    && next < text.length() && Character.isLetterOrDigit(text.codePointAt(next)))) {
                word.appendCodePoint(codePoint);
            } else {
                if (word.length() > 0) {
                    tokens.add(word.toString());
                    word.setLength(0);
                }
                // The modifier is joined to whatever token came last, which can be a word flushed
                // just above; when no token exists yet it falls through and becomes a token of its
                // own.
                if (isEmojiModifier(codePoint) && !tokens.isEmpty()) {
                    // Variation selectors and skin tones belong to the emoji before them.
                    tokens.set(tokens.size() - 1, tokens.get(tokens.size() - 1) + new String(Character.toChars(codePoint)));
                } else if (!Character.isWhitespace(codePoint)) {
                    tokens.add(new String(Character.toChars(codePoint)));
                }
            }
            i = next;
        }
        if (word.length() > 0) tokens.add(word.toString());
        return tokens.toArray(new String[0]);
    }

    private static boolean isEmojiModifier(int codePoint) {
        return codePoint == 0xFE0F || codePoint == 0x200D || (codePoint >= 0x1F3FB && codePoint <= 0x1F3FF);
    }
}
