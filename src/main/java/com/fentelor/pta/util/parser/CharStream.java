package com.fentelor.pta.util.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Hands the bytes of the input to the token manager one char per byte (ISO-8859-1), and keeps
 * where the current token began so that it can be read back and its position reported. Lines
 * and columns count from 1; "\r\n", "\r" and "\n" each end a line.
 */
public class CharStream {

    private byte[] buffer;

    /**
     * Index of the last character read, -1 before the first.
     */
    private int bufpos = -1;

    private int tokenBegin;

    /**
     * Line and column of the character at index i are kept at i + 1, so that index -1 (nothing
     * read yet) is line 1, column 0.
     */
    private int[] bufline;
    private int[] bufcolumn;

    public CharStream(byte[] data) {
        buffer = data;
        bufline = new int[data.length + 1];
        bufcolumn = new int[data.length + 1];
        int line = 1;
        int column = 0;
        bufline[0] = line;
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && (data[i - 1] == '\n' || (data[i - 1] == '\r' && data[i] != '\n'))) {
                line++;
                column = 0;
            }
            bufline[i + 1] = line;
            bufcolumn[i + 1] = ++column;
        }
    }

    /**
     * Throws IOException at the end of input, and the position stays where it was.
     */
    public char readChar() throws IOException {
        // Checked before incrementing, so a failed read leaves bufpos unchanged.
        if (bufpos + 1 >= buffer.length) {
            throw new IOException("end of input");
        }
        // Masking with 0xff maps bytes 128 to 255 to chars 128 to 255, as in ISO-8859-1.
        return (char) (buffer[++bufpos] & 0xff);
    }

    /**
     * Reads the first character of a new token. At the end of input the token begins at the last
     * character read and IOException is thrown.
     */
    public char BeginToken() throws IOException {
        // Set before reading so that, at the end of input, the token begins at the last character
        // read.
        tokenBegin = bufpos;
        char c = readChar();
        tokenBegin = bufpos;
        return c;
    }

    /**
     * Steps back so that the last amount characters are read again.
     */
    public void backup(int amount) {
        // There is no bounds check, so amount must not exceed the characters read since the token
        // began.
        bufpos -= amount;
    }

    /**
     * The characters from the start of the token to the last character read.
     */
    public String GetImage() {
        // For example, a token beginning at 3 with the last character read at 5 gives 3
        // characters.
        return new String(buffer, tokenBegin, bufpos - tokenBegin + 1, StandardCharsets.ISO_8859_1);
    }

    public int getBeginLine() {
        return bufline[tokenBegin + 1];
    }

    public int getBeginColumn() {
        return bufcolumn[tokenBegin + 1];
    }

    public int getEndLine() {
        return bufline[bufpos + 1];
    }

    public int getEndColumn() {
        return bufcolumn[bufpos + 1];
    }

}
