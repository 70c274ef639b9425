// Stand-in for the host platform's text in several languages, keyed by language name.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getItem(String lang);

    void setItem(String lang, String value);

    /** The text in the request language. */
    String getLocaleValue();
}
