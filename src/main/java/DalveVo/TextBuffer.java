package DalveVo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A text buffer that is edited in place: append, search, trim to a range.
 */
class TextBuffer
{
    private StringBuilder text = new StringBuilder();

    public TextBuffer()
    {
    }

    public String getText()
    {
        return text.toString();
    }

    public void setText(String value)
    {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
    }

    public int length()
    {
        return text.length();
    }

    public void clear()
    {
        text.setLength(0);
    }

    public char charAt(int index)
    {
        return text.charAt(index);
    }

    /** The trimmed text as an integer; 0 when it is not a number. */
    public int toInt()
    {
        try {
            // " 42 " gives 42. "4.2", an empty text, and a value past int range all give 0.
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void append(String value)
    {
        if (value != null) {
            text.append(value);
        }
    }

    public void appendChar(char c)
    {
        text.append(c);
    }

    /** Appends the value encoded as one URL query value. */
    public void appendUrlEncoded(String value)
    {
        // URLEncoder writes a space as '+' and a literal '+' as %2B, so only spaces become %20.
        // For example, "a b+c" gives "a%20b%2Bc".
        text.append(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** Appends the value as a URL path: each segment is encoded, the "/" between them kept. */
    public void appendUrlPath(String value)
    {
        // The -1 keeps empty segments, so leading and trailing slashes survive. For example, "x
        // y/z/" gives "x%20y/z/".
        String[] segments = value.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                text.append('/');
            }
            appendUrlEncoded(segments[i]);
        }
    }

    /**
     * Escapes the five XML special characters, so the result fits both text content and a quoted
     * attribute.
     */
    public void appendXmlEscaped(String value)
    {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': text.append("&lt;"); break;
                case '>': text.append("&gt;"); break;
                case '&': text.append("&amp;"); break;
                case '"': text.append("&quot;"); break;
                case '\'': text.append("&apos;"); break;
                default: text.append(c);
            }
        }
    }

    public int indexOf(String value)
    {
        return text.indexOf(value);
    }

    public int indexOfFrom(String value, int from)
    {
        return text.indexOf(value, from);
    }

    public int indexOfChar(char c, int from)
    {
        return text.indexOf(String.valueOf(c), from);
    }

    public int lastIndexOf(String value)
    {
        return text.lastIndexOf(value);
    }

    /** Keeps the characters from start up to end; an end of -1 keeps them to the end. */
    public void keepRange(int start, int end)
    {
        // end is exclusive. A start or end outside the text throws
        // StringIndexOutOfBoundsException.
        setText(text.substring(start, end < 0 ? text.length() : end));
    }

    public void keepFrom(int start)
    {
        // Drops the first start characters. A start past the end empties the buffer.
        text.delete(0, start);
    }

    public void copyFrom(TextBuffer other)
    {
        setText(other.getText());
    }

    public boolean equalsText(String value)
    {
        return text.toString().equals(value);
    }

    /** Equal to the value, ignoring case. */
    public boolean matchesText(String value)
    {
        return text.toString().equalsIgnoreCase(value);
    }

    public boolean startsWith(String value)
    {
        // An empty value always matches. A null value never does.
        return value != null && text.indexOf(value) == 0;
    }

    /** The text as UTF-8 bytes, as sent in a request body. */
    public byte[] getContent()
    {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
