/*
 * Holds one dynamic group title setting as serializable fields with Lombok-generated getters and
 * setters; every String defaults to an empty string and titleSplitCount to 0, so a fresh instance
 * has no null fields.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

public class FixTemplateDynTitle implements Serializable{
    private static final long serialVersionUID = -3982123117099585173L;
    @Getter
    @Setter
    private String titleRange = "";
    @Getter
    @Setter
    private String titlePrefix = "";

    @Getter
    @Setter
    private String titleDimension = "";
    @Getter
    @Setter
    private String titleSplitType = "";
    @Getter
    @Setter
    private int titleSplitCount = 0;
    @Getter
    @Setter
    private String titleSuffix = "";
    @Getter
    @Setter
    private String titleStartPosition = "";
    @Getter
    @Setter
    private String titleEndPosition = "";
}
