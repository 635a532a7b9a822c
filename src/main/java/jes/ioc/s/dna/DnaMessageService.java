package jes.ioc.s.dna;

import jes.ioc.entity.dna.DnaIndexWarningPlan;

/**
 * 
 * @Title: 指标预警消息发送控制，预留接口。
 */
public abstract interface DnaMessageService {
	/**
	 *  指标预警发送前的控制，比如推送的接收人、组织名称等
	 * @param model
	 * @param content
	 * @param title
	 * @param receivers
	 * @return
	 */
	public abstract boolean beforeSendWarnMessage(DnaIndexWarningPlan model,
			String content, String title, String receivers);
	/**
	 * 指标预警推送完成后的状态
	 * @return
	 */
	public abstract boolean aftereSendWarnMessage();

}
