package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Settings for one area of a multi-area template; serializable, so every implementation and the
 * objects it holds must serialize too.
 */
public interface IMultiAreaSetting extends Serializable {
	/**
	 * 取区域范围
	 *
	 * @return
	 */
	String getAreaRange();

	/**
	 * 获取区域起始坐标
	 *
	 * @return
	 */
	String getAreaRangeStart();

	/**
	 * 设置区域坐标范围
	 *
	 * @param areaRange
	 */
	void setAreaRange(String areaRange);

	/**
	 * 起始位置
	 * @return
	 */
	String getStartPosition();

	/**
	 * 设置起始位置
	 * @param startPosition
	 */
	void setStartPosition(String startPosition);

	/**
	 * 取浮动的位置
	 *
	 * @return
	 */
	int getFloatOnWhere();

	/**
	 * 设置浮动位置
	 *
	 * @param floatOnWhere
	 */
	void setFloatOnWhere(int floatOnWhere);

	/**
	 * 取浮动信息数组
	 *
	 * @return
	 */
    List<MultiAreaSetting.FloatInfo> getFloatInfos();

    /**
     * Replaces the whole list; callers then share the list they passed in.
     */
    void setFloatInfos(List<MultiAreaSetting.FloatInfo> floatInfos);

    /**
	 * 行维度成员取数组
	 *
	 * @return
	 */
	List<String> getRowdims();

	/**
	 * 设置行维度成员
	 *
	 * @param rowdims
	 */
	void setRowdims(List<String> rowdims);

	/**
	 * 取列维度成员数组
	 *
	 * @return
	 */
	List<String> getColdims();

	/**
	 * 取行表头数组
	 *
	 * @return
	 */
	List<IHeaderInfo> getRowHeaders();

	/**
	 * 设置行表头数组
	 *
	 * @param headers
	 */
	void setRowHeaders(List<IHeaderInfo> headers);

	/**
	 * 取列表头数组
	 *
	 * @return
	 */
	List<IHeaderInfo> getColHeaders();

	/**
	 * 设置列表头数组
	 *
	 * @param headers
	 */
	void setColHeaders(List<IHeaderInfo> headers);


	/**
	 * 设置列维度成员
	 *
	 * @param coldims
	 */
	void setColdims(List<String> coldims);

	/**
	 * 取区域sheet
	 *
	 * @return
	 */
	ISheet getAreaSheet();

	/**
	 * Replaces the sheet that holds this area's content.
	 */
	void setAreaSheet(ISheet areaSheet);

	/**
	 * Returns the live list of viewpoint entries for this area; the add methods append to it.
	 */
	List<IViewPointDimensionEntry> getAreaViewpointmembentry();

	/**
	 * Appends without a duplicate check, so adding the same entry twice keeps both.
	 */
	void addAreaViewpointmembentry(IViewPointDimensionEntry viewpointmembentry);

	/**
	 * Appends all entries in their given order, without a duplicate check.
	 */
	void addAreaViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys);

	/**
	 * 获取父维度对应的维度属性关系<br>
	 * 例如：界面上维度成员属性成员<br>
	 * H0 PB_ACCOUNTS[PB_ACCOUNTS]科目编码 <br>
	 * H8 PB_ACCOUNTS[PB_ACCOUNTS]科目名称<br>
	 * 那么这里的值为：<br>
	 * PB_ACCOUNTS[PB_ACCOUNTS]; <br>
	 * H4 [PB_COMPANY] <br>
	 *  H5 PB_COMPANY[PB_COMPANY]公司编码<br>
	 *  H9 PB_COMPANY[PB_COMPANY]公司名称<br>
	 * 那么这里的值为：<br>
	 * PB_COMPANY[PB_COMPANY]公司编码；PB_COMPANY[PB_COMPANY]公司名称<br>
	 * @return
	 */
	Map<String, List<PropertyObj>> getDimPropertys();

	/**
	 * 设置父维度对应的维度属性
	 * @param dimPropertys
	 */
	void setDimPropertys(Map<String,List<PropertyObj>> dimPropertys);


	/**
	 * 设置是否用户保存的格式
	 * @param userStyle
	 */
	void setUserStyle(boolean userStyle);

	/**
	 * 是否是用户保存的格式
	 * @return
	 */
	boolean isUserStyle();

	/**
	 * 设置超链接信息
	 * @param cellHyperLinkInfo
	 */
	void setCellHyperLinkMap(Map<String,Set<CellHyperLinkPOJO>> cellHyperLinkInfo);
	/**
	 * 取超链接信息
	 * @return
	 */
	Map<String,Set<CellHyperLinkPOJO>> getCellHyperLinkMap();

	/**
	 * 报表行排序设置字段集合
	 * @param fixReportRowSeqDto
	 */
	void setRowSeq(FixReportRowSeqDto fixReportRowSeqDto);

	/**
	 * 获取设置的行排序字段集合
	 * @return
	 */
	FixReportRowSeqDto getRowSeq();

	//动态分组信息
	List<FixTemplateDynTitle> getFixTemplateDynTitle();
	/**
	 * Replaces the whole list of dynamic group titles.
	 */
	void setFixTemplateDynTitle(List<FixTemplateDynTitle> fixTemplateDynTitleList);
}
