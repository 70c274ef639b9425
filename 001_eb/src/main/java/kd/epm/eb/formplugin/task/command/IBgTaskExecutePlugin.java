package kd.epm.eb.formplugin.task.command;

import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;

/**
 * A plug-in of the task execution page, which shows a report through a report plug-in of its own.
 */
public interface IBgTaskExecutePlugin {

    /**
     * The report plug-in of the report the task shows, or null when none is open.
     */
    AbstractReportPlugin getReportProcessPlugin();
}
