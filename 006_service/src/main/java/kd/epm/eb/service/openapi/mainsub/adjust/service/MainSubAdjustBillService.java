package kd.epm.eb.service.openapi.mainsub.adjust.service;

import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillRequestDto;
import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillResponseDto;

/**
 * Takes a sub model's adjustment bill over to its main model.
 */
public interface MainSubAdjustBillService {

    /**
     * Answers with the main model's bill made from the sub bill named in the request.
     */
    MainSubAdjustBillResponseDto createMainSubAdjustBill(MainSubAdjustBillRequestDto requestDto);
}
