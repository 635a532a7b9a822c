/*
 * Base for scheduled tasks: subclasses implement the run check, error lookup, run and logging
 * hooks, while the id, frequency, start time and day offset are plain properties set from outside.
 */
package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

/**
 * 定时任务：按频度frequenceType，在每期期末日期后第offsetDay天的startTime(HH:mm[:ss])起运行一次。
 * 调度器以该期的数据日期(业务日期，yyyy-MM-dd)调用checkRunned，未运行过则调用runTask，再调用wirteLogger。
 */
public abstract class AbstractScheduledTask {
    /**
     * All four fields start as null; nothing here checks the start time format or the offset
     * range.
     */
    private String taskId;
    private FrequenceType frequenceType;
    private String startTime;
    private Integer offsetDay;

    /**
     * 该业务日期的任务是否已运行过。
     */
    public abstract boolean checkRunned(String businessDate) throws Throwable;

    /**
     * 取任务的错误信息。
     */
    public abstract Map<String, String> checkErrorInfo(String taskId) throws Throwable;

    /**
     * 运行任务；调度器传入业务日期。
     */
    public abstract ScheduledTaskResult runTask(String taskId) throws Throwable;

    /**
     * 记录运行结果；调度器传入业务日期。
     */
    public abstract void wirteLogger(String taskId, ScheduledTaskResult taskResult) throws Throwable;

    /**
     * This is the task's own id; according to their Javadoc, the taskId parameters of runTask and
     * wirteLogger carry the business date instead.
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public FrequenceType getFrequenceType() {
        return frequenceType;
    }

    public void setFrequenceType(FrequenceType frequenceType) {
        this.frequenceType = frequenceType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getOffsetDay() {
        return offsetDay;
    }

    public void setOffsetDay(Integer offsetDay) {
        this.offsetDay = offsetDay;
    }
}
