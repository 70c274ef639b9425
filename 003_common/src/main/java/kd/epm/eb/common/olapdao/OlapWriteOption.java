package kd.epm.eb.common.olapdao;

import lombok.Getter;
import lombok.Setter;

/**
 * How cells are written: a cell in locked data fails the save, or else is left out.
 */
@Getter
@Setter
public class OlapWriteOption {

    /**
     * True unless set otherwise, so a cell in locked data fails the save.
     */
    private boolean dataLockThrowErr = true;
}
