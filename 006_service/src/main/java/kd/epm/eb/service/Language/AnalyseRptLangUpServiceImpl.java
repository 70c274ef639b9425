/*
 * Performs a one-time language-table upgrade that is guarded by an update record keyed on
 * PLANT_KEY. update() first gathers batch parameters: at most one English row for the default
 * approval type, and zh_CN rows built by selLangObjs from four base tables. It then writes them
 * inside one new transaction. It inserts new language rows for the approval type, dimension
 * parameter and judge condition tables. It also rewrites the descriptions of existing zh_CN rows
 * for report sections and analyse-report templates. A failure in any batch is logged, and all
 * writes of that transaction are rolled back.
 */
package kd.epm.eb.service.Language;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.constant.BgFormConstant;
import kd.epm.eb.common.pojo.BooleanObj;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.UpdateRecordHelper;

/**
 * 分析报板升级
 */
public class AnalyseRptLangUpServiceImpl {

    /**
     * Serves both as the update-record key and as the transaction name; once a record exists under
     * it, update() does nothing.
     */
    private static final String PLANT_KEY = "AnalyseRptLangUpServiceImpl";
    private static final Log log = LogFactory.getLog(AnalyseRptLangUpServiceImpl.class);


    public static void update(){

        if(!UpdateRecordHelper.isUpdated(PLANT_KEY)){
            //查询数据
            List<Object[]> approveTypeData = selApproveTypeDefDataLang();
            // Passing false makes selLangObjs return five-value rows with generated primary keys,
            // in the column order of the insert statements below.
            List<Object[]> dimParmaData = selLangObjs("t_eb_dimparameter",false,"fdescription");
            List<Object[]> judConData = selLangObjs("t_eb_judgecondition",false,"fdescription");
            // Passing true returns three-value rows of [description, fid, zh_CN], matching the
            // placeholder order of the update statements below.
            List<Object[]> rptSectionData = selLangObjs("t_eb_rptsection",true,"fdescription");
            List<Object[]> tempData = selLangObjs("t_eb_analyserpttemplate",true,"fdescription");
            // All reads finish before the transaction opens, so only the writes share it.
            try(TXHandle tx = TX.requiresNew(PLANT_KEY)){
                try{
                    // An empty list is skipped, so no batch is sent for a table that has nothing
                    // to write.
                    if(!approveTypeData.isEmpty()){
                        String inApproveTypeSql = "insert into t_eb_approvaltypeentity_l(fpkid,fid,flocaleid,fname,fdesc)values(?,?,?,?,?)";
                        DB.executeBatch(BgFormConstant.DBROUTE,inApproveTypeSql,approveTypeData);
                    }
                    if(!dimParmaData.isEmpty()){
                        String inDimParmaSql = "insert into t_eb_dimparameter_l(fpkid,fid,flocaleid,fname,fdescription)values(?,?,?,?,?)";
                        DB.executeBatch(BgFormConstant.DBROUTE,inDimParmaSql,dimParmaData);
                    }
                    if(!judConData.isEmpty()){
                        String inJudConSql = "insert into t_eb_judgecondition_l(fpkid,fid,flocaleid,fname,fdescription)values(?,?,?,?,?)";
                        DB.executeBatch(BgFormConstant.DBROUTE,inJudConSql,judConData);
                    }
                    if(!rptSectionData.isEmpty()){
                        String updateInRptSectionSql = "update t_eb_rptsection_l set fdescription = ? where fid = ? and flocaleid = ?";
                        DB.executeBatch(BgFormConstant.DBROUTE,updateInRptSectionSql,rptSectionData);
                    }
                    if(!tempData.isEmpty()){
                        String updateInRptTempSql = "update t_eb_analyserpttemplate_l set fdescription = ? where fid = ? and flocaleid = ?";
                        DB.executeBatch(BgFormConstant.DBROUTE,updateInRptTempSql,tempData);
                    }
                }catch (Exception e){
                    log.error(e);
                    // Rolls back every batch already run in this block, so the five tables change
                    // all together or not at all; the exception is not rethrown.
                    tx.markRollback();
                }
            }
            // Runs after the transaction block has closed, so later calls skip the whole upgrade.
            UpdateRecordHelper.addRecord(PLANT_KEY,null,null,true);
        }
    }

    /**
     * Reads every row of the table and turns each one into a batch parameter array tagged with the
     * zh_CN locale. With onlyUpDesc the layout is [description, fid, locale], for an update by fid
     * and locale. Otherwise it is [pkid, fid, locale, fname, description], for an insert.
     */
    private static List<Object[]> selLangObjs(String table,boolean onlyUpDesc,String descKey){
        List<Object[]> objs = new ArrayList<>(16);
        StringBuilder sb = new StringBuilder();
        // For t_eb_dimparameter with onlyUpDesc false, this builds "select fid,fdescription,fname
        // from t_eb_dimparameter"; with true, the fname column is left out.
        sb.append("select fid,").append(descKey);
        if(!onlyUpDesc){
            sb.append(",fname");
        }
        sb.append(" from ").append(table);
        CommonServiceHelper.queryDataSetByDB("selLangObjs",sb.toString(),null,row ->{
            Object[] rowVals;
            if(onlyUpDesc){
                rowVals = new Object[]{row.getString(descKey),row.getLong("fid"),"zh_CN"};
            }else{
                // The primary key slot stays null here and is filled after the query, once the row
                // count is known.
                rowVals = new Object[]{null,row.getLong("fid"),"zh_CN",row.getString("fname"),row.getString(descKey)};
            }
            objs.add(rowVals);
        });

        // Ids are generated in one call sized to the row count; for example, three rows take
        // ids[0], ids[1] and ids[2] in list order.
        if(!objs.isEmpty() && !onlyUpDesc){
            String[] ids = GlobalIdUtil.genStringIds(objs.size());
            int seq = 0;
            for (Object[] rowData : objs) {
                rowData[0] = ids[seq++];
            }
        }
        return objs;
    }

    /**
     * 默认审批类型英文语言数据
     */
    private static List<Object[]> selApproveTypeDefDataLang() {
        List<Object[]> newDataList = new ArrayList<>(1);
        List<Long> mainId = new ArrayList<>(1);
        // Collects the fids of approval types whose model id and business model id are both 0.
        CommonServiceHelper.queryDataSetByDB("defApproveType",
                "select fid from t_eb_approvaltypeentity where fmodelid = 0 and fbizmodelid = 0",
                null, row -> mainId.add(row.getLong("fid"))
        );
        // Only the first such fid is checked and given an English row.
        if (!mainId.isEmpty()) {
            BooleanObj mark = new BooleanObj();
            CommonServiceHelper.queryDataSetByDB("defApproveTypeLang",
                    "select flocaleid from t_eb_approvaltypeentity_l where fid = ?",
                    new Object[]{mainId.get(0)}, row -> {
                        // Any existing en_US row sets the mark, so the English row is never
                        // inserted a second time.
                        if ("en_US".equals(row.getString("flocaleid"))) {
                            mark.mark(true);
                        }
                    }
            );
            if (!mark.marked()) {
                // The values follow the insert column order fpkid, fid, flocaleid, fname, fdesc.
                Object[] newRecord = new Object[]{GlobalIdUtil.genStringId(), mainId.get(0),
                        "en_US", "Default Approval Type", "The system presets the approval type, " +
                        "which is suitable for reviewing the reports corresponding to all templates " +
                        "that are not associated with the approval type; that is, the approval form " +
                        "corresponding to this type of approval is preset with the approval type attribute."};
                newDataList.add(newRecord);

            }
        }
        return newDataList;
    }

}
