/*
 * Converts spreadsheet JSON documents between their stored text form and fastjson objects, and
 * reads or rewrites parts of one sheet. The stored form may carry a "base64" prefix followed by
 * Base64 of GZIP-compressed JSON. fromSpreadJson undoes this through uncompress and parses with
 * key order kept, and toSpreadJson reverses it, always adding the prefix. Sheet lookups go through
 * the "sheets" map, taking the named sheet or else the first one. The other helpers build on these
 * lookups: they list locked cells from the data table, detect or copy row and column grouping
 * between two documents, and read the sheet size.
 */
package kd.epm.eb.ebSpread.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.eb.common.utils.Point;

public class DataAndJsonTranslator {

    public static final String DEFAULT_SHEET_NAME = "Sheet1";
    public static final String ROWOUTLINES ="rowOutlines";
    public static final String COLUMNOUTLINES ="columnOutlines";



    /**
     * Strips the marker that toSpreadJson adds, so "base64QUJD" becomes "QUJD"; any other text
     * passes through unchanged.
     */
    public static String dealBase64Str(String spreadJson) {
        if (spreadJson.startsWith("base64")) {
            return spreadJson.substring(6);
        } else {
            return spreadJson;
        }
    }

    public static JSONObject getSheetObject(JSONObject object){
       return getSheetObject(object,DEFAULT_SHEET_NAME);
    }

    /**
     * Expects "sheets" to be present and non-empty; when no sheet has the requested name, the
     * first entry is returned, so a document whose only sheet is "Data" still yields that sheet
     * for "Sheet1".
     */
    public static JSONObject getSheetObject(JSONObject object,String sheetname){
        if(object == null){
            return null;
        }
        if(sheetname == null){
            sheetname = DEFAULT_SHEET_NAME;
        }
        JSONObject sheets = (JSONObject) object.get("sheets");
        JSONObject sheet = (JSONObject) sheets.values().iterator().next();

        if(sheets.containsKey(sheetname)){
            sheet = (JSONObject) sheets.get(sheetname);
        }
        return sheet;
    }

    /**
     * Chooses the sheet the same way as getSheetObject, then descends into sheet.data.dataTable,
     * whose keys are row indexes mapping to objects keyed by column index.
     */
    public static JSONObject getDataTable(JSONObject object,String sheetname){
        if(object == null){
            return null;
        }
        if(sheetname == null){
            sheetname = DEFAULT_SHEET_NAME;
        }
        JSONObject sheets = (JSONObject) object.get("sheets");
        JSONObject sheet = (JSONObject) sheets.values().iterator().next();

        if(sheets.containsKey(sheetname)){
            sheet = (JSONObject) sheets.get(sheetname);
        }
        final JSONObject data = (JSONObject) sheet.get("data");
        return  (JSONObject) data.get("dataTable");

    }

    /**
     * A failure in either step, whether the text is not Base64 or not GZIP, returns the input
     * unchanged, so plain JSON passes through and is parsed as is; decoded bytes use the platform
     * default charset.
     */
    public static String uncompress(String spreadJson) {
        if (spreadJson != null) {
            try {
                return new String(GZIPUtils.uncompress(Base64.getDecoder().decode(dealBase64Str(spreadJson))));
            } catch (Exception exception) {
                return spreadJson;
            }
        }
        return spreadJson;
    }

    public static JSONObject fromSpreadJson(String spreadJson) {
        if (spreadJson != null) {
            // OrderedField keeps the source key order, so the first-sheet fallback in
            // getSheetObject and a later toSpreadJson both see sheets and properties in their
            // original order.
            return JSON.parseObject(uncompress(spreadJson), Feature.OrderedField);


        } else {
            return null;
        }
    }

    public static String toSpreadJson(JSONObject object) {
        byte[] encoded = Base64.getEncoder().encode(GZIPUtils.compress(object.toJSONString()));
        String encodedText = new String(encoded);
        return "base64" + encodedText;
    }


    /**
     * Row and column keys must parse as integers. A cell is listed as {row, column} only when its
     * style's "locked" equals Boolean.TRUE, so a string "true" is not counted. The result is null
     * when the document is null.
     */
    public static List<Integer[]> getLockedCells(JSONObject spreadJson){
        JSONObject dataTable = getDataTable(spreadJson,DEFAULT_SHEET_NAME);
        if(dataTable != null){
            List<Integer[]> lockedRowCols = new LinkedList<>();

            for (Map.Entry rowEntry : dataTable.entrySet()) {
                Integer r = Integer.valueOf(rowEntry.getKey() + "");//行
                JSONObject columns = (JSONObject) rowEntry.getValue();

                for (Map.Entry columnEntry : columns.entrySet()) {
                    Integer c = Integer.valueOf(columnEntry.getKey() + "");//列
                    JSONObject style, column = (JSONObject) columnEntry.getValue();
                    if ((style = column.getJSONObject("style")) != null&&
                    style.get("locked")!=null&&
                    Boolean.TRUE.equals(style.get("locked"))){
                        lockedRowCols.add(new Integer[]{r,c});
                    }
                }
            }
            return lockedRowCols;
        }else{
            return null;
        }
    }

    /**
     * 将源json中的行列分组信息写入目标json中.
     * @param sourceSerial 源Json序列化字符串
     * @param targetSerial 目标Json序列化字符串.
     */
    public static String replaceOutlineElements(String sourceSerial,String targetSerial){
        // Either argument null returns the target string as given.
        String result = targetSerial;
        if(sourceSerial == null || targetSerial ==null ){
            return result;
        }
        // Only outline kinds whose "items" array in the source is non-empty are collected, so when
        // the source has no groups the target comes back untouched, even if the target has groups
        // of its own.
        final Set<String> elements = new HashSet<>(2);
        JSONObject sourceJsonObject = fromSpreadJson(sourceSerial);
        JSONObject sourceSheet = getSheetObject(sourceJsonObject);
        if(sourceSheet == null){
            return result;
        }
        JSONObject outlines = null;
        String[] keys = {ROWOUTLINES,COLUMNOUTLINES};
        for ( String e : keys){
            if ((outlines = (JSONObject) sourceSheet.get(e)) != null) {
                JSONArray  outlineItems = (JSONArray) outlines.get("items");
                if(outlineItems!=null &&outlineItems.size()>0) {
                    elements.add(e);
                }
            }
        }

        if(!elements.isEmpty()){
            JSONObject targetJsonObject = fromSpreadJson(targetSerial);
            JSONObject targetSheet = getSheetObject(targetJsonObject);
            if(targetSheet == null){
                return result;
            }
            boolean replaced = false;
            // A source outline overwrites or adds the target's element of the same name; outline
            // kinds not collected from the source are left as they are in the target.
            for( String element : elements){
                Object sourceElement = sourceSheet.get(element);
                Object targetElement = targetSheet.get(element);
                if(targetElement!=null&&sourceElement!=null){
                    targetSheet.replace(element,sourceElement);
                    replaced = true;
                }else if(targetElement==null && sourceElement!=null){
                    targetSheet.put(element,sourceElement);
                    replaced = true;
                }else if(targetElement!=null && sourceElement==null){
                    targetSheet.remove(element);
                    replaced = true;
                }
            }
            // The target is re-encoded only when an element was written; otherwise the original
            // target string is returned without a round trip.
            if(replaced){
                return toSpreadJson(targetJsonObject);
            }
        }
        return result;
    }

    /**
     * 判断该模板是否有分组元素
     */
    public static boolean templateHasOutLineElements(String serial){
        // Applies the same test as replaceOutlineElements: the result is true when the chosen
        // sheet's rowOutlines or columnOutlines has at least one item.
        if(StringUtils.isEmpty(serial)){
            return false;
        }
        final Set<String> elements = new HashSet<>(2);
        JSONObject sourceJsonObject = fromSpreadJson(serial);
        JSONObject sourceSheet = getSheetObject(sourceJsonObject);
        if(sourceSheet == null){
            return false;
        }
        JSONObject outlines = null;
        String[] keys = {ROWOUTLINES,COLUMNOUTLINES};
        for ( String e : keys){
            if ((outlines = (JSONObject) sourceSheet.get(e)) != null) {
                JSONArray  outlineItems = (JSONArray) outlines.get("items");
                if(outlineItems!=null &&outlineItems.size()>0) {
                    elements.add(e);
                }
            }
        }
        return !elements.isEmpty();
    }

    /**
     * The Point is built as (columnCount, rowCount), so a sheet of 20 rows and 5 columns gives
     * Point(5, 20); it is null when either count is missing.
     */
    public static Point getSpreadRowAndColCount(JSONObject spreadJson){
        if(spreadJson==null){
            return null;
        }
        JSONObject sheets = getSheetObject(spreadJson);
        if ((sheets != null)
                && sheets.containsKey("rowCount")
                && sheets.containsKey("columnCount")){
            return new Point(sheets.getInteger("columnCount"),sheets.getInteger("rowCount"));
        }
        return null;
    }

}
