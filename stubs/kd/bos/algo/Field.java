// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.algo;

import kd.bos.algo.datatype.DataType;

/** A column of a data set. Its alias is its name. */
public class Field {

    private final String name;
    private final DataType dataType;

    Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
