/*
 * Scheduled task that issues index calculation for one index group to the cluster as a distributed
 * job. checkRunned reports whether a job-instance row already exists for a business date and the
 * configured indexGroupId. runTask looks up such a row and asks ClusterService to issue the
 * DNA-INDEXCALC job only when none exists. The mappers, services, group id and flag are injected
 * through setters and must be set before either method runs.
 */
package jes.ioc.entity.dna;

import java.util.Map;

import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.s.ClusterService;

import org.apache.log4j.Logger;

public class DnaIndexCalcJob extends AbstractScheduledTask{
	private static final Logger logger = Logger.getLogger(DnaIndexCalcJob.class);
	/**
	 * Job id handed to ClusterService.issuedDjob. checkRunned repeats the same literal in its key.
	 */
	public static final String DNA_DOJOB_ID = "DNA-INDEXCALC";
	/**
	 * 是否自动计算标识
	 */
	private String autoCalcFlag;
	
	
	
	
	/**
	 * Fourth component of every job-instance key and the group passed when issuing. A null value
	 * makes lookups and issuing use null.
	 */
	private String indexGroupId;
	
	
	
	private DataZbDataMapper dataZbDataMapper;
	private DnaIndexInfoService dnaIndexInfoService;
	private DjobInstanceMapper djobInstanceMapper;
	private ClusterService clusterService;

	/**
	 * Returns true only if a row exists for the key made of the DNA-INDEXCALC job id, the business
	 * date, "DNA" and indexGroupId.
	 */
	@Override
	public boolean checkRunned(String businessDate) throws Throwable {
		DjobInstanceKey ddk = new DjobInstanceKey("DNA-INDEXCALC", businessDate, "DNA", indexGroupId);
		if(djobInstanceMapper.selectByPrimaryKey(ddk) != null){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Map<String, String> checkErrorInfo(String taskId) throws Throwable {
		return null;
	}

	/**
	 * Starts with a successful result and flips it to false on any Exception. Throwables that are
	 * not Exceptions propagate to the caller.
	 */
	@Override
	public ScheduledTaskResult runTask(String taskId) throws Throwable {
		ScheduledTaskResult scheduledTaskResult = new ScheduledTaskResult();
		scheduledTaskResult.setTaskId(getTaskId());
		scheduledTaskResult.setSuccess(true);

		
		
		
		try {
			// The key takes this task's own id from getTaskId(), while the taskId argument fills
			// the second slot.
			DjobInstanceKey key = new DjobInstanceKey(this.getTaskId(), taskId,
					"DNA", this.indexGroupId);
			// Stays false when an instance already exists. The code then throws, so an existing
			// instance also yields a failed result.
			boolean isIssued = false;
			DjobInstance djobInstance = djobInstanceMapper
					.selectByPrimaryKey(key);
			// 尚无作业实例时才下发
			if (djobInstance == null)
				isIssued = clusterService.issuedDjob(
						DnaIndexCalcJob.DNA_DOJOB_ID, taskId, this.indexGroupId);
			// The bare Exception only routes control to the catch below, which marks the result
			// failed and logs it.
			if (!isIssued)
				throw new Exception();

		} catch (Exception e) {
			scheduledTaskResult.setSuccess(false);
			logger.error("",e);
			
		}
		
		return scheduledTaskResult;
	}

	@Override
	public void wirteLogger(String taskId, ScheduledTaskResult taskResult)
			throws Throwable {
		
	}

	public String getAutoCalcFlag() {
		return autoCalcFlag;
	}

	public void setAutoCalcFlag(String autoCalcFlag) {
		this.autoCalcFlag = autoCalcFlag;
	}

	public DataZbDataMapper getDataZbDataMapper() {
		return dataZbDataMapper;
	}

	public void setDataZbDataMapper(DataZbDataMapper dataZbDataMapper) {
		this.dataZbDataMapper = dataZbDataMapper;
	}

	public DnaIndexInfoService getDnaIndexInfoService() {
		return dnaIndexInfoService;
	}

	public void setDnaIndexInfoService(DnaIndexInfoService dnaIndexInfoService) {
		this.dnaIndexInfoService = dnaIndexInfoService;
	}

	public String getIndexGroupId() {
		return indexGroupId;
	}

	public void setIndexGroupId(String indexGroupId) {
		this.indexGroupId = indexGroupId;
	}

	public DjobInstanceMapper getDjobInstanceMapper() {
		return djobInstanceMapper;
	}

	public void setDjobInstanceMapper(DjobInstanceMapper djobInstanceMapper) {
		this.djobInstanceMapper = djobInstanceMapper;
	}

	public ClusterService getClusterService() {
		return clusterService;
	}

	public void setClusterService(ClusterService clusterService) {
		this.clusterService = clusterService;
	}

}
