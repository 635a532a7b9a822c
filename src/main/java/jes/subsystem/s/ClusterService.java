/*
 * Keeps an in-memory map from job id to handler, filled by registerHandler; issuedDjob runs the
 * matching handler synchronously on the caller's thread. Around each run it writes a
 * jes_djob_instance row, inserted as RUNNING with a start time, then updated with the outcome and
 * end time.
 */
package jes.subsystem.s;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.entity.DjobInstance;
import jes.subsystem.dao.DjobInstanceMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 作业下发：按作业号找到登记的处理器，记录作业实例(jes_djob_instance)并在本机运行。
 * 作业实例的子系统取作业号中第一个"-"之前的部分(DNA-INDEXCALC 为 DNA)。
 */
@Service
public class ClusterService {
    private static final Logger logger = Logger.getLogger(ClusterService.class);

    /**
     * 作业处理器：处理某业务日期、某参数的一次作业。
     */
    public interface DjobHandler {
        void run(String businessDate, String djobParam) throws Exception;
    }

    @Autowired
    private DjobInstanceMapper djobInstanceMapper;

    /**
     * A concurrent map because registration and dispatch may happen on different threads; it
     * rejects null ids and handlers.
     */
    private final Map<String, DjobHandler> handlers = new ConcurrentHashMap<String, DjobHandler>();

    /**
     * 登记作业号djobId的处理器。
     */
    public void registerHandler(String djobId, DjobHandler handler) {
        // Registering the same id again replaces the earlier handler.
        handlers.put(djobId, handler);
    }

    /**
     * 下发作业：记录作业实例(状态RUNNING)，运行处理器后改为SUCCESS或FAILED。
     * 无处理器时不下发，返回false；实例已存在时插入失败抛出异常。返回处理器是否运行成功。
     */
    public boolean issuedDjob(String djobId, String businessDate, String djobParam) {
        DjobHandler handler = handlers.get(djobId);
        if (handler == null) {
            logger.warn("作业未登记处理器：" + djobId);
            return false;
        }
        DjobInstance instance = new DjobInstance();
        instance.setDjobId(djobId);
        instance.setBusinessDate(businessDate);
        // With no "-" the whole id becomes the subsystem id, e.g. "DNA" gives "DNA".
        instance.setSsId(djobId.split("-")[0]);
        instance.setDjobParam(djobParam);
        instance.setStatus("RUNNING");
        instance.setStartTime(new Date());
        // Inserting before the run means a repeated key fails here and the handler never starts.
        djobInstanceMapper.insert(instance);
        try {
            handler.run(businessDate, djobParam);
            instance.setStatus("SUCCESS");
        } catch (Exception e) {
            logger.error("作业运行失败：" + djobId + "，业务日期：" + businessDate + "，参数：" + djobParam, e);
            // Only Exception is caught; an Error from the handler propagates and leaves the row as
            // RUNNING with no end time.
            instance.setStatus("FAILED");
        }
        instance.setEndTime(new Date());
        // The same key fields as the insert identify the row, so this updates the instance written
        // above.
        djobInstanceMapper.updateByPrimaryKey(instance);
        // True only when the handler returned normally.
        return "SUCCESS".equals(instance.getStatus());
    }
}
