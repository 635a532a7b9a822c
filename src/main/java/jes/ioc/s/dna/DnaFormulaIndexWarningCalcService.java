/*
 * Decides index warnings by evaluating the index's formula through dnaIndexInfoService after
 * setting objectId in the shared MVEL context. calcWarning evaluates once per object and maps
 * object ids to warning messages. calcIndexWarning turns that map into warning instances through
 * initMultiInstance with the flag "Y", while calcMultiIndexWarning returns the map without storing
 * it. calc evaluates once with the template id as objectId and reports the outcome as a form
 * result.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;

import org.mvel2.MvelContextManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaFormulaIndexWarningCalcService implements
		DnaIndexWarningCalcService {

	@Autowired
	private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;

	@Override
	public List<DnaIndexWarningInstance> calcIndexWarning(String templateId,
			String execPoint, DnaIndexWarningContentAttribute attribute,
			List<Map<String, Object>> diffObjectids) {

		String indexId = attribute.getIndexId();

		// The map holds one entry per warned object; objects with no warning are absent.
		Map<String, String> map = calcWarning(templateId, execPoint, attribute, diffObjectids);

		/* 存储指标预警信息，指标预警可对多个对象进行判断，一次性存储 */
		List<DnaIndexWarningInstance> dnaIndexWarningInstances = dnaIndexWarningPlanService.initMultiInstance(templateId, indexId, execPoint, "Y", map);

		return dnaIndexWarningInstances;
	}

	@Override
	public Map<String, String> calcMultiIndexWarning(String templateId,
			String execPoint, DnaIndexWarningContentAttribute attribute,
			List<Map<String, Object>> diffObjectids) {

		// Gives the same map as calcIndexWarning but creates no warning instances.
		Map<String, String> map = calcWarning(templateId, execPoint, attribute, diffObjectids);

		return map;
	}
	
	private Map<String, String> calcWarning(String templateId, String execPoint, DnaIndexWarningContentAttribute attribute, List<Map<String, Object>> diffObjectids){

		Map<String, String> map = new HashMap<String, String>();
		for (Map<String, Object> object : diffObjectids) {
			// The context value must be set before getFormulaResult, because the evaluation for
			// each object follows immediately in the same shared context.
			MvelContextManager.getContext().putValue("objectId", object.get("OBJECT_ID"));
			Object result = dnaIndexInfoService.getFormulaResult(attribute.getIndexId());

			// Any result that is not Boolean, including null, counts as a warning here, whereas
			// calc treats it as no warning.
			boolean wantToWarn = true;/* 默认设为true */
			/* 默认类型为Boolean */
			if (result instanceof Boolean) {
				wantToWarn = (Boolean) result;
			}

			if (wantToWarn) {/* 指标预警 */
				String msg = String.format("公式为：%s", attribute.getIndexId());
				// Keys go through String.valueOf, so objects sharing an id collapse into one
				// entry, and the message records only the index id.
				map.put(String.valueOf(object.get("object_id")), msg);
			}
		}
		return map;
	}

	@Override
	public EasyResult4FormSubmit calc(String templateId, String execPoint, DnaIndexWarningContentAttribute attribute, Map<String, String> valueMap){
		// Here the template id, not an object id, is the objectId value the formula is evaluated
		// under.
		MvelContextManager.getContext().putValue("objectId", templateId);
		Object result = dnaIndexInfoService.getFormulaResult(attribute.getIndexId());
		EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit();
		boolean wantToWarn = false;/* 默认设为false */
		/* 默认类型为Boolean */
		if (result instanceof Boolean) {
			wantToWarn = (Boolean) result;
		}

		if (wantToWarn) {/* 指标预警 */
			String msg = String.format("指标预警公式:[%s]在%s执行结果为预警",attribute.getIndexId(),execPoint);
			easyResult4FormSubmit.setMsg(msg);
		}
		// success is true exactly when a warning is raised; the message is set only in that case.
		easyResult4FormSubmit.setSuccess(wantToWarn);
		return easyResult4FormSubmit;
	}
}
