// Stand-in for Firebase's Query (see FirebaseDatabase): children sorted by key or by a child's value,
// kept within startAt/endAt/equalTo, then limited to the first or last n.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private String orderBy;
    private Object start, end;
    private int first, last;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** A copy of this query with one change: a query itself never changes. */
    private Query with(Consumer<Query> change) {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.first = first;
        query.last = last;
        change.accept(query);
        return query;
    }

    public Query orderByChild(String child) {
        return with(query -> query.orderBy = child);
    }

    public Query startAt(String value) {
        return with(query -> query.start = value);
    }

    public Query endAt(String value) {
        return with(query -> query.end = value);
    }

    public Query equalTo(String value) {
        // Firebase throws when startAt, endAt or equalTo is set twice, but here the later call
        // wins.
        return with(query -> query.start = query.end = value);
    }

    public Query limitToFirst(int limit) {
        // A limit of zero or less means no limit here, where Firebase throws on it and on setting
        // a second limit.
        return with(query -> query.first = limit);
    }

    public Query limitToLast(int limit) {
        return with(query -> query.last = limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, this);
        database.delivered.remove(listener);
        database.deliver(listener, this, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(listener, this, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
        database.delivered.remove(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.read(path);
        if (!(value instanceof Map)) {
            return new DataSnapshot(value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            Object order = orderValue(child);
            if ((start == null || compare(order, start) >= 0) && (end == null || compare(order, end) <= 0)) {
                children.add(child);
            }
        }
        children.sort((a, b) -> compare(orderValue(a), orderValue(b)));
        if (first > 0 && children.size() > first) {
            children = children.subList(0, first);
        }
        if (last > 0 && children.size() > last) {
            children = children.subList(children.size() - last, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), copyOf(child.getValue()));
        }
        return new DataSnapshot(result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            // Keys compare as plain strings here, so 10 sorts before 2, where Firebase puts keys
            // that are integers first, in numeric order.
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /** Firebase's order: missing values, booleans, numbers, strings, then objects. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0 || a == null || a instanceof Map) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static Object copyOf(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            copy.put(child.getKey().toString(), copyOf(child.getValue()));
        }
        return copy;
    }
}
