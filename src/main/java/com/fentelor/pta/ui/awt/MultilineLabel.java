/*
 * Draws a text string on a Canvas, wrapped to the component's current width, with each line placed
 * by a horizontal and a vertical alignment value. paint fetches the font metrics into the fm
 * field, splits the text with breakIntoLines, and draws each line with drawAlignedString. Both
 * helpers read fm, and paint clears it when it returns. Only the alignment values 0.5 and 1.0
 * shift text; any other value draws at the left or top.
 */
package com.fentelor.pta.ui.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

public class MultilineLabel extends Canvas {
    protected String text;
    /**
     * Alignment is matched by exact float comparison: 0.5 centres and 1.0 aligns right or bottom,
     * while 0.0 or any other value keeps text at the left or top.
     */
    protected float m_nHAlign;
    protected float m_nVAlign;
    protected int baseline;
    /**
     * The fm field is set at the start of paint and nulled at its end, so breakIntoLines and
     * drawAlignedString work only while paint is running.
     */
    protected FontMetrics fm;

    public MultilineLabel() {
        this("");
    }

    public MultilineLabel(String text) {
        this(text, 0.0F, 0.0F);
    }

    public MultilineLabel(String text, float nHAlign, float nVAlign) {
        setText(text);
        setHAlignStyle(nHAlign);
        setVAlignStyle(nVAlign);
    }

    public float getHAlignStyle() {
        return m_nHAlign;
    }

    public float getVAlignStyle() {
        return m_nVAlign;
    }

    public String getText() {
        return text;
    }

    public void setHAlignStyle(float nHAlign) {
        m_nHAlign = nHAlign;
        invalidate();
    }

    public void setVAlignStyle(float nVAlign) {
        m_nVAlign = nVAlign;
        invalidate();
    }

    public void setText(String strTxt) {
        text = strTxt;
        repaint();
    }

    public String paramString() {
        return "";
    }

    public void paint(Graphics g) {
        if (text != null) {
            int y = 0;
            fm = this.getFontMetrics(getFont());
            // The maximum ascent is added to each line's top y, so the tallest glyph of the first
            // line starts at y 0 rather than above the canvas.
            baseline = fm.getMaxAscent();
            Dimension d = this.getSize();
            Vector lines = breakIntoLines(text, d.width);
            // With height 100, three lines and a line height of 15, centring gives 50 - (3 / 2) *
            // 15 = 35, since 3 / 2 is 1 in integer arithmetic. Bottom alignment gives 100 - 45 =
            // 55.
            if (m_nVAlign == 0.5F)
                y = d.height / 2 - (lines.size() / 2) * fm.getHeight();
            else if (m_nVAlign == 1.0F)
                y = d.height - lines.size() * fm.getHeight();
            for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
                String line = (String) e.nextElement();
                drawAlignedString(g, line, 0, y, d.width);
                y += fm.getHeight();
            }
            fm = null;
        }
    }

    // Lines are always taken from the label's own text; words are wrapped at
    // spaces and newlines, and a word too wide for a line is split by characters.
    protected Vector breakIntoLines(String str, int nWidth) {
        int lineStart = 0;
        int lineEnd = 0;
        Vector retVal = new Vector();
        // Each pass produces one line. The loop ends when a line reaches the end of the text and
        // sets lineEnd to -1. Empty text yields a single empty line.
        while (lineStart != -1) {
            do {
                if ((lineStart >= text.length()) || text.charAt(lineStart) != ' ')
                    break;
                lineStart++;
            } while (true);
            String lineText = null;
            lineEnd = -1;
            // Each step extends the candidate line to the next space or newline, whichever comes
            // first, and keeps the longest candidate narrower than nWidth. With 7-pixel characters
            // and nWidth 40, "ab cd ef" gives "ab cd" (35 pixels); the next line starts past the
            // space and gives "ef".
            for (int i = lineStart; i >= lineStart; i++) {
                int newLineEnd = text.indexOf(' ', i);
                int lineEndIsLineBreakChar = 0;
                int lineBreakCharPos = text.indexOf('\n', i);
                if ((lineBreakCharPos != -1) && ((newLineEnd == -1) || ((newLineEnd != -1) && (lineBreakCharPos < newLineEnd)))) {
                    newLineEnd = lineBreakCharPos;
                    lineEndIsLineBreakChar = 1;
                }
                String subLineText;
                if (newLineEnd == -1)
                    subLineText = text.substring(lineStart);
                else
                    subLineText = text.substring(lineStart, newLineEnd);
                if (this.fm.stringWidth(subLineText) < nWidth) {
                    lineText = subLineText;
                    lineEnd = newLineEnd;
                    // A newline ends the line at once, and lineEnd moves past it so the newline is
                    // not carried into the next line.
                    if (lineEndIsLineBreakChar == 1)
                        lineEnd++;
                } else break;
                if (newLineEnd == -1 || lineEndIsLineBreakChar == 1) {
                    break;
                } else {
                    i = newLineEnd;
                }
            }
            // No whole word fit, so the line is cut by characters. For example, with 7-pixel
            // characters and nWidth 30, four characters fit (28 < 30) and the fifth would reach
            // 35. A line narrower than one character still takes one, and the end of the text
            // ends the last line, so the loop always advances.
            if (lineText == null) {
                int x = 0;
                int len = 0;
                int i;
                for (i = lineStart; i < text.length(); i++) {
                    len = this.fm.charWidth(text.charAt(i));
                    if (x + len >= nWidth && i > lineStart) {
                        break;
                    } else {
                        x += len;
                    }
                }
                lineText = text.substring(lineStart, i);
                // A cut that reaches the end of the text finishes the last line, and that is what
                // stops the outer loop.
                lineEnd = (i < text.length()) ? i : -1;
            }
            retVal.addElement(lineText);
            lineStart = lineEnd;
        }
        return retVal;
    }

    /**
     * Horizontal offset example: width 100 and text width 40 give an offset of 30 when centred and
     * 60 when right-aligned. Text wider than the width gets a negative offset and starts left of
     * x.
     */
    protected void drawAlignedString(Graphics g, String text, int x, int y, int width) {
        int basex = x;
        int basey = y + baseline;
        if (m_nHAlign != 0.0F) {
            int textWidth = this.fm.stringWidth(text);
            if (m_nHAlign == 0.5F) {
                basex += (width - textWidth) / 2;
            } else if (m_nHAlign == 1.0F) {
                basex += width - textWidth;
            }
        }
        g.drawString(text, basex, basey);
    }
}
