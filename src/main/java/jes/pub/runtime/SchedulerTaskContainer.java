package jes.pub.runtime;

import java.util.List;

/**
 * 定时任务容器：Spring中实现本接口的bean由调度器定期取出其任务并按频度运行。
 */
public interface SchedulerTaskContainer {
    /**
     * 返回当前所有需要调度的任务。
     */
    List<AbstractScheduledTask> list();
}
