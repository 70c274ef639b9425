package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Text of an enum constant: the default text, its resource id and the resource bundle.
 */
public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        super(description, resourceID, systemType);
    }

    /**
     * The text in the language of the current request.
     */
    public String loadKDString() {
        // The text is resolved at each call, not at construction, so a constant built once still
        // follows the language of each request.
        return ResManager.loadKDString(getDescription(), getResourceID(), getSystemType());
    }
}
