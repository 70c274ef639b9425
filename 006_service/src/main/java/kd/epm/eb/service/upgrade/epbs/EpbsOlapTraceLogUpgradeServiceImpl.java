/*
 * Copies budget multi-dimensional trace log rows from t_eb_operationlog into t_epbs_traceoplog in
 * the log database. The work is not done during the SQL upgrade; beforeExecuteSqlWithResult only
 * creates a schedule plan and job once, and stores the job's own id in the job parameter map.
 * upgradeOlapTraceLog(map) takes a time window from that map, or the last two months when none is
 * stored. It splits the window into month-long slices, and for each slice it pages through source
 * rows 5000 at a time, looks up user names, deletes target rows with the same fid and inserts the
 * mapped rows. After every slice, and again when a failure ends the run, the reached start time is
 * written back into the job parameters, so a later run resumes from there.
 */
package kd.epm.eb.service.upgrade.epbs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.formplugin.SavePlugin;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.ebcommon.common.log.BcmLogFactory;
import kd.epm.eb.common.ebcommon.common.log.WatchLogger;
import kd.epm.eb.common.ebcommon.common.util.ThrowableHelper;
import kd.epm.epbs.common.enums.AppTypeEnum;
import kd.epm.epbs.common.util.ScheduleUtil;

/**
 * 预算多维追溯日志历史数据升级迁移，同步到 t_epbs_traceoplog
 *
 */
public class EpbsOlapTraceLogUpgradeServiceImpl implements IUpgradeService {

    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, EpbsOlapTraceLogUpgradeServiceImpl.class);

    /**
     * Keys in the job parameter map; their values are strings in the yyyy-MM-dd HH:mm:ss format
     * used below.
     */
    private static String STARTTIME = "starttime";
    private static String ENDTIME = "endtime";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // 创建调度计划
        createSchedule();
        // An empty result; the data itself is migrated later by the scheduled job.
        return new UpgradeResult();
    }

    /**
     * 预算多维追溯日志数据升级
     * @param map
     */
    public void upgradeOlapTraceLog(Map<String, Object> map) {
        // The same pattern parses the stored window and writes it back, so the two must stay
        // identical.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 升级开始时间, 结束时间
        Date startTime = null;
        Date endTime = null;
        // 1.1|1.2 升级2个月内数据， 此时不存在starttime，endtime，取当前时间2个月的数据，纳入升级
        Calendar now = Calendar.getInstance();
        // With no stored start, the window runs from two months before now up to now; otherwise
        // both ends come from the map.
        try {
            // 为空时，第1次执行，此时不存在starttime，
            if (!map.containsKey(STARTTIME)) {
                // 为空时，第1次执行，endtime = now
                endTime = now.getTime();
                // 返回当前时间2个月前的日期
                now.add(Calendar.MONTH, -2);
                startTime = now.getTime();
            } else {
                // 指定时间区间的数据升级
                startTime = format.parse((String) map.get(STARTTIME));
                endTime = format.parse((String) map.get(ENDTIME));
            }
            // 2.0 自动执行分段，分月段执行, 直到执行结束
            while (startTime.getTime() < endTime.getTime()) {
                // Each slice ends one month after its start, clipped to endTime. For example, a
                // window of two months and ten days gives three slices: a month, a month and ten
                // days. Source rows are filtered as greater than the slice start and at most the
                // slice end, so boundary rows fall into exactly one slice.
                now = Calendar.getInstance();
                now.setTime(startTime);
                now.add(Calendar.MONTH, 1);
                Date currentEndTime = now.getTime();
                if (currentEndTime.getTime() > endTime.getTime()) {
                    currentEndTime = endTime;
                }
                upgradeOlapTraceLog(format.format(startTime), format.format(currentEndTime));
                startTime = currentEndTime;
                // Progress is saved after each finished slice. If a slice fails, the finally block
                // stores that slice's start, so it is redone on the next run.
                updateStartTime(startTime, endTime, map, format);
            }

        } catch (Exception e) {
            // The cause is wrapped into a business exception, but the finally block still records
            // progress first.
            throw new KDBizException("upgradeOlapTraceLog error: " + ThrowableHelper.toString(e));
        } finally {
            // 3.0 更新startTime, endTime
            updateStartTime(startTime, endTime, map, format);
        }
    }

    /**
     * 预算多维度源头数据，进行升级迁移
     * @param startTime 查询数据源开始时间
     * @param endTime 查询数据源结束时间
     */
    private void upgradeOlapTraceLog(String startTime, String endTime) {
        // 多维追溯操作日志表 update or insert 数据
        List<List<Object>> paramsPre = new ArrayList<>(16);
        // paramsPre keeps mutable rows so the user name can be appended after the page-wide user
        // lookup; params holds the final arrays bound to the insert.
        List<Object[]> params = new ArrayList<>(16);
        // 需要删除主键信息，用于升级覆盖原有的传递过来旧数据
        List<Long> pkIds = new ArrayList<>(16);
        // 用户id, 用于查询名字
        Set<Long> userIds = new HashSet<>(16);
        int pageSize = 5000;
        int pageIndex = 0;
        // count starts at pageSize so the first page is always read; paging stops on the first
        // page with fewer than 5000 rows, so a multiple of 5000 costs one extra empty query.
        int count = pageSize;

        String field = "fid,foperation,fdescription,fcreatetime,ftraceid,fcreatorid,fentitynumber";
        // Values are matched by position. The 7 source columns become 9 because ftraceid is
        // followed by its converted id (funiqueid) and the user name (fusername) is appended at
        // the end.
        String field_epbs = "fid,fopname,fopdesc,fopdate,ftraceid,funiqueid,fuserid,foptarget,fusername";
        DataSet dataSet = null;
        try {
            while (count == pageSize) {
                paramsPre.clear();
                params.clear();
                pkIds.clear();
                userIds.clear();
                // 查询源数据
                log.startWatch();
                count = 0;
                // Exclusive start and inclusive end, so consecutive slices do not overlap.
                String where = String.format(" fcreatetime > '%s' and fcreatetime <= '%s'", startTime, endTime);
                // pageIndex is a row offset, and ordering by fid keeps page contents stable
                // between queries.
                String top = "TOP " + pageSize + "," + pageIndex;
                String selectSql = String.format("select %s %s from t_eb_operationlog where %s order by fid", top, field, where);
                dataSet = getDataSet(selectSql);
                log.infoEnd("t_eb_operationlog select " + top + where);
                // 查询数据放入集合中
                String[] fieldArr = field.split(",");
                while(dataSet.hasNext()) {
                    count++;
                    Row next = dataSet.next();
                    List<Object> rowValues = new ArrayList<>(16);
                    for (String f : fieldArr) {
                        Object value = next.get(f);
                        rowValues.add(value);
                        if ("ftraceid".equals(f)) {
                            // The inserted id shifts later values by one, which puts fcreatorid at
                            // index 6.
                            rowValues.add(TraceIdUtil.hexToId((String) value));
                        }
                        if ("fcreatorid".equals(f)) {
                            // 操作人
                            userIds.add((Long) value);
                        }
                    }
                    paramsPre.add(rowValues);
                    pkIds.add(next.getLong("fid"));
                }
                dataSet.close();
                // One user query per page resolves all creator ids at once instead of one query
                // per row.
                Map<Long, String> userNameMap = QueryServiceHelper.query("bos_user", "id,name",
                        new QFilter("id", "in", userIds).toArray()).stream()
                        .collect(Collectors.toMap(e -> e.getLong("id"), e -> e.getString("name")));
                for (List<Object> list : paramsPre) {
                    // Index 6 is the creator id; an unknown user gets an empty name.
                    String username =  userNameMap.get(list.get(6));
                    list.add(null != username ? username : "");
                    params.add(list.toArray());
                }
                // 升级操作，先按主键删除目标表中已存在的数据
                if (count > 0) {
                    // Deleting by fid before inserting makes a rerun of the same window replace
                    // rows instead of duplicating them.
                    log.startWatch();
                    // One placeholder per collected id, up to 5000 per page.
                    String deleteSql = String.format("delete from t_epbs_traceoplog where fid in (%s)", placeHolder(pkIds.size()));
                    // 删除操作
                    execute(pkIds, deleteSql);
                    // 插入操作
                    String insertSql = String.format("insert into t_epbs_traceoplog (%s) values (%s)", field_epbs, placeHolder(field_epbs.split(",").length));
                    // 升级插入
                    executeBatch(params, insertSql);
                    log.infoEnd("t_epbs_traceoplog del and insert " + top + where);
                }
                // Moves the offset to the next page of the same slice.
                pageIndex += pageSize;
            }
        } finally {
            if (null != dataSet) {
                // Covers the case where an exception skips the normal close inside the loop.
                dataSet.close();
            }
            paramsPre.clear();
            params.clear();
            pkIds.clear();
            userIds.clear();
        }

    }

    /**
     * 数据升级过程参数值占位符，拼写
     * @param size
     * @return
     */
    public static String placeHolder(int size) {
        // For example, 3 gives "?,?,?" and 0 gives an empty string.
        StringJoiner stringJoiner = new StringJoiner(",");
        for (int i = 0; i < size; i++) {
            stringJoiner.add("?");
        }
        return stringJoiner.toString();
    }

    /**
     * 执行批量插入
     * @param params
     * @param insertSql
     */
    private void executeBatch(List<Object[]> params, String insertSql) {
        // The insert goes to the log database route, while the source is read through the epm
        // route.
        DB.executeBatch(DBRoute.log, insertSql, params);
    }

    /**
     * 按主键批量删除目标表中已存在的数据
     * @param pkIds
     * @param deleteSql
     */
    private void execute(List<Long> pkIds, String deleteSql) {
        // Ids are bound in list order to the placeholders built from the same list size.
        DB.execute(DBRoute.log, deleteSql, pkIds.toArray());
    }

    private DataSet getDataSet(String selectSql) {
        // The first argument names the query for the data set; the source table lives on the epm
        // route.
        return DB.queryDataSet(this.getClass().getSimpleName() + ".upgrade", BgBaseConstant.epm, selectSql);
    }

    /**
     * 更新附加信息中， startTime, endTime 时间，
     * @param startTime
     * @param endTime
     * @param map
     * @param format
     */
    private void updateStartTime(Date startTime, Date endTime, Map<String, Object> map, SimpleDateFormat format) {
        // The job id comes from the map's "job" entry, which createSchedule writes. The whole map,
        // with the new window, replaces the job parameters.
        if (null != startTime) {
            map.put(STARTTIME, format.format(startTime));
            map.put(ENDTIME, format.format(endTime));
            ScheduleUtil.updateJobParams((String)map.get("job"), map);
        }
    }

    /**
     * 创建调度计划
     */
    public static String createSchedule() {
        AppTypeEnum appTypeEnum = AppTypeEnum.BGM;
        // A schedule found by this number is reused, so repeated upgrade runs do not create a
        // second schedule or task definition.
        String scheduleNumber = numberFormat(appTypeEnum.getAppNum(), true);
        DynamicObject scheduleDyn = ScheduleUtil.getScheduleDyn(scheduleNumber);
        if (null != scheduleDyn) {
            // 调度计划已存在
            return (String)scheduleDyn.getPkValue();
        }
        // 调度计划名称
        String scheduleName = ResManager.loadKDString("预算多维追溯日志历史数据升级计划", "", "epm-eb-mservice");
        // 一年后过期
        Calendar expireTime = Calendar.getInstance();
        // The plan stays valid for a year, and its first run is planned two minutes after
        // creation.
        expireTime.add(Calendar.YEAR, 1);
        // 计划时间, 2分钟后
        Calendar planTime = Calendar.getInstance();
        planTime.add(Calendar.MINUTE, 2);

        // 任务参数
        Map<String, Object> paramMap = new HashMap<>(4);
        String jobName = ResManager.loadKDString("预算多维追溯日志历史数据升级作业", "", "epm-eb-mservice");
        // The job number and the schedule number come from the same base and differ only by the
        // flag.
        String jobNumber = numberFormat(appTypeEnum.getAppNum(), false);
        String className = EbOlapTraceLogUpgradeTask.class.getName();
        // 3.创建任务
        ScheduleUtil.createTaskDefine(EbOlapTraceLogUpgradeTask.class.getSimpleName(),
                className, appTypeEnum.getAppId());
        // 4.创建调度计划
        ScheduleUtil.ScheduleModel scheduleModel = new ScheduleUtil.ScheduleModel();
        scheduleModel.setAppId(appTypeEnum.getAppId());
        scheduleModel.setScheduleNumber(scheduleNumber);
        scheduleModel.setScheduleName(scheduleName);
        scheduleModel.setJobNumber(jobNumber);
        scheduleModel.setJobName(jobName);
        scheduleModel.setClassName(className);
        scheduleModel.setExpireTime(expireTime.getTime());
        scheduleModel.setPlanTime(planTime.getTime());
        scheduleModel.setParamMap(paramMap);
        scheduleModel.setTxthost(SavePlugin.getHostIpAddress());
        String scheduleId = ScheduleUtil.createSchedule(scheduleModel);
        // 更新作业附加信息， 用于升级离线升级数据
        paramMap.put("job", scheduleModel.getJobId());
        // The job id is known only after the schedule exists, so the map is written back a second
        // time to contain its own job id.
        ScheduleUtil.updateJobParams(scheduleModel.getJobId(), paramMap);
        return scheduleId;
    }

    private static String numberFormat(String appnum,boolean isSchedule) {
        // The flag selects whether ScheduleUtil builds the schedule number or the job number from
        // the same base.
        String number = String.format("%s_%s",appnum,"EpbsOlapTraceLogUpgrade");
        return ScheduleUtil.numberFormat(number, isSchedule);
    }

}
