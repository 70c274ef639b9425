/*
 * A mutable id, name and number implementing IBaseEntry; any field may be null and may be replaced
 * through its setter. The deserializer builds one for a template's model with only the id set and
 * the name and number null.
 */
package kd.epm.eb.spread.template;

public class BaseEntry implements IBaseEntry {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;

    public BaseEntry(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }
}
