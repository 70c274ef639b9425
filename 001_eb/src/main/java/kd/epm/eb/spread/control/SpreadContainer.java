package kd.epm.eb.spread.control;

import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;

/**
 * Server proxy of the grid control with the given key on a view: each call is sent to the
 * control in the browser.
 */
public class SpreadContainer implements ISpreadContainer {

    private final IFormView view;
    private final String key;

    public SpreadContainer(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    @Override
    public void setCellStyle(List<AreasStyle> areasStyles) {
        // The list travels as one argument; it is not spread into separate arguments.
        invoke("setCellStyle", areasStyles);
    }

    @Override
    public void setRowsVisible(List<Integer> rows, boolean visible) {
        invoke("setRowsVisible", rows, visible);
    }

    /**
     * The call goes to the browser control with this key. Nothing comes back to the caller.
     */
    private void invoke(String method, Object... args) {
        ((IClientViewProxy) view.getService(IClientViewProxy.class)).invokeControlMethod(key, method, args);
    }
}
