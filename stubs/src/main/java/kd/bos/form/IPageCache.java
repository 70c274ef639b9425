// Stand-in for the host platform's page cache: values of one page kept between requests.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);

    void remove(String key);
}
