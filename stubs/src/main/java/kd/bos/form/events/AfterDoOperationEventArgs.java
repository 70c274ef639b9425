// Stand-in for the host platform's event of an operation done on a form: its key and options.
package kd.bos.form.events;

import kd.bos.dataentity.OperateOption;

public class AfterDoOperationEventArgs {
    private final String operateKey;
    private final OperateOption option;

    public AfterDoOperationEventArgs(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
