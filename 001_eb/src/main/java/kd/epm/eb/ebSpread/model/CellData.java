/*
 * Holds the value of one spreadsheet cell as a Variant, can be read back from a serialized stream
 * that holds either a Variant or a raw value, and can write that value as a JSON "value" entry.
 */
package kd.epm.eb.ebSpread.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.util.JSonUtils;

public class CellData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every cell that has not been given data shares this same Variant instance.
     */
    private static final Variant DEFAULT_VALUE = new Variant();
    private Variant value = DEFAULT_VALUE;

    public Variant getData() {
        return this.value;
    }



    public void setData(Variant value) {
        this.value = value;
    }

    /**
     * Reads a single object from the stream and wraps it in a new Variant unless it already is
     * one, so older streams that stored a plain value still load.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Object val = in.readObject();
        if (!(val instanceof Variant)) {
            value = new Variant(val);
        } else {
            value = (Variant) val;
        }
    }

    public String toJSon() {
        StringBuilder json = new StringBuilder();
        json.append(JSonUtils.toJSON("value", this.value.getValue()));
        return json.toString();
    }

    @Override
    public String toString() {
        return "value=" + this.value;
    }
}
