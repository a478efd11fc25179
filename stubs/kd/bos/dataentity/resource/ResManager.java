// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /** The text for the user's language; the stand-in has one language, so the given text. */
    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
