package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Static localization helper. The bundle loads on the first lookup and then stays in memory.
 */
public final class Messages {

    /**
     * Bundle's messages.
     */
    private static Hashtable messages;
    /**
     * 1 selects "es". Any other value selects "en".
     */
    private static byte language;
    /**
     * True when the last character read by readLine was a '\r'.
     */
    private static boolean afterCr;

    /**
     * Loads a message bundle for a specific language code. This bundle must be
     * a text file with name /msg.txt. The format of the text
     * file is described in the native Properties class.
     *
     * @param locale Selected locale code (e.g. "es", "en", etc ...).
     * @return True if the bundle is loaded, false if
     * there was an error (messages do not appear in user's native language).
     */
    private static boolean loadBundle(String locale) {

        InputStream stream = null;
        // Resource paths are absolute, so they resolve from the root of the application jar.
        Class cls = Messages.class;

        try {
            // attempts to use the bundle provided by current locale
            if (locale != null && locale.length() > 1) {
                // For "es-ES" the search order is /msg_es_ES.txt, then /msg_es.txt, then /msg.txt.
                int last = "/msg.txt".lastIndexOf('.');
                String rpath = "/msg.txt".substring(0, last);
                String sfx = "/msg.txt".substring(last);
                locale = locale.replace('-', '_');
                stream = cls.getResourceAsStream(rpath + "_" + locale + sfx);
                // attempts to use the bundle provided by the locale's
                // language
                // in case the previous attempt did not succeed
                if (stream == null) {
                    stream = cls.getResourceAsStream(rpath + "_"
                            + locale.substring(0, 2) + sfx);
                }
            }
            // attempts to use the default bundle,
            // in case both previous attempts did not succeed
            if (stream == null) {
                stream = cls.getResourceAsStream("/msg.txt");
            }

            // returns an error if all the previous attempts to read a valid
            // resource did not succeed
            if (stream == null) {
                formatArg("Error when initializing localization support, reason: {0}", new Object[]{"No messages found"});
                return false;
            }
            // reads and creates a hashtable with the message properties
            messages = new Hashtable();
            loadProperties(stream);
            return true;

        } catch (Exception e) {
            formatArg("Error when initializing localization support, reason: {0}", new Object[]{e.getMessage()});
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Obtains a text message in the current selected locale from a bundle.
     *
     * @param name The name of the message to retrieve.
     * @return The message in native language.
     */
    public static final String getText(String name) {
        return formatMessage(name, null);
    }

    /**
     * Gets the 2 chars language code for the selected language.
     *
     * @return 2 chars language code, e.g. 'en', 'es'.
     */
    private static String currentLocaleCode() {
        String lang = null;
        switch (language) {
            case 0:
                lang = "en";
                break;
            case 1:
                lang = "es";
                break;
            default:
                lang = "en";
                break;
        }
        return lang;
    }

    /**
     * Sets the language used to select the bundle.
     *
     * @param l The code of the language to select
     */
    public static void setLanguage(byte l) {
        language = l;
    }

    public static byte getLanguage() {
        return language;
    }

    /**
     * Formats a message with marked replaceable arguments. For example, the
     * pattern: "Enter {0} and hit {1}" would be replaced with params
     * {"XXX","YYY"} to produce: "Enter XXX and hit YYY"
     *
     * @param key
     * The key of the message pattern containing tokens to be replaced
     * with values.
     * @param params
     * An array of string parameters to use for token replacement. A
     * token {3} is replaced with the 4th value in the array, and so on. If
     * no params are present, this value may be null.
     * @return The formatted string.
     */
    private static String formatMessage(String key, Object[] params) {
        // A key missing from the bundle, or a bundle that fails to load, produces "??key??".
        if (messages != null || loadBundle(currentLocaleCode())) {
            // replaces the markers by the proper arguments
            StringBuffer message = new StringBuffer();
            String pattern = (String) messages.get(key);
            if (pattern == null) {
                return "??" + key + "??";
            }
            int len = pattern.length();
            // Only braces at nesting depth 1 mark a placeholder. Text between nested braces goes
            // whole to formatArg, which returns "??" for non-numbers.
            int nest = 0;
            short lastArgumentIndex = -1;
            int copyIndex = 0;
            for (short current = 0; current < len; current++) {
                // checks the opening of a numeric argument between brackets
                if (pattern.charAt(current) == '{') {
                    // Literal text before the brace is flushed here. copyIndex then marks where
                    // literal copying resumes.
                    if (++nest == 1) {
                        lastArgumentIndex = current;
                        message.append(pattern.substring(copyIndex, current));
                        copyIndex = current;
                    }
                }
                // checks the closing of a numeric argument between brackets
                if (pattern.charAt(current) == '}') {
                    // checks if we are in a numeric argument between brackets
                    if (nest == 1) {
                        message.append(formatArg(pattern.substring(lastArgumentIndex + 1, current), params));
                        lastArgumentIndex = -1;
                        copyIndex = current + 1;
                    }
                    // An unmatched '}' makes nest negative. After that, no later '{' reaches depth
                    // 1, and the rest is copied literally.
                    nest--;
                }
            }
            // checks if we are still in a numeric argument between brackets
            if (nest > 0) {
                // An unclosed '{' treats everything after it as the argument text.
                message.append(formatArg(pattern.substring(lastArgumentIndex + 1), params));
            } else {
                message.append(pattern.substring(copyIndex));
            }
            return message.toString();
        }
        return "??" + key + "??";
    }

    /**
     * Loads the properties to this bundle.
     *
     * @param stream The input stream containing the properties.
     * @throws java.io.IOException If an error occurred when reading from the
     * input stream.
     */
    private static synchronized void loadProperties(InputStream stream)
            throws IOException {
        int keyEnd;
        int valueStart;

        // reads all the properties from the input stream
        InputStreamReader reader = new InputStreamReader(stream);
        String line;
        while ((line = readLine(reader)) != null) {
            if (line.length() > 0) {
                int limit = line.length();
                int i;
                // finds the first non-whitespace character for the line
                for (i = 0; i < limit && " \t\r\n\f".indexOf(line.charAt(i)) != -1; i++) {
                }

                if (i == limit) {
                    continue; // line contains only whitespaces
                }

                char ch = line.charAt(i);
                if (ch == '#' || ch == '!') {
                    continue; // line is a comment
                }

                // appends next line of to the end of this line in case of line
                // continuation
                while (isLineContinued(line)) {
                    String nextLine = readLine(reader);
                    // A continuation at end of file joins an empty string, which just drops the
                    // trailing backslash.
                    if (nextLine == null) {
                        nextLine = "";
                    }
                    // limit - 1 removes the single backslash that marked the continuation.
                    String loppedLine = line.substring(0, limit - 1);
                    // Advance beyond whitespace on new line
                    int k;
                    for (k = 0; k < nextLine.length()
                            && " \t\r\n\f".indexOf(nextLine.charAt(k)) != -1; k++) {
                    }
                    nextLine = nextLine.substring(k, nextLine.length());
                    line = new String(loppedLine + nextLine);
                    limit = line.length();
                }

                // gains the key of the property, stripping out the whitespaces
                keyEnd = i;
                while (keyEnd < limit) {
                    // A backslash also skips the following character, so escaped '=', ':' or
                    // spaces stay part of the key.
                    if ((ch = line.charAt(keyEnd)) == '\\') {
                        keyEnd++;
                    } else if ("=: \t\r\n\f".indexOf(ch) != -1) {
                        break; // finds the end of the property name
                    }
                    keyEnd++;
                }

                // finds the start of the property value
                valueStart = keyEnd;
                while (valueStart < limit
                        && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1) {
                    valueStart++;
                }
                // At most one '=' or ':' is consumed, with whitespace allowed on either side.
                if (valueStart < limit && "=:".indexOf(line.charAt(valueStart)) != -1) {
                    valueStart++;
                }
                while (valueStart < limit
                        && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1) {
                    valueStart++;
                }

                // obtains the property key and value
                String key = line.substring(i, keyEnd);
                // A key that runs to the end of the line gets an empty value.
                String value = (keyEnd < limit) ? line.substring(valueStart, limit)
                        : "";
                key = unescape(key);
                value = unescape(value);

                messages.put(key, value);
            }
        }
    }

    /**
     * Gets the next line from a reader.
     *
     * @param reader
     * The input stream reader.
     * @return The next line from the input stream, or null if there are no more
     * lines.
     * @exception IOException
     * If an IO error occurred reading the input stream.
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer buffer = new StringBuffer("");
        int c;

        while ((c = reader.read()) != -1) {
            // The '\n' of a "\r\n" pair is skipped, so the pair ends a single line.
            if (afterCr && (char) c == '\n') {
                afterCr = false;
                continue;
            }
            afterCr = (char) c == '\r';
            if ((char) c == '\r' || (char) c == '\n') {
                return buffer.toString();
            }
            buffer.append((char) c);
        }

        // A final line without a terminator is still returned. null comes only when nothing was
        // read.
        if (buffer.length() > 0) {
            return buffer.toString();
        }
        return null;
    }

    /**
     * If an odd number of '\' characters terminate the specified line, then the
     * line is assumed to be continued on the next line.
     *
     * @param line The line to check.
     * @return True if the line should be continued; otherwise returns false.
     */
    private static boolean isLineContinued(String line) {
        int slashCount = 0;
        int index = line.length() - 1;
        // "ab\\" (two backslashes) is not continued. "ab\\\" (three) is.
        while (index >= 0 && line.charAt(index--) == '\\') {
            slashCount++;
        }
        return slashCount % 2 == 1;
    }

    /**
     * Convert <VAR>unicode</VAR> encodings to Unicode characters.
     *
     * @param string
     * String to convert.
     * @return Converted string.
     */
    private static String unescape(String string) {
        int len = string.length();
        StringBuffer buffer = new StringBuffer(len);
        short pos = 0;

        while (pos < len) {
            char ch = string.charAt(pos++);
            if (ch == '\\') {
                ch = string.charAt(pos++);
                if (ch == 'u') {
                    int value = 0;
                    for (short i = 0; i < 4; i++) {
                        ch = string.charAt(pos++);
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + ch - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + ch - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + ch - 'A';
                                break;
                            default:
                                return "??";
                        }
                    }
                    buffer.append((char) value);
                } else {
                    // Other escaped characters stand for themselves, so "\=" becomes "=".
                    if (ch == 't') {
                        ch = '\t';
                    } else if (ch == 'r') {
                        ch = '\r';
                    } else if (ch == 'n') {
                        ch = '\n';
                    } else if (ch == 'f') {
                        ch = '\f';
                    }
                    buffer.append(ch);
                }
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Resolves the numeric parameters in a message (e.g. use of {0},{1}, etc.
     * to replace arguments in the message).
     *
     * @param numericArg The argument, without the brackets.
     * @param params An array with all the parameters, may be null.
     * @return The replaced numeric argument.
     */
    private static String formatArg(String numericArg, Object[] params) {
        try {
            // "??" results for a non-numeric argument, a null params array, an out-of-range index
            // or a null entry.
            int index = Integer.parseInt(numericArg);
            if (params != null && index >= 0 && index < params.length
                    && params[index] != null) {
                return params[index].toString();
            }
            return "??";
        } catch (NumberFormatException e) {
            return "??";
        }
    }
}
