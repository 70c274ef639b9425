package kd.epm.eb.common.shrek.domain;

/**
 * How a cube is laid out: over all dimensions of the model, or over the dimensions of its dataset.
 */
public class ShrekConfig {

    /**
     * True means all dimensions of the model; false means only the dataset's dimensions.
     */
    private final boolean modelDimensions;

    public ShrekConfig(boolean modelDimensions) {
        this.modelDimensions = modelDimensions;
    }

    public boolean isModelDimensions() {
        return modelDimensions;
    }
}
