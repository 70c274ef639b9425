/*
 * Runs a query on an EB model's cube through the OLAP engine and wraps the returned rows in a
 * reader.
 */
package kd.epm.eb.common.shrek.controller;

import kd.bos.olap.OlapEngine;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.utils.LogStats;

public class EbShrekOlapServiceHelper {

    /**
     * Runs a query on the cube of an EB model.
     */
    public static ShrekOlapReader queryReader(Model model, SelectCommandInfo command, LogStats stats) {
        // The line is logged before the select, so the stats record the cube and filter even when
        // the query fails.
        stats.addInfo("query cube " + model.getCubeNumber() + " filter=" + command.getFilter());
        return new ShrekOlapReader(OlapEngine.select(model.getNumber(), model.getCubeNumber(), command));
    }
}
