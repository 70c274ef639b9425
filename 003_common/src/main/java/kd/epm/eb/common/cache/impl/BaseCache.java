/*
 * Holds the id, number and name that cached objects inherit; being Serializable, it lets
 * subclasses serialize their non-transient fields together with these three.
 */
package kd.epm.eb.common.cache.impl;

import java.io.Serializable;

/**
 * Id, number and name shared by every cached object.
 */
public class BaseCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
