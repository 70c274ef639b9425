package kd.epm.eb.service.perm;

import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;

/**
 * A batch import of member permissions of one kind: parseObj reads the request, baseParamsCheck
 * checks it, initCache loads the model, doBatchSaveDataPerm validates the rows and saves them.
 */
public interface DimMembPermBatchService {

    DimPermBatchRequest parseObj(String json);

    boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse response);

    /**
     * Loads the model and business model that doBatchSaveDataPerm works on, so call it before
     * saving.
     */
    void initCache(Long modelId, Long bizModelId);

    DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse response);
}
