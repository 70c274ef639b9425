/*
 * A single shared instance hands each query unchanged to OlapManager.queryList, so both give the
 * same cells for the same request.
 */
package kd.epm.eb.olap.service;

import java.util.List;

import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Reads cells of a dataset's cube for other services.
 */
public class OlapCommService {

    private static final OlapCommService INSTANCE = new OlapCommService();

    public static OlapCommService getInstance() {
        return INSTANCE;
    }

    public List<BGCell> queryList(QueryRequest request) {
        return OlapManager.getInstance().queryList(request);
    }
}
