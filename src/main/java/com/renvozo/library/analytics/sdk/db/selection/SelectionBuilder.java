/*
 * Collects non-empty selection fragments and joins them into one where clause, each wrapped in
 * parentheses and linked by AND. The constructor passes its argument through addCondition, further
 * conditions chain on, and build turns them into the final string.
 */
package com.renvozo.library.analytics.sdk.db.selection;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectionBuilder {

    private static final String[] EMPTY_ARGS = new String[]{};

    /**
     * The conditions to be linked.
     * 条件列表
     */
    private final List<String> conditions = new ArrayList<String>();

    public SelectionBuilder(String initialSelection) {
        addCondition(initialSelection);
    }

    private static String join(String... conditions) {
        final StringBuilder s = new StringBuilder();
        for (String where : conditions) {
            if (!TextUtils.isEmpty(where)) {
                if (s.length() > 0) {
                    s.append(" AND ");
                }
                s.append("(");
                s.append(where);
                s.append(")");
            }
        }
        return s.toString();
    }

    public SelectionBuilder addCondition(String condition) {
        if (!TextUtils.isEmpty(condition)) {
            conditions.add(condition);
        }
        return this;
    }

    public String build() {
        // Returns null rather than an empty string when no condition was kept. For example, "a=1"
        // and "b=2" give "(a=1) AND (b=2)".
        return conditions.size() == 0 ? null : join(conditions.toArray(EMPTY_ARGS));
    }
}
