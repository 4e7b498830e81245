// Stand-in for io.realm.RealmModel: Realm has no build that runs on a plain JVM, so this
// in-memory replacement stands in for the Realm library's model marker interface.
package io.realm;

public interface RealmModel {
}
