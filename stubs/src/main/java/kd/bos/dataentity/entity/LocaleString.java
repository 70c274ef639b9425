// Stand-in for the host platform's text in several languages.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String getLocaleValue() {
        return get(RequestContext.get().getLang().name());
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
