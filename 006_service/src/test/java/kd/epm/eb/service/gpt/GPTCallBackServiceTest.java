/*
 * Opens a form view with page id page1 whose plugin records the operation key and the gptCallBack
 * variable of each afterDoOperation. It also maps task1 to page1 in the epm_eb sessionless cache.
 * The test then calls GPTCallBackService through DispatchServiceHelper three times. It expects
 * only the call whose map carries the cached task id to reach the page, with that map passed on as
 * JSON.
 */
package kd.epm.eb.service.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.Host;

class GPTCallBackServiceTest {

    /**
     * Each entry is one afterDoOperation seen by the page, written as key:value.
     */
    private final List<String> done = new ArrayList<>();

    @BeforeEach
    void start() {
        Host.start();
        FormView view = new FormView();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("page1");
        view.initialize(parameter);
        view.cacheFormShowParameter();
        view.addPlugin(new IFormPlugin() {
            @Override
            public void afterDoOperation(AfterDoOperationEventArgs e) {
                done.add(e.getOperateKey() + ":" + e.getOption().getVariableValue("gptCallBack"));
            }
        });
        // This entry is what links task1 to the waiting page; task2 has none.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("epm_eb").put("task1", "page1");
    }

    @Test
    void theResultGoesToThePageWaitingForTheTask() {
        DispatchServiceHelper.invokeBizService("epm", "eb", "GPTCallBackService", "versionConstrast", Map.of("taskId", "task1", "text", "ok"));
        // another task, or no map: nobody waits, nothing happens
        DispatchServiceHelper.invokeBizService("epm", "eb", "GPTCallBackService", "versionConstrast", Map.of("taskId", "task2"));
        DispatchServiceHelper.invokeBizService("epm", "eb", "GPTCallBackService", "versionConstrast", "task1");
        // Only the first call reached the page.
        assertEquals(1, done.size());
        // Twelve is the length of gptCallBack:, the prefix the plugin writes before the value.
        assertEquals("gptCallBack:", done.get(0).substring(0, 12));
        assertEquals(Map.of("taskId", "task1", "text", "ok"), com.alibaba.fastjson.JSON.parseObject(done.get(0).substring(12), Map.class));
    }
}
