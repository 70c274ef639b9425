/*
 * Resolves which of several candidate members a pasted value should map to, and is the default
 * implementation that IFloatPasteControl.getControl falls back to. getMatchMember sorts the
 * candidate set into three outcomes packed in a Triple: no candidates at all, exactly one
 * candidate taken as the exact match, or several candidates narrowed by a database query to the
 * most recently created one. formView is only stored for callers and subclasses; the matching code
 * never reads it.
 */
package kd.epm.eb.spread.command.floatpaste;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Triple;

public class FloatPasteControl implements IFloatPasteControl {


    private IFormView formView;

    @Override
    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView(){
        return this.formView;
    }



    /**
     * The result is (noneSearch, exact, fuzzy), and at most one of exact and fuzzy is non-null: a
     * null or empty set gives (true, null, null), one member gives (false, m, null), and several
     * give (false, null, newest member or null).
     */
    @Override
    public Triple<Boolean,Member, Member> getMatchMember(Set<Member> memberSet) {


        boolean noneSearch =false;
        // 精准匹配
        Member exactMem = null;
        // 模糊匹配
        Member fuzzyMem = null;

        if(CollectionUtils.isEmpty(memberSet)){
            noneSearch = true;
        }
        else{

            exactMem = exactMember(memberSet);

            // 精确匹配= null, 模糊匹配
            if(exactMem==null){
                // Only reached for two or more members, since a single member has already become
                // the exact match.
                fuzzyMem = getLatestMember(memberSet);
            }

        }

        return Triple.of(noneSearch,exactMem, fuzzyMem);

    }



    /**
     * 只有一个候选member时将其作为精确匹配结果
     * @param memberSet
     * @return
     */
    private Member exactMember(Set<Member> memberSet) {
        Member result = null;
        if(memberSet.size() == 1){
            result = memberSet.iterator().next();
        }
        return result;
    }
    /**
     * 从多个候选member中得到最近的成员
     * @param memberSet
     * @return
     */
    protected Member getLatestMember(Set<Member> memberSet) {

        // Only the first member's dimension decides which entity is queried, so all candidates are
        // looked up in that one member tree.
        Member next = memberSet.iterator().next();

        String number = next.getDimension().getNumber();
        SysDimensionEnum enumByNumber = SysDimensionEnum.getEnumByNumber(number);
        // Dimensions that SysDimensionEnum does not recognize fall back to the user-defined member
        // tree entity.
        String entityNumber = "epm_userdefinedmembertree";
        if(enumByNumber!=null){
            entityNumber = enumByNumber.getMemberTreemodel();
        }

        // 匹配到了多个成员， 需要匹配
        Map<Long, Member> memberMap = memberSet.stream().collect(Collectors.toMap(BaseCache::getId, member->member, (v1,v2)->v1));

        // 多个需要匹配最近创建的
        DynamicObject[] load = BusinessDataServiceHelper.load(entityNumber, "id", new QFilter("id", "in", memberMap.keySet()).toArray(), "createtime desc", 1);

        // The query asks for rows whose id is among the candidate ids, ordered by createtime
        // descending with a limit of 1, so the single row is the newest candidate; members sharing
        // an id keep the first one seen. If no row comes back, null is returned and the fuzzy slot
        // stays empty.
        if(load.length==1){
            return memberMap.get(load[0].getLong("id"));
        }
        return null;
    }
}
