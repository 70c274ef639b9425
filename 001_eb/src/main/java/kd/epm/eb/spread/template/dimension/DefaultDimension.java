/*
 * Adds a fixed sequence and member-model string to the id, name and number that BaseEntry keeps;
 * the serializer writes both, leaving out a zero sequence.
 */
package kd.epm.eb.spread.template.dimension;

import kd.epm.eb.spread.template.BaseEntry;

public class DefaultDimension extends BaseEntry implements IDimension {

    private static final long serialVersionUID = 1L;

    private final int dseq;
    private final String membModel;

    public DefaultDimension(long id, String name, String number, int dseq, String membModel) {
        super(id, name, number);
        this.dseq = dseq;
        this.membModel = membModel;
    }

    public int getDseq() {
        return dseq;
    }

    public String getMembModel() {
        return membModel;
    }
}
