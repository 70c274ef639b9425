/*
 * Carries a dimension's id, model, numbers, name, member entity, order and chosen view as fields.
 * The id is fixed by the constructor, and every other field stays null until its setter is called.
 * Callers fill the members through the list that getMembers returns.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;

/**
 * A dimension of a dataset with the view its members are taken from.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long modelId;
    private String number;
    private String name;
    private String shortNumber;
    private String memberModel;
    /**
     * This is a boxed Integer, so seq is null until set, and unboxing it then throws.
     */
    private Integer seq;
    private Long viewId;
    /**
     * The list is created once and never replaced, so members added through getMembers stay in
     * this object and are serialized with it.
     */
    private final java.util.List<Member> members = new java.util.ArrayList<>();

    public Dimension(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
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

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /**
     * The members chosen for the dimension, in order.
     */
    public java.util.List<Member> getMembers() {
        return members;
    }
}
