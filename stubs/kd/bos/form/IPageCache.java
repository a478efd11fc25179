// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.form;

/** Text values kept for the life of one page. */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
