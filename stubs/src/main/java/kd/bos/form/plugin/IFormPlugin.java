// Stand-in for the host platform's form plug-in contract: the events a form hands its plug-ins.
package kd.bos.form.plugin;

import kd.bos.form.events.AfterDoOperationEventArgs;

public interface IFormPlugin {
    default void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
