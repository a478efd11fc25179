// Stand-in for the host platform's API (kd.sdk): not the platform itself, only what the reports call.
package kd.sdk.annotation;

/** Marks an SDK type or method as deprecated. */
public @interface SdkDeprecated {
}
