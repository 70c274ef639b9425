// Stand-in for the host platform's code rules (table bos_coderule): a rule of an entity is a prefix
// and a sequence padded to a length; the data object and organisation do not enter these rules.
package kd.bos.coderule;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class CodeRuleService implements ICodeRuleService {

    @Override
    public String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        synchronized (CodeRuleService.class) {
            String number = readNumber(entityNumber, dataObject, orgId);
            if (number != null) {
                DB.update("update bos_coderule set fnext = fnext + 1 where fentity = ?", new Object[]{entityNumber});
            }
            return number;
        }
    }

    @Override
    public String readNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        DataSet ds = DB.query("select fprefix, flength, fnext from bos_coderule where fentity = ?", new Object[]{entityNumber});
        if (!ds.hasNext()) {
            return null;
        }
        Row rule = ds.next();
        StringBuilder seq = new StringBuilder(String.valueOf(rule.getLong("fnext")));
        while (seq.length() < rule.getInteger("flength")) {
            seq.insert(0, '0');
        }
        return (rule.getString("fprefix") == null ? "" : rule.getString("fprefix")) + seq;
    }
}
