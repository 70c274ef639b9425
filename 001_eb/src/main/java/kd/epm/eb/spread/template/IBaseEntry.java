package kd.epm.eb.spread.template;

import java.io.Serializable;

/**
 * Something a template refers to by id, name and number: a model, a dimension, a member.
 */
public interface IBaseEntry extends Serializable {

    Long getId();

    void setId(Long id);

    /**
     * Name and number may be null: the deserializer makes the model entry from its id alone.
     */
    String getName();

    void setName(String name);

    String getNumber();

    void setNumber(String number);
}
