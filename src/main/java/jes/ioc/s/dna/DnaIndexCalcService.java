/*
 * Runs index calculation for each index group, both from a cluster job and as scheduled tasks. At
 * startup it registers a ClusterService handler under the DNA job id. Given a group, the handler
 * gathers every index's records for the business date and passes them to DnaIndexInfoService in
 * one call. As a SchedulerTaskContainer, list() turns each index group into a DnaIndexCalcJob
 * through registerJob. It keeps only the auto-calculated groups that have a recognised frequency.
 */
package jes.ioc.s.dna;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.entity.dna.DnaIndexCalcJob;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexInfoExt;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.ClusterService;
import jes.tools.frequence.FrequenceType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * <code>@Service
 * </code>
 * 指标定时计算容器服务类。
 * </pre>
 * @see   DnaIndexCalcJob
 */
@Service
public class DnaIndexCalcService implements SchedulerTaskContainer
{
	/**
	 * 指标组Dao。
	 */
	@Autowired private DnaIndexGroupMapper    dnaIndexGroupMapper    ;
	/**
	 * 指标Dao。
	 */
	@Autowired private DnaIndexInfoMapper     dnaIndexInfoMapper     ;
	/**
	 * 指标结果Dao。
	 */
	@Autowired private DataZbDataMapper       dataZbDataMapper       ;
	/**
	 * 任务实例Dao。
	 */
	@Autowired private DjobInstanceMapper     djobInstanceMapper     ;
	/**
	 * 指标信息服务类。
	 */
	@Autowired private DnaIndexInfoService    dnaIndexInfoService    ;
	/**
	 * 通用集群服务类。
	 */
	@Autowired private ClusterService         clusterService         ;
	/**
	 * 概要关系Dao。
	 */
	@Autowired private SummaryRelaMapper      summaryRelaMapper      ;
	
	/**
	 * 登记DNA-INDEXCALC作业的处理器：计算作业参数所指指标组的全部指标(按业务日期的计算方式)。
	 */
	@PostConstruct
	public void registerHandler()
	{
		// The handler is keyed by the job id, so a cluster job with that id runs this calculation
		// with its business date and group id.
		clusterService.registerHandler(DnaIndexCalcJob.DNA_DOJOB_ID, new ClusterService.DjobHandler()
		{
			@Override
			public void run(String businessDate, String groupId) throws Exception
			{
				List<DnaIndexInfoExt> indexes = new LinkedList<DnaIndexInfoExt>();
				for (DnaIndexInfo index : dnaIndexInfoMapper.selectAllBy(groupId))
				{
					// One index may yield several date-specific records, and all of them are
					// pooled so the calculation sees the whole group at once. An empty group still
					// triggers a call with an empty list.
					indexes.addAll(dnaIndexInfoMapper.selectByIdWidthDate(index.getIndexCode(), businessDate));
				}
				dnaIndexInfoService.calcIndexValue(businessDate, indexes);
			}
		});
	}

	/**
	 * <pre>
	 * {@code @Override}
	 * 返回所有调度方案。
	 * </pre>
	 */
	@Override
	public List<AbstractScheduledTask> list()
	{
		List<AbstractScheduledTask>result=new LinkedList<AbstractScheduledTask>();
		List<DnaIndexGroup> allIndexGroup = dnaIndexGroupMapper.getAllIndexGroup();
		for (DnaIndexGroup dnaIndexGroup : allIndexGroup)
		{
			DnaIndexCalcJob dnaIndexCalcJob = registerJob(dnaIndexGroup);
			// The flag must be exactly "Y". A group whose frequency string maps to no
			// FrequenceType is still built but never scheduled.
			if("Y".equals(dnaIndexCalcJob.getAutoCalcFlag()) && null!=dnaIndexCalcJob.getFrequenceType())
			{
				result.add(dnaIndexCalcJob);
			}
		}
		return result;
	}

	/**
	 * <pre>
	 * <code>
	 * private
	 * </code>
	 * 注册定时调度任务。
	 * </pre>
	 * @param  group
	 *         指标组对象。
	 * @return 定时调度任务。
	 */
	private DnaIndexCalcJob registerJob(DnaIndexGroup group) 
	{
		DnaIndexCalcJob job = new DnaIndexCalcJob();
		job.setTaskId("DNA-IndexCalc:"+group.getGroupId());
		job.setIndexGroupId(group.getGroupId());
		job.setFrequenceType(FrequenceType.getTypeByString(group.getGroupFreq()));
		job.setStartTime(group.getTimeOffset());
		// The day offset is cut to a short before boxing, so values outside -32768..32767 wrap;
		// for example, 40000 becomes -25536.
		job.setOffsetDay(new Integer(group.getDayOffset().shortValue()));
		//自动计算标示
		job.setAutoCalcFlag(group.getAutoRegFlag());
		
		// The job is created with new rather than by Spring, so it receives these beans through
		// setters.
		job.setDjobInstanceMapper(djobInstanceMapper);
		job.setDnaIndexInfoService(dnaIndexInfoService);
		job.setClusterService(clusterService);
				
		return job;
	}
}
