/*
 * Declares three calls on report sections given by id lists: a change notice with model, business
 * model and event, a referenced-dimension query, and an execution.
 */
package kd.epm.eb.service.report;

import java.util.List;

import kd.epm.eb.common.analysereport.constants.SectionEventType;

/**
 * The micro-service of analysis-report sections.
 */
public interface RptSectionService {

    void notify4Change2Bcm(Long modelId, Long bizModelId, List<Long> rptSectionIds, SectionEventType eventType);

    String getRefDimParams(List<Long> rptSectionIds);

    String execRptSection(String execParamStr);
}
