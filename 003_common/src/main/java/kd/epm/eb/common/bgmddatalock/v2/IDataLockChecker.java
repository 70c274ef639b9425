/*
 * Declares data-lock checks on one cell, given as a dimension-to-member map or as a member array,
 * or on a scope of member sets per dimension; one form also returns a Long.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Tells whether cells lie in locked data.
 */
public interface IDataLockChecker {

    boolean isDataLock(Map<String, String> dimMemberMap);

    boolean isDataLockScope(Map<String, Set<String>> dimMemberScope);

    Pair<Boolean, Long> isDataLockWithCase(Map<String, String> dimMemberMap);

    boolean isDataLock(String[] members);

    boolean isEmpty();
}
