/*
 * Checks the service that builds a main-model adjust bill from a sub model's bill. Each test
 * reseeds the stub host, clears the model cache and sets user 1 as current user. It then calls
 * createMainSubAdjustBill with a sub bill number and checks one of two outcomes: the response, the
 * stored detail rows, the cube cells and an attachment, or the exception for an unknown number.
 */
package kd.epm.eb.service.openapi.mainsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillRequestDto;
import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillResponseDto;
import kd.epm.eb.service.openapi.mainsub.adjust.service.MainSubAdjustBillServiceImpl;

/**
 * Sub bill SUB-001 of model SM taken over by main model MM (seed mainsubadjust.sql): E11 and P11
 * exist only in SM and map to their parents E1 and P1.
 */
class MainSubAdjustBillTest {

    /**
     * Runs before every test so each one starts from the same seed. Clearing the model cache stops
     * models cached in an earlier test from standing in for the freshly seeded ones.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/mainsubadjust.sql");
        ModelCacheContext.removeAllModel();
        RequestContext.get().setCurrUserId(1L);
    }

    private static MainSubAdjustBillResponseDto create(String number) {
        MainSubAdjustBillRequestDto request = new MainSubAdjustBillRequestDto();
        request.setSubBillNumber(number);
        return new MainSubAdjustBillServiceImpl().createMainSubAdjustBill(request);
    }

    /**
     * Renders each row as its first column, a space, then the second column as a BigDecimal with
     * trailing zeros stripped and printed in plain notation, so 100.00 becomes "100" and -30.0
     * becomes "-30". The cast fails if the second column is not a BigDecimal.
     */
    private static List<String> rows(String sql, Object... params) {
        List<String> rows = new ArrayList<>();
        for (Row r : DB.query(sql, params)) {
            rows.add(r.getString(0) + " " + ((BigDecimal) r.get(1)).stripTrailingZeros().toPlainString());
        }
        return rows;
    }

    @Test
    void createsMainBillAndWritesCube() {
        MainSubAdjustBillResponseDto response = create("SUB-001");
        assertEquals("C", response.getBillStatus());
        assertEquals("TZ-001", response.getBillNumber());
        // Detail entries are joined to their bill and ordered by entry sequence. Each key is
        // entity/custom dimension 1/data type/version ids, followed by the adjusted amount.
        assertEquals(List.of("1101/1901/1501/1401 100", "1102/1901/1501/1401 -30"),
                rows("select concat(e.fentity, '/', e.fcustomdim1, '/', b.fdatatype, '/', b.fversion), e.fadjustdata"
                        + " from t_eb_adjdetailentry e join t_eb_adjustbill b on b.fid = e.fid where b.fid = ? order by e.fseq", response.getId()));
        assertEquals(List.of("E1|A1|FY2024|Budget|Plan|Adjust|CNY|Amount|P1 600", "E2|A1|FY2024|Budget|Plan|Adjust|CNY|Amount|P1 170"),
                rows("select fkey, fvalue from olap_cell where fcube = ? order by fkey", "DSM"));
        // The attachment is looked up by the new bill's id passed as a string.
        assertTrue(DB.query("select 1 from t_bd_attachment where finterid = ?", new Object[]{String.valueOf(response.getId())}).hasNext());
    }

    @Test
    void unknownSubBill() {
        // An unknown sub bill number ends in a KDBizException carrying this exact message, not in
        // an empty response.
        assertEquals("调整单NOPE不存在。", assertThrows(KDBizException.class, () -> create("NOPE")).getMessage());
    }
}
