/*
 * Wraps a dimension member as a new Member that copies the source's fields one by one and adds a
 * level number plus the id of the view the member came from, if any. getViewOrDim then uses that
 * view id to pick either the view tree or the whole dimension tree.
 */
package kd.epm.eb.spread.template.spreadmanager;

import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.ViewMember;
import kd.epm.eb.common.utils.IDUtils;

public class LevelMember extends Member {

	/**
	 * Starts at 0 and is set only through setReal_level; the constructor does not take it from the
	 * source member.
	 */
	private int real_level = 0;
	private Long viewId = null;

	public LevelMember(Member member) {
		this.setName(member.getName());
		this.setSimpleName(member.getSimpleName());
		this.setNumber(member.getNumber());
		this.setDimension(member.getDimension());
		// Only view members carry a view id; for any other member viewId stays null.
		if (member instanceof ViewMember) {
			this.viewId = ((ViewMember) member).getViewId();
		}
		this.setAggType(member.getAggType());
		// The source's children are passed to setChildren as they are.
		this.setChildren(member.getChildren());
		this.setLongNumber(member.getLongNumber());
		this.setParentId(member.getParentId());
		this.setDatatype(member.getDatatype());
		this.setStorageType(member.getStorageType());
		this.setId(member.getId());
		this.setSeq(member.getSeq());
		this.setDisable(member.isDisable());

		this.setShowNumber(member.getShowNumber());
	}
	
	/**
	 * Example: a member copied from a view member with view id 5 returns view 5 of its dimension;
	 * one copied from a plain member returns the dimension.
	 */
	public AbstractTree getViewOrDim() {
		if (IDUtils.isNotNull(this.viewId)) {
			return getDimension().getView(viewId);
		}
		return getDimension();
	}

	public int getReal_level() {
		return real_level;
	}

	public void setReal_level(int real_level) {
		this.real_level = real_level;
	}

}
