// Stand-in for io.realm.RealmQuery: Realm has no build that runs on a plain JVM, so this
// in-memory replacement stands in for the Realm library's query (findFirst only).
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final List<E> results;

    RealmQuery(List<E> results) {
        this.results = results;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

}
