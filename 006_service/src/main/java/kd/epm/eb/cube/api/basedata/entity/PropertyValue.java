package kd.epm.eb.cube.api.basedata.entity;

/**
 * The value (by number) a member takes for a custom property in the open APIs.
 */
public class PropertyValue {

    /**
     * A value is told apart by its property together with its own number.
     */
    private Property property;
    private String number;

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
