/*
 * Describes the dimension member that sits on one row or column of a partitioned sheet: its member
 * number, whether it is a leaf, which partition it belongs to, and whether the partition is by
 * metric or by property. It also carries a disabled flag and optional format, prefix and suffix
 * strings. It can be serialized and cloned, and the clone is a shallow field copy.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

public class CellDimMember implements Serializable, Cloneable{
	private static final long serialVersionUID = 165223427986301564L;

	/**
	 * 是否叶子结点
	 */
	private boolean isleaf;

	/**
	 * 编号
	 */
	private String dimMemberNumber;

	/**
	 * 分区
	 */
	private String partition;

	/**
	 * 是否按度量分区
     */
	private boolean isMetric=false;

	/**
	 * 是否按属性分区
     */
	private boolean isProperty =false;

	/**
	 * Starts false like the two partition flags above; only setDisable changes it.
	 */
	private boolean isDisable =false;

	/**
	 * All three display strings stay null until set; no constructor takes them.
	 */
	private String format, suffix, prefix;


	public CellDimMember() {
	}

	public CellDimMember(String dimMemberNumber) {
		this.dimMemberNumber = dimMemberNumber;
	}

	public CellDimMember(boolean isleaf, String dimMemberNumber){
		this.isleaf = isleaf;
		this.dimMemberNumber = dimMemberNumber;
	}

	public CellDimMember(boolean isleaf, String dimMemberNumber, String partition) {
		this.isleaf = isleaf;
		this.dimMemberNumber = dimMemberNumber;
		this.partition = partition;
	}

	public boolean isIsleaf() {
		return isleaf;
	}

	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}

	public String getDimMemberNumber() {
		return dimMemberNumber;
	}

	public void setDimMemberNumber(String dimMemberNumber) {
		this.dimMemberNumber = dimMemberNumber;
	}

	public String getPartition() {
		return partition;
	}
	public void setPartition(String partition) {
		this.partition = partition;
	}

	public boolean isMetric() {
		return isMetric;
	}

	public void setMetric(boolean metric) {
		isMetric = metric;
	}

	public boolean isProperty() {
		return isProperty;
	}

	public void setProperty(boolean property) {
		isProperty = property;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean disable) {
		isDisable = disable;
	}

	/**
	 * Object.clone copies each field as it is, and since the fields are booleans and strings, the
	 * copy shares only string references with the original.
	 */
	@Override
	public Object clone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here and a new
			// instance comes back.
			return super.clone();
		} catch (CloneNotSupportedException e) {
		}
		// Reached only if the catch above runs, in which case the same object is returned instead
		// of a copy.
		return this;
	}
}
