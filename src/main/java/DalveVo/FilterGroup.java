package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group of argument columns: all of its conditions and subgroups together (AND), or, in an OR
 * scope, one of its subgroups. Written as {'and':[...]} or {'or':[...]}, conditions first.
 */
class FilterGroup {
    final ArrayList<FilterGroup> groups = new ArrayList<>();
    final ArrayList<String> conditions = new ArrayList<>();
    boolean orScope;

    FilterGroup() {
    }

    /** A deep copy. */
    FilterGroup(FilterGroup other) {
        orScope = other.orScope;
        conditions.addAll(other.conditions);
        for (FilterGroup group : other.groups) {
            groups.add(new FilterGroup(group));
        }
    }

    /** Whether the group holds a condition, itself or below. */
    boolean isEffective() {
        // A group made only of empty subgroups is not effective.
        return !conditions.isEmpty() || groups.stream().anyMatch(FilterGroup::isEffective);
    }

    /** Renames the conditions. */
    void replaceValues(HashMap<String, String> names) {
        // A condition not found in names keeps its text.
        conditions.replaceAll(c -> names.getOrDefault(c, c));
        for (FilterGroup group : groups) {
            group.replaceValues(names);
        }
    }

    void appendTo(StringBuilder text) {
        text.append(orScope ? "{'or':[" : "{'and':[");
        // start marks the spot just after the opening bracket, so every item but the first is
        // preceded by a comma. Conditions a and b with one empty subgroup give
        // {'and':['a','b',{'and':[]}]}.
        int start = text.length();
        for (String condition : conditions) {
            text.append(text.length() > start ? "," : "").append('\'').append(condition).append('\'');
        }
        for (FilterGroup group : groups) {
            text.append(text.length() > start ? "," : "");
            group.appendTo(text);
        }
        text.append("]}");
    }
}
