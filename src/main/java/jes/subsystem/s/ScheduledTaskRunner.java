/*
 * At start-up reads the period from JesConfig; if it is positive and task containers exist, one
 * daemon thread sweeps all containers at that interval. Each sweep works out, per task, the most
 * recent business date that is due and runs it unless the task reports it already ran. Failures
 * are logged per container and per task, so one bad task stops neither the sweep nor the schedule.
 */
package jes.subsystem.s;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.Frequence;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 定时调度器：每隔 jes.scheduler.period 秒(jes.properties，0或负数为不调度)取出所有
 * SchedulerTaskContainer 的任务，对已到运行时间的一期(业务日期 yyyy-MM-dd)先checkRunned，未运行则runTask。
 */
@Component
public class ScheduledTaskRunner {
    private static final Logger logger = Logger.getLogger(ScheduledTaskRunner.class);

    @Autowired(required = false)
    private List<SchedulerTaskContainer> containers;

    private ScheduledExecutorService executor;

    @PostConstruct
    public void start() {
        String value = JesConfig.getConfigValue("jes.scheduler.period");
        // Missing or blank means 0; a non-numeric value throws NumberFormatException and fails
        // bean start-up.
        long period = value == null || value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
        // containers is null when no SchedulerTaskContainer bean exists, because injection is
        // optional.
        if (period <= 0 || containers == null) {
            return;
        }
        // One thread, so sweeps never overlap.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "jes-scheduler");
                t.setDaemon(true);
                return t;
            }
        });
        // Fixed delay: the first sweep starts period seconds after start-up and each next one
        // period seconds after the previous ends, e.g. period 60 and a 10-second sweep give starts
        // at 60, 130, 200 seconds.
        executor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // now is taken once per sweep, so every task in it is judged against the same
                // moment.
                runAll(LocalDateTime.now());
            }
        }, period, period, TimeUnit.SECONDS);
    }

    @PreDestroy
    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * 运行所有已到时间的任务。
     */
    public void runAll(LocalDateTime now) {
        // Requires containers to be non-null, which start ensures before scheduling.
        for (SchedulerTaskContainer container : containers) {
            // Only a failure of list() reaches this catch, since runTask catches its own errors;
            // the other containers still run.
            try {
                for (AbstractScheduledTask task : container.list()) {
                    runTask(task, now);
                }
            } catch (Throwable e) {
                logger.error("调度任务容器运行失败：" + container.getClass().getName(), e);
            }
        }
    }

    private void runTask(AbstractScheduledTask task, LocalDateTime now) {
        String businessDate = null;
        try {
            businessDate = getBusinessDate(task, now);
            // Only the latest due period is tried, and checkRunned is asked again every sweep, so
            // whether a failed run is retried depends on what it reports next time.
            if (businessDate != null && !task.checkRunned(businessDate)) {
                ScheduledTaskResult result = task.runTask(businessDate);
                task.wirteLogger(businessDate, result);
            }
        } catch (Throwable e) {
            // businessDate is still null here when getBusinessDate itself threw.
            logger.error("定时任务运行失败：" + task.getTaskId() + "，业务日期：" + businessDate, e);
        }
    }

    /**
     * 到now为止应运行的最近一期的数据日期：期末日期 + offsetDay 天的 startTime 不晚于now的最近一期；
     * 无频度时返回null。
     */
    static String getBusinessDate(AbstractScheduledTask task, LocalDateTime now) {
        if (task.getFrequenceType() == null) {
            return null;
        }
        // A null offset counts as 0 days.
        int offsetDay = task.getOffsetDay() == null ? 0 : task.getOffsetDay();
        int seconds = secondsOfDay(task.getStartTime());
        // 先退回offsetDay天与startTime，再取不晚于该日的最近期末日期
        LocalDate day = now.minusSeconds(seconds).toLocalDate().minusDays(offsetDay);
        // Example: startTime "08:30" (30600 s) and offset 1. At 08:00 on day D, now minus 30600 s
        // falls on D-1, minus one day gives D-2; at 09:00 on D the result is D-1.
        Frequence frequence = Frequence.getInstance(day.toString(), task.getFrequenceType());
        // yyyy-MM-dd strings compare in date order, so this tests whether the period found ends
        // after day; if so the previous period is taken.
        if (frequence.getDataDate().compareTo(day.toString()) > 0) {
            frequence = frequence.prev();
        }
        return frequence.getDataDate();
    }

    /** "HH[:mm[:ss]]" 为当日的秒数，空为0。 */
    private static int secondsOfDay(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        // "8:30" gives (8*60+30)*60 = 30600 and "08" gives 28800; parts past the third are
        // ignored. Values are not range-checked, so "25" gives 90000 and moves the day back by
        // more than one; non-numeric parts throw NumberFormatException, which runTask logs.
        String[] parts = time.trim().split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return seconds;
    }
}
