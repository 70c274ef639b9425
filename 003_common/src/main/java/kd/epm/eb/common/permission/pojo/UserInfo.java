package kd.epm.eb.common.permission.pojo;

import java.io.Serializable;

/**
 * The user a request of the open APIs acts for (ApiObject.user); it travels with the request.
 */
public class UserInfo implements Serializable {

    /**
     * This stays fixed so a serialized request still reads after compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
