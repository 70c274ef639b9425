/*
 * Stores the layout settings of one multi-area template region: its cell range, row and column
 * dimensions and headers, sheet, viewpoint entries, float areas, dimension properties, hyperlinks,
 * row ordering and dynamic group titles. Most members are plain getters and setters that return
 * and replace the stored references directly, so a caller that edits a returned list or map edits
 * this object. Only getAreaRangeStart derives a value, by cutting the range at its colon. The
 * nested FloatInfo holds the data of each float area, and all of its offsets start at -1.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

public class MultiAreaSetting implements IMultiAreaSetting {
	/**
	 * 范围如A3:C6
	 */
	private String areaRange;

	/**
	 * 区域起始位置
	 */
	private String startPosition;

	/**
	 * 行维度
	 */
	private List<String> rowdims = new ArrayList<>();
	/** 行表头 */
	private List<IHeaderInfo> rowHeaders = new ArrayList<>();

	/**
	 * 列维度
	 */
	private List<String> coldims = new ArrayList<>();
	/** 列表头 */
	private List<IHeaderInfo> colHeaders = new ArrayList<>();

	/**
	 * 区域sheet
	 */
	private ISheet areaSheet = new ESheet();

	/**
	 * Defaults to -1 and changes only through setFloatOnWhere; this class never interprets the
	 * value.
	 */
	private int floatOnWhere = -1;

	private List<FloatInfo> floatInfos = new ArrayList<>();

	//存放维度对应的维度属性编码
	private Map<String,List<PropertyObj>> dimPropertys = new HashMap<>();

	/**
	 * False by default, so a new setting counts as not carrying a user-saved format until
	 * setUserStyle(true) is called.
	 */
	private boolean userStyle = false;
	private Map<String,Set<CellHyperLinkPOJO>> cellHyperLinkMap = new HashMap<>();

	/**
	 * Has no initializer, so getRowSeq returns null until setRowSeq is called, unlike the list and
	 * map fields, which start empty.
	 */
	private FixReportRowSeqDto fixReportRowSeqDto;

	/**
	 * The capacity of 10 only sizes the first list; setFixTemplateDynTitle swaps in the caller's
	 * list, which may be null.
	 */
	private List<FixTemplateDynTitle> fixTemplateDynTitles = new ArrayList<>(10); //动态分组信息

	/**
	 * Final and never replaced: both add methods append to this same list, and duplicate entries
	 * are kept.
	 */
	private final List<IViewPointDimensionEntry> areaViewpointmembentry = new ArrayList<>();

	/**
	 * Describes one float area inside the region. The four offsets default to -1, while lockCols,
	 * partition and both total-row lists stay null until they are set, so readers must check them
	 * before use.
	 */
	public static class FloatInfo implements Serializable {
		/** 浮动位置  */
		private int row_offset = -1;
		private int col_offset = -1;

		/**
		 * These end offsets pair with row_offset and col_offset and, like them, stay -1 until
		 * their setters are called.
		 */
		private int rowEnd_offset = -1;
		private int colEnd_offset = -1;

        public int getRow_offset() {
            return row_offset;
        }

        public void setRow_offset(int row_offset) {
            this.row_offset = row_offset;
        }

        public int getCol_offset() {
            return col_offset;
        }

        public void setCol_offset(int col_offset) {
            this.col_offset = col_offset;
        }

        public int getRowEnd_offset() {
            return rowEnd_offset;
        }

        public void setRowEnd_offset(int rowEnd_offset) {
            this.rowEnd_offset = rowEnd_offset;
        }

        public int getColEnd_offset() {
            return colEnd_offset;
        }

        public void setColEnd_offset(int colEnd_offset) {
            this.colEnd_offset = colEnd_offset;
        }

        public RowColPartition getPartition() {
            return partition;
        }

        public void setPartition(RowColPartition partition) {
            this.partition = partition;
        }

        public Set<Integer> getLockCols() {
            return lockCols;
        }

        public void setLockCols(Set<Integer> lockCols) {
            this.lockCols = lockCols;
        }

        public int getRangeType() {
            return rangeType;
        }

        public void setRangeType(int rangeType) {
            this.rangeType = rangeType;
        }

        /**
         * A primitive with no initializer, so it reads false unless setFilterTopItems(true) was
         * called.
         */
        public boolean isFilterTopItems() {
            return filterTopItems;
        }

        public void setFilterTopItems(boolean filterTopItems) {
            this.filterTopItems = filterTopItems;
        }

        public List<FixReportSortDiminfoDto> getTotalRowSortInfos() {
            return totalRowSortInfos;
        }

        public void setTotalRowSortInfos(List<FixReportSortDiminfoDto> totalRowSortInfos) {
            this.totalRowSortInfos = totalRowSortInfos;
        }

        public List<FixReportTotalTitleFormatDto> getTotalRowFormatInfos() {
            return totalRowFormatInfos;
        }

        public void setTotalRowFormatInfos(List<FixReportTotalTitleFormatDto> totalRowFormatInfos) {
            this.totalRowFormatInfos = totalRowFormatInfos;
        }

        /** 锁定列 */
		private Set<Integer> lockCols;
		/** 行列结构信息 */
		private RowColPartition partition;

		/**
		 *  0--正常  1--修饰行  2--修饰行 分组
		 */
		private int rangeType = 0;
		/**
		 * 标志是否启用过滤结果显示
		 * */
		private boolean filterTopItems;

		//合计行排序字段
		private List<FixReportSortDiminfoDto> totalRowSortInfos;

		//合计行标题格式设置
        private List<FixReportTotalTitleFormatDto> totalRowFormatInfos;


	}

	@Override
	public String getAreaRange() {
		return areaRange;
	}

	@Override
	public String getAreaRangeStart() {
		// Returns the text before the first colon, so "A3:C6" gives "A3"; a range with no colon,
		// such as "B2", comes back whole, and a null range gives null.
		if (areaRange != null) {
			return areaRange.split(":")[0];
		} else {
			return areaRange;
		}
	}

	@Override
	public void setAreaRange(String areaRange) {
		this.areaRange = areaRange;
	}

	@Override
	public String getStartPosition() {
		return startPosition;
	}

	@Override
	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public int getFloatOnWhere() {
		return floatOnWhere;
	}

	@Override
	public void setFloatOnWhere(int floatOnWhere) {
		this.floatOnWhere = floatOnWhere;
	}

	@Override
    public List<FloatInfo> getFloatInfos() {
        return floatInfos;
    }

	/**
	 * Replaces the list instead of copying it; passing null makes getFloatInfos return null
	 * afterward.
	 */
	@Override
    public void setFloatInfos(List<FloatInfo> floatInfos) {
        this.floatInfos = floatInfos;
    }

    @Override
	public List<String> getRowdims() {
		return rowdims;
	}

	@Override
	public void setRowdims(List<String> rowdims) {
		this.rowdims = rowdims;
	}

	@Override
	public List<String> getColdims() {
		return coldims;
	}

	@Override
	public List<IHeaderInfo> getRowHeaders() {
		return rowHeaders;
	}

	@Override
	public void setRowHeaders(List<IHeaderInfo> rowHeaders) {
		this.rowHeaders = rowHeaders;
	}

	@Override
	public List<IHeaderInfo> getColHeaders() {
		return colHeaders;
	}

	@Override
	public void setColHeaders(List<IHeaderInfo> colHeaders) {
		this.colHeaders = colHeaders;
	}

	@Override
	public void setColdims(List<String> coldims) {
		this.coldims = coldims;
	}

	@Override
	public ISheet getAreaSheet() {
		return areaSheet;
	}

	@Override
	public void setAreaSheet(ISheet areaSheet) {
		this.areaSheet = areaSheet;
	}

	@Override
    public List<IViewPointDimensionEntry> getAreaViewpointmembentry() {
        return areaViewpointmembentry;
    }

	@Override
    public void addAreaViewpointmembentry(IViewPointDimensionEntry viewpointmembentry) {
        areaViewpointmembentry.add(viewpointmembentry);
    }

	/**
	 * Appends the entries in the order given; a null list makes addAll throw NullPointerException
	 * before anything is added.
	 */
	@Override
    public void addAreaViewpointmembentry(List<IViewPointDimensionEntry> viewpointmembentrys) {
        areaViewpointmembentry.addAll(viewpointmembentrys);
    }

	@Override
    public Map<String, List<PropertyObj>> getDimPropertys() {
        return dimPropertys;
    }

	@Override
    public void setDimPropertys(Map<String, List<PropertyObj>> dimPropertys) {
        // Keeps the caller's map itself, so later changes to that map show through
        // getDimPropertys.
        this.dimPropertys = dimPropertys;
    }

	@Override
    public boolean isUserStyle() {
        return userStyle;
    }

	@Override
    public void setUserStyle(boolean userStyle) {
        this.userStyle = userStyle;
    }

	@Override
    public Map<String, Set<CellHyperLinkPOJO>> getCellHyperLinkMap() {
        return cellHyperLinkMap;
    }

	@Override
    public void setCellHyperLinkMap(Map<String, Set<CellHyperLinkPOJO>> cellHyperLinkInfo) {
        // The given map is stored as it is, with no copy and no merge with entries already held.
        this.cellHyperLinkMap = cellHyperLinkInfo;
    }

    @Override
    public void setRowSeq(FixReportRowSeqDto fixReportRowSeqDto) {
        this.fixReportRowSeqDto = fixReportRowSeqDto;
    }

    @Override
    public FixReportRowSeqDto getRowSeq() {
        return this.fixReportRowSeqDto;
    }

	@Override
	public List<FixTemplateDynTitle> getFixTemplateDynTitle() {
		return fixTemplateDynTitles;
	}

	@Override
	public void setFixTemplateDynTitle(List<FixTemplateDynTitle> fixTemplateDynTitleList) {
		this.fixTemplateDynTitles = fixTemplateDynTitleList;
	}

}
