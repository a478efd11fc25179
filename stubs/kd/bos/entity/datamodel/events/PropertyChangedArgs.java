// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.entity.datamodel.events;

/** A field's value changed (never fired by the stand-in). */
public class PropertyChangedArgs {
}
