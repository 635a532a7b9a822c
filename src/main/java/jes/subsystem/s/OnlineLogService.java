/*
 * Keeps log lines per id in a process-local map, so lines are visible only in the process that
 * wrote them and are lost on restart. Writers append under the list's lock and readers copy a tail
 * under the same lock; nothing here removes entries.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;

import org.springframework.stereotype.Service;

/**
 * 在线日志：按日志id(页面取得的线程标识)在内存中保存日志行，页面日志窗口按id和已读行数取新行。
 */
@Service
public class OnlineLogService {
    private final Map<String, List<String>> logs = new ConcurrentHashMap<String, List<String>>();

    /**
     * 在日志logId下追加一行：时间 用户 内容。
     */
    public void insertOnlineLog(String logId, String message, String userId) {
        List<String> lines = logs.get(logId);
        if (lines == null) {
            // putIfAbsent followed by a re-read makes two threads creating the same id share one
            // list.
            logs.putIfAbsent(logId, new ArrayList<String>());
            lines = logs.get(logId);
        }
        String line = DateUtil.getNow("HH:mm:ss") + " [" + userId + "] " + message;
        // ArrayList is not thread-safe, so writers and getOnlineLog lock the list itself.
        synchronized (lines) {
            lines.add(line);
        }
    }

    /**
     * 在当前登录的线程标识下追加一行。
     */
    public void insertOnlineLog(String message) {
        // Logs under the current login's thread UUID, the id the page polls with.
        insertOnlineLog(LoginManager.getLogin().getThreadUuid(), message, LoginManager.getUserId());
    }

    /**
     * 日志logId中从第from行(0起)起的各行。
     */
    public List<String> getOnlineLog(String logId, int from) {
        List<String> lines = logs.get(logId);
        if (lines == null) {
            return new ArrayList<String>();
        }
        synchronized (lines) {
            return new ArrayList<String>(lines.subList(Math.min(from, lines.size()), lines.size()));
        }
    }
}
