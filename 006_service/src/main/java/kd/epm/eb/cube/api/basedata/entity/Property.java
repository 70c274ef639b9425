package kd.epm.eb.cube.api.basedata.entity;

/**
 * A custom property of a dimension, named by its number in the open APIs.
 */
public class Property {

    /**
     * The number is the only key carried for a property.
     */
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
