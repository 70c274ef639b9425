/*
 * Creates and updates records of the host scheduler through its business-data services. A task
 * definition is keyed by class name, and a job points at it by primary key. A schedule then points
 * at the job by the job's id, which createSchedule writes back into its ScheduleModel. Job
 * parameters are kept as one JSON string and are replaced whole by updateJobParams. The static
 * methods keep no state between calls; each one loads or saves rows on its own.
 */
package kd.epm.epbs.common.util;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Schedules of the host platform: a task definition names the class to run, a job runs it with
 * its parameters, a schedule plans the job.
 */
public class ScheduleUtil {

    /**
     * The number of a schedule ("<base>_SCH") or of its job ("<base>_JOB").
     */
    public static String numberFormat(String base, boolean isSchedule) {
        // For example, base "BUDGET" gives "BUDGET_SCH" when true and "BUDGET_JOB" when false.
        return base + (isSchedule ? "_SCH" : "_JOB");
    }

    public static DynamicObject getScheduleDyn(String scheduleNumber) {
        // Only the id field is loaded, so the result can serve as an existence check or as a
        // primary key, not as a source of schedule fields.
        return BusinessDataServiceHelper.loadSingle("sch_schedule", "id", new QFilter("number", "=", scheduleNumber).toArray());
    }

    /**
     * Defines the task of a class, unless it is defined.
     */
    public static void createTaskDefine(String name, String className, String appId) {
        // The check is by class name alone, so a second call for the same class under another name
        // saves nothing and keeps the first name.
        if (taskDefine(className) == null) {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject("sch_taskdefine");
            task.set("number", name);
            task.set("name", name);
            task.set("classname", className);
            task.set("appid", appId);
            SaveServiceHelper.save(new DynamicObject[]{task});
        }
    }

    /**
     * Creates the job of the model's class and the schedule that plans it; the job's id is set on
     * the model. The schedule's id.
     */
    public static String createSchedule(ScheduleModel model) {
        // When no task is defined for the class, the job is still saved with a null
        // task-definition id.
        DynamicObject task = taskDefine(model.getClassName());
        DynamicObject job = BusinessDataServiceHelper.newDynamicObject("sch_job");
        job.set("number", model.getJobNumber());
        job.set("name", model.getJobName());
        job.set("appid", model.getAppId());
        job.set("taskdefineid", task == null ? null : task.getPkValue());
        job.set("classname", model.getClassName());
        job.set("params", SerializationUtils.toJsonString(model.getParamMap()));
        job.set("txthost", model.getTxthost());
        // The job must be saved first so that its primary key exists and can be copied onto the
        // schedule.
        SaveServiceHelper.save(new DynamicObject[]{job});
        // The id goes back into the caller's model as a string and is read again just below for
        // the schedule's job link.
        model.setJobId(String.valueOf(job.getPkValue()));
        DynamicObject schedule = BusinessDataServiceHelper.newDynamicObject("sch_schedule");
        schedule.set("number", model.getScheduleNumber());
        schedule.set("name", model.getScheduleName());
        schedule.set("appid", model.getAppId());
        schedule.set("jobid", model.getJobId());
        // The plan time becomes the schedule's start and the expire time its end.
        schedule.set("starttime", model.getPlanTime());
        schedule.set("endtime", model.getExpireTime());
        SaveServiceHelper.save(new DynamicObject[]{schedule});
        return String.valueOf(schedule.getPkValue());
    }

    /**
     * Sets the parameters the job runs with.
     */
    public static void updateJobParams(String jobId, Map<String, Object> params) {
        // Loads by primary key; the job row must exist, since its result is used without a null
        // check.
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, "sch_job");
        // The whole parameter map is serialized and replaces the stored string; keys missing from
        // the new map are dropped, not merged.
        job.set("params", SerializationUtils.toJsonString(params));
        // Uses update rather than save because the row already exists.
        SaveServiceHelper.update(job);
    }

    private static DynamicObject taskDefine(String className) {
        return BusinessDataServiceHelper.loadSingle("sch_taskdefine", "id", new QFilter("classname", "=", className).toArray());
    }

    /**
     * What a schedule is made of.
     */
    public static class ScheduleModel {
        private String appId;
        private String scheduleNumber;
        private String scheduleName;
        private String jobNumber;
        private String jobName;
        private String className;
        private Date expireTime;
        private Date planTime;
        /**
         * Serialized to JSON as the job's parameters when the schedule is created.
         */
        private Map<String, Object> paramMap;
        private String txthost;
        /**
         * Stays null until createSchedule saves the job and fills it in.
         */
        private String jobId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getScheduleNumber() {
            return scheduleNumber;
        }

        public void setScheduleNumber(String scheduleNumber) {
            this.scheduleNumber = scheduleNumber;
        }

        public String getScheduleName() {
            return scheduleName;
        }

        public void setScheduleName(String scheduleName) {
            this.scheduleName = scheduleName;
        }

        public String getJobNumber() {
            return jobNumber;
        }

        public void setJobNumber(String jobNumber) {
            this.jobNumber = jobNumber;
        }

        public String getJobName() {
            return jobName;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public Date getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(Date expireTime) {
            this.expireTime = expireTime;
        }

        public Date getPlanTime() {
            return planTime;
        }

        public void setPlanTime(Date planTime) {
            this.planTime = planTime;
        }

        public Map<String, Object> getParamMap() {
            return paramMap;
        }

        public void setParamMap(Map<String, Object> paramMap) {
            this.paramMap = paramMap;
        }

        public String getTxthost() {
            return txthost;
        }

        public void setTxthost(String txthost) {
            this.txthost = txthost;
        }

        public String getJobId() {
            return jobId;
        }

        /**
         * Package-private so that only code in this package, such as createSchedule, sets the job
         * id.
         */
        void setJobId(String jobId) {
            this.jobId = jobId;
        }
    }
}
