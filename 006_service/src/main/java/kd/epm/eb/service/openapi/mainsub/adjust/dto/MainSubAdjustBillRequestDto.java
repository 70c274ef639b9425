package kd.epm.eb.service.openapi.mainsub.adjust.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The sub model's bill to take over; view: the main bill is only shown, no amount is written.
 */
@Getter
@Setter
public class MainSubAdjustBillRequestDto {

    /**
     * The billno of the sub model's adjustment bill.
     */
    private String subBillNumber;
    private boolean view;
}
