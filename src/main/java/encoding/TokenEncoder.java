package encoding;

/**
 * Encodes URL (template) text written into a generated manifest so that the local playback proxy,
 * which URL-decodes every request path, gets the original text back.
 */
public interface TokenEncoder {

    String encode(String text);

    /**
     * Percent-encodes every character that may not stand as is in a URI, and the template
     * delimiter '$' (so "$Number$" becomes "%24Number%24"); '/', ':', '?', '&', '=', '#', '%' and the
     * other unreserved characters are kept. Characters are encoded as UTF-8.
     */
    TokenEncoder PERCENT = new TokenEncoder() {
        @Override
        public String encode(String text) {
            if (text == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(text.length() + 16);
            byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (byte b : bytes) {
                int c = b & 0xff;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || "-._~/:?&=#%+,;@!*'()[]".indexOf(c) >= 0) {
                    sb.append((char) c);
                } else {
                    sb.append('%');
                    sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                    sb.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
                }
            }
            return sb.toString();
        }
    };
}
