package com.mivorio.dev315366.app339868;

/**
 * Collects characters read one at a time, keeping at most the last capacity of them, and tells
 * whether they end with a given text (such as the blank line after a header block).
 */
final class LineBuffer {
    private final int capacity;
    private final StringBuilder text;

    LineBuffer(int capacity) {
        this.capacity = Math.max(1, capacity);
        this.text = new StringBuilder(this.capacity);
    }

    void append(char c) {
        if (text.length() >= capacity) {
            text.deleteCharAt(0);
        }
        text.append(c);
    }

    boolean endsWith(String suffix) {
        int start = text.length() - suffix.length();
        return start >= 0 && text.indexOf(suffix, start) == start;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
