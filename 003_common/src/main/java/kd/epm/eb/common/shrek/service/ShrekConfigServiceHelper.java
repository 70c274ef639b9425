package kd.epm.eb.common.shrek.service;

import kd.epm.eb.common.shrek.domain.ShrekConfig;

/**
 * Each call makes a new config, which only holds the choice of dimensions.
 */
public class ShrekConfigServiceHelper {

    /**
     * The cube of an EB model is the model itself, over all its dimensions.
     */
    public static ShrekConfig getEBConfig() {
        return new ShrekConfig(true);
    }

    /**
     * A business-model model keeps one cube per dataset, over the dataset's dimensions.
     */
    public static ShrekConfig getBgMDConfig() {
        return new ShrekConfig(false);
    }
}
