// Stand-in for the host platform: values a page keeps between its calls.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
