/*
 * Converts Entity member objects from the API into the plain field maps taken by the member add
 * and update implementations. The list overload maps each element through the single-member
 * overload and keeps the input order. Each map holds number, name, description, parent number, a
 * fixed aggregation type, and one prop.<number>.number key per valid property value.
 */
package kd.epm.eb.service.openapi.basedata.member.members;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.enums.AggOprtEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.cube.api.basedata.entity.PropertyValue;
import kd.epm.eb.cube.api.basedata.entity.member.Entity;
import kd.epm.eb.service.openapi.ApiConstant;

public class MemberApiUtils {

    /**
     * Null or empty input returns the immutable Collections.emptyList(). Otherwise the result has
     * one map per member, and a null element becomes an empty map.
     */
    public static List<Map<String, Object>> trans(List<? extends Entity> members) {
        if ((members == null) || (members.isEmpty())) {
            return Collections.emptyList();
        }

        List<Map<String, Object>> _members = Lists.newArrayListWithExpectedSize(members.size());
        members.forEach(m -> _members.add(trans(m)));
        return _members;
    }

    /**
     * A null member gives the immutable Collections.emptyMap().
     */
    public static Map<String, Object> trans(Entity member) {
        if (member == null) {
            return Collections.emptyMap();
        }

        Map<String, Object> _member = new HashMap<>();
        _member.put(ApiConstant.FIELD_NUMBER, member.getNumber());
        _member.put(ApiConstant.FIELD_NAME, member.getName());
        _member.put(ApiConstant.FIELD_DESCRIPTION, member.getDescription());
        // The aggregation type is always set to ADD, whatever the input member carries.
        _member.put(ApiConstant.FIELD_AGG_TYPE, AggOprtEnum.ADD.getName());
        _member.put(ApiConstant.FIELD_PARENT, member.getParentNumber());

        if(member.getPropertyValues() != null){
            for(PropertyValue value:member.getPropertyValues()){
                // Property values with no property, or with a property whose number is empty, are
                // skipped. For example, property number region with value number R01 is stored as
                // prop.region.number = R01. When two values share a property number, the later one
                // wins.
                if(value.getProperty() != null && !StringUtils.isEmpty(value.getProperty().getNumber())){
                    _member.put(ApiConstant.PROP + value.getProperty().getNumber() + ".number", value.getNumber());
                }
            }
        }
        return _member;
    }
}
