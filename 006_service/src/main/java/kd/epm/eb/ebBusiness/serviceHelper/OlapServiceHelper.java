package kd.epm.eb.ebBusiness.serviceHelper;

import kd.bos.olap.OlapConnection;

public class OlapServiceHelper {

    /**
     * The connection to the cube of an EB model; the cube is named after the model and kept under it.
     */
    public static OlapConnection getOlapConnection(String cubeNumber) {
        // The cube number is passed as both connection arguments.
        return new OlapConnection(cubeNumber, cubeNumber);
    }
}
