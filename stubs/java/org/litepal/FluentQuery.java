// Stand-in for LitePal (not served): a where-query built by LitePal.where(...).
package org.litepal;

import java.util.Arrays;
import java.util.List;

import org.litepal.crud.Mapper;

public class FluentQuery {
    private final String where;
    private final String[] args;

    FluentQuery(String... conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Mapper.find(modelClass, where, args, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = Mapper.find(modelClass, where, args, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
