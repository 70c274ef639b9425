package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * The cached structure of one model: dimensions, member trees, views, datasets and business models.
 * A view id of null or 0 means the dimension's own tree.
 */
public interface IModelCacheHelper {

    Model getModelobj();

    Dimension getDimension(String number);

    Dimension getDimension(Long id);

    /**
     * The dimensions of the model in seq order.
     */
    List<Dimension> getDimensionList();

    /**
     * The dimensions of a dataset in its order.
     */
    List<Dimension> getDimensionList(Long datasetId);

    /**
     * The numbers of the dimensions of the model in seq order.
     */
    String[] getDimensionNums();

    /**
     * The numbers of the dimensions of a dataset in its order.
     */
    String[] getDimensionNums(Long datasetId);

    /**
     * A view id of 0, as in getMember("Product", 0L, "P1"), reads the dimension's own tree.
     */
    Member getMember(String dimNumber, Long viewId, String memberNumber);

    Member getMember(String dimNumber, Long viewId, Long memberId);

    /**
     * The members of a range (RangeEnum index) around a member.
     */
    List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int range);

    /**
     * Note the argument order: the view id comes first, unlike getMember.
     */
    List<Member> getMembers(Long viewId, String dimNumber);

    Member getRootMember(String dimNumber, Long viewId);

    /**
     * Ancestors of a member in the view, the nearest first.
     */
    List<Member> getParents(Long viewId, Member member, boolean includeSelf);

    /**
     * Siblings of the member in the view. includeSelf adds the member itself.
     */
    List<Member> getBrother(Long viewId, Member member, boolean includeSelf);

    /**
     * All members below a member in the tree it was taken from.
     */
    List<Member> getChildren(Member member, boolean includeSelf);

    /**
     * The default view of a dimension in a business model; 0 when it has none.
     */
    Long getViewByBusModelAndDimNumber(Long busModelId, String dimNumber);

    /**
     * The default view of each dimension of a business model, by dimension number.
     */
    Map<String, Long> getViewsByBusModel(Long busModelId);

    /**
     * The view the dataset's business model gives the dimension.
     */
    Long getViewByDataSetAndDimNumber(Long datasetId, String dimNumber);

    /**
     * The business model the dataset belongs to.
     */
    Long getBusModelByDataSet(Long datasetId);

    /**
     * The views of the view group that a dataset's business model gives each dimension, by dimension number.
     */
    Map<String, List<Long>> getViewGroupViewsByDataSet(Long datasetId);

    /**
     * The views of the view group that a business model gives each dimension, by dimension number.
     */
    Map<String, List<Long>> getViewGroupViewsByBusModel(Long busModelId);

    /**
     * A member in the business model's view of the dimension, or else in the dimension itself.
     */
    Member getMemberByAnyView(Long busModelId, String dimNumber, String memberNumber);

    /**
     * A member by id in the business model's view of the dimension, or else in the dimension itself.
     */
    Member getMemberByAnyView(Long busModelId, String dimNumber, Long memberId);
}
