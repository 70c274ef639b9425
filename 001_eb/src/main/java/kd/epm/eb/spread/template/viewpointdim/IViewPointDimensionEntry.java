package kd.epm.eb.spread.template.viewpointdim;

import java.io.Serializable;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A dimension of a template with the member it takes.
 */
public interface IViewPointDimensionEntry extends Serializable {

    IDimension getDimension();

    /**
     * The member this entry fixes for its dimension.
     */
    IDimensionMember getMember();
}
