package tw.com.pelsavik.utility.net;

/**
 * Form body built in append order. Callers encode the values that need it before append and
 * sign that form, so the values are taken as they are.
 */
public class URLPostData {
    private final StringBuilder m_body = new StringBuilder();

    public void append(String key, String value) {
        // '&' goes only between pairs: one pair gives "a=1", two give "a=1&b=2".
        if (m_body.length() > 0) {
            m_body.append('&');
        }
        m_body.append(key).append('=').append(value);
    }

    @Override
    public String toString() {
        return m_body.toString();
    }
}
