/*
 * Result of one task run, filled through two setters; success stays false unless it is set to
 * true.
 */
package jes.pub.runtime;

/**
 * 定时任务一次运行的结果。
 */
public class ScheduledTaskResult {
    private String taskId;
    private boolean success;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
