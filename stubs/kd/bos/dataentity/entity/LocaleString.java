// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.entity;

/** A text shown to the user (one locale in the stand-in). */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
