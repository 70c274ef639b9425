package kd.epm.eb.service.formula;

import java.io.IOException;

/**
 * The micro-service that gives the consolidation side the budget formulas and runs them.
 */
public interface BgFormula4BcmService {

    String getFormulaDef() throws IOException;

    /**
     * Both the parameters and the result travel as strings; the parameters are JSON.
     */
    String executeFormula(String formulaName, String paramJson);
}
