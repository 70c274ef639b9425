/*
 * Delivers a GPT callback payload to the form page that is waiting for it. The payload's task id
 * is looked up in the cache to find a page id, and that page's view is asked to run its
 * "gptCallBack" operation with the serialized payload. A payload that is not a Map, an empty task
 * id, a missing cached page or a missing view each end in a log line and a quiet return. Any
 * Throwable raised inside the main body is caught and logged.
 */
package kd.epm.eb.service.gpt;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.epm.eb.common.gpt.GptCommonServerHelper;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.service.GPTCallBackService;

/**
 * @Description GPT 接口的回调
 **/
public class GPTCallBackServiceImpl implements GPTCallBackService {

	private static final Log log = LogFactory.getLog(GPTCallBackServiceImpl.class);

	@Override
	public void versionConstrast(Object param) {
		log.info("versionconstrast-gpt-GPTCallBackServiceImpl-versionConstrast:" + JSONUtils.toString(param));
		try {
			if (!(param instanceof Map)) {
				return;
			}
			String requestId = GptCommonServerHelper.getTaskId(param);
			if (StringUtils.isEmpty(requestId)) {
				log.info("versionconstrast-gpt-GPTCallBackServiceImpl-requestId-null");
				return;
			}

			// A page id is found only if something cached it under this request id; otherwise the
			// callback result is dropped.
			String pageId = CacheServiceHelper.get(requestId, String.class);
			if (StringUtils.isEmpty(pageId)) {
				log.info("versionconstrast-gpt-GPTCallBackServiceImpl-pageId-null");
				return;
			}

			OperateOption op = OperateOption.create();

			// The page operation gets the payload as a JSON string in the option variable
			// "gptCallBack", not as the original Map.
			op.setVariableValue("gptCallBack", JSONUtils.toString(param));

			IFormView view = null;
			// A KDException from the session lookup is logged and handled the same as a view that
			// is not found.
			try {
				view = SessionManager.getCurrent().getView(pageId);
			} catch (KDException e) {
				log.error(e);
			}

			if (view != null) {
				view.invokeOperation("gptCallBack", op);
			} else {
				log.info("versionconstrast-gpt-GPTCallBackServiceImpl-view-null");
			}

		} catch (Throwable ex) {
			log.error(ex);
		}
	}
}
