package kd.epm.eb.service.openapi.mainsub.adjust.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The main model's bill made: its status, number and id.
 */
@Getter
@Setter
public class MainSubAdjustBillResponseDto {

    private String billStatus;
    private String billNumber;
    /**
     * A primitive, so an id never set reads as 0.
     */
    private long id;
}
