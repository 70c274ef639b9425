package kd.epm.epbs.common.bean;

/**
 * The call context of a business-component service of the platform: the data of the request.
 */
public class EpbsContext {

    /**
     * Untyped: the receiving service must know the shape of its data.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
