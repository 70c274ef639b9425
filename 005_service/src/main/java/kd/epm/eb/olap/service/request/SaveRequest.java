package kd.epm.eb.olap.service.request;

import java.util.List;

import kd.epm.eb.common.olapdao.BGCell;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Cells to write to a dataset's cube.
 */
@Getter
@AllArgsConstructor
public class SaveRequest {

    private final Long modelId;
    private final Long datasetId;
    /**
     * A cell whose value is null is removed from the cube.
     */
    private final List<BGCell> cells;
}
