// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(Throwable error);
}
